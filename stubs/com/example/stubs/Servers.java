/*
 * Stand-in for the app's outside servers, started inside the JVM: the app's server (api.service.example,
 * api.company.example; AppServer, http on 127.0.0.1 with an ephemeral port), the cloud disk
 * (pcs.baidu.com; PcsServer, https on port 443 of InetAddress.getByName("pcs.baidu.com"), certificate
 * stubs/pcs.p12, trusted through stubs/trust.p12) and the phone that scans the QR code (scanQr). Pushes
 * go through the push stand-in's intent (action com.baidu.android.pushservice.action.MESSAGE, extra
 * message_string, package of the Context given to start).
 *
 * Use from tests:
 *   Servers.start(context)      starts both (once per JVM class loader), points the appConfig preferences
 *                               baseUrl, appUpdate_url and publicKey at them; a new context resets the
 *                               server state to the seed (sessions and RSA keys stay). If 443 is taken by
 *                               an earlier Robolectric sandbox of the same JVM, that cloud disk is reused.
 *   Seed (stubs/seed.json, stubs/pcs/, stubs/files/; folder from -Dstubs.dir, else ./stubs):
 *     ELDER_ID "e1001", ACCOUNT "13800000001", PASSWORD "123456", ACCESS_TOKEN "pcs-token-e1001",
 *     children c2001 "儿子", c2002 "女儿", c2003 "孙子" (faces /apps/yjx_chuan/e1001/<child>/face.png,
 *     yfaceVersion 1); messages (sendTime ms, content = cloud path under /apps/yjx_chuan/e1001/<child>/):
 *     m1 c2001 photo pic/p1.jpg (read, descri "春天的花", with pic/p1.jpg.descri on the disk),
 *     m2 c2001 voice audio/v1.amr (read, collected), m3 c2001 video video/m1.mp4,
 *     m4 c2001 text msg/t1.msg (descri = the text), m5 c2002 photo pic/p2.png,
 *     m6 c2002 photo pic/album1/p3.jpg (a folder message). m3..m6 unread.
 *   Login (elderLogin): platform 1 (PlatformType.BAIDU_PCS) is answered; a password is accepted as the
 *     RSA hex PushLoginTask makes with publicKey (or the `pwd` the login answers) or plain; unknown
 *     account -> errorCode 104, wrong password -> 108; no/unknown JSESSIONID on a session route -> 110.
 *   Message lists page MSG_PAGE=3 (hasMore); cloud diff pages DIFF_PAGE=3 (has_more), ordered by
 *     (mtime, path); list answers limit=a-b of a folder ordered by time; uploads go to a temp folder.
 *   scanQr(tmpId, account)      the phone: GET tdcLoginTV; the server pushes type 7 {a,p,r:0}; returns errorCode.
 *   lastTmpId()                 the last tmpId getTmpId handed out.
 *   push(json)                  delivers any push (types 1, 2, 8, 11 in MyPushMessageReceiver's shape);
 *   pushNewFile(msgId), pushNewFolder(msgId), pushDirRead(msgId), pushNewChild(id, call) build them.
 *   addMessage(fromId, type, content, descri) a child sends its elder a new (unread) message; returns its msgId.
 *   Pushes built from a message go to its toId; a new child joins the elder of the last login, and
 *   setting() and cursor() answer for that elder. eAppConfig's refreshRate is the seed's (60 when it has none).
 *   message(msgId)              the server's copy (fields of the wire form plus read, collected).
 *   pushed(), pushTests(), sent() (leave messages with status), logs(), reads(), collected(), logouts(), logins(),
 *   setting(), cursor()         state the app produced, as copies.
 *   expireSessions(), setAppVersion(version, force), uploads(), uploadedFile(path), baseUrl(), publicKey().
 */
package com.example.stubs;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.sun.net.httpserver.HttpServer;
import com.sun.net.httpserver.HttpsConfigurator;
import com.sun.net.httpserver.HttpsServer;

import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.net.BindException;
import java.net.HttpURLConnection;
import java.net.InetAddress;
import java.net.InetSocketAddress;
import java.net.URL;
import java.net.URLEncoder;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.KeyStore;
import java.util.ArrayList;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

