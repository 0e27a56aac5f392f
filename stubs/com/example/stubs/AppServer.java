/*
 * Stand-in for the app's own server (api.service.example/api/..., api.company.example/puty/App_version):
 * answers every route the app builds with UrlBuilder.buildUrl or reads from appConfig, keeping state
 * (accounts, the elder's children, messages with read/collected state, settings, logs, sessions, QR
 * temporary ids) loaded from stubs/seed.json. Sessions are a JSESSIONID cookie set at elderLogin.
 */
package com.example.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

import javax.crypto.Cipher;

import org.json.JSONArray;
import org.json.JSONObject;

final class AppServer implements HttpHandler {

	/** Messages per eldermsgListUnRead / eldermsgListRead page (hasMore beyond it). */
	static final int MSG_PAGE = 3;
	/** Seconds a QR temporary id stays valid. */
	static final long TMP_EXPIRES = 300;

	static final int OK = 0;
	static final int ERR_PARAM = 1;
	static final int ERR_NOT_FOUND = 3;
	static final int ERR_ACCOUNT = 104;
	static final int ERR_PASSWORD = 108;
	static final int ERR_TMPID = 105;
	static final int ERR_SESSION = 110;
	/** The cloud platform sent as `platform` at login (PlatformType.BAIDU_PCS / CloudPlatform.BAIDU). */
	static final int PLATFORM_BAIDU_PCS = 1;

	final KeyPair keys;
	final File filesDir;
	String base; // http://127.0.0.1:port

	JSONObject seed;
	final Map<String, JSONObject> elders = new LinkedHashMap<String, JSONObject>();
	final Map<String, JSONObject> messages = new LinkedHashMap<String, JSONObject>();
	final List<JSONObject> sent = new ArrayList<JSONObject>();
	final List<JSONObject> logs = new ArrayList<JSONObject>();
	final List<String> reads = new ArrayList<String>();
	final List<String> logouts = new ArrayList<String>();
	final List<String> pushTests = new ArrayList<String>();
	final List<JSONObject> logins = new ArrayList<JSONObject>();
	final Map<String, String> sessions = new HashMap<String, String>();
	final Map<String, JSONObject> tmpIds = new LinkedHashMap<String, JSONObject>();
	String lastTmpId;
	JSONObject appVersion;
	String lastElderId; // the elder of the last successful login
	int nextId = 1;

	AppServer(JSONObject seed, File filesDir) throws Exception {
		KeyPairGenerator g = KeyPairGenerator.getInstance("RSA");
		g.initialize(1024);
		this.keys = g.generateKeyPair();
		this.filesDir = filesDir;
		this.seed = seed;
		reset();
	}

	/** The public key as PushLoginTask/RsaEncryptor read it: Base64 of the X.509 encoding. */
	String publicKey() {
		return Base64.getEncoder().encodeToString(keys.getPublic().getEncoded());
	}

	/** Back to the seed data (sessions and the key pair stay). */
	synchronized void reset() throws Exception {
		elders.clear();
		messages.clear();
		sent.clear();
		logs.clear();
		reads.clear();
		logouts.clear();
		pushTests.clear();
		logins.clear();
		tmpIds.clear();
		lastTmpId = null;
		JSONArray es = seed.getJSONArray("elders");
		for (int i = 0; i < es.length(); i++) {
			JSONObject e = new JSONObject(es.getJSONObject(i).toString());
			elders.put(e.getString("elderId"), e);
		}
		JSONArray ms = seed.getJSONArray("messages");
		for (int i = 0; i < ms.length(); i++) {
			JSONObject m = new JSONObject(ms.getJSONObject(i).toString());
			m.put("read", m.optBoolean("read", false));
			m.put("collected", m.optBoolean("collected", false));
			messages.put(m.getString("id"), m);
		}
		appVersion = new JSONObject(seed.getJSONObject("appVersion").toString());
	}

	JSONObject elderByAccount(String account) {
		for (JSONObject e : elders.values()) {
			if (e.optString("account").equals(account)) {
				return e;
			}
		}
		return null;
	}

