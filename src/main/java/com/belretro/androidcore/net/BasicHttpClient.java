/*
 * Static HTTP helpers for an Android app, built on Apache Commons HttpClient 3 for plain requests
 * and on HttpsURLConnection for TLS reads. fetchPage and postForm follow one path: check
 * connectivity, take the cached cookie and user agent, build a client with 5-second timeouts, and
 * send with a Host header from ServerConfig. On status 200 they store every cookie the client
 * holds, both in the static field and in the "baseAppConfig" preferences, so later calls resend
 * it. Both rethrow any failure wrapped in Exception and release the connection in finally, while
 * fetchSecurePage returns null on I/O failure instead.
 */
package com.belretro.androidcore.net;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.util.Log;

import com.belretro.androidcore.BaseAppContext;
import com.belretro.androidcore.f.CommonUtil;
import com.belretro.androidcore.f.Logger;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;

import org.apache.commons.httpclient.Cookie;
import org.apache.commons.httpclient.DefaultHttpMethodRetryHandler;
import org.apache.commons.httpclient.HttpClient;
import org.apache.commons.httpclient.HttpStatus;
import org.apache.commons.httpclient.cookie.CookiePolicy;
import org.apache.commons.httpclient.methods.GetMethod;
import org.apache.commons.httpclient.methods.PostMethod;
import org.apache.commons.httpclient.methods.multipart.MultipartRequestEntity;
import org.apache.commons.httpclient.methods.multipart.Part;
import org.apache.commons.httpclient.methods.multipart.StringPart;
import org.apache.commons.httpclient.params.HttpMethodParams;

public final class BasicHttpClient {

	/**
	 * Cached cookie string sent as the Cookie header; filled lazily from preferences by getCookie
	 * and replaced after each successful request that yields cookies.
	 */
	private static String cookie;
	
	/**
	 * Built once by getUserAgent and reused for the life of the process.
	 */
	private static String userAgent;
	
	/**
	 * Platform default verifier, captured at class load and applied by fetchSecurePage.
	 */
	final static HostnameVerifier hostnameVerifier = HttpsURLConnection.getDefaultHostnameVerifier();
	
	/**
	 * 取得cookies
	 * @return 返回cookie
	 */
	public static String getCookie(Context context) {
		// Preferences are read only while the cache is blank, so a non-null context is needed on
		// the first call.
		if (CommonUtil.isBlank(cookie)) {
			cookie = context.getSharedPreferences("baseAppConfig", Context.MODE_PRIVATE).getString("cookie", null);
		}
		return cookie;
	}

