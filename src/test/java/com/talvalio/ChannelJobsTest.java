/*
 * Tests the channel SDK's own jobs: role upload through SdkFunction to a LogStore and its retry on
 * a refused connection. It also covers ForumActivity's WebView URL, JsonConverter's bean-to-JSON
 * mapping, RequestSigner's parameter signing and SswlTalvaLioExtendApi's activity starts. setUp
 * starts a fresh LogStore, points ApiUrls.roleInfoUrl at it and initialises ChannelSdkContext with
 * a listener that records each result code. awaitMain polls for those codes while pumping the main
 * looper.
 */
package com.talvalio;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.os.SystemClock;
import android.util.Base64;
import android.webkit.WebView;

import com.talvalio.api.SswlTalvaLioExtendApi;
import com.talvalio.sdk.ChannelSdkContext;
import com.talvalio.sdk.R;
import com.talvalio.sdk.SdkFunction;
import com.talvalio.sdk.json.JsonConverter;
import com.talvalio.sdk.json.JsonWrappersNodeFactory;
import com.talvalio.sdk.url.ApiUrls;
import com.talvalio.sdk.web.ChatConfig;
import com.talvalio.sdk.web.ForumActivity;
import com.talvalio.sdk.web.RequestSigner;
import com.talvalio.server.LogStore;

