/*
 * Wraps each game-side SDK call in a request object: init, activation, login, payment order, role
 * creation, entering the game, level-ups and online-time reports. It sends the request with
 * RequestSender and parses the raw response string into a typed response. The response's isSuccess
 * decides between ResultCallback.onSuccess and onFailure. Shared state lives in UserPrefs: login
 * stores the server's user id, and pay, enterGame, createRole, roleLevelUp and both online reports
 * read it back into their requests. init drives activation, which is attempted on each successful
 * init until one activation succeeds, tracked by a stored counter. Every method that uses its
 * callback checks it for null first.
 */
package com.dorvolin.release.api;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;

import com.dorvolin.release.api.request.ActiveRequest;
import com.dorvolin.release.api.request.CreateRoleRequest;
import com.dorvolin.release.api.request.EnterGameRequest;
import com.dorvolin.release.api.request.InitRequest;
import com.dorvolin.release.api.request.LoginRequest;
import com.dorvolin.release.api.request.PayOrderRequest;
import com.dorvolin.release.api.request.RoleLevelUpRequest;
import com.dorvolin.release.api.request.RoleOnlineRequest;
import com.dorvolin.release.api.model.response.ActiveResponse;
import com.dorvolin.release.response.BaseResponse;
import com.dorvolin.release.api.model.response.GenericResponse;
import com.dorvolin.release.api.model.response.InitResponse;
import com.dorvolin.release.response.LoginResponse;
import com.dorvolin.release.response.OrderResponse;
import com.dorvolin.release.network.RequestSender;
import com.dorvolin.release.network.ResponseCallback;
import com.dorvolin.release.callback.ResultCallback;
import com.dorvolin.release.util.DeviceInfo;
import com.dorvolin.release.util.Logger;
import com.dorvolin.release.util.UserPrefs;

import java.util.TreeMap;

/**
 * 游戏相关接口：
 * 1, 支付
 * 2, 初始化
 * 3, 登陆
 * 4, 上报在线时长
 */

public class GameApi {

    /**
     * The single shared instance, created on the first getInstance call and returned by every
     * later one.
     */
    private static GameApi instance;

    /**
     * Private, so getInstance is the only way to obtain the object.
     */
    private GameApi() {
    }

    public static GameApi getInstance() {
        // Checks twice: the unlocked check skips the lock once the instance exists, and the check
        // inside the lock stops two threads that both saw null from each creating an object.
        if (instance == null) {
            synchronized (GameApi.class) {
                if (instance == null) {
                    instance = new GameApi();
                }
            }
        }
        return instance;
    }

