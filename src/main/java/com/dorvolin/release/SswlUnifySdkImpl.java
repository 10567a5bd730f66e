/*
 * Routes a game's SDK calls to a channel SDK class picked at run time and to the GameApi server
 * client, and turns channel events back into calls on the game's ISSWLCallback. initApplication
 * must come first: it registers the lifecycle listener, loads the channel class by reflection and
 * makes the main-thread handler. init then stores the callback and starts the OAID lookup, the
 * server init and the channel init; initState keeps the server result so login can retry it.
 * Payments go to the server before the channel, and ChannelCallback has the server verify channel
 * logins before the game sees them.
 */
package com.dorvolin.release;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import com.dorvolin.release.constant.GameActivityChecker;
import com.dorvolin.release.api.IChannelSdk;
import com.dorvolin.release.api.ChannelLoginResult;
import com.dorvolin.release.api.GameApi;
import com.dorvolin.release.bean.LoginResult;
import com.dorvolin.release.bean.OrderParam;
import com.dorvolin.release.bean.PayParam;
import com.dorvolin.release.bean.PayResult;
import com.dorvolin.release.bean.RoleParam;
import com.dorvolin.release.callback.ISSWLCallback;
import com.dorvolin.release.callback.ResultCallback;
import com.dorvolin.release.response.BaseResponse;
import com.dorvolin.release.response.LoginResponse;
import com.dorvolin.release.response.OrderResponse;
import com.dorvolin.release.util.Logger;
import com.dorvolin.release.util.OaidHelper;
import com.dorvolin.release.util.ReleaseConfig;
import com.dorvolin.release.util.ToastUtils;
import com.dorvolin.release.util.UserPrefs;
import com.dorvolin.release.lifecycle.ActivityLifecycle;

import java.lang.reflect.InvocationTargetException;

public class SswlUnifySdkImpl extends SswlUnifySdkApi {
    /**
     * Created by reflection in initApplication and null until that succeeds; the public methods
     * that use it check for null first and then only log and return.
     */
    private IChannelSdk channelSdk;
    /**
     * Main-looper handler made at the end of initApplication, used by uploadUserData to post the
     * delayed online reports.
     */
    private Handler handler;
    // 0: not initialised, 1: success, -1: failed
    private volatile int initState = 0;
    /**
     * Kept so that a repeated initApplication can unregister the old listener before registering a
     * new one.
     */
    private ActivityLifecycle lifecycle;
    /**
     * Static, so it is shared by every instance; init overwrites it through this.callback, and
     * ChannelCallback, pay and login report to whichever callback was set last.
     */
    private static ISSWLCallback callback;

    /**
     * Protected, so only this package or a subclass can create an instance.
     */
    protected SswlUnifySdkImpl() {
        super();
    }

    /**
     * 初始化渠道
     */
    private void initChannel(final Activity activity) {
        // 获取OAID
        OaidHelper.loadOaid(activity, new OaidHelper.OaidCallback() {
            // The OAID is only logged, and an error is ignored, so neither outcome holds up the
            // initialisation below.
            @Override
            public void onOaidSuccess(String oaid) {
                Logger.info("oaid = " + oaid);
            }

            @Override
            public void onOaidError(String error) {
            }
        });
        // The server init is started without waiting for the OAID; its result is not passed to the
        // game here, only stored in initState, which login reads and retries on when it is not 1.
        GameApi.getInstance().init(activity, new ResultCallback() {
            @Override
            public void onSuccess(BaseResponse response) {
                initState = 1;
            }

            @Override
            public void onFailure(String code, String error) {
                Logger.error("初始化失败：code =" + code + " ,error = " + error);
                initState = -1;
            }
        });
        // Started right after the server init without waiting for its result; the game's
        // onInitSuccess or onInitFail comes from the channel through ChannelCallback, not from the
        // server init.
        channelSdk.init(activity, new ChannelCallback(activity));
    }

    /**
     * Empty body, so calling it has no effect.
     */
    @Override
    public void attachBaseContext(Application application) {
    }

