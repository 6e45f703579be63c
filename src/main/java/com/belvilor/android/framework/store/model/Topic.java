package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "v_topic")
public class Topic implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	@DatabaseField(id = true, canBeNull = false)
	public String cid;
	@Expose
	@DatabaseField
	public String name;
	@Expose
	@DatabaseField
	public long lastUpdate;
	@Expose
	@DatabaseField
	public int videoCount;
	@Expose
	@DatabaseField
	public int likeCount;
	@Expose
	@DatabaseField
	public boolean liked;
	@Expose
	@DatabaseField
	public boolean headline;
	/**
	 * 0: 无, 1: 喜欢, 2: 取消喜欢
	 */
	@Expose
	@DatabaseField
	public int status;
	@Expose
	@DatabaseField
	public int ver;
	@Expose
	@DatabaseField
	public int seq;
	@Expose
	public boolean defaultLike;
	@Expose
	public boolean hasChildren;
	@Expose
	public int childrenCount;
	@Expose
	public int totalLike;
	public boolean hasRecommd;
}
