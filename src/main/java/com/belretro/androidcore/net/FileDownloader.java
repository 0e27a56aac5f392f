/*
 * Downloads a URL with a GET into a file path, returning 0 on success and -1 on any failure. Each
 * download first deletes an existing file at that path. It then opens a stream through a plain or
 * TLS connection helper, which returns null instead of throwing. The stream goes to
 * FileUtil.writeFile, whose boolean result decides the return code. The download methods are
 * static, so the lazily created instance carries no state.
 */
package com.belretro.androidcore.net;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;

import javax.net.ssl.HttpsURLConnection;

import com.belretro.androidcore.f.FileUtil;

public final class FileDownloader {

	private static FileDownloader instance = null;

	private FileDownloader() {
	}

	public static FileDownloader getInstance() {
		if (instance == null) {
			instance = new FileDownloader();
		}
		return instance;
	}
	
	public static int downloadFile(String url, String filePath){
		// Stays -1 unless writeFile reports success.
		int result = -1;
		InputStream in = null;
		try {
			File oldFile = new File(filePath);
			System.out.println("file: " + oldFile.getAbsolutePath() + ", isExist = " + oldFile.exists());
			// The old file is removed before the download starts, so it is gone even when the
			// download then fails.
			if (oldFile.exists()) {
				oldFile.delete();
			}
			in = openHttpStream(url);
			if (FileUtil.writeFile(filePath, in)) {
				result = 0;
			}
		} catch (Exception e) {
			e.printStackTrace();
		} finally {
			if (null != in) {
				try {
					in.close();
				} catch (IOException e) {
					e.printStackTrace();
					// a stream that cannot be closed counts as a failed download
					result = -1;
				}
			}
		}
		return result;
	}
	
	public static int downloadSecureFile(String url, String filePath){
		InputStream in = null;
		try {
			File oldFile = new File(filePath);
			if (oldFile.exists()) {
				oldFile.delete();
			}
			in = openHttpsStream(url);
			// A null stream, caused by a bad URL or an I/O error, skips writing and falls through
			// to -1.
			if(in!=null){
				boolean written= FileUtil.writeFile(filePath, in);
				if (in != null) {
					// The catch below closes the stream when writeFile throws.
					in.close();
				}
				if(written){
					return 0;
				}else{
					return -1;
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
			if (in != null) {
				try {
					in.close();
				} catch (IOException e1) {
					e1.printStackTrace();
				}
			}
		}
		return -1;
	}
	
	private static InputStream openHttpStream(String urlStr) {
		URL url;
		InputStream in = null;
		try {
			url = new URL(urlStr);

			HttpURLConnection http = (HttpURLConnection) url.openConnection();
			http.setRequestMethod("GET");
			http.connect();
			in = http.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}
	
	private static InputStream openHttpsStream(String urlStr) {
		URL url;
		InputStream in = null;
		try {
			url = new URL(urlStr);

			// The cast requires an https URL; otherwise ClassCastException reaches the catch in
			// downloadSecureFile, which returns -1.
			HttpsURLConnection http = (HttpsURLConnection) url.openConnection();
			http.setRequestMethod("GET");
			http.connect();
			in = http.getInputStream();
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (IOException e) {
			e.printStackTrace();
		}
		return in;
	}

}
