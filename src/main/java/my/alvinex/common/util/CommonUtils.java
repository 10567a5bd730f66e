/*
 * Static helpers for an app-update flow. They compare dotted version strings, build paths under
 * the app's external data directory, and turn numeric error codes into user-facing text. Status
 * and progress are wrapped in Message objects and handed to the UpdateController singleton. Device
 * identifiers (IMEI, and an MD5 hash that mixes them with Build field lengths and the Android ID)
 * are sent as a URL-encoded query through Logger.send. The reflection helpers walk a class's
 * superclass chain to find members and make them accessible. The only shared state is the static
 * prefix/suffix pair read by decorate, plus the GlobalConfig fields this class reads.
 */
package my.alvinex.common.util;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.view.View;
import android.view.WindowManager;

import com.dorvolin.release.util.DeviceInfo;
import com.dorvolin.release.util.IoUtils;
import com.dorvolin.release.util.Logger;
import com.example.commonlib.R;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.net.URLEncoder;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import my.alvinex.common.crypto.Encryptor;
import my.alvinex.common.settings.ErrorState;
import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.settings.ResourceHelper;
import my.alvinex.common.status.ErrorCode;
import my.alvinex.common.update.UpdateController;

public class CommonUtils {
    /**
     * prefix and suffix wrap the text in decorate. Nothing in this class assigns them, so here
     * decorate returns its input unchanged before getServerUrl hands it to Encryptor.
     */
    private static String prefix = "";
    private static String suffix = "";

    /**
     * 比较版本大小
     * 段数不足的一方补"0",然后逐段按整数比较
     *
     * @param version1 其中一个比较的版本号
     * @param version2 其中一个比较的版本号
     * @return 版本大小结果， -1 0 1
     */
    public static int compareVersion(String version1, String version2) {
        // The null/empty checks run in order, so compareVersion("", "") returns -1 rather than 0,
        // and a null second version only matters when the first is non-empty.
        if (version1 == null || version1.isEmpty()) {
            return -1;
        }
        if (version2 == null || version2.isEmpty()) {
            return 1;
        }
        int ret = 0;
        List<String> parts1 = splitVersion(version1);
        List<String> parts2 = splitVersion(version2);
        // Padding the shorter list with "0" makes "1.2" equal "1.2.0", since both become [1,2,0].
        // This relies on splitVersion returning a growable ArrayList.
        if (parts1.size() > parts2.size()) {
            int length = parts1.size() - parts2.size();
            for (int i = 0; i < length; i++) {
                parts2.add("0");
            }
        } else if (parts1.size() < parts2.size()) {
            int length = parts2.size() - parts1.size();
            for (int i = 0; i < length; i++) {
                parts1.add("0");
            }
        }
        int i = 0;
        int m = 0;
        int n = 0;
        // Segments are compared as integers, so "1.10" beats "1.9" (10 > 9), where a string
        // comparison would not. A non-numeric segment such as "2b" makes Integer.parseInt throw
        // NumberFormatException out of this method.
        while (i < parts1.size()) {
            m = Integer.parseInt(parts1.get(i));
            n = Integer.parseInt(parts2.get(i));
            if (m != n) {
                if (m < n) {
                    ret = -1;
                    break;
                } else {
                    ret = 1;
                    break;
                }
            }
            i++;
        }
        // ret stays 0 only when every padded segment matched.
        return ret;
    }

    // 将一个版本号依据点来分隔成动态数组，方便比较
    static List<String> splitVersion(String iVersion) {
        List<String> ret = new ArrayList<>();
        // split takes a regex, so the dot is escaped. Trailing empty tokens are dropped, so "1.2."
        // gives [1,2].
        String[] tokens = iVersion.split("\\.");
        for (int i = 0; i < tokens.length; i++) {
            ret.add(tokens[i]);
        }
        return ret;
    }

