/*
 * Bridges the game's activity base class to the unified SDK. It initialises the SDK with a
 * callback and turns SDK login results into a JSON payload sent back through sendCallback with
 * ActivityRouter codes. Calls from the game, such as login, logout, pay, role data and account
 * cancellation, are translated into SDK calls, and Android lifecycle events are forwarded to the
 * SDK. The uid from login and the role and server details from submitExtendData are kept in fields
 * so that CancelPlayerAccount can send them later.
 */
package com.alvinex.rxsgyc;

import android.content.Intent;
import android.content.res.Configuration;

import com.talvalio.api.SswlTalvaLioExtendApi;
import com.dorvolin.release.SswlUnifySdkApi;
import com.dorvolin.release.bean.LoginResult;
import com.dorvolin.release.bean.PayParam;
import com.dorvolin.release.bean.RoleParam;
import com.dorvolin.release.callback.ISSWLCallback;

import my.alvinex.common.MainActivityBase;
import my.alvinex.common.data.ExtendData;
import my.alvinex.common.data.PayData;
import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.settings.GlobalConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class MainActivity extends MainActivityBase {

    /**
     * Channel uid from the last login success. It is null before any login, and JSONObject.put
     * then drops the uid key in CancelPlayerAccount.
     */
    private String uid;

    /**
     * Last role and server details from submitExtendData, kept only for the cancellation payload;
     * they stay empty strings until a handled event type arrives.
     */
    private String level = "";
    private String role_name = "";
    private String server_id = "";
    private String server_name = "";

    @Override
    public void initOnCreate() {
        // Only login success, logout and game exit are acted on; init results, login failure,
        // payment results and channel exit do nothing.
        SswlUnifySdkApi.getInstance().init(this, new ISSWLCallback() {
            @Override
            public void onInitSuccess() {

            }

            @Override
            public void onInitFail(String message) {

            }

            @Override
            public void onLoginSuccess(LoginResult result) {
                try {
                    // Builds an object with token, userid and ext, where token holds the channel
                    // id, userid the channel uid, and ext a JSON object serialised to a string, so
                    // the receiver must parse ext a second time.
                    JSONObject joparam = new JSONObject();
                    JSONObject joext = new JSONObject();
                    try {
                        joext.put("sign", result.getSign());
                        joext.put("uid", result.getChannelUid());
                        joext.put("channel_id", String.valueOf(result.getChannelId()));
                        joext.put("time", String.valueOf(result.getTime()));
                        joext.put("age", String.valueOf(result.getAge()));
                        joparam.put("token", result.getChannelId());
                        joparam.put("userid", result.getChannelUid());
                        joparam.put("ext", joext.toString());
                        uid = result.getChannelUid();
                    } catch (JSONException e) {
                        e.printStackTrace();
                    }
                    // Sent even if a put failed, so the payload may lack later keys; the outer
                    // catch only guards sendCallback.
                    sendCallback(ActivityRouter.LOGIN_SUCCESS, joparam.toString());
                }catch (Exception e) {
                    e.printStackTrace();
                }
            }

            @Override
            public void onLoginFail(String message) {

            }

            @Override
            public void onLogout(boolean success) {
                // Sends LOGOUT with null data whatever the success flag says.
                sendCallback(ActivityRouter.LOGOUT, null);
            }

            @Override
            public void onPaySuccess() {

            }

            @Override
            public void onPayFail(String message) {

            }

            @Override
            public void onGameExit() {
                // A game exit reported by the SDK opens the game's own quit window.
                sendOpenQuitWndCallback();
            }

            @Override
            public void onChannelExit() {

            }
        });
    }

    @Override
    public void CancelPlayerAccount() {
        super.CancelPlayerAccount();

        // Logs the SDK account out first, then opens the cancellation screen with the cached uid,
        // role and server fields; extend is always the string 14.
        SswlUnifySdkApi.getInstance().logout(this);
        JSONObject cancelData = new JSONObject();
        try {
            cancelData.put("uid", uid);
            cancelData.put("role_name", role_name);
            cancelData.put("server_id", server_id);
            cancelData.put("server_name", server_name);
            cancelData.put("level", level);
            cancelData.put("extend", "14");
        }catch (JSONException e) {
            e.printStackTrace();
        }
        SswlTalvaLioExtendApi.getInstance().openCancellation(this, cancelData);
    }

    @Override
    public void login() {
        SswlUnifySdkApi.getInstance().login(this);
    }

    @Override
    public void login(String param) {

    }

    @Override
    public void logoutAccount() {
        SswlUnifySdkApi.getInstance().logout(this);
    }

    @Override
    public void changeAccount() {
        // Account switching is only an SDK logout here, identical to logoutAccount.
        SswlUnifySdkApi.getInstance().logout(this);
    }

    @Override
    public void logout() {
        // Game-level logout maps to the SDK exit flow, not to SDK logout.
        SswlUnifySdkApi.getInstance().exit(this);
    }

    @Override
    public void pay(String paramData) {
        PayData payData = PayData.parse(paramData);
        PayParam payParam = new PayParam();
        payParam.setProductId(payData.productId);
        payParam.setProductName(payData.productName);
        payParam.setProductDesc(payData.productDesc == null || payData.productDesc.isEmpty() ? payData.productName : payData.productDesc);
        // Price arrives as whole units in a string and is sent in hundredths: "6" becomes 600, and
        // the same value is used as the game coin count. A decimal such as "6.00" makes
        // Integer.parseInt throw before the SDK is called.
        payParam.setPrice(Integer.parseInt(payData.price) * 100);
        payParam.setCount(1);
        payParam.setServerName(payData.serverName);
        payParam.setRoleId(payData.roleId);
        payParam.setServerId(payData.serverId);
        payParam.setRoleName(payData.roleName);
        // roleLevel and vipLevel must also be integer strings, or parseInt throws before pay is
        // reached.
        payParam.setRoleLevel(Integer.parseInt(payData.roleLevel));
        payParam.setVipLevel(Integer.parseInt(payData.vipLevel));
        payParam.setCpOrderId(payData.cpOrderId);
        payParam.setExtend(payData.extend);
        payParam.setRoleOtherLevel(0);
        payParam.setCpSendGoldUrl(payData.cpSendGoldUrl);
        payParam.setGameCoinCount(Integer.parseInt(payData.price) * 100);

        SswlUnifySdkApi.getInstance().pay(this, payParam);
    }

    @Override
    public void submitExtendData(String paramData) {
        ExtendData data = ExtendData.parse(paramData);
        String type = "";
        // Only event types 2, 3, 4 and 7 map to SDK names; any other type returns before the
        // cached fields change or any data is uploaded.
        switch (data.type) {
            case 2: {
                type = "createRole";
                break;
            }
            case 3: {
                type = "enterServer";
                break;
            }

            case 4: {
                type = "levelUp";
                break;
            }
            case 7: {
                type = "exitServer";
                break;
            }
            default:
                return;
        }
        level = data.roleLevel;
        role_name = data.roleName;
        server_id = String.valueOf(data.serverId);
        server_name = data.serverName;

        RoleParam roleParam = new RoleParam();
        roleParam.setType(type);
        roleParam.setRoleId(data.roleId);
        roleParam.setRoleName(data.roleName);
        roleParam.setRoleLevel(Integer.parseInt(data.roleLevel));
        roleParam.setRoleOtherLevel(0);
        // Both times are divided by 1000 before upload, so 5000 becomes 5.
        roleParam.setRoleCTime(data.roleCTime / 1000);
        roleParam.setServerName(data.serverName);
        roleParam.setServerId(Integer.toString(data.serverId));
        roleParam.setVipLevel(data.vipLevel);
        roleParam.setRoleLevelUpTime(data.roleLevelUpTime / 1000);
        roleParam.setChapter("无");
        roleParam.setGender(data.gender);
        roleParam.setProfession(data.profession);
        roleParam.setProfessionId(data.professionId);
        roleParam.setPower(data.power);
        roleParam.setBalanceId(data.balanceId);
        roleParam.setBalanceName("钻石");
        roleParam.setBalanceNum(data.balanceNum);
        // partyId arrives as a string and must be numeric to parse as a long.
        roleParam.setPartyId(Long.parseLong(data.partyId));
        roleParam.setPartyName(data.partyName);
        roleParam.setPartyProfessionId(data.partyProfessionId);
        roleParam.setPartyProfessionName(data.partyProfessionName);

        SswlUnifySdkApi.getInstance().uploadUserData(this, roleParam);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onStart() {
        super.onStart();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    /**
     * These lifecycle and system callbacks first run the base class, then pass the same arguments
     * on to the SDK.
     */
    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        SswlUnifySdkApi.getInstance().onWindowFocusChanged(this, hasFocus);
    }

    @Override
    public void onBackPressed() {
        // The SDK gets the first chance at the back key; the default back handling runs only when
        // exit returns false.
        if (!SswlUnifySdkApi.getInstance().exit(this))
            super.onBackPressed();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        SswlUnifySdkApi.getInstance().onNewIntent(this, intent);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        SswlUnifySdkApi.getInstance().onActivityResult(this, requestCode, resultCode, data);
    }

    @Override
    protected void onRestart() {
        super.onRestart();
        SswlUnifySdkApi.getInstance().onRestart(this);
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        SswlUnifySdkApi.getInstance().onConfigurationChanged(this, newConfig);
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        SswlUnifySdkApi.getInstance().onRequestPermissionsResult(this, requestCode, permissions, grantResults);
    }

    @Override
    public int getApkPlatformID() {
        // Value stored by HTApplication.attachBaseContext from the platformid resource, or 105
        // when reading failed.
        return GlobalConfig.platformId;
    }

    @Override
    public int getApkChannelID() {
        // Reports the packing mode, which HTApplication sets to 0.
        return GlobalConfig.patchMode;
    }
}
