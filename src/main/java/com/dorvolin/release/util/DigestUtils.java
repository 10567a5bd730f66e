/*
 * Computes MD5 and SHA-1 digests and renders them as lowercase hex. String inputs are encoded as
 * UTF-8 and hashed whole. Byte-array inputs hash the slice given by offset and len, but only after
 * isValidRange approves it, and bytesToHex then turns the digest into text. A failure, an empty
 * input or a rejected range returns null instead of throwing.
 */
package com.dorvolin.release.util;

import java.io.UnsupportedEncodingException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

public class DigestUtils {

    private final static String MD5_ALGORITHM = "MD5";
    private final static String SHA1_ALGORITHM = "SHA1";
    /**
     * Indexed by a nibble value from 0 to 15 to give its lowercase hex character.
     */
    private final static char HEX_DIGITS[] = new char[]{'0', '1', '2', '3',
            '4', '5', '6', '7', '8', '9', 'a', 'b', 'c', 'd', 'e', 'f'};

    /**
     * Returns 32 hex characters, because MD5 yields 16 bytes; null and empty strings give null.
     */
    public static String md5Hex(String data) {
        if (data == null) {
            return null;
        } else if ("".equals(data)) {
            return null;
        } else {
            try {
                byte[] byteData = data.getBytes("utf-8");
                return md5Hex(byteData, 0, byteData.length);
            } catch (UnsupportedEncodingException e) {
                e.printStackTrace();
                return null;
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    private static String bytesToHex(byte[] out) {
        if (out == null || out.length <= 0) {
            return null;
        } else {
            int outLen = out.length;
            StringBuilder hexResult = new StringBuilder(outLen * 2);
            for (int i = 0; i < outLen; i++) {
                byte v = out[i];
                // Masking before the shift keeps the index in 0 to 15 even for negative bytes:
                // byte -1 (0xff) masks to 0xf0 and shifts to 15, which prints f, and the low
                // nibble then adds another f.
                hexResult.append(HEX_DIGITS[(v & 0xf0) >>> 4]);// 取高4位
                hexResult.append(HEX_DIGITS[v & 0x0f]);// 取低4位
            }
            return hexResult.toString();
        }
    }

    /**
     * 检查指定的指针范围是否有效
     *
     * @param bytes
     * @param offset
     * @param len
     * @return true 范围有效
     */
    public static boolean isValidRange(byte[] bytes, int offset, int len) {
        // 参数非法
        if (bytes == null || offset < 0 || len <= 0) {
            return false;
        }
        int bytesLength = bytes.length;
        // 源字节数组长度为0，则肯定无效
        if (bytesLength <= 0) {
            return false;
        }
        // offset大于最大索引，则无效
        if (offset > (bytesLength - 1)) {
            return false;
        }
        // 结束索引大于最大索引，则无效
        int toIndex = offset + len - 1;
        // Example: with a 10-byte array, offset 8 and len 3 give toIndex 10, which is past the
        // last index 9, so the range is rejected; len 2 would end at 9 and pass.
        if (toIndex > (bytesLength - 1)) {
            return false;
        }
        return true;
    }

    private static byte[] digest(byte[] bytes, int offset, int len,
                                 String algorithm) {
        byte[] output = null;

        if (!isValidRange(bytes, offset, len)) {
            return null;
        }
        try {
            // If MessageDigest does not support the name, only the stack trace is printed and
            // output stays null.
            MessageDigest digest = MessageDigest.getInstance(algorithm);
            digest.update(bytes, offset, len);
            output = digest.digest();
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        }
        return output;
    }

    /**
     * Same contract as md5Hex(String), but SHA-1 yields 20 bytes, so a result is 40 hex
     * characters.
     */
    public static String sha1Hex(String data) {
        if (data == null) {
            return null;
        } else if ("".equals(data)) {
            return null;
        } else {
            try {
                byte[] byteData = data.getBytes("utf-8");
                return sha1Hex(byteData, 0, byteData.length);
            } catch (Exception e) {
                e.printStackTrace();
                return null;
            }
        }
    }

    public static byte[] md5(byte[] bytes, int offset, int len) {
        return digest(bytes, offset, len, MD5_ALGORITHM);
    }

    public static String md5Hex(byte[] bytes, int offset, int len) {
        byte[] out = DigestUtils.md5(bytes, offset, len);
        return bytesToHex(out);
    }

    public static byte[] sha1(byte[] bytes, int offset, int len) {
        return digest(bytes, offset, len, SHA1_ALGORITHM);
    }

    public static String sha1Hex(byte[] bytes, int offset, int len) {
        byte[] out = DigestUtils.sha1(bytes, offset, len);
        return bytesToHex(out);
    }

}
