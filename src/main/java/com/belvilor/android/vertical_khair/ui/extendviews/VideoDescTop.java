/*
 * A header above a video's description that holds one TopicView. init inflates the layout and
 * shows the topic view's "more" element. setTopic makes the topic view and its divider visible and
 * passes the topic on for display.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_khair.R;

public class VideoDescTop extends RelativeLayout {

	public TopicView mTopicView;

	public VideoDescTop(Context context) {
		super(context);
		init(context);
	}
	
	public VideoDescTop(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public VideoDescTop(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.include_video_desc_top, this);
		mTopicView = (TopicView) findViewById(R.id.v_topic_view);
		// Made visible here because TopicView itself never changes the visibility of this element.
		mTopicView.mMoreTv.setVisibility(View.VISIBLE);
	}

	/**
	 * The topic view and divider are shown even for a null topic, in which case TopicView keeps
	 * whatever it showed before.
	 */
	public void setTopic(Topic topic) {
		mTopicView.setVisibility(View.VISIBLE);
		findViewById(R.id.v_divider).setVisibility(View.VISIBLE);
		mTopicView.setTopic(topic);
	}

}