	String encryptHex(String plain) throws Exception {
		Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
		c.init(Cipher.ENCRYPT_MODE, keys.getPublic());
		StringBuilder sb = new StringBuilder();
		for (byte b : c.doFinal(plain.getBytes(StandardCharsets.UTF_8))) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	/** The plain text of an RSA-encrypted hex password, or null when it is not one. */
	String decryptHex(String hex) {
		try {
			byte[] data = new byte[hex.length() / 2];
			for (int i = 0; i < data.length; i++) {
				data[i] = (byte) Integer.parseInt(hex.substring(2 * i, 2 * i + 2), 16);
			}
			Cipher c = Cipher.getInstance("RSA/ECB/PKCS1Padding");
			c.init(Cipher.DECRYPT_MODE, keys.getPrivate());
			return new String(c.doFinal(data), StandardCharsets.UTF_8);
		} catch (Exception e) {
			return null;
		}
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			String path = ex.getRequestURI().getPath();
			if (path.startsWith("/files/")) {
				File f = new File(filesDir, path.substring(7));
				if (path.contains("..") || !f.isFile()) {
					Http.send(ex, 404, "not found".getBytes(StandardCharsets.UTF_8), "text/plain");
				} else {
					Http.send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
				}
				return;
			}
			Http.Form form = Http.read(ex);
			String route = path.substring(path.lastIndexOf('/') + 1);
			JSONObject reply;
			synchronized (this) {
				reply = route(route, form, ex);
			}
			if (reply == null) {
				Http.send(ex, 404, "no such route".getBytes(StandardCharsets.UTF_8), "text/plain");
			} else {
				Http.json(ex, 200, reply.toString());
			}
		} catch (Exception e) {
			e.printStackTrace();
			Http.send(ex, 500, String.valueOf(e).getBytes(StandardCharsets.UTF_8), "text/plain");
		} finally {
			ex.close();
		}
	}

	private static JSONObject code(int errorCode, String msg) throws Exception {
		JSONObject o = new JSONObject();
		o.put("errorCode", errorCode);
		if (msg != null) {
			o.put("errorMsg", msg);
		}
		return o;
	}

