/*
 * Calls a cloud storage REST service over HTTPS with an access token and reports results as maps.
 * copy uploads a local file with a commons-httpclient multipart POST, diff pages through changes
 * from a cursor, and download saves one remote file through FileDownloader. Each method catches
 * every exception, so failures arrive only as err_code -1 or the service's error_code.
 */
package com.belretro.open.cloud;

import com.belretro.androidcore.net.BasicHttpClient;
import com.belretro.androidcore.net.FileDownloader;

import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.FilePart;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.json.JSONObject;

import java.io.File;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * 百度 PCS 的 REST 接口：上传（copy）、增量列表（diff）、下载（download）。
 * 结果放在 Map 中，err_code 为 0 表示成功；diff 成功时不带 err_code。
 */
public class CloudApi {
	private static final String PCS_URL = "https://pcs.baidu.com/rest/2.0/pcs/file?method=";

	private final String accessToken;

	CloudApi(String accessToken) {
		this.accessToken = accessToken;
	}

	private String buildUrl(String method, String path) throws Exception {
		// The token and any path are URL-encoded as UTF-8; a null path adds no path parameter.
		String url = PCS_URL + method + "&access_token=" + URLEncoder.encode(accessToken, "UTF-8");
		if (path != null) {
			url += "&path=" + URLEncoder.encode(path, "UTF-8");
		}
		return url;
	}

	/**
	 * 把本地文件 source 上传到云盘路径 target（同名覆盖）
	 */
	public Map<String, Object> copy(Map<String, String> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		int errCode = -1;
		PostMethod post = null;
		try {
			post = new PostMethod(buildUrl("upload", params.get("target")) + "&ondup=overwrite");
			Part[] parts = { new FilePart("file", new File(params.get("source"))) };
			post.setRequestEntity(new MultipartRequestEntity(parts, post.getParams()));
			int status = new HttpClient().executeMethod(post);
			JSONObject json = new JSONObject(post.getResponseBodyAsString());
			// A service error_code takes precedence. Without one, HTTP 200 means 0 and any other
			// status means -1; a body that is not JSON throws and leaves -1.
			errCode = json.optInt("error_code", status == 200 ? 0 : -1);
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (post != null) {
				// Runs on success and failure, so the connection is always released.
				post.releaseConnection();
			}
		}
		result.put("err_code", Integer.valueOf(errCode));
		return result;
	}

	/**
	 * 取 diff_cursor 之后的变更：diff_has_more、diff_cursor 和 CloudFileInfo 的 list；失败时只有 err_code
	 */
	public Map<String, Object> diff(Map<String, String> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		try {
			String url = buildUrl("diff", null);
			String cursor = params.get("diff_cursor");
			if (cursor != null) {
				url += "&cursor=" + URLEncoder.encode(cursor, "UTF-8");
			}
			String response = BasicHttpClient.fetchSecurePage(url);
			// A null response from fetchSecurePage counts as failure with code -1.
			JSONObject json = response == null ? null : new JSONObject(response);
			if (json == null || json.has("error_code")) {
				result.put("err_code", Integer.valueOf(json == null ? -1 : json.optInt("error_code")));
				return result;
			}
			List<CloudFileInfo> list = new ArrayList<CloudFileInfo>();
			JSONObject entries = json.optJSONObject("entries");
			// A response without entries yields an empty list instead of failing.
			Iterator<String> keys = entries == null ? new ArrayList<String>().iterator() : entries.keys();
			while (keys.hasNext()) {
				// entries is a JSON object, and each of its member values becomes one
				// CloudFileInfo.
				JSONObject entry = entries.getJSONObject(keys.next());
				CloudFileInfo info = new CloudFileInfo();
				info.path = entry.optString("path");
				info.size = entry.optLong("size");
				info.ctime = entry.optLong("ctime");
				info.mtime = entry.optLong("mtime");
				// The modification time doubles as the cloud timestamp used for ordering.
				info.cloudTs = info.mtime;
				info.isDir = entry.optInt("isdir") != 0;
				info.isDeleted = entry.optInt("isdelete") != 0;
				list.add(info);
			}
			result.put("diff_has_more", Boolean.valueOf(json.optBoolean("has_more")));
			// A missing cursor is stored as null.
			result.put("diff_cursor", json.optString("cursor", null));
			result.put("list", list);
		} catch (Exception e) {
			e.printStackTrace();
			// Clears any partly filled keys so the failure map holds only err_code.
			result.clear();
			result.put("err_code", Integer.valueOf(-1));
		}
		return result;
	}

	/**
	 * 把云盘路径 source 下载到本地文件 target
	 */
	public Map<String, Object> download(Map<String, Object> params) {
		Map<String, Object> result = new HashMap<String, Object>();
		int errCode = -1;
		try {
			// FileDownloader's return value becomes err_code unchanged; an exception leaves -1.
			errCode = FileDownloader.downloadSecureFile(buildUrl("download", (String) params.get("source")),
					(String) params.get("target"));
		} catch (Exception e) {
			e.printStackTrace();
		}
		result.put("err_code", Integer.valueOf(errCode));
		return result;
	}
}
