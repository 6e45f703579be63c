/*
 * Takes the next video from the last fragment in the array and marks it as a local-source result.
 */
package com.belvilor.android.vertical_khair.player.playnext;

import android.text.TextUtils;

import com.belvilor.android.vertical_khair.player.AbstractRelatePlayFragment;

/**
 * 解析本地下一条需要播放的视频.
 */
public class LocalVideoNexter extends AbstractNexter{

	@Override
	public VideoContext analyticsNexter(AbstractRelatePlayFragment[] fragments) {
		mVideoContext = new VideoContext();
		mVideoContext.video = fragments[fragments.length - 1].getPlayNexter();
		if (mVideoContext.video != null) {
			// Tab 1 when the video has no playlist, otherwise 2; with no video, showTab and
			// videoSource keep their default 0.
			mVideoContext.showTab = TextUtils.isEmpty(mVideoContext.video.playlist) ? 1 : 2;
			mVideoContext.videoSource = 1;
		}
		return mVideoContext;
	}

}
