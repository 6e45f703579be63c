/*
 * Keeps the local ad table and cached ad files in step with the ad list the server returns for the
 * current profile. initAdData fetches JSON, parses it on a worker thread, and either wipes
 * everything through clearAdData or merges it through updateAdtable. updateAdtable turns each
 * AdContent into an Advertisement with getAds and getAdVAdvertisement, deletes stale rows and
 * their cached preview videos and APKs, and saves the new list. When asked, a message to mHandler
 * then starts AdDownLoadService through loadPreAd. The singleton also holds ofSize, taken from the
 * last flow entry it converted.
 */
package com.belvilor.android.vertical_khair.utils;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.AdContent;
import com.belvilor.android.vertical_khair.content.PlayAdContent;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.service.AdDownLoadService;

import java.util.ArrayList;
import java.util.List;

public class AdDownLoadUtil {

	private static AdDownLoadUtil singleton;

	/**
	 * Message code for starting the download service; handleMessage matches this value.
	 */
	private static int LOAD_AD_MESSAGE = 0;
	/**
	 * Read back through getOfSize; starts at 5 and is overwritten by getAdVAdvertisement for each
	 * flow entry, with values of 0 or less falling back to 5.
	 */
	private int ofSize = 5;

	private AdDownLoadUtil(){}

