package com.dorvolin.release.constant;

/**
 * 平台相关
 */
public class PlatformConstants {

    /**
     * 平台 id
     */
    public static final String PLATFORM_ID = "-1018";

    /**
     * 平台类型
     */
    public static final int PLATFORM_TYPE = 1;

}
