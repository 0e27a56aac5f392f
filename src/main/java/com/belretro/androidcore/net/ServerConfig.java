package com.belretro.androidcore.net;

/**
 * 服务器域名配置类
 */
public final class ServerConfig {

	
	/**
	 * 
	 * 自定义的域
	 */
	public static String customHost = null;
	
	/**
	 * 
	 * 默认域名
	 */
	public static String defaultHost = "www.server.example";
	
	/**
	 * This value, the custom host when one is set, is sent as the Host header on every GET and
	 * POST request built by BasicHttpClient.
	 */
	public static String getHost(){
		return customHost != null ? customHost : defaultHost;
	}
}