	/**
	 * get a page from Url
	 * 
	 * @param url
	 *            url to get page
	 * @return page content
	 */
	public static String fetchPage(Context context, String url)
			throws Exception {
		// Returns null rather than throwing when there is no active network or the context is
		// null, so callers must handle a null result.
		if (!isNetworkAvailable(context)) {
			return null;
		}
		String cookie = getCookie(context);
		String userAgent = getUserAgent(context);
		GetMethod httpGet = null;
		try {
			HttpClient httpClient = createHttpClient();
			httpGet = createGetMethod(url, cookie, userAgent);
			int statusCode = httpClient.executeMethod(httpGet);
			// Any status other than 200, including redirects, is treated as an error.
			if (statusCode != 200) {
				throw new Exception("http返回码: " + statusCode);
			}
			Cookie[] cookies = httpClient.getState().getCookies();
			StringBuilder tmpcookies = new StringBuilder();
			// Puts a ';' after the string form of each cookie, so two cookies give the shape
			// "first;second;".
			for (Cookie c : cookies) {
				tmpcookies.append(c.toString() + ";");
			}
			// An empty cookie jar leaves the previous cookie in place rather than clearing it.
			if (null != context && tmpcookies.length() > 0) {
				BasicHttpClient.cookie = tmpcookies.toString();
				context.getSharedPreferences("baseAppConfig", Context.MODE_PRIVATE)
				.edit().putString("cookie", BasicHttpClient.cookie).commit();
				Logger.debug("BasicHttpClient", "get_1", "cookie updated");
			}
			// 读取内容
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len;
			byte[] buf = new byte[1024];
			while ((len = httpGet.getResponseBodyAsStream().read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			// Decodes with the platform default charset, not any charset named by the response.
			String responseBody = new String(baos.toByteArray());
			baos.close();

			return responseBody;
		} catch (Exception e) {
			e.printStackTrace();
			// Also wraps the status exception above, so the original failure is always the cause.
			throw new Exception(e);
		} finally {
			if (null != httpGet) {
				httpGet.releaseConnection();
			}
		}
	}

	/**
	 * Post a <li>名值对</li>
	 * 
	 * @param url
	 *            URL to post
	 * @param data
	 *            the posted data
	 * @return response depending on the posted data.
	 */
	public static String postForm(Context context, String url, Bundle data)
			throws Exception {
		if (!isNetworkAvailable(context)) {
			return null;
		}
		String cookie = getCookie(context);
		String userAgent = getUserAgent(context);
		// A null bundle gives zero parts and an empty multipart body.
		int dataSize = 0;
		if (null != data) {
			dataSize = data.size();
		}
		int length = dataSize;
		Logger.debug("BasicHttpClient", "post", "length = "
				+ length);
		// One multipart part per bundle key; each value is turned into text by String.valueOf, so
		// a null value is sent as "null".
		Part[] parts = new Part[length];
		int i = 0;
		// Collects key=value pairs only for the debug log below; it is never sent.
		StringBuilder sb = new StringBuilder();
		if (null != data) {
			for (String key : data.keySet()) {
				Logger.debug("BasicHttpClient", "post", key + " = "
						+ String.valueOf(data.get(key)));
				sb.append(key + "=" + String.valueOf(data.get(key)) + "&");
				parts[i] = new StringPart(key, String.valueOf(data.get(key)),
						"UTF-8");
				i++;
			}
		}
		PostMethod post = null;
		try {
			HttpClient httpClient = createHttpClient();
			post = new PostMethod(url);

			// 设置请求超时时间
			post.getParams().setSoTimeout(5 * 1000);
			// Host comes from ServerConfig regardless of the host in url.
			post.setRequestHeader("Host", ServerConfig.getHost());
			post.setRequestHeader("Connection", "Keep-Alive");
			post.setRequestHeader("Cookie", cookie);
			post.setRequestHeader("User-Agent", userAgent);
			MultipartRequestEntity requestEntity = new MultipartRequestEntity(parts,
			        post.getParams());
			post.setRequestEntity(requestEntity);
			Logger.debug("BasicHttpClient", "post", "uri = " + post.getURI().getURI());
			Logger.debug("BasicHttpClient", "post", "path = " + post.getURI().getCurrentHierPath());
			// Drops the trailing '&', so keys a=1 and b=2 are logged as "<uri>?a=1&b=2", in keySet
			// order.
			if (sb.length() > 0) {
				Logger.debug("BasicHttpClient", "post", "url = "
						+ post.getURI().getURI()
						+ "?"
						+ sb.toString().substring(0, sb.length() - 1));
			}
			int statusCode = httpClient.executeMethod(post);
			// On failure the body is read only to log it, and then the status exception is thrown.
			if (HttpStatus.SC_OK != statusCode) {
				InputStream is = post.getResponseBodyAsStream();
				BufferedReader br = new BufferedReader(new InputStreamReader(
						is));
				StringBuilder sbtmp = new StringBuilder();
				String line = null;
				while ((line = br.readLine()) != null) {
					sbtmp.append(line);
				}
				Logger.error("BasicHttpClient", "post", "return data:"
						+ sbtmp.toString());
				throw new Exception("http返回码: " + statusCode);
			}
			
			if (HttpStatus.SC_OK == statusCode) {
				Cookie[] cookies = httpClient.getState().getCookies();
				StringBuilder tmpcookies = new StringBuilder();
				for (Cookie c : cookies) {
					tmpcookies.append(c.toString() + ";");
				}
				if (null != context && tmpcookies.length() > 0) {
					BasicHttpClient.cookie = tmpcookies.toString();
					context.getSharedPreferences("baseAppConfig", Context.MODE_PRIVATE)
					.edit().putString("cookie", BasicHttpClient.cookie).commit();
					Logger.debug("BasicHttpClient", "post", "cookie updated");
				}

			}

			// readLine strips line breaks, so a multi-line response comes back joined on one line.
			InputStream is = post.getResponseBodyAsStream();
			BufferedReader br = new BufferedReader(new InputStreamReader(is));
			StringBuilder sbtmp = new StringBuilder();
			String line = null;
			while ((line = br.readLine()) != null) {
				sbtmp.append(line);
			}
			return sbtmp.toString();

		} catch (Exception e) {
			e.printStackTrace();
			throw new Exception(e);
		} finally {
			if (null != post) {
				post.releaseConnection();
			}
		}
	}

	/**
	 * 获取安全的网页内容
	 * @param urlStr
	 */
	public static String fetchSecurePage(String urlStr){
		// Stays null when the URL is malformed or any I/O step fails, including HTTP error
		// statuses that make getInputStream throw.
		String responseBody = null;
		HttpsURLConnection urlConnection = null;
		try {
			URL url = new URL(urlStr);
			// The cast requires an https URL; other schemes throw ClassCastException, which is not
			// caught here.
			urlConnection = (HttpsURLConnection) url.openConnection();
			urlConnection.setHostnameVerifier(hostnameVerifier);
			urlConnection.setRequestMethod("GET");  
			urlConnection.connect();
			InputStream in = urlConnection.getInputStream();
			// 读取内容
			ByteArrayOutputStream baos = new ByteArrayOutputStream();
			int len;
			byte[] buf = new byte[1024];
			while ((len = in.read(buf)) != -1) {
				baos.write(buf, 0, len);
			}
			// Decodes with the platform default charset.
			responseBody = new String(baos.toByteArray());
			baos.close();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		} finally {
			if (null != urlConnection) {
				// closes the input stream as well
				urlConnection.disconnect();
			}
		}
		
		return responseBody;
	}
	
	/**
	 * Builds a new client per call with browser-compatible cookie handling, the default retry
	 * handler, 5-second connect and read timeouts and UTF-8 credentials. Each client starts with
	 * an empty cookie state, so earlier cookies are sent only through the Cookie header that the
	 * request builders set.
	 */
	public static HttpClient createHttpClient() {
		HttpClient httpClient = new HttpClient();
		httpClient.getParams().setCookiePolicy(CookiePolicy.BROWSER_COMPATIBILITY);
		httpClient.getParams().setParameter(HttpMethodParams.RETRY_HANDLER, new DefaultHttpMethodRetryHandler());
		httpClient.getHttpConnectionManager().getParams().setConnectionTimeout(5 * 1000);
		// 设置请求超时时间
		httpClient.getHttpConnectionManager().getParams().setSoTimeout(5 * 1000);
		httpClient.getParams().setCredentialCharset("UTF-8");
		return httpClient;
	}

	/**
	 * Cookie and user agent are passed in rather than read, so the caller decides which cached
	 * values are sent.
	 */
	public static GetMethod createGetMethod(String url, String cookie, String userAgent) {
		GetMethod httpGet = new GetMethod(url);
		httpGet.getParams().setSoTimeout(5 * 1000);
		httpGet.setRequestHeader("Host", ServerConfig.getHost());
		httpGet.setRequestHeader("Connection", "Keep-Alive");
		httpGet.setRequestHeader("Cookie", cookie);
		httpGet.setRequestHeader("User-Agent", userAgent);
		return httpGet;
	}
	
	public static String getUserAgent(Context context) {
		if (CommonUtil.isBlank(userAgent)) {
			PackageInfo p = getPackageInfoSafe(context);
			// With versionName 1.2, versionCode 5, release 9 and model M1 this gives
			// "app.example/1.2_5/Android/9/M1/" followed by the remark; a package that is not
			// found yields "/null_0".
			String version = "/" + p.versionName + "_" + p.versionCode;
			String phoneVersion = "/" + Build.VERSION.RELEASE;
			String phoneName = "/" + Build.MODEL;
			String remark = "/" + BaseAppContext.getRemark(context);
			userAgent = "app.example" + version + "/Android" + phoneVersion + phoneName+remark;
		}
		return userAgent;
	}
	
	/**
	 * Changes only the in-memory cookie, and preferences keep the old value. A blank value makes
	 * the next getCookie reload it from there.
	 */
	public static void setCookie(String sessionId) {
		cookie = sessionId;
	}

	/**
	 * the check of network
	 * 
	 * @param context
	 *            the content
	 * @return true:network is available.
	 */
	public static boolean isNetworkAvailable(Context context) {
		// A null context and a missing active network both report false.
		if (null != context) {
			ConnectivityManager cm = (ConnectivityManager) context
					.getSystemService(Context.CONNECTIVITY_SERVICE);
			NetworkInfo info = cm.getActiveNetworkInfo();
			if (info != null) {
				return info.isAvailable();
			}
		}
		return false;
	}
	
	/**
	 * Never returns null: a package that cannot be found yields an empty PackageInfo, so
	 * getUserAgent can still read its fields.
	 */
	private static PackageInfo getPackageInfoSafe(Context context) {
		PackageInfo p = null;
		try {
			Log.i("BasicHttpClient", "PackageName = " + context.getPackageName());
			p = context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}
		if (p == null) {
			p = new PackageInfo();
		}
		return p;
	}
}
