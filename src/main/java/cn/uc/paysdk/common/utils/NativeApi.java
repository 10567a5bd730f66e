/*
 * Builds the full path of the SDK's native library file, which sits directly in the app's private
 * files folder, so a Context is needed to find it.
 */
package cn.uc.paysdk.common.utils;

import android.content.Context;

import java.io.File;

public class NativeApi {

	private static final String SO_NAME = "libpaysdk.so";

	/**
	 * Where the SDK's native library is unpacked: the app's files folder, beside (not inside) the
	 * UCPaySDK folder.
	 */
	public static String getSoFullPath(Context context) {
		return context.getFilesDir().getAbsolutePath() + File.separator + SO_NAME;
	}
}
