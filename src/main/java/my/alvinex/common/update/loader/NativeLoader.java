package my.alvinex.common.update.loader;

import android.content.Context;
import android.content.res.AssetManager;

import java.lang.reflect.Method;

/**
 * Puts the patched base apk's assets in use: its path joins the application's asset paths, where
 * it is searched before the installed apk.
 */
public class NativeLoader {
    private static Method addAssetPath;

    public static void prepare(Context context) throws Exception {
        addAssetPath = AssetManager.class.getDeclaredMethod("addAssetPath", String.class);
        addAssetPath.setAccessible(true);
    }

    public static void load(Context context, String apkPath) throws Exception {
        addAssetPath.invoke(context.getApplicationContext().getAssets(), apkPath);
    }
}
