/*
 * Looks up Android resource ids by name in the app's own package, and copies a file bundled on the
 * class path under /res/drawable/ into the app files directory. The helpers are static and share
 * no state. The copy either leaves a complete file, keeps an existing one, or deletes what it
 * started writing when an exception is thrown.
 */
package my.alvinex.common.settings;

import android.content.Context;

import com.dorvolin.release.util.IoUtils;

import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

import my.alvinex.common.util.CommonUtils;

public class ResourceHelper {
    public enum ResourceType {
        id,
        string,
        layout
    }

    private static int getIdentifierId(Context context, String name) {
        return context.getResources().getIdentifier(name, "id", context.getPackageName());
    }

    private static int getStringId(Context context, String name) {
        return context.getResources().getIdentifier(name, "string", context.getPackageName());
    }

    private static int getLayoutId(Context context, String name) {
        return context.getResources().getIdentifier(name, "layout", context.getPackageName());
    }

    /**
     * Returns 0 for a null type, and getIdentifier itself returns 0 when no resource has that
     * name, so callers test for 0 rather than catching an exception.
     */
    public static int getIdentifierId(Context context, String name, ResourceType resourceType) {
        if (resourceType == ResourceType.id)
            return getIdentifierId(context, name);
        else if (resourceType == ResourceType.string)
            return getStringId(context, name);
        else if (resourceType == ResourceType.layout)
            return getLayoutId(context, name);
        else
            return 0;
    }

    public static void copyDrawableResource(Context context, String sourceName, String targetName, boolean isOverwrite) {
        String path = CommonUtils.getAppFilesPath(context) + targetName;

        File dstFile = new File(path);
        // An existing target is kept untouched unless isOverwrite is set, in which case it is
        // deleted and written again.
        if (dstFile.exists()) {
            if (isOverwrite)
                dstFile.delete();
            else
                return;
        }

        File outputFile = dstFile.getParentFile();
        if (!outputFile.exists())
            outputFile.mkdirs();


        Class<? extends Context> activityClass = context.getClass();
        // Reads from the class path of the context's class, not from Android resources. A missing
        // entry yields null, the read below then throws, and the catch deletes the empty file just
        // created.
        InputStream inputSteam = activityClass.getResourceAsStream("/res/drawable/" + sourceName);
        FileOutputStream fileOutputStream = null;
        byte buffer[] = new byte[2048];
        int count = 0;
        BufferedOutputStream dest = null;

        try {
            fileOutputStream = new FileOutputStream(dstFile);
            dest = new BufferedOutputStream(fileOutputStream);
            while ((count = inputSteam.read(buffer, 0, 1024)) != -1) {
                dest.write(buffer, 0, count);
            }
        } catch (Exception e) {
            e.printStackTrace();
            dstFile.delete();
        } finally {
            IoUtils.closeQuietly(inputSteam);
            // Closing the buffered stream pushes its remaining bytes into the file; close errors
            // are only printed and leave the file in place.
            if (dest != null) {
                try {
                    dest.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            if (fileOutputStream != null) {
                try {
                    fileOutputStream.flush();
                    fileOutputStream.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
    }
}