    @Override
    public boolean exit(final Activity activity) {
        Logger.warn("\n\n=======================   " + activity.getComponentName().getClassName() + " 退出   =================================");
        if (channelSdk == null) {
            Logger.error("mChannelSdk == null");
            return false;
        }
        // Off the main thread this only posts a warning toast to the main thread; the channel exit
        // below still runs on the calling thread.
        if (Looper.getMainLooper() != Looper.myLooper()) {
            new Handler(Looper.getMainLooper()).post(new Runnable() {
                @Override
                public void run() {
                    Toast.makeText(activity, "请确认是否在Android主线程调用exit方法", Toast.LENGTH_LONG).show();
                }
            });
        }
        // Returns the channel's own decision; false is returned above only when no channel is
        // loaded.
        return channelSdk.exit(activity);
    }

    @Override
    public String getChannelExtraInfo(Context context) {
        if (channelSdk == null) {
            Logger.error("getChannelExtraInfo mChannelSdk == null");
            // An empty string rather than null when no channel is loaded, so callers can use the
            // result without a null check.
            return "";
        }
        return channelSdk.getChannelExtraInfo(context);
    }

    @Override
    public String getChannelId(Context context) {
        if (channelSdk == null) {
            Logger.error("getChannelId mChannelSdk == null");
            return "";
        }
        return channelSdk.getChannelId(context);
    }

    @Override
    public void init(final Activity activity, ISSWLCallback callback) {
        Logger.warn("\n\n=======================  " + activity.getComponentName().getClassName() + " 初始化 Activity  =================================");
        // Stored before the checks below, so the callback is kept even when init returns early;
        // because the field is static, this replaces it for all instances.
        this.callback = callback;
        // Records the game activity's component for GameActivityChecker, also before any check.
        GameActivityChecker.gameComponent = activity.getComponentName();
        if (channelSdk == null) {
            Logger.error("mChannelSdk == null");
            return;
        }
        // Checks the argument; a null callback stops init because the channel results are reported
        // to it.
        if (callback == null) {
            Logger.error("sSSWLCallback == null");
            return;
        }
        // Reached only with a loaded channel and a non-null callback.
        initChannel(activity);
    }

    @Override
    public void initApplication(Application application) {
        Logger.warn("\n\n=======================   Application:" + application.getApplicationInfo().className + " =================================");
        String sdkClassName = "";
        try {
            // Unregistering first keeps repeated calls from leaving more than one listener
            // registered.
            if (lifecycle != null) {
                application.unregisterActivityLifecycleCallbacks(lifecycle);
            }
            lifecycle = new ActivityLifecycle();
            application.registerActivityLifecycleCallbacks(lifecycle);
            // The channel class name comes from ReleaseConfig; a null or empty value falls back to
            // the template SDK class.
            sdkClassName = ReleaseConfig.getChannelClassName(application);
            if (TextUtils.isEmpty(sdkClassName)) {
                sdkClassName = "com.dorvolin.release.templatesdk.SDKTemplate";
            }
            // The class needs a public no-argument constructor; on a reflection failure one of the
            // catches below logs it and the later steps are skipped, so channelSdk keeps its
            // earlier value, null on a first call.
            Class<?> sdkClazz = Class.forName(sdkClassName);
            channelSdk = (IChannelSdk) sdkClazz.getConstructor().newInstance();
            channelSdk.initApplication(application);
            // Hands the Application to SswlUnifyExpandApiImpl through its static field.
            SswlUnifyExpandApiImpl.application = application;
            // Created last, so handler stays null whenever an earlier step threw.
            handler = new Handler(Looper.getMainLooper());
        } catch (ClassNotFoundException e) {
            Logger.error("找不到渠道类：" + sdkClassName);
            e.printStackTrace();
        } catch (NoSuchMethodException e) {
            Logger.error("找不到构造方法");
            e.printStackTrace();
        } catch (IllegalAccessException e) {
            Logger.error("非法访问");
            e.printStackTrace();
        } catch (InstantiationException e) {
            Logger.error("实例化异常");
            e.printStackTrace();
        } catch (InvocationTargetException e) {
            Logger.error("调用目标异常");
            e.printStackTrace();
        }
    }

