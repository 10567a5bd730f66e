/*
 * Resets the update managers for a new context: clearAll drops the existing UpdateEngine
 * instances, then the dex, soft and so managers are given the context passed to reinit.
 */
package my.alvinex.common.update;

import android.content.Context;

import my.alvinex.common.update.manager.DexUpdateManager;
import my.alvinex.common.update.manager.SoUpdateManager;
import my.alvinex.common.update.manager.SoftUpdateManager;
import my.alvinex.common.update.manager.engine.UpdateEngine;

/**
 * 由EngineBootstrap通过反射调用
 */

public class WZEngineHelper {
    public void reinit(Context context) {
        UpdateEngine.clearAll();
        UpdateEngine.getInstance(DexUpdateManager.class).setContext(context);
        UpdateEngine.getInstance(SoftUpdateManager.class).setContext(context);
        UpdateEngine.getInstance(SoUpdateManager.class).setContext(context);
    }
}
