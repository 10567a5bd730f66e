/*
 * Converts between dp, sp and pixels using the context's DisplayMetrics, reports screen size and
 * orientation, and captures the window's decor view as a bitmap. Every conversion reads density or
 * scaledDensity fresh through getDisplayMetrics, so results follow the current configuration. Both
 * capture methods use the same sequence: enable and build the drawing cache, copy a region out of
 * it, then destroy the cache.
 */
package com.dorvolin.release.util;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Rect;
import android.util.DisplayMetrics;
import android.view.View;

import java.lang.reflect.Field;

public class DisplayUtils {
    public static int dipToPx(Context ctx,int dip) {
        float density = getDensity(ctx);
        // Adding 0.5 before the int cast rounds to nearest for positive input, e.g. 10 dip at
        // density 2.75 gives 27.5 + 0.5 = 28.0, so 28 px.
        return (int) ((float) dip * density + 0.5F);
    }

    public static boolean isPortrait(Activity ctx) {
        // Orientation comes from a bool resource named isPortrait in the app's resources, not from
        // the current Configuration; if that resource is absent the id is 0 and getBoolean throws
        // Resources.NotFoundException.
        return ctx.getResources().getBoolean(ResourceHelper.getBoolId(ctx,"isPortrait"));
    }

    public static int getScreenWidth(Context ctx) {
        return getDisplayMetrics(ctx).widthPixels;
    }

    public static int getScreenHeight(Context ctx) {
        return getDisplayMetrics(ctx).heightPixels;
    }

    public static int pxToDip(Context context,int pxValue) {
        float density = getDensity(context);

        // Same rounding as dipToPx in reverse: 100 px at density 3 gives 33.33 + 0.5, truncated to
        // 33.
        return (int) ((float) pxValue / density + 0.5F);
    }

    /**
     * 获取当前屏幕截图，包含状态栏
     */
    public static Bitmap captureScreen(Activity activity) {
        // View是你需要截图的View
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        // 获取屏幕长和高
        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);
        // The cache is copied into a new bitmap sized to the screen metrics because
        // destroyDrawingCache below frees the cache bitmap.
        Bitmap screenshot = Bitmap.createBitmap(drawingCache, 0, 0, width, height);
        view.destroyDrawingCache();
        return screenshot;
    }

    /**
     * 获取当前屏幕截图，不包含状态栏
     */
    public static Bitmap captureScreenWithoutStatusBar(Activity activity) {
        View view = activity.getWindow().getDecorView();
        view.setDrawingCacheEnabled(true);
        view.buildDrawingCache();
        Bitmap drawingCache = view.getDrawingCache();
        // 获取状态栏高度
        Rect frame = new Rect();
        activity.getWindow().getDecorView().getWindowVisibleDisplayFrame(frame);
        // The top of the visible display frame is taken as the status bar height, so the crop
        // starts that many rows down and is that much shorter.
        int statusBarHeight = frame.top;
        int width = getScreenWidth(activity);
        int height = getScreenHeight(activity);
        // 去掉状态栏
        Bitmap screenshot = Bitmap.createBitmap(drawingCache, 0, statusBarHeight, width, height
                - statusBarHeight);
        view.destroyDrawingCache();
        return screenshot;
    }

    public static float getDensity(Context context) {
        return getDisplayMetrics(context).density;
    }

    /**
     * 将sp值转换为px值，保证文字大小不变
     */
    public static int spToPx(Context ctx,int spValue) {
        final float fontScale = getScaledDensity(ctx);
        return (int) (spValue * fontScale + 0.5f);
    }

    public static float getScaledDensity(Context context) {
        Resources res = context.getResources();
        DisplayMetrics metrics = res.getDisplayMetrics();
        return metrics.scaledDensity;
    }

    /**
     * 将px值转换为sp值，保证文字大小不变
     */
    public static int pxToSp(Context context, int pxValue) {
        final float fontScale = getScaledDensity(context);
        return (int) (pxValue / fontScale + 0.5f);
    }

    /**
     * 获取状态栏高度
     */
    public static int getStatusBarHeight(Context context) {
        // Stays -1 when the reflective lookup of the platform's internal status_bar_height
        // dimension fails, since every exception is caught and only printed.
        int statusBarHeight = -1;
        //获取status_bar_height资源的ID
        try {
            Class<?> dimenClass = Class.forName("com.android.internal.R$dimen");
            Object dimen = dimenClass.newInstance();
            Field field = dimenClass.getField("status_bar_height");
            int resourceId = Integer.parseInt(field.get(dimen).toString());
            statusBarHeight = context.getResources().getDimensionPixelSize(resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return statusBarHeight;
    }

    public static DisplayMetrics getDisplayMetrics(Context context) {
        Resources res = context.getResources();
        return res.getDisplayMetrics();
    }
}
