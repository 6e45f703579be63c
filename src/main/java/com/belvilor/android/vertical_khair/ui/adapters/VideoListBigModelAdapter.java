/*
 * Drives a feed list that mixes three row kinds, told apart by the runtime class of each entry:
 * Video, Advertisement, and an ArrayList holding Topic items. getView inflates or reuses a holder
 * for each kind and sizes the media area from the screen width. It then tags the row's views with
 * the position plus the ListView header count, passes video and topic rows to the subclass, and
 * fills ad rows itself through setAdInfo. Ad rows report an exposure and wire close, replay, play
 * and body clicks. Body clicks open a link, install a downloaded APK or start a download service.
 * mView must be a ListView, and an AutoPlayListView for the replay button.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.ad.AdCountChangeListener;
import com.belvilor.android.vertical_khair.ad.SystemUtil;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.dialog.MAlertDialog;
import com.belvilor.android.vertical_khair.player.PlayPreviewAd;
import com.belvilor.android.vertical_khair.popwindow.AdapterItemMenuPopupWindow;
import com.belvilor.android.vertical_khair.service.AdDownLoadService;
import com.belvilor.android.vertical_khair.ui.SettingsActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;
import com.belvilor.android.vertical_khair.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.vertical_khair.ui.extendviews.VideoCtrlAttribute;
import com.belvilor.android.vertical_khair.ui.widget.roundimage.CircularImage;
import com.belvilor.android.vertical_khair.utils.AdDownLoadUtil;

import java.util.ArrayList;
import java.util.List;

/**
 * At runtime mList entries must be Video, Advertisement or ArrayList of Topic, because getView
 * casts each entry by the type code that getItemViewType chose for it.
 */
public abstract class VideoListBigModelAdapter<T> extends AbsListAdapter<T> {

	protected static final int TYPE_CUSTOM_VIEW 	= 	0;
	protected static final int TYPE_AD_VIEW          = 	1;
	protected static final int TYPE_TOPIC_VIEW       =   2;
	/**
	 * Must equal the number of type codes above, because ListView keeps one recycle pool for each
	 * code from 0 to this count minus one.
	 */
	protected static final int VIEW_TYPE_COUNT       = 	3;
    /**
     * Built once per adapter with this adapter passed in, so every row shares one popup instance.
     */
    protected AdapterItemMenuPopupWindow mItemMenuPopWindow;
    /**
     * Read once from a string resource in the constructor so subclasses can format play count and
     * time text without looking it up per row.
     */
    protected String mFormatStr;
    public String mRefer;
    /**
     * May be null; it is told only after the server accepts an ad disable request and the ad has
     * been removed from the list.
     */
    public AdCountChangeListener mAdCountChangeListener ;
    
	public VideoListBigModelAdapter(Context context, String refer){
		super(context);
        mRefer = refer;
        mItemMenuPopWindow = new AdapterItemMenuPopupWindow(context, this);
        mFormatStr = context.getString(R.string.video_play_count_time);
	}

	public void setOnAdCountChangeListener(AdCountChangeListener adCountChangeListener){
		this.mAdCountChangeListener = adCountChangeListener;
	}

	/**
	 * 视频曝光统计
	 * @param video
	 */
	protected void analyticsScanedWids(Video video, String cid, String refer, String referCid, int position, int offlineable, int keepable, int autoOffline) {
		// The event records the video's hashCode along with wid, ctag, cid and refer; the DAO's
		// returned list decides whether a batch is sent.
		LdwEvent le = new LdwEvent(video.wid, cid, video.ctag, video.hashCode(), refer);
		le.position = position;
		le.offlineable = offlineable;
		le.keepable = keepable;
		le.autoOffline = autoOffline;
		List<LdwEvent> ldws = LdwEventDao.getInstance().saveCountOf(le);

		// 每满5条，发送一次分析单元并标记为已发送
		if (ldws.size() >= 5) {
			// For each event, tids gains "~cid" and wids gains "wid#ctag#attr~", so events with
			// cids 7 and 9 give tids "~7~9".
			StringBuilder wids = new StringBuilder();
			StringBuilder tids = new StringBuilder();

			for (LdwEvent ldw : ldws) {
				// Each event is flagged isSend and written back before the report goes out, so the
				// DAO stores it as sent.
				ldw.isSend = 1;
				LdwEventDao.getInstance().update(ldw);
				tids.append("~").append(ldw.cid);
				wids.append(ldw.wid).append("#");
				wids.append(ldw.ctag).append("#");
				wids.append(CommonUtil.generalVideoAttr(ldw.position, offlineable, keepable,autoOffline)).append("~");
			}
			// One "ldw" analytics event carries the whole batch, with refer and referCid once
			// each.
			Analytics.getInstance().event("ldw", "wids:" + wids.toString(), "refer:" + refer, "tids:" + tids.toString(), "referCid:" + referCid);
		}
	}

