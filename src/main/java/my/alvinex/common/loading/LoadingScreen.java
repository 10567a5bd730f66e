package my.alvinex.common.loading;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;

/**
 * The loading screen is laid out as the game is: in landscape, either way up.
 */
public class LoadingScreen {
    private static LoadingScreen instance;

    public static LoadingScreen getInstance() {
        if (instance == null) {
            instance = new LoadingScreen();
        }
        return instance;
    }

    public void init(Context context) {
        ((Activity) context).setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR_LANDSCAPE);
    }
}
