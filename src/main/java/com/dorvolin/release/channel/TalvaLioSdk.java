/*
 * Connects the generic channel interface to the TalvaLio SDK: init stores the ChannelCallback and
 * registers one listener that turns numeric result codes into login, role, payment, notice and
 * real-name callbacks. login, pay and uploadUserData turn OrderParam, PayParam and RoleParam into
 * the SDK's flat key maps and hand them over; the outcomes come back later through that listener.
 * exit and logout report through the same stored callback, so init must run before them.
 * getChannelExtraInfo reads install-attribution data from an app-market content provider and
 * returns it as a JSON string, or an empty string when none is available.
 */
package com.dorvolin.release.channel;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.database.Cursor;
import android.net.Uri;
import android.text.TextUtils;

import com.talvalio.sdk.ChannelSdk;
import com.talvalio.sdk.ChannelSdkContext;
import com.talvalio.sdk.ChannelSdkListener;
import com.talvalio.sdk.SdkFunction;
import com.talvalio.sdk.callback.ExitListener;
import com.dorvolin.release.api.ChannelCallback;
import com.dorvolin.release.api.ChannelLoginResult;
import com.dorvolin.release.api.IChannelSdk;
import com.dorvolin.release.bean.OrderParam;
import com.dorvolin.release.bean.PayParam;
import com.dorvolin.release.bean.RoleParam;
import com.dorvolin.release.util.ExitHelper;
import com.dorvolin.release.util.Logger;

import java.util.HashMap;
import java.util.Map;
import java.util.TreeMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Adapter that maps the generic channel interface onto the TalvaLio SDK; every lifecycle call is
 * logged, and only some are forwarded.
 */
public class TalvaLioSdk implements IChannelSdk {
    /**
     * Log tag used by the getChannelExtraInfo messages.
     */
    private String tag = "TalvaLioSdk";
    /**
     * Set only by init and read by the listener, exit and logout; until init runs it is null, and
     * exit or logout would throw NullPointerException.
     */
    private ChannelCallback callback;
    /**
     * Queried with the app's package name as the selection argument, and only when the channel id
     * checked in getChannelExtraInfo matches.
     */
    private static final String HUAWEI_APP_MARKET_URI = "content://com.huawei.appmarket.commondata/item/5";
    private static final int FLAG_1 = 0x1;
    private static final int FLAG_2 = 0x2;
    private static final int FLAG_4 = 0x4;

    @Override
    public void init(final Activity activity, ChannelCallback callback) {
        this.callback = callback;
        Logger.info("-------- TalvaLioSdk init ---------");
        // The listener reads TalvaLioSdk.this.callback each time a result arrives, so it always
        // uses the callback stored by the most recent init.
        ChannelSdkContext.init(activity, new ChannelSdkListener() {

            @Override
            public void onResult(int code, String message, HashMap<String, Object> data) {
                // Codes outside 0 to 7 match no case and are dropped, and the data map is never
                // read.
                switch (code) {
                    case 0://login result
                        {
                            // Token and uid are read from SdkFunction.getLoginData() rather than
                            // from the listener's data map; if the SDK holds a non-String value
                            // under either key, the cast throws ClassCastException.
                            String token = (String) SdkFunction.getLoginData().get("token");
                            String uid = (String) SdkFunction.getLoginData().get("uid");
                            ChannelLoginResult result = new ChannelLoginResult();
                            result.setFinalResult(false);
                            // A TreeMap keeps the channel data keys in sorted order, with token
                            // before uid.
                            TreeMap<String, Object> map = new TreeMap<>();
                            map.put("token", token);
                            map.put("uid", uid);
                            result.setChannelData(map);
                            TalvaLioSdk.this.callback.onLoginSuccess(result);
                        }
                        break;
                    // Codes 1 and 2 both pass the SDK message to onRoleUpdate.
                    case 1:
                        TalvaLioSdk.this.callback.onRoleUpdate(message);
                        break;
                    case 2:
                        TalvaLioSdk.this.callback.onRoleUpdate(message);
                        break;
                    case 3:
                        // Success is reported without order details, because the SDK result
                        // carries none that are passed on.
                        TalvaLioSdk.this.callback.onPaySuccess(null);
                        break;
                    case 4:
                        TalvaLioSdk.this.callback.onNotice(message);
                        break;
                    case 5:
                        TalvaLioSdk.this.callback.onNotice(message);
                        break;
                    case 6:
                        TalvaLioSdk.this.callback.onNotice(message);
                        break;
                    case 7:
                        // Code 7 always reports a false real-name result; the message is not
                        // forwarded.
                        TalvaLioSdk.this.callback.onRealNameResult(false);
                        break;
                }
            }
        });
        // The main activity is set up only after the listener is registered, so results the SDK
        // raises from this point on reach the switch above.
        ChannelSdk.getInstance().initMainActivity(activity);
    }