import java.net.ServerSocket;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.function.BooleanSupplier;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** One test a job of the channel SDK (the crash report's is CrashHandlerTest), then its rules. */
@RunWith(RobolectricTestRunner.class)
public class ChannelJobsTest {

    /**
     * Result codes from the ChannelSdkContext listener, in order of arrival; the upload tests
     * expect 1 after a successful upload and 2 after the final failure.
     */
    private final List<Integer> codes = new ArrayList<>();
    private LogStore store;
    private Activity activity;

    @Before
    public void setUp() throws Exception {
        store = new LogStore(0);
        ApiUrls.roleInfoUrl = store.url("role-info");
        activity = Robolectric.buildActivity(Activity.class).setup().get();
        ChannelSdkContext.init(activity, (code, message, data) -> codes.add(code));
    }

    @After
    public void tearDown() {
        store.stop();
    }

    private static void awaitMain(BooleanSupplier done) throws InterruptedException {
        // At most 500 passes of 10 ms, about 5 seconds. It returns quietly on timeout, so the
        // following assertion reports the failure.
        for (int i = 0; i < 500 && !done.getAsBoolean(); i++) {
            Thread.sleep(10);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }

    private static Map<String, Object> role() {
        Map<String, Object> role = new HashMap<>();
        role.put("role_id", "r1");
        role.put("role_name", "Hero One");
        role.put("level", 3);
        role.put("server_id", "s1");
        // A null value, which the upload leaves out of the query.
        role.put("partyname", null);
        return role;
    }

    /** As TalvaLioSdk reaches it: sorted, signed query by GET, result code 1. */
    @Test
    public void roleUploadSendsTheSignedSortedQuery() throws Exception {
        // Values reach the log as strings, so level 3 is read back as "3".
        SdkFunction.uploadRole(role());
        awaitMain(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(1), codes);
        JSONObject log = store.logs.get("role-info").get(0);
        assertEquals("Hero One", log.getString("role_name"));
        assertEquals("3", log.getString("level"));
        assertFalse(log.has("partyname"));
        // HMAC-SHA256 with the empty key over level=3&role_id=r1&role_name=Hero+One&server_id=s1
        assertEquals("618D5B54EA8160C21A5B4E79C2022B8C93A060CD42D864B16061A5D03775BF09", log.getString("sign"));
    }

    @Test
    public void roleUploadRetriesOnceAfterTwoMinutesThenReportsFailure() throws Exception {
        // Binding and then closing a socket gives a local port with nothing listening, so every
        // connection is refused.
        ServerSocket closed = new ServerSocket(0);
        closed.close();
        ApiUrls.roleInfoUrl = "http://127.0.0.1:" + closed.getLocalPort() + "/logstores/role-info/track";
        SdkFunction.uploadRole(role());
        // the first failure schedules the retry
        awaitMain(() -> shadowOf(Looper.getMainLooper()).getNextScheduledTaskTime().toMillis() > SystemClock.uptimeMillis());
        assertTrue(codes.isEmpty());
        // Advancing the clock two minutes runs the retry, and its failure reports code 2 once.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMinutes(2));
        awaitMain(() -> !codes.isEmpty());
        assertEquals(Arrays.asList(2), codes);
    }

    /**
     * Builds and sets up ForumActivity with the intent, then reads the URL its WebView last
     * loaded.
     */
    private String forumUrl(Intent intent) {
        ForumActivity forum = Robolectric.buildActivity(ForumActivity.class, intent).setup().get();
        return shadowOf((WebView) forum.findViewById(R.id.forum_view)).getLastLoadedUrl();
    }

    /** A role name with a space and an ampersand and a long extra stay whole, and no extra is an empty one. */
    @Test
    public void forumPageLoadsTheUrlWithTheVisitor() {
        String chat = ChatConfig.getInstance().url;
        String extra = "{\"server\":\"s1\",\"server_name\":\"Server One\",\"role_id\":\"r1\",\"level\":30,\"vip\":2}";
        Intent intent = new Intent(activity, ForumActivity.class).putExtra("url", chat)
                .putExtra("uid", "u1").putExtra("role_name", "Hero & Co").putExtra("jsonStr", extra);
        Uri loaded = Uri.parse(forumUrl(intent));
        // The visitor id follows the chat URL directly after an ampersand. The role name comes
        // back decoded with its space and ampersand intact, and extra is the Base64 of jsonStr.
        assertTrue(loaded.toString(), loaded.toString().startsWith(chat + "&visitor_id=u1&"));
        assertEquals("Hero & Co", loaded.getQueryParameter("visitor_name"));
        assertEquals(extra, new String(Base64.decode(loaded.getQueryParameter("extra"), 0)));
        // Without jsonStr the extra parameter is still present, with an empty value.
        intent.removeExtra("jsonStr");
        assertEquals("", Uri.parse(forumUrl(intent)).getQueryParameter("extra"));
    }

    static class Base {
        String name = "base";
    }

    /**
     * Covers what the converter skips (the static and transient fields and the null String) and
     * what it keeps (the inherited name, arrays, lists and maps).
     */
    static final class Bean extends Base {
        static int ignoredStatic = 1;
        transient int ignoredTransient = 2;
        int level = 7;
        String empty;
        int[] scores = {1, 2};
        List<Object> items = Arrays.asList("a", null, new Base());
        Map<Object, Object> extra = new HashMap<Object, Object>(Collections.singletonMap(5, Arrays.asList(true)));
    }

    @Test
    public void beanBecomesJson() throws Exception {
        JsonConverter converter = new JsonConverter.ObjectConverter();
        converter.factory = new JsonWrappersNodeFactory();
        // The expected JSON drops the null list item, turns the integer map key into "5", and
        // places the inherited name after the subclass's fields.
        JSONObject json = (JSONObject) converter.convertValue(new Bean()).unwrap();
        assertEquals("{\"level\":7,\"scores\":[1,2],\"items\":[\"a\",{\"name\":\"base\"}],\"extra\":{\"5\":[true]},\"name\":\"base\"}",
                json.toString());
        // A primitive array inside a list inside a map becomes a nested JSON array.
        Object map = converter.convertValue(Collections.singletonMap("k", Arrays.asList(new int[] {3}, "b"))).unwrap();
        assertEquals("{\"k\":[[3],\"b\"]}", map.toString());
        // the default node factory's lists are nodes too
        assertEquals("[[3], b]", new JsonConverter.ObjectConverter().convertValue(Arrays.asList(new int[] {3}, "b")).toString());
    }

    @Test
    public void webParametersAreSigned() {
        HashMap<String, String> params = new HashMap<>();
        // Eleven key-value pairs stored as alternating entries, so the loop steps by two.
        String[] pairs = {"app_id", "1001", "jobs_id", "j7", "ouid", "o9", "plat_id", "1", "plat_name", "talvalio",
                "server_id", "s1", "server_name", "S 1", "timestamp", "1700000000", "user_id", "u1", "user_name", "Hero", "extra", "x"};
        for (int i = 0; i < pairs.length; i += 2) {
            params.put(pairs[i], pairs[i + 1]);
        }
        RequestSigner signer = RequestSigner.getInstance();
        // signParams keeps extra in signer.params and adds sign as 64 uppercase hex characters;
        // the expected value is fixed for these inputs and the key secret.
        signer.signParams(params, "secret");
        assertEquals("656FD6A662C4F4CEF2AC3C3C5F269268C384139232692EF50E25ECAB8FCBDDD5", signer.params.get("sign"));
        assertEquals("x", signer.params.get("extra"));
    }

    @Test
    public void extendApiReachesTheChannelSdk() throws Exception {
        SswlTalvaLioExtendApi api = SswlTalvaLioExtendApi.getInstance();
        Intent forum = new Intent(activity, ForumActivity.class);
        api.startActivity(activity, forum);
        // startActivity passes the same Intent object through to the activity, and
        // startActivityForResult passes on the request code 9.
        assertSame(forum, shadowOf(activity).getNextStartedActivity());
        api.startActivityForResult(activity, forum, 9, null);
        assertEquals(9, shadowOf(activity).getNextStartedActivityForResult().requestCode);
    }
}
