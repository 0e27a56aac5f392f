/*
 * Common interface for the text, image, sound and video messages that PutyFile.toShareMessage
 * builds, holding ids, paths, send time in seconds and read, collected and demo flags.
 */
package com.belretro.yjxyue.model;

import java.io.Serializable;

public interface ShareMessage extends Serializable{

	/**
	 * Index 0 is blank so a type code 1 to 4 from getType indexes its label directly.
	 */
	public final static String[] typeNames = new String[]{"","文字","图片","音频","视频"};

	public abstract void markDemo();

	public abstract void setStatus(int status);

	public abstract void setSendTime(long sendTime);

	public abstract void setId(Long id);

	public abstract void setMsgId(String id);

	public abstract void setCollected(boolean isCollected);

	public abstract Long getId();

	public abstract void setJuniorId(String juniorId);

	public abstract void setRead(boolean isRead);

	public abstract String getMsgId();

	public abstract void setText(String text);

	public abstract String getText();

	public abstract void setImagePath(String imagePath);

	public abstract String getImagePath();

	public abstract void setDescri(String descri);

	public abstract String getDescri();

	public abstract void setDescriPath(String descriPath);

	public abstract String getFilePath();

	public abstract void setFilePath(String filePath);

	public abstract long getSendTime();

	public abstract void setNetPath(String netPath);

	public abstract boolean isCollected();

	public abstract String getNetPath();

	public abstract boolean isDemo();

	public abstract boolean isRead();

	/**
	 * Type code 1 to 4, as used by PutyFile and typeNames.
	 */
	public abstract int getType();

}
