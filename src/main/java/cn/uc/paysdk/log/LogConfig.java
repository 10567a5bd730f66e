/*
 * Keeps the logging settings in a private SharedPreferences file named "logconfig". Every getter
 * reopens that file and returns the stored value or the matching DEFAULT_ constant. Every setter
 * writes one key and commits it synchronously, so a later getter call from any instance sees the
 * new value. isDebugEnabled combines the shared CommonVars.debugMode flag, the stored isDebug key
 * and a flag file in the app's external files directory, and the file check can itself switch the
 * shared flag on.
 */
package cn.uc.paysdk.log;

import android.content.Context;
import android.content.SharedPreferences;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.shell.BuildConfig;

import java.io.File;
import java.io.FileInputStream;

public class LogConfig {
	/**
	 * Both storage limits default to 1024 * 1024 = 1048576 until a value is stored under the
	 * matching key.
	 */
	public static final int DEFAULT_EXTERNAL_STORAGE_LIMIT = 1 * 1024 * 1024; // 1M
	public static final int DEFAULT_INTERNAL_STORAGE_LIMIT = 1 * 1024 * 1024; // 1M
	public static final int DEFAULT_UPLOAD_LEVEL = 3;
	/**
	 * Default for the maxLogFileSize key, 2 * 1024 = 2048; LogHandlerFactory passes this setting
	 * to LogUploadSink, as it passes the action-log count below to LogCountSink.
	 */
	public static final int DEFAULT_MAX_LOG_FILE_SIZE = 2 * 1024;
	public static final int DEFAULT_MAX_STORAGE_DAYS = 3;
	public static final int DEFAULT_MAX_ACTION_LOG_COUNT = 0;
	public static final int DEFAULT_MAX_LOG_FILE_NUMBER = 100;

	/**
	 * One preferences file holds every key below, and isDebugEnabled also passes this name to
	 * hasDebugFlagFile as the flag file's name.
	 */
	private static final String PREFS_NAME = "logconfig";
	private static final String KEY_EXTERNAL_STORAGE_LIMIT = "externalStorageLimit";
	private static final String KEY_INTERNAL_STORAGE_LIMIT = "internalStorageLimit";
	private static final String KEY_IS_DEBUG = "isDebug";
	private static final String KEY_UPLOAD_LEVEL = "uploadLevel";
	private static final String KEY_MAX_LOG_FILE_SIZE = "maxLogFileSize";
	private static final String KEY_MAX_STORAGE_DAYS = "maxStorageDays";
	private static final String KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE = "maxLogCountOfActionLogFile";
	private static final String KEY_MAX_LOG_FILE_NUMBER = "maxLogFileNumber";

	/**
	 * Within this class it is only the fallback for the isDebug key when that key was never
	 * written.
	 */
	public static final boolean DEBUG_MODE = BuildConfig.DEBUG_MODE;

	private final Context context;

	public LogConfig(Context context) {
		this.context = context;
	}

	/**
	 * 判断是否存在debug文件用于打日志
	 */
	private boolean hasDebugFlagFile(Context context, String configName) {
		// Returns true only when <externalFilesDir>/<configName> can be read and its leading bytes
		// contain "debug=true"; a missing directory, a missing or unreadable file, or any
		// exception gives false.
		FileInputStream fis = null;
		boolean result = false;
		File externalFileDir = context.getExternalFilesDir(null);
		// Without an external files directory (for example when external storage is unavailable)
		// no flag file can exist, so nothing is opened.
		if (externalFileDir == null || !externalFileDir.exists()) {
			return false;
		}

		String modeConfigPath = externalFileDir.getPath() + File.separator + configName;
		try {
			// 配置文件内容包含debug=true则认为是debug模式
			fis = new FileInputStream(modeConfigPath);
			int available = fis.available();
			if (available > 0) {
				// 读取前100个字节
				int size = available > 100 ? 100 : available;
				// The buffer is sized from available() and capped at 100: with 250 bytes available
				// only the first 100 are read, so "debug=true" must lie in that prefix.
				byte[] buffer = new byte[size];
				fis.read(buffer);
				String configs = new String(buffer, "UTF-8");
				if (configs.contains("debug=true")) {
					result = true;
					// Also sets the shared flag, so later isDebugEnabled calls return true at the
					// first check without reading preferences or this file again.
					CommonVars.debugMode = true;
				}
			}
		} catch (Exception e) {
			// 没有sd卡/sd卡读错误/文件内容不正确
		} finally {
			StreamUtil.close(fis);
		}

		return result;
	}

