/*
 * Robolectric tests of AppContext.requestLogin, get and post against the app-server replacement.
 * setUp stores push channel and user ids in the BD_PUSH_SERVICE preferences, and the first test
 * checks that the login sends these in place of what the caller gave. The later get and post rely
 * on that login, so the calls in the first test must keep their order. Passwords go out
 * RSA-encrypted and hex-encoded with the publicKey kept in appConfig.
 */
package com.belretro.yjxyue;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Context;
import android.os.Bundle;

import com.belretro.androidcore.d.RsaEncryptor;
import com.belretro.yjxyue.network.UrlBuilder;
import com.example.stubs.Servers;

import org.json.JSONArray;
import org.json.JSONObject;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/**
 * AppContext.requestLogin, get and post against the app-server replacement.
 */
@RunWith(RobolectricTestRunner.class)
public class AppContextServerTest {

	private AppContext app;

	@Before
	public void setUp() {
		app = (AppContext) RuntimeEnvironment.getApplication();
		Servers.start(app);
		// commit writes synchronously, so the ids are stored before any login reads them.
		app.getSharedPreferences("BD_PUSH_SERVICE", Context.MODE_PRIVATE).edit()
				.putString("CHANNEL_ID", "ch-1").putString("USER_ID", "u-1").commit();
	}

	/** The password as PushLoginTask sends it: RSA with appConfig's publicKey, in hex. */
	private String encrypt(String password) throws Exception {
		// Returns null if appConfig holds no publicKey yet.
		String key = app.getSharedPreferences("appConfig", Context.MODE_PRIVATE).getString("publicKey", null);
		StringBuilder sb = new StringBuilder();
		for (byte b : RsaEncryptor.encryptWithPublicKey(password.getBytes(), key)) {
			// Each byte becomes two lowercase hex digits, high nibble first; masking drops the
			// sign, so byte -1 gives "ff" and byte 10 gives "0a".
			sb.append(Integer.toString((b & 0xf0) >>> 4, 16)).append(Integer.toString(b & 0x0f, 16));
		}
		return sb.toString();
	}

	private Bundle login(String account, String password) {
		Bundle b = new Bundle();
		b.putString("account", account);
		b.putString("password", password);
		// These loginType and platform values come from the caller; the check below shows the
		// platform being replaced.
		b.putString("loginType", "4");
		b.putInt("platform", 9);
		return b;
	}

	@Test
	public void loginThenGetAndPostWithTheSession() throws Exception {
		// Seeds the value that the sent setVersion is compared with.
		app.getSharedPreferences("elderInfo", Context.MODE_PRIVATE).edit().putInt("setVersion", 0).commit();
		JSONObject r = new JSONObject(app.requestLogin(login(Servers.ACCOUNT, encrypt(Servers.PASSWORD))));
		// optInt defaults to 0, so a reply without errorCode also counts as success.
		assertEquals(0, r.optInt("errorCode", 0));
		assertEquals(Servers.ELDER_ID, r.getString("elderId"));
		assertEquals(Servers.ACCESS_TOKEN, r.getString("accessToken"));
		assertEquals(3, r.getJSONArray("elderAndYoungs").length());
		assertTrue(r.has("eldersettingDTO"));
		// the push ids and the push platform 5 replace what the caller gave; setVersion comes from elderInfo
		JSONObject sentParams = Servers.logins().get(0);
		assertEquals("ch-1", sentParams.getString("deviceToken"));
		assertEquals("u-1", sentParams.getString("userId"));
		assertEquals("5", sentParams.getString("platform"));
		assertEquals("0", sentParams.getString("setVersion"));

		// get sends the bundle as query parameters, with the session cookie of the login
		Bundle q = new Bundle();
		// A time in milliseconds; the server answers with three messages, m4 first, and no more
		// after them.
		q.putLong("sendTime", 1700000300000L);
		JSONObject unread = new JSONObject(app.get(UrlBuilder.buildUrl(app, "eldermsgListUnRead"), q));
		JSONArray list = unread.getJSONArray("msgList");
		assertEquals(3, list.length());
		assertEquals("m4", list.getJSONObject(0).getString("id"));
		assertFalse(unread.getBoolean("hasMore"));

		// post sends a form; the read mark reaches the server
		Bundle p = new Bundle();
		p.putString("msgId", "m4");
		JSONObject read = new JSONObject(app.post(UrlBuilder.buildUrl(app, "eldermsgRead"), p));
		assertEquals(0, read.optInt("errorCode", 0));
		// Servers.message reads the server's own record, so this confirms that the post changed
		// server state.
		assertTrue(Servers.message("m4").getBoolean("read"));
	}

	@Test
	public void wrongPasswordOrAccountIsRefused() throws Exception {
		// A wrong password gives 108, and an unknown account gives 104 with no elderId.
		JSONObject r = new JSONObject(app.requestLogin(login(Servers.ACCOUNT, encrypt("654321"))));
		assertEquals(108, r.getInt("errorCode"));
		r = new JSONObject(app.requestLogin(login("13900000000", encrypt(Servers.PASSWORD))));
		assertEquals(104, r.getInt("errorCode"));
		assertFalse(r.has("elderId"));
	}
}
