/*
 * Base for every API request. It assembles the common parameters (device, app, network and channel
 * details plus a time in seconds), and subclasses add fields by overriding buildParams or
 * returning getExtraParams. buildBody then sorts the keys, signs them, and either encrypts the
 * JSON or returns it plain. Most device values live in static fields and are fetched only while
 * the cached value is empty, so all request objects in the process share them once read. buildUrl
 * maps the subclass's URL template onto the configured server and package id, and getSign holds a
 * value only after buildBody has run.
 */
package com.dorvolin.release.api.request;

import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.release.SdkConfig;
import com.dorvolin.release.SswlUnifySdkApi;
import com.dorvolin.release.util.Crypto;
import com.dorvolin.release.util.DeviceInfo;
import com.dorvolin.release.util.DigestUtils;
import com.dorvolin.release.util.Logger;
import com.dorvolin.release.util.NetworkUtil;
import com.dorvolin.release.util.ReleaseConfig;
import com.dorvolin.release.util.TimeUtils;
import com.dorvolin.release.util.UserPrefs;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 基础请求参数接口
 */

public abstract class BaseRequest {

    /**
     * Public and static, so it is set from outside and shared by all requests. getSdkKey returns
     * it, but buildParams does not send it.
     */
    public static String sdkKey;
    private final String platform = "android";

    protected Context context;

    /**
     * Taken once at construction and sent as time, so building the body of the same object again
     * reuses this value.
     */
    private int timestamp;

    /**
     * Static caches shared by every request. Each getter refills its cache only while it is null
     * or empty, so an empty answer, such as an unreadable IMEI, is asked for again on each
     * request, while a non-empty one is reused from then on.
     */
    private static String oaid;

    private static String macAddress;

    /**
     * Fields that start as "" and those left null, such as oaid and macAddress, behave the same
     * because TextUtils.isEmpty treats both as empty.
     */
    private static String deviceId = "";

    private static String versionCode = "";

    private static String appVersion = "";

    private static String packageName = "";

    private static String systemVersion = "";

    private static String buildId = "";

    private static String model = "";

    private static String serialNumber = "";

    private static String imei = "";

    private static String imsi = "";

    private static String channelId = "";

    private static String buyChannelInfo = "";

    private static String appName = "";

    private static String screenSize = "";

    private static String rootStatus = "";

    private static String kernelVersion = "";

    private static String brand = "";

    /**
     * Cached like the rest, so a later network change is not reflected once a non-empty type has
     * been read.
     */
    private static String netType = "";

    private static String isp = "";

    private static String androidId = "";

    public BaseRequest(Context context) {
        this.context = context;
        this.timestamp = Integer.valueOf(TimeUtils.getCurrentTimeSeconds());
    }

    public BaseRequest(Context context, String timestamp) {
        this.context = context;
        // The caller supplies the time instead of the clock. Integer.valueOf requires a decimal
        // int string and throws NumberFormatException otherwise, e.g. "600" becomes 600.
        this.timestamp = Integer.valueOf(timestamp);
    }

    protected String getPlatform() {
        return platform;
    }

    protected String getSdkVersion() {
        return "v4.0.7";
    }

    protected String getSdkKey() {
        return sdkKey;
    }

    /**
     * Filled from DeviceInfo.getDevice. buildParams does not send this value.
     */
    protected String getBuildId() {
        if (TextUtils.isEmpty(buildId)) {
            buildId = DeviceInfo.getDevice();
        }
        return buildId;
    }

    protected String getBrand() {
        if (TextUtils.isEmpty(brand)) {
            brand = DeviceInfo.getBrand();
        }
        return brand;
    }

    protected String getModel() {
        if (TextUtils.isEmpty(model)) {
            model = DeviceInfo.getModel();
        }
        return model;
    }

    protected String getSystemVersion() {
        if (TextUtils.isEmpty(systemVersion)) {
            systemVersion = DeviceInfo.getOsVersion();
        }
        return systemVersion;
    }

