/*
 * Binds each row of a big-image video list: thumbnail, HTML-rendered title, duration, play count
 * with publish time, a source-type badge, the topic, and a keep/offline status. That status
 * combines whether the file is on disk with KeepVideo and ZeromVideo records looked up by wid. Row
 * and play taps stop the AutoPlayListView's playback and pass the video to MainActivity.play,
 * while the replay and click-play controls call the list view directly. The offline icon keeps a
 * video through Keeper only when no KeepVideo record exists. Topic rows get the topic list with
 * "_re" appended to the refer.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.DateHelper;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;

/**
 * 大图列表对应的Adapter
 */
public class LikeVideoListAdapter extends VideoListBigModelAdapter<Object> {

	public LikeVideoListAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public void setViewInfo(final int index, CustomViewHolder holder, View view, final Video video) {
		/**
		 * 设置视频截图
		 */
		ImageUtil.loadVideoImg(video, holder.mCtrlAttr.mVideoImage);
		/**
		 * 设置视频具体信息
		 */
 		holder.mCtrlAttr.mVideoDesc.setText(Html.fromHtml(video.title));
		// Duration is turned into milliseconds in long arithmetic before formatting.
		holder.mCtrlAttr.mDurationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		// mFormatStr receives the watch count and then the relative publish time, both as strings.
		holder.mCtrlAttr.mPlayCount.setText(String.format(mFormatStr, String.valueOf(video.watchCount), DateHelper.transTimeToString(video.createTime)));
		// Either lookup may be null. Whether kv exists drives the icon below, the keep tap and the
		// analytics flags.
		final KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid);
		final ZeromVideo zv = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", video.wid);
		/**
		 * 视频类型标识（热门、最新、MV）
		 */
		if(video.sourceType == 2) {
			holder.mCtrlAttr.mSourceTypeIv.setImageResource(R.drawable.bg_video_hot);
		} else if(video.sourceType == 3) {
			holder.mCtrlAttr.mSourceTypeIv.setImageResource(R.drawable.bg_video_new);
		} else if(video.sourceType == 4) {
			holder.mCtrlAttr.mSourceTypeIv.setImageResource(R.drawable.bg_video_mv);
		} else {
			holder.mCtrlAttr.mSourceTypeIv.setImageResource(0);
		}
		/**
		 * 是否离线收藏
		 */
		if(FileHelper.downloadVideo(video.wid)) {
			//视频下载完成
			holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
			if(kv != null) {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				if(kv.keepDownload == 0) {
					holder.mOfflineTv.setText(R.string.video_keeped);
				} else {
					holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded, FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
				}
			} else if(zv != null) {
				holder.mOfflineTv.setText(R.string.video_offlined_delete);
			} else {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded, FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
			}
		} else {
			if(kv != null) {
				holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
				holder.mOfflineTv.setText(R.string.video_keeped);
			} else {
				holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
				holder.mOfflineTv.setText(R.string.action_keep);
			}
		}
		/**
		 * 领域
		 */
		Topic topic = video.getTopic();
		if(topic == null) {
			holder.mTopicTv.setVisibility(View.GONE);
			holder.mTopicImg.setVisibility(View.GONE);
		} else {
			holder.mTopicTv.setVisibility(View.VISIBLE);
			holder.mTopicImg.setVisibility(View.VISIBLE);
			holder.mTopicTv.setText(topic.name);
			ImageUtil.loadImage(String.format("http://img.videos.example/topics/icon/%s.jpg", topic.cid), holder.mTopicImg);
		}
		/**
		 * 设置事件
		 */
		holder.mCtrlAttr.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AutoPlayListView) mView).stopPlayVideo();
				((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
				((MainActivity) mContext).play(video, index, mRefer, "");
			}
		});
		holder.mCtrlAttr.mVideoPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AutoPlayListView) mView).stopPlayVideo();
				((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
				((MainActivity) mContext).play(video, index, mRefer, "");
			}
		});
		holder.mCtrlAttr.mVideoReplay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AutoPlayListView) mView).replayCurrentVideo();
			}
		});
		holder.mCtrlAttr.mVideoClickPlay.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				((AutoPlayListView) mView).clickPlayCurrentVideo();
			}
		});
		holder.mOfflineImg.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Already-kept videos ignore the tap; Keeper.keep receives this adapter along with
				// the video and refer.
				if (kv == null) {
					Keeper.keep(mContext, LikeVideoListAdapter.this, video, mRefer, true);
				}
			}
		});
		holder.mActionImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemMenuPopWindow.setVideo(video);
                mItemMenuPopWindow.setRefer(mRefer);
                mItemMenuPopWindow.show();
			}
		});
		holder.mTopicImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicVideosActivity.invoke((Activity)mContext, topic, mRefer);
				Analytics.getInstance().event("litc", "wid:" + video.wid, "tid:" + video.cid, "refer:" + mRefer);
			}
		});
		// Both flags are 1 for kept videos and 2 otherwise; the topic id is empty when there is no
		// topic.
		analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, null, index, kv == null ? 2 : 1, 
				kv == null ? 2 : 1, 0);
	}

	@Override
	public void setTopicInfo(int position, TopicsViewHolder holder, View view, ArrayList<Topic> list) {
		// Clears the current topic before the new list is set, so no earlier topic stays marked as
		// current on this view.
		holder.topicView.setCurTopic(null);
		holder.topicView.setRefer(mRefer + "_re");
		holder.topicView.setTopics(list);
	}

}