import javax.net.ssl.KeyManagerFactory;
import javax.net.ssl.SSLContext;

import org.json.JSONArray;
import org.json.JSONObject;

public final class Servers {

	public static final String ELDER_ID = "e1001";
	public static final String ACCOUNT = "13800000001";
	public static final String PASSWORD = "123456";
	public static final String ACCESS_TOKEN = "pcs-token-e1001";
	public static final String PASSWORD_KEYSTORE = "changeit";

	private static AppServer app;
	private static HttpServer http;
	private static HttpsServer https;
	private static PcsServer pcs;
	private static Context context;
	private static final List<String> pushed = new ArrayList<String>();

	private Servers() {
	}

	public static File stubsDir() {
		String dir = System.getProperty("stubs.dir");
		File f = dir != null ? new File(dir) : new File("stubs");
		return f.getAbsoluteFile();
	}

	public static synchronized void start(Context ctx) {
		Context appCtx = ctx.getApplicationContext() != null ? ctx.getApplicationContext() : ctx;
		try {
			if (app == null) {
				File stubs = stubsDir();
				JSONObject seed = new JSONObject(new String(Files.readAllBytes(new File(stubs, "seed.json").toPath()),
						StandardCharsets.UTF_8));
				app = new AppServer(seed, new File(stubs, "files"));
				http = HttpServer.create(new InetSocketAddress(InetAddress.getByName("127.0.0.1"), 0), 0);
				http.createContext("/", app);
				app.base = "http://127.0.0.1:" + http.getAddress().getPort();
				startDaemon(http);
				startPcs(stubs, seed);
			} else if (context != appCtx) {
				app.reset();
				pushed.clear();
				if (pcs != null) {
					deleteTree(pcs.uploadRoot);
				}
			}
			context = appCtx;
			appCtx.getSharedPreferences("appConfig", Context.MODE_PRIVATE).edit()
					.putString("baseUrl", baseUrl())
					.putString("appUpdate_url", app.base + "/puty/App_version")
					.putString("publicKey", app.publicKey())
					.commit();
		} catch (Exception e) {
			throw new IllegalStateException("server replacements failed to start", e);
		}
	}

	private static void startPcs(File stubs, JSONObject seed) throws Exception {
		String up = System.getProperty("stubs.pcs.uploads");
		if (up == null) {
			File dir = Files.createTempDirectory("pcs-uploads").toFile();
			up = dir.getPath();
			System.setProperty("stubs.pcs.uploads", up);
			final File root = dir;
			Runtime.getRuntime().addShutdownHook(new Thread() {
				@Override
				public void run() {
					deleteTree(root);
					root.delete();
				}
			});
		}
		Map<String, Long> times = new HashMap<String, Long>();
		JSONObject t = seed.getJSONObject("pcsTimes");
		for (Iterator<String> it = t.keys(); it.hasNext();) {
			String k = it.next();
			times.put(k, t.getLong(k));
		}
		Set<String> tokens = new HashSet<String>();
		JSONArray es = seed.getJSONArray("elders");
		for (int i = 0; i < es.length(); i++) {
			tokens.add(es.getJSONObject(i).getString("accessToken"));
		}
		pcs = new PcsServer(new File(stubs, "pcs"), new File(up), times, tokens);
		try {
			https = HttpsServer.create(new InetSocketAddress(InetAddress.getByName("pcs.baidu.com"), 443), 0);
		} catch (BindException e) {
			// an earlier sandbox of this JVM serves 443 over the same folders
			return;
		}
		KeyStore ks = KeyStore.getInstance("PKCS12");
		InputStream in = new FileInputStream(new File(stubs, "pcs.p12"));
		ks.load(in, PASSWORD_KEYSTORE.toCharArray());
		in.close();
		KeyManagerFactory kmf = KeyManagerFactory.getInstance(KeyManagerFactory.getDefaultAlgorithm());
		kmf.init(ks, PASSWORD_KEYSTORE.toCharArray());
		// the first provider's TLS (under Robolectric Conscrypt, whose EC parameters break SunJSSE's)
		SSLContext ssl = SSLContext.getInstance("TLS");
		ssl.init(kmf.getKeyManagers(), null, null);
		https.setHttpsConfigurator(new HttpsConfigurator(ssl));
		https.createContext("/", pcs);
		startDaemon(https);
	}

