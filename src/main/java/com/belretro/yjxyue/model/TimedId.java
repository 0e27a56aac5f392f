/*
 * Serializable pair of an int id and a long timestamp, both fixed at construction with no setters.
 */
package com.belretro.yjxyue.model;

import java.io.Serializable;

public final class TimedId implements Serializable{
	private int id;
	private long timestamp;

	public TimedId(int id,long timestamp) {
		super();
		this.id = id;
		this.timestamp = timestamp;
	}

	public final int getId() {
		return id;
	}

	public final long getTimestamp() {
		return timestamp;
	}
}
