package com.belvilor.android.vertical_khair.feedback;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fb_msg")
public class FbMessage implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	@DatabaseField
	public String message;
	
	@Expose
	@DatabaseField
	public String title;
	
	@Expose
	@DatabaseField
	public int owner;
	
	@Expose
	@DatabaseField
	public long createTime;
	
	@DatabaseField
	public String imgUrl;
	
	@DatabaseField
	public String url;
	
	/**
	 * Assigned by the database on insert.
	 */
	@DatabaseField(generatedId = true)
	public long id;
	
}
