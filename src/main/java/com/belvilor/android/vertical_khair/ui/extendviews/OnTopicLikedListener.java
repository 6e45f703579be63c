/*
 * Callback pair that reports a liked Topic with the liked-topics list, or a cancelled like.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public interface OnTopicLikedListener {
	
	public void onTopicLiked(Topic t, List<Topic> likedTopics);
	
	public void onCancelLikeTopic();
}
