/*
 * Image message shown to the elder, implementing ShareMessage as a plain holder.
 * PutyFile.toShareMessage creates it for type 2 and fills it, putting the same local path into
 * both filePath and imagePath and copying id, message id, child id, net path, send time, read,
 * collected and status. getType always returns 2, which is the image entry in
 * ShareMessage.typeNames.
 */
package com.belretro.yjxyue.model;

public final class ImageShare implements ShareMessage {
	/**
	 * Boxed, so it is null until setId is called, e.g. for a record not yet stored.
	 */
	private Long id;
	private String msgId;
	/* 人，与云文件中的juniorId 一致的 */
	private String juniorId;
	/* 类型是文字的话 */
	private String text;
	private String imagePath;
	private String descri;
	private String descriPath;// 描述文本的语音存放路径
	/* 发送给用户的时间 */
	private String time;

	/* 与云文件中的localPath 一致 */
	private String filePath;

	/**
	 * Has no setter here and is only printed by toString.
	 */
	private Object obj;

	/* 发送时间，以秒为单位 */
	private long sendTime;

	/* 是否已经加入收藏 */
	private boolean isCollected;

	/* 与云文件netPath 一致 */
	private String netPath;

	private boolean isDemo;

	/* 是否已阅读 */
	private boolean isRead;

	/**
	 * Carries PutyFile's status: 4 for a cloud file record, 5 for a text record.
	 */
	private int status;

	@Override
	public final void markDemo() {
		this.isDemo = true;
	}

	@Override
	public final void setStatus(int status) {
		this.status = status;
	}

	@Override
	public final void setSendTime(long sendTime) {
		this.sendTime = sendTime;
	}

	@Override
	public final void setId(Long id) {
		this.id = id;
	}

	@Override
	public final void setMsgId(String id) {
		this.msgId = id;
	}

	@Override
	public final void setCollected(boolean isCollected) {
		this.isCollected = isCollected;
	}

	@Override
	public final Long getId() {
		return id;
	}

	@Override
	public final void setJuniorId(String juniorId) {
		this.juniorId = juniorId;
	}

	@Override
	public final void setRead(boolean isRead) {
		this.isRead = isRead;
	}

	@Override
	public final String getMsgId() {
		return msgId;
	}

	@Override
	public final void setText(String text) {
		this.text = text;
	}

	@Override
	public final String getText() {
		return text;
	}

	@Override
	public final void setImagePath(String imagePath) {
		this.imagePath = imagePath;
	}

	@Override
	public final String getImagePath() {
		return imagePath;
	}

	@Override
	public final void setDescri(String descri) {
		this.descri = descri;
	}

	@Override
	public final String getDescri() {
		return descri;
	}

	@Override
	public final void setDescriPath(String descriPath) {
		this.descriPath = descriPath;
	}

	@Override
	public final String getFilePath() {
		return filePath;
	}

	@Override
	public final void setFilePath(String filePath) {
		this.filePath = filePath;
	}

	@Override
	public final long getSendTime() {
		return sendTime;
	}

	@Override
	public final void setNetPath(String netPath) {
		this.netPath = netPath;
	}

	@Override
	public final boolean isCollected() {
		return isCollected;
	}

	@Override
	public final String getNetPath() {
		return netPath;
	}

	@Override
	public final boolean isDemo() {
		return isDemo;
	}

	@Override
	public final boolean isRead() {
		return isRead;
	}

	@Override
	public final int getType() {
		return 2;
	}

	@Override
	public final String toString() {
		return "ImageShare [id=" + id + ", msgId=" + msgId + ", juniorId="
				+ juniorId + ", text=" + text + ", imagePath=" + imagePath
				+ ", descri=" + descri + ", descriPath=" + descriPath
				+ ", time=" + time + ", filePath=" + filePath + ", obj=" + obj
				+ ", sendTime=" + sendTime + ", collected=" + isCollected
				+ ", netPath=" + netPath + ", isDemo=" + isDemo + ", isRead="
				+ isRead + ", status=" + status + "]";
	}
}
