/*
 * Takes the next video from the second fragment, so the array needs at least two entries.
 */
package com.belvilor.android.vertical_khair.player.playnext;

import android.text.TextUtils;

import com.belvilor.android.vertical_khair.player.AbstractRelatePlayFragment;

/**
 * 解析精选列表播放的视频.
 */
public class PlaylistNexter extends AbstractNexter{
	
	@Override
	public VideoContext analyticsNexter(AbstractRelatePlayFragment[] fragments) {
		mVideoContext = new VideoContext();
		mVideoContext.video = fragments[1].getPlayNexter();
		// showTab becomes 1 for a playlist video and 0 otherwise; with no video it stays at its
		// default 0.
		if (mVideoContext.video != null) {
			//如果是精选列表的视频,将自动切换到列表页面
			mVideoContext.showTab = TextUtils.isEmpty(mVideoContext.video.playlist) ? 0 : 1;
		}
		return mVideoContext;
	}

}
