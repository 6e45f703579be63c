package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;

/**
 * 在线列表中浏览到的视频
 */
@DatabaseTable(tableName = "s_video")
public class ScanVideo extends Video {

	private static final long serialVersionUID = -1227939717518142102L;
}
