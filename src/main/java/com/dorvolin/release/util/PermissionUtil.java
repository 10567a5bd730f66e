/*
 * Wraps Android runtime-permission checks and requests for an Activity. The request* methods ask
 * only for permissions not yet granted, and they return true when nothing was left to ask. The
 * handleRequestResult* methods take the arrays the Activity gets back and, on denial, show an
 * AlertDialog. That dialog either re-requests with the same requestCode, which can repeat the
 * cycle, or opens the app's system settings page. hasPermission, hasPermissions,
 * isPermissionGranted and getDeniedPermissions report everything as granted below API 23.
 * checkPermission and its two wrappers do not check the API level.
 */
package com.dorvolin.release.util;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.provider.Settings;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.text.TextUtils;
import android.util.Log;

import java.util.ArrayList;
import java.util.List;

/**
 * 权限获取工具类
 *
 */
public class PermissionUtil {

    private static final String TAG = "PermissionUtil";

    /**
     * Every method here takes the request code as a parameter and passes it through unchanged, so
     * the dialog's retry reuses whatever code the caller gave.
     */
    public static final int REQUEST_PERMISSION_CODE = 10000;
    public static final int REQUEST_SETTINGS_CODE = 10001;
    public static final int REQUEST_RETRY_TIMES = 5;