    /**
     * 获取当前的ActivityThread
     */
    public static Object getActivityThread(Context baseContext, Class<?> clz) {
        try {
            // A null clz falls back to loading the framework ActivityThread class by name.
            clz = clz == null ? Class.forName("android.app.ActivityThread") : clz;
            Method method = clz.getMethod("currentActivityThread");
            method.setAccessible(true);
            Object currentActivityThread = method.invoke(null);
            // If the static accessor returns null, a second route reads mLoadedApk from the
            // context's class and then its mActivityThread. Any failure on either route reaches
            // the Throwable catch and yields null.
            if (currentActivityThread == null && baseContext != null) {
                Field mLoadedApk = baseContext.getClass().getField("mLoadedApk");
                mLoadedApk.setAccessible(true);
                Object apk = mLoadedApk.get(baseContext);
                Field mActivityThreadField = apk.getClass().getDeclaredField(
                        "mActivityThread");
                mActivityThreadField.setAccessible(true);
                currentActivityThread = mActivityThreadField.get(apk);
            }
            return currentActivityThread;
        } catch (Throwable throwable) {
            return null;
        }
    }

    @SuppressLint("MissingPermission")
    public static String getImei(Context mContext) {
        try {
            // getDeviceId needs READ_PHONE_STATE. A SecurityException or a missing service lands
            // in the catch, which also returns "".
            String imei = ((TelephonyManager) mContext
                    .getSystemService(Context.TELEPHONY_SERVICE)).getDeviceId();
            // a device without a phone has no IMEI: "", as when it may not be read
            return imei == null ? "" : imei;
        } catch (Exception ex) {
            return "";
        }
    }

    public static String getAppFilesPath(Context context) {
        // Each path ends in "/" so callers can append file names directly. For storage root R and
        // package p this gives R/Android/data/p/files/.
        return getAppDataPath(context) + "files/";
    }

    /**
     * 获取外置存储中本程序的data路径
     *
     * @return 外置存储中本程序的data路径
     */
    public static String getAppDataPath(Context context) {
        return FileCopier.getStorageRoot(context) + "/Android/data/" + getAppPackage(context) + "/";
    }

    public static String getVersionDirPath(Context context) {
        return getAppDataPath(context) + "files/Ver/";

    }

    /**
     * @return 获取包名
     */
    public static String getAppPackage(Context context) {
        return context.getPackageName();
    }

    public static String getVersionName(Context context) {
        PackageInfo packageInfo = null;
        // 当前应用的版本名称
        try {
            // Flags 0 ask for no extra package details. A NameNotFoundException is logged and
            // leaves packageInfo null, which returns "".
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            Logger.error("获取内置版本版本号异常", e);
        }
        if (packageInfo == null)
            return "";
        return packageInfo.versionName;
    }

    // 读取raw/url中配置的地址，为空时返回默认地址
    public static String getUrlFromRaw(Context context) {
        InputStream is = null;
        InputStreamReader isr = null;
        BufferedReader br = null;
        StringBuffer sb = new StringBuffer();
        try {
            is = context.getResources().openRawResource(R.raw.url);
            isr = new InputStreamReader(is, "UTF-8");
            br = new BufferedReader(isr);
            String str = br.readLine();
            if (str != null)
                sb.append(str);
        } catch (IOException e) {
            e.printStackTrace();
            return null;
        } finally {
            IoUtils.closeQuietly(is);
        }
        // An empty or blank-first-line resource falls back to the built-in default config address.
        if (sb.length() == 0) {
            return "http://config.example/android/TestVSTest.json";
        }
        return sb.toString();
    }