	private JSONObject route(String route, Http.Form f, HttpExchange ex) throws Exception {
		// routes without a session
		if ("elderLogin".equals(route)) {
			return login(f, ex);
		} else if ("eAppConfig".equals(route)) {
			return appConfig();
		} else if ("App_version".equals(route)) {
			return new JSONObject().put("errorCode", OK)
					.put("version", String.valueOf(appVersion.getInt("version")))
					.put("versionInfo", appVersion.optString("versionInfo"))
					.put("isForce", String.valueOf(appVersion.optBoolean("isForce")))
					.put("url", base + "/files/yjxyue.apk");
		} else if ("getTmpId".equals(route)) {
			if (isBlank(f.get("deviceToken")) || isBlank(f.get("userId"))) {
				return code(ERR_PARAM, "参数错误");
			}
			String tmpId = UUID.randomUUID().toString().replace("-", "").substring(0, 12);
			long now = System.currentTimeMillis();
			tmpIds.put(tmpId, new JSONObject().put("deviceToken", f.get("deviceToken")).put("userId", f.get("userId"))
					.put("createTime", now));
			lastTmpId = tmpId;
			return code(OK, null).put("tmpId", tmpId).put("createTime", now).put("expiresIn", TMP_EXPIRES);
		} else if ("tdcLoginTV".equals(route)) {
			JSONObject tmp = tmpIds.get(f.get("tmpId", ""));
			if (tmp == null || System.currentTimeMillis() - tmp.getLong("createTime") > TMP_EXPIRES * 1000) {
				return code(ERR_TMPID, "二维码已过期");
			}
			JSONObject elder = elderByAccount(f.get("account", ""));
			if (elder == null) {
				return code(ERR_ACCOUNT, "账号不存在");
			}
			tmpIds.remove(f.get("tmpId"));
			Servers.push(new JSONObject().put("t", 7).put("a", elder.getString("account"))
					.put("p", elder.getString("password")).put("r", 0).toString());
			return code(OK, null);
		} else if ("pushTest".equals(route)) {
			String pushMsg = f.get("pushMsg", "");
			pushTests.add(pushMsg);
			Servers.push(new JSONObject().put("t", 10).put("m", pushMsg).toString());
			return code(OK, null);
		} else if ("logout".equals(route)) {
			logouts.add(f.get("deviceToken", ""));
			String sid = Http.cookie(ex, "JSESSIONID");
			if (sid != null) {
				sessions.remove(sid);
			}
			return code(OK, null);
		}
		// routes of a logged-in elder
		String sid = Http.cookie(ex, "JSESSIONID");
		JSONObject elder = sid == null ? null : elders.get(sessions.get(sid));
		boolean known = route.startsWith("eldermsg") || "msgCollect".equals(route) || "updateESet".equals(route)
				|| "updatepcsoauth".equals(route) || "elderOpeLog".equals(route);
		if (!known) {
			return null;
		}
		if (elder == null) {
			return code(ERR_SESSION, "登录已过期");
		}
		String elderId = elder.getString("elderId");
		if ("eldermsgListUnRead".equals(route) || "eldermsgListRead".equals(route)) {
			return list(elderId, "eldermsgListUnRead".equals(route), f.getLong("sendTime", -1));
		} else if ("eldermsgGet".equals(route)) {
			JSONObject m = messages.get(f.get("msgId", ""));
			if (m == null || !elderId.equals(m.getString("toId"))) {
				return code(ERR_NOT_FOUND, "消息不存在");
			}
			return wire(m).put("errorCode", OK);
		} else if ("eldermsgSend".equals(route)) {
			if (isBlank(f.get("toId")) || isBlank(f.get("content"))) {
				return code(ERR_PARAM, "参数错误");
			}
			String msgId = "s" + (nextId++);
			sent.add(new JSONObject().put("msgId", msgId).put("fromId", elderId).put("toId", f.get("toId"))
					.put("type", f.get("type", "")).put("content", f.get("content")).put("size", f.get("size", "0"))
					.put("status", 0).put("sendTime", System.currentTimeMillis()));
			return code(OK, null).put("msgId", msgId);
		} else if ("eldermsgStatus".equals(route)) {
			for (JSONObject s : sent) {
				if (s.getString("msgId").equals(f.get("msgId"))) {
					s.put("status", (int) f.getLong("status", 0));
					return code(OK, null);
				}
			}
			return code(ERR_NOT_FOUND, "消息不存在");
		} else if ("eldermsgRead".equals(route)) {
			JSONObject m = find(elderId, f);
			if (m == null) {
				return code(ERR_NOT_FOUND, "消息不存在");
			}
			m.put("read", true);
			reads.add(m.getString("id"));
			return code(OK, null);
		} else if ("msgCollect".equals(route)) {
			JSONObject m = find(elderId, f);
			if (m == null) {
				return code(ERR_NOT_FOUND, "消息不存在");
			}
			m.put("collected", f.getLong("isCollect", 1) > 0);
			return code(OK, null).put("msgId", m.getString("id"));
		} else if ("updateESet".equals(route)) {
			JSONObject s = elder.getJSONObject("setting");
			for (String k : new String[] {"fontSize", "soundMax", "showTime", "isOpenSlide"}) {
				if (f.get(k) != null) {
					s.put(k, (int) f.getLong(k, s.optInt(k)));
				}
			}
			s.put("setVersion", s.optInt("setVersion") + 1);
			return code(OK, null).put("setVersion", s.getInt("setVersion"));
		} else if ("updatepcsoauth".equals(route)) {
			elder.put("ecursor", f.get("cursor", ""));
			return code(OK, null);
		} else if ("elderOpeLog".equals(route)) {
			JSONArray arr = new JSONObject(f.get("logs", "{}")).optJSONArray("logs");
			for (int i = 0; arr != null && i < arr.length(); i++) {
				logs.add(arr.getJSONObject(i));
			}
			return code(OK, null);
		}
		return null;
	}

