/*
 * Stand-in for the cloud disk (Baidu PCS REST, https://pcs.baidu.com/rest/2.0/pcs/file): serves
 * method=download, list, diff and upload over the placeholder files in stubs/pcs/ (seed) and a temp
 * folder of uploads (an upload overrides a seed file of the same path), checking access_token.
 */
package com.example.stubs;

import com.sun.net.httpserver.HttpExchange;
import com.sun.net.httpserver.HttpHandler;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.Base64;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.json.JSONArray;
import org.json.JSONObject;

final class PcsServer implements HttpHandler {

	/** Entries per diff page, so a diff over the seed needs several calls (has_more). */
	static final int DIFF_PAGE = 3;
	static final String APP_ROOT = "/apps/yjx_chuan/";
	/** mtime (seconds) of a seed file that seed.json's pcsTimes does not list. */
	static final long DEFAULT_MTIME = 1700000000L;

	final File seedRoot;
	final File uploadRoot;
	final Map<String, Long> times;
	final Set<String> tokens;

	PcsServer(File seedRoot, File uploadRoot, Map<String, Long> times, Set<String> tokens) {
		this.seedRoot = seedRoot;
		this.uploadRoot = uploadRoot;
		this.times = times;
		this.tokens = tokens;
	}

	@Override
	public void handle(HttpExchange ex) throws IOException {
		try {
			Http.Form form = Http.read(ex);
			String method = form.get("method", "");
			if (!ex.getRequestURI().getPath().endsWith("/rest/2.0/pcs/file")) {
				error(ex, 404, 31001, "no such api");
			} else if (!tokens.contains(form.get("access_token", ""))) {
				error(ex, 401, 110, "Access token invalid or no longer valid");
			} else if ("download".equals(method)) {
				download(ex, form.get("path"));
			} else if ("list".equals(method)) {
				list(ex, form);
			} else if ("diff".equals(method)) {
				diff(ex, form.get("cursor"));
			} else if ("upload".equals(method) && "POST".equalsIgnoreCase(ex.getRequestMethod())) {
				upload(ex, form);
			} else {
				error(ex, 400, 31023, "param error");
			}
		} catch (Exception e) {
			e.printStackTrace();
			error(ex, 500, 31062, "server error: " + e);
		} finally {
			ex.close();
		}
	}

	private static void error(HttpExchange ex, int status, int code, String msg) throws IOException {
		Http.json(ex, status, "{\"error_code\":" + code + ",\"error_msg\":" + JSONObject.quote(msg) + ",\"request_id\":1}");
	}

	private static boolean validPath(String path) {
		return path != null && path.startsWith(APP_ROOT) && !path.contains("..");
	}

	/** The file serving a cloud path: an upload first, then the seed; null when neither exists. */
	File resolve(String path) {
		if (!validPath(path)) {
			return null;
		}
		File up = new File(uploadRoot, path);
		if (up.exists()) {
			return up;
		}
		File seed = new File(seedRoot, path);
		return seed.exists() ? seed : null;
	}

	long mtime(String path, File f) {
		if (f.getPath().startsWith(uploadRoot.getPath())) {
			return f.lastModified() / 1000;
		}
		Long t = times.get(path);
		return t != null ? t : DEFAULT_MTIME;
	}

	/** Every file (no directories) under the app folder, by cloud path, uploads overriding seeds. */
	Map<String, File> allFiles() {
		Map<String, File> all = new TreeMap<String, File>();
		collect(new File(seedRoot, APP_ROOT), APP_ROOT, all);
		collect(new File(uploadRoot, APP_ROOT), APP_ROOT, all);
		return all;
	}

	private static void collect(File dir, String cloudDir, Map<String, File> into) {
		File[] list = dir.listFiles();
		if (list == null) {
			return;
		}
		for (File f : list) {
			if (f.isDirectory()) {
				collect(f, cloudDir + f.getName() + "/", into);
			} else {
				into.put(cloudDir + f.getName(), f);
			}
		}
	}

	JSONObject info(String path, File f) throws Exception {
		JSONObject o = new JSONObject();
		long t = mtime(path, f);
		o.put("path", path);
		o.put("size", f.length());
		o.put("ctime", t);
		o.put("mtime", t);
		o.put("md5", md5(Files.readAllBytes(f.toPath())));
		o.put("fs_id", path.hashCode() & 0x7fffffffL);
		o.put("isdir", 0);
		return o;
	}

	static String md5(byte[] data) throws Exception {
		StringBuilder sb = new StringBuilder();
		for (byte b : MessageDigest.getInstance("MD5").digest(data)) {
			sb.append(String.format("%02x", b & 0xff));
		}
		return sb.toString();
	}

	private void download(HttpExchange ex, String path) throws IOException {
		File f = resolve(path);
		if (f == null || f.isDirectory()) {
			error(ex, 404, 31066, "file does not exist");
			return;
		}
		Http.send(ex, 200, Files.readAllBytes(f.toPath()), "application/octet-stream");
	}

