/*
 * Returns the first fragment's next video as it is, leaving showTab, videoSource and showConfirm
 * at their defaults of 0 and false.
 */
package com.belvilor.android.vertical_khair.player.playnext;

import com.belvilor.android.vertical_khair.player.AbstractRelatePlayFragment;

/**
 * 解析播放推荐视频的后续内容视频.
 */
public class RelateVideoNexter extends AbstractNexter{

	@Override
	public VideoContext analyticsNexter(AbstractRelatePlayFragment[] fragments) {
		mVideoContext = new VideoContext();
		mVideoContext.video = fragments[0].getPlayNexter();
		return mVideoContext;
	}

}
