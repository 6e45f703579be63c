/*
 * Fills horizontal related-video rows with title, thumbnail, duration and a trailing spacer, and
 * reports each bound row as a scan event. getView inflates or reuses a row through ViewHolder,
 * then calls analyticsScanedWids. That method stores the event through LdwEventDao and, once the
 * batch returned holds five or more events, marks them sent and fires one ldw analytics event.
 */
package com.belvilor.android.vertical_khair.player;

import android.content.Context;
import android.text.Html;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;

import io.vov.vitamio.utils.StringUtils;

import java.util.List;

/**
 * 相关视频adapter
 * 
 */
public class HorizontalRelateVideosAdapter extends AbsListAdapter<Video> {

	public HorizontalRelateVideosAdapter(Context context) {
		super(context);
	}

	
	/**
	 * Builds an LdwEvent from the video's wid, ctag and hashCode plus the given cid, refer and
	 * list position, then saves it. Example with two returned events (w1,c1,t1) and (w2,c2,t2):
	 * tids becomes ~c1~c2 and wids becomes w1#t1#a1~w2#t2#a2~, where each a comes from
	 * CommonUtil.generalVideoAttr(position, 0, 0, 0).
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, int index){
		LdwEvent scanEvent = new LdwEvent(video.wid,
				cid, video.ctag, video.hashCode(), refer);	
		
		scanEvent.position = index;
		
		List<LdwEvent> scandList = LdwEventDao.getInstance().saveCountOf(scanEvent);
		// With fewer than five returned events nothing is sent; otherwise each one is flagged
		// isSend = 1 and updated before the single event fires.
		if(scandList.size() >= 5){
			StringBuilder wids = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			for (LdwEvent model : scandList) {
				model.isSend = 1;
				LdwEventDao.getInstance().update(model);
				tids.append("~").append(model.cid);
				wids.append(model.wid).append("#");
				wids.append(model.ctag).append("#");
				wids.append(CommonUtil.generalVideoAttr(model.position, 0, 0, 0)).append("~");
			}
			
			Analytics.getInstance().event("ldw", "wids:" + wids.toString(),"refer:"+refer, "tids:" + tids.toString());
		}	
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		Video video = getList().get(position);
		if (convertView == null) {
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_horizontal_relation_video, null);
			vh = new ViewHolder();
			vh.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			vh.videoIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
			vh.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
			vh.emtpyTv = (TextView)convertView.findViewById(R.id.tv_right_empty);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		// Titles may hold HTML markup, which Html.fromHtml renders as styled text.
		vh.titleTv.setText(Html.fromHtml(video.title));
		ImageUtil.loadVideoImg(video, vh.videoIv);
		// Duration is in seconds; 125 becomes 125000 ms for generateTime.
		vh.durationTv.setText(StringUtils.generateTime(video.duration * 1000L));
		// Only the last row shows the right-hand spacer; with 6 items that is position 5.
		vh.emtpyTv.setVisibility(position == getCount() -1 ? View.VISIBLE : View.GONE);
		Topic topic = video.getTopic();
		// mContext must be a PlayActivity or the cast throws, and a video without a topic reports
		// an empty cid. Every bind, including rebinds while scrolling, records a scan.
		analyticsScanedWids(video, topic == null ? "" : topic.cid,((PlayActivity) mContext).getRefer(), position);
		
		return convertView;
	}

	class ViewHolder {
		private TextView titleTv;
		private ImageView videoIv;
		private TextView durationTv;
		private TextView emtpyTv;
	}
}
