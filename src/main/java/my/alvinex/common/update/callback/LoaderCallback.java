package my.alvinex.common.update.callback;

import android.os.Message;

/**
 * The update flow's events, as UpdateController's handler dispatches its messages.
 */
public interface LoaderCallback {
    void onProgress(int type, int progress, Object label);

    void onVersionLoaded();

    void onVersionLoadFailed();

    void onInitSuccess();

    void onNecessaryResLoaded();

    void onNecessaryResFailed();

    void onAndroidAssetsLoaded();

    void onAndroidAssetsFailed();

    void onApkUnzipped();

    void onApkUnzipFailed();

    void onSoLoaded();

    void onPrepare();

    void onDexLoaded();

    void onPatchApplied();

    void onCustomMessage(Object msg);

    void onShowProgress();

    void onError(Message msg);

    void onProgressCalculated();
}
