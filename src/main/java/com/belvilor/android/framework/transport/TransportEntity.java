package com.belvilor.android.framework.transport;

import android.graphics.Bitmap;

/**
 * 传输中的视频信息
 */
public class TransportEntity {
	public long mId;
	public String mWid;
	public String mUrl;
	public String mImgUrl;
	public String mTags;
	public String mFileTitle;
	public String mDownloadUrl;
	public long mDuration;
	public long mFileLength;
	/** 分段文件路径, 以"|"分隔 */
	public String mFileSegments;
	/** 分段文件大小, 以"|"分隔 */
	public String mFileSegmentSizes;
	public float mImdbScore;
	public String mPreviewPath;
	public Bitmap mBmp;
	/** 0: 正常, -100: 空间不足, -200: 已存在 */
	public int mTransportStatus;
	public long mCurrentTransLength;
}
