/*
 * Builds one ProcessInfo per installed application from its process name, for
 * MemoryUtility.checkProcess.
 */
package my.alvinex.common.util;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;

import java.util.ArrayList;
import java.util.List;

/**
 * The processes of the apps the package manager lists.
 */
public class ProcessScanner {
    public List<ProcessInfo> scan(PackageManager packageManager) {
        List<ProcessInfo> processes = new ArrayList<>();
        // Apps that share a process give the same name more than once.
        for (ApplicationInfo app : packageManager.getInstalledApplications(0)) {
            processes.add(new ProcessInfo(app.processName));
        }
        return processes;
    }
}
