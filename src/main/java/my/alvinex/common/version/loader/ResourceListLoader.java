/*
 * parse loads the resource list and then the cache list, both into the single resourceParser of
 * the HotResUpdater instance, so cache entries are parsed after the list's own. Neither step stops
 * the other: a failure in the first is logged and the second still runs.
 */
package my.alvinex.common.version.loader;

import android.content.Context;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;

import my.alvinex.common.settings.GlobalConfig;
import my.alvinex.common.update.manager.HotResUpdater;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import my.alvinex.common.update.version.VersionFileBase;
import my.alvinex.common.util.CommonUtils;
import com.dorvolin.release.util.Logger;

/**
 * Loads the resource list into the HotResUpdater parser first, then the cache list.
 */
public class ResourceListLoader extends VersionFileBase {
    public ResourceListLoader(Context context) {
        super(context, "ResourceList.txt", CommonUtils.getAppFilesPath(context));
    }

    /**
     * A missing CacheList.txt is skipped, and any failure while loading it is ignored without
     * logging.
     */
    private void loadCacheList() {
        try {
            File cache = new File(CommonUtils.getAppFilesPath(context), "CacheList.txt");
            if (!cache.exists()) {
                return;
            }
            FileInputStream cacheInput = new FileInputStream(cache);
            UpdateEngine.getInstance(HotResUpdater.class).resourceParser.parseStream(cacheInput);
        } catch (Exception e) {

        }
    }

    /**
     * Uses the stored ResourceList.txt when it exists, otherwise the bundled list at
     * GlobalConfig.resourceListPath. Failures are only logged as warnings.
     */
    private void loadResourceList() {
        InputStream stream = null;
        try {
            // file is the base class's ResourceList.txt; the bundled copy is used only when that
            // file does not exist.
            if (!file.exists()) {
                // Looked up as a class resource through the context's class; the stream is null
                // when nothing is found there.
                stream = context.getClass().getResourceAsStream(GlobalConfig.resourceListPath);
                UpdateEngine.getInstance(HotResUpdater.class).resourceParser.parseStream(stream);
            } else {
                stream = new FileInputStream(file);
                UpdateEngine.getInstance(HotResUpdater.class).resourceParser.parseStream(stream);
            }
        } catch (Exception e) {
            Logger.warn("文件加载失败:" + e.getMessage());
        }
    }

    @Override
    public void parse() {
        loadResourceList();
        loadCacheList();
    }
}
