/*
 * Each device figure takes a fresh ActivityManager.MemoryInfo snapshot, so two calls may see
 * different values. getTotalMemory reads the kernel's file instead and needs no instance.
 * checkProcess works on the list ProcessScanner builds.
 */
package my.alvinex.common.util;

import android.app.ActivityManager;
import android.content.Context;
import android.os.Process;

import java.io.BufferedReader;
import java.io.FileReader;
import java.util.List;

/**
 * Memory figures of the device (bytes) and of a process (PSS, KB).
 */
public class MemoryUtility {
    private final ActivityManager activityManager;

    public MemoryUtility(Context context) {
        activityManager = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);
    }

    private ActivityManager.MemoryInfo memoryInfo() {
        ActivityManager.MemoryInfo info = new ActivityManager.MemoryInfo();
        activityManager.getMemoryInfo(info);
        return info;
    }

    public int getPid() {
        return Process.myPid();
    }

    /** The available memory at which the system counts as low on memory. */
    public long getMemoryThreshold() {
        return memoryInfo().threshold;
    }

    /** What is left before the system counts as low on memory. */
    public long getMemoryLimitResidue() {
        ActivityManager.MemoryInfo info = memoryInfo();
        // The result is negative once available memory falls below the threshold: 300 MB available
        // against a 400 MB threshold gives -100 MB, in bytes.
        return info.availMem - info.threshold;
    }

    public boolean isLow() {
        return memoryInfo().lowMemory;
    }

    public long getAvailableMemory() {
        return memoryInfo().availMem;
    }

    public long getProcessMemory(int pid) {
        // Asks about one pid and reads the single answer.
        return activityManager.getProcessMemoryInfo(new int[]{pid})[0].getTotalPss();
    }

    /** 1 when a process of that name is in the list, else 0 */
    public int checkProcess(String name, List<ProcessInfo> processes) {
        for (ProcessInfo process : processes) {
            // Names must match exactly; the first hit ends the search.
            if (process.processName.equals(name)) {
                return 1;
            }
        }
        return 0;
    }

    /** MemTotal of /proc/meminfo, in bytes; 0 when it can't be read */
    public static long getTotalMemory() {
        try {
            BufferedReader reader = new BufferedReader(new FileReader("/proc/meminfo"));
            try {
                // Assumes MemTotal is the first line and removes all non-digits, so "MemTotal:
                // 3882456 kB" gives 3882456 * 1024 bytes. A null first line or a line with no
                // digits throws, and the method gives 0.
                return Long.parseLong(reader.readLine().replaceAll("\\D+", "")) * 1024;
            } finally {
                reader.close();
            }
        } catch (Exception e) {
            return 0;
        }
    }
}
