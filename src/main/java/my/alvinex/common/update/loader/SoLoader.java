package my.alvinex.common.update.loader;

import android.content.Context;

import java.io.File;
import java.util.ArrayList;

/**
 * Loads the native libraries of a folder, leaving out those whose names contain a skipped name.
 */
public class SoLoader {
    public static void loadLibraries(Context context, String libDir, ArrayList<String> skipNames) {
        File[] libs = new File(libDir).listFiles();
        if (libs == null) {
            return;
        }
        for (File lib : libs) {
            boolean skip = !lib.getName().endsWith(".so");
            for (String name : skipNames) {
                skip |= lib.getName().contains(name);
            }
            if (!skip) {
                System.load(lib.getAbsolutePath());
            }
        }
    }
}
