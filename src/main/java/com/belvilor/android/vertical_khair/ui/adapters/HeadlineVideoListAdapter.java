/*
 * Binds ScanVideo entries to headline list rows and logs an analytics event for each bind. getView
 * fills a recycled row, points its menu button at one shared popup, then passes the video and its
 * topic cid (empty without a topic) to analyticsScanedWids, which stores the event and batches a
 * report once enough are saved. The refer string from the constructor goes to both the popup and
 * every event.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.text.Html;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.DateHelper;
import com.belvilor.android.vertical_khair.popwindow.AdapterItemMenuPopupWindow;

import io.vov.vitamio.utils.StringUtils;

import java.util.List;

public class HeadlineVideoListAdapter extends AbsListAdapter<ScanVideo> {

	private String mRefer;
	/**
	 * One popup serves all rows; the click handler sets its video and refer just before showing
	 * it.
	 */
	protected AdapterItemMenuPopupWindow mItemMenuPopWindow;

	public HeadlineVideoListAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
		mItemMenuPopWindow = new AdapterItemMenuPopupWindow(context, this);
	}

	@Override
	public View getView(int position, View view, ViewGroup parent) {
		final ScanVideo video = getList().get(position);
		final ViewHolder vh;
		if (view == null) {
			view = mInflater.inflate(R.layout.list_item_headline, null);
			vh = new ViewHolder();
			vh.videoImg = (ImageView) view.findViewById(R.id.video_list_thumbnail);
			vh.videoDesc = (TextView) view.findViewById(R.id.video_title);
			vh.videoDuration = (TextView) view.findViewById(R.id.tv_duration);
			vh.videoMenu = (ImageButton) view.findViewById(R.id.iv_video_menu);
			vh.videoInfoArea = view.findViewById(R.id.video_info_area);
			vh.videoWatchCount = (TextView) view.findViewById(R.id.tv_watch_count);
			vh.videoPubTime = (TextView) view.findViewById(R.id.tv_pub_time);

			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		ImageUtil.loadVideoImg(video, vh.videoImg);
		vh.videoDesc.setText(Html.fromHtml(video.title));
		vh.videoDuration.setText(StringUtils.generateTime(video.duration * 1000L));
		vh.videoWatchCount.setText(String.valueOf(video.watchCount));
		vh.videoPubTime.setText(DateHelper.transTimeToString(video.createTime));
		// Even positions get bg_video_item and odd ones bg_video_item2, so position 4 uses the
		// first and 5 the second.
		vh.videoInfoArea.setBackgroundResource(position % 2 == 0 ? R.drawable.bg_video_item : R.drawable.bg_video_item2);
		// Rebuilt on each bind so a recycled row's button targets the video now shown, not the one
		// it first held.
		vh.videoMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				mItemMenuPopWindow.setVideo(video);
				mItemMenuPopWindow.setRefer(mRefer);
				mItemMenuPopWindow.show();
			}
		});
		Topic topic = video.getTopic();
		analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, position, 1, 1);
		return view;
	}

	/**
	 * Saves one event per call with the video's hashCode and the row position, and reports only
	 * when the list returned by LdwEventDao.saveCountOf has five or more entries.
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, int position, int offline, int keep) {
		LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		le.position = position;
		le.offlineable = offline;
		le.keepable = keep;
		List<LdwEvent> ldws = LdwEventDao.getInstance().saveCountOf(le);
		if (ldws.size() >= 5) {
			StringBuilder sb = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			// Each listed event is flagged isSend and updated before the report; its own position
			// feeds the attribute, but offline and keep come from this call for every event.
			for (LdwEvent ldw : ldws) {
				ldw.isSend = 1;
				LdwEventDao.getInstance().update(ldw);
				tids.append("~").append(ldw.cid);
				sb.append(ldw.wid).append("#");
				sb.append(ldw.ctag).append("#");
				sb.append(CommonUtil.generalVideoAttr(ldw.position, offline, keep, 0)).append("~");
			}
			// wids holds wid#ctag#attr~ per event and tids ~cid per event, so cids a to e give
			// tids ~a~b~c~d~e.
			Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + refer, "tids:" + tids.toString());
		}
	}

	private class ViewHolder {
		ImageView videoImg;
		TextView videoDesc;
		TextView videoDuration;
		ImageButton videoMenu;
		View videoInfoArea;
		TextView videoWatchCount;
		TextView videoPubTime;
	}
}
