/*
 * Device and file helpers layered on BaseMethod. They build a hashed device identifier, hand APK
 * install requests to the update engine on the main thread, measure files, relay download progress
 * to Unity, and copy files described by a JSON request. copyFile ties two helpers together: once
 * FileCopier succeeds it reports the copied file's size through GetFileSize, and on failure it
 * reports 0.
 */
package my.alvinex.common.base;

import android.Manifest;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Handler;
import android.os.Message;
import android.provider.Settings;
import android.support.v4.content.ContextCompat;
import android.telephony.TelephonyManager;
import android.util.Log;

import com.unity3d.player.UnityPlayer;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;

import my.alvinex.common.bridge.ActivityRouter;
import my.alvinex.common.update.manager.InstallTask;
import my.alvinex.common.update.manager.engine.UpdateEngine;
import com.dorvolin.release.util.Logger;
import com.dorvolin.release.util.IoUtils;
import my.alvinex.common.util.FileCopier;

import org.json.JSONException;
import org.json.JSONObject;

public class OldMethod extends BaseMethod {
	/** 获取手机唯一标识码 */
	public String getAndroidID() {
		// Stays empty if any step throws, so callers get "" rather than an exception when the hash
		// cannot be built.
		String deviceID = "";
		try {
			TelephonyManager tm = (TelephonyManager) this.getSystemService(Context.TELEPHONY_SERVICE);
			String tmDevice = "";
			if (ContextCompat.checkSelfPermission(this, Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
				// 如果获取不到权限，设为空字符
			} else {
				tmDevice = tm.getDeviceId();
			}
			String androidId = Settings.Secure.getString(getContentResolver(), Settings.Secure.ANDROID_ID);
			// A fixed "35" prefix followed by thirteen digits, each the length of one Build field
			// modulo 10; for example a MODEL of "ABCDEFGHIJK" (11 characters) contributes the
			// digit 1.
			String m_szDevIDShort = "35" + (Build.BOARD.length() % 10) + (Build.BRAND.length() % 10)
					+ (Build.CPU_ABI.length() % 10) + (Build.DEVICE.length() % 10) + (Build.DISPLAY.length() % 10)
					+ (Build.HOST.length() % 10) + (Build.ID.length() % 10) + (Build.MANUFACTURER.length() % 10)
					+ (Build.MODEL.length() % 10) + (Build.PRODUCT.length() % 10) + (Build.TAGS.length() % 10)
					+ (Build.TYPE.length() % 10) + (Build.USER.length() % 10);
			// The telephony part is empty when READ_PHONE_STATE is not granted, so the hash then
			// depends only on the Build digits and ANDROID_ID.
			String uniqueId = tmDevice + m_szDevIDShort + androidId;

			MessageDigest digest = null;
			try {
				digest = MessageDigest.getInstance("MD5");
			} catch (NoSuchAlgorithmException e) {
				Logger.error("没有转换md5方法异常", e);
			}
			digest.update(uniqueId.getBytes(), 0, uniqueId.length());
			byte[] bytes = digest.digest();
			StringBuilder md5Id = new StringBuilder();
			// Hex-encodes each digest byte to two characters: values 0 to 15 get a leading zero,
			// so byte 0x0A becomes "0a" and, after upper-casing, "0A"; the 16 MD5 bytes give 32
			// characters.
			for (int i = 0; i < bytes.length; i++) {
				int value = bytes[i] & 0xFF;
				if (value <= 0 * 16 + 15) {
					md5Id.append("0");
				}
				md5Id.append(Integer.toHexString(value));
			}
			deviceID += md5Id.toString().toUpperCase();
		} catch (Exception e) {
		}

		return deviceID;
	}

	/** 安卓升级包 */
	public void onUpdateClick(String versionCode, String version) {

		// The Handler is bound to the main looper, so install runs on the UI thread even when this
		// method is called from another thread; the payload is "versionCode#version", e.g.
		// "12#1.2.0".
		Handler handler = new Handler(getMainLooper()) {
			@Override
			public void handleMessage(Message msg) {
				// 安装安卓包
				UpdateEngine.getInstance(InstallTask.class).install(msg.obj.toString());
				super.handleMessage(msg);
			}

		};
		Message message = new Message();
		message.obj = versionCode + "#" + version;
		handler.sendMessage(message);
	}

    public long GetFileSize(String path) {
        long size = 0;
        File f = new File(path);
        if (f.exists()) {
            FileInputStream fis = null;
            try {
                fis = new FileInputStream(f);
                // available() serves as the size here; the result stays 0 when the file is missing
                // or reading fails, and the stream is closed in every case.
                size = fis.available();
            }
            catch (FileNotFoundException e) {
                Logger.error(path + "未找到", e);
            }
            catch (IOException e) {
                Logger.error("获取文件大小异常" + path, e);
            }
            finally {
                IoUtils.closeQuietly(fis);
            }
        }
        return size;
    }

/** 更新包下载进度 */
    public static void DownLoadingAPK(float present) {
		// Progress goes to Unity as the float's string form, e.g. 0.5f becomes "0.5";
		// SendPercentCallback below formats its value the same way.
		ActivityRouter.send(ActivityRouter.DOWNLOAD_APK_CALLBACK, String.valueOf(present));
    }
    @Override
    public void init() {
    }

	public static void SendPercentCallback(float percent) {
		ActivityRouter.send(ActivityRouter.PERCENT_CALLBACK, String.valueOf(percent));
	}
    public void copyFile(String sourceAndTargetPath) {
		try {
			// Expects a JSON object with string fields SourcePath and TargetPath; bad JSON or a
			// missing field is only logged, and no Unity message is sent.
			JSONObject json = new JSONObject(sourceAndTargetPath);
			final String sourcePath = json.getString("SourcePath");
			final String targetPath = json.getString("TargetPath");
			FileCopier fileCopier = FileCopier.create(OldMethod.this);
			fileCopier.setCallback(new FileCopier.CopyCallback() {
				@Override
				public void onSuccess() {
					// The size is measured from the target path after the copy reports success; on
					// failure Unity receives "0" through the same FILE_SIZE_METHOD.
					long size = GetFileSize(targetPath);
					UnityPlayer.UnitySendMessage(ActivityRouter.UNITY_OBJECT_NAME, ActivityRouter.FILE_SIZE_METHOD,
							String.valueOf(size));
				}

				@Override
				public void onFailure(String errorMessage) {
					UnityPlayer.UnitySendMessage(ActivityRouter.UNITY_OBJECT_NAME, ActivityRouter.FILE_SIZE_METHOD,
							String.valueOf(0));
				}
			});
			fileCopier.copy(sourcePath, targetPath);
		} catch (JSONException jsonException) {
			Log.e("ActivityZ", "++++++++++++++++++++++进入游戏exception+++++++++++++++++++++++++++" + jsonException.getMessage());
		}
	}
}
