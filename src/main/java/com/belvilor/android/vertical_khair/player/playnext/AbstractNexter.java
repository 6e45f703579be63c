/*
 * Base type for strategies that choose the next video from related-content fragments and return it
 * wrapped in a VideoContext.
 */
package com.belvilor.android.vertical_khair.player.playnext;

import com.belvilor.android.vertical_khair.player.AbstractRelatePlayFragment;

/**
 * 解析后续内容视频.
 */
public abstract class AbstractNexter {

	protected VideoContext mVideoContext;
	
	public abstract VideoContext analyticsNexter(AbstractRelatePlayFragment[] fragments);

}
