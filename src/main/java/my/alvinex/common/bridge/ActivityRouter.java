package my.alvinex.common.bridge;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.unity3d.player.UnityPlayer;

/**
 * The bridge to the game: the names of the Unity object and of the methods it is called back
 * with, and the start of the game activity.
 */
public class ActivityRouter {
    public static final String UNITY_OBJECT_NAME = "SDKCallback";
    public static final String LOGIN_CALLBACK = "OnLogin";
    public static final String LOGIN_SUCCESS = LOGIN_CALLBACK;
    public static final String LOGOUT_CALLBACK = "OnLogout";
    public static final String LOGOUT = LOGOUT_CALLBACK;
    public static final String PAY_CALLBACK = "OnPay";
    public static final String INIT_CALLBACK = "OnInit";
    public static final String OPEN_QUIT_WND_CALLBACK = "OnOpenQuitWnd";
    public static final String DOWNLOAD_APK_CALLBACK = "OnDownLoadingAPK";
    public static final String PERCENT_CALLBACK = "OnPercent";
    public static final String BATTERY_CALLBACK = "OnBattery";
    public static final String FILE_SIZE_METHOD = "OnFileSize";
    public static final String KEY_UNZIP_INDEX = "OnUnzipIndex";

    /** Set once the game activity is created; the update flow then only relaunches it. */
    public static boolean isLaunched = false;

    public static void send(String method, String param) {
        UnityPlayer.UnitySendMessage(UNITY_OBJECT_NAME, method, param);
    }

    /** Starts the game activity and ends the activity that started it (the splash). */
    public static void launch(Context from, Class<?> target) {
        from.startActivity(new Intent(from, target));
        if (from instanceof Activity) {
            ((Activity) from).finish();
        }
    }
}
