/*
 * Declares the unified SDK operations together with the ILifecycle methods, behind one shared
 * instance. These cover application setup, init with a callback, login, logout, exit, payment,
 * role data upload and channel queries. getInstance lazily builds an SswlUnifySdkDelegate wrapping
 * an SswlUnifySdkImpl, using double-checked locking on a volatile field.
 */
package com.dorvolin.release;

import android.app.Activity;
import android.app.Application;
import android.content.Context;

import com.dorvolin.release.bean.PayParam;
import com.dorvolin.release.bean.RoleParam;
import com.dorvolin.release.callback.ISSWLCallback;
import com.dorvolin.release.lifecycle.ILifecycle;

/**
 * SDK接口定义
 */
public abstract class SswlUnifySdkApi implements ILifecycle {
    private volatile static SswlUnifySdkApi single;

    public static SswlUnifySdkApi getInstance() {
        if (single == null) {
            synchronized (SswlUnifySdkApi.class) {
                if (single == null) {
                    single = new SswlUnifySdkDelegate(new SswlUnifySdkImpl());
                }
            }
        }
        return single;
    }

    protected SswlUnifySdkApi() {

    }

    /**
     * 对于必须在Application::onCreate()中执行的初始化函数，把初始化代码放在该接口中
     */
    abstract public void initApplication(Application application);

    abstract public void attachBaseContext(Application application);

    /**
     * 初始化
     */
    abstract public void init(Activity activity, ISSWLCallback callback);

    /**
     * 登录
     */
    abstract public void login(Activity activity);

    /**
     * 注销
     */
    abstract public void logout(Activity activity);

    /**
     * MainActivity treats true as the SDK handling exit itself and falls back to the default back
     * action on false.
     */
    abstract public boolean exit(Activity activity);

    abstract public void pay(Activity activity, PayParam payParam);

    abstract public void uploadUserData(Activity activity, RoleParam extendParam);

    abstract public String getChannelId(Context context);

    abstract public String getChannelExtraInfo(Context context);

}
