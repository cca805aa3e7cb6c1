package app.crypto;

import android.text.TextUtils;

import java.util.Locale;

/**
 * Hex utilities
 */
public abstract class HexUtil {
    private static final char[] HEX_CHARS =
            {'0', '1', '2', '3', '4', '5', '6', '7', '8',
                    '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Converts hex string to byte array
     *
     * @param hexInput The plain hex string
     * @return The byte array
     */
    static byte[] hexToBytes(String hexInput) {
        // Null or empty input gives an empty array.
        if (TextUtils.isEmpty(hexInput))
            return new byte[0];

        String hexDigits = "0123456789ABCDEF";
        hexInput = hexInput.toUpperCase(Locale.ENGLISH);
        // An odd trailing character is dropped; "abc" gives one byte.
        int l = hexInput.length() / 2;
        char[] hex = hexInput.toCharArray();
        byte[] bytes = new byte[l];

        for (int i = 0; i < l; i++) {
            // Uppercased first so indexOf matches both cases; a non-hex character maps to -1 and
            // corrupts the byte.
            bytes[i] = (byte) ((hexDigits.indexOf(hex[i * 2]) << 4) | hexDigits.indexOf(hex[(i * 2) + 1]));
        }
        return bytes;
    }

    /**
     * Converts a bytes array to a hex string
     *
     * @param bytes The byte array
     * @return The hex string
     */
    public static String bytesToHex(byte[] bytes) {
        // Null or empty input gives "", never null.
        if (bytes == null || bytes.length == 0)
            return "";
        StringBuilder hex = new StringBuilder(2 * bytes.length);
        for (byte b : bytes) {
            // Masking stops sign extension for negative bytes; 0xAB gives "ab", always lowercase.
            hex.append(HEX_CHARS[(b & 0xF0) >> 4]).append(HEX_CHARS[b & 0x0F]);
        }
        return hex.toString();
    }
}
