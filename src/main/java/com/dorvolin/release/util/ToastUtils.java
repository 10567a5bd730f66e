/*
 * Shows long toasts only when the context is an Activity; other contexts, null, empty text or a
 * non-positive resource id are silently ignored.
 */
package com.dorvolin.release.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.text.TextUtils;
import android.widget.Toast;

public class ToastUtils {

    public static void showToast(Context ctx,int resMsg){
        if(resMsg <= 0) return ;
        try {
            if(ctx!=null&&ctx instanceof Activity){
                // A resource id that does not resolve throws Resources.NotFoundException, which is
                // caught and printed.
                Toast.makeText(ctx, resMsg, Toast.LENGTH_LONG).show();
            }
        } catch (Resources.NotFoundException e) {
            e.printStackTrace();
        }
    }

    public static void showToast(Context ctx,CharSequence msg){
        try {
            if(TextUtils.isEmpty(msg)) return;
            if(ctx==null) return;
            if(ctx!=null&&ctx instanceof Activity){
                Toast.makeText(ctx, msg, Toast.LENGTH_LONG).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
