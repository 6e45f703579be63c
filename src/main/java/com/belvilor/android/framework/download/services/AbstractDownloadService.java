/*
 * A started, unbound base service that accepts only start intents carrying the download extra and
 * calls the subclass's startDownload once per running instance. It also listens for the
 * downloader's finished broadcast. For a finished video of this app's package, it either stops,
 * hands off to the offline queue through DownloadHelper, or asks the subclass to redownload the
 * first kept video that can still be downloaded. The volatile isServices flag is shared by
 * onStartCommand and stopService, so repeated start commands do not restart a download already
 * under way.
 */
package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.IBinder;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;

import java.io.Serializable;
import java.util.List;

/**
 * 下载抽象service
 * 
 */
public abstract class AbstractDownloadService extends Service{
	
	/**
	 * Only the presence of this key on the start intent is checked; its value is never read here.
	 */
	public static final String FLAG_DOWNLOAD_EXTRA = "extra_download";
	
	/**
	 * Created in onCreate and unregistered in onDestroy; the null check there covers a destroy
	 * without a registered receiver.
	 */
	private DownloadedReceiver mDownloadedReceiver;
	
	/** 当前服务是否已经启动 */
	private volatile boolean isServices = false;
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	@Override
	public void onCreate() {
		super.onCreate();
		registReceivers();
		LogUtil.d("--------AbstractDownloadService.onCreate");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// A null intent, or one without the extra, stops the service instead of starting a
		// download.
		if (!checkExtra(intent)) {
			stopService();
			return super.onStartCommand(intent, flags, startId);
		} else {
			// Only the first valid start while the flag is false calls startDownload; later starts
			// fall through until stopService clears the flag.
			if (!isServices) {
				isServices = true;
				//启动服务
				startDownload(intent);
			}
		}
		return super.onStartCommand(intent, flags, startId);
	}
	
	/**
	 * 启动下载
	 * @param intent
	 */
	protected abstract void startDownload(Intent intent);
	
	/**
	 * 停止服务
	 */
	protected void stopService() {
		// The flag is cleared after stopSelf, so a start command that arrives later can call
		// startDownload again.
		stopSelf();
		isServices = false;
	}
	
	/**
	 * 检查 intend 是否是用来启动服务的；
	 * 
	 * @param intent
	 * @return
	 */
	protected boolean checkExtra(Intent intent) {
		return intent != null && intent.hasExtra(FLAG_DOWNLOAD_EXTRA);
	}
	
	@Override
	public void onDestroy() {
		LogUtil.d("----------AbstractDownloadService.onDestroy");
		// The shared downloader is stopped before the receiver is unregistered.
		VideoDownloader.getInstance().stop();
		unRegistReceivers();
		super.onDestroy();
	}
	
	private void registReceivers() {
		mDownloadedReceiver = new DownloadedReceiver();
		IntentFilter filter = new IntentFilter(VideoDownloader.ACTION_DOWNLOADED);
		// From Android 13 a receiver registered at runtime must state whether it is exported;
		// NOT_EXPORTED limits it to broadcasts from the app itself or the system.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(mDownloadedReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(mDownloadedReceiver, filter);
		}
	};
	
	private void unRegistReceivers() {
		if (mDownloadedReceiver != null) {
			unregisterReceiver(mDownloadedReceiver);
		}
	}
	
	private class DownloadedReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			LogUtil.d("-------onReceive------ "+intent.getStringExtra("package"));
			if (VideoDownloader.ACTION_DOWNLOADED.equals(intent.getAction())) {
				String packageName = intent.getStringExtra("package");
				// Broadcasts naming another package are ignored, so only this app's downloads
				// drive the steps below.
				if (!context.getPackageName().equals(packageName)) {
					return;
				}
			}
			Serializable obj = intent.getSerializableExtra("waqu_extra_video");
			// A ZeromVideo whose offline queue is finished stops the service; any other video, or
			// an unfinished queue, goes to notify.
			if (obj != null && obj instanceof Video) {
				Video video = (Video) obj;
				//离线视频
				if (video instanceof ZeromVideo && DownloadHelper.getInstance().downloadEndZerom()) {
					stopService();
				} else { //收藏视频 || 离线视频未完成
					//通知
					notify(video);
				}
			}
		}
		
		/**
		 * 下载完成, 通知下载服务 重试 或 继续下载
		 * @param video
		 */
		private void notify(Video video) {
			// Wifi is required; without it the service stops whatever kind of video finished.
			if (!NetworkUtil.isWifiAvailable()) { //如果网络不可用，停止服务
				stopService();
			} else if (video instanceof ZeromVideo) {  //离线视频
				// Stops this service first, then asks DownloadHelper to start the offline queue.
				stopService();
				DownloadHelper.getInstance().start();
			} else if (video instanceof KeepVideo) {
				// After a kept video finishes, the DAO is asked again. An empty list hands off to
				// the offline queue; otherwise the first entry is cast to DownloadableVideo and
				// redownloaded.
				List<? extends Video> videos = KeepVideoDao.getInstance().getDownloadableVideos();
				if (CommonUtil.isEmpty(videos)) {
					stopService();
					//通知启动 离线视频服务
					DownloadHelper.getInstance().start();
				} else {
					//重试
					redownload((DownloadableVideo)videos.get(0));
				}
			}
		}
	} 
	
	/**
	 * 重新下载
	 */
	protected abstract void redownload(DownloadableVideo video);
}
