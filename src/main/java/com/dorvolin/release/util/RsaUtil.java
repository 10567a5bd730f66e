/*
 * Recovers plain text from Base64 RSA ciphertext using a fixed public key. The key is kept as
 * hex-encoded text of a Base64 X.509 key. decrypt decodes the key through parsePublicKey on every
 * call, then runs a PKCS#1 cipher in decrypt mode. Any failure makes decrypt return an empty
 * string.
 */
package com.dorvolin.release.util;

import android.util.Base64;

import java.security.KeyFactory;
import java.security.NoSuchAlgorithmException;
import java.security.interfaces.RSAPublicKey;
import java.security.spec.InvalidKeySpecException;
import java.security.spec.X509EncodedKeySpec;

import javax.crypto.Cipher;

public class RsaUtil {

    /**
     * Decoding runs in this order: hex to bytes, bytes to a UTF-8 string, Base64 to X.509 key
     * bytes in parsePublicKey.
     */
    private static String PUBLIC_KEY_HEX = "4d494942496a414e42676b71686b6947397730424151454641414f43415138414d49494243674b434151454171634a45454b7a4173726b432f6d3074337650790a4c6d456c4f303346306e304b30516c48414e645a6753644967647163676b5465636d43637675697a73724d4342686e584b6841695164617662634b7630536c480a616a5a383637662b427234302f6d4b58536273422f5a734c3559795a46654576306742675863533132716e62524b346151487a4e652b53696a3941664a4f68370a71544b6a6e64316e43587541744568442b3068387337585a623966505a7647642b4e2b4f324730516b324a7a6e655a5658464c584871456a7a484c6b773879630a674d35554a6f634867692f3055687371364f5937797a765079575047483468584435324b793532486e6d4749656249682b4f556644383263745874643344776d0a2b724c546f2f684462444645724266324e51586d4f6848322f31336a49316b4f694957674c475a3853556a504f4e666d684e44694b71322b434e302f6d5857420a6a51494441514142";

    /**
     * Returns "" for malformed Base64, a wrong block size, a padding mismatch or a key failure, so
     * callers cannot tell failure from an empty plaintext.
     */
    public static String decrypt(String str) {
        String result = "";
        try {
            byte[] buffer = Base64.decode(str, Base64.DEFAULT);

            RSAPublicKey publicKey = parsePublicKey(new String(HexUtils.fromHex(PUBLIC_KEY_HEX),"UTF-8"));

            // ECB with PKCS#1 padding handles a single block, so the decoded input must be exactly
            // one RSA block of the key's modulus size.
            Cipher cipher = Cipher.getInstance("RSA/ECB/PKCS1Padding");
            cipher.init(Cipher.DECRYPT_MODE, publicKey);
            byte[] data = cipher.doFinal(buffer);
            result = new String(data,"UTF-8");

        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    private static RSAPublicKey parsePublicKey(String pubKeyText) {
        byte[] buffer = Base64.decode(pubKeyText, Base64.DEFAULT);
        X509EncodedKeySpec keySpec = new X509EncodedKeySpec(buffer);
        KeyFactory keyFactory;
        try {
            keyFactory = KeyFactory.getInstance("RSA");
            // On failure this returns null, and any exception that then follows in decrypt is
            // caught by its Throwable handler.
            return (RSAPublicKey) keyFactory.generatePublic(keySpec);
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
        } catch (InvalidKeySpecException e) {
            e.printStackTrace();
        }
        return null;
    }
}
