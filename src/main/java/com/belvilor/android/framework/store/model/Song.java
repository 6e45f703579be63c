package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;

import java.io.Serializable;

public class Song implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@DatabaseField(id = true)
	public String fileName;
	@DatabaseField
	public String fileTitle;
	/**
	 * 毫秒
	 */
	@DatabaseField
	public float duration;
	@DatabaseField
	public String singer;
	@DatabaseField
	public String album;
	@DatabaseField
	public String year;
	@DatabaseField
	public String fileType;
	@DatabaseField
	public String fileSize;
	@DatabaseField
	public String filePath;
}