	public int getExternalStorageLimit() {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return preferences.getInt(KEY_EXTERNAL_STORAGE_LIMIT, DEFAULT_EXTERNAL_STORAGE_LIMIT);
	}

	public void setExternalStorageLimit(int externalStorageLimit) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_EXTERNAL_STORAGE_LIMIT, externalStorageLimit);
		// commit() writes synchronously; its boolean result is not checked, and every setter below
		// works the same way.
		editor.commit();
	}

	public void setDebug(boolean isDebug) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putBoolean(KEY_IS_DEBUG, isDebug);
		editor.commit();
	}

	public int getInternalStorageLimit() {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return preferences.getInt(KEY_INTERNAL_STORAGE_LIMIT, DEFAULT_INTERNAL_STORAGE_LIMIT);
	}

	public void setInternalStorageLimit(int internalStorageLimit) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_INTERNAL_STORAGE_LIMIT, internalStorageLimit);
		editor.commit();
	}

	public void setUploadLevel(int uploadLevel) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_UPLOAD_LEVEL, uploadLevel);
		editor.commit();
	}

	/**
	 * Checks run in order with short-circuiting: the static flag first, then the stored isDebug
	 * value (DEBUG_MODE when unset), and the file only when both are false. A false stored by
	 * setDebug(false) therefore still lets the flag file turn debug on.
	 */
	public boolean isDebugEnabled() {
		return CommonVars.debugMode
				|| context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE).getBoolean(KEY_IS_DEBUG, DEBUG_MODE)
				|| hasDebugFlagFile(context, PREFS_NAME);
	}

	public int getUploadLevel() {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		// Read on every call, so a new setUploadLevel value applies to the next record
		// LogHandlerFactory handles.
		return preferences.getInt(KEY_UPLOAD_LEVEL, DEFAULT_UPLOAD_LEVEL);
	}

	public void setMaxLogFileSize(int maxLogFileSize) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_MAX_LOG_FILE_SIZE, maxLogFileSize);
		editor.commit();
	}

	public int getMaxLogFileSize() {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return preferences.getInt(KEY_MAX_LOG_FILE_SIZE, DEFAULT_MAX_LOG_FILE_SIZE);
	}

	public void setMaxStorageDays(int maxStorageDays) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_MAX_STORAGE_DAYS, maxStorageDays);
		editor.commit();
	}

	public int getMaxStorageDays() {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return preferences.getInt(KEY_MAX_STORAGE_DAYS, DEFAULT_MAX_STORAGE_DAYS);
	}

	public void setMaxLogCountOfActionLogFile(int maxActionLogCount) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE, maxActionLogCount);
		editor.commit();
	}

	public int getMaxLogCountOfActionLogFile() {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return preferences.getInt(KEY_MAX_LOG_COUNT_OF_ACTION_LOG_FILE, DEFAULT_MAX_ACTION_LOG_COUNT);
	}

	public void setMaxLogFileNumber(int maxLogFileNumber) {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = preferences.edit();
		editor.putInt(KEY_MAX_LOG_FILE_NUMBER, maxLogFileNumber);
		editor.commit();
	}

	public int getMaxLogFileNumber() {
		SharedPreferences preferences = context.getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);

		return preferences.getInt(KEY_MAX_LOG_FILE_NUMBER, DEFAULT_MAX_LOG_FILE_NUMBER);
	}
}
