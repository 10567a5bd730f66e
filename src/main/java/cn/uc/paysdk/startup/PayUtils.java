/*
 * Static helpers for the payment startup path: turning intent extras into JSON for logs, checking
 * required string extras, copying known query-string fields into an intent under SDK extra names,
 * and removing leftover SDK files. cleanupOldFiles drives the file work. It calls
 * updateSdkVersion, which copies entry.xml out of the assets through releaseAssetsTempXml (gated
 * by hasFreeSpace) and parses its version into CommonVars.SDK_VERSION. That version is then
 * compared with the one in the installed entry.xml.
 */
package cn.uc.paysdk.startup;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.StatFs;
import android.text.TextUtils;

import cn.uc.paysdk.common.security.StreamUtil;
import cn.uc.paysdk.config.ConfigReader;
import cn.uc.paysdk.files.FileHelper;
import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.NativeApi;
import cn.uc.paysdk.common.utils.VersionUtil;
import cn.uc.paysdk.log.Logger;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.UnsupportedEncodingException;
import java.net.URLDecoder;
import java.util.List;

import org.json.JSONObject;

public class PayUtils {

	private static final String TAG = "Utils";

	/**
	 * 支付图片的相对路径
	 */
	private static final String PAY_IMAGE_PATH = "images/pay.png";

	private PayUtils() {

	}

	/**
	 * intent对象转json字符串 记录log用
	 */
	public static String intentToJson(Intent intent) {
		// Returns an empty string, not "{}", for a null intent or one without extras.
		if (intent == null) {
			return "";
		}

		Bundle bundle = intent.getExtras();

		if (bundle == null || bundle.size() < 1) {
			return "";
		}

		JSONObject jsonOb = new JSONObject();
		// 获取带类型intent信息
		for (String key : bundle.keySet()) {
			try {
				// Each value is stored as its toString(). Null values are skipped, and a failure
				// on one key is swallowed so the remaining keys are still written.
				if (bundle.get(key) != null) {
					jsonOb.put(key, bundle.get(key).toString());
				}
			} catch (Throwable th) {

			}
		}

		return jsonOb.toString();
	}

	/**
	 * 检查传入的参数中是否有为空的字段
	 */
	public static String checkRequiredParams(Intent intent, String from, List<String> params) {
		String key = "";
		String name = "";
		String errCode = "";
		String requireParam = null;
		// params is a flat list of (extra key, display name, error code) triples, and size() / 3
		// drops a trailing partial triple: 7 entries give 2 triples. The first missing or empty
		// extra is reported through markFail with its error code, and its name is returned; null
		// means every extra passed.
		for (int i = 0; i < params.size() / 3; i++) {
			key = params.get(i * 3);
			name = params.get(1 + i * 3);
			errCode = params.get(2 + i * 3);

			if (!intent.hasExtra(key)) {
				Logger.markFail(from, errCode, "");
				requireParam = name;
				break;
			}

			// 防止参数初始值异常
			if (TextUtils.isEmpty(intent.getStringExtra(key))) {
				// Also reached when the extra exists but is not a String, because getStringExtra
				// then returns null.
				Logger.markFail(from, errCode, "");
				requireParam = name;
				break;
			}

			DebugLog.debug(TAG, "检查参数是否为空->key:" + key + " name:" + name);
		}
		return requireParam;
	}

	/**
	 * 清理老版本残留文件
	 */
	public static void cleanupOldFiles(Context context) {
		// 查找 Assets 里的版本号
		updateSdkVersion(context);
		// By this point SDK_VERSION has been refreshed from the assets' entry.xml when it had a
		// version, so the comparison below uses that value.
		String sdkPath = context.getFilesDir().getAbsolutePath() + File.separator + "UCPaySDK";
		String prevJarLoadXmlPath = sdkPath + File.separator + "jars" + File.separator + "entry.xml";

		// The old pay image is deleted on every call, before any version check.
		String payImagePath = context.getFilesDir().getAbsolutePath() + File.separator + PAY_IMAGE_PATH;
		File f = new File(payImagePath);
		if (f.exists()) {
			f.delete();
		}

		String value = FileHelper.readVersion(prevJarLoadXmlPath);
		// There are three outcomes. With no readable version, only the native library is deleted.
		// A newer SDK version (positive versionCompare) deletes the whole UCPaySDK directory and
		// then the library. An equal or older version returns and keeps both.
		if (!TextUtils.isEmpty(value)) {
			// sdk版本号大于文件中版本号则删除整个UCPaySDK文件夹
			if (VersionUtil.versionCompare(CommonVars.SDK_VERSION, value) > 0) {
				FileHelper.delete(sdkPath);
			} else {
				return; // 当前版本不高于文件中的版本则不删除so
			}
		}

		FileHelper.delete(NativeApi.getSoFullPath(context));
	}

	/**
	 * 解析url中参数暴露的字段
	 */
	public static void parseQueryParams(String url, Intent intent) {
		if (TextUtils.isEmpty(url)) {
			return;
		}

		// Takes a bare query string; the empty segment between "a=1&&b=2" is skipped.
		String[] pairs = url.split("\\&");

		for (String pair : pairs) {
			if (TextUtils.isEmpty(pair)) {
				continue;
			}

			applyQueryParam(pair, intent);
		}

	}

	/**
	 * 判断内存是否具备所需大小
	 *
	 * @param context
	 * @param requireSize
	 *            所需空间大小，单位M
	 */
	public static boolean hasFreeSpace(Context context, int requireSize) {
		double freeSize = getAvailableStorageMb(context);

		// The comparison is strict: with exactly 1.0 MB free, hasFreeSpace(context, 1) is false.
		return freeSize > requireSize;
	}

