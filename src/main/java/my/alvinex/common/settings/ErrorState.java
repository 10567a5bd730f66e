package my.alvinex.common.settings;

public class ErrorState {
    /** HTTP status of the last failed config download, reported once the window is up */
    public static int code;
    /** The errors on screen; while above 0 the flow and the spinner wait. */
    public static int errorCount;
}
