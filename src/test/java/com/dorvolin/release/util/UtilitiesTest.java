/*
 * Tests the SDK utilities through their static calls under Robolectric. It covers PermissionUtil's
 * check, request and result handling with its dialogs, DeviceInfo's device id kept through
 * FileUtils, and FileUtils text round-trips. It also covers ResourceHelper metadata, ToastUtils
 * and the notify-order list in UserPrefs. Each test builds its own activity or uses the shared
 * application, and sets permissions, storage state and the package manager's rationale flag
 * through shadows before the call under test.
 */
package com.dorvolin.release.util;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.pm.PackageManager;
import android.os.Environment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

/** The SDK utilities that have public calls. */
@RunWith(RobolectricTestRunner.class)
public class UtilitiesTest {

    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void permissionUtilChecksRequestsAndHandlesTheResult() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] phone = {Manifest.permission.READ_PHONE_STATE};
        assertFalse(PermissionUtil.hasPhonePermission(activity));
        // Without the permission, requestPhonePermission returns false and requests it with the
        // given request code 7.
        assertFalse(PermissionUtil.requestPhonePermission(activity, 7));
        ShadowActivity.PermissionsRequest request = shadowOf(activity).getLastRequestedPermission();
        assertEquals(7, request.requestCode);
        assertArrayEquals(phone, request.requestedPermissions);

        final List<String> results = new ArrayList<>();
        PermissionUtil.PermissionCallback callback = new PermissionUtil.PermissionCallback() {
            @Override public void onGranted() { results.add("granted"); }
            @Override public void onDenied() { results.add("denied"); }
        };
        // A denied result shows a dialog and calls neither onGranted nor onDenied yet.
        PermissionUtil.handleRequestResult(activity, 7, phone, new int[]{PackageManager.PERMISSION_DENIED}, null, callback);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertTrue(results.isEmpty());

        shadowOf(app).grantPermissions(phone);
        // Once the permission is granted on the shadow application, requestPhonePermission returns
        // true, and a granted result calls onGranted.
        assertTrue(PermissionUtil.requestPhonePermission(activity, 7));
        PermissionUtil.handleRequestResult(activity, 7, phone, new int[]{PackageManager.PERMISSION_GRANTED}, null, callback);
        assertEquals("granted", results.get(0));
    }

    @Test
    public void permissionUtilAsksAgainForAPermissionDeniedOnceAndGrantsNoCancelledRequest() {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        String[] both = {Manifest.permission.READ_PHONE_STATE, Manifest.permission.GET_ACCOUNTS};
        // The first permission is granted and the second denied but flagged to show a rationale,
        // so handling the result offers a dialog with the asserted positive-button text.
        shadowOf(app).grantPermissions(both[0]);
        shadowOf(app.getPackageManager()).setShouldShowRequestPermissionRationale(both[1], true);
        final List<String> results = new ArrayList<>();
        PermissionUtil.PermissionCallback callback = new PermissionUtil.PermissionCallback() {
            @Override public void onGranted() { results.add("granted"); }
            @Override public void onDenied() { results.add("denied"); }
        };
        PermissionUtil.handleRequestResult(activity, 7, both, new int[]{PackageManager.PERMISSION_GRANTED, PackageManager.PERMISSION_DENIED}, null, callback);
        assertEquals("继续授权", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
        // an interrupted request answers with empty arrays
        PermissionUtil.handleRequestResult(activity, 7, new String[0], new int[0], null, callback);
        assertTrue(results.isEmpty());
    }

    @Test
    public void deviceIdIsKeptInTheAppFileAndOnTheSdCard() {
        shadowOf(app).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // The storage permission and a mounted card let getDeviceId keep a copy on external
        // storage as well as in the app file.
        String id = DeviceInfo.getDeviceId(app);
        assertEquals(32, id.length());
        assertEquals(id, DeviceInfo.getDeviceId(app));
        // The app file is named by the MD5 hex of a fixed key. Deleting it leaves the external
        // copy, from which the same id is read and the app file is written again.
        assertTrue(app.deleteFile(DigestUtils.md5Hex("min77_sdk_deviceId")));
        assertEquals(id, DeviceInfo.getDeviceId(app));
        assertEquals(id, FileUtils.readFile(app, DigestUtils.md5Hex("min77_sdk_deviceId")));
    }

    @Test
    public void fileTextWithCharactersAcrossTheReadChunksComesBackWhole() {
        // 200 copies of a three-byte UTF-8 character (600 bytes), so decoding each chunk of a
        // chunked read separately could split a character at a chunk boundary.
        String text = new String(new char[200]).replace('\0', '汉');
        assertTrue(FileUtils.writeFile(app, "text", text));
        assertEquals(text, FileUtils.readFile(app, "text"));
    }

    @Test
    public void metaDataIsNullWhereTheManifestDeclaresNone() {
        // The test manifest declares no meta-data, so the lookup yields null rather than throwing.
        assertNull(ResourceHelper.getApplicationMetaData(app, "key"));
    }

    @Test
    public void toastsShowOnlyOnAnActivity() {
        // A plain application context gets no toast; only an activity does.
        ToastUtils.showToast(app, "not shown");
        assertEquals(0, ShadowToast.shownToastCount());
        ToastUtils.showToast(Robolectric.buildActivity(Activity.class).setup().get(), "shown");
        assertEquals("shown", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void userPrefsKeepTheNotifyOrders() {
        // The duplicate 123 is kept once, and the list returned has 12 before 123; removal drops
        // just the named entry.
        UserPrefs.addNotifyOrder(app, "123");
        UserPrefs.addNotifyOrder(app, "12");
        UserPrefs.addNotifyOrder(app, "123");
        assertArrayEquals(new String[]{"12", "123"}, UserPrefs.getNotifyOrders(app));
        UserPrefs.removeNotifyOrder(app, "12");
        assertArrayEquals(new String[]{"123"}, UserPrefs.getNotifyOrders(app));
    }
}
