/*
 * Base for database rows: holds the row id, null until saved, and leaves the column values to
 * subclasses.
 */
package com.belretro.androidcore.model;

import android.content.ContentValues;

/**
 * 数据库实体基类：行id（未保存时为null）和要写入的列值。
 */
public abstract class BaseEntity
{
	private Long id;

	public Long getId()
	{
		return id;
	}

	public void setId(Long id)
	{
		this.id = id;
	}

	/**
	 * 写入数据库的列值（不含id）
	 */
	public abstract ContentValues toContentValues();
}
