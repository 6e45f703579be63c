/*
 * Item layout for a related video or playlist, inflating its children once. setVideo fills the
 * thumbnail, duration, view count and title from a Video. setPlaylist replaces only the thumbnail
 * from a Playlist.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;

import io.vov.vitamio.utils.StringUtils;

public class RelateVideoItemLayout extends RelativeLayout {
	private TextView mDuration;
	public ImageView mVideoPic;
	private TextView mWatchCount;
	private TextView mVideoTitle;
	
	public RelateVideoItemLayout(Context context) {
		super(context);
		init();
	}

	public RelateVideoItemLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(11)
	public RelateVideoItemLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_relate_video_item, this);
		createView();
	}

	private void createView() {
		mDuration = (TextView) findViewById(R.id.tv_duration);
		mVideoPic = (ImageView) findViewById(R.id.img_video_pic);
		mWatchCount = (TextView) findViewById(R.id.tv_watch_count);
		mVideoTitle = (TextView) findViewById(R.id.tv_video_title);
	}
	
	public void setVideo(Video video) {
		ImageUtil.loadVideoImg(video, mVideoPic);
		// duration is in seconds, and multiplying by 1000L converts it to milliseconds in long
		// arithmetic, so 90 becomes 90000 before formatting.
		mDuration.setText(StringUtils.generateTime(video.duration * 1000L));
		// The view count is shown followed by a fixed text suffix.
		mWatchCount.setText(video.watchCount + "次观看");
		mVideoTitle.setText(video.title);
	}

	/**
	 * Only the image is replaced; duration, count and title keep whatever an earlier setVideo put
	 * there.
	 */
	public void setPlaylist(Playlist playlist) {
		ImageUtil.loadImage(playlist.image, mVideoPic);
	}
	
	/**
	 * Replaces the thumbnail's layout params wholesale, which lets callers set its height.
	 */
	public void setVideoImgHeight(RelativeLayout.LayoutParams layoutParams){
		mVideoPic.setLayoutParams(layoutParams);
	}
}
