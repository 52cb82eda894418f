// Stand-in for the terminal maker's scanner trigger modes (a device API no registry serves).
package android.device.scanner.configuration;

public enum Triggering {
    HOST,
    CONTINUOUS
}
