/*
 * Converts between byte arrays and hex strings with two lowercase characters per byte.
 */
package com.dorvolin.release.util;

public class HexUtils {

    public static String toHex(byte[] buf) {
        StringBuilder sb = new StringBuilder("");
        for (int i = 0; i < buf.length; i++) {
            // Masking with 0xFF turns byte -1 into 255, so toHexString gives ff; values below 16
            // get a leading zero.
            int a = buf[i] & 0xFF;
            String hex = Integer.toHexString(a);
            if (hex.length() == 1) {
                hex = "0" + hex;
            }
            sb.append(hex);
        }
        return sb.toString().trim();
    }

    public static byte[] fromHex(String hex) {
        // A trailing odd character is ignored; each pair is decoded, so ff becomes 255 and casts
        // to byte -1.
        int len = hex.length() / 2;
        byte[] result = new byte[len];
        for (int i = 0; i < len; i++)
            result[i] = (byte) Integer.decode("0x" + hex.substring(2 * i, 2 * i + 1) + hex.substring(2 * i + 1, 2 * i + 2))
                    .intValue();
        return result;
    }
}