    /**
     * Unknown codes up to 1000000 fall through to the default branch and produce "", as does 9002
     * explicitly.
     */
    public static String getErrorMessage(Context context, int errorCode, String tips) {
        String ret = "";
        switch (errorCode) {
            case 5006:
            case 3006:
            case 4005:
            case 6005:
                // These four codes put the generic error_tips text on the first line and the
                // caller's tips on the second.
                int stringId = R.string.error_tips;

                ret = String.format("%s\n%s",
                        context.getResources().getString(stringId),
                        tips);
                break;
            case 1001:
            case 1002:
            case 1003:
            case 5005:
            case 5002:
            case 5003:
            case 4002:
            case 4003:
            case 4004:
            case 6002:
            case 6003:
            case 6004:
            case 3005:
            case 3002:
            case 3003:
            case 2001:
            case 2002:
            case 3004:
            case 8001:
            case 8002: {
                int errorStringId = R.string.COMMON_NET_ERROR;
                // Within this group, the listed codes are treated as I/O errors. The rest (1001,
                // 1002, 1003, 5005, 4004, 6004, 3005) keep COMMON_NET_ERROR. For example, 3002
                // with available space 5 gives LOW_MEMORY, and with 50 gives UNKNOWN_IO_ERROR.
                if (errorCode == 5002 || errorCode == 5003 || errorCode == 4002 || errorCode == 4003 || errorCode == 6002 || errorCode == 6003 || errorCode == 3002 || errorCode == 3003 || errorCode == 2001
                        || errorCode == 2002 || errorCode == 3004 || errorCode == 8001 || errorCode == 8002) {
                    errorStringId = R.string.UNKNOWN_IO_ERROR;
                    // Available space is queried twice, once for the debug log and once for the
                    // threshold test.
                    Logger.debug(FileCopier.getAvailableSpace(context) + "");
                    if (FileCopier.getAvailableSpace(context) < 10.0F) {
                        errorStringId = R.string.LOW_MEMORY;
                    }
                }
                ret = context.getResources().getString(errorStringId);
            }
            break;
            case 7001:
                ret = context.getResources().getString(R.string.NEWAPK_NONEXIST);
                break;
            case 7002:
                ret = context.getResources().getString(R.string.NEWAPK_INVALID);
                break;
            case 7003:
                ret = "应用安装失败,请手动重启应用后再试";
                break;
            case 9001:
                ret = "储存权限不足,请开启存储权限";
                break;
            case 9002:
                ret = "";
                break;
            default:
                // a download the server answered with an error status: the stage's base (1001000,
                // 3001000, 4001000, 5001000, 6001000) plus the HTTP status
                if (errorCode > 1000000) {
                    ret = context.getResources().getString(R.string.COMMON_NET_ERROR);
                }
                break;
        }

        return ret;

    }

    public static String getServerUrl(Context context, String serverKey, boolean useDecorate) {
        // GlobalConfig.configUrl wins when set. Otherwise the raw resource is used, which already
        // substitutes the default for an empty file. Only an IOException there (null) falls
        // through to encrypting serverKey, optionally decorated first.
        String customUrl = GlobalConfig.configUrl != null ? GlobalConfig.configUrl : getUrlFromRaw(context);
        if (customUrl != null)
            return customUrl;
        return Encryptor.encrypt(useDecorate ? decorate(serverKey) : serverKey);
    }


    /**
     * Empty body, so calling it has no effect.
     */
    public static void init() {
    }

    /**
     * 将数字型的版本号修订成3段版号
     *
     * @return 3段版号
     */
    public static String getThreePartVersion(String version) {
        String[] tmp = version.split("\\.");
        int length = tmp.length;
        if (length > 3) {
            version = tmp[0] + "." + tmp[1] + "." + tmp[2];
        }
        return version;
    }

    /**
     * @param type 状态码
     * @param obj  消息内容
     */
    public static void sendUpdateMessage(int type, Object obj) {
        // what = 100 marks a status message with the code in arg1, unlike the progress messages
        // (what = 1). checkUpdateState reports its failures through here.
        Message message = new Message();
        message.what = 100;
        message.arg1 = type;
        message.obj = obj;
        UpdateController.getInstance().forwardMessage(message);
    }

