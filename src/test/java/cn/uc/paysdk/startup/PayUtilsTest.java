/*
 * Checks the static PayUtils helpers on a Robolectric context. It covers turning intent extras
 * into JSON, checking required keys in triples, mapping query strings onto extras, free-space
 * checks and clean-up of an older installed SDK. Free space comes from ShadowStatFs stats
 * registered for the files folder. Failures are read back from the "paysdk" log tag, where Logger
 * marks them. setUp clears the static CommonVars that these helpers read and write.
 */
package cn.uc.paysdk.startup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.content.Intent;

import cn.uc.paysdk.common.CommonVars;
import cn.uc.paysdk.common.utils.NativeApi;

import java.io.File;
import java.io.FileOutputStream;
import java.util.Arrays;
import java.util.List;

import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowStatFs;

@RunWith(RobolectricTestRunner.class)
public class PayUtilsTest {
	/**
	 * The exact number of blocks in 1 MB, so one block more crosses the line that hasFreeSpace
	 * checks.
	 */
	private static final int ONE_MB_OF_BLOCKS = 1024 * 1024 / ShadowStatFs.BLOCK_SIZE;

	private Context context;
	private File filesDir;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		filesDir = context.getFilesDir();
		// Static state is reset each time: SDK_VERSION starts as "" so a test can tell whether
		// cleanup set it.
		CommonVars.debugMode = false;
		CommonVars.SDK_VERSION = "";
	}

	private void setFreeBlocks(int blocks) {
		// Registers 100000 total blocks with the given number free and available, for the files
		// folder path that PayUtils measures.
		ShadowStatFs.registerStats(filesDir.getPath(), 100000, blocks, blocks);
	}

	private static File write(File file, String text) throws Exception {
		// Creates missing folders so nested paths such as UCPaySDK/jars can be written directly.
		file.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(file);
		out.write(text.getBytes("UTF-8"));
		out.close();
		return file;
	}

	/** The single marked failure or error, as Logger wrote it. */
	private static String marked() {
		// Asserts there is exactly one "paysdk" entry, so a second mark or no mark fails the test.
		List<ShadowLog.LogItem> items = ShadowLog.getLogsForTag("paysdk");
		assertEquals(1, items.size());
		return items.get(0).msg;
	}

	// The extras as a JSON object of strings; no intent or no extras give "".
	@Test
	public void intentToJsonGivesTheExtrasAsStrings() throws Exception {
		// The null extra is left out and the int 6 becomes the string "6", leaving two keys.
		Intent intent = new Intent().putExtra("game_id", "42").putExtra("amount", 6).putExtra("none", (String) null);
		JSONObject json = new JSONObject(PayUtils.intentToJson(intent));
		assertEquals(2, json.length());
		assertEquals("42", json.get("game_id"));
		assertEquals("6", json.get("amount"));
		assertEquals("", PayUtils.intentToJson(new Intent()));
		assertEquals("", PayUtils.intentToJson(null));
	}

	// The name of the first missing key, marked as a failure with its error code.
	@Test
	public void checkRequiredParamsNamesAndMarksTheFirstMissingKey() {
		Intent intent = new Intent().putExtra("game_id", "42");
		// The list is read as triples of key, name and error code; game_id is present, so order_id
		// is the first one missing, giving "Order" and code e2, and user_id is never reached.
		List<String> params = Arrays.asList("game_id", "Game", "e1", "order_id", "Order", "e2", "user_id", "User", "e3");
		assertEquals("Order", PayUtils.checkRequiredParams(intent, "pay", params));
		assertEquals("fail from=pay code=e2 extra=", marked());
	}

	// An empty value fails like a missing key; with every key set the result is null and nothing is
	// marked; entries past the last whole triple are not checked.
	@Test
	public void checkRequiredParamsFailsOnEmptyAndIgnoresLeftovers() {
		// The user_id key exists, but its empty value counts as missing.
		Intent intent = new Intent().putExtra("game_id", "42").putExtra("user_id", "");
		assertEquals("User", PayUtils.checkRequiredParams(intent, "pay", Arrays.asList("game_id", "Game", "e1", "user_id", "User", "e3")));
		assertEquals("fail from=pay code=e3 extra=", marked());
		// Cleared so that marked() and the emptiness check below see only the second call.
		ShadowLog.clear();
		intent.putExtra("user_id", "u1");
		// The trailing "order_id" does not make a whole triple, so it is never checked, even
		// though that extra is absent.
		assertNull(PayUtils.checkRequiredParams(intent, "pay", Arrays.asList("game_id", "Game", "e1", "user_id", "User", "e3", "order_id")));
		assertTrue(ShadowLog.getLogsForTag("paysdk").isEmpty());
	}

	// The seven keys, matched in any case, become extras; only prd_name is URL-decoded.
	@Test
	public void parseQueryParamsSetsTheSevenExtras() {
		Intent intent = new Intent();
		// GAME_ID matches case-insensitively; order_id, prd_name and order_amt are stored under
		// new extra names; "other" is dropped; in prd_name "+" becomes a space and the percent
		// bytes become the two characters asserted below.
		PayUtils.parseQueryParams("GAME_ID=42&order_id=o-1&user_id=u%201&prd_name=%E9%87%91%E5%B8%81+10"
				+ "&order_amt=6.00&notify_url=http%3A%2F%2Fn&attach_info=a%7Cb&other=1", intent);
		assertEquals(7, intent.getExtras().size());
		assertEquals("42", intent.getStringExtra("game_id"));
		assertEquals("o-1", intent.getStringExtra("cp_order_id"));
		assertEquals("u%201", intent.getStringExtra("user_id"));
		assertEquals("\u91d1\u5e01 10", intent.getStringExtra("product_name"));
		assertEquals("6.00", intent.getStringExtra("order_amount"));
		assertEquals("http%3A%2F%2Fn", intent.getStringExtra("notify_url"));
		assertEquals("a%7Cb", intent.getStringExtra("attach_info"));
	}

	// A pair that is not key=value is dropped, and a repeated key keeps its last value.
	@Test
	public void parseQueryParamsDropsMalformedPairs() {
		Intent intent = new Intent();
		// "game_id=1=2" splits into three parts, "user_id=" has no value and "&&" holds an empty
		// pair, so all three are dropped; of the two order_id pairs, the later one, p, wins.
		PayUtils.parseQueryParams("game_id=1=2&user_id=&&order_id=o&order_id=p", intent);
		assertEquals(1, intent.getExtras().size());
		assertEquals("p", intent.getStringExtra("cp_order_id"));
	}

	// True only when more than the given MB is free.
	@Test
	public void hasFreeSpaceNeedsMoreThanTheSize() {
		// Exactly 1 MB free is not enough; the check is strictly greater than.
		setFreeBlocks(ONE_MB_OF_BLOCKS);
		assertFalse(PayUtils.hasFreeSpace(context, 1));
		setFreeBlocks(ONE_MB_OF_BLOCKS + 1);
		assertTrue(PayUtils.hasFreeSpace(context, 1));
	}

	// The bundled entry.xml gives the SDK version; an older install loses its folder and the
	// native library; the pay image and the temporary copy are deleted.
	@Test
	public void cleanupOldFilesDeletesAnOlderInstall() throws Exception {
		setFreeBlocks(10 * ONE_MB_OF_BLOCKS);
		// sdk is the UCPaySDK folder, two levels above entry.xml; 0.9.3 is older than the bundled
		// 1.0.0.
		File sdk = write(new File(filesDir, "UCPaySDK/jars/entry.xml"), "<entry version=\"0.9.3\"/>").getParentFile().getParentFile();
		// The library is written at the path NativeApi reports, so cleanup finds it where it
		// looks.
		File so = write(new File(NativeApi.getSoFullPath(context)), "so");
		File payImage = write(new File(filesDir, "images/pay.png"), "png");

		PayUtils.cleanupOldFiles(context);

		assertEquals("1.0.0", CommonVars.SDK_VERSION);
		assertFalse(sdk.exists());
		assertFalse(so.exists());
		assertFalse(payImage.exists());
		// The temporary copy of the bundled entry.xml, used to read the version, is removed after
		// reading.
		assertFalse(new File(filesDir, "AssetsTemp/entry.xml").exists());
	}

	// An install that is not older (1.0 is 1.0.0) keeps its folder and the library; with no install
	// the library alone goes.
	@Test
	public void cleanupOldFilesKeepsANewerInstallAndDeletesALoneLibrary() throws Exception {
		setFreeBlocks(10 * ONE_MB_OF_BLOCKS);
		// "1.0" compares equal to the bundled "1.0.0", so the install does not count as older.
		File entry = write(new File(filesDir, "UCPaySDK/jars/entry.xml"), "<entry version=\"1.0\"/>");
		File so = write(new File(NativeApi.getSoFullPath(context)), "so");
		PayUtils.cleanupOldFiles(context);
		assertTrue(entry.exists());
		assertTrue(so.exists());

		// With no installed entry.xml the folder is kept and only the library is deleted.
		entry.delete();
		PayUtils.cleanupOldFiles(context);
		assertTrue(entry.getParentFile().exists());
		assertFalse(so.exists());
	}

	// Without 1 MB free the bundled version is not read, the error is marked for the game, and an
	// older install is kept.
	@Test
	public void cleanupOldFilesWithoutSpaceKeepsTheInstall() throws Exception {
		// Exactly 1 MB, which hasFreeSpace treats as not enough.
		setFreeBlocks(ONE_MB_OF_BLOCKS);
		// The game id goes into the marked error line.
		CommonVars.GAME_ID = "42";
		File entry = write(new File(filesDir, "UCPaySDK/jars/entry.xml"), "<entry version=\"0.9.3\"/>");
		File so = write(new File(NativeApi.getSoFullPath(context)), "so");

		PayUtils.cleanupOldFiles(context);

		// SDK_VERSION is left at the "" set in setUp, showing the bundled entry.xml was never
		// read.
		assertEquals("", CommonVars.SDK_VERSION);
		assertEquals("error stage=init code=init.module_no_space game=42", marked());
		assertTrue(entry.exists());
		assertTrue(so.exists());
	}
}
