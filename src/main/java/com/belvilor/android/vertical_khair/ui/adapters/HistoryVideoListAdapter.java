/*
 * Fills history list rows for HisVideo entries through the setVideoInfo hook of VideoListAdapter,
 * adding playback progress, topic, offline or keep status and click handlers. Keep and offline
 * state come from KeepVideoDao and ZeromVideoDao lookups by wid plus FileHelper checks. The
 * context must be a HistoryActivity, since every handler and the final analytics call cast it to
 * get the refer string.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.DateHelper;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.HistoryActivity;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;

import io.vov.vitamio.utils.StringUtils;

public class HistoryVideoListAdapter extends VideoListAdapter<HisVideo> {

	public HistoryVideoListAdapter(Context context) {
		super(context);
	}

	@Override
	public void setVideoInfo(View view, final int position, ViewHolder vh) {
		final HisVideo video = getList().get(position);
		ImageUtil.loadVideoImg(video, vh.videoIv);
		vh.titleTv.setText(video.title);
		vh.watchCountTv.setText(String.valueOf(video.watchCount));
		// Multiplying by 1000L gives a long millisecond count, so duration 90 becomes 90000 before
		// formatting, while msec below is passed unchanged.
		vh.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		vh.pubTimeTv.setText(DateHelper.transTimeToString(video.createTime));
		// msec -1 marks a finished video; otherwise progress shows only when duration is positive
		// and msec is at least 1000, so msec 65000 shows the watched-to time and 500 hides the
		// label.
		if (video.msec == -1) {
			vh.stopTimeTv.setVisibility(View.VISIBLE);
			vh.stopTimeTv.setText("已看完");
		} else if(video.duration > 0 && video.msec >= 1000){
			vh.stopTimeTv.setVisibility(View.VISIBLE);
			vh.stopTimeTv.setText("观看至" + StringUtils.generateTime(video.msec));
		}else {
			vh.stopTimeTv.setVisibility(View.GONE);
		}
		// A null topic hides both topic views; the topic click handler is still attached, but its
		// image is then gone.
		final Topic topic = video.getTopic();
		if(topic == null){
			vh.topicTv.setVisibility(View.GONE);
			vh.topicImg.setVisibility(View.GONE);
		}else{
			vh.topicTv.setVisibility(View.VISIBLE);
			vh.topicImg.setVisibility(View.VISIBLE);
			vh.topicTv.setText(topic.name);
			ImageUtil.loadImage(String.format("http://img.videosite.example/topics/icon/%s.jpg", topic.cid), vh.topicImg);
		}
		final KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid);
		ZeromVideo zv = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", video.wid);
		// When downloadVideo returns true, a keep record or no record shows the downloaded icon
		// and file size, while a ZeromVideo record alone keeps the keep icon with the
		// offlined-delete text; otherwise a keep record shows the kept state and no record shows
		// the keep action.
		if(FileHelper.downloadVideo(video.wid)){
			vh.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
			if(kv != null){
				vh.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				vh.mOfflineTv.setText(mContext.getString(R.string.video_downloaded,FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
			}else if(zv != null){
				vh.mOfflineTv.setText(R.string.video_offlined_delete);
			}else{
				vh.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				vh.mOfflineTv.setText(mContext.getString(R.string.video_downloaded,FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
			}
		}else if(kv != null){
			vh.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
			vh.mOfflineTv.setText(R.string.video_keeped);
		}else{
			vh.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
			vh.mOfflineTv.setText(R.string.action_keep);
		}
		vh.mOfflineImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Only a video with no keep record at bind time is kept; the kv checked is the one
				// captured during this bind.
				if(kv == null){
					Keeper.keep(mContext, HistoryVideoListAdapter.this, video, ((HistoryActivity)mContext).getRefer(), true);
				}
			}
		});
		vh.videoMenu.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				mItemMenuPopWindow.setVideo(video);
				mItemMenuPopWindow.setRefer(((HistoryActivity)mContext).getRefer());
				mItemMenuPopWindow.show();
			}
		});
		vh.topicImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TopicVideosActivity.invoke((Activity)mContext, topic, ((BaseActivity)mContext).getRefer());
				Analytics.getInstance().event("litc", "wid:" + video.wid, "tid:" + video.cid, "refer:" + ((HistoryActivity)mContext).getRefer());
			}
		});
		// keep is 2 when no keep record exists and 1 otherwise; offline is always 1.
		analyticsScanedWids(video, topic == null ? "" : topic.cid, ((HistoryActivity)mContext).getRefer(),
				position, 1, kv == null ? 2 : 1);
	}
}
