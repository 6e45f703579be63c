/*
 * Binds each row of a KeepVideo list: thumbnail, title, counts, topic, and an offline status
 * worked out from the local file plus the stored KeepVideo record fetched by wid. Tapping the
 * offline icon moves that stored record between download states, starts or pauses the download
 * through DownloadHelper, and redraws the list. The inner DownloadHandler is handed to the
 * VideoDownloader singleton in the constructor. setVideoInfo points it at the row currently
 * downloading so it can write size and speed text into that row. In edit mode only rows whose file
 * is fully on disk can be selected; the selection lives in mEditList.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.components.DateHelper;
import com.belvilor.android.vertical_khair.popwindow.KeepItemMenuPopupWindow;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.KeepedActivity;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class KeepedListAdapter extends VideoListAdapter<KeepVideo>{

	private KeepItemMenuPopupWindow mItemMenuPopWindow;
	/**
	 * Built in a field initializer with the no-argument Handler constructor, so it runs on the
	 * Looper of the thread that creates the adapter.
	 */
	private DownloadHandler mDownloadHandler = new DownloadHandler();

	public KeepedListAdapter(Context context) {
		super(context);
		mItemMenuPopWindow = new KeepItemMenuPopupWindow(mContext, this);
		// Download progress reaches this adapter only through this registration; setDownloadView
		// later tells the handler which row to write into.
		VideoDownloader.getInstance().setHandler(mDownloadHandler);
	}

	public void releaseHandler() {
		// Only the adapter's own reference is dropped; nothing here calls VideoDownloader again.
		mDownloadHandler = null;
	}

	/**
	 * 将已下载的数据加入到需要编辑的list中
	 */
	public void selectAll() {
		// The selection is replaced, not merged. It holds exactly the rows that edit mode lets the
		// user pick, and becomes empty when nothing is downloaded.
		mEditList.clear();
		mEditList.addAll(getDownloadedList());
		notifyDataSetChanged();
	}

	public List<KeepVideo> getDownloadedList() {
		// The full count is an upper bound for the capacity; the result keeps list order.
		List<KeepVideo> downloadedList = new ArrayList<KeepVideo>(getCount());
		for(KeepVideo keepVideo : getList()) {
			if (FileHelper.downloadRealDownVideo(keepVideo.wid)) {
				downloadedList.add(keepVideo);
			}
		}
		return downloadedList;
	}

	/**
	 * 取消选择
	 */
	public void unSelectAll() {
		mEditList.clear();
		notifyDataSetChanged();
	}

	@Override
	public void setVideoInfo(View view, int position, final ViewHolder holder) {
		final KeepVideo kv = getList().get(position);
		// kv supplies the display fields. video is a fresh DAO lookup carrying keepDownload and
		// downloadStatus, and is null when no stored record has this wid.
		final KeepVideo video = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", kv.wid);
		/**
		 * 设置数据
		 */
		ImageUtil.loadVideoImg(kv, holder.videoIv);
		holder.titleTv.setText(kv.title);
		holder.watchCountTv.setText(String.valueOf(kv.watchCount));
		// Converts to milliseconds with long arithmetic so large durations cannot overflow int; 90
		// becomes 90000.
		holder.durationTv.setText(StringUtils.generateTime(kv.duration * 1000L));
		holder.pubTimeTv.setText(DateHelper.transTimeToString(kv.createTime));
		/**
		 * 编辑模式
		 */
		if(mEdit) {
			// The selector shows only on fully downloaded rows, matching what selectAll puts in
			// mEditList.
			holder.mEditModel.setVisibility(FileHelper.downloadRealDownVideo(kv.wid) ? View.VISIBLE : View.GONE);
		}
		/**
		 * 设置领域信息
		 */
		Topic topic = kv.getTopic();
		if(topic == null) {
			holder.topicTv.setVisibility(View.GONE);
			holder.topicImg.setVisibility(View.GONE);
		} else {
			holder.topicTv.setVisibility(View.VISIBLE);
			holder.topicImg.setVisibility(View.VISIBLE);
			holder.topicTv.setText(topic.name);
			ImageUtil.loadImage(String.format("http://img.videos.example/topics/icon/%s.jpg", topic.cid), holder.topicImg);
		}
		/**
		 * 设置收藏，下载状态
		 */
		boolean isDowning = false;
		// A finished file wins over any stored state. Otherwise the checks run in order:
		// keepDownload 1, downloadStatus 1, 2, 4, then keepDownload 0, else waiting. For example,
		// keepDownload 2 with downloadStatus 0 reaches the last branch and shows waiting. When
		// video is null the offline views are not set at all.
		if(FileHelper.downloadVideo(kv.wid)) {
			//视频下载完成
            isDowning = false;
            holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
            holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded, FileHelper.formatFileSize(FileHelper.getVideoLength(kv.wid))));
        }  else {
        	if(video != null) {
    			if(video.keepDownload == 1) {
    				//视频已下载,但离线文件被删掉了
    				isDowning = false;
    				holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
    				holder.mOfflineTv.setText(R.string.video_alear_delete);
 				} else if(video.downloadStatus == 1) {
	    			//视频下载中
	    			isDowning = true;
	    			holder.mOfflineImg.setImageResource(R.drawable.ic_download_pause);
    				holder.mOfflineTv.setText(R.string.video_downing);
                    // The handler holds a single position, view and video, so if several rows are
                    // in status 1 the last one bound receives the progress text.
                    mDownloadHandler.setDownloadView(position, holder.mOfflineTv, video);
	     		} else if(video.downloadStatus == 2) {
	     			//视频下载暂停
	     			isDowning = false;
	    			holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
    				holder.mOfflineTv.setText(R.string.video_download_pause);
	    		} else if(video.downloadStatus == 4) {
	    			//视频下载错误
	    			isDowning = false;
	     			holder.mOfflineImg.setImageResource(R.drawable.ic_download_resume);
	    			holder.mOfflineTv.setText(R.string.video_download_failed);
	     		} else if(video.keepDownload == 0) {
	     			//视频未下载
	     			isDowning = false;
	    			holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
    				holder.mOfflineTv.setText(R.string.action_download);
	     		} else {
	     			//视频等待下载
	     			isDowning = false;
	    			holder.mOfflineImg.setImageResource(R.drawable.ic_download_waiting);
    				holder.mOfflineTv.setText(R.string.video_wait_down);
	    		}
    		} 
        }
		/**
		 * 设置下载动画
		 */
		if(isDowning) {
			Animation rotateAnimation = AnimationUtils.loadAnimation(mContext,R.anim.rotate_animation);
			LinearInterpolator lin = new LinearInterpolator();
			rotateAnimation.setInterpolator(lin);
			holder.mOfflineAniImg.setImageResource(R.drawable.ic_offline_ani);
			holder.mOfflineAniImg.setVisibility(View.VISIBLE);
			holder.mOfflineAniImg.setAnimation(rotateAnimation);
		} else {
			holder.mOfflineAniImg.setAnimation(null);
			holder.mOfflineAniImg.setVisibility(View.GONE);
		}
		/**
		 * 设置点击事件
		 */
		holder.videoMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemMenuPopWindow.setVideo(kv);
                // Casts mContext to KeepedActivity here and in the analytics calls below, so this
                // adapter needs a KeepedActivity context.
                mItemMenuPopWindow.setRefer(((KeepedActivity) mContext).getRefer());
                mItemMenuPopWindow.show();
			}
		});
		holder.mOfflineImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (FileHelper.downloadVideo(kv.wid)) {//视频是否已下载
					return;
				}
				// Tap transitions: keepDownload 0 or 1 becomes keepDownload 2 with status 0, then
				// download. keepDownload 2 with status 0 becomes status 1 and downloads. Status 1
				// pauses and becomes 2. Status 2 or 4 becomes 1 and downloads again. Every start
				// is skipped while KeepDownloadService runs, so only pausing works then.
				if(video != null) {
					if(video.keepDownload == 1 || video.keepDownload == 0) {
						if(WaquApplication.isRuningService(mContext, KeepDownloadService.class.getName())) {
							return;
						}
						video.keepDownload = 2;
						video.downloadStatus = 0;
						// In this branch the record is saved before download is called; the other
						// start branches call download first and save afterwards.
						KeepVideoDao.getInstance().update(video);
						DownloadHelper.getInstance().download(video);
					} else if(video.keepDownload == 2 && video.downloadStatus == 0) {
						if(WaquApplication.isRuningService(mContext, KeepDownloadService.class.getName())) {
							return;
						}
						video.downloadStatus = 1;
						DownloadHelper.getInstance().download(video);
						KeepVideoDao.getInstance().update(video);
					} else if(video.downloadStatus == 1) {
						//视频下载中，点击暂停下载
						DownloadHelper.getInstance().pause(video);
						video.downloadStatus = 2;
						KeepVideoDao.getInstance().update(video);
					} else if(video.downloadStatus == 2 || video.downloadStatus == 4 || video.downloadStatus == 0) {
						//下载失败，下载暂停的重试下载
						if(WaquApplication.isRuningService(mContext, KeepDownloadService.class.getName())) {
							return;
						}
						video.downloadStatus = 1;
						DownloadHelper.getInstance().download(video);
						KeepVideoDao.getInstance().update(video);
					}
					// Redraws so setVideoInfo shows the icon and text for the new state; the early
					// returns above skip this.
					notifyDataSetChanged();
				}
			}
		});
		/**
		 * 设置编辑状态
		 */
		if(mEditList.contains(kv)) {
			holder.mImgEdit.setImageResource(R.drawable.ic_selected);
		} else {
			holder.mImgEdit.setImageResource(R.drawable.ic_unselected);
		}
		/**
		 * 设置点击事件
		 */
		holder.mEditModel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				// Repaints only this row's icon instead of the whole list, then tells the listener
				// about every toggle.
				if(mEditList.contains(kv)) {
					holder.mImgEdit.setImageResource(R.drawable.ic_unselected);
					mEditList.remove(kv);
				} else {
					holder.mImgEdit.setImageResource(R.drawable.ic_selected);
					mEditList.add(kv);
				}
				if(mListener != null) {
					mListener.select();
				}
			}
		});
		holder.topicImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				TopicVideosActivity.invoke((Activity)mContext, topic, ((BaseActivity)mContext).getRefer());
				Analytics.getInstance().event("litc", "wid:" + kv.wid, "tid:" + kv.cid, "refer:" + ((KeepedActivity)mContext).getRefer());
			}
		});
		// Runs on every bind, reporting an empty topic id when the video has no topic.
		analyticsScanedWids(kv, topic == null ? "" : topic.cid, 
				((KeepedActivity)mContext).getRefer(), position, 1, 1);
	}

	/**
	 * Tracks one downloading row and updates it from downloader messages. what 0 marks a start.
	 * what 1 carries progress: obj is a Video, arg1 the downloaded amount, arg2 the total. what 2
	 * and 3 redraw when obj is a KeepVideo.
	 */
	public class DownloadHandler extends Handler {

		private int preDownLoadSize = 0;
		private TextView mDownloadView;
		private Video mVideo;
		private long mStartTime;
		private boolean isStart;
		private int mPosition;

		public void setDownloadView(int position, TextView downloadView, Video video) {
			mPosition = position;
			mDownloadView = downloadView;
			mVideo = video;
		}

		/**
		 * 尚未绑定下载视图时刷新列表
		 */
		private void checkStart() {
			// Until a row has been bound, each message triggers a full redraw, giving setVideoInfo
			// the chance to call setDownloadView.
			if(mVideo == null && mDownloadView == null) {
				notifyDataSetChanged();
			}
		}

		/**
		 * 更新界面
		 */
		@Override
		public void handleMessage(Message msg) {
			checkStart();
			if(mDownloadView == null) {
				return;
			}
			int fPositin = mView.getFirstVisiblePosition();
			int lPosition = mView.getLastVisiblePosition();
			// Messages are dropped while the bound row is outside the list's visible position
			// range.
			if(!(mPosition >= fPositin && mPosition <= lPosition)) {
				return;
			}
			switch(msg.what) {
			case 0:
				mStartTime = System.currentTimeMillis();
				preDownLoadSize = 0;
				// isStart makes the first progress message after a start redraw the list once,
				// switching the row to the downloading icon.
				isStart = true;
				break;
			case 1:
				if(isStart) {
					notifyDataSetChanged();
					isStart = false;
				}
				Video video = (Video)msg.obj;
				// Progress for other videos is ignored, so only the bound video's text changes.
				if(!video.wid.equals(mVideo.wid)) {
					break;
				}
				if(mStartTime == 0) {
					mStartTime = System.currentTimeMillis();
				}
				int downLoadSize = msg.arg1;
				int size = msg.arg2;
				// Whole seconds since the previous progress message, because mStartTime is reset
				// after each one; gaps under a second give 0.
				long averageTime = (System.currentTimeMillis() - mStartTime) / 1000;
				StringBuilder sb = new StringBuilder();
				// Both arg values are multiplied by 1000 in int arithmetic before formatting.
				sb.append(FileHelper.formatFileSize(downLoadSize * 1000)).append("/").
				append(FileHelper.formatFileSize(size * 1000)).append("\n");
				int downLoadSpeed = 0;
				// Speed is the absolute difference from the previous arg1, divided by elapsed
				// seconds, with 0 treated as 1. For example, 2000 then 2600 over 2 s shows
				// "300kb/s". The first message after a start shows 0.
				if(preDownLoadSize == 0) {
					downLoadSpeed = 0;
				} else {
					if(downLoadSize - preDownLoadSize > 0) {
						downLoadSpeed = downLoadSize - preDownLoadSize;
					} else {
						downLoadSpeed = preDownLoadSize - downLoadSize;
					}
				}
				sb.append(downLoadSpeed / (averageTime == 0 ? 1 : averageTime)).append("kb/s");
				preDownLoadSize = downLoadSize;
				mStartTime = System.currentTimeMillis();
				mDownloadView.setText(sb.toString());
				break;
			case 2:
			case 3:
				if(msg.obj != null && msg.obj instanceof KeepVideo) {
					notifyDataSetChanged();
				}
				break;
			}
		}
	}
}
