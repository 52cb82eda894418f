/*
 * Holds shared constants: message and request codes, a connection-state code, preference keys for
 * a Wi-Fi printer's address and port, and their defaults.
 */
package com.selderix.blePrintSDK.print;

public class Constant { 
	public static final int CONN_STATE_DISCONN = 0x007;
	public static final int BLUETOOTH_REQUEST_CODE = 1;

	public static final int MESSAGE_UPDATE_PARAMETER = 0x009;

	public static final String WIFI_CONFIG_IP = "wifi config ip";
	public static final String WIFI_CONFIG_PORT = "wifi config port";
	public static final String WIFI_DEFAULT_IP = "192.168.123.100";
	public static final int WIFI_DEFAULT_PORT = 9100;
}
