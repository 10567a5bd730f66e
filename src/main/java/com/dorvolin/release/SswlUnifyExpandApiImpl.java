/*
 * Finds a channel-specific verifier by reflection. The constructor reads the channel class name
 * from ReleaseConfig, falls back to a template name when it is empty, appends "Expand", and
 * instantiates that class through its no-argument constructor. verifyIdCard forwards to that
 * instance and returns true, or returns false when construction left it null. The static
 * application must be set before the first getInstance call: the constructor gives up when it is
 * null, and the singleton is never rebuilt.
 */
package com.dorvolin.release;

import android.app.Activity;
import android.app.Application;
import android.text.TextUtils;

import com.dorvolin.release.api.IdCardVerifier;
import com.dorvolin.release.callback.IVerifyIdCardCallback;
import com.dorvolin.release.util.Logger;
import com.dorvolin.release.util.ReleaseConfig;

import java.lang.reflect.InvocationTargetException;

class SswlUnifyExpandApiImpl extends SswlUnifyExpandApi {

    protected static Application application = null;
    private IdCardVerifier channelExpandSdk = null;

    // 在构造函数中进行渠道扩展方法探测
    protected SswlUnifyExpandApiImpl() {
        if (application == null) {
            Logger.error("SswlUnifyExpandApiImpl application == null");
            return;
        }
        String className = "";
        try {
            String channelClassName = ReleaseConfig.getChannelClassName(application);
            if (TextUtils.isEmpty(channelClassName)) {
                // 未设置该参数时使用模板类
                channelClassName = "com.dorvolin.templatesdk.SDKTemplate";
            }
            // 拼接字符串
            className = channelClassName + "Expand";

            Class<?> clazz = Class.forName(className);
            channelExpandSdk = (IdCardVerifier) clazz.getConstructor().newInstance();
        } catch (ClassNotFoundException e) {
            Logger.error("找不到渠道类：" + className);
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
    public boolean verifyIdCard(Activity activity, IVerifyIdCardCallback callback) {
        if (channelExpandSdk == null) {
            Logger.error("mChannelExpandSdk == null");
            return false;
        }
        channelExpandSdk.verifyIdCard(activity, callback);
        return true;
    }
}
