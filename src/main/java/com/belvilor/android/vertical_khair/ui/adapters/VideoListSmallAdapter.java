/*
 * List adapter that mixes video rows and banner ad rows in one list, choosing the row type from
 * each item's runtime class. getView inflates or recycles a layout per type, passes video rows to
 * the subclass's setVideoInfo, and sizes and binds ad rows itself. Binding an ad records an
 * impression event, and a click on it starts an APK download, directly on Wi-Fi and after a
 * confirmation dialog otherwise. Helpers pull the Video items back out of the mixed list, find a
 * video's index by wid, and batch viewed-video events for analytics.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.net.ConnectivityManager;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ad.ApkDownloadNotice;
import com.belvilor.android.vertical_khair.dialog.MAlertDialog;

import java.util.ArrayList;
import java.util.List;

public abstract class VideoListSmallAdapter<T> extends AbsListAdapter<T> {

	protected static final int TYPE_CUSTOM_VIEW = 0;
	protected static final int TYPE_AD_VIEW = 1;

	protected static final int VIEW_TYPE_COUNT = 2;
	
	/**
	 * Format string for the play count and time, loaded once in the constructor for subclasses to
	 * use.
	 */
	protected String mFormatStr;
	
	/**
	 * Sent as the refer value with every ad impression and click event.
	 */
	public String mRefer;
	
	public VideoListSmallAdapter(Context context, String refer) {
		super(context);
		mRefer = refer;
		
		mFormatStr = context.getString(R.string.video_play_count_time);
	}

	/**
	 * Saves one view event through the DAO and reads back the list it returns. Once that list
	 * holds 5 or more events, each one is marked sent and updated, then all of them go out in one
	 * "ldw" event. wids is built as "wid#ctag#attr~" per event and tids as "~cid" per event.
	 */
	protected void analyticsScanedWids(Video video, String ctag, String refer, int position){
		// 添加收集ldw事件
		LdwEvent le = new LdwEvent(video.wid, ctag, video.ctag, video.hashCode(), refer);
		le.position = position;
		List<LdwEvent> ldws = LdwEventDao.getInstance().saveCountOf(le);
		if(ldws.size() >= 5){
			StringBuilder sb = new StringBuilder();
			StringBuilder tids = new StringBuilder();
			for(LdwEvent ldw:ldws){
				ldw.isSend = 1;
				LdwEventDao.getInstance().update(ldw);
				tids.append("~").append(ldw.cid);
				sb.append(ldw.wid).append("#");
				sb.append(ldw.ctag).append("#");
				sb.append(CommonUtil.generalVideoAttr(ldw.position, 0, 0, 0)).append("~");
			}
			Analytics.getInstance().event("ldw", "wids:"+sb.toString(), "refer:"+refer,"tids:"+tids.toString());
		}
	}
	

	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}

	/**
	 * Any item that is not a Video is treated as an ad. getView later casts such items to Ad.
	 */
	@Override
	public int getItemViewType(int position) {
		T obj = mList.get(position);
		if (obj instanceof Video) {
			return TYPE_CUSTOM_VIEW;
		}
		return TYPE_AD_VIEW;
	}

	class AdViewHolder {

		RelativeLayout mAdContainer;
		ImageView mAdView;
	}

	/**
	 * Runs on every bind, so the "adp" event is logged each time the row is shown, not once per
	 * ad.
	 */
	public void setAdInfo(final AdViewHolder holder, final Ad ad) {
		ImageUtil.loadImage(ad.bannerImage, holder.mAdView);
		Analytics.getInstance().event("adp", "refer:" + mRefer, "tp:" + ad.app);
		holder.mAdView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// With no connection the click only shows a toast and nothing is downloaded.
				if (!NetworkUtil.isConnected(mContext)) {
					CommonUtil.showToast(mContext, "目前网络不畅，请稍后下载", Toast.LENGTH_SHORT);
					return;
				}

				if (NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI) {
					new ApkDownloadNotice(mContext, ad).downloadApkAndNotice();
					Analytics.getInstance().event("acp", "refer:" + mRefer, "tp:" + ad.app);
				} else {
					// On a non-Wi-Fi network the download and the "acp" event happen only if the
					// user confirms the dialog.
					MAlertDialog.showAlert(mContext, "", R.string.ad_download_apk_tip, new DialogInterface.OnClickListener() {
						
						@Override
						public void onClick(DialogInterface dialog, int which) {
							new ApkDownloadNotice(mContext, ad).downloadApkAndNotice();
							Analytics.getInstance().event("acp", "refer:" + mRefer, "tp:" + ad.app);
						}
					});
				}

			}
		});
	}

	public class ViewHolder {

		public TextView titleTv;
		public TextView pubTimeTv;
		public ImageView videoIv;
		public TextView watchCountTv;
		public ImageView videoLocal;
		public TextView durationTv;

	}

	/**
	 * Because getViewTypeCount returns 2 and types come from getItemViewType, a recycled
	 * convertView always has the same type as the position. This is what keeps the tag casts
	 * valid.
	 */
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		AdViewHolder adHolder = null;
		int type = getItemViewType(position);
		if (convertView == null) {
			if (type == TYPE_CUSTOM_VIEW) {
				convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_video_small_model, null);
				holder = new ViewHolder();

				holder.titleTv = (TextView) convertView.findViewById(R.id.video_title);
				holder.videoIv = (ImageView) convertView.findViewById(R.id.video_list_thumbnail);
				holder.watchCountTv = (TextView) convertView.findViewById(R.id.tv_watch_count);
				holder.pubTimeTv = (TextView) convertView.findViewById(R.id.tv_pub_time);
				holder.durationTv = (TextView) convertView.findViewById(R.id.tv_duration);
				holder.videoLocal = (ImageView) convertView.findViewById(R.id.img_local);
				convertView.setTag(holder);
			} else if (type == TYPE_AD_VIEW) {
				adHolder = new AdViewHolder();
				convertView = mInflater.inflate(R.layout.include_ad_small_view, null);
				adHolder.mAdContainer = (RelativeLayout) convertView.findViewById(R.id.v_ad_container);
				adHolder.mAdView = (ImageView) convertView.findViewById(R.id.img_ad_view);
				convertView.setTag(adHolder);
			}

		} else {
			if (type == TYPE_CUSTOM_VIEW) {
				holder = (ViewHolder) convertView.getTag();
			} else if (type == TYPE_AD_VIEW) {
				adHolder = (AdViewHolder) convertView.getTag();
			}
		}

		if (type == TYPE_CUSTOM_VIEW) {
			setVideoInfo(convertView, position, holder);
		} else if (type == TYPE_AD_VIEW) {
			Ad ad = (Ad) mList.get(position);
			layoutAdWrap(adHolder.mAdContainer, ad);
			setAdInfo(adHolder, ad);
		}

		return convertView;
	}
	
	/**
	 * bannerImageSize is expected as "WxH", and the ratio is H/W, defaulting to 0.25. On a 1080 px
	 * screen at density 3, the margins are 30 px each, so width = 1020 and a "640x160" banner gets
	 * 255 px of height.
	 */
	protected void layoutAdWrap(RelativeLayout wrapView, Ad ad){
		float ratio = 0.25f;
		if(!TextUtils.isEmpty(ad.bannerImageSize)){
			String[] wh = ad.bannerImageSize.split("x");
			if(wh != null && wh.length > 1){
				ratio = Float.parseFloat(wh[1]) / Float.parseFloat(wh[0]);
			}
		}
		int width = ScreenUtil.getScreenWidth(mContext) - ScreenUtil.dip2px(mContext, 10) * 2;
		int height = (int)(width * ratio);
		wrapView.setLayoutParams(new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, height));
	}

	public abstract void setVideoInfo(View convertView, int position, ViewHolder holder);
	
	/**
	 * Returns null rather than an empty list when the adapter has no items. Otherwise it returns
	 * only the videos, in list order, with ad items skipped.
	 */
	public List<Video> getVideos(){
		List<Video> list = null;
		if (CommonUtil.isEmpty(mList)) {
			return null;
		}

		list = new ArrayList<Video>();
		for (T obj : mList) {
			if (obj instanceof Video) {
				list.add((Video) obj); 
			}
		}
		return list;
	}

	/**
	 * Indexes are within the video-only list, not the mixed adapter list. The method returns 0
	 * both for an empty list and when no wid matches.
	 */
	public int getVideoIndex(List<Video> videos, Video video) {
		if (!CommonUtil.isEmpty(videos)) {
			for (int i = 0; i < videos.size(); i++) {
				if (videos.get(i).wid.equals(video.wid)) {
					return i;
				}
			}
		} else {
			return 0;
		}
		return 0;
	}
}
