package com.belvilor.android.vertical_khair.ad;

import android.content.Context;

import com.belvilor.android.framework.store.model.Ad;
import com.belvilor.android.vertical_khair.content.model.Advertisement;

import java.io.File;

/**
 * 下载广告应用(通知栏显示进度)，下载完成后安装
 */
public class ApkDownloadNotice {

	private Context mContext;
	private Ad mAd;

	public ApkDownloadNotice(Context context, Ad ad) {
		mContext = context;
		mAd = ad;
	}

	public void downloadApkAndNotice() {
		Advertisement advertisement = new Advertisement();
		advertisement.adid = mAd.adid;
		advertisement.download_url = mAd.apkUrl;
		advertisement.download_appname = mAd.appName;
		advertisement.download_pkgname = mAd.app;
		advertisement.seq = mAd.seq;
		installOrDownload(mContext, advertisement);
	}

	/**
	 * 已下载则安装, 否则通知栏显示进度下载(完成后安装)
	 */
	public static void installOrDownload(Context context, Advertisement advertisement) {
		final AdApkDownloader downloader = new AdApkDownloader(advertisement);
		if (new File(downloader.getApkSaveName()).exists()) {
			SystemUtil.installApk(context, downloader.getApkSaveName());
			return;
		}
		downloader.showNotifyLoading();
		new Thread(new Runnable() {
			@Override
			public void run() {
				downloader.downloadApk();
			}
		}).start();
	}
}
