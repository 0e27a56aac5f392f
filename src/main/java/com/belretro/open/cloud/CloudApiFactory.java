package com.belretro.open.cloud;

/**
 * 按平台创建云盘接口；两个平台都是百度 PCS 的 REST 接口
 */
public final class CloudApiFactory {

	private CloudApiFactory() {
	}

	public static CloudApi create(int platform, String accessToken) {
		// The platform is not consulted, so every value gets the same PCS client.
		return new CloudApi(accessToken);
	}
}