    public static void sendProgressMessage(Context context, int type, long dlSize, long fileSize, String labelName) {
        Message message = new Message();
        message.what = 1;// 进度
        message.arg1 = type;
        // Progress is in hundredths of a percent (0 to 10000): 512 of 1024 bytes gives 5000. The
        // float multiply keeps small ratios from truncating to 0 before scaling. With both sizes 0
        // the division gives NaN, which casts to 0.
        message.arg2 = (int) (dlSize * 10000f / fileSize);
        // Equal sizes force exactly 10000, which also turns the 0-of-0 case above into full
        // progress.
        if (dlSize == fileSize)
            message.arg2 = 10000;
        try {
            String content = context
                    .getResources()
                    .getString(
                            ResourceHelper.getIdentifierId(context, labelName,
                                    ResourceHelper.ResourceType.string));
            message.obj = content;
        } catch (Exception ex) {
            message.obj = "";
        }

        UpdateController.getInstance().forwardMessage(message);
    }

    // 获取手机当前的设备的hash值，用来统计/标识唯一设备
    public static String getDeviceHash(Context context) {
        // The hash input is the phone ID (only with the permission granted), then "35", then
        // thirteen digits each taken as a Build field's length mod 10 (an 11-character MODEL
        // contributes 1), then the Android ID. Any exception returns "".
        try {
            StringBuilder deviceIDs = new StringBuilder();

            String phoneID = "";
            final TelephonyManager tm = (TelephonyManager) context
                    .getSystemService(Context.TELEPHONY_SERVICE);
            if (ContextCompat.checkSelfPermission(context, "android.permission.READ_PHONE_STATE") == PackageManager.PERMISSION_GRANTED)
                phoneID = tm.getDeviceId();
            deviceIDs.append(phoneID);

            deviceIDs.append("35")
                    .append(Build.BOARD.length() % 10)
                    .append(Build.BRAND.length() % 10)
                    .append(Build.CPU_ABI.length() % 10)
                    .append(Build.DEVICE.length() % 10)
                    .append(Build.DISPLAY.length() % 10)
                    .append(Build.HOST.length() % 10)
                    .append(Build.ID.length() % 10)
                    .append(Build.MANUFACTURER.length() % 10)
                    .append(Build.MODEL.length() % 10)
                    .append(Build.PRODUCT.length() % 10)
                    .append(Build.TAGS.length() % 10)
                    .append(Build.TYPE.length() % 10)
                    .append(Build.USER.length() % 10);

            String d = Settings.Secure.getString(context.getContentResolver(),
                    Settings.Secure.ANDROID_ID);
            deviceIDs.append(d);

            // 获取硬件ID
            MessageDigest hash = null;
            try {
                hash = MessageDigest.getInstance("MD5");
            } catch (NoSuchAlgorithmException e) {
                Logger.error("", e);
            }

            byte[] bt = deviceIDs.toString().getBytes();
            hash.update(bt, 0, deviceIDs.length());
            bt = hash.digest();

            String sb = new String();
            // Each byte becomes two hex digits, so 0x0A gives "0a" and then "0A" after
            // uppercasing; the 16-byte MD5 yields 32 characters.
            for (int offset = 0; offset < bt.length; offset++) {
                int i = bt[offset] & 0xFF;
                if (i <= 0xF) {
                    sb += "0";
                }
                sb += Integer.toHexString(i);
            }
            sb = sb.toUpperCase();

            return sb;

        } catch (Exception e) {
            return "";
        }
    }

