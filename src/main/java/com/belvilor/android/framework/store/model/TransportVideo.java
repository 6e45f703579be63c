package com.belvilor.android.framework.store.model;

import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.transport.TransportEntity;

/**
 * 从其他设备传输来的视频
 */
@DatabaseTable(tableName = "ol_video")
public class TransportVideo extends Video {

	private static final long serialVersionUID = -1227939717518142102L;

	public TransportVideo() {
	}

	public TransportVideo(TransportEntity entity) {
		this.wid = entity.mWid;
		this.url = entity.mUrl;
		this.imgUrl = entity.mImgUrl;
		this.tags = entity.mTags;
		this.title = entity.mFileTitle;
		this.duration = entity.mDuration;
		this.fileSize = entity.mFileLength;
		this.imdbScore = entity.mImdbScore;
		this.preview = entity.mPreviewPath;
		this.updateTime = System.currentTimeMillis();
	}
}
