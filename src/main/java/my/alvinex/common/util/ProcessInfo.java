/*
 * Holds one process name, as ProcessScanner collects it and checkProcess compares it.
 */
package my.alvinex.common.util;

public class ProcessInfo {
    public final String processName;

    public ProcessInfo(String processName) {
        this.processName = processName;
    }
}
