/*
 * Reuses CloudPlatform's numbers, so BAIDU_PCS is 1, DEFAULT_PCS is 2, and the two enums stay in
 * step.
 */
package com.belretro.open.model;

import com.belretro.open.cloud.CloudPlatform;

/**
 * 登录时服务器返回的平台类型，取值与 CloudPlatform 一致
 */
public enum PlatformType {
	BAIDU_PCS(CloudPlatform.BAIDU.getValue()), DEFAULT_PCS(CloudPlatform.BIG_CLOUD_DISK.getValue());

	private final int value;

	private PlatformType(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