	private JSONObject login(Http.Form f, HttpExchange ex) throws Exception {
		logins.add(new JSONObject(f.fields));
		JSONObject elder = elderByAccount(f.get("account", ""));
		if (elder == null) {
			return code(ERR_ACCOUNT, "账号不存在");
		}
		String pwd = f.get("password", "");
		String plain = decryptHex(pwd);
		if (!elder.getString("password").equals(plain) && !elder.getString("password").equals(pwd)) {
			return code(ERR_PASSWORD, "密码错误");
		}
		String sid = UUID.randomUUID().toString().replace("-", "");
		sessions.put(sid, elder.getString("elderId"));
		lastElderId = elder.getString("elderId");
		ex.getResponseHeaders().add("Set-Cookie", "JSESSIONID=" + sid + "; Path=/");
		JSONObject o = code(OK, null);
		o.put("elderId", elder.getString("elderId"));
		o.put("accountNumber", elder.getString("account"));
		o.put("pwd", encryptHex(elder.getString("password")));
		o.put("accessToken", elder.getString("accessToken"));
		o.put("platform", PLATFORM_BAIDU_PCS);
		o.put("userType", elder.getInt("userType"));
		if (!isBlank(elder.optString("ecursor", null))) {
			o.put("ecursor", elder.getString("ecursor"));
		}
		o.put("elderAndYoungs", elder.getJSONArray("children"));
		JSONObject s = elder.getJSONObject("setting");
		if (f.getLong("setVersion", 0) < s.getInt("setVersion")) {
			o.put("eldersettingDTO", new JSONObject(s.toString()));
		}
		o.put("serverTime", System.currentTimeMillis());
		return o;
	}

	private JSONObject appConfig() throws Exception {
		JSONObject pic = seed.getJSONObject("startPic");
		return code(OK, null)
				.put("baseUrl", base + "/api/")
				.put("appUpdate_url", base + "/puty/App_version")
				.put("publicKey", publicKey())
				.put("refreshRate", seed.optInt("refreshRate", 60))
				.put("appUpdate_version", appVersion.getInt("version"))
				.put("startPic_version", pic.getInt("version"))
				.put("startPic_url", base + "/files/start.png")
				.put("startTime", pic.getLong("startTime"))
				.put("endTime", pic.getLong("endTime"))
				.put("serverTime", System.currentTimeMillis());
	}

	/** A message by msgId, or else by netPath/content, addressed to this elder. */
	private JSONObject find(String elderId, Http.Form f) throws Exception {
		JSONObject m = messages.get(f.get("msgId", ""));
		if (m == null) {
			String p = f.get("netPath", f.get("content", ""));
			for (JSONObject each : messages.values()) {
				if (each.getString("content").equals(p)) {
					m = each;
				}
			}
		}
		return m != null && elderId.equals(m.getString("toId")) ? m : null;
	}

	/** A message as the app reads it (PutyFile.fromJson): sendTime in ms, content the cloud path. */
	static JSONObject wire(JSONObject m) throws Exception {
		return new JSONObject().put("id", m.getString("id")).put("fromId", m.getString("fromId"))
				.put("toId", m.getString("toId")).put("type", m.getInt("type"))
				.put("content", m.getString("content")).put("descri", m.optString("descri", ""))
				.put("sendTime", m.getLong("sendTime"));
	}

	/** Unread ones after sendTime, oldest first; or read ones before sendTime, newest first. */
	private JSONObject list(String elderId, final boolean unread, long sendTime) throws Exception {
		List<JSONObject> found = new ArrayList<JSONObject>();
		for (JSONObject m : messages.values()) {
			if (!elderId.equals(m.getString("toId")) || m.getBoolean("read") == unread) {
				continue;
			}
			long t = m.getLong("sendTime");
			if (sendTime > 0 && (unread ? t <= sendTime : t >= sendTime)) {
				continue;
			}
			found.add(m);
		}
		Collections.sort(found, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(a.optLong("sendTime"), b.optLong("sendTime"));
				return unread ? c : -c;
			}
		});
		JSONArray arr = new JSONArray();
		for (int i = 0; i < Math.min(MSG_PAGE, found.size()); i++) {
			arr.put(wire(found.get(i)));
		}
		return code(OK, null).put("msgList", arr).put("hasMore", found.size() > MSG_PAGE);
	}

	static boolean isBlank(String s) {
		return s == null || s.trim().isEmpty();
	}
}
