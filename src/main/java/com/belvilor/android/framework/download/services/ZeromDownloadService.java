package com.belvilor.android.framework.download.services;

import android.content.Intent;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.utils.FileHelper;

/**
 * 离线(0流量)视频下载服务
 */
public class ZeromDownloadService extends AbstractDownloadService {

	@Override
	protected void startDownload(Intent intent) {
		redownload((DownloadableVideo) intent.getSerializableExtra(FLAG_DOWNLOAD_EXTRA));
	}

	@Override
	protected void redownload(DownloadableVideo video) {
		VideoDownloader.getInstance().downloadVideo(video);
		// 已在保存目录中的视频被直接复制, 没有下载完成广播, 继续下一个
		if (FileHelper.downloadOfflineVideo(video.wid)) {
			stopService();
			DownloadHelper.getInstance().start();
		}
	}
}