	/** Starts the server from a daemon thread so its dispatcher thread is a daemon too. */
	private static void startDaemon(final HttpServer server) throws InterruptedException {
		ExecutorService pool = Executors.newCachedThreadPool(new ThreadFactory() {
			@Override
			public Thread newThread(Runnable r) {
				Thread th = new Thread(r, "stub-server");
				th.setDaemon(true);
				return th;
			}
		});
		server.setExecutor(pool);
		Thread th = new Thread() {
			@Override
			public void run() {
				server.start();
			}
		};
		th.setDaemon(true);
		th.start();
		th.join();
	}

	static void deleteTree(File f) {
		File[] list = f.listFiles();
		if (list != null) {
			for (File c : list) {
				deleteTree(c);
				c.delete();
			}
		}
	}

	public static String baseUrl() {
		return app.base + "/api/";
	}

	public static String publicKey() {
		return app.publicKey();
	}

	/** Delivers a push to the app through the push stand-in's MESSAGE intent (on the main looper). */
	public static void push(String json) {
		synchronized (pushed) {
			pushed.add(json);
		}
		final Context ctx = context;
		if (ctx == null) {
			return;
		}
		final Intent i = new Intent("com.baidu.android.pushservice.action.MESSAGE");
		i.setPackage(ctx.getPackageName());
		i.putExtra("message_string", json);
		if (Looper.myLooper() == Looper.getMainLooper()) {
			ctx.sendBroadcast(i);
		} else {
			new Handler(Looper.getMainLooper()).post(new Runnable() {
				@Override
				public void run() {
					ctx.sendBroadcast(i);
				}
			});
		}
	}

	/** The phone scanning the QR code of tmpId while logged in as account: its request to tdcLoginTV. */
	public static int scanQr(String tmpId, String account) {
		try {
			URL url = new URL(baseUrl() + "tdcLoginTV?tmpId=" + URLEncoder.encode(tmpId, "UTF-8") + "&account="
					+ URLEncoder.encode(account, "UTF-8"));
			HttpURLConnection c = (HttpURLConnection) url.openConnection();
			InputStream in = c.getInputStream();
			String body = new String(Http.readAll(in), StandardCharsets.UTF_8);
			in.close();
			return new JSONObject(body).optInt("errorCode", 0);
		} catch (Exception e) {
			throw new IllegalStateException(e);
		}
	}

	public static synchronized String lastTmpId() {
		synchronized (app) {
			return app.lastTmpId;
		}
	}

	private static JSONObject msg(String msgId) {
		JSONObject m = app.messages.get(msgId);
		if (m == null) {
			throw new IllegalArgumentException("no message " + msgId);
		}
		return m;
	}

	/** Push type 2 (a new file) for a server message. */
	public static void pushNewFile(String msgId) throws Exception {
		JSONObject m;
		synchronized (app) {
			m = new JSONObject(msg(msgId).toString());
		}
		push(new JSONObject().put("t", 2).put("id", msgId).put("to", m.getString("toId")).put("f", m.getString("fromId"))
				.put("s", m.getLong("sendTime")).put("t1", m.getInt("type")).put("c", m.getString("content"))
				.put("d", m.optString("descri", "")).toString());
	}

	/** Push type 1 (a new folder message). */
	public static void pushNewFolder(String msgId) throws Exception {
		push(new JSONObject().put("t", 1).put("id", msgId).put("to", message(msgId).getString("toId")).toString());
	}

	/** Push type 11 (a folder message for msgId). */
	public static void pushDirRead(String msgId) throws Exception {
		push(new JSONObject().put("t", 11).put("id", msgId).put("to", message(msgId).getString("toId")).toString());
	}

	/** The elder whose children include childId, else the elder of the last login. */
	private static JSONObject elderOf(String childId) throws Exception {
		for (JSONObject e : app.elders.values()) {
			JSONArray children = e.getJSONArray("children");
			for (int i = 0; i < children.length(); i++) {
				if (childId.equals(children.getJSONObject(i).optString("userId"))) {
					return e;
				}
			}
		}
		return app.elders.get(app.lastElderId);
	}

