/*
 * checkRepeatOpen is called with each new activity. It finishes the one recorded before only when
 * that is a different instance of the same class that is not already finishing, then records the
 * new one.
 */
package my.alvinex.common.updateui;

import android.app.Activity;

/**
 * The update window belongs to one activity at a time: a second instance of the same activity
 * class ends the earlier one, which the window no longer shows in.
 */
public class ActivityGuard {
    private static Activity current;

    public static void checkRepeatOpen(Activity activity) {
        if (current != null && current != activity && current.getClass() == activity.getClass()
                && !current.isFinishing()) {
            current.finish();
        }
        current = activity;
    }
}
