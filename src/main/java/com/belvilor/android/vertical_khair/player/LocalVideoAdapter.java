/*
 * Binds rows of downloadable videos in the small video list. Each item is marked scanned the first
 * time it is shown, then given thumbnail, title, duration, watch count with creation date, and a
 * local-file badge. The scan analytics call is inherited from VideoListSmallAdapter and uses the
 * refer passed to the constructor.
 */
package com.belvilor.android.vertical_khair.player;

import android.content.Context;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;

import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.components.DateHelper;
import com.belvilor.android.vertical_khair.ui.adapters.VideoListSmallAdapter;

import io.vov.vitamio.utils.StringUtils;

public class LocalVideoAdapter extends VideoListSmallAdapter<Video> {

	public LocalVideoAdapter(Context context, String refer) {
		super(context, refer);
	}

	@Override
	public void setVideoInfo(View row, int pos, VideoListSmallAdapter<Video>.ViewHolder viewHolder) {
		final Video video = getList().get(pos);
		// Every list item must be a DownloadableVideo or this cast throws.
		DownloadableVideo lv = (DownloadableVideo) video;
		//设置为已扫描状态
		if (lv.scaned == 0) {
			lv.scaned = 1;
			// Only ZeromVideo items are written back through ZeromVideoDao; other types keep
			// scaned = 1 in memory only.
			if (lv instanceof ZeromVideo) {
				ZeromVideoDao.getInstance().update((ZeromVideo)lv);
			}
		}
		ImageUtil.loadVideoImg(video, viewHolder.videoIv);
		viewHolder.titleTv.setText(Html.fromHtml(video.title));
		// Seconds to milliseconds, so 90 becomes 90000.
		viewHolder.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		// mFormatStr receives the watch count as a string and the creation time as converted by
		// DateHelper.
		viewHolder.watchCountTv.setText(String.format(mFormatStr, String.valueOf(video.watchCount),
				DateHelper.transTimeToString(video.createTime)));
		// The local badge shows only when FileHelper returns a non-empty directory for the wid.
		if (!TextUtils.isEmpty(FileHelper.getVideoExistsDir(video.wid))) {
			viewHolder.videoLocal.setVisibility(View.VISIBLE);
		} else {
			viewHolder.videoLocal.setVisibility(View.GONE);
		}
		Topic topic = video.getTopic();
		analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, pos);
	}
}
