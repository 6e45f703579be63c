/*
 * ORMLite entity for ad_table that flattens one ad into columns. The creative fields and click
 * targets sit side by side, and ad_data_type is the column AdContentDao filters on.
 */
package com.belvilor.android.vertical_khair.content.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;

import java.io.Serializable;

@DatabaseTable(tableName = "ad_table")
public class Advertisement implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;

	/**
	 * The non-null primary key that AdContentDao.save uses to replace rows rather than duplicate
	 * them.
	 */
	@DatabaseField(id = true, canBeNull = false)
	public String adid;// id
	@DatabaseField
	public String image;// 图片
	@DatabaseField
	public int pos;// 位置
	@DatabaseField
	public int of;
	@DatabaseField
	public float ratio;
	@DatabaseField
	public String video;
	@DatabaseField
	public String ad_type;
	@DatabaseField
	public int duration;
	@DatabaseField
	public String desc;
	@DatabaseField
	public String confirm_icon;
	@DatabaseField
	public String confirm_bg;
	@DatabaseField
	public String close_desc;
	@DatabaseField
	public String download_desc;
	@DatabaseField
	public String openUrl;
	@DatabaseField
	public String download_url;
	@DatabaseField
	public String download_pkgname;
	@DatabaseField
	public String download_appname;

	@DatabaseField
	public long updateTime;// 更新时间
	@DatabaseField
	public long seq;// 排序

	@DatabaseField
	public String ad_data_type;
    
	/**
	 * These values match AdContent's info, pre and pause field names and PlayAdContent's ads and
	 * flow names.
	 */
	public static final String TYPE_INFO = "info";
	public static final String TYPE_PRE = "pre";
    public static final String TYPE_PAUSE = "pause";//暂停
    public static final String TYPE_FLOW_DATA = "flow";// 正文 广告
    public static final String TYPE_ADS_DATA= "ads";//闪屏
    
	/**
	 * Stamps updateTime with the creation time, which getAdList sorts on, newest first.
	 */
	public Advertisement() {
		this.updateTime = System.currentTimeMillis();
	}

	/**
	 * Falls back to Object's identity hash, so two instances with the same adid still hash
	 * differently.
	 */
	@Override
	public int hashCode() {
		return super.hashCode();
	}

}
