/*
 * Checks the request layer's rules directly, without a server: LoginRequest and InitRequest build
 * bodies, LoginResponse and InitResponse parse replies, and RequestTask and RequestSender report
 * failures. Signing and encryption depend on SdkConfig's static appId, appKey, secretKey and
 * keyExchangeData. Tests set these fields, and forgetKeys clears them after each test so that none
 * carries into the next. The aes helper uses AES/CBC with KEY and IV to decrypt what the SDK sent
 * and to encrypt what it should read.
 */
package com.dorvolin.release.network;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.net.ConnectivityManager;
import android.util.Base64;

import com.dorvolin.release.SdkConfig;
import com.dorvolin.release.api.model.response.InitResponse;
import com.dorvolin.release.api.request.InitRequest;
import com.dorvolin.release.api.request.LoginRequest;
import com.dorvolin.release.response.LoginResponse;

import org.json.JSONObject;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.math.BigInteger;
import java.nio.charset.StandardCharsets;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;
import java.util.TreeMap;

import javax.crypto.Cipher;
import javax.crypto.spec.IvParameterSpec;
import javax.crypto.spec.SecretKeySpec;

/** The request and response rules the SDK's server calls rest on: signing, AES, failures. */
@RunWith(RobolectricTestRunner.class)
public class RequestRulesTest {

    /**
     * 16-byte ASCII strings, the length AES-128 keys and CBC IVs require; tests install them as
     * SdkConfig.appKey and secretKey.
     */
    private static final String KEY = "0123456789abcdef";
    private static final String IV = "fedcba9876543210";

    private final Application app = RuntimeEnvironment.getApplication();

    @After
    public void forgetKeys() {
        // Static fields outlive the test instance, so they are reset after every test.
        SdkConfig.appId = SdkConfig.appKey = SdkConfig.secretKey = SdkConfig.keyExchangeData = null;
    }

    @Test
    public void signIsMd5OfTheSortedFieldsPlusAppId() throws Exception {
        TreeMap<String, Object> channel = new TreeMap<>();
        channel.put("token", "t1");
        channel.put("uid", "u1");
        JSONObject unsigned = new JSONObject(new LoginRequest(app, channel).buildBody());
        // Without appId the body carries no sign, and channel_info holds the channel map as JSON
        // text in TreeMap key order.
        assertFalse(unsigned.has("sign"));
        assertEquals("{\"token\":\"t1\",\"uid\":\"u1\"}", unsigned.getString("channel_info"));

        SdkConfig.appId = "ck-salt";
        JSONObject body = new JSONObject(new LoginRequest(app, channel).buildBody());
        // Recomputes the sign: remove it, sort the remaining keys, join them as key=value with &,
        // append appId and take the MD5. For example, keys a and b with values 1 and 2 give
        // a=1&b=2ck-salt.
        String sign = (String) body.remove("sign");
        List<String> keys = new ArrayList<>();
        for (Iterator<String> it = body.keys(); it.hasNext(); ) {
            keys.add(it.next());
        }
        java.util.Collections.sort(keys);
        StringBuilder joined = new StringBuilder();
        for (String key : keys) {
            joined.append(joined.length() == 0 ? "" : "&").append(key).append('=').append(body.get(key));
        }
        byte[] md5 = MessageDigest.getInstance("MD5").digest((joined + "ck-salt").getBytes(StandardCharsets.UTF_8));
        // %032x keeps leading zeros, so the lowercase hex string is always 32 characters.
        assertEquals(String.format("%032x", new BigInteger(1, md5)), sign);
    }