    /**
     * Permission groups used by the request helpers. PHONE_AND_STORAGE_PERMISSIONS and
     * ALL_PERMISSIONS combine the single groups above.
     */
    static final String[] PHONE_STATE_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE
    };

    static final String[] STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static final String[] ACCOUNT_PERMISSIONS = new String[]{
            Manifest.permission.GET_ACCOUNTS
    };

    static final String[] PHONE_AND_STORAGE_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE
    };

    static final String[] ALL_PERMISSIONS = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.GET_ACCOUNTS
    };

    public interface PermissionCallback {
        void onGranted();

        void onDenied();
    }

    /**
     * Posts to the UI thread because the denial path shows an AlertDialog. The callback must not
     * be null. An empty grantResult (an interrupted request) counts as not granted.
     */
    public static void handleRequestResult(final Activity activity, final int requestCode, final String[] permissions,
                                           final int[] grantResult, final String fromAppAddress, final PermissionCallback callback) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (allGranted(grantResult)) {
                    callback.onGranted();
                } else {
                    // fromAppAddress becomes the dialog message. An empty value falls back to a
                    // default text built from the app name.
                    showRationaleDialog(activity, requestCode, permissions, fromAppAddress, callback);
                }
            }
        });
    }


    /**
     * 带specialPermissionTips
     */
    public static void handleRequestResultWithRationale(final Activity activity, final int requestCode, final String[] permissions,
                                                        final int[] grantResult, final String fromAppAddress, final String specialPermissionTips, final PermissionCallback callback) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                if (allGranted(grantResult)) {
                    callback.onGranted();
                } else {
                    // onDenied fires before the dialog appears, so the caller learns of the denial
                    // even if the user then taps retry. The dialog's negative button calls
                    // onDenied a second time.
                    callback.onDenied();
                    // specialPermissionTips is used as the negative button's label.
                    showRationaleDialogWithNegative(activity, requestCode, permissions, fromAppAddress, specialPermissionTips, callback);

                }
            }
        });
    }


    /**
     * permissionList中的权限禁止时,弹出不允许权限提示信息
     */
    public static void handleRequestResultWithDenied(final Activity activity, final int requestCode, final String[] permissionList, final String[] permissions,
                                                     final int[] grantResult, final String fromAppAddress, final PermissionCallback callback) {
        activity.runOnUiThread(new Runnable() {

            @Override
            public void run() {
                // result stays true until the first denied permission that also appears in
                // permissionList. At that point both loops stop and one dialog is shown. Example:
                // permissionList {READ_PHONE_STATE}, permissions {READ_PHONE_STATE,
                // WRITE_EXTERNAL_STORAGE}, grantResult {GRANTED, DENIED}. Storage is not listed,
                // so result stays true and onGranted is called.
                boolean result = true;
                if (allGranted(grantResult)) {
                    callback.onGranted();
                } else {
                    // grantResult and permissions are indexed together, so permissions must have
                    // at least as many entries as grantResult.
                    for (int i = 0; i < grantResult.length && result; i++) {
                        if (grantResult[i] != PackageManager.PERMISSION_GRANTED) {
                            Log.e("sswl_sdk", "未授权:" + permissions[i]);
                            // With a null or empty permissionList no denial can match, so any
                            // outcome ends in onGranted. So does an empty grantResult, because the
                            // loop never runs.
                            if (permissionList != null && permissionList.length > 0) {
                                for (String permissionItem : permissionList) {
                                    if (!TextUtils.isEmpty(permissionItem) && permissionItem.equals(permissions[i])) {
                                        result = false;
                                        showRationaleDialog(activity, requestCode, permissions, fromAppAddress, callback);
                                        break;
                                    }
                                }
                            }
                        }
                    }

                    if (result) {
                        callback.onGranted();
                    }
                }
            }
        });

    }


    /**
     * 申请匹配Android SDK 版本的所需权限
     *
     * @param activity       Activity对象
     * @param permission     需申请权限
     * @param requestCode    请求码
     */
    public static void requestPermission(Activity activity, String permission, int requestCode) {
        String[] permissions = new String[]{permission};
        requestPermissionsInternal(activity, permissions, requestCode);
    }

    /**
     * 申请匹配Android SDK 版本的所需权限
     *
     * @param activity       Activity对象
     * @param permissions    需申请权限
     * @param requestCode    请求码
     */
    public static void requestPermissions(Activity activity, String[] permissions, int requestCode) {
        requestPermissionsInternal(activity, permissions, requestCode);
    }

    /**
     * 打印应用所需权限
     */
    public static void logRequestedPermissions(Context context) {
        PackageInfo packageInfo;
        try {
            // The GET_PERMISSIONS flag is what fills requestedPermissions. Each entry is logged as
            // "index-name" on its own line.
            packageInfo = context.getPackageManager().getPackageInfo(context.getPackageName(), PackageManager.GET_PERMISSIONS);
            String[] requestedPermissions = packageInfo.requestedPermissions;

            StringBuilder sb = new StringBuilder();
            for (int i = 0; i < requestedPermissions.length; i++) {
                sb.append(i + "-" + requestedPermissions[i] + "\n");
            }
            Log.i("sswl_sdk", "所需权限：\n" + sb.toString());

        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
    }

    /**
     * 是否为 Android 23 或者更高的版本
     */
    public static boolean isMarshmallowOrAbove() {
        // API 23 is where permissions started being granted at run time rather than at install.
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.M;
    }

    /**
     * 申请手机权限
     *
     * @param activity       Activity对象
     * @param requestCode    请求码
     * @return boolean       是否已经获取过权限
     */
    public static boolean requestPhonePermission(Activity activity, int requestCode) {
        // Returns true if the permission is already held. Otherwise it starts a request and
        // returns false, and the answer arrives in the Activity's onRequestPermissionsResult.
        return requestPermissionsInternal(activity, PHONE_STATE_PERMISSIONS, requestCode);
    }

    /**
     * 是否具有某项权限
     *
     * @param activity       Activity对象
     * @param permission     权限
     * @return boolean       是否已具有某项权限
     */
    @SuppressLint("NewApi")
    public static boolean hasPermission(Activity activity, String permission) {
        // Below API 23 permissions are granted at install time, so the method answers true without
        // asking the system.
        if (!isMarshmallowOrAbove()) {
            return true;
        }
        return ContextCompat.checkSelfPermission(activity, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 是否具有某几项权限
     *
     * @param activity       Activity对象
     * @param permissions    权限列表
     * @return boolean       是否已具有某几项权限
     */
    @SuppressLint("NewApi")
    public static boolean hasPermissions(Activity activity, String[] permissions) {
        if (!isMarshmallowOrAbove()) {
            return true;
        }
        // Stops at the first permission not granted. An empty array returns true.
        for (String permission : permissions) {
            int ret = ContextCompat.checkSelfPermission(activity, permission);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 是否具有某项权限
     *
     * @param context        Context对象
     * @param permission     权限
     * @return boolean       是否具有某项权限
     */
    public static boolean checkPermission(Context context, String permission) {
        // A null or empty name returns false without querying the system.
        if (TextUtils.isEmpty(permission)) {
            return false;
        }
        int result = ContextCompat.checkSelfPermission(context, permission);
        // Any other non-granted value returns false without a log line.
        if (PackageManager.PERMISSION_DENIED == result) {
            Logger.debug(permission + " is denied");
        }
        return PackageManager.PERMISSION_GRANTED == result;
    }

    /**
     * 需申请的权限是否已经全部获取
     *
     * @param grantResults 各申请权限的获取情况
     * @return boolean
     */
    public static boolean allGranted(int[] grantResults) {
        if (grantResults.length == 0) {
            return false;
        }
        // Any single non-granted entry fails the whole set. For example, {GRANTED, DENIED} returns
        // false.
        for (int grantResult : grantResults) {
            if (grantResult != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return true;
    }

    /**
     * 显示权限解释Dialog
     *
     * @param permissions    权限
     * @param message        提示文字
     * @param callback       权限回调
     */
    private static void showRationaleDialog(final Activity activity, final int requestCode, final String[] permissions, final String message, final PermissionCallback callback) {
        boolean canAskAgain = true;
        // canAskAgain turns false at the first denied permission with no rationale, and later
        // entries are not checked. shouldShowRequestPermissionRationale is false once the user
        // picks "don't ask again", so re-asking would show nothing; it is false for a granted
        // permission too, so granted ones are skipped.
        for (int i = 0; i < permissions.length; i++) {
            if (canAskAgain && !hasPermission(activity, permissions[i])) {
                canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        // Building and showing the dialog must happen on the UI thread, which the
        // handleRequestResult* methods ensure before calling here.
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        if (TextUtils.isEmpty(message)) {
            builder.setMessage(String.format("%1$s需要您授予相关的权限才能正常运行哦", getAppName(activity)));
        } else {
            builder.setMessage(message);
        }
        if (canAskAgain) {
            builder.setPositiveButton("继续授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // requestPermissions checks again and asks only for permissions still denied,
                    // under the same requestCode. The answer then returns to the same handler, so
                    // the dialog can repeat until the user grants or quits.
                    requestPermissions(activity, permissions, requestCode);    //重新申请
                }
            });
        } else {
            String appName = getAppName(activity);
            // This text replaces any message the caller supplied, because re-asking is no longer
            // possible.
            builder.setMessage(String.format("%1$s需要您授予相关的权限才能正常运行哦,请到“设置-应用管理-%2$s-权限”设置后重新打开游戏", appName, appName));
            builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    // Opens this app's details page in system settings. No callback fires on this
                    // path, so the app sees the outcome only when it checks again.
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            });
        }
        builder.setNegativeButton("退出", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                // Exiting only dismisses the dialog and reports onDenied. Closing the Activity, if
                // wanted, is left to the callback.
                callback.onDenied();
            }
        });
        // The dialog keeps the builder's default cancelable setting, so dismissing it with Back
        // calls neither onGranted nor onDenied.
        builder.show();
    }

    /**
     * 显示权限解释Dialog
     *
     * @param requestCode    请求码
     * @param permissions    权限列表
     * @param message        默认rationale message
     * @param rationaleMessage 取消按钮文字，为空时显示“退出”
     * @param callback       权限回调
     */
    private static void showRationaleDialogWithNegative(final Activity activity, final int requestCode, final String[] permissions, final String message, final String rationaleMessage, final PermissionCallback callback) {
        // Same short-circuit as above: one denied permission without a rationale sends the user to
        // settings.
        boolean canAskAgain = true;
        for (int i = 0; i < permissions.length; i++) {
            // Same short-circuit as in showRationaleDialog: the first denied permission without a
            // rationale switches the dialog to the settings path.
            if (canAskAgain && !hasPermission(activity, permissions[i])) {
                canAskAgain = ActivityCompat.shouldShowRequestPermissionRationale(activity, permissions[i]);
            }
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(activity);
        builder.setTitle("温馨提示");
        if (TextUtils.isEmpty(message)) {
            builder.setMessage(String.format("%1$s需要您授予相关的权限才能正常运行哦", getAppName(activity)));
        } else {
            builder.setMessage(message);
        }
        if (canAskAgain) {
            builder.setPositiveButton("继续授权", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    requestPermissions(activity, permissions, requestCode);    //重新申请
                }
            });
        } else {
            String appName = getAppName(activity);
            // As in showRationaleDialog, this text overrides the caller's message once re-asking
            // is impossible.
            builder.setMessage(String.format("%1$s需要您授予相关的权限才能正常运行哦,请到“设置-应用管理-%2$s-权限”设置后重新打开游戏", appName, appName));
            builder.setPositiveButton("前往设置", new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    intent.setData(Uri.fromParts("package", activity.getPackageName(), null));
                    activity.startActivity(intent);
                }
            });
        }
        // A null or empty rationaleMessage gives the default exit label.
        String negativeMsg = TextUtils.isEmpty(rationaleMessage) ? "退出" : rationaleMessage;
        builder.setNegativeButton(negativeMsg, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                callback.onDenied();
            }
        });
        builder.show();
    }

    /**
     * 申请帐号权限
     *
     * @param activity       Activity对象
     * @param requestCode    请求码
     */
    public static boolean requestAccountPermission(Activity activity, int requestCode) {
        return requestPermissionsInternal(activity, ACCOUNT_PERMISSIONS, requestCode);
    }

    /**
     * 申请文件存储权限
     */
    public static boolean requestStoragePermission(Activity activity, int requestCode) {
        return requestPermissionsInternal(activity, STORAGE_PERMISSIONS, requestCode);
    }

    /**
     * 检查是否有文件存储权限
     *
     * @param context        Context对象
     * @return boolean       是否具有文件存储权限
     */
    public static boolean hasStoragePermission(Context context) {
        return checkPermission(context, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    /**
     * 是否已获取权限
     *
     * @param context     上下文
     * @param permission  权限
     * @return boolean
     */
    public static boolean isPermissionGranted(Context context, String permission) {
        if (!isMarshmallowOrAbove()) {
            return true;
        }
        return ContextCompat.checkSelfPermission(context, permission) == PackageManager.PERMISSION_GRANTED;
    }

    /**
     * 获取未授权的权限
     */
    @SuppressLint("NewApi")
    public static String[] getDeniedPermissions(Activity activity, String[] permissions) {
        // Returning an empty array below API 23 makes requestPermissionsInternal answer true
        // without asking.
        if (!isMarshmallowOrAbove()) {
            return new String[0];
        }
        List<String> deniedPermissions = new ArrayList<>();
        for (String entry : permissions) {
            int ret = ContextCompat.checkSelfPermission(activity, entry);
            if (ret != PackageManager.PERMISSION_GRANTED) {
                deniedPermissions.add(entry);
            }
        }
        // Returns an empty array rather than null, so callers can test length directly.
        if (deniedPermissions.isEmpty()) {
            return new String[0];
        }
        return deniedPermissions.toArray(new String[deniedPermissions.size()]);
    }

    /**
     * 请求权限
     *
     * @param activity       Activity对象
     * @param permissions    需申请权限
     * @param requestCode    请求码
     * @return boolean       是否已经获取权限
     */
    private static boolean requestPermissionsInternal(Activity activity, String[] permissions, int requestCode) {
        // Only the denied subset is requested. The grant arrays that come back cover that subset,
        // not the full group passed in.
        String[] deniedPermissions = getDeniedPermissions(activity, permissions);
        if (deniedPermissions.length > 0) {
            ActivityCompat.requestPermissions(activity, deniedPermissions, requestCode);
            // false means a request was started, not that the user refused.
            return false;   // 表示没申请到权限
        } else {
            return true;    //  表示已申请过相关权限
        }
    }

    /**
     * 申请手机权限和文件读写权限
     *
     * @param activity       Activity对象
     * @param requestCode    请求码
     * @return boolean       是否已经获取权限
     */
    public static boolean requestPhoneAndStorage(Activity activity, int requestCode) {
        return requestPermissionsInternal(activity, PHONE_AND_STORAGE_PERMISSIONS, requestCode);
    }

    /**
     * 申请所有权限
     */
    public static boolean requestAllPermissions(Activity activity, int requestCode) {
        // Covers all three single groups: phone state, storage and accounts.
        return requestPermissionsInternal(activity, ALL_PERMISSIONS, requestCode);
    }

    /**
     * Unlike hasPermission, this goes through checkPermission and has no API-level check.
     */
    public static boolean hasPhonePermission(Context mAppContext) {
        return checkPermission(mAppContext, Manifest.permission.READ_PHONE_STATE);
    }

    /**
     * Returns "" when the label is empty, and null if the lookup throws. The dialogs insert this
     * value into their messages.
     */
    public static String getAppName(Context context) {
        try {
            CharSequence appName = context.getApplicationInfo().loadLabel(context.getPackageManager());
            return TextUtils.isEmpty(appName) ? "" : appName.toString();
        } catch (Exception e) {
            e.printStackTrace();
        }
        return null;
    }
}
