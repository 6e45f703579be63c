package com.belvilor.android.vertical_khair.ad;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.model.Advertisement;

import org.json.JSONException;
import org.json.JSONObject;


/**
 * 强制推荐应用：拉取推荐应用信息(pkg/url/tryday)存入force_install_tag，WiFi下预下载apk
 */
public class ForceGeneralApkTask extends Thread {

	private static final String FORCE_INSTALL_TAG = "force_install_tag";
	private static final String FIRST_LAUNCH_TIME = "fr_first_launch_Time";

	@Override
	public void run() {
		if (PrefsUtil.getLongPrefs(FIRST_LAUNCH_TIME, 0) == 0) {
			PrefsUtil.saveLongPrefs(FIRST_LAUNCH_TIME, System.currentTimeMillis());
		}
		String result = ServiceManager.getNetworkService().getSync(
				WaquAPI.parseGetUrl(new ParamBuilder().getParamList(), WaquAPI.FORCE_APK));
		if (TextUtils.isEmpty(result)) {
			return;
		}
		try {
			if (TextUtils.isEmpty(new JSONObject(result).optString("pkg"))) {
				PrefsUtil.delete(FORCE_INSTALL_TAG);
				return;
			}
			PrefsUtil.saveStringPrefs(FORCE_INSTALL_TAG, result);
			if (!checkInstalled(Application.getInstance()) && NetworkUtil.isWifiAvailable()) {
				new AdApkDownloader(getAdvertisement()).downloadApk();
			}
		} catch (JSONException e) {
			LogUtil.e(e);
		}
	}

	private static JSONObject getTag() {
		try {
			return new JSONObject(PrefsUtil.getStringPrefs(FORCE_INSTALL_TAG, "{}"));
		} catch (JSONException e) {
			return new JSONObject();
		}
	}

	private static Advertisement getAdvertisement() {
		Advertisement ad = new Advertisement();
		ad.download_url = getTag().optString("url");
		ad.download_pkgname = getTargetPkg();
		ad.download_appname = getTargetPkg();
		return ad;
	}

	public static boolean hasForceInstallApp() {
		return !TextUtils.isEmpty(getTargetPkg());
	}

	public static String getTargetPkg() {
		return getTag().optString("pkg");
	}

	public static int getTryUseDay() {
		return getTag().optInt("tryday");
	}

	public static boolean checkInstalled(Context context) {
		return SystemUtil.checkApkExist(context, getTargetPkg());
	}

	public static void forceInstallApp(Activity context) {
		ApkDownloadNotice.installOrDownload(context, getAdvertisement());
	}

	public static void launchRecommApp(Activity context, Video video) {
		Intent intent = context.getPackageManager().getLaunchIntentForPackage(getTargetPkg());
		if (intent == null) {
			return;
		}
		intent.putExtra("fromForceRecom", true);
		if (video != null) {
			intent.putExtra("force_install_video_wid", video.wid);
			intent.putExtra("force_install_launch_title", video.title);
			intent.putExtra("force_install_launch_urls", video.getPlayUrls());
			intent.putExtra("force_install_launch_bigImgUrl", video.bigImgUrl);
			intent.putExtra("force_install_launch_duration", video.duration);
			intent.putExtra("force_install_launch_createTime", video.createTime);
			intent.putExtra("force_install_launch_watchCount", video.watchCount);
			intent.putExtra("force_install_launch_sourceType", video.sourceType);
			intent.putExtra("force_install_launch_cid", video.cid);
		}
		context.startActivity(intent);
	}
}
