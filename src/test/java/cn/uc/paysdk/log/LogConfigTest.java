/*
 * Checks LogConfig against a Robolectric application context: its seven numeric limits and its
 * debug flag. It checks their defaults and that set values are read back from the "logconfig"
 * shared preferences by a fresh instance. It also covers the two ways debug turns on, the static
 * CommonVars.debugMode flag and a "logconfig" file in the external files folder. setUp clears the
 * static flag before each test because the flag-file case leaves it on.
 */
package cn.uc.paysdk.log;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;

import cn.uc.paysdk.common.CommonVars;

import java.io.File;
import java.io.FileOutputStream;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class LogConfigTest {
	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// CommonVars.debugMode is static and outlives a test; the flag-file test ends with it set
		// to true.
		CommonVars.debugMode = false;
	}

	// Each setting has its default until set, then reads back what was set, in a new LogConfig too.
	@Test
	public void settingsRoundTripThroughThePreferences() {
		LogConfig config = new LogConfig(context);
		// The order follows settings(): external limit, internal limit, upload level, max file
		// size, storage days, action-log count, file number.
		assertArrayEquals(new int[] { 1048576, 1048576, 3, 2048, 3, 0, 100 }, settings(config));
		assertFalse(config.isDebugEnabled());

		config.setExternalStorageLimit(11);
		config.setInternalStorageLimit(12);
		config.setUploadLevel(1);
		config.setMaxLogFileSize(14);
		config.setMaxStorageDays(15);
		config.setMaxLogCountOfActionLogFile(16);
		config.setMaxLogFileNumber(17);
		config.setDebug(true);

		// A second instance has no state of its own, so matching values prove they were stored in
		// the preferences.
		LogConfig reread = new LogConfig(context);
		assertArrayEquals(new int[] { 11, 12, 1, 14, 15, 16, 17 }, settings(reread));
		assertTrue(reread.isDebugEnabled());
		// Reads the stored preference directly to pin the file name "logconfig" and the key
		// "uploadLevel"; -1 would mean the key is absent.
		assertEquals(1, context.getSharedPreferences("logconfig", Context.MODE_PRIVATE).getInt("uploadLevel", -1));
	}

	// Debug is on by the static flag, or by a "logconfig" file in the external files folder that
	// holds debug=true within its first 100 bytes; the file also turns the static flag on.
	@Test
	public void debugIsEnabledByTheStaticFlagOrTheFlagFile() throws Exception {
		LogConfig config = new LogConfig(context);
		CommonVars.debugMode = true;
		assertTrue(config.isDebugEnabled());
		CommonVars.debugMode = false;

		File flagFile = new File(context.getExternalFilesDir(null), "logconfig");
		write(flagFile, "debug=false");
		assertFalse(config.isDebugEnabled());
		// The padding is 100 spaces, so debug=true starts at byte 100, just past the part that is
		// read.
		write(flagFile, String.format("%100s", "") + "debug=true");
		assertFalse(config.isDebugEnabled());
		// debug=true need not be on the first line, as long as it lies within the first 100 bytes.
		write(flagFile, "level=2\ndebug=true");
		assertTrue(config.isDebugEnabled());
		assertTrue(CommonVars.debugMode);
	}

	private static int[] settings(LogConfig config) {
		return new int[] { config.getExternalStorageLimit(), config.getInternalStorageLimit(), config.getUploadLevel(),
				config.getMaxLogFileSize(), config.getMaxStorageDays(), config.getMaxLogCountOfActionLogFile(),
				config.getMaxLogFileNumber() };
	}

	/**
	 * FileOutputStream truncates, so each call replaces the whole flag file.
	 */
	private static void write(File file, String text) throws Exception {
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
	}
}
