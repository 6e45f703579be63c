/*
 * Keeps the locally stored ad list in line with the ad server and deletes downloaded ad files that
 * are no longer needed. initAdData fetches the ad JSON for the current profile and parses it on a
 * worker thread. It then either clears everything or merges the new ads into the ad table through
 * updateAdtable, and on request posts to mHandler, whose loadPreAd starts AdDownLoadService if it
 * is not running. Files are named by the MD5 of their URL, so a removed ad's preview video and APK
 * are deleted only when no incoming ad uses the same URL. The class is a lazily created singleton.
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
	private static int LOAD_AD_MESSAGE = 0;
	/**
	 * Flow ad spacing, taken from the of value of each flow ad converted and set to 5 when that
	 * value is not positive; the last flow ad converted decides it.
	 */
	private int ofSize = 5;

	/**
	 * Created without a Looper, so it is bound to the looper of whichever thread first calls
	 * getInstance; the parse thread posts here rather than calling loadPreAd itself.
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
	 * Synchronized so concurrent first calls cannot create two instances.
	 */
	public static synchronized AdDownLoadUtil getInstance() {
		if (singleton == null) {
			singleton = new AdDownLoadUtil();
		}
		return singleton;
	}

	private AdDownLoadUtil() {
	}

	public void initAdData(final boolean needDownLoadPre) {
		ParamBuilder pb = new ParamBuilder();
		String url = String.format("https://ads.provider.example/v2.1/m/and/v/%s/ads.json", PrefsUtil.getProfile());
		ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(pb.getParamList(), url), new RequestListener() {

			@Override
			public void onComplete(int status, final String response) {
				// A non-200 status or an empty body leaves stored ads and files untouched.
				if (status != 200 || StringUtil.isNull(response)) {
					return;
				}
				new Thread(new Runnable() {
					@Override
					public void run() {
						PlayAdContent content = JsonUtil.fromJson(response, PlayAdContent.class);
						if (content != null) {
							// A failed parse, or a response with neither ads nor flow entries,
							// wipes all stored ads and their flow files.
							if (CommonUtil.isEmpty(content.ads) && CommonUtil.isEmpty(content.flow)) {
								clearAdData();
							} else {
								updateAdtable(content);
								if (needDownLoadPre) {
									mHandler.sendEmptyMessage(LOAD_AD_MESSAGE);
								}
							}
						} else {
							clearAdData();
						}
					}
				}).start();
			}
		});
	}

	/**
	 * Flow files go first, because clearResourceData reads the flow ads from the table that is
	 * emptied next.
	 */
	public void clearAdData() {
		clearResourceData();
		//清除数据库数据
		AdContentDao.getInstance().deleteAll(Advertisement.class);
		// If the download service is running, it gets an intent with stop_ad_load_service set to
		// false; if it is not running, nothing is started.
		if (WaquApplication.isRuningService(WaquApplication.getInstance(), AdDownLoadService.class.getName())) {
			Intent pIntent = new Intent(WaquApplication.getInstance(), AdDownLoadService.class);
			pIntent.putExtra("stop_ad_load_service", false);
			WaquApplication.getInstance().startService(pIntent);
		}
	}

	/**
	 * Only flow ads are read here, and each one's preview video and APK are removed if present on
	 * disk.
	 */
	public void clearResourceData() {
		//清除本地数据
		List<Advertisement> mFlowAds = AdContentDao.getInstance().getAdsByDataType("flow");
		if (!CommonUtil.isEmpty(mFlowAds)) {
			for (Advertisement advertisement : mFlowAds) {
				deletePreView(advertisement);
				deleteApk(advertisement);
			}
		}
	}

	/**
	 * Stored ads whose adid is absent from the response are deleted, and their files are removed
	 * unless an incoming ad uses the same URL. Ads found in the response are left to the save at
	 * the end, which writes every incoming ad.
	 */
	private void updateAdtable(PlayAdContent content) {
		List<Advertisement> mAdList = AdContentDao.getInstance().getAdList();
		List<Advertisement> mContentAds = getAds(content.ads, "ads");
		List<Advertisement> mContentFlow = getAds(content.flow, "flow");
		List<Advertisement> mContentAdList = getContentAdList(mContentAds, mContentFlow);
		if (!CommonUtil.isEmpty(mAdList)) {
			Advertisement advertisement = null;
			for (Advertisement ad : mAdList) {
				// The lookup runs only when mContentAds is non-empty; otherwise each stored ad
				// takes the deletion branch.
				if (!CommonUtil.isEmpty(mContentAds)) {
					advertisement = getAdInContent(ad, mContentAdList);
					if (advertisement != null) {
						continue;
					}
				}
				if (advertisement == null) {
					AdContentDao.getInstance().delete(ad);
					if (!CommonUtil.isEmpty(mContentAdList)) {
						updateDataSource(ad, mContentAdList);
					}
				}
			}
		}
		if (!CommonUtil.isEmpty(mContentAdList)) {
			AdContentDao.getInstance().save(mContentAdList);
		}
	}

	/**
	 * E.g. if the old ad's video URL equals some incoming ad's video, preVideoUrl becomes
	 * non-empty and the preview is kept; otherwise it is deleted. The APK is checked the same way
	 * by download_url.
	 */
	private void updateDataSource(Advertisement advertisement, List<Advertisement> mAdsList) {
		if (CommonUtil.isEmpty(mAdsList)) {
			return;
		}
		//删除视频资源
		if (!StringUtil.isNull(advertisement.video)) {
			String preVideoUrl = "";
			for (Advertisement ad : mAdsList) {
				if (advertisement.video.equals(ad.video)) {
					preVideoUrl = advertisement.video;
					break;
				}
			}
			if (StringUtil.isNull(preVideoUrl)) {
				deletePreView(advertisement);
			}
		}

		//删除Apk资源
		if (!StringUtil.isNull(advertisement.download_url)) {
			String apkUrl = "";
			for (Advertisement ad : mAdsList) {
				if (advertisement.download_url.equals(ad.download_url)) {
					apkUrl = advertisement.download_url;
					break;
				}
			}
			if (StringUtil.isNull(apkUrl)) {
				deleteApk(advertisement);
			}
		}
	}

	/**
	 * The preview is stored in the ad preview directory under the MD5 of the video URL.
	 */
	private void deletePreView(Advertisement advertisement) {
		if (advertisement != null && !StringUtil.isNull(advertisement.video)) {
			//本地存在时才删除
			if (FileHelper.downloadAdPreviewVideo(CommonUtil.getMd5String(advertisement.video))) {
				FileHelper.delete(FileHelper.getAdPreviewDir() + CommonUtil.getMd5String(advertisement.video));
			}
		}
	}

	/**
	 * The APK is stored in the app directory as the MD5 of the download URL followed by _prom.apk.
	 */
	private void deleteApk(Advertisement advertisement) {
		if (advertisement != null && !StringUtil.isNull(advertisement.download_url)) {
			//文件名
			String fileName = CommonUtil.getMd5String(advertisement.download_url) + "_prom.apk";
			//本地存在时才删除
			if (FileHelper.downloadApk(fileName)) {
				FileHelper.delete(FileHelper.getAppDir() + CommonUtil.getMd5String(advertisement.download_url) + "_prom.apk");
			}
		}
	}

	/**
	 * Returns null when both lists are empty and one list when the other is empty. Otherwise it
	 * returns adsList itself with flowList appended, so the caller's adsList grows as well.
	 */
	private List<Advertisement> getContentAdList(List<Advertisement> adsList, List<Advertisement> flowList) {
		List<Advertisement> mAdList = null;
		if (!CommonUtil.isEmpty(adsList)) {
			if (CommonUtil.isEmpty(flowList)) {
				mAdList = adsList;
			} else {
				if (!CommonUtil.isEmpty(adsList) && !CommonUtil.isEmpty(flowList)) {
					mAdList = adsList;
					mAdList.addAll(flowList);
				}
			}
		} else {
			mAdList = flowList;
		}
		return mAdList;
	}

	private Advertisement getAdInContent(Advertisement advertisement, List<Advertisement> adsList) {
		if (!CommonUtil.isEmpty(adsList)) {
			for (Advertisement ad : adsList) {
				// Matches by adid; the first match wins.
				if (ad.adid.equals(advertisement.adid)) {
					return ad;
				}
			}
		}
		return null;
	}

	/**
	 * Returns null for a null or empty input; entries that fail to convert or lack an adid are
	 * dropped, so the result can be empty.
	 */
	public List<Advertisement> getAds(List<AdContent> ads, String adDataType) {
		if (CommonUtil.isEmpty(ads)) {
			return null;
		}

		List<Advertisement> adList = new ArrayList<Advertisement>(2);
		for (AdContent adContent : ads) {
			Advertisement advertisement = getAdVAdvertisement(adContent, adDataType);
			if (advertisement != null && !StringUtil.isNull(advertisement.adid)) {
				adList.add(advertisement);
			}
		}
		return adList;
	}

	/**
	 * Returns null for a null entry, missing actions, or when there is no pre, pause or info
	 * creative. An open-URL click wins over a download click. Pre wins over pause, and pause wins
	 * over info, each copying the same set of fields.
	 */
	public Advertisement getAdVAdvertisement(AdContent adContent, String adDataType) {
		Advertisement advertisement = null;
		if (adContent == null) {
			return null;
		}

		if (adContent.actions == null) {
			return null;
		}

		// ofSize is updated before the creative check, so a flow entry that is later rejected
		// still sets it.
		if ("flow".equals(adDataType)) {
			ofSize = adContent.of > 0 ? adContent.of : 5;
		}
		advertisement = new Advertisement();
		advertisement.adid = adContent.adid;
		advertisement.of = adContent.of;
		advertisement.pos = adContent.pos;
		advertisement.ratio = adContent.ratio;
		advertisement.ad_data_type = adDataType;

		if (adContent.actions.click != null && adContent.actions.click.openurl != null) {
			advertisement.openUrl = adContent.actions.click.openurl.url;
		} else if (adContent.actions.click != null && adContent.actions.click.download != null) {
			advertisement.download_url = adContent.actions.click.download.url;
			advertisement.download_appname = adContent.actions.click.download.appname;
			advertisement.download_pkgname = adContent.actions.click.download.pkgname;
		}
		//没有对应的广告信息时返回null
		if (adContent.pre != null) {
			advertisement.ad_type = "pre";
			advertisement.duration = adContent.pre.duration;
			advertisement.video = adContent.pre.video;
			advertisement.desc = adContent.pre.desc;
			advertisement.confirm_bg = adContent.pre.confirm_bg;
			advertisement.confirm_icon = adContent.pre.confirm_icon;
			advertisement.download_desc = adContent.pre.download_desc;
			advertisement.image = adContent.pre.image;
			advertisement.close_desc = adContent.pre.close_desc;
		} else if (adContent.pause != null) {
			advertisement.ad_type = "pause";
			advertisement.duration = adContent.pause.duration;
			advertisement.video = adContent.pause.video;
			advertisement.desc = adContent.pause.desc;
			advertisement.confirm_bg = adContent.pause.confirm_bg;
			advertisement.confirm_icon = adContent.pause.confirm_icon;
			advertisement.download_desc = adContent.pause.download_desc;
			advertisement.image = adContent.pause.image;
			advertisement.close_desc = adContent.pause.close_desc;
		} else if (adContent.info != null) {
			advertisement.ad_type = "info";
			advertisement.duration = adContent.info.duration;
			advertisement.video = adContent.info.video;
			advertisement.desc = adContent.info.desc;
			advertisement.confirm_bg = adContent.info.confirm_bg;
			advertisement.confirm_icon = adContent.info.confirm_icon;
			advertisement.download_desc = adContent.info.download_desc;
			advertisement.image = adContent.info.image;
			advertisement.close_desc = adContent.info.close_desc;
		} else {
			return null;
		}

		return advertisement;
	}

	public int getOfSize() {
		return ofSize;
	}

	/**
	 * Skipped while the service is running, so repeated triggers do not start it again.
	 */
	public void loadPreAd() {
		if (!WaquApplication.isRuningService(WaquApplication.getInstance(), AdDownLoadService.class.getName())) {
			Intent pIntent = new Intent(WaquApplication.getInstance(), AdDownLoadService.class);
			WaquApplication.getInstance().startService(pIntent);
		}
	}
}
