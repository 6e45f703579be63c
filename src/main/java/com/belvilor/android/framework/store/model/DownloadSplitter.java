/*
 * One stored segment of a video download in the d_splitter table, keyed by wid and position, with
 * its URL, resolution type, downloaded length and update time.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "d_splitter")
public class DownloadSplitter implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;
	/**
	 * 下载视频按当前的格式分隔而成的id，规则是wid+pos
	 */
	@DatabaseField(id = true, canBeNull = false)
	public String id;
	@DatabaseField(canBeNull = false)
	public String wid;
	@DatabaseField(canBeNull = false)
	public String url;
	@DatabaseField
	public int resoluType;
	@DatabaseField
	public int pos;
	@DatabaseField
	public long downLength;
	@DatabaseField
	public long updateTime;
	
	public DownloadSplitter() {
		
	}
	
	public DownloadSplitter(String wid, String url, int pos, int rt) {
		// The primary key is the two values joined as text, so wid "abc" with pos 2 gives "abc2".
		// downLength and updateTime start at 0.
		this.id = wid + pos;
		this.wid = wid;
		this.url = url;
		this.pos = pos;
		this.resoluType = rt;
	}
}
