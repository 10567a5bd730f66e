package com.dorvolin.release.constant;

/**
 * 缓存 key
 */
public class CacheKeys {

    /**
     * SharedPreferences 名称
     */
    public static final String SP_NAME = "min77_sp";

    /**
     * 渠道用户 id
     */
    public static final String CHANNEL_USER_ID = "channel_user_id";

    /**
     * 平台用户 id
     */
    public static final String MIN77_USER_ID = "min77_user_id";

    /**
     * 平台 token
     */
    public static final String MIN77_TOKEN = "min77_token";

    /**
     * 通知订单缓存 key
     */
    public static final String NOTIFY_ORDERS = "notify_orders";

    /**
     * 用户信息缓存 key
     */
    public static final String USER = "user";

    /**
     * 激活次数
     */
    public static final String ACTIVE_COUNT = "active_count";

    /**
     * 是否有 IMEI
     */
    public static final String HAS_IMEI = "has_imei";

    /**
     * SharedPreferences key for the cached oaid under SP_NAME. The text equals
     * DeviceParamKeys.OAID, but that constant names a request parameter.
     */
    public static final String OAID = "oaid";
}
