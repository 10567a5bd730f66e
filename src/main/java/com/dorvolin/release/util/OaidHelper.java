/*
 * Gets the device's OAID identifier, taking the copy cached in UserPrefs first and otherwise
 * asking the MdidSdkHelper SDK. The SDK hands the value to an inline listener, which caches it and
 * passes it on to the caller's OaidCallback. The boolean result tells the caller whether a value
 * has already been delivered or is still expected from the listener.
 */
package com.dorvolin.release.util;

import android.content.Context;
import android.text.TextUtils;

import com.bun.miitmdid.core.MdidSdkHelper;
import com.bun.miitmdid.interfaces.IIdentifierListener;
import com.bun.miitmdid.interfaces.IdSupplier;

public class OaidHelper {

    public interface OaidCallback {
        void onOaidSuccess(String value);
        void onOaidError(String msg);
    }

    /**
     * Returns true on the cached path or when InitSdk returns 1008614, and false otherwise. False
     * also covers a throw from InitSdk, because errorCode then keeps its initial 0.
     */
    public static boolean loadOaid(Context context, OaidCallback callback) {
        String oaid = UserPrefs.getOaid(context);
        if (TextUtils.isEmpty(oaid)) {
            int errorCode = 0;
            try {
                errorCode =
                    MdidSdkHelper.InitSdk(context, true, new IIdentifierListener() {
                        @Override
                        public void OnSupport(boolean isSupport, IdSupplier supplier) {
                            // A null supplier or an unsupported device makes the listener return
                            // without calling either callback method and without caching, so the
                            // caller hears nothing from this path.
                            if (supplier == null) return;
                            if (isSupport) {
                                String oaid = supplier.getOAID();
                                // The value is stored before the callback runs, so a later
                                // loadOaid call takes the cached branch. If the stored value is
                                // empty, the SDK is asked again.
                                UserPrefs.setOaid(context, oaid);
                                if (callback != null) callback.onOaidSuccess(oaid);
                            }
                        }
                    });
                // Each listed code sends its own message to both onOaidError and the log. Any
                // other code, 0 included, reports nothing here.
                switch (errorCode) {
                    case 1008612:
                        if (callback != null) callback.onOaidError("不支持的设备");
                        Logger.error("不支持的设备");
                        break;
                    case 1008613:
                        if (callback != null) callback.onOaidError("加载配置文件出错");
                        Logger.error("加载配置文件出错");
                        break;
                    case 1008611:
                        if (callback != null) callback.onOaidError("不支持的设备厂商");
                        Logger.error("不支持的设备厂商");
                        break;
                    case 1008614:
                        if (callback != null) callback.onOaidError("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                        Logger.error("获取接口是异步的，结果会在回调中返回，回调执行的回调可能在工作线程");
                        break;
                    case 1008615:
                        if (callback != null) callback.onOaidError("反射调用出错");
                        Logger.error("反射调用出错");
                        break;
                    default:
                        break;
                }
            } catch (Throwable throwable) {
                // Catching Throwable keeps SDK load or runtime failures from escaping. The
                // callback gets nothing, and the method returns false.
                throwable.printStackTrace();
            }
            Logger.info("oaid value = " + errorCode);
            // 1008614: the result is delivered asynchronously through the listener
            return errorCode == 1008614;
        } else {
            // On the cached path the callback runs on the calling thread, before loadOaid returns.
            if (callback != null) callback.onOaidSuccess(oaid);
            return true;
        }
    }

}