	private static boolean releaseAssetsTempXml(Context context, String xmlPath) {
		DebugLog.debug("releaseAssetsTempXml", "==releaseAssetsTempXml==");
		if (!hasFreeSpace(context, 1)) {
			Logger.markError("init", "init.module_no_space", CommonVars.GAME_ID);
			DebugLog.warn("releaseAssetsTempXml", "内存不足，读取Assets目录entry.xml配置文件失败!");
			return false;
		}

		byte[] buff = new byte[1024];
		InputStream is = null;
		FileOutputStream fos = null;
		try {
			String jarsDir = "UCPaySDK" + File.separator + "jars";
			is = context.getAssets().open(jarsDir + File.separator + "entry.xml");

			File finalTarget = new File(xmlPath);
			// Parent directories are created first, and an existing file is replaced rather than
			// appended to.
			if (!finalTarget.getParentFile().exists()) {
				finalTarget.getParentFile().mkdirs();
			}

			if (finalTarget.exists()) {
				finalTarget.delete(); // 删除旧的配置文件
			}
			finalTarget.createNewFile();
			fos = new FileOutputStream(finalTarget);
			int count = 0;
			while ((count = is.read(buff)) > 0) {
				fos.write(buff, 0, count);
			}
			is.close();
			fos.close();
		} catch (IOException e) {
			Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
			DebugLog.error("releaseAssetsTempXml", "读取Assets目录entry.xml配置文件失败!");
			return false;
		} catch (RuntimeException e) {
			Logger.markError("init", "init.module_xml_parse_error", CommonVars.GAME_ID);
			e.printStackTrace();
			return false;
		} finally {
			StreamUtil.close(is);
			StreamUtil.close(fos);
		}
		return true;
	}

	/**
	 * 更新当前sdk号
	 */
	private static void updateSdkVersion(Context context) {
		try {
			// 先拷贝assets里entry.xml到AssetsTemp下
			String xmlPath = context.getFilesDir().getAbsolutePath() + File.separator + "AssetsTemp" + File.separator + "entry.xml";
			// SDK_VERSION is overwritten only when the copy succeeded and the parsed version is
			// non-empty; otherwise it keeps its previous value.
			boolean isReleaseSuccess = releaseAssetsTempXml(context, xmlPath);
			if (isReleaseSuccess) {
				ConfigReader configReader = new ConfigReader();
				configReader.parse(xmlPath);
				// 如果版本号存在覆盖老的
				String baseVersion = configReader.getVersion();
				if (!TextUtils.isEmpty(baseVersion)) {
					CommonVars.SDK_VERSION = baseVersion;
				}
			}
			// 删掉AssetsTemp目录下entry.xml
			FileHelper.delete(xmlPath);
		} catch (Exception e) {
			DebugLog.error("updateSdkVersion", "读取原始版本失败");
		}
	}

	/**
	 * 普通字符串提取需要的参数，url decode
	 */
	private static void applyQueryParam(String pair, Intent intent) {
		final String GAME_ID = "game_id";
		final String ORDER_ID = "order_id";
		final String USER_ID = "user_id";
		final String PRD_NAME = "prd_name";
		final String ORDER_AMT = "order_amt";
		final String NOTIFY_URL = "notify_url";
		final String ATTACH_INFO = "attach_info";

		String value = null;
		// Only pairs that split into exactly two parts are used: "k=" splits to one part and
		// "k=a=b" to three, so both are ignored. Keys match case-insensitively, order_id, prd_name
		// and order_amt are stored as cp_order_id, product_name and order_amount, and only
		// prd_name is URL-decoded.
		String[] keyPair = pair.split("\\=");

		if (keyPair.length != 2) {
			return;
		}

		// A key repeated in the query overwrites the earlier value, because putExtra replaces it.
		if (keyPair[0].equalsIgnoreCase(GAME_ID)) {
			intent.putExtra(GAME_ID, keyPair[1]);
		} else if (keyPair[0].equalsIgnoreCase(ORDER_ID)) {
			intent.putExtra("cp_order_id", keyPair[1]);
		} else if (keyPair[0].equalsIgnoreCase(USER_ID)) {
			intent.putExtra(USER_ID, keyPair[1]);
		} else if (keyPair[0].equalsIgnoreCase(PRD_NAME)) {
			try {
				value = URLDecoder.decode(keyPair[1], "UTF-8");
				intent.putExtra("product_name", value);
			} catch (UnsupportedEncodingException e) {
				// 解码异常则不加入此参数
				e.printStackTrace();
			}
		} else if (keyPair[0].equalsIgnoreCase(ORDER_AMT)) {
			intent.putExtra("order_amount", keyPair[1]);
		} else if (keyPair[0].equalsIgnoreCase(NOTIFY_URL)) {
			intent.putExtra(NOTIFY_URL, keyPair[1]);
		} else if (keyPair[0].equalsIgnoreCase(ATTACH_INFO)) {
			intent.putExtra(ATTACH_INFO, keyPair[1]);
		}

	}

	private static double getAvailableStorageMb(Context context) {
		String path = context.getFilesDir().getPath();

		StatFs stat = new StatFs(path);

		long blockSize = stat.getBlockSize();

		long availableBlocks = stat.getAvailableBlocks();

		final int MBytes = 1024 * 1024;

		// Block count times block size is computed as a long before dividing by 1048576.0: 262144
		// blocks of 4096 bytes give 1024.0 MB.
		return (availableBlocks * blockSize) / (double) MBytes;

	}
}