    @Override
    public void login(final Activity activity) {
        Logger.info("-------- TalvaLioSdk login ---------");
        // Returns at once; the token and uid arrive later through result code 0 in the init
        // listener.
        SdkFunction.login(activity);
    }

    @Override
    public void pay(Activity activity, OrderParam orderParam) {
        Logger.info("-------- TalvaLioSdk pay ---------");
        HashMap<String, Object> params = new HashMap<>();
        PayParam payParam = orderParam.getPayParam();
        params.put("role_id", payParam.getRoleId());
        params.put("server_id", payParam.getServerId());
        // The order id sent to the SDK comes from the OrderParam rather than from the PayParam.
        params.put("order", orderParam.getSswlOrderId());
        // The price is divided by 100, so 600 becomes 6; if getPrice returns an integral type, any
        // remainder is dropped, and 699 also becomes 6.
        params.put("amount", payParam.getPrice() / 100);
        params.put("product_id", payParam.getProductId());
        params.put("role_name", payParam.getRoleName());
        params.put("server_name", payParam.getServerName());
        params.put("product_name", payParam.getProductName());
        params.put("extend", payParam.getExtend());
        params.put("notify_url", orderParam.getPayNotifyUrl());
        SdkFunction.pay(params);
    }

    @Override
    public void uploadUserData(Activity activity, RoleParam roleParam) {
        Logger.info("-------- TalvaLioSdk uploadUserData ---------");
        String action = "create";
        // Unknown types leave action at create. A null type makes the string switch throw
        // NullPointerException.
        switch (roleParam.getType()) {
            case "createRole":
                action = "create";
                break;
            case "levelUp":
                action = "upgrade";
                break;
            case "enterServer":
                action = "start";
                break;
            case "exitServer":
                action = "quit";
                break;
            default:
                break;
        }
        // Every RoleParam value is copied unchanged under the SDK's key names, and only type is
        // translated.
        Map<String, Object> roleInfos = new HashMap<>();
        roleInfos.put("server_id", roleParam.getServerId());
        roleInfos.put("server_name", roleParam.getServerName());
        roleInfos.put("role_id", roleParam.getRoleId());
        roleInfos.put("role_name", roleParam.getRoleName());
        roleInfos.put("level", roleParam.getRoleLevel());
        roleInfos.put("balanceid", roleParam.getBalanceId());
        roleInfos.put("balancename", roleParam.getBalanceName());
        roleInfos.put("balancenum", roleParam.getBalanceNum());
        roleInfos.put("vip", roleParam.getVipLevel());
        roleInfos.put("power", roleParam.getPower());
        roleInfos.put("gender", roleParam.getGender());
        roleInfos.put("professionid", roleParam.getProfessionId());
        roleInfos.put("profession", roleParam.getProfession());
        roleInfos.put("turn_level", roleParam.getRoleOtherLevel());
        roleInfos.put("type", action);
        roleInfos.put("create_time", roleParam.getRoleCTime());
        roleInfos.put("partyid", roleParam.getPartyId());
        roleInfos.put("partyname", roleParam.getPartyName());
        SdkFunction.uploadRole(roleInfos);
    }


    @Override
    public boolean exit(Activity activity) {
        Logger.info("-------- TalvaLioSdk exit ---------");
        // When the channel has its own exit dialog, logout is reported only once the user confirms
        // the exit; cancelling keeps the session.
        if (SdkFunction.isChannelExit()) {
            SdkFunction.exit(new ExitListener() {

                @Override
                public void onConfirm() {
                    callback.onLogout();
                    ExitHelper.exit(activity);
                }

                @Override
                public void onCancel() {
                }
            });
        } else {
            // Without a channel exit dialog, nothing is shown; the callback is told to switch
            // accounts, and false is returned.
            callback.onSwitchAccount();
        }
        // True means the SDK owns the exit flow through the dialog started above.
        return SdkFunction.isChannelExit();
    }

    @Override
    public void logout(Activity activity) {
        Logger.info("-------- TalvaLioSdk logout ---------");
        SdkFunction.logout();
        // Logout is reported as soon as the SDK call returns, without waiting for any SDK result.
        callback.onLogout();
    }

    @Override
    public void initApplication(Application application) {
        Logger.info("-------- TalvaLioSdk initApplication ---------");
        // Application-level setup of the SDK singleton, separate from the activity-level setup in
        // init.
        ChannelSdk.getInstance().init(application);

    }

    @Override
    public void attachBaseContext(Application application) {
        Logger.info("-------- TalvaLioSdk attachBaseContext ---------");

    }

    @Override
    public void onLaunchCreate(Activity activity) {
        Logger.info("-------- TalvaLioSdk onLaunchCreate ---------");


    }

