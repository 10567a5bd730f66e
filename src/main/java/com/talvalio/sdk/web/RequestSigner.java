/*
 * Computes HMAC-SHA256 signatures rendered as uppercase hexadecimal. signParams copies a map into
 * the sorted params field and adds a sign entry computed over ten fixed keys in alphabetical
 * order. sign appends the signature to a query string the caller has already built. Both go
 * through hmacSha256; on a hashing error, signParams leaves params without a sign entry, while
 * sign throws.
 */
package com.talvalio.sdk.web;

import java.io.UnsupportedEncodingException;
import java.net.URLEncoder;
import java.security.InvalidKeyException;
import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.TreeMap;

import javax.crypto.Mac;
import javax.crypto.spec.SecretKeySpec;

public final class RequestSigner {

    private static RequestSigner instance;

    /**
     * Every signParams call replaces this field, so read it right after signing.
     */
    public TreeMap<String, String> params;

    public RequestSigner() {
    }

    public static RequestSigner getInstance() {
        if (instance == null) {
            instance = new RequestSigner();
        }
        return instance;
    }

    /**
     * Returns an empty string if UTF-8 is reported as unsupported. URLEncoder turns a space into +
     * and leaves letters, digits and .-*_ unchanged.
     */
    private static String encode(String value) {
        try {
            return URLEncoder.encode(value, "utf-8");
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }
        return "";
    }

    public void signParams(HashMap<String, String> hashMap, String privateKey) {
        params = new TreeMap<>(hashMap);
        StringBuilder sb = new StringBuilder();
        // Only these ten keys feed the signature, always in this order. Other map entries still
        // end up in params without being signed. For example, user_name "a b" contributes
        // user_name=a+b.
        sb.append("app_id=" + encode(hashMap.get("app_id")))
                .append("&jobs_id=" + encode(hashMap.get("jobs_id")))
                .append("&ouid=" + encode(hashMap.get("ouid")))
                .append("&plat_id=" + encode(hashMap.get("plat_id")))
                .append("&plat_name=" + encode(hashMap.get("plat_name")))
                .append("&server_id=" + encode(hashMap.get("server_id")))
                .append("&server_name=" + encode(hashMap.get("server_name")))
                .append("&timestamp=" + encode(hashMap.get("timestamp")))
                .append("&user_id=" + encode(hashMap.get("user_id")))
                .append("&user_name=" + encode(hashMap.get("user_name")));
        try {
            params.put("sign", hmacSha256(sb.toString(), privateKey));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The query with its HMAC-SHA256 appended as sign. */
    public static String sign(String query, String privateKey) {
        try {
            return query + "&sign=" + hmacSha256(query, privateKey);
        } catch (Exception e) {
            // The checked exceptions are wrapped so callers of sign need no try block; signParams,
            // by contrast, only prints them.
            throw new IllegalStateException(e);
        }
    }

    private static String hmacSha256(String message, String secret)
            throws UnsupportedEncodingException, InvalidKeyException, NoSuchAlgorithmException {
        Mac mac = Mac.getInstance("HmacSHA256");
        // HMAC pads a short key with zeros, so one zero byte is the empty key SecretKeySpec refuses
        SecretKeySpec secretKey =
                new SecretKeySpec(secret.isEmpty() ? new byte[1] : secret.getBytes("UTF-8"), "HmacSHA256");
        mac.init(secretKey);
        byte[] result = mac.doFinal(message.getBytes("UTF-8"));
        StringBuilder sb = new StringBuilder();
        for (byte b : result) {
            // OR-ing with 0x100 forces three hex digits, so substring(1, 3) keeps exactly two. For
            // example, byte 0x0A gives 10a and then 0a.
            sb.append(Integer.toHexString(b & 0XFF | 0X100).substring(1, 3));
        }
        // The 32-byte digest becomes a 64-character uppercase string.
        return sb.toString().toUpperCase();
    }
}