    @Test
    public void withKeysRequestsAndResponsesAreAesEncrypted() throws Exception {
        SdkConfig.appKey = KEY;
        SdkConfig.secretKey = IV;
        JSONObject sent = new JSONObject(new InitRequest(app).buildBody());
        // With both keys set, the whole body becomes the single field d, which holds the AES
        // ciphertext as Base64 without line breaks.
        assertEquals(1, sent.length());
        byte[] plain = aes(Cipher.DECRYPT_MODE, Base64.decode(sent.getString("d"), Base64.NO_WRAP));
        assertEquals("android", new JSONObject(new String(plain, StandardCharsets.UTF_8)).getString("platform"));

        // A non-null keyExchangeData makes LoginResponse decrypt a string data field with the same
        // key and IV.
        SdkConfig.keyExchangeData = "keys received";
        String data = Base64.encodeToString(aes(Cipher.ENCRYPT_MODE,
                "{\"user_id\":\"42\"}".getBytes(StandardCharsets.UTF_8)), Base64.NO_WRAP);
        assertEquals("42", new LoginResponse("{\"ret\":true,\"data\":\"" + data + "\"}").getUserId());
    }

    @Test
    public void dataThatCannotBeDecryptedMakesTheResponseAFailure() {
        SdkConfig.keyExchangeData = "keys received";
        // Base64 data that does not decrypt makes isSuccess false even though ret is true.
        assertFalse(new LoginResponse("{\"ret\":true,\"data\":\"c2VjcmV0\"}").isSuccess());
    }

    @Test
    public void dataThatIsNoKeyBlobLeavesRequestsPlain() {
        // With no keyExchangeData yet, the first response's data object is stored as
        // keyExchangeData and yields no user id. appKey stays unset, so requests stay plain.
        LoginResponse first = new LoginResponse("{\"ret\":true,\"code\":\"0\",\"data\":{\"user_id\":\"7\"}}");
        assertTrue(first.isSuccess());
        assertEquals("", first.getUserId());
        assertEquals("{\"user_id\":\"7\"}", SdkConfig.keyExchangeData);
        assertTrue(SdkConfig.appKey == null || SdkConfig.appKey.isEmpty());
        // With keyExchangeData holding a plain object and no appKey, a later object-valued data
        // field is read as it is.
        assertEquals("7", new LoginResponse("{\"ret\":true,\"data\":{\"user_id\":\"7\"}}").getUserId());
    }

    @Test
    public void anEmptyResponseReachesTheCallbackAsAFailure() {
        final String[] got = new String[1];
        // handleResponse with an empty body hands the callback a failure JSON carrying the network
        // error text, which InitResponse reads as unsuccessful.
        new RequestTask(app, new InitRequest(app), response -> got[0] = response).handleResponse("");
        InitResponse response = new InitResponse(got[0]);
        assertFalse(response.isSuccess());
        assertEquals("网络连接失败，请稍后重试", response.getMsg());
    }

    @Test
    public void withoutNetworkTheCallbackGets404AndTheToastShows() throws Exception {
        Activity activity = Robolectric.buildActivity(Activity.class).setup().get();
        // With no active network, execute answers synchronously with ret false, code -404 and a
        // message, and shows the same message as a toast on the activity.
        shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        final String[] got = new String[1];
        new RequestSender(activity, new InitRequest(app), response -> got[0] = response).execute();
        JSONObject answer = new JSONObject(got[0]);
        assertFalse(answer.getBoolean("ret"));
        assertEquals(-404, answer.getInt("code"));
        assertEquals("网络不可用，请检查网络设置", answer.getString("msg"));
        assertEquals("网络不可用，请检查网络设置", ShadowToast.getTextOfLatestToast());
    }

    private static byte[] aes(int mode, byte[] input) throws Exception {
        // The same transformation, key and IV serve both directions, so text encrypted here
        // decrypts on the SDK's side and the other way round.
        Cipher cipher = Cipher.getInstance("AES/CBC/PKCS7PADDING");
        cipher.init(mode, new SecretKeySpec(KEY.getBytes(StandardCharsets.UTF_8), "AES"),
                new IvParameterSpec(IV.getBytes(StandardCharsets.UTF_8)));
        return cipher.doFinal(input);
    }
}
