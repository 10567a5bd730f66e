/*
 * Binds AesCipher to the SDK settings, passing SdkConfig.appKey as the AES key and
 * SdkConfig.secretKey as the IV; RSA decryption goes to RsaUtil.
 */
package com.dorvolin.release.util;

import com.dorvolin.release.SdkConfig;

public class Crypto {
    public static String decrypt(String data) {
        return AesCipher.getInstance().decrypt(data, SdkConfig.appKey, SdkConfig.secretKey);
    }

    public static String encrypt(String data) {
        return AesCipher.getInstance().encrypt(data, SdkConfig.appKey, SdkConfig.secretKey);
    }

    public static String rsaDecrypt(String data){
        return RsaUtil.decrypt(data);
    }
}
