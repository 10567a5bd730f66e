package my.alvinex.common.crypto;

import android.util.Base64;

import java.nio.charset.Charset;

/**
 * The scheme the update server encodes its config with: the UTF-8 bytes XORed with the key,
 * then Base64.
 */
public class Encryptor {
    private static final Charset UTF8 = Charset.forName("UTF-8");
    private static byte[] key;

    public static void init() {
        key = "my.alvinex.common".getBytes(UTF8);
    }

    public static String encrypt(String text) {
        return Base64.encodeToString(xor(text.getBytes(UTF8)), Base64.NO_WRAP);
    }

    /**
     * Android's Base64 skips characters outside its alphabet, so text that is not Base64 decodes
     * from the alphabet's characters it holds; a length or padding that is not Base64 gives "",
     * which no config parses from.
     */
    public static String decrypt(String text) {
        try {
            return new String(xor(Base64.decode(text, Base64.DEFAULT)), UTF8);
        } catch (IllegalArgumentException e) {
            return "";
        }
    }

    private static byte[] xor(byte[] data) {
        for (int i = 0; i < data.length; i++) {
            data[i] ^= key[i % key.length];
        }
        return data;
    }
}
