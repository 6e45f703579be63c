/*
 * Serializable holder for the chosen next video, plus flags the player reads: the mobile-data
 * prompt, which tab to show, and a numeric source marker.
 */
package com.belvilor.android.vertical_khair.player.playnext;

import com.belvilor.android.framework.store.model.Video;

import java.io.Serializable;

/**
 * 下一条视频的上下文.
 */
public class VideoContext implements Serializable{

	private static final long serialVersionUID = -1227939717518142102L;

	/** 是否显示转流量提示 */
	public boolean showConfirm;  
	/** 当前显示的列表 */
	public int showTab; 
	/** 当前视频的下一条视频源 */
	public int videoSource; 
	/** 代表当前的下一条视频*/
	public Video video;
}