	/**
	 * 广告曝光统计
	 * @param ad
	 * @param position
	 */
	protected void analyticsScanedAdids(Advertisement ad, int position){

		// The DAO hands back the stored event; a null result or one already flagged isSend ends
		// the method, so an exposure the store marks as sent is not reported again.
		LadEvent le = new LadEvent(ad.adid, ad.hashCode(), mRefer);
		le.position = position;
		le = LadEventDao.getInstance().save(le);

		if (le == null || le.isSend == 1 ) {
			return;
		}

		le.isSend = 1;
		LadEventDao.getInstance().update(le);

		String type;
		// The reported type is INFO_VIDEO only when previews are allowed and the auto-play-next
		// preference, which defaults to true, is on; otherwise it is INFO_IMAGE.
		if(SettingsActivity.previewable()){
			if(PrefsUtil.getBooleanPrefs("flag_auto_play_next",true)){
				type = PlayPreviewAd.AdType.INFO_VIDEO.toString();
			}else{
				type = PlayPreviewAd.AdType.INFO_IMAGE.toString();
			}
		}else{
			type = PlayPreviewAd.AdType.INFO_IMAGE.toString();
		}
		Analytics.getInstance().event("addis", "adid:" + ad.adid, "refer:" + mRefer, "pos:" + position, "type:"+type);
	}
	/**
	 * 设置广告信息
	 */
	public void setAdInfo(int pos,  AdViewHolder holder, final Advertisement advertisement) {
		/**广告曝光统计*/
		analyticsScanedAdids(advertisement, pos);
		// Ad rows show the close icon and hide the duration; video rows set the close icon to GONE
		// in getView.
		holder.mCtrlAttr.mAdCloseIv.setVisibility(View.VISIBLE);
	    holder.mCtrlAttr.mVideoDesc.setText(advertisement.desc);
		holder.mCtrlAttr.mDurationTv.setVisibility(View.GONE);
		holder.mCtrlAttr.mSourceTypeIv.setImageResource(R.drawable.ic_promotion);

        //加载广告图
        if(!TextUtils.isEmpty(advertisement.image)){
            ImageUtil.loadImage(advertisement.image, holder.mCtrlAttr.mVideoImage);
        }

        // Close flow: a confirm dialog, then a disable request built from the profile and adid.
        // Only a 200 reply logs "adcli" with pos 100, removes the ad from the list and the ad
        // store, reloads ad data and tells the listener.
        holder.mCtrlAttr.mAdCloseIv.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
            	MAlertDialog.showCustomAlert(mContext, StringUtil.isNull(advertisement.download_appname)?"":advertisement.download_appname, 
            			StringUtil.isNull(advertisement.close_desc)? mContext.getResources().getString(R.string.close_ad_tip): advertisement.close_desc, R.string.action_confirm, 
            			StringUtil.isNull(advertisement.confirm_bg)? "": advertisement.confirm_bg, StringUtil.isNull(advertisement.confirm_icon)? "":advertisement.confirm_icon, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ParamBuilder pb = new ParamBuilder();
						
						ServiceManager.getNetworkService().post(WaquAPI.parseGetUrl(pb.getParamList(),
                                String.format("http://api.example/v2_1/m/and/v/%s/%s/disable.json", PrefsUtil.getProfile(), advertisement.adid)), new RequestListener(){

							@Override
							public void onComplete(int rc, String response) {
								if (rc == 200) {
									//统计不喜欢该广告
									String type;
									// INFO_VIDEO when the ad has no image, INFO_IMAGE otherwise;
									// the play and confirm handlers below use the same rule.
									if(TextUtils.isEmpty(advertisement.image)){
										type = PlayPreviewAd.AdType.INFO_VIDEO.toString();
									}else{
										type = PlayPreviewAd.AdType.INFO_IMAGE.toString();
									}
									Analytics.getInstance().event("adcli", "type:"+type,"refer:" + mRefer, "adid:" + advertisement.adid, "pos:100");
									//去除关的
							        getList().remove(advertisement);
									// Called right after the removal so the ListView redraws
									// without the closed ad row.
									notifyDataSetChanged();
									AdContentDao.getInstance().delete(advertisement);
									AdDownLoadUtil.getInstance().initAdData(false);
									if (null != mAdCountChangeListener ){
										mAdCountChangeListener.adCountReduce();
									}
								}
							}}, new Object[] {});
					}
				});
            }
        });

		// The cast requires mView to be an AutoPlayListView whenever an ad row is on screen.
		holder.mCtrlAttr.mVideoReplay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				((AutoPlayListView)mView).replayCurrentVideo();
			}
		});

		holder.mCtrlAttr.mVideoPlay.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				String type;
				if(TextUtils.isEmpty(advertisement.image)){
					type = PlayPreviewAd.AdType.INFO_VIDEO.toString();
				}else{
					type = PlayPreviewAd.AdType.INFO_IMAGE.toString();
				}
				Analytics.getInstance().event("adcli", "type:"+type,"refer:" + mRefer, "adid:" + advertisement.adid, "pos:2");
				// callOnClick exists only from API 15, so older versions use performClick; either
				// way the row click listener set below handles the play tap.
				if (Build.VERSION.SDK_INT < 15) {
					holder.mCtrlAttr.performClick();
				} else {
					holder.mCtrlAttr.callOnClick();
				}
			}
		});

        // A non-empty openUrl selects the link flow, which needs a network connection and a
        // confirm dialog; otherwise the ad is treated as an app download.
        holder.mCtrlAttr.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
				if (!StringUtil.isNull(advertisement.openUrl)) {

					if(!NetworkUtil.isConnected(mContext)){
            			CommonUtil.showToast(mContext, R.string.net_error, 0);
            			return;
            		}
            		MAlertDialog.showCustomAlert(mContext, "温馨提示", mContext.getString(R.string.action_open_url_message), R.string.action_confirm, "", "", new DialogInterface.OnClickListener() {
						@Override
						public void onClick(DialogInterface dialog,
								int which) {
							dialog.dismiss();
							// If starting the viewer fails, the exception is logged and the
							// confirm click is still reported.
							try {
								Intent mIntent =new Intent(Intent.ACTION_VIEW);
								mIntent.setData(Uri.parse(advertisement.openUrl));
								mContext.startActivity(mIntent);
							} catch (Exception e) {
								LogUtil.e(e);
							}
							String type;
							if(TextUtils.isEmpty(advertisement.image)){
								type = PlayPreviewAd.AdType.INFO_VIDEO.toString();
							}else{
								type = PlayPreviewAd.AdType.INFO_IMAGE.toString();
							}
							Analytics.getInstance().event("adcli_con",  "type:"+type,"refer:" + mRefer, "adid:" + advertisement.adid, "pos:" +0);
						}
					});
				}else {
					// When the package is already installed, only a toast is shown and no dialog
					// or event follows.
					if (SystemUtil.checkApkExist(mContext, advertisement.download_pkgname)) {
						CommonUtil.showToast(mContext, R.string.apk_installed, 0);
					} else {
						// 弹出对话框，点击下载
						MAlertDialog.showCustomAlert(mContext,
								advertisement.download_appname,
										isApkLoaded(advertisement.download_url)?mContext.getString(R.string.action_install_apk_message):
												advertisement.download_desc,
										isApkLoaded(advertisement.download_url)?R.string.action_install_now:R.string.action_download_now,
								advertisement.confirm_bg, advertisement.confirm_icon, new DialogInterface.OnClickListener() {
									@Override
									public void onClick(DialogInterface dialog, int which) {
										dialog.dismiss();

										// The install path is the app directory plus the MD5 of
										// download_url plus "_prom.apk", the same name that
										// isApkLoaded checks.
										if (isApkLoaded(advertisement.download_url)) {// APK已经下载好
											SystemUtil.installApk(WaquApplication.getInstance(),
													FileHelper.getAppDir()
															+ CommonUtil.getMd5String(advertisement.download_url)
															+ "_prom.apk");
										} else {// APK还未下载完成
											// A download needs both a connection and Wi-Fi; if
											// either is missing, a toast is shown and the method
											// returns before the confirm event, so only installs
											// and started downloads are counted.
											if (!NetworkUtil.isConnected(mContext)) {
												CommonUtil.showToast(mContext,R.string.net_error, 0);
												return;
											}

											if (!NetworkUtil.isWifiAvailable()) {// WiFi不可用
												CommonUtil.showToast(mContext,R.string.net_wifi_error, 0);
												return;
											}
											// WIFI可用
											Intent service = new Intent(mContext, AdDownLoadService.class);
											// The service receives the whole ad object under the
											// key "current_apk".
											service.putExtra("current_apk", advertisement);
											mContext.startService(service);
										}

										//统计确认点击该广告

										String type;
										if(TextUtils.isEmpty(advertisement.image)){
											type = PlayPreviewAd.AdType.INFO_VIDEO.toString();
										}else{
											type = PlayPreviewAd.AdType.INFO_IMAGE.toString();
										}
										Analytics.getInstance().event("adcli_con",  "type:"+type,"refer:" + mRefer, "adid:" + advertisement.adid, "pos:" + 0, "pkg:"+advertisement.download_pkgname);
									}});
					}
				}
            }
        });

	}
	/**
	 * Returns false for a null or empty URL; otherwise returns what FileHelper.downloadApk reports
	 * for the MD5-based "_prom.apk" file name.
	 */
	private boolean isApkLoaded(String downLoadUrl){
		if(StringUtil.isNull(downLoadUrl)){
			return false;
		}else {
			return FileHelper.downloadApk(CommonUtil.getMd5String(downLoadUrl) + "_prom.apk");
		}
	}
	@Override
	public int getViewTypeCount() {
		return VIEW_TYPE_COUNT;
	}
	/**
	 * An empty list or an unrecognised entry class gives 0, the same code as a video row; any
	 * ArrayList maps to the topic type and is cast to ArrayList of Topic in getView.
	 */
	@Override
	public int getItemViewType(int position) {
		if(!CommonUtil.isEmpty(mList)){
			Object object = mList.get(position);
			if(object instanceof Video){
				return TYPE_CUSTOM_VIEW;
			}else if(object instanceof Advertisement){
				return TYPE_AD_VIEW;
			}else if(object instanceof ArrayList){
				return TYPE_TOPIC_VIEW;
			}
		}
		return 0;
	}
	@SuppressWarnings("unchecked")
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		CustomViewHolder holder = null;
		AdViewHolder adHolder = null;
		TopicsViewHolder topicHolder = null;
		int type = getItemViewType(position);
		// A new row inflates the layout for its type and keeps its holder as the view tag;
		// ListView only hands back a recycled view of the same type, so the tag cast matches.
		if(null == convertView) {
			if(type == TYPE_CUSTOM_VIEW){ 
				holder = new CustomViewHolder();
				convertView = mInflater.inflate(R.layout.list_item_video_big_model, null);

				holder.mVideoWrap = (RelativeLayout) convertView.findViewById(R.id.v_video_wrap);
				holder.mVideoContainer = (RelativeLayout) convertView.findViewById(R.id.v_video_container);
				holder.mCtrlAttr = (VideoCtrlAttribute) convertView.findViewById(R.id.v_ctrl_attr);
				holder.mTopicImg = (CircularImage) convertView.findViewById(R.id.img_topic);// 专题图片
				holder.mTopicTv = (TextView) convertView.findViewById(R.id.tv_topic);// 专题名字
				holder.mActionImg = (ImageView) convertView.findViewById(R.id.img_item_action);// 更多
				holder.mOfflineTv = (TextView) convertView.findViewById(R.id.tv_offline);
				holder.mOfflineImg = (ImageView) convertView.findViewById(R.id.img_offline);
				holder.mOfflineAniImg = (ImageView) convertView.findViewById(R.id.img_offline_nai);
				convertView.setTag(holder);
			}else if(type == TYPE_AD_VIEW){ 
				//广告
				adHolder = new AdViewHolder();
				convertView = mInflater.inflate(R.layout.include_ad_big_view, null);

				adHolder.mVideoWrap = (RelativeLayout) convertView.findViewById(R.id.v_video_wrap);
				adHolder.mVideoContainer = (RelativeLayout) convertView.findViewById(R.id.v_video_container);
				adHolder.mCtrlAttr = (VideoCtrlAttribute) convertView.findViewById(R.id.v_ctrl_attr);

				convertView.setTag(adHolder);
			}else if(type == TYPE_TOPIC_VIEW){
				topicHolder = new TopicsViewHolder();
				convertView = mInflater.inflate(R.layout.include_hor_scroll_topics, null);
				
				topicHolder.mVideoContainer = (RelativeLayout) convertView.findViewById(R.id.v_ad_container);
				topicHolder.topicView = (HorizontalScrollTopicsView) convertView.findViewById(R.id.hor_scroll_topics);
				
				convertView.setTag(topicHolder);
			}
		}else {
			if(type == TYPE_CUSTOM_VIEW){
				holder = (CustomViewHolder) convertView.getTag();
			}else if(type == TYPE_AD_VIEW){
				adHolder = (AdViewHolder) convertView.getTag();
			}else if(type == TYPE_TOPIC_VIEW){
				topicHolder = (TopicsViewHolder) convertView.getTag();
			}
		}
		// Tags add the header count so they follow the ListView's own numbering; with 2 headers,
		// item 3 is tagged "vd_wrap_tag5".
		int headerCount = ((ListView)mView).getHeaderViewsCount();
		if(type == TYPE_CUSTOM_VIEW){
			final Video video = (Video) getList().get(position);
			layoutVideoWrap(holder.mVideoWrap, video);

			holder.mCtrlAttr.mAdCloseIv.setVisibility(View.GONE);
			holder.mVideoContainer.setTag("vd_container_tag" + (position + headerCount));
			holder.mVideoWrap.setTag("vd_wrap_tag" + (position + headerCount));
			holder.mCtrlAttr.setTag("vd_ctrl_attr_tag" + (position + headerCount));
			setViewInfo(position, holder, convertView, video);
			final View topicImg = holder.mTopicImg;
			final View offlineImg = holder.mOfflineImg;
			// The offline text and the topic text pass their clicks on to the neighbouring images,
			// so each text acts like its image's listener.
			holder.mOfflineTv.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT < 15) {
						offlineImg.performClick();
					}else{
						offlineImg.callOnClick();
					}
				}
			});
			holder.mTopicTv.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (Build.VERSION.SDK_INT < 15) {
						topicImg.performClick();
					}else {
						topicImg.callOnClick();
					}
				}
			});
		}else if(type == TYPE_AD_VIEW){
			adHolder.mVideoContainer.setTag("vd_container_tag" + (position + headerCount));
			adHolder.mVideoWrap.setTag("vd_wrap_tag" + (position + headerCount));
			adHolder.mCtrlAttr.setTag("vd_ctrl_attr_tag" + (position + headerCount));

			// Ad media always uses a 0.5625 height-to-width ratio regardless of content.
			layoutAdWrap(adHolder.mVideoWrap);
			Advertisement ad = (Advertisement) mList.get(position);
			setAdInfo(position, adHolder, ad);
		}else if(type == TYPE_TOPIC_VIEW){
			// Topic rows put the wrap tag on their container, since they have no separate wrap
			// view.
			topicHolder.mVideoContainer.setTag("vd_wrap_tag" + (position + headerCount));
			setTopicInfo(position, topicHolder, convertView, (ArrayList<Topic>)mList.get(position));
		}
		    
		return convertView; 
	}

	/**
	 * Called for each video row after its size and tags are set; subclasses fill the row from the
	 * video.
	 */
	public abstract void setViewInfo(int pos, CustomViewHolder holder,
                                     View convertView, Video video);

	public abstract void setTopicInfo(int position, TopicsViewHolder topicHolder, View convertView, final ArrayList<Topic> topics);
	
    /**
     * videoSize "W*H" gives H/W clamped to 0.5625..1, with 0.75 when it is missing; "1280*720"
     * gives 0.5625, so a 1080-pixel-wide screen gets height 607, and "720*1280" is clamped to 1.0.
     * A width of -1 means MATCH_PARENT.
     */
    protected void layoutVideoWrap(RelativeLayout wrapView, Video video) {
        float ratio = 0.75F;
        if (!TextUtils.isEmpty(video.videoSize)) {
            String[] wh = video.videoSize.split("\\*");
            if (wh != null && wh.length > 1) {
                ratio = Float.parseFloat(wh[1]) / Float.parseFloat(wh[0]);
                if (ratio > 1.0F) {
                    ratio = 1.0F;
                } else if (ratio < 0.5625F) {
                    ratio = 0.5625F;
                }
            }
        }
        wrapView.setLayoutParams(new LinearLayout.LayoutParams(-1, (int)(ScreenUtil.getScreenWidth(mContext) * ratio)));
    }

    protected void layoutAdWrap(RelativeLayout wrapView) {
    	float ratio = 0.5625F;
    	wrapView.setLayoutParams(new RelativeLayout.LayoutParams(-1, (int)(ScreenUtil.getScreenWidth(mContext) * ratio)));
    }

    /**
     * Returns null for an empty list; otherwise returns only the Video entries in list order,
     * skipping ads and topic rows.
     */
    public List<Video> getVideos() {
        if (CommonUtil.isEmpty(mList)) {
            return null;
        }

        List<Video> list = new ArrayList();
        for (T t : mList) {
            if (t instanceof Video) {
                list.add((Video) t);
            }
        }
        return list;
    }

    /**
     * Matches by wid; returns 0 when the list is empty or nothing matches, which is the same
     * result as a match at the first item.
     */
    protected int getVideoIndex(List<Video> videos, Video video) {
        if (!CommonUtil.isEmpty(videos)) {
            for (int i = 0; i < videos.size(); i++) {
                if (videos.get(i).wid.equals(video.wid)) {
                    return i;
                }
            }

        }
        return 0;
    }
    /**
     * Holds the views of one video row so a recycled row skips findViewById.
     */
    class CustomViewHolder {
		RelativeLayout mVideoWrap;
		RelativeLayout mVideoContainer;
		VideoCtrlAttribute mCtrlAttr;
		CircularImage mTopicImg;// 专题头像
		TextView mTopicTv;
		ImageView mActionImg;
		TextView mOfflineTv;
		ImageView mOfflineImg,mOfflineAniImg;
	}		
	
	/**
	 * Ad rows need only the wrap, the container and the control overlay that setAdInfo fills.
	 */
	class AdViewHolder {
		RelativeLayout mVideoWrap;
		RelativeLayout mVideoContainer;
		VideoCtrlAttribute mCtrlAttr;
	}		
	
	/**
	 * Topic rows keep only the container that getView tags and the horizontal topic strip that
	 * subclasses fill.
	 */
	class TopicsViewHolder {
		RelativeLayout mVideoContainer;
		HorizontalScrollTopicsView topicView;
	}		
}
