/*
 * Collects string keys and endpoints shared by the network code: device parameter names, login
 * keys, server endpoints and response field names. Each group is a static nested class of public
 * static final String fields, so every value is a compile-time constant inlined into the classes
 * that use it, and changing one takes effect only after those classes are rebuilt.
 */
package com.dorvolin.release.constant;

/**
 * 接口相关常量
 */
public class ApiConstants {

    /**
     * Holds snake_case key names, one per device or app attribute; changing a value changes the
     * key string wherever it is used, while renaming the constant leaves the string as it is.
     */
    public static class DeviceParamKeys {
        /**
         * 设备 id
         */
        public static final String DEVICE_ID = "device_id";

        /**
         * app id
         */
        public static final String APP_ID = "app_id";

        /**
         * 渠道码
         */
        public static final String APP_CHANNEL = "app_channel";

        /**
         * 手机名称
         */
        public static final String DEVICE_NAME = "device_name";

        /**
         * 手机品牌
         */
        public static final String BRAND = "brand";

        /**
         * 手机型号
         */
        public static final String MODEL = "model";

        /**
         * 手机系统版本
         */
        public static final String SYSTEM_VERSION = "system_version";

        /**
         * 应用版本
         */
        public static final String APP_VERSION = "app_version";

        /**
         * 应用版本码
         */
        public static final String VERSION_CODE = "version_code";

        /**
         * app 名称
         */
        public static final String APP_NAME = "app_name";

        /**
         * sdk 版本
         */
        public static final String SDK_VERSION = "sdk_version";

        /**
         * 包名
         */
        public static final String PACKAGE_NAME = "package_name";

        /**
         * imei
         */
        public static final String IMEI = "imei";

        /**
         * android id
         */
        public static final String ANDROID_ID = "android_id";

        /**
         * mac
         */
        public static final String MAC = "mac";

        /**
         * net type
         */
        public static final String NET_TYPE = "net_type";

        /**
         * ISP
         */
        public static final String ISP = "isp";

        /**
         * 屏幕大小
         */
        public static final String SCREEN_SIZE = "screen_size";

        public static final String PLATFORM = "platform";

        /**
         * Its value is the same text as the {package_id} segment that ends every UrlConstants
         * endpoint.
         */
        public static final String PACKAGE_ID = "package_id";

        public static final String IS_ROOT = "is_root";

        public static final String IMSI = "imsi";

        public static final String TIME = "time";

        /**
         * oaid
         */
        public static final String OAID = "oaid";

        public static final String CHANNEL_TYPE = "channel_type";

        public static final String BUY_CHANNEL_INFO = "buy_channel_info";
    }

    /**
     * Key names used around login; the four _REG entries cover user name, password, phone and id
     * card, each paired by its prefix.
     */
    public static class LoginKeys {
        public static final String SYSDK_USERNAME_KEY = "sysdk_username";
        public static final String SSWL_TAG = "sswl";
        public static final String USER = "user";

        public static final String USER_NAME_REG = "user_name_reg";
        public static final String PWD_REG = "pwd_reg";
        public static final String PHONE_REG = "phone_reg";
        public static final String IDCARD_REG = "idcard_reg";

        /**
         * token 字符串参数名
         */
        public static final String TOKEN = "token";

    }

    /**
     * Each endpoint repeats BASE_URL's text as a literal instead of concatenating it, so changing
     * BASE_URL alone leaves the others unchanged; each also ends in a literal {package_id} segment
     * that these strings never fill in.
     */
    public static class UrlConstants {
        /**
         * 根地址
         */
        public static final String BASE_URL = "https://server.example";

        /**
         * The eight endpoint strings differ only in the action segment after /api/index/, for
         * example init, login or payOrder.
         */
        public static final String INIT_URL = "https://server.example/api/index/init/package_id/{package_id}";

        public static final String ACTIVE_URL = "https://server.example/api/index/active/package_id/{package_id}";

        public static final String LOGIN_URL = "https://server.example/api/index/login/package_id/{package_id}";

        public static final String ENTER_GAME_URL = "https://server.example/api/index/enterGame/package_id/{package_id}";

        public static final String CREATE_ROLE_URL = "https://server.example/api/index/createRole/package_id/{package_id}";

        public static final String ROLE_ONLINE_URL = "https://server.example/api/index/roleOnline/package_id/{package_id}";

        public static final String ROLE_LEVEL_UP_URL = "https://server.example/api/index/roleLevelUp/package_id/{package_id}";

        public static final String PAY_ORDER_URL = "https://server.example/api/index/payOrder/package_id/{package_id}";
    }

    /**
     * ret, msg, data and code are key names, while FLAG_NO holds the literal "no"; all five are
     * plain strings compared by value.
     */
    public static class ResponseKeys {
        public static final String RET = "ret";
        public static final String MSG = "msg";
        public static final String DATA = "data";
        public static final String CODE = "code";
        public static final String FLAG_NO = "no";
    }
}