    @Override
    public void onLaunchNewIntent(Activity activity, Intent intent) {
        Logger.info("-------- TalvaLioSdk onLaunchNewIntent ---------");


    }

    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        Logger.info("-------- TalvaLioSdk onActivityResult ---------");
        // Activity results go to the SDK so that its own screens can get their replies.
        ChannelSdkContext.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode,
                                           String[] permissions, int[] grantResults) {
        // Permission results are only logged, and the SDK never sees them.
        Logger.info("-------- TalvaLioSdk onRequestPermissionsResult ---------");

    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        Logger.info("-------- TalvaLioSdk onWindowFocusChanged ---------");
        ChannelSdkContext.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void onStart(Activity activity) {
        Logger.info("-------- TalvaLioSdk onStart ---------");
        // This hook and the ones below pass their arguments unchanged to the matching
        // ChannelSdkContext method.
        ChannelSdkContext.onStart(activity);
    }

    @Override
    public void onRestart(Activity activity) {
        Logger.info("-------- TalvaLioSdk onRestart ---------");
        ChannelSdkContext.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        Logger.info("-------- TalvaLioSdk onResume ---------");
        ChannelSdkContext.onResume(activity);
    }

    @Override
    public void onPause(Activity activity) {
        Logger.info("-------- TalvaLioSdk onPause ---------");
        ChannelSdkContext.onPause(activity);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        Logger.info("-------- TalvaLioSdk onConfigurationChanged ---------");
        ChannelSdkContext.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        Logger.info("-------- TalvaLioSdk onNewIntent ---------");
        ChannelSdkContext.onNewIntent(activity, intent);
    }

    @Override
    public void onStop(Activity activity) {
        Logger.info("-------- TalvaLioSdk onStop ---------");
        ChannelSdkContext.onStop(activity);
    }

    @Override
    public void onDestroy(Activity activity) {
        Logger.info("-------- TalvaLioSdk onDestroy ---------");
        ChannelSdkContext.onDestroy(activity);
    }

    @Override
    public OrderParam createOrderParam(PayParam payParam) {
        // The second OrderParam argument is always null for this channel.
        return new OrderParam(payParam, null);
    }

    @Override
    public String getChannelId(Context context) {
        // The context is ignored, and the channel name comes from the SDK.
        return SdkFunction.getChannelName();
    }

    @Override
    public String getChannelExtraInfo(Context context) {
        // Guards the content resolver and package name calls below.
        if (context == null) {
            Logger.error(tag, "getChannelExtraInfo context = null");
            return "";
        }
        String channelId = getChannelId(context);
        // Only this channel id has attribution data; every other id returns an empty string.
        if ("huawei".equals(channelId)) {
            Cursor cursor = null;
            String extraInfo = "";
            String adClickTime = "";
            String installFinishedTime = "";
            String trackInfo = "";
            try {
                Uri uri = Uri.parse(HUAWEI_APP_MARKET_URI);
                // The selection is null and the package name is the only selection argument.
                cursor = context.getContentResolver().query(uri, null, null, new String[]{context.getPackageName()}, null);
                if (cursor != null) {

                    // The return value is not checked, so on an empty cursor the getString calls
                    // below throw, and the catch below swallows the exception.
                    cursor.moveToFirst();
                    Logger.info(tag, "getChannelExtraInfo packageName=" + context.getPackageName());
                    int columnCount = cursor.getColumnCount();
                    // At least five columns are needed because index 4 is read. Columns 1, 2 and 4
                    // hold the ad-click time, the install-finished time and the attribution JSON,
                    // and columns 0 and 3 are skipped.
                    if (columnCount > 4) {
                        adClickTime = cursor.getString(1);
                        installFinishedTime = cursor.getString(2);
                        trackInfo = cursor.getString(4);
                        Logger.info(tag, "在广告位点击安装按钮的时间（毫秒）: " + adClickTime);
                        Logger.info(tag, "应用安装完成的时间（毫秒）: " + installFinishedTime);
                        Logger.info(tag, "归因信息（json 结构，可扩展）: " + trackInfo);
                    } else {
                        Logger.error(tag, "appgallery not support");
                    }
                }
            } catch (Throwable e) {
                // Any failure, including an empty cursor, leaves the three values empty, so the
                // method returns an empty string.
                e.printStackTrace();
            } finally {
                // The cursor is closed on every path, whether the query succeeded or failed.
                if (cursor != null) {
                    cursor.close();
                }
            }

            JSONObject json = null;

            // Without attribution info no JSON is built, even when both times were read.
            if (!TextUtils.isEmpty(trackInfo)) {
                try {
                    json = new JSONObject();
                    json.put("adClickTime", adClickTime);
                    json.put("installFinishedTime", installFinishedTime);
                    // The attribution string is nested as a parsed JSON object under trackId, not
                    // as a string.
                    json.put("trackId", new JSONObject(trackInfo));
                } catch (JSONException e) {
                    // If trackInfo is not valid JSON, json is already created and holds the two
                    // times, so the result carries adClickTime and installFinishedTime without
                    // trackId.
                    e.printStackTrace();
                }

            }
            if (json != null) {
                extraInfo = json.toString();
            }
            return extraInfo;
        }
        return "";
    }

}
