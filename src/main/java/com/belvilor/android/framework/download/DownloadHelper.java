/*
 * Coordinates video downloads by starting and stopping Android services. Keep videos take
 * priority: starting the Keep service first stops a running Zerom service, and a Zerom download
 * starts only while the Keep service is not running. start() hands the first downloadable Keep
 * video to its service, or starts the Zerom queue service when there is none. stop() halts
 * VideoDownloader and both download services. Services are started only while Wi-Fi is available,
 * and the single instance comes from the holder class.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.download.services.ZeromDownloadService;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.util.List;

/**
 * 下载帮助类
 */
public class DownloadHelper {

	private DownloadHelper() {

	}

	public static DownloadHelper getInstance() {
		return DownloadHelperHolder.instance;
	}

	/**
	 * Holder idiom: the JVM creates the instance once, when getInstance first touches this class,
	 * under class-initialization locking.
	 */
	private static class DownloadHelperHolder {
		private static DownloadHelper instance = new DownloadHelper();
	}

	/**
	 * All three conditions must hold, so an empty Zerom table alone yields false.
	 */
	public boolean downloadEndZerom() {
		if (!VideoExpireder.getInstance().checkSpace() && !CommonUtil.isEmpty(ZeromVideoDao.getInstance().getAll(ZeromVideo.class))
				&& CommonUtil.isEmpty(ZeromVideoDao.getInstance().getScanedList())) {
			return true;
		}
		return false;
	}

	private boolean check(Video video, String filePath) {
		boolean copy = false;
		String existsFile = FileHelper.getVideoExistsDir(video.wid);
		//检查文件是否存在
		if (!TextUtils.isEmpty(existsFile)) {
			FileHelper.copyVideoFile(existsFile, filePath, video.wid, false);
			copy = true;
		}
		return copy;
	}

	/**
	 * 下载视频文件
	 */
	public void download(KeepVideo video) {
		// When FileHelper reports the video as really downloaded, the record is set to status 3
		// and saved without starting any service.
		if (FileHelper.downloadRealDownVideo(video.wid)) {//真实下载
			video.downloadStatus = 3;
			KeepVideoDao.getInstance().update(video);
		} else if (NetworkUtil.isWifiAvailable()) {//wifi下载
			// If the Keep service is already running, nothing happens, and that service is not
			// given this video.
			if (!Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())) {//后台服务未启动
				// A Keep download displaces a running Zerom download, so the two services are not
				// left running together.
				if (Application.isRuningService(Application.getInstance(), ZeromDownloadService.class.getName())) {
					Intent intentService = new Intent(Application.getInstance(), ZeromDownloadService.class);
					Application.getInstance().stopService(intentService);
				}
				Intent intentService = new Intent(Application.getInstance(), KeepDownloadService.class);
				// The video travels as an intent extra, so it must be Serializable or Parcelable.
				intentService.putExtra("extra_download", video);
				Application.getInstance().startService(intentService);
			}
		}
	}

	public void download(ZeromVideo video) {
		// The Zerom download is skipped off Wi-Fi or while a Keep download runs, and no running
		// service is stopped here.
		if (NetworkUtil.isWifiAvailable() && !Application.isRuningService(Application.getInstance(), KeepDownloadService.class.getName())) {
			Intent intentService = new Intent(Application.getInstance(), ZeromDownloadService.class);
			intentService.putExtra("extra_download", video);
			Application.getInstance().startService(intentService);
		}
	}

	/**
	 * The video argument is ignored: all download work stops.
	 */
	public void pause(Video video) {
		stop();
	}

	/**
	 * Stops everything, then start() chooses the next downloadable Keep video or the Zerom queue.
	 */
	public void delete(Video video) {
		//停止任务
		stop();
		//重启任务
		start();
	}

	/**
	 * 启动任务
	 */
	public void start() {
		if (NetworkUtil.isWifiAvailable()) {
			// Only the first video in this list goes to the service.
			List<? extends Video> videos = KeepVideoDao.getInstance().getDownloadableVideos();
			if (!CommonUtil.isEmpty(videos)) {
				if (Application.isRuningService(Application.getInstance(), ZeromDownloadService.class.getName())) {
					Intent intentService = new Intent(Application.getInstance(), ZeromDownloadService.class);
					Application.getInstance().stopService(intentService);
				}
				Intent intentService = new Intent(Application.getInstance(), KeepDownloadService.class);
				intentService.putExtra("extra_download", videos.get(0));
				Application.getInstance().startService(intentService);
			} else {
				// With no Keep videos waiting, the Zerom queue service is started instead.
				Intent intentService = new Intent(Application.getInstance(), ZeromLoadQueueService.class);
				Application.getInstance().startService(intentService);
			}
		}
	}

	/**
	 * 停止任务
	 */
	public void stop() {
		// VideoDownloader is stopped directly as well as through the services, and both services
		// are stopped whichever one is running.
		VideoDownloader.getInstance().stop();
		Application.getInstance().stopService(new Intent(Application.getInstance(), ZeromDownloadService.class));
		Application.getInstance().stopService(new Intent(Application.getInstance(), KeepDownloadService.class));
	}
}