    /**
     * 上报手机的设备信息
     */
    public static void reportMobileData(final Context context, final String reportContent) {
        // A null context sends nothing. Otherwise each call triggers the IMEI and hash lookups
        // above.
        if (context == null) {
            return;
        }
        // A HashMap is used, so the parameter order in the query string is not fixed.
        Map<String, String> params = new HashMap<String, String>();
        params.put("action", "mobileData");
        params.put("platform", GlobalConfig.platformId + "");
        params.put("type", reportContent);
        params.put("mobile", getImei(context));
        params.put("phoneId", getDeviceHash(context));
        params.put("model", DeviceInfo.getBrand() + "-" + DeviceInfo.getModel());
        params.put("apkVerisonName", getVersionName(context));

        // The query is sent as bytes of the platform default charset, although the values were
        // URL-encoded as UTF-8.
        Logger.send(GlobalConfig.serverUrl, buildQuery(params, "utf-8").toString().getBytes());
    }

    /**
     * Builds key=value pairs joined by "&". Only values are URL-encoded, and null values become
     * empty, so {a: "x y", b: null} gives "a=x+y&b=" in map order. Keys are appended as given.
     */
    public static StringBuffer buildQuery(Map<String, String> params, String charset) {

        StringBuffer query = new StringBuffer();

        try {

            for (Map.Entry<String, String> entry : params.entrySet()) {
                query.append(entry.getKey()).append("=");
                String value = entry.getValue();
                query.append(URLEncoder.encode(value == null ? "" : value, charset));
                query.append("&");
            }

            // Drops the trailing "&". With an empty map this throws
            // StringIndexOutOfBoundsException, which is caught and leaves an empty buffer. An
            // unsupported charset likewise stops encoding and returns whatever was built so far.
            query.deleteCharAt(query.length() - 1);

        } catch (Exception e) {
            e.printStackTrace();
        }

        return query;
    }


    /**
     * 修饰设备端数据
     *
     * @param text 待修饰字符串
     * @return 修饰后的字符串
     */
    public static String decorate(String text) {
        return prefix + text + suffix;
    }

