/*
 * Stored message or file record, filled from a database cursor, a cloud file listing, or one of
 * two JSON forms, and written back through toContentValues. The two JSON factories share logic but
 * read short keys ("to", "f", "s", "t1", "c", "d") versus long keys, and both turn millisecond
 * send times into seconds. Type 1 is a text record with status 5; other types are cloud files with
 * a derived local path and status 4. toShareMessage maps type codes 1 to 4 to the text, image,
 * sound and video view classes.
 */
package com.belretro.yjxyue.model;

import android.content.ContentValues;
import android.database.Cursor;

import com.belretro.androidcore.model.BaseEntity;
import com.belretro.androidcore.f.Logger;
import com.belretro.open.cloud.CloudFileInfo;
import com.belretro.yjxyue.stat.AppPaths;

import org.json.JSONObject;

public final class PutyFile extends BaseEntity {
	private String msgId;
	private String fromId;
	private String toId;
	private String localPath;
	private String netPath;
	private String elderId;// 所属者ID
	private String juniorId;// 所属者的配子ID

	/**
	 * Byte size copied from the cloud listing or the cursor.
	 */
	private long size;
	/**
	 * 1 text, 2 image, 3 sound, 4 video, as used by toShareMessage; 0 yields no ShareMessage.
	 */
	private int type;// 类型
	private String text;
	private String descri;
	private String descriPath;

	/**
	 * 4：云文件记录  5：文字记录
	 */
	private int status;
	private long sendTime;// 发送时间，以秒为单位
	/* 字段作用和原本意义相悖   1：已读   0：未读   */
	private int isRead;
	/* 1：收藏   0：没收藏   */
	private int isCollected;
	private int duration;
	/* 入队方式（消息的arg1）：1 云同步  2 上次未完成  5 新消息 */
	private int transferType;

	public final void setType(int type) {
		this.type = type;
	}

	public final void setText(String text) {
		this.text = text;
	}

	/**
	 * The cursor must sit on a row with all these columns; fromId, toId, duration and transferType
	 * are not restored.
	 */
	public final static PutyFile fromCursor(Cursor cur) {
		PutyFile file = new PutyFile();
		file.setId(Long.valueOf(cur.getLong(cur.getColumnIndex("id"))));
		file.msgId = cur.getString(cur.getColumnIndex("msgId"));
		file.elderId = cur.getString(cur.getColumnIndex("elderId"));
		file.juniorId = cur.getString(cur.getColumnIndex("juniorId"));
		file.localPath = cur.getString(cur.getColumnIndex("localPath"));
		file.netPath = cur.getString(cur.getColumnIndex("netPath"));
		// sendTime lives in the "mTime" column, and isRead in "isDir" below.
		file.sendTime = cur.getLong(cur.getColumnIndex("mTime"));
		file.size = cur.getLong(cur.getColumnIndex("size"));
		file.isRead = cur.getInt(cur.getColumnIndex("isDir"));
		file.isCollected = cur.getInt(cur.getColumnIndex("isCollected"));
		file.type = cur.getInt(cur.getColumnIndex("type"));
		file.text = cur.getString(cur.getColumnIndex("text"));
		file.descri = cur.getString(cur.getColumnIndex("descri"));
		file.descriPath = cur.getString(cur.getColumnIndex("descriPath"));
		file.status = cur.getInt(cur.getColumnIndex("status"));
		return file;
	}

	/**
	 * Sets status 4 but leaves type 0, so toShareMessage returns null until a type is set; mtime
	 * is copied unchanged.
	 */
	public final static PutyFile fromOpenFile(CloudFileInfo fileInfo, String elderId, String juniorId) {
		PutyFile file = new PutyFile();
		file.status = 4;
		file.localPath = AppPaths.getCloudFilePath(fileInfo.path);
		file.netPath = fileInfo.path;
		file.sendTime = fileInfo.mtime;
		file.size = fileInfo.size;

		file.elderId = elderId;
		file.juniorId = juniorId;
		return file;
	}

	public final static PutyFile fromShortJson(JSONObject json) {
		PutyFile file = new PutyFile();

		file.setMsgId(json.optString("id", null));
		file.elderId = file.toId = json.optString("to", null);
		file.juniorId = file.fromId = json.optString("f", null);
		// Milliseconds to seconds, e.g. 1400000000123 becomes 1400000000; a missing "s" gives 0.
		file.sendTime = json.optLong("s", 0) / 1000;
		int type = json.optInt("t1", 0);
		String netPath = file.netPath = json.optString("c", null);
		String descri = json.optString("d", null);
		file.setType(type);
		// For text the "d" value is the message text; otherwise "c" is the cloud path and "d" the
		// description.
		if (type == 1) {
			file.setText(descri);
			file.status = 5;
		} else {
			file.localPath = AppPaths.getCloudFilePath(netPath);
			file.descri = descri;
			file.status = 4;
		}

		return file;
	}

