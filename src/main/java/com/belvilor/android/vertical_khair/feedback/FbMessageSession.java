/*
 * ORMLite entity for the fb_ms table, one row per feedback session. messageId is the primary key
 * and is set by the caller rather than generated, so two sessions with the same messageId cannot
 * both be stored. newCount holds the number of new messages for that session.
 */
package com.belvilor.android.vertical_khair.feedback;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "fb_ms")
public class FbMessageSession implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	@Expose
	@DatabaseField(id = true)
	public long messageId;
	
	@Expose
	@DatabaseField
	public String message;
	
	@Expose
	@DatabaseField
	public String title;
	
	@DatabaseField
	public String imgUrl;
	
	@Expose
	@DatabaseField
	public int type;
	
	@Expose
	@DatabaseField
	public String selectedPresets;
	
	@Expose
	@DatabaseField
	public int newCount;//新消息
	
	@Expose
	@DatabaseField
	public long createTime;
	
	@Expose
	@DatabaseField
	public String sessId;
	
	@DatabaseField
	public String url;
}
