/*
 * Serializable record of one child linked to the elder: server id, nickname, face picture path and
 * face version. AppContext builds these from stored JSON and merges them by id, updating only the
 * nickname of an existing entry. The face path is filled lazily from the id, and unread state is
 * looked up through PutyFileDao rather than stored here.
 */
package com.belretro.yjxyue.model;

import android.content.Context;

import com.belretro.androidcore.f.CommonUtil;
import com.belretro.yjxyue.dao.PutyFileDao;
import com.belretro.yjxyue.stat.AppPaths;

import java.io.Serializable;

public final class Child implements Serializable{
	private String id;//服务器的ID
	private String juniorCall;//昵称
	private String facePicturePath;//头像图片路径
	/**
	 * Fixed defaults with no setters, shown only in toString.
	 */
	private boolean isManager = false;//是否是老人的管理者
	private int operate = 1;//操作权限
	private double faceScale;//头像换算比例
	private int yfaceVersion;//头像库的版本
	
	public final int getYfaceVersion() {
		return yfaceVersion;
	}
	public final void setFaceScale(double faceScale) {
		this.faceScale = faceScale;
	}
	public final void setYfaceVersion(int yfaceVersion) {
		this.yfaceVersion = yfaceVersion;
	}
	public final void setId(String id) {
		this.id = id;
	}
	public final double getFaceScale() {
		return faceScale;
	}
	public final void setFacePicturePath(String facePicturePath) {
		this.facePicturePath = facePicturePath;
	}
	public final String getId() {
		return id;
	}
	public final void setJuniorCall(String juniorCall) {
		this.juniorCall = juniorCall;
	}
	
	/**
	 * When no path is set and the id is not blank, derives it from the id via AppPaths and caches
	 * it; with a blank id it returns the blank value.
	 */
	public final String getFacePicturePath() {
		if(CommonUtil.isBlank(facePicturePath)){
			if(!CommonUtil.isBlank(id)){
				facePicturePath = AppPaths.getFacePngPath(id);
			}
		}
		return facePicturePath;
	}
	public final String getJuniorCall() {
		return juniorCall;
	}
	/**
	 * Only reports what PutyFileDao.hasUnreadFiles returns for this child's id, and any exception yields
	 * false.
	 */
	public final boolean hasUnreadFiles(Context context,String elderId){
		boolean result = false;
		try {
			PutyFileDao dao = PutyFileDao.create(context);
			result = dao.hasUnreadFiles(elderId, this.id);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return result;
	}
	@Override
	public final String toString() {
		return "Child [id=" + id + ", juniorCall=" + juniorCall
				+ ", facePictruePath=" + facePicturePath + ", isManager="
				+ isManager + ", operate=" + operate + ", faceScale="
				+ faceScale + ", yfaceVersion=" + yfaceVersion + "]";
	}
	
	
}