    protected String getDeviceId() {
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = DeviceInfo.getDeviceId(context);
        }
        return deviceId;
    }

    protected String getVersionCode() {
        if (TextUtils.isEmpty(versionCode)) {
            versionCode = DeviceInfo.getVersionCode(context);
        }
        return versionCode;
    }

    protected String getAppName() {
        if (TextUtils.isEmpty(appName)) {
            appName = DeviceInfo.getAppName(context);
        }
        return appName;
    }

    /**
     * Whatever string DeviceInfo.isRooted returns is cached and sent as is_root.
     */
    protected String getIsRoot() {
        if (TextUtils.isEmpty(rootStatus)) {
            rootStatus = DeviceInfo.isRooted();
        }
        return rootStatus;
    }

    protected String getPackageName() {
        if (TextUtils.isEmpty(packageName)) {
            packageName = DeviceInfo.getPackageName(context);
        }
        return packageName;
    }

    protected String getScreenSize() {
        if (TextUtils.isEmpty(screenSize)) {
            screenSize = DeviceInfo.getScreenSize(context);
        }
        return screenSize;
    }

    protected String getAppVersion() {
        if (TextUtils.isEmpty(appVersion)) {
            appVersion = DeviceInfo.getVersionName(context);
        }
        return appVersion;
    }

    /**
     * Not cached: the package id is read from ReleaseConfig on every call, unlike the static
     * device values.
     */
    protected String getPackageId() {
        return ReleaseConfig.getPackageId(context);
    }

    private String getMacAddress() {
        if (TextUtils.isEmpty(macAddress)) {
            macAddress = DeviceInfo.getMacAddress(context);
        }
        return macAddress;
    }

    private String getOaid() {
        if (TextUtils.isEmpty(oaid)) {
            oaid = UserPrefs.getOaid(context);
        }
        return oaid;
    }

    public String buildUrl() {
        if (!TextUtils.isEmpty(getUrlTemplate())) {
            // An empty template yields an empty URL. The template's host is replaced by the
            // configured server address, and the package id is read on every call, e.g.
            // ".../init/package_id/{package_id}" with id 12 becomes ".../init/package_id/12".
            return getUrlTemplate().replaceFirst("^https?://[^/]+", ReleaseConfig.getServerUrl(context))
                    .replace("{package_id}", "" + ReleaseConfig.getPackageId(context));
        }
        return "";
    }

    public void setContext(Context context) {
        // Replaces only this request's context. The static caches keep values already read through
        // an earlier context.
        this.context = context;
    }


    /**
     * 请求地址模板，其中的 {package_id} 会被替换为包ID
     * @return url
     */
    public abstract String getUrlTemplate();

    /**
     * 接口中特殊的参数 自定义内容
     * @return Map<String, Object>
     */
    public abstract Map<String, Object> getExtraParams();

    /**
     * 基础的公共请求参数
     *
     * @return Map<String, Object>
     */
    public Map<String, Object> buildParams() {
        // A new HashMap on every call, so subclasses can add keys to the returned map without
        // touching other requests. Its iteration order does not matter because buildBody sorts the
        // keys.
        Map<String, Object> params = new HashMap<>();
        params.put("platform", getPlatform());
        params.put("package_id", getPackageId());
        params.put("device_id", getDeviceId());
        params.put("sdk_version", getSdkVersion());
        params.put("app_version", getAppVersion());
        params.put("version_code", getVersionCode());
        params.put("package_name", getPackageName());

        // Stored as an Integer, so it is a JSON number in the body and its decimal digits in the
        // sign string.
        params.put("time", timestamp);
        params.put("imei", getImei());
        params.put("imsi", getImsi());
        params.put("android_id", getAndroidId());
        params.put("mac", getMacAddress());
        params.put("system_version", getSystemVersion());
        params.put("screen_size", getScreenSize());
        params.put("brand", getBrand());
        params.put("model", getModel());
        params.put("net_type", getNetType());
        params.put("isp", getIsp());
        params.put("is_root", getIsRoot());
        params.put("app_name", getAppName());
        params.put("oaid", getOaid());
        // The channel id is sent under the key channel_type.
        params.put("channel_type", getChannelId());
        params.put("buy_channel_info", getBuyChannelInfo());

        return params;
    }

    /**
     * Query string from the last buildBody call, with &sign=... appended when an app id is set. It
     * is null before the first call.
     */
    private String sign;

    /**
     * 构建请求体
     */
    public String buildBody() {
        // Signing: keys are sorted, and pairs are joined as "k=v&k=v". md5Sign is the MD5 hex of
        // that string with SdkConfig.appId appended. E.g. {a=1, b=null} gives md5Hex("a=1&b=" +
        // appId).
        StringBuffer buffer = new StringBuffer();
        JSONObject bodyJson = new JSONObject();
        JSONObject channelInfo = null;
        try {
            // Extra params become one JSON object that is then stored as text. For example, a map
            // holding user=x gives channel_info the string {"user":"x"}, not a nested object.
            Map<String, Object> extraParams = getExtraParams();
            if (extraParams != null) {
                channelInfo = new JSONObject();
                for (String key : extraParams.keySet()) {
                    channelInfo.put(key, extraParams.get(key));
                }
            }

            Map<String, Object> params = buildParams();

            // channel_info is added after buildParams, so it is sorted and signed with the other
            // keys. Without extra params the key is absent rather than empty.
            if (channelInfo != null) {
                params.put("channel_info", channelInfo.toString());
            }

            List<String> keys = new ArrayList<String>(params.keySet());

            Collections.sort(keys);

            for (String field : keys) {
                Object value = params.get(field);
                // Null values become "" in both the JSON body and the sign string, so the two
                // agree.
                if (value == null) {
                    value = "";
                }
                bodyJson.put(field, value);
                buffer.append(field + "=" + value + "&");
            }
            // 去掉末尾的 &
            sign = buffer.toString().substring(0, buffer.length() - 1);
            // Without an app id, no sign field is added and sign holds the unsigned string.
            if (!TextUtils.isEmpty(SdkConfig.appId)) {
                Logger.error("计算sign: " + sign);
                String md5Sign = DigestUtils.md5Hex(sign + SdkConfig.appId);
                bodyJson.put("sign", md5Sign);
                sign += "&sign=" + md5Sign;
            } else {
                Logger.error("md5 key为空");
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        Logger.error("**********************************************************************************************************************************************************************\n");
        Logger.error("**********************************************************************************************************************************************************************\n");
        Logger.info("请求参数：" + bodyJson.toString());
        // Encryption needs both appKey and secretKey. Crypto.encrypt's result goes under the
        // single key d, and the plain JSON is returned when either key is empty or a JSONException
        // is thrown.
        if (!TextUtils.isEmpty(SdkConfig.appKey) && !TextUtils.isEmpty(SdkConfig.secretKey)) {
            JSONObject encryptedBody = null;
            try {
                encryptedBody = new JSONObject();
                encryptedBody.put("d", Crypto.encrypt(bodyJson.toString()));
                return encryptedBody.toString();
            } catch (JSONException e) {
                e.printStackTrace();
            }
        } else {
            Logger.error("加密key为空");
        }
        return bodyJson.toString();
    }

    public String getSign(){
        return sign;
    }

    /**
     * Every request is sent as POST unless a subclass overrides this.
     */
    public String getMethod() {
        return "POST";
    }

    protected String getImei() {
        if (TextUtils.isEmpty(imei)) {
            imei = DeviceInfo.getImei(context);
        }
        return imei;
    }

    protected String getImsi() {
        if (TextUtils.isEmpty(imsi)) {
            imsi = DeviceInfo.getSubscriberId(context);
        }
        return imsi;
    }

    protected String getAndroidId() {
        if (TextUtils.isEmpty(androidId)) {
            androidId = DeviceInfo.getAndroidId(context);
        }
        return androidId;
    }

    protected String getChannelId() {
        if (TextUtils.isEmpty(channelId)) {
            channelId = String.valueOf(SswlUnifySdkApi.getInstance().getChannelId(context));
        }
        return channelId;
    }

    protected String getBuyChannelInfo() {
        if (TextUtils.isEmpty(buyChannelInfo)) {
            buyChannelInfo = SswlUnifySdkApi.getInstance().getChannelExtraInfo(context);
        }
        return buyChannelInfo;
    }

    protected String getNetType() {
        if (TextUtils.isEmpty(netType)) {
            netType = NetworkUtil.getNetType(context);
        }
        return netType;
    }

    protected String getIsp() {
        if (TextUtils.isEmpty(isp)) {
            isp = NetworkUtil.getIsp(context);
        }
        return isp;
    }
}
