/*
 * Keeps per-user values: token, user ids, active count, IMEI flag, OAID and a list of pending
 * order ids go through PrefsHelper into the "min77_sp" file, while open type and openid are
 * written directly to a separate "user" file. The role parameters and a copy of the OAID live in
 * static fields, so the role parameters are lost when the process ends and both are shared by
 * every caller in the process.
 */
package com.dorvolin.release.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.dorvolin.release.bean.RoleParam;

import java.util.Arrays;

public class UserPrefs {

    /**
     * Set and read only in memory through setRoleParam and getRoleParam; the context arguments are
     * not used, and the value is null until set.
     */
    public static RoleParam roleParam;

    /**
     * Empty means not cached yet, so getOaid falls back to the stored value; setOaid fills both.
     */
    private static String cachedOaid = "";

    public static String getToken(Context context) {
        // Returns the empty string when no token has been stored.
        return PrefsHelper.getString(context, "min77_sp", "min77_token");
    }

    public static void setActiveCount(Activity context, int activeCount) {
        // Stored as a native int, read back by getActiveCount with 0 as the default.
        PrefsHelper.putInt(context,"min77_sp", "active_count", activeCount);
    }

    public static void setHasImei(Activity context, boolean hasImei) {
        PrefsHelper.putBoolean(context,"min77_sp", "has_imei", hasImei);
    }

    public static void setRoleParam(Context context, RoleParam param) {
        roleParam = param;
    }

    public static void setToken(Context context, String token) {
        PrefsHelper.putString(context, "min77_sp", "min77_token", token);
    }

    public static int getActiveCount(Context context) {
        return PrefsHelper.getInt(context, "min77_sp", "active_count");
    }

    public static void setChannelUserId(Context context, String channelUserId) {
        PrefsHelper.putString(context, "min77_sp", "channel_user_id", channelUserId);
    }

    public static boolean hasImei(Context context) {
        return PrefsHelper.getBoolean(context, "min77_sp", "has_imei");
    }

    public static void setOaid(Context context, String oaid) {
        cachedOaid = oaid;
        PrefsHelper.putString(context, "min77_sp", "oaid",oaid);
    }

    public static String getOaid(Context context) {
        if (!TextUtils.isEmpty(cachedOaid)) {
            // The cached value takes precedence over storage, so after a process restart the first
            // read comes from the file.
            return cachedOaid;
        }

        return PrefsHelper.getString(context, "min77_sp", "oaid");
    }

    public static void setUserId(Context context, String userId) {
        PrefsHelper.putString(context, "min77_sp", "min77_user_id", userId);
    }

    public static String getChannelUserId(Context context) {
        return PrefsHelper.getString(context, "min77_sp", "channel_user_id");
    }

    /**
     * 设置打开方式
     */
    public static void setOpenType(Context context, String openType) {
        context.getApplicationContext();
        SharedPreferences msp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = msp.edit();
        edit.putString("opentype",openType);
        // Written to the "user" file rather than min77_sp, so getOpenType must read that same
        // file, as it does.
        edit.commit();
    }

    public static String getUserId(Context context) {
        return PrefsHelper.getString(context, "min77_sp", "min77_user_id");
    }

    /**
     * 设置openId
     */
    public static void setOpenId(Context context, String openId) {
        context.getApplicationContext();
        SharedPreferences msp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        SharedPreferences.Editor edit = msp.edit();
        edit.putString("openid",openId);
        edit.commit();
    }

    public static RoleParam getRoleParam(Context context) {
        return roleParam;
    }

    /**
     * Ids are joined with "&&", newest first. For example, adding "B" to "A" stores "B&&A". An id
     * already in the list is not added again.
     */
    public static void addNotifyOrder(Context context, String orderId) {
        String orderIds = PrefsHelper.getString(context, "min77_sp", "notify_orders");
        StringBuffer orderStr = new StringBuffer();
        if(TextUtils.isEmpty(orderIds)){
            orderStr.append(orderId);
        }else{
            // Splitting on "&&" and comparing whole ids means a new id that is a substring of a
            // stored one, such as 12 beside 123, is still added.
            if(!Arrays.asList(orderIds.split("&&")).contains(orderId)){
                orderStr.append(orderId);
                orderStr.append("&&");
                orderStr.append(orderIds);
            }else{
                // already stored: keep the existing list
                orderStr.append(orderIds);
            }
        }
        PrefsHelper.putString(context, "min77_sp", "notify_orders",orderStr.toString());
    }

    /**
     * 获取打开方式
     */
    public static String getOpenType(Context context) {
        context.getApplicationContext();
        SharedPreferences msp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return msp.getString("opentype", "");
    }

    public static void removeNotifyOrder(Context context, String orderId) {
        String orderIds = PrefsHelper.getString(context, "min77_sp", "notify_orders");
        StringBuffer orderStr = new StringBuffer();
        if(TextUtils.isEmpty(orderIds)){
            // Nothing stored means nothing to remove, so the file is left untouched.
            return;
        }else{
            // Rebuilds the list with every non-empty id except orderId, each followed by "&&";
            // e.g. stored C&&B&&A and orderId B gives C&&A&&.
            String[] orders = orderIds.split("&&");
            for(String order : orders){
                if (!TextUtils.isEmpty(order) && !order.equals(orderId)) {
                    orderStr.append(order);
                    orderStr.append("&&");
                }
            }

            String newOrderIds = "";
            if(!TextUtils.isEmpty(orderStr.toString())){
                if(orderStr.toString().length() >= 3) {
                    // Drops the trailing two-character separator, turning C&&A&& into C&&A.
                    newOrderIds = orderStr.toString().substring(0, orderStr.toString().length() - 2);
                    PrefsHelper.putString(context, "min77_sp", "notify_orders", newOrderIds);
                }
            }else {
                PrefsHelper.putString(context, "min77_sp", "notify_orders", newOrderIds);
            }
        }

        PrefsHelper.putString(context, "min77_sp", "notify_orders", orderStr.toString());
    }

    /**
     * 获取openId
     */
    public static String getOpenId(Context context) {
        context.getApplicationContext();
        SharedPreferences msp = context.getSharedPreferences("user", Context.MODE_PRIVATE);
        return msp.getString("openid", "");
    }

    public static String[] getNotifyOrders(Context context) {
        String orderIds = PrefsHelper.getString(context, "min77_sp", "notify_orders");
        if(!TextUtils.isEmpty(orderIds)){
            // Newest id first, matching the order addNotifyOrder builds; null rather than an empty
            // array when nothing is stored.
            return orderIds.split("&&");
        }
        return null;
    }
}
