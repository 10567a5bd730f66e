/*
 * Encrypts and decrypts strings with AES in CBC mode through one lazily created shared instance.
 * The public methods take the key and IV as text, run a fresh Cipher over the data and carry the
 * result as NO_WRAP Base64 text. An empty content, key or IV returns the content untouched, and
 * any failure yields null.
 */
package com.dorvolin.release.util;

import android.text.TextUtils;
import android.util.Base64;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

public class AesCipher {

    public static String keyText;
    public static String ivText;

    /**
     * PKCS7 padding fills the plaintext out to whole 16-byte AES blocks, so 5 bytes encrypt to 16
     * and 16 bytes to 32.
     */
    private final String transformation = "AES/CBC/PKCS7PADDING";
    private IvParameterSpec iv;
    private SecretKeySpec key = null;

    private static AesCipher instance;
    private AesCipher() {
    }

    /**
     * Double-checked locking: the lock is taken only while no instance exists yet.
     */
    public static AesCipher getInstance(){
        if(instance==null){
            synchronized (AesCipher.class){
                if(instance==null){
                    instance = new AesCipher();
                }
            }
        }
        return instance;
    }

    private byte[] encryptBytes (byte[] bytes,String key,String iv){
        try {
            // The UTF-8 bytes of key must be 16, 24 or 32 long and those of iv 16, or init throws
            // and null is returned; each call also overwrites the key and iv fields.
            this.key = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            this.iv = new IvParameterSpec(iv.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.ENCRYPT_MODE, this.key,this.iv);
            return cipher.doFinal(bytes);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    private byte[] decryptBytes(byte[] bytes,String key,String iv){
        try {
            this.key = new SecretKeySpec(key.getBytes("UTF-8"), "AES");
            this.iv = new IvParameterSpec(iv.getBytes("UTF-8"));
            Cipher cipher = Cipher.getInstance(transformation);
            cipher.init(Cipher.DECRYPT_MODE, this.key,this.iv);
            return cipher.doFinal(bytes);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    public String encrypt(String content,String key,String iv){
        try {
            if(TextUtils.isEmpty(content) || TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)){
                return content;
            }
            return Base64.encodeToString(encryptBytes(content.getBytes(), key, iv),Base64.NO_WRAP);
        }catch (Throwable e){
            e.printStackTrace();
        }
        return null;
    }

    public String decrypt(String content,String key,String iv){
        try {
            if(TextUtils.isEmpty(content) || TextUtils.isEmpty(key) || TextUtils.isEmpty(iv)){
                return content;
            }
            byte[] encrypted = Base64.decode(content, Base64.NO_WRAP);
            // The plaintext is rebuilt with the platform default charset, matching the getBytes()
            // in encrypt; a wrong key, IV or padding ends in null with nothing printed.
            return new String(decryptBytes(encrypted,key,iv));
        }catch (Throwable e){}
        return null;
    }

}