	/** Children of one folder (files and sub-folders), ordered by time, within limit=a-b. */
	private void list(HttpExchange ex, Http.Form form) throws Exception {
		String dir = form.get("path", "");
		if (dir.endsWith("/")) {
			dir = dir.substring(0, dir.length() - 1);
		}
		String prefix = dir + "/";
		if (!validPath(prefix)) {
			error(ex, 400, 31023, "param error");
			return;
		}
		Map<String, File> all = allFiles();
		Map<String, JSONObject> children = new TreeMap<String, JSONObject>();
		for (Map.Entry<String, File> e : all.entrySet()) {
			if (!e.getKey().startsWith(prefix)) {
				continue;
			}
			String rest = e.getKey().substring(prefix.length());
			int slash = rest.indexOf('/');
			if (slash < 0) {
				children.put(e.getKey(), info(e.getKey(), e.getValue()));
			} else {
				// a sub-folder: its time is its newest file's
				String sub = prefix + rest.substring(0, slash);
				long t = mtime(e.getKey(), e.getValue());
				JSONObject d = children.get(sub);
				if (d == null) {
					d = new JSONObject();
					d.put("path", sub).put("size", 0).put("isdir", 1).put("md5", "")
							.put("fs_id", sub.hashCode() & 0x7fffffffL).put("ctime", t).put("mtime", t);
					children.put(sub, d);
				} else if (t > d.getLong("mtime")) {
					d.put("ctime", t).put("mtime", t);
				}
			}
		}
		if (children.isEmpty()) {
			error(ex, 404, 31066, "file does not exist");
			return;
		}
		List<JSONObject> items = new ArrayList<JSONObject>(children.values());
		Collections.sort(items, new Comparator<JSONObject>() {
			@Override
			public int compare(JSONObject a, JSONObject b) {
				int c = Long.compare(a.optLong("mtime"), b.optLong("mtime"));
				return c != 0 ? c : a.optString("path").compareTo(b.optString("path"));
			}
		});
		if ("desc".equals(form.get("order"))) {
			Collections.reverse(items);
		}
		int from = 0;
		int to = items.size();
		String limit = form.get("limit");
		if (limit != null && limit.contains("-")) {
			from = Integer.parseInt(limit.substring(0, limit.indexOf('-')).trim());
			to = Integer.parseInt(limit.substring(limit.indexOf('-') + 1).trim());
		}
		JSONArray arr = new JSONArray();
		for (int i = Math.max(0, from); i < Math.min(to, items.size()); i++) {
			arr.put(items.get(i));
		}
		Http.json(ex, 200, new JSONObject().put("list", arr).put("request_id", 1).toString());
	}

	/**
	 * Changes after the cursor, DIFF_PAGE at a time, in (mtime, path) order. The cursor encodes the
	 * last (mtime, path) handed out; no cursor starts from the beginning with reset=true.
	 */
	private void diff(HttpExchange ex, String cursor) throws Exception {
		long afterTime = -1;
		String afterPath = "";
		if (cursor != null && !cursor.isEmpty() && !"null".equals(cursor)) {
			try {
				String c = new String(Base64.getUrlDecoder().decode(cursor), StandardCharsets.UTF_8);
				afterTime = Long.parseLong(c.substring(0, c.indexOf('|')));
				afterPath = c.substring(c.indexOf('|') + 1);
			} catch (Exception e) {
				error(ex, 400, 31024, "invalid cursor");
				return;
			}
		}
		List<Object[]> entries = new ArrayList<Object[]>();
		for (Map.Entry<String, File> e : allFiles().entrySet()) {
			long t = mtime(e.getKey(), e.getValue());
			if (t > afterTime || (t == afterTime && e.getKey().compareTo(afterPath) > 0)) {
				entries.add(new Object[] {t, e.getKey(), e.getValue()});
			}
		}
		Collections.sort(entries, new Comparator<Object[]>() {
			@Override
			public int compare(Object[] a, Object[] b) {
				int c = Long.compare((Long) a[0], (Long) b[0]);
				return c != 0 ? c : ((String) a[1]).compareTo((String) b[1]);
			}
		});
		JSONObject map = new JSONObject();
		int n = Math.min(DIFF_PAGE, entries.size());
		for (int i = 0; i < n; i++) {
			JSONObject o = info((String) entries.get(i)[1], (File) entries.get(i)[2]);
			o.put("isdelete", 0);
			map.put((String) entries.get(i)[1], o);
		}
		String next = cursor;
		if (n > 0) {
			Object[] last = entries.get(n - 1);
			next = Base64.getUrlEncoder().encodeToString((last[0] + "|" + last[1]).getBytes(StandardCharsets.UTF_8));
		} else if (next == null || next.isEmpty() || "null".equals(next)) {
			next = Base64.getUrlEncoder().encodeToString("-1|".getBytes(StandardCharsets.UTF_8));
		}
		JSONObject reply = new JSONObject();
		reply.put("entries", map);
		reply.put("has_more", entries.size() > n);
		reply.put("reset", afterTime < 0 && afterPath.isEmpty());
		reply.put("cursor", next);
		reply.put("request_id", 1);
		Http.json(ex, 200, reply.toString());
	}

	private void upload(HttpExchange ex, Http.Form form) throws Exception {
		String path = form.get("path");
		byte[] data = form.files.get("file");
		if (!validPath(path) || path.endsWith("/") || data == null) {
			error(ex, 400, 31023, "param error");
			return;
		}
		File f = new File(uploadRoot, path);
		if (f.exists() && !"overwrite".equals(form.get("ondup"))) {
			error(ex, 400, 31061, "file already exists");
			return;
		}
		f.getParentFile().mkdirs();
		FileOutputStream out = new FileOutputStream(f);
		out.write(data);
		out.close();
		JSONObject o = info(path, f);
		o.remove("isdir");
		o.put("request_id", 1);
		Http.json(ex, 200, o.toString());
	}
}