    /**
     * 激活接口
     *
     * @param activity
     */
    private void activate(Activity activity) {
        // On success the stored activation count goes up by one, which makes activateIfNeeded skip
        // later calls. On failure the count is left unchanged, so the next successful init sends
        // activation again. Both toasts are switched off, so the user never sees this request's
        // outcome.
        ActiveRequest activeRequest = new ActiveRequest(activity);
        new RequestSender(activity, activeRequest, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                BaseResponse baseResponse = new ActiveResponse(s);
                if (baseResponse.isSuccess()) {
                    //激活成功
                    int activeCount = UserPrefs.getActiveCount(activity);
                    // Pre-increment so the raised value is the one stored, e.g. a stored 0 becomes
                    // 1.
                    UserPrefs.setActiveCount(activity, ++activeCount);
                    // Only whether an IMEI could be read at activation time is stored, as a
                    // boolean; the IMEI itself is not kept here.
                    boolean hasImei = !TextUtils.isEmpty(DeviceInfo.getImei(activity));
                    UserPrefs.setHasImei(activity, hasImei);
                } else {
                    //激活失败
                    Logger.error("initRequest error :" + baseResponse.getMsg());
                }
            }
        }).setShowNetworkToast(false).setShowErrorToast(false).execute();
    }

    /**
     * 下单接口
     *
     * @param activity
     * @param money
     * @param serverId
     * @param goodsId
     * @param goodsName
     * @param roleId
     * @param roleName
     * @param roleLevel
     * @param vipLevel
     * @param cpTradeNo
     * @param cpSendGoldUrl
     * @param extInfo
     * @param callback
     */
    public void pay(Activity activity,
                    int money,
                    String serverId,
                    String goodsId,
                    String goodsName,
                    String roleId,
                    String roleName,
                    int roleLevel,
                    int vipLevel,
                    String cpTradeNo,
                    String cpSendGoldUrl,
                    String extInfo,
                    final ResultCallback callback) {
        //调用接口
        String userId = UserPrefs.getUserId(activity);
        // Currency is fixed to CNY for every order. money and the two levels travel as ints,
        // unlike the string levels of the role reports. userId is whatever UserPrefs holds, which
        // login sets.
        PayOrderRequest payRequest = new PayOrderRequest(activity,
                userId,
                money,
                "CNY",
                serverId,
                goodsId,
                goodsName,
                roleId,
                roleName,
                roleLevel,
                vipLevel,
                cpTradeNo,
                cpSendGoldUrl,
                extInfo);

        // Only the network toast is switched off, so the error toast follows RequestSender's
        // default. Login does the same, while every other call here switches off both toasts.
        new RequestSender(activity, payRequest, new ResponseCallback() {
            @Override
            public void onResponse(String response) {
                BaseResponse baseResponse = new OrderResponse(response);
                // The callback receives the OrderResponse object itself, typed as BaseResponse. A
                // failed order reaches the caller as onFailure with the server's code and message,
                // and with a null callback it is simply not reported.
                if (baseResponse.isSuccess()) {
                    if (callback != null) {
                        callback.onSuccess(baseResponse);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(baseResponse.getCode(), baseResponse.getMsg());
                    }
                }
            }
        }).setShowNetworkToast(false).execute();
    }

    /**
     * 初始化 - 每次app启动后首先调用的接口
     *
     * @param activity
     * @param callback
     */
    public void init(final Activity activity, final ResultCallback callback) {
        // The init response body is not passed on: success is signalled with onSuccess(null), so
        // callers cannot read init data from the callback.
        InitRequest initRequest = new InitRequest(activity);
        new RequestSender(activity, initRequest, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                BaseResponse baseResponse = new InitResponse(s);
                if (baseResponse.isSuccess()) {
                    // activateIfNeeded is started before the caller's onSuccess, and its result
                    // never reaches callback. Activation success or failure only changes UserPrefs
                    // and the log.
                    activateIfNeeded(activity, callback);
                    if (callback != null) {
                        callback.onSuccess(null);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(baseResponse.getCode(), baseResponse.getMsg());
                        Logger.error("initRequest error :" + baseResponse.getMsg());
                    }
                }
            }
        }).setShowNetworkToast(false).setShowErrorToast(false).execute();
    }

    /**
     * 进游戏上报接口
     *
     * @param activity
     * @param serverId
     * @param roleName
     * @param roleId
     * @param roleLevel
     * @param vipLevel
     * @param otherLevel
     * @param callback
     */
    public void enterGame(Activity activity,
                          String serverId,
                          String roleName,
                          String roleId,
                          String roleLevel,
                          String vipLevel,
                          String otherLevel,
                          final ResultCallback callback) {
        String userId = UserPrefs.getUserId(activity);
        // The level values are forwarded as the strings given; nothing here parses or checks them,
        // and a null becomes an empty string when the body is built.
        EnterGameRequest enterGameRequest = new EnterGameRequest(activity,
                userId,
                serverId,
                roleName,
                roleId,
                roleLevel,
                vipLevel,
                otherLevel);

        // Both toasts are off, so a failure reaches the caller only through onFailure.
        new RequestSender(activity, enterGameRequest, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                BaseResponse baseResponse = new GenericResponse(s);
                // The null check wraps both branches, so without a callback the parsed response is
                // discarded whether or not it succeeded.
                if (callback != null) {
                    if (baseResponse.isSuccess()) {
                        callback.onSuccess(baseResponse);
                    } else {
                        callback.onFailure(baseResponse.getCode(), baseResponse.getMsg());
                    }
                }
            }
        }).setShowNetworkToast(false).setShowErrorToast(false).execute();
    }

    /**
     * 登录接口
     *
     * @param activity
     * @param params
     * @param callback
     */
    public void login(Activity activity, TreeMap<String, Object> params, final ResultCallback callback) {
        // The caller's map becomes the request's extra parameters, which BaseRequest packs into
        // one JSON string under channel_info and includes in the signature. A TreeMap is iterated
        // in key order when it is copied.
        LoginRequest loginRequest = new LoginRequest(activity, params);
        new RequestSender(activity, loginRequest, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                LoginResponse response = new LoginResponse(s);
                if (response.isSuccess()) {
                    String userId = response.getUserId();
                    // The user id is saved before the callback runs, so any request started from
                    // onSuccess already sends the new id.
                    UserPrefs.setUserId(activity, userId);
                    if (callback != null) {
                        callback.onSuccess(response);
                    }
                } else {
                    if (callback != null) {
                        callback.onFailure(response.getCode(), response.getMsg());
                    }
                }
            }
        }).setShowNetworkToast(false).execute();
    }

    /**
     * 上报五分钟在线
     *
     * @param context
     * @param serverId
     * @param roleName
     * @param roleId
     * @param callback
     */
    public void reportRoleOnlineFive(Context context,
                                     String serverId,
                                     String roleName,
                                     String roleId,
                                     final ResultCallback callback) {
        // Five-minute online report. reportRoleOnlineThirty differs only in sending
        // ONLINE_TYPE_THIRTY. A Context is enough here, not an Activity.
        String userId = UserPrefs.getUserId(context);
        RoleOnlineRequest request = new RoleOnlineRequest(context, userId, serverId, roleName, roleId, RoleOnlineRequest.ONLINE_TYPE_FIVE);
        // Same flow as the other reports: both toasts off, GenericResponse parsing, and the
        // outcome delivered only through a non-null callback.
        new RequestSender(context, request, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                BaseResponse baseResponse = new GenericResponse(s);
                if (callback != null) {
                    if (baseResponse.isSuccess()) {
                        callback.onSuccess(baseResponse);
                    } else {
                        callback.onFailure(baseResponse.getCode(), baseResponse.getMsg());
                    }
                }
            }
        }).setShowNetworkToast(false).setShowErrorToast(false).execute();
    }


    /**
     * 激活次数为零时进行激活操作
     */
    public void activateIfNeeded(Activity activity, ResultCallback callback) {
        // A stored count of 0 or below triggers activate; after one successful activation the
        // count is at least 1 and this does nothing. The count changes only when a successful
        // activation response is handled, so calls made before that each send a request.
        int activeCount = UserPrefs.getActiveCount(activity);
        if (activeCount <= 0) {
            activate(activity);
        }
    }

    /**
     * 创建角色上报
     *
     * @param activity
     * @param serverId
     * @param roleName
     * @param roleId
     * @param roleLevel
     * @param vipLevel
     * @param otherLevel
     * @param callback
     */
    public void createRole(Activity activity,
                           String serverId,
                           String roleName,
                           String roleId,
                           String roleLevel,
                           String vipLevel,
                           String otherLevel,
                           final ResultCallback callback) {
        String userId = UserPrefs.getUserId(activity);
        // Same fields and flow as enterGame and roleLevelUp; only the request type, and so the
        // endpoint, differs.
        CreateRoleRequest createRoleRequest = new CreateRoleRequest(activity,
                userId,
                serverId,
                roleName,
                roleId,
                roleLevel,
                vipLevel,
                otherLevel);

        // Both toasts are off, so failures are visible to the caller only through onFailure.
        new RequestSender(activity, createRoleRequest, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                BaseResponse baseResponse = new GenericResponse(s);
                if (callback != null) {
                    if (baseResponse.isSuccess()) {
                        callback.onSuccess(baseResponse);
                    } else {
                        callback.onFailure(baseResponse.getCode(), baseResponse.getMsg());
                    }
                }
            }
        }).setShowNetworkToast(false).setShowErrorToast(false).execute();
    }

    /**
     * 上报三十分钟在线
     *
     * @param context
     * @param serverId
     * @param roleName
     * @param roleId
     * @param callback
     */
    public void reportRoleOnlineThirty(Context context,
                                       String serverId,
                                       String roleName,
                                       String roleId,
                                       final ResultCallback callback) {
        // Thirty-minute online report. It is otherwise identical to reportRoleOnlineFive.
        String userId = UserPrefs.getUserId(context);
        RoleOnlineRequest request = new RoleOnlineRequest(context, userId, serverId, roleName, roleId, RoleOnlineRequest.ONLINE_TYPE_THIRTY);
        // Identical to the five-minute report apart from the online type passed to the request.
        new RequestSender(context, request, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                BaseResponse baseResponse = new GenericResponse(s);
                if (callback != null) {
                    if (baseResponse.isSuccess()) {
                        callback.onSuccess(baseResponse);
                    } else {
                        callback.onFailure(baseResponse.getCode(), baseResponse.getMsg());
                    }
                }
            }
        }).setShowNetworkToast(false).setShowErrorToast(false).execute();
    }

    /**
     * 角色升级上报
     *
     * @param activity
     * @param serverId
     * @param roleName
     * @param roleId
     * @param roleLevel
     * @param vipLevel
     * @param otherLevel
     * @param callback
     */
    public void roleLevelUp(Activity activity,
                            String serverId,
                            String roleName,
                            String roleId,
                            String roleLevel,
                            String vipLevel,
                            String otherLevel,
                            final ResultCallback callback) {
        String userId = UserPrefs.getUserId(activity);
        // Flow matches createRole and enterGame; the RoleLevelUpRequest selects the roleLevelUp
        // endpoint.
        RoleLevelUpRequest roleLevelUpRequest = new RoleLevelUpRequest(activity,
                userId,
                serverId,
                roleName,
                roleId,
                roleLevel,
                vipLevel,
                otherLevel);

        new RequestSender(activity, roleLevelUpRequest, new ResponseCallback() {
            @Override
            public void onResponse(String s) {
                // GenericResponse is used because only success, code and message are needed from a
                // level-up report.
                BaseResponse baseResponse = new GenericResponse(s);
                if (callback != null) {
                    if (baseResponse.isSuccess()) {
                        callback.onSuccess(baseResponse);
                    } else {
                        callback.onFailure(baseResponse.getCode(), baseResponse.getMsg());
                    }
                }
            }
        }).setShowNetworkToast(false).setShowErrorToast(false).execute();
    }

}
