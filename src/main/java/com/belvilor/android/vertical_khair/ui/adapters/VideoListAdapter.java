/*
 * Serves as the base for video list adapters. getView builds a holder-based row, shows or hides
 * the edit-mode overlay, and hands field binding to the subclass's setVideoInfo. It then forwards
 * taps on the offline label and the topic label to their image siblings, so each pair shares one
 * click handler. analyticsScanedWids batches impressions: it saves an LdwEvent through
 * LdwEventDao, and when the DAO returns five or more events it marks them sent and reports them in
 * one "ldw" analytics event. Edit state and the delete-selection listener are kept here for
 * subclasses and callers.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.os.Build;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.vertical_khair.ui.widget.roundimage.CircularImage;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoListAdapter<T> extends AbsListAdapter<T> {
	
	/**
	 * The row menu popup is created once per adapter and given this adapter.
	 */
	protected AdapterItemMenuPopupWindow mItemMenuPopWindow;
	
	protected boolean mEdit = false;
	
	/**
	 * Videos selected in edit mode; getEditList returns this same list object, so callers see and
	 * change it directly.
	 */
	protected List<Video> mEditList = new ArrayList<Video>();
	
	public VideoListAdapter(Context context) {
		super(context);
		mItemMenuPopWindow = new AdapterItemMenuPopupWindow(context, this);
	}

	class ViewHolder{
		public ImageView videoIv;
		public TextView titleTv;
		public TextView durationTv;
		public TextView watchCountTv;
		public TextView pubTimeTv;
		public TextView stopTimeTv;
		public TextView topicTv;
		public ImageButton videoMenu;
		public ImageView sourceType;
		public ImageView topicImg;
		public TextView mOfflineTv;
		public ImageView mOfflineImg;
		public ImageView mOfflineAniImg;
		public View mEditModel;//编辑模式
		public ImageView mImgEdit;
	}
	
	/**
	 * Called after the edit overlay is set and before click forwarding is attached, so the
	 * listeners a subclass puts on topicImg and mOfflineImg are what the label taps trigger.
	 */
	public abstract void setVideoInfo(final View convertView, int position, ViewHolder holder);
	
	protected void analyticsScanedWids(Video video, String cid, final String refer, int position, final int offline, final int keep){
		LdwEvent le = new LdwEvent(video.wid, 
				cid, video.ctag, video.hashCode(), refer);
		le.position = position;
		le.offlineable = offline;
		le.keepable = keep;
		// The list returned by saveCountOf decides whether to report: with 4 events nothing is
		// sent, and a 5th makes all returned events go out together.
		List<LdwEvent> ldws = LdwEventDao.getInstance().saveCountOf(le);
		if(ldws.size() >= 5){
			StringBuilder sb = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			for (LdwEvent ldw:ldws) {
				// Each event is flagged isSend = 1 and written back before the report is sent.
				ldw.isSend = 1;
				LdwEventDao.getInstance().update(ldw);
				tids.append("~").append(ldw.cid);
				sb.append(ldw.wid).append("#");
				sb.append(ldw.ctag).append("#");
				// The attribute string uses each event's stored position but the offline and keep
				// values passed to this call.
				sb.append(CommonUtil.generalVideoAttr(ldw.position, offline, keep, 0)).append("~");
			}
			// Two events give wids "w1#t1#a1~w2#t2#a2~" and tids "~c1~c2".
			Analytics.getInstance().event("ldw", "wids:" + sb.toString(), "refer:" + refer, "tids:" + tids.toString());
		}
	}
	
	public void setEditModel(boolean edit){
		mEdit = edit;
		// Redraws rows so each one shows or hides its edit overlay.
		notifyDataSetChanged();
	}
	
	public boolean getEditModel(){
		return mEdit;
	}
	
	public List<Video> getEditList(){
		return mEditList;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_video, null);
			holder = new ViewHolder();
			holder.videoIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
			holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
			holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
			holder.watchCountTv = (TextView) convertView.findViewById(R.id.tv_watch_count);
			holder.pubTimeTv = (TextView) convertView.findViewById(R.id.tv_pub_time);
			holder.stopTimeTv = (TextView) convertView.findViewById(R.id.tv_stop_time);
			holder.topicTv = (TextView) convertView.findViewById(R.id.tv_topic);
			holder.videoMenu = (ImageButton) convertView.findViewById(R.id.iv_video_menu);
			holder.sourceType = (ImageView) convertView.findViewById(R.id.iv_tag);
			holder.topicImg = (CircularImage) convertView.findViewById(R.id.img_topic);
			holder.mOfflineTv = (TextView)convertView.findViewById(R.id.tv_offline);
			holder.mOfflineImg = (ImageView)convertView.findViewById(R.id.img_offline);
			holder.mOfflineAniImg = (ImageView)convertView.findViewById(R.id.img_offline_nai);
			holder.mEditModel = convertView.findViewById(R.id.v_edit_model);
			holder.mImgEdit = (ImageView)convertView.findViewById(R.id.img_edit);
			convertView.setTag(holder);
		}else{
			holder = (ViewHolder) convertView.getTag();
		}
		
		// The overlay is set before setVideoInfo, so a subclass can still change it for a given
		// row.
		if(mEdit){
			holder.mEditModel.setVisibility(View.VISIBLE);
		} else {
			holder.mEditModel.setVisibility(View.GONE);
		}
		
		setVideoInfo(convertView, position, holder);
		
		// Final copies are needed so the anonymous listeners below can capture this row's image
		// views.
		final View topImg = holder.topicImg;
		final View offlineImg = holder.mOfflineImg;
		holder.mOfflineTv.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View v) {
				// View.callOnClick exists only from API 15, so older devices fall back to
				// performClick.
				if(Build.VERSION.SDK_INT >= 15){
					offlineImg.callOnClick();
				}else{
					offlineImg.performClick();
				}
			}
			
		});
		
		holder.topicTv.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				if(Build.VERSION.SDK_INT >= 15){
					topImg.callOnClick();
				}else{
					topImg.performClick();
				}
			}
		});
		
		return convertView;
	}
	
	public interface OnSelectDeleteListener {
		public void select();
	}
	
	protected OnSelectDeleteListener mListener;
	
	public void setOnSelectDeleteListener(OnSelectDeleteListener listener) {
		mListener = listener;
	}
}
