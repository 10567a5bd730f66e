/*
 * Finishes the activity and then ends the whole process at once, so nothing after killProcess
 * runs.
 */
package com.dorvolin.release.util;

import android.app.Activity;
import android.os.Process;

public class ExitHelper {

    /**
     * Ends the app: finishes the activity and kills the process.
     */
    public static void exit(Activity activity) {
        activity.finish();
        Process.killProcess(Process.myPid());
    }
}