	/** Push type 8: a new child joins the elder (also added to the server's children). */
	public static void pushNewChild(String childId, String call) throws Exception {
		String elderId;
		synchronized (app) {
			JSONObject elder = elderOf(childId);
			elder.getJSONArray("children")
					.put(new JSONObject().put("userId", childId).put("ynickname", call).put("yfaceVersion", 0));
			elderId = elder.getString("elderId");
		}
		push(new JSONObject().put("t", 8).put("id", childId).put("c", call).put("to", elderId).toString());
	}

	/** A child sends the elder a new unread message now; returns its msgId. */
	public static String addMessage(String fromId, int type, String content, String descri) throws Exception {
		synchronized (app) {
			String id = "n" + (app.nextId++);
			app.messages.put(id, new JSONObject().put("id", id).put("fromId", fromId).put("toId", elderOf(fromId).getString("elderId"))
					.put("type", type).put("content", content).put("descri", descri == null ? "" : descri)
					.put("sendTime", System.currentTimeMillis()).put("read", false).put("collected", false));
			return id;
		}
	}

	public static JSONObject message(String msgId) throws Exception {
		synchronized (app) {
			return new JSONObject(msg(msgId).toString());
		}
	}

	public static List<String> pushed() {
		synchronized (pushed) {
			return new ArrayList<String>(pushed);
		}
	}

	public static List<String> pushTests() {
		synchronized (app) {
			return new ArrayList<String>(app.pushTests);
		}
	}

	public static List<JSONObject> sent() {
		synchronized (app) {
			return new ArrayList<JSONObject>(app.sent);
		}
	}

	public static List<JSONObject> logs() {
		synchronized (app) {
			return new ArrayList<JSONObject>(app.logs);
		}
	}

	public static List<String> reads() {
		synchronized (app) {
			return new ArrayList<String>(app.reads);
		}
	}

	/** Ids of the messages the server holds as collected (seed m2 at first). */
	public static List<String> collected() {
		synchronized (app) {
			List<String> ids = new ArrayList<String>();
			for (JSONObject m : app.messages.values()) {
				if (m.optBoolean("collected")) {
					ids.add(m.optString("id"));
				}
			}
			return ids;
		}
	}

	public static List<String> logouts() {
		synchronized (app) {
			return new ArrayList<String>(app.logouts);
		}
	}

	/** The parameters of each elderLogin request. */
	public static List<JSONObject> logins() {
		synchronized (app) {
			return new ArrayList<JSONObject>(app.logins);
		}
	}

	public static JSONObject setting() throws Exception {
		synchronized (app) {
			return new JSONObject(app.elders.get(app.lastElderId).getJSONObject("setting").toString());
		}
	}

	/** The cloud cursor the app reported (updatepcsoauth), or null. */
	public static String cursor() {
		synchronized (app) {
			return app.elders.get(app.lastElderId).optString("ecursor", null);
		}
	}

	public static void expireSessions() {
		synchronized (app) {
			app.sessions.clear();
		}
	}

	public static void setAppVersion(int version, boolean force) throws Exception {
		synchronized (app) {
			app.appVersion.put("version", version).put("isForce", force);
		}
	}

	/** Cloud paths uploaded since this context's start, sorted. */
	public static List<String> uploads() {
		List<String> list = new ArrayList<String>();
		String root = System.getProperty("stubs.pcs.uploads");
		if (root != null) {
			collectUploads(new File(root), "", list);
		}
		list.sort(Comparator.naturalOrder());
		return list;
	}

	private static void collectUploads(File dir, String prefix, List<String> into) {
		File[] list = dir.listFiles();
		if (list != null) {
			for (File f : list) {
				if (f.isDirectory()) {
					collectUploads(f, prefix + "/" + f.getName(), into);
				} else {
					into.add(prefix + "/" + f.getName());
				}
			}
		}
	}

	public static File uploadedFile(String cloudPath) {
		return new File(System.getProperty("stubs.pcs.uploads"), cloudPath);
	}
}
