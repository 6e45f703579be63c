/*
 * Playlist stored in the playlist table and parsed by Gson. datas holds ScanVideo entries only in
 * memory, since it has no column, while lastVideoWid and createTime are columns that lack @Expose.
 */
package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;
import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;
import java.util.ArrayList;

@DatabaseTable(tableName = "playlist")
public class Playlist implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	@DatabaseField(canBeNull = false, id = true)
	public String id;
	@Expose
	@DatabaseField
	public String name;
	@Expose
	@DatabaseField
	public String image;
	@Expose
	@DatabaseField
	public int total;
	@Expose
	@DatabaseField
	public long update;
	@Expose
	@DatabaseField
	public int favCount;
	@DatabaseField
	public String lastVideoWid;
	@DatabaseField(useGetSet = true)
	public long createTime;
	
	@Expose
	public ArrayList<ScanVideo> datas;

	/**
	 * ORMLite reads createTime through this getter, so a playlist whose createTime is still 0 is
	 * stored with the clock value at write time, and callers reading it before any save also get
	 * the current time.
	 */
	public long getCreateTime() {
		return createTime == 0 ? System.currentTimeMillis() : createTime;
	}

	public void setCreateTime(long createTime) {
		this.createTime = createTime;
	}
	
}
