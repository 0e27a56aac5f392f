package com.belretro.open.cloud;

/**
 * 云存储平台：百度云盘按 diff 同步，大云盘按 list 同步
 */
public enum CloudPlatform {
	BAIDU(1), BIG_CLOUD_DISK(2);

	/**
	 * PlatformType reuses these numbers, so changing one changes both.
	 */
	private final int value;

	private CloudPlatform(int value) {
		this.value = value;
	}

	public int getValue() {
		return value;
	}
}
