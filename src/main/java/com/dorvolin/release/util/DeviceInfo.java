/*
 * Gathers device and app facts: package and version data, OS and hardware strings, screen size, a
 * root check, and identifiers such as IMEI, subscriber id, Android id, MAC address and a
 * persistent device id. Most getters catch failures and fall back to an empty string, "-1" or
 * null, so callers must test for those values rather than catch exceptions. The device id is kept
 * in two copies, one in app storage and one on external storage. Those copies are read back with
 * app storage first and rewritten on every getDeviceId call.
 */
package com.dorvolin.release.util;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.provider.Settings;
import android.telephony.SubscriptionInfo;
import android.telephony.SubscriptionManager;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.WindowInsets;
import android.view.WindowManager;

import java.io.File;
import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;
import java.net.NetworkInterface;
import java.net.SocketException;
import java.util.Enumeration;
import java.util.List;
import java.util.Locale;

public class DeviceInfo {

    /**
     * Gives "1" when a su binary exists in either of two system folders, and "0" otherwise,
     * including when the check throws. Only these two paths are checked, so a su binary elsewhere
     * reads as "0".
     */
    public static String isRooted() {
        String result = "0";
        try {
            if ((!new File("/system/bin/su").exists())
                    && (!new File("/system/xbin/su").exists())) {
                result = "0";
            }else {
                result = "1";
            }
        } catch (Exception e) {

        }
        return result;
    }

