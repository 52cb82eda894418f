package com.selderix.platformSDK.utils;

/**
 * Hex conversions for card commands and answers.
 */
public class Funs {

    /**
     * Upper-case hex of length bytes from offset, e.g. {0x3b, 0x02} gives "3B02".
     */
    public static String bytesToHexString(byte[] bytes, int offset, int length) {
        StringBuilder sb = new StringBuilder();
        for (int i = offset; i < offset + length; i++) {
            sb.append(String.format("%02X", bytes[i]));
        }
        return sb.toString();
    }

    /**
     * "00A40400" gives {0x00, 0xA4, 0x04, 0x00}; the string must pass isHexAnd16Byte.
     */
    public static byte[] hexStringToByteArray(String hex) {
        byte[] bytes = new byte[hex.length() / 2];
        for (int i = 0; i < bytes.length; i++) {
            bytes[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
        }
        return bytes;
    }

    /**
     * True for a non-empty string of hex digits (base 16) of even count, i.e. whole bytes.
     */
    public static boolean isHexAnd16Byte(String hex) {
        return hex != null && !hex.isEmpty() && hex.length() % 2 == 0 && hex.matches("[0-9A-Fa-f]+");
    }
}