	/**
	 * Same rules as fromShortJson with long key names.
	 */
	public final static PutyFile fromJson(JSONObject json) {
		PutyFile file = new PutyFile();

		file.setMsgId(json.optString("id", null));
		file.elderId = file.toId = json.optString("toId", null);
		file.juniorId = file.fromId = json.optString("fromId", null);
		file.sendTime = json.optLong("sendTime", 0) / 1000;
		int type = json.optInt("type", 0);
		String netPath = file.netPath = json.optString("content", null);
		String descri = json.optString("descri", null);
		file.setType(type);
		if (type == 1) {
			file.setText(descri);
			file.status = 5;
		} else {
			file.localPath = AppPaths.getCloudFilePath(netPath);
			file.descri = descri;
			file.status = 4;
		}
		return file;
	}

	public final int getTransferType() {
		return transferType;
	}

	public final void setTransferType(int transferType) {
		this.transferType = transferType;
	}

	public final void setMsgId(String msgId) {
		this.msgId = msgId;
	}

	public final void setFromId(String fromId) {
		this.fromId = fromId;
	}

	public final String getLocalPath() {
		return localPath;
	}

	public final String getNetPath() {
		return netPath;
	}

	public final String getElderId() {
		return elderId;
	}

	public final void setToId(String toId) {
		this.toId = toId;
	}

	public final int getType() {
		return type;
	}

	public final String getText() {
		return text;
	}

	/**
	 * Returns the stored int, 1 read and 0 unread.
	 */
	public final int isRead() {
		return isRead;
	}

	public final void markRead() {
		this.isRead = 1;
	}

	/**
	 * Sets the same status 5 that marks text records.
	 */
	public final void markDone() {
		this.status = 5;
	}

	public final String getMsgId() {
		return msgId;
	}

	public final String getFromId() {
		return fromId;
	}

	public final String getToId() {
		return toId;
	}

	/**
	 * Types 2, 3 and 4 fall through on purpose: each creates its class only if none exists yet,
	 * then shares the media fields; e.g. type 3 makes a SoundShare in case 3 and skips creation in
	 * case 4.
	 */
	public final ShareMessage toShareMessage() {
		ShareMessage message = null;
		switch (this.type) {
		case 1:
			message = new TextShare();
			message.setText(this.text);
			break;
		case 2:
			message = new ImageShare();
		case 3:
			if (message == null) {
				message = new SoundShare();
			}
		case 4:
			if (message == null) {
				message = new VideoShare();
			}
			message.setDescri(this.descri);
			message.setDescriPath(descriPath);
			message.setFilePath(localPath);
			message.setImagePath(localPath);
			break;
		default:
			break;
		}
		if (message != null) {
			message.setId(getId());
			message.setMsgId(this.msgId);
			message.setJuniorId(this.juniorId);
			message.setNetPath(this.netPath);

			// Values above 10^12 are taken as milliseconds, e.g. 1400000000000 becomes 1400000000,
			// and the field itself is rewritten, so a later toContentValues stores seconds.
			if (sendTime > 1000000000000l) {
				sendTime = sendTime / 1000;
				Logger.error("PutyFile", "存储错误：sendTime 以毫秒为单位，正确的应该是以秒为单位");
			}
			message.setSendTime(sendTime);
			// Any positive stored int counts as true.
			message.setCollected(isCollected > 0);
			message.setStatus(status);
			message.setRead(isRead > 0);
		}
		return message;
	}

	@Override
	public final ContentValues toContentValues() {
		ContentValues cv = new ContentValues();
		cv.put("msgId", this.msgId);
		cv.put("elderId", this.elderId);
		cv.put("juniorId", this.juniorId);
		cv.put("localPath", this.localPath);
		cv.put("netPath", this.netPath);
		cv.put("mTime", this.sendTime);
		cv.put("size", this.size);
		cv.put("isDir", this.isRead);
		cv.put("isCollected", this.isCollected);
		cv.put("type", this.type);
		cv.put("text", this.text);
		cv.put("descri", this.descri);
		cv.put("descriPath", this.descriPath);
		cv.put("status", this.status);
		return cv;
	}

	@Override
	public final String toString() {
		return "PutyFile [msgId=" + msgId + ", fromId=" + fromId + ", toId="
				+ toId + ", localPath=" + localPath + ", netPath=" + netPath
				+ ", elderId=" + elderId + ", juniorId=" + juniorId + ", size="
				+ size + ", type=" + type + ", text=" + text + ", descri="
				+ descri + ", descriPath=" + descriPath + ", status=" + status
				+ ", sendTime=" + sendTime + ", duration=" + duration
				+ ", isRead=" + isRead + ", isCollected=" + isCollected + "]";
	}
}
