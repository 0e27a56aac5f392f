/*
 * Plain record filled by CloudApi.diff, one per changed entry.
 */
package com.belretro.open.cloud;

/**
 * 云盘上的一个文件或目录（list、diff 的一项）；时间以秒为单位
 */
public class CloudFileInfo {
	public String path;
	public long size;
	public long ctime;
	public long mtime;
	public boolean isDir;
	public boolean isDeleted;
	/* 云端时间戳，用于排序 */
	public long cloudTs;
}
