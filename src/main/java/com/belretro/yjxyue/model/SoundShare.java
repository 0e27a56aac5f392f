/*
 * Holds one audio share as a value object behind ShareMessage. Each setter stores its argument
 * unchanged and each getter returns it, and getType reports the fixed code 3.
 */
package com.belretro.yjxyue.model;

/**
 * 类：SoundShare<br>
 * 功能：音频类型的Share
 */
public final class SoundShare implements ShareMessage {

    /**
     * Boxed, so it is null until setId; ShareBrowser compares shares with getId().equals, so this
     * must be set before the share reaches that cache.
     */
    private Long id;
    private String msgId;
    /**
     * juniorId, descriPath and status have setters but no getters here, so they are visible only
     * through toString.
     */
    private String juniorId;
    private String descri;
    private String descriPath;
    private String netPath;
    private String text;
    private String imagePath;
    private String filePath;
    private String time;
    /**
     * Primitive, so it reads 0 until set; ShareBrowser uses it as the time bound when fetching
     * newer or older shares and when merging on refresh.
     */
    private long sendTime;
    private Object obj;
    /**
     * The boolean flags start out false.
     */
    private boolean collected;
    private boolean isDemo;
    private boolean isRead;
    private int status;

    /**
     * Code 3 is the same for every instance of this class.
     */
    @Override
    public final int getType() {
        return 3;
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
    public final void setMsgId(String msgId) {
        this.msgId = msgId;
    }

    @Override
    public final void setCollected(boolean collected) {
        this.collected = collected;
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
        return collected;
    }

    @Override
    public final String getNetPath() {
        return netPath;
    }

    @Override
    public final boolean isDemo() {
        return isDemo;
    }

    /**
     * A one-way flag: nothing in this class sets it back to false.
     */
    @Override
    public final void markDemo() {
        isDemo = true;
    }

    @Override
    public final boolean isRead() {
        return isRead;
    }

    /**
     * Includes every field of this class, printing unset references as "null".
     */
    @Override
    public final String toString() {
        return "SoundShare [id=" + id + ", msgId=" + msgId + ", juniorId=" + juniorId + ", text="
                + text + ", imagePath=" + imagePath + ", descri=" + descri + ", descriPath=" + descriPath
                + ", time=" + time + ", filePath=" + filePath + ", obj=" + obj + ", sendTime="
                + sendTime + ", collected=" + collected + ", netPath=" + netPath + ", isDemo=" + isDemo
                + ", isRead=" + isRead + ", status=" + status + "]";
    }

}
