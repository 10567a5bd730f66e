/*
 * Holds the app id, keys and key exchange data as static mutable fields, null until assigned.
 */
package com.dorvolin.release;

public class SdkConfig {

    public static String appId;
    public static String appKey;
    public static String secretKey;
    public static String keyExchangeData;
}