    // 反射获取Constructor
    public static Constructor<?> findConstructor(Object instance,
                                                 Class<?>... parameterTypes) throws NoSuchMethodException {
        // Searches from the instance's runtime class up to Object for a declared constructor with
        // exactly these parameter types. A match found in a superclass builds that superclass, not
        // the instance's class.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz
                .getSuperclass()) {
            try {
                Constructor<?> constructor = clazz.getDeclaredConstructor(parameterTypes);
                if (!constructor.isAccessible()) {
                    constructor.setAccessible(true);
                }
                return constructor;

            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException("Constructor with parameters "
                + Arrays.asList(parameterTypes) + " not found in "
                + instance.getClass());
    }

    // 反射获取field
    public static Field findField(Class<?> clazz, String fieldName)
            throws NoSuchFieldException {
        // The nearest class wins, so a subclass field shadows a same-named superclass field.
        // Private fields of superclasses are found too, because getDeclaredField is tried on each
        // level.
        for (Class<?> claz = clazz; claz != null; claz = claz.getSuperclass()) {
            try {
                Field field = claz.getDeclaredField(fieldName);
                if (!field.isAccessible())
                    field.setAccessible(true);
                return field;

            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in "
                + clazz);
    }

    // 反射获取field
    public static Field findField(Object instance, String fieldName)
            throws NoSuchFieldException {
        // Same search as the Class overload, but starting from the instance's runtime class, so
        // the error names that class.
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz
                .getSuperclass()) {
            try {
                Field field = clazz.getDeclaredField(fieldName);
                if (!field.isAccessible())
                    field.setAccessible(true);
                return field;

            } catch (NoSuchFieldException e) {
            }
        }
        throw new NoSuchFieldException("Field " + fieldName + " not found in "
                + instance.getClass());
    }

    // 反射获取method
    public static Method findMethod(Class<?> startClass, String name,
                                    Class<?>... parameterTypes) throws NoSuchMethodException {
        // Parameter types must match exactly; a declared subtype parameter is not accepted as it
        // would be in a call. The first declaration up the chain is returned, so overrides win
        // over the methods they override.
        for (Class<?> clazz = startClass; clazz != null; clazz = clazz
                .getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;

            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in " + startClass);
    }

    // 反射获取method
    public static Method findMethod(Object instance, String name,
                                    Class<?>... parameterTypes) throws NoSuchMethodException {
        for (Class<?> clazz = instance.getClass(); clazz != null; clazz = clazz
                .getSuperclass()) {
            try {
                Method method = clazz.getDeclaredMethod(name, parameterTypes);
                if (!method.isAccessible()) {
                    method.setAccessible(true);
                }
                return method;

            } catch (NoSuchMethodException e) {
            }
        }
        throw new NoSuchMethodException("Method " + name + " with parameters "
                + Arrays.asList(parameterTypes) + " not found in "
                + instance.getClass());
    }

    /**
     * 全屏设置
     *
     * @param activityContext 窗口的上下文
     */
    public static void setFullScreen(Context activityContext) {
        // The context must be an Activity. Any other type causes a ClassCastException, which the
        // empty catch swallows, so nothing changes.
        if (activityContext == null) {
            return;
        }
        try {
            Activity activity = (Activity) activityContext;
            //设置沉浸式
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
            // IMMERSIVE_STICKY lets the hidden bars reappear briefly on an edge swipe and hide
            // again, without clearing the flags.
            activity.getWindow().getDecorView().setSystemUiVisibility(View.SYSTEM_UI_FLAG_LAYOUT_STABLE
                    | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
                    | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
                    | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION // hide nav bar
                    | View.SYSTEM_UI_FLAG_FULLSCREEN // hide status bar
                    | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
            //兼容刘海屏
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.P) {
                // On Android P and later, content is allowed into the cutout along the short
                // edges. The hide flags are then re-applied on top of the current visibility after
                // setAttributes.
                WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
                lp.layoutInDisplayCutoutMode = WindowManager.LayoutParams.LAYOUT_IN_DISPLAY_CUTOUT_MODE_SHORT_EDGES;
                activity.getWindow().setAttributes(lp);
                int uiOptions = activity.getWindow().getDecorView().getSystemUiVisibility() | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION | View.SYSTEM_UI_FLAG_FULLSCREEN;
                activity.getWindow().getDecorView().setSystemUiVisibility(uiOptions);
            }
        } catch (Exception e) {

        }
    }

    /**
     * Before initialisation completes this always reports success. A download failure with a
     * positive ErrorState.code, for example 404, sends 1001404, which getErrorMessage's default
     * branch maps to COMMON_NET_ERROR. A code of 0 or less sends plain 1001.
     */
    public static boolean checkUpdateState() {
        boolean ret = true;
        if (!GlobalConfig.isInitDone)
            return ret;
        if (GlobalConfig.updateState == ErrorCode.Versoin_Download_Failed) {
            int subCode = ErrorState.code;
            sendUpdateMessage(subCode > 0 ? 1001000 + subCode : 1001, null);
            ret = false;
        } else if (GlobalConfig.updateState == ErrorCode.Versoin_Parse_Failed) {
            sendUpdateMessage(1002, null);
            ret = false;
        }
        return ret;
    }

    public static void openAppSettings(Context context) {
        Intent intent = new Intent();
        intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
        // The "package" scheme URI points the system settings screen at this app's own details
        // page.
        Uri uri = Uri.fromParts("package", context.getPackageName(), null);
        // The context must be an Activity. The result returns to its onActivityResult with request
        // code 0x7B.
        intent.setData(uri);
        ((Activity) context).startActivityForResult(intent, 0x7B);
    }

    public static boolean isWifiConnected(Context context) {
        if ( context  == null )
            return false;
        try{
            ConnectivityManager connMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
            // getNetworkInfo(TYPE_WIFI) can return null on devices without Wi-Fi. The resulting
            // NullPointerException is caught and reported as false.
            NetworkInfo networkInfo = connMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
            return networkInfo.isConnected();
        }catch(Exception ex){
            return false;
        }
    }

}