    @Override
    public void login(final Activity activity) {
        Logger.warn("\n\n=======================   " + activity.getComponentName().getClassName() + " 登录   =================================");
        if (channelSdk == null) {
            Logger.error("mChannelSdk == null");
            return;
        }
        // initState is 0 while the first server init is pending or -1 after it failed; either way
        // the server init runs again and the channel login waits for its success, so a login
        // during the first init starts a second one.
        if (initState != 1) {
            GameApi.getInstance().init(activity, new ResultCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    initState = 1;
                    channelSdk.login(activity);
                }

                @Override
                public void onFailure(String code, String error) {
                    Logger.error("初始化失败：code =" + code + " ,error = " + error);
                    initState = -1;
                    // On failure the player sees a toast, the game gets onLoginFail with the
                    // server message, and the channel login never starts.
                    ToastUtils.showToast(activity, "初始化失败，请重启游戏或者联系客服~");
                    callback.onLoginFail(error);
                }
            });
        } else {
            // The server init already succeeded, so the channel login starts at once; any result
            // the channel reports comes back through ChannelCallback.
            channelSdk.login(activity);
        }
    }

    @Override
    public void logout(Activity activity) {
        Logger.warn("\n\n=======================  " + activity.getComponentName().getClassName() + " 登出   =================================");
        if (channelSdk == null) {
            Logger.error("mChannelSdk == null");
            return;
        }
        channelSdk.logout(activity);
    }


    @Override
    public void onActivityResult(Activity activity, int requestCode, int resultCode, Intent data) {
        // Like most hooks below, returns after logging an error when no channel is loaded, so
        // lifecycle events before a successful initApplication are dropped.
        if (channelSdk == null) {
            Logger.error("onActivityResult mChannelSdk == null");
            return;
        }
        Logger.warn("lifecycle", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onActivityResult   =================================");
        channelSdk.onActivityResult(activity, requestCode, resultCode, data);
    }

    @Override
    public void onConfigurationChanged(Activity activity, Configuration newConfig) {
        // Returns without logging, as onWindowFocusChanged does; the other hooks log an error
        // first.
        if (channelSdk == null) {
            return;
        }
        channelSdk.onConfigurationChanged(activity, newConfig);
    }

    @Override
    public void onDestroy(Activity activity) {
        if (channelSdk == null) {
            Logger.error("onDestroy mChannelSdk == null");
            return;
        }
        Logger.warn("lifecycle", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onDestroy   =================================");
        channelSdk.onDestroy(activity);
    }

    @Override
    public void onLaunchCreate(Activity activity) {
        if (channelSdk == null) {
            Logger.error("onLaunchCreate mChannelSdk == null");
            return;
        }
        Logger.warn("\n\n=======================   lauchActivity" + activity.getComponentName().getClassName() + " onLaunchCreate   =================================");
        channelSdk.onLaunchCreate(activity);
    }

    @Override
    public void onLaunchNewIntent(Activity activity, Intent intent) {
        if (channelSdk == null) {
            Logger.error("onLaunchNewIntent mChannelSdk == null");
            return;
        }
        Logger.warn("\n\n=======================   launchActivity" + activity.getComponentName().getClassName() + " onLaunchNewIntent   =================================");
        channelSdk.onLaunchNewIntent(activity, intent);
    }

    @Override
    public void onNewIntent(Activity activity, Intent intent) {
        if (channelSdk == null) {
            Logger.error("onNewIntent mChannelSdk == null");
            return;
        }
        Logger.warn("lifecycle", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onNewIntent    =================================");
        channelSdk.onNewIntent(activity, intent);
    }

    @Override
    public void onPause(Activity activity) {
        if (channelSdk == null) {
            Logger.error("onPause mChannelSdk == null");
            return;
        }
        Logger.warn("lifecycle", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onPause   =================================");
        channelSdk.onPause(activity);
    }

    @Override
    public void onRequestPermissionsResult(Activity activity, int requestCode, String[] permissions, int[] grantResults) {
        // The request is logged before the null check, so permission results are recorded even
        // when no channel is loaded.
        Log.w("sswl_sdk", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onRequestPermissionsResult  requestCode = " + requestCode + " =================================");
        Log.w("sswl_sdk", "\n\n=======================   permissions.length =  " + permissions.length + " =================================");
        if (permissions.length > 0) {
            // grantResults is read with the permissions index, so it must be at least as long as
            // permissions; two permissions need two results.
            for (int i = 0; i < permissions.length; i++) {
                Log.w("sswl_sdk", "permission = " + permissions[i] + " , grantResult = " + grantResults[i]);
            }
        }
        if (channelSdk == null) {
            Logger.error("onRequestPermissionsResult mChannelSdk == null");
            return;
        }
        channelSdk.onRequestPermissionsResult(activity, requestCode, permissions, grantResults);
    }

    @Override
    public void onRestart(Activity activity) {
        if (channelSdk == null) {
            Logger.error("onRestart mChannelSdk == null");
            return;
        }
        Logger.warn("lifecycle", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onRestart   =================================");
        channelSdk.onRestart(activity);
    }

    @Override
    public void onResume(Activity activity) {
        if (channelSdk == null) {
            Logger.error("onResume mChannelSdk == null");
            return;
        }
        Logger.warn("lifecycle", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onResume   =================================");
        channelSdk.onResume(activity);
    }

    @Override
    public void onStart(Activity activity) {
        if (channelSdk == null) {
            Logger.error("onStart mChannelSdk == null");
            return;
        }
        Logger.warn("lifecycle", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onStart   =================================");
        channelSdk.onStart(activity);
    }

    @Override
    public void onStop(Activity activity) {
        if (channelSdk == null) {
            Logger.error("onStop mChannelSdk == null");
            return;
        }
        Logger.warn("lifecycle", "\n\n=======================   activity" + activity.getComponentName().getClassName() + " onStop   =================================");
        channelSdk.onStop(activity);
    }

    @Override
    public void onWindowFocusChanged(Activity activity, boolean hasFocus) {
        if (channelSdk == null) {
            return;
        }
        channelSdk.onWindowFocusChanged(activity, hasFocus);
    }

    @Override
    public void pay(final Activity activity, final PayParam payParam) {
        Logger.warn("\n\n=======================   " + activity.getComponentName().getClassName() + " 支付   =================================");
        // payParam must not be null: toString is called on it before any check.
        Logger.info("\n\npayParam = " + payParam.toString());

        if (channelSdk == null) {
            Logger.error("mChannelSdk == null");
            return;
        }
        // The server order is created first; the amount sent is price times count, so a price of 6
        // with a count of 3 sends 18, in whatever unit PayParam uses.
        GameApi.getInstance().pay(activity,
                payParam.getPrice() * payParam.getCount(),
                payParam.getServerId(),
                payParam.getProductId(),
                payParam.getProductName(),
                payParam.getRoleId(),
                payParam.getRoleName(),
                payParam.getRoleLevel(),
                payParam.getVipLevel(),
                payParam.getCpOrderId(),
                payParam.getCpSendGoldUrl(),
                payParam.getExtend(),
                new ResultCallback() {
                    @Override
                    public void onSuccess(BaseResponse response) {
                        // 创建订单参数并传给渠道支付
                        OrderResponse orderResponse = (OrderResponse) response;
                        // The cast relies on GameApi.pay handing an OrderResponse to onSuccess;
                        // the channel builds its own OrderParam from payParam, then the server's
                        // notify URL, order number and channel order info are added before the
                        // channel pay starts.
                        OrderParam param = channelSdk.createOrderParam(payParam);
                        param.setPayNotifyUrl(orderResponse.getCallbackUrl());
                        param.setSswlOrderId(orderResponse.getOrderNo());
                        param.setExtraJsonResult(orderResponse.getChannelOrderInfo());
                        // Any result the channel reports reaches the game through
                        // ChannelCallback.onPaySuccess or onPayFail.
                        channelSdk.pay(activity, param);
                    }

                    @Override
                    public void onFailure(String code, String error) {
                        // A failed server order ends the payment here: the channel pay never
                        // starts and the game gets onPayFail with the server message.
                        callback.onPayFail(error);
                    }
                });
    }

    @Override
    public void uploadUserData(final Activity activity, final RoleParam roleParam) {
        Logger.warn("\n\n=======================   " + activity.getComponentName().getClassName() + " 上传用户数据   =================================");
        // roleParam must not be null: toString is called on it before the channel check.
        Logger.info("角色数据：" + roleParam.toString());
        if (channelSdk == null) {
            Logger.error("mChannelSdk == null");
            return;
        }
        // Catching Throwable keeps a failing channel upload from stopping the prefs save and the
        // server report below.
        try {
            channelSdk.uploadUserData(activity, roleParam);
        } catch (Throwable e) {
            e.printStackTrace();
        }

        // Saved before the type switch, so the role is stored even for a type that is not handled.
        UserPrefs.setRoleParam(activity, roleParam);
        // The type must not be null, since a switch on a null String throws NullPointerException;
        // levels are sent as strings, for example role level 35 as "35".
        switch (roleParam.getType()) {
            case "createRole":
                // A new role is reported to the server and two delayed online reports are
                // scheduled on the main handler.
                GameApi.getInstance().createRole(activity, roleParam.getServerId(), roleParam.getRoleName(), roleParam.getRoleId(), String.valueOf(roleParam.getRoleLevel()),
                        String.valueOf(roleParam.getVipLevel()), String.valueOf(roleParam.getRoleOtherLevel()), null);
                // Uses the handler from initApplication; 1000 * 60 * 5 is 300000 ms, five minutes.
                // Each createRole call posts its own pair of reports, and nothing in this class
                // removes them.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameApi.getInstance().reportRoleOnlineFive(activity.getApplication(), roleParam.getServerId(), roleParam.getRoleName(), roleParam.getRoleId(), null);
                    }
                }, 1000 * 60 * 5);
                // 1000 * 60 * 30 is 1800000 ms, thirty minutes after the role was created.
                handler.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        GameApi.getInstance().reportRoleOnlineThirty(activity.getApplication(), roleParam.getServerId(), roleParam.getRoleName(), roleParam.getRoleId(), null);
                    }
                }, 1000 * 60 * 30);
                break;
            case "enterServer":
                // Entering a server sends one server report with the same fields as createRole and
                // schedules nothing.
                GameApi.getInstance().enterGame(activity, roleParam.getServerId(), roleParam.getRoleName(), roleParam.getRoleId(), String.valueOf(roleParam.getRoleLevel()),
                        String.valueOf(roleParam.getVipLevel()), String.valueOf(roleParam.getRoleOtherLevel()), null);
                break;
            case "levelUp":
                // Levelling up likewise sends one report and schedules nothing.
                GameApi.getInstance().roleLevelUp(activity, roleParam.getServerId(), roleParam.getRoleName(), roleParam.getRoleId(), String.valueOf(roleParam.getRoleLevel()),
                        String.valueOf(roleParam.getVipLevel()), String.valueOf(roleParam.getRoleOtherLevel()), null);
                break;
            default:
                // Any other type is only logged; the channel upload and the prefs save above have
                // already run.
                Logger.error("未处理的角色数据类型：" + roleParam.getType());
                break;
        }
    }

    /**
     * Receives events from the channel SDK and passes them to the static game callback, sending
     * channel logins through server verification first. Holds the activity given to init, which it
     * uses for the server login and the channel logout.
     */
    private class ChannelCallback implements com.dorvolin.release.api.ChannelCallback {
        private Activity activity;

        public ChannelCallback(Activity activity) {
            this.activity = activity;
        }

        @Override
        public void onInitSuccess() {
            Logger.info("SSWLSdkApiImpl onInitSuccess");
            // callback is the static field set by init, which checked it for null before creating
            // this object.
            callback.onInitSuccess();
        }

        @Override
        public void onInitFail(String msg) {
            Logger.error("SSWLSdkApiImpl onInitFail:" + msg);
            callback.onInitFail(msg);
        }

        @Override
        public void onLoginSuccess(ChannelLoginResult loginResult) {
            Logger.info("SSWLSdkApiImpl onLoginSuccess:" + loginResult.toString());
            // The channel's login data is checked by the server before the game gets a
            // LoginResult. Code -1018 logs the user out of the channel; any other verification
            // error reaches the game as a login failure.
            GameApi.getInstance().login(activity, loginResult.getChannelData(), new ResultCallback() {
                @Override
                public void onSuccess(BaseResponse response) {
                    Logger.info("服务端登录验证成功");
                    // The cast relies on GameApi.login handing a LoginResponse to onSuccess; uid,
                    // channel id, age, time and sign are passed into the LoginResult the game
                    // receives.
                    LoginResponse loginResponse = (LoginResponse) response;
                    LoginResult result = new LoginResult(loginResponse.getUid(),
                            loginResponse.getChannelId(),
                            loginResponse.getAge(),
                            loginResponse.getTime(),
                            loginResponse.getSign());
                    callback.onLoginSuccess(result);
                }

                @Override
                public void onFailure(String code, String error) {
                    Logger.error("服务端登录验证失败: code = " + code + " ,msg" + error);
                    if ("-1018".equals(code)) {
                        // In this branch callback.onLoginFail is not called.
                        channelSdk.logout(activity);
                    } else {
                        callback.onLoginFail(error);
                    }
                }
            });
        }

        @Override
        public void onLoginFail(String msg) {
            Logger.error("onLoginFail onLoginFail:" + msg);
            callback.onLoginFail(msg);
        }

        @Override
        public void onPaySuccess(PayResult payResult) {
            Logger.info("SSWLSdkApiImpl onPaySuccess");
            callback.onPaySuccess();
        }

        @Override
        public void onPayFail(String msg) {
            Logger.info("SSWLSdkApiImpl onPayFail:" + msg);
            callback.onPayFail(msg);
        }

        @Override
        public void onLogout(boolean success) {
            Logger.info("SSWLSdkApiImpl onLogout");
            callback.onLogout(success);
        }

        @Override
        public void onChannelExit() {
            Logger.info("SSWLSdkApiImpl onChannelExit");
            callback.onChannelExit();
        }

        /**
         * A bare logout and an account switch both reach the game as onLogout(true), so the game
         * cannot tell them apart.
         */
        @Override
        public void onLogout() {
            onLogout(true);
        }

        @Override
        public void onSwitchAccount() {
            onLogout(true);
        }

        /**
         * This and the next three events are only logged and never reach the game callback.
         */
        @Override
        public void onRoleUpdate(String code) {
            Logger.info("SSWLSdkApiImpl onRoleUpdate:" + code);
        }

        @Override
        public void onNotice(String msg) {
            Logger.info("SSWLSdkApiImpl onNotice:" + msg);
        }

        @Override
        public void onError(String msg) {
            Logger.error("SSWLSdkApiImpl onError:" + msg);
        }

        @Override
        public void onRealNameResult(boolean verified) {
            Logger.info("SSWLSdkApiImpl onRealNameResult:" + verified);
        }

        /**
         * The channel's exit event maps to the game's onGameExit, which is separate from
         * onChannelExit above.
         */
        @Override
        public void onExit() {
            Logger.info("SSWLSdkApiImpl onGameExit");
            callback.onGameExit();
        }
    }
}