    /**
     * Returns versionCode as text, or "-1" when the package cannot be found; a code of 12 gives
     * "12".
     */
    public static String getVersionCode(Context context) {
        PackageManager manager = context.getPackageManager();
        int code = -1;
        try {
            PackageInfo info = manager.getPackageInfo(context.getPackageName(), 0);
            code = info.versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return code+"";
    }

    /**
     * Writes the id under the same MD5-named key in app storage and at a fixed path on external
     * storage. The key and path match readStoredDeviceId, so a later read finds the id in either
     * place.
     */
    private static void saveDeviceId(Context context, String deviceId) {
        String key = "min77_sdk_deviceId";
        String md5HexKey = DigestUtils.md5Hex(key);
        String filePath = "Android"
                + File.separator
                + "min77"
                + File.separator
                + context.getPackageName()
                + File.separator
                + md5HexKey;
        FileUtils.writeFile(context, md5HexKey, deviceId);
        FileUtils.writeFileToSdCard(context, filePath, deviceId);
    }

    public static String getOsVersion(){
        String osVersion = "";
        try {
            // Build.VERSION.RELEASE is the user-visible release string, such as "10"; the catch
            // only leaves the empty default.
            osVersion = Build.VERSION.RELEASE;
        }catch (Exception e){
            e.printStackTrace();
        }
        return osVersion;
    }

    public static String getVersionName(Context context) {
        String result = "";
        try {
            PackageManager manager = context.getPackageManager();
            PackageInfo packageInfo = manager.getPackageInfo(context.getPackageName(), 0);
            // Empty when the package is not found; versionName itself may be null when the
            // manifest sets none.
            result = packageInfo.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getLanguage() {
        // Language code of the default locale only, such as "en", without the country.
        return Locale.getDefault().getLanguage();
    }

    public static boolean hasDisplayCutout(Activity activity) {
        // Before Android P there is no cutout API, so the answer is false.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.P) {
            return false;
        }
        // The insets are null until the decor view is attached, which also gives false, so this is
        // meaningful only once the window is shown.
        WindowInsets insets = activity.getWindow().getDecorView().getRootWindowInsets();
        return insets != null && insets.getDisplayCutout() != null;
    }

    public static String getModel(){
        String result = "";
        try {
            result = Build.MODEL;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }


    public static String getPackageName(Context context){
        String result = "";
        try {
            result = context.getPackageName();
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }    

    /**
     * Build.DEVICE is the device's code name, unlike the model name that getModel returns.
     */
    public static String getDevice(){
        String result = "";
        try {
            result = Build.DEVICE;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    /**
     * Starts from the resource metrics, which can leave out system bars, then on API 17 and up
     * replaces them with the display's real size.
     */
    public static String getScreenSize(Context context) {
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        //优先按照真实分辨率获取
        WindowManager windowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
        if (windowManager != null && Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) {
            DisplayMetrics realDisplayMetrics = new DisplayMetrics();
            windowManager.getDefaultDisplay().getRealMetrics(realDisplayMetrics);
            dm = realDisplayMetrics;
        }
        int screenWidth = dm.widthPixels; // 屏幕宽（像素，如：480px）
        int screenHeight = dm.heightPixels; // 屏幕高（像素，如：800px）
        // Height comes first: a 1080 by 2340 portrait screen gives "2340*1080". In landscape the
        // two numbers swap, since the metrics follow the current rotation.
        return screenHeight+"*"+screenWidth;
    }

    public static String getBrand() {
        String result = "";
        try {
            result = Build.BRAND;
        }catch (Exception e){
            e.printStackTrace();
        }
        return result;
    }

    public static String getAppName(Context context) {
        PackageManager packageManager = context.getPackageManager();
        String appName = "";
        try {
            // Reads the label from the manifest; any failure, including a missing label resource,
            // gives an empty name.
            ApplicationInfo applicationInfo = packageManager.getPackageInfo(context.getPackageName(), 0).applicationInfo;
            appName = applicationInfo.loadLabel(packageManager).toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return appName;
    }

    public static String getSubscriberId(Context context){
        String result = "";
        // Reads only when PermissionUtil allows phone access; without it the result is empty.
        if (PermissionUtil.hasPhonePermission(context)) {
            try {
                TelephonyManager telephonyManager = (TelephonyManager)
                        context.getSystemService(Context.TELEPHONY_SERVICE);
                // On recent Android versions this call throws for ordinary apps, and the catch
                // then leaves the result empty.
                result = telephonyManager.getSubscriberId();

            } catch (Exception e) {
                e.printStackTrace();
            }
            // The manager may return null when there is no SIM, so null is turned into empty.
            if (result == null) {
                result = "";
            }
        }
        return result;
    }

    public static String getMacAddress(Context context) {
        try {
            // From Android M the connection info gives a fixed placeholder MAC, so the network
            // interfaces are tried first through getWifiMac.
            if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                String wifiMac = getWifiMac(context);
                if(!TextUtils.isEmpty(wifiMac)){
                    return wifiMac;
                }
            }
            // Fallback used when no wlan0 entry was found, or on older versions.
            WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo info = wifiMgr.getConnectionInfo();
            if (info != null) {
                return info.getMacAddress();
            }
        } catch (Throwable e) {

        }
        // Returns null, not empty, when neither source gives a value or any Throwable occurs.
        return null;
    }

    public static String getAndroidId(Context context) {
        String result = "";
        try {
            // Reads ANDROID_ID through Settings.System with the Secure key name; empty on failure.
            // A null value from the provider is passed through unchanged.
            result = Settings.System.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } catch (Throwable e) {
            e.printStackTrace();
        }
        return result;
    }

    public static String getImei(Context context) {
        String deviceId = "";
        try {
            TelephonyManager telephonyManager = (TelephonyManager)
                    context.getSystemService(Context.TELEPHONY_SERVICE);
            // Before Lollipop the old getDeviceId call is used. Later versions look up getImei by
            // reflection, and where that method is missing the lookup throws into the catch.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP) {
                deviceId = telephonyManager.getDeviceId();
            } else {
                Method getImeiMethod = telephonyManager.getClass().getMethod("getImei");
                deviceId = (String) getImeiMethod.invoke(telephonyManager);
            }
        } catch (Throwable e) {
            e.printStackTrace();
        }
        // Null, empty and failed reads all end as an empty string.
        if(!TextUtils.isEmpty(deviceId)){
            return deviceId;
        }
        return "";
    }
    


    /**
     * 记录已激活sim卡的卡槽位置和imei，以及卡槽数量和sim卡数量
     * @param context
     */
    @TargetApi(Build.VERSION_CODES.M)
    public static void logSimInfo(Context context){
        //获取 TelephonyManager 类的实例
        TelephonyManager manager = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
        //获取卡槽数量
        int phoneCount = manager.getPhoneCount();
        //获取已激活的sim卡数量
        int subscriptCount = SubscriptionManager.from(context).getActiveSubscriptionInfoCount();
        // Needs API 23 and phone state permission. The active list is null when no SIM is active
        // or access is refused, and the method then returns before logging anything.
        List<SubscriptionInfo> activeSubscriptionInfoList = SubscriptionManager.from(context).getActiveSubscriptionInfoList();
        if(activeSubscriptionInfoList == null){
            return;
        }
        //遍历激活的sim卡，获取信息
        for (SubscriptionInfo info : activeSubscriptionInfoList){
            //卡槽位置
            Logger.debug("sim卡槽位置："+info.getSimSlotIndex());
            //获取 IMEI/MEID码
            try {
                // Looks up getImei for each slot by reflection, passing the slot index. A failed
                // lookup, access or call is printed, and the loop moves on to the next slot.
                String imei = (String) manager.getClass().getMethod("getImei",Integer.TYPE).invoke(manager,info.getSimSlotIndex());//获取IMEI码
                Logger.debug("sim卡imei："+imei);
            } catch (NoSuchMethodException e) {
                e.printStackTrace();
            } catch (IllegalAccessException e) {
                e.printStackTrace();
            } catch (InvocationTargetException e) {
                e.printStackTrace();
            }
        }
        // Counts are logged last, after every slot, and only when the list was not null.
        Logger.debug("卡槽数量："+phoneCount);
        Logger.debug("当前SIM卡数量："+subscriptCount);
    }

    /**
     * 读取已保存的设备标识，没有则生成新的，并重新保存
     *
     * @param context
     */
    public static synchronized String getDeviceId(Context context) {
        // Synchronized, so two threads cannot each generate and store a different id. The stored
        // id is read first, from app storage and then from external storage; a fresh random id is
        // made only when neither place holds one.
        String deviceId = readStoredDeviceId(context);
        if (TextUtils.isEmpty(deviceId)) {
            deviceId = IdGenerator.generate();
        }
        // Saves on every call, not only for a new id, so a copy missing from one place is restored
        // from the other.
        saveDeviceId(context, deviceId);
        return deviceId;
    }

    /**
     * Walks every network interface, formats each hardware address, and returns the one named
     * wlan0.
     */
    private static String getWifiMac(Context context) {
        try {
            Enumeration<NetworkInterface> networkInterfaces = NetworkInterface
                    .getNetworkInterfaces();
            while (networkInterfaces.hasMoreElements()) {
                NetworkInterface networkInterface = networkInterfaces
                        .nextElement();
                byte[] macBytes = networkInterface.getHardwareAddress();
                // Interfaces without a hardware address, such as loopback, are skipped.
                if (macBytes == null || macBytes.length == 0) {
                    continue;
                }
                StringBuilder macBuilder = new StringBuilder();
                for (byte b : macBytes) {
                    // Writes each byte as two upper-case hex digits and a colon; a negative byte
                    // prints as its low eight bits, so -1 gives FF.
                    macBuilder.append(String.format("%02X:", b));
                }
                if (macBuilder.length() > 0) {
                    // Drops the trailing colon left by the loop.
                    macBuilder.deleteCharAt(macBuilder.length() - 1);
                }
                String mac = macBuilder.toString();
                String interfaceName = networkInterface.getName();
                // Interfaces other than wlan0 are formatted and then discarded, and the result is
                // null when none matches or the listing fails.
                if (interfaceName.equals("wlan0")) {
                    return mac;
                }
            }
        } catch (SocketException e) {
        }
        return null;
    }

    /**
     * Looks in app storage under the MD5 of a fixed key, then on external storage at the same path
     * that saveDeviceId writes. Both the key and the path must stay in step with saveDeviceId, or
     * stored ids are no longer found.
     */
    private static String readStoredDeviceId(Context context) {
        String key = "min77_sdk_deviceId";
        String md5HexKey = DigestUtils.md5Hex(key);
        String result;
        String filePath = "Android"
                + File.separator
                + "min77"
                + File.separator
                + context.getPackageName()
                + File.separator
                + md5HexKey;
        result = FileUtils.readFile(context, md5HexKey);

        //手机文件读取不到，尝试从sd卡读取
        if (TextUtils.isEmpty(result)) {
            // The external copy is read only when the internal one is missing or empty.
            result = FileUtils.readFileFromSdCard(context, filePath);
        }
        return result;
    }


}
