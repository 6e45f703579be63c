/*
 * Channel record stored in the channels table and parsed by Gson; every column except like carries
 * @Expose.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "channels")
public class Channel implements Serializable{
	
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	@DatabaseField
    public int videoCount;
	@Expose
	@DatabaseField
	public int likeCount;
	@Expose
	@DatabaseField
	public String channelWid;
	@Expose
	@DatabaseField
	public String channelName;
	@Expose
	@DatabaseField
	public String picurl;
	@DatabaseField
	public int like;
	
	public Channel () {
		
	}
	
	public Channel (String channelWid, String channelName, String picurl) {
		this.channelWid = channelWid;
		this.channelName = channelName;
		this.picurl = picurl;
	}
}
