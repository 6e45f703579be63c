package com.belvilor.android.framework.parser;

import com.belvilor.android.framework.store.model.PlayUrl;

import java.util.List;

/**
 * 一次播放地址解析: 请求的清晰度, 当前使用的播放地址, 以及解析出的分段地址
 */
public class VideoResolu {

	public enum Resolu {
		NORMAL, SUPER
	}

	public String wid;
	public Resolu resolu;
	/** 解析出的清晰度类型 (Resolu 序号 + 1), 0 为未解析出 */
	public int resoluType;
	/** 当前播放地址在 video.getUrls() 中的位置 */
	public int index;
	public PlayUrl playUrl;
	/** 分段地址 */
	public List<String> urls;

	public VideoResolu(String wid, Resolu resolu) {
		this.wid = wid;
		this.resolu = resolu;
	}
}