	/**
	 * The no-argument Handler constructor binds to the Looper of the thread that creates the
	 * singleton, so loadPreAd runs on that thread rather than on the parsing thread that posts the
	 * message.
	 */
	private Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == LOAD_AD_MESSAGE) {
				loadPreAd();
			}
		}

	};

	/**
	 * Synchronized so two threads calling at once cannot each create an instance.
	 */
	public static synchronized AdDownLoadUtil getInstance() {
		if (singleton == null) {
			singleton = new AdDownLoadUtil();
		}
		return singleton;
	}

	/**
	 * Requests the ad list for the profile stored in PrefsUtil. A non-200 reply or an empty body
	 * is ignored and leaves the stored ads as they are. needDownLoadPre decides whether a
	 * successful merge also starts AdDownLoadService.
	 */
	public void initAdData(final boolean needDownLoadPre) {
		ParamBuilder pb = new ParamBuilder();
		ServiceManager.getNetworkService().get(
				WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://api.example/v2.1/m/and/v/%s/ads.json", PrefsUtil.getProfile())), new RequestListener() {
					@Override
					public void onComplete(int responceCode, final String content) {
						if (responceCode == 200 && !StringUtil.isNull(content)) {
							// Parsing and database work run on a fresh thread, off the thread that
							// delivers the network callback.
							new Thread(new Runnable() {
								
								@Override
								public void run() {
									PlayAdContent playAdContent = JsonUtil.fromJson(content, PlayAdContent.class);
									// A body that fails to parse, or that has neither ads nor flow
									// entries, removes every stored ad and its files; otherwise
									// the lists are merged.
									if(playAdContent != null){
										if(CommonUtil.isEmpty(playAdContent.ads) && CommonUtil.isEmpty(playAdContent.flow)){
											clearAdData();
										}else {
											updateAdtable(playAdContent);
											if(needDownLoadPre){
												// Posts to mHandler instead of calling loadPreAd
												// here, so the service is started on the handler's
												// thread.
												mHandler.sendEmptyMessage(LOAD_AD_MESSAGE);
											}
										}
									}else {
										clearAdData();
									}
								}
							}).start();
						}
					}
				});
	}

	/**
	 * Cached files are deleted first because clearResourceData looks the flow ads up in the table
	 * that the next step empties. If AdDownLoadService is running it is sent an intent with
	 * stop_ad_load_service set to false; startService on a running service delivers the intent to
	 * it instead of starting a second instance.
	 */
	public void clearAdData(){
		clearResourceData();
		//清除数据库数据
		AdContentDao.getInstance().deleteAll(Advertisement.class);
		
		if(WaquApplication.isRuningService(WaquApplication.getInstance(), AdDownLoadService.class.getName())){
			Intent intent = new Intent(WaquApplication.getInstance(), AdDownLoadService.class);
			intent.putExtra("stop_ad_load_service", false);
			WaquApplication.getInstance().startService(intent);
		}	
	}
	
	/**
	 * Only rows with data type flow have their preview video and APK removed; the table itself is
	 * not changed here.
	 */
	public void clearResourceData(){
		//清除本地数据
		List<Advertisement> mFlowAds = AdContentDao.getInstance().getAdsByDataType("flow");
		if(!CommonUtil.isEmpty(mFlowAds)){
			for (Advertisement advertisement : mFlowAds) {
				deletePreView(advertisement);
				deleteApk(advertisement);
			}
		}
	}
	
	/**
	 * mAdList is what is stored, and mContentAdList is the new ads and flow entries combined. When
	 * the new ads list is empty, every stored row is deleted; otherwise a row is kept only if its
	 * adid appears in the combined list. Each deleted row goes to updateDataSource so that its
	 * files are dropped unless a new ad still uses them.
	 */
	private void updateAdtable(PlayAdContent playAdContent){
		List<Advertisement> mAdList = AdContentDao.getInstance().getAdList();
		List<Advertisement> mContentAds = getAds(playAdContent.ads, "ads");
		List<Advertisement> mContentFlow = getAds(playAdContent.flow, "flow");
		List<Advertisement> mContentAdList = getContentAdList(mContentAds, mContentFlow);
		
		if(!CommonUtil.isEmpty(mAdList)){
			Advertisement mAdvertisement = null;
			for (Advertisement lAdvertisement : mAdList) {
				if(!CommonUtil.isEmpty(mContentAds)){
					mAdvertisement = getAdInContent(lAdvertisement, mContentAdList);
					if(mAdvertisement != null){
						continue;
					}
				}
				if(mAdvertisement == null){
					AdContentDao.getInstance().delete(lAdvertisement);
					if(!CommonUtil.isEmpty(mContentAdList)){
						updateDataSource(lAdvertisement, mContentAdList);
					}
				}
			}
		}
		// Saves every new ad, including those whose stored row was kept above.
		if(!CommonUtil.isEmpty(mContentAdList)){
			AdContentDao.getInstance().save(mContentAdList);
		}
	}

	/**
	 * Example: a dropped ad with video V and download URL D, where some new ad also has video V
	 * but none has D, keeps the preview file for V and loses the APK for D.
	 */
	private void updateDataSource(Advertisement mAdvertisement, List<Advertisement> mAdsList){
		if(CommonUtil.isEmpty(mAdsList)){
			return;
		}
		//删除视频资源
		if(!StringUtil.isNull(mAdvertisement.video)){
			// Stays empty unless a new ad shares this video URL; an empty value means the preview
			// file can be deleted.
			String preVideoUrl = "";
			for (Advertisement advertisement : mAdsList) {
				if(mAdvertisement.video.equals(advertisement.video)){
					preVideoUrl =  mAdvertisement.video;
					break;
				}
			}
			if(StringUtil.isNull(preVideoUrl)){
				deletePreView(mAdvertisement);
			}
		}
		
		//删除Apk资源
		if(!StringUtil.isNull(mAdvertisement.download_url)){
			String apkUrl = "";
			for (Advertisement advertisement : mAdsList) {
				if(mAdvertisement.download_url.equals(advertisement.download_url)){
					apkUrl =  mAdvertisement.download_url;
					break;
				}
			}
			if(StringUtil.isNull(apkUrl)){
				deleteApk(mAdvertisement);
			}
		}
	}
	
	private void deletePreView(Advertisement mAdvertisement){
		// Preview files are named by the MD5 of the video URL inside the preview directory, so the
		// same hash is used both to check for the file and to delete it.
		if(mAdvertisement != null && !StringUtil.isNull(mAdvertisement.video)){
			//本地存在时才删除
			if(FileHelper.downloadAdPreviewVideo(CommonUtil.getMd5String(mAdvertisement.video))) {
				FileHelper.delete(FileHelper.getAdPreviewDir() + CommonUtil.getMd5String(mAdvertisement.video));
			} 
		}
	}
	
	private void deleteApk(Advertisement mAdvertisement){
		if(mAdvertisement != null && !StringUtil.isNull(mAdvertisement.download_url)){
			//文件名
			String fileName = CommonUtil.getMd5String(mAdvertisement.download_url) + "_prom.apk";
			//本地存在时才删除
			if(FileHelper.downloadApk(fileName)) {
				// The path is the app directory plus the same MD5-based name built into fileName
				// above.
				FileHelper.delete(FileHelper.getAppDir() + CommonUtil.getMd5String(mAdvertisement.download_url) + "_prom.apk");
			} 
		}
	}
	
	/**
	 * Combines the two converted lists. Ads alone give the ads list. Ads and flow give the ads
	 * list with the flow entries appended to it. An empty ads list gives the flow list as it is,
	 * which may be null. The combined case appends into the mContentAds list itself, so the
	 * caller's mContentAds then holds the flow entries too.
	 */
	private List<Advertisement> getContentAdList(List<Advertisement> mContentAds, List<Advertisement> mContentFlow){
		List<Advertisement> mAdList = null;
		if(!CommonUtil.isEmpty(mContentAds)){
			if(CommonUtil.isEmpty(mContentFlow)){
				mContentFlow = mContentAds;
			} else {
				if(!CommonUtil.isEmpty(mContentAds) && !CommonUtil.isEmpty(mContentFlow)){
					mAdList = mContentAds;
					mAdList.addAll(mContentFlow);
					mContentFlow = mAdList;
				}
			}
		}
		return mContentFlow;
	}
	
	/**
	 * Linear search by adid; returns the new ad with the same id, or null when the list is empty
	 * or holds no match. equals is called on each new ad's adid, which getAds only keeps when it
	 * passes the StringUtil.isNull check.
	 */
	private Advertisement getAdInContent(final Advertisement mAdvertisement ,List<Advertisement> mContentAdList){
		if(!CommonUtil.isEmpty(mContentAdList)){
			for (Advertisement advertisement : mContentAdList) {
				if(advertisement.adid.equals(mAdvertisement.adid)){
					return advertisement;
				}
			}
			return null;
		}else {
			return null;
		}
	}

	/**
	 * Returns null for a null or empty input. Entries that convert to null or have no adid are
	 * skipped, so the result can be an empty list.
	 */
	public List<Advertisement> getAds(List<AdContent> adContents, String adDataType){
		List<Advertisement>  mContentAdList;
		if (CommonUtil.isEmpty(adContents)){
			mContentAdList = null;
		} else {
			mContentAdList = new ArrayList<Advertisement>(2);
			Advertisement mAdvertisement = null;
			for (AdContent adContent : adContents) {
				mAdvertisement = getAdVAdvertisement(adContent, adDataType);
				if(mAdvertisement != null && !StringUtil.isNull(mAdvertisement.adid)){
					mContentAdList.add(mAdvertisement);
				}
			}
		}
		return mContentAdList;
	}

	/**
	 * Copies one server entry into a row tagged with adDataType. The click action prefers openurl
	 * over download, so an entry with both keeps only openUrl. The creative block comes from pre,
	 * else pause, else info, and ad_type is set to match; an entry with none of these, or without
	 * actions, gives null. For flow data ofSize is updated first: an of of 3 sets 3, and an of of
	 * 0 or -1 sets 5.
	 */
	public Advertisement getAdVAdvertisement(AdContent adContent, String adDataType){
		if (adContent == null){
			return null;
		}
		if (adContent.actions == null){
			return null;
		}
		if ("flow".equals(adDataType)) {
			ofSize = adContent.of <= 0 ? 5 : adContent.of;
		}

		Advertisement mAdvertisement = new Advertisement();
		mAdvertisement.adid = adContent.adid;
		mAdvertisement.of = adContent.of;
		mAdvertisement.pos = adContent.pos;
		mAdvertisement.ratio = adContent.ratio;
		mAdvertisement.ad_data_type = adDataType;
		if (adContent.actions.click.openurl != null) {
			mAdvertisement.openUrl = adContent.actions.click.openurl.url;
		} else if (adContent.actions.click.download != null) {
			mAdvertisement.download_url = adContent.actions.click.download.url;
			mAdvertisement.download_appname = adContent.actions.click.download.appname;
			mAdvertisement.download_pkgname = adContent.actions.click.download.pkgname;
		}

		//没有对应的广告信息时返回null
		if(adContent.pre != null){
			mAdvertisement.ad_type = "pre";
			mAdvertisement.duration = adContent.pre.duration;
			mAdvertisement.video = adContent.pre.video;
			mAdvertisement.desc = adContent.pre.desc;
			mAdvertisement.confirm_bg = adContent.pre.confirm_bg;
			mAdvertisement.confirm_icon = adContent.pre.confirm_icon;
			mAdvertisement.download_desc = adContent.pre.download_desc;
			mAdvertisement.image = adContent.pre.image;
			mAdvertisement.close_desc = adContent.pre.close_desc;

		} else if(adContent.pause != null){
			mAdvertisement.ad_type = "pause";
			mAdvertisement.duration = adContent.pause.duration;
			mAdvertisement.video = adContent.pause.video;
			mAdvertisement.desc = adContent.pause.desc;
			mAdvertisement.confirm_bg = adContent.pause.confirm_bg;
			mAdvertisement.confirm_icon = adContent.pause.confirm_icon;
			mAdvertisement.download_desc = adContent.pause.download_desc;
			mAdvertisement.image = adContent.pause.image;
			mAdvertisement.close_desc = adContent.pause.close_desc;

		} else if(adContent.info!=null){
			mAdvertisement.ad_type = "info";
			mAdvertisement.duration = adContent.info.duration;
			mAdvertisement.video = adContent.info.video;
			mAdvertisement.desc = adContent.info.desc;
			mAdvertisement.confirm_bg = adContent.info.confirm_bg;
			mAdvertisement.confirm_icon = adContent.info.confirm_icon;
			mAdvertisement.download_desc = adContent.info.download_desc;
			mAdvertisement.image = adContent.info.image;
			mAdvertisement.close_desc = adContent.info.close_desc;
		} else {
			return null;
		}
		return mAdvertisement;
	}

	/**
	 * Value from the most recent flow conversion, or 5 if none has happened.
	 */
	public int getOfSize(){
		return ofSize;
	}
	/**
	 * Starts AdDownLoadService only when a service of that class name is not already running.
	 */
	public void loadPreAd() {
		if(!WaquApplication.isRuningService(WaquApplication.getInstance(), AdDownLoadService.class.getName())){
			Intent intent = new Intent(WaquApplication.getInstance(), AdDownLoadService.class);
			WaquApplication.getInstance().startService(intent);
		}	
	}

}
