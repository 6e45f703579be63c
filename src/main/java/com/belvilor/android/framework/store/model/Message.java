/*
 * Message record that Gson fills from the fields marked @Expose and that ORMLite stores in the
 * message table.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "message")
public class Message implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * id serves as the primary key exactly as received; it is not generated locally.
	 */
	@Expose
	@DatabaseField(id = true)
	public long id;
	
	/**
	 * 消息类型
	 */
	@Expose
	@DatabaseField
	public int type;
	
	/**
	 * 消息标题
	 */
	@Expose
	@DatabaseField
	public String title;
	
	/**
	 * 消息内容
	 */
	@Expose
	@DatabaseField
	public String content;

	/**
	 * 消息图片url
	 */
	@Expose
	@DatabaseField
	public String imgUrl;
	
	/**
	 * 消息跳转链接
	 */
	@Expose
	@DatabaseField
	public String url;
	
	/**
	 * 消息创建时间
	 */
	@Expose
	@DatabaseField
	public long createTime;
	
	/**
	 * 存储相关信息格式
	 */
	@DatabaseField
	public String reserve;
}
