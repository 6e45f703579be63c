/*
 * Downloads a DownloadableVideo as numbered segment files on a single-thread executor. Each
 * segment resumes from a partial file, and progress rows are recorded through DownloadSplitterDao.
 * downloadVideo either copies a copy that already exists into the ZeromVideo or KeepVideo target
 * directory, or submits a Task wrapping a DownloadCallable. The callable resolves segment URLs
 * with VideoUrlParser, falls back to later entries of video.getUrls() when a pass fails, and ends
 * in endDownload. endDownload logs analytics, updates the DAO row, moves finished files and
 * broadcasts the result, with progress codes reaching the Handler set through setHandler.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;
import android.os.Handler;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoUrlParser;
import com.belvilor.android.framework.store.dao.DownloadSplitterDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.DownloadSplitter;
import com.belvilor.android.framework.store.model.DownloadableVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.IOException;
import java.io.RandomAccessFile;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.Callable;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.FutureTask;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class VideoDownloader {
	private VideoUrlParser urlParser = new VideoUrlParser();
	/**
	 * One worker thread, so submitted downloads run one at a time in submission order; stop()
	 * shuts it down and downloadVideo builds a new pool when it finds it shut down.
	 */
	private ExecutorService executorService = Executors.newFixedThreadPool(1);
	private static VideoDownloader singleton;
	public static final String FLAG_DOWNLOAD_RESOLU = "flag_download_resolu";
	public static final String ACTION_DOWNLOADED = Config.CLIENT_TAG + "action_video_downloaded";
	public static final String ACTION_LOCAL_TO_ADD = Config.CLIENT_TAG + "action_change_local_add";
	public static final String ACTION_LOCAL_TO_REDUCE = Config.CLIENT_TAG + "action_change_local_reduce";
	public static final String EXTRA_VIDEO = "waqu_extra_video";
	public static final int BUFFER_SIZE = 1024 * 4;
	/**
	 * A freshly written segment shorter than 102400 bytes fails its pass, and a finished segment
	 * must be longer than this to be reused.
	 */
	private static final int VIDEO_FILE_100KB = 100 *1024;
	/**
	 * Only the most recently submitted task is kept here, so stop() can cancel just that one;
	 * earlier tasks are reached only through the executor shutdown.
	 */
	private Task mTask;
	/**
	 * Null until setHandler is called; while null, notifyObservers drops every update.
	 */
	private Handler mHandler;

	public static synchronized VideoDownloader getInstance() {
		if (singleton == null) {
			singleton = new VideoDownloader();
		}
		return singleton;
	}

	private VideoDownloader() {

	}

	/**
	 * Cancelling first sets the callable's flag and shuts its HTTP connection manager so a running
	 * read loop ends; the pool must then be recreated by the next downloadVideo.
	 */
	public void stop() {
		if (mTask != null) {
			mTask.cancel(true);
		}
		executorService.shutdown();
		executorService.shutdownNow();
	}

	/**
	 * 下载视频
	 */
	public void downloadVideo(DownloadableVideo video) {
		// When FileHelper.downloadVideo returns true for this wid, the video is copied from its
		// existing directory into the one matching its subtype instead of downloaded; del is
		// false, so the source is kept.
		if(FileHelper.downloadVideo(video.wid)){
			String existsPath = FileHelper.getVideoExistsDir(video.wid);
			String targetPath = "";
			if(video instanceof ZeromVideo){
				targetPath = FileHelper.getOfflineDir();
			} else if(video instanceof KeepVideo){
				targetPath = FileHelper.getRealDownloadsDir();
			}
			// The copy happens only when both directories are known and differ; a video already in
			// its target directory, or of neither subtype, falls through to a normal download.
			if(!TextUtils.isEmpty(targetPath) && 
					!TextUtils.isEmpty(existsPath) && !targetPath.equals(existsPath)){
				copyExistsVideo(existsPath, targetPath, video.wid, false);
				// Stores the same status 3 that endDownload writes on success, but this path sends
				// no observer message or broadcast.
				video.downloadStatus = 3;

				if(video instanceof ZeromVideo){
					ZeromVideoDao.getInstance().update((ZeromVideo) video);
				} else if(video instanceof KeepVideo){
					KeepVideoDao.getInstance().update((KeepVideo) video);
				}
				return ;
			}
		}
		// Needed after stop(), since a shut-down executor rejects new submissions.
		if (executorService.isShutdown()) {
			executorService = Executors.newFixedThreadPool(1);
		}
		// Replaces mTask, so only this latest task can be cancelled through stop().
		mTask = new Task(new DownloadCallable(video));
		executorService.submit(mTask);
	}

	/**
	 * 通知视频下载完成。
	 */
	private void notifyDownloaded(Video video){
		Intent intent = new Intent(ACTION_DOWNLOADED);
		intent.putExtra(EXTRA_VIDEO, video);
		Application.getInstance().sendBroadcast(intent);
	}

	/**
	 * 复制已存在的视频文件
	 */
	private void copyExistsVideo(String existsPath, String targetPath, String wid, boolean del){
		FileHelper.copyVideoFile(existsPath, targetPath, wid, del);
	}

	/**
	 * Short type code for the dt analytics field; any other subclass gives an empty string.
	 */
	private String generalType(Video video){
		if(video instanceof ZeromVideo){
			return "z";
		}else if(video instanceof KeepVideo){
			return "d";
		}
		return "";
	}
	
	/**
	 * Reads the preferred resolution name, defaulting to SUPER; the value is upper-cased before
	 * Enum.valueOf, which throws IllegalArgumentException if it matches no constant.
	 */
	private VideoResolu.Resolu getDownloadResolu(){
		String resoluStr = PrefsUtil.getStringPrefs(VideoDownloader.FLAG_DOWNLOAD_RESOLU, VideoResolu.Resolu.SUPER.toString());
		return Enum.valueOf(VideoResolu.Resolu.class, resoluStr.toUpperCase());
	}

	/**
	 * Runs on the worker thread after every call() outcome and ends with the ACTION_DOWNLOADED
	 * broadcast, except the early return for a video of neither subtype; the d field multiplies
	 * duration by 1000 as a long.
	 */
	private void endDownload(boolean isSuccess, DownloadableVideo video, VideoResolu vr) {
		Analytics.getInstance().event("dve", 
				"wid:" + video.wid,
				"ctag:" + video.ctag,
				"seq:" + video.sequenceId,
				"h:" + (vr.playUrl == null ?  "": CommonUtil.getUrlHost(vr.playUrl.url)),
				"ft:" + vr.resoluType,
				"r:" + (isSuccess ? "1" : "0"),
				"d:" + (video.duration * 1000l),
				"dt:" + generalType(video));
		if(isSuccess){
			LogUtil.d("---------download.successAll " + video.wid);
			// 1. update status
			String targetPath = "";
			// The timestamp and status 3 reach the DAO before the files leave the downloading
			// directory.
			video.updateTime = System.currentTimeMillis();
			if(video instanceof ZeromVideo){
				targetPath = FileHelper.getOfflineDir();
				video.downloadStatus = 3;
				ZeromVideoDao.getInstance().update((ZeromVideo) video);
			} else if(video instanceof KeepVideo){
				targetPath = FileHelper.getRealDownloadsDir();
				video.downloadStatus = 3;
				KeepVideoDao.getInstance().update((KeepVideo) video);
			}
			// A video of neither subtype has no target directory, so it gets observer code 3 and
			// returns without moving files or broadcasting.
			if(TextUtils.isEmpty(targetPath)){
				notifyObservers(video, 3, -1, -1);
				return;
			}
			// The space check runs before the move so deletable ZeromVideo files can be evicted
			// from the offline directory first; it does nothing for KeepVideo.
			VideoExpireder.getInstance().checkOfflineVideo(video);
			// 2. move files
			copyExistsVideo(FileHelper.getDownloadingDir(), targetPath, video.wid, true);

			// 3. handler video image
			ImageUtil.syncLoadVideoImg(video);

			// 4. download preview
			PreviewDownloader.getInstance().downloadPreview(video);
			// Observers get code 2 only here, after the move, image load and preview request;
			// ACTION_LOCAL_TO_ADD then announces the new local video.
			notifyObservers(video, 2, -1, -1);	
			Intent intent  =new Intent();
			intent.setAction(ACTION_LOCAL_TO_ADD);
			intent.putExtra(EXTRA_VIDEO, video);
			Application.getInstance().sendBroadcast(intent);	
			
		}else{
			notifyObservers(video, 3, -1, -1);
			if(video instanceof ZeromVideo) {
				// The row is reloaded by wid instead of using the passed object; a stored status
				// of 2 leaves it untouched, otherwise tryCount grows, status becomes 4 and, for
				// ZeromVideo only, scaned is set to -1.
				ZeromVideo zv = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", video.wid);
				if (zv.downloadStatus != 2) {
					zv.scaned = -1;
					zv.tryCount++;
					zv.downloadStatus = 4;
					ZeromVideoDao.getInstance().update(zv);
				}
			} else if(video instanceof KeepVideo) {
				KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid);
				if (kv.downloadStatus != 2) {
					kv.downloadStatus = 4;
					kv.tryCount ++;
					KeepVideoDao.getInstance().update(kv);
				}
			}
		}
		notifyDownloaded(video);
	}

	/**
	 * 下载器任务类
	 */
	private class Task extends FutureTask<Boolean> {
		private DownloadCallable callable;

		public Task(Callable<Boolean> callable) {
			super(callable);
			// The cast requires a DownloadCallable; any other Callable throws ClassCastException
			// here.
			this.callable = (DownloadCallable) callable;
		}

		/**
		 * FutureTask calls done() once the task finishes normally, throws or is cancelled.
		 */
		@Override
		protected void done() {
			if (callable != null) {
				callable.done();
			}
			super.done();
		}

		/**
		 * The flag is set before delegating, so the read loop and timer see it even if the thread
		 * is not interrupted.
		 */
		@Override
		public boolean cancel(boolean mayInterruptIfRunning) {
			if (callable != null) {
				callable.cancel();
			}
			return super.cancel(mayInterruptIfRunning);
		}
	}

	/**
	 * 下载器 DownloadCallable
	 */
	private class DownloadCallable implements Callable<Boolean> {
		/**
		 * Set by cancel() from another thread and read by the read loop and the timer task.
		 */
		private boolean isCanceled;
		private DownloadableVideo video;
		private HttpClient client;

		public DownloadCallable(DownloadableVideo video) {
			this.video = video;
			// Each callable takes its own client from the network service; done() and cancel()
			// shut that client's connection manager.
			client = ServiceManager.getNetworkService().getHttpClient();
		}

		public void cancel() {
			isCanceled = true;
			client.getConnectionManager().shutdown();
		}

		public void done() {
			client.getConnectionManager().shutdown();
		}

		/**
		 * Downloads all segments for the preferred resolution; on failure it picks the next entry
		 * of video.getUrls() after vr.index, parses it with parseByType and retries, until every
		 * segment succeeds, the task is cancelled or no later entry yields URLs. Example: with
		 * three play URLs and vr.index 0, a failed pass tries i=1, then i=2, then ends with
		 * endDownload(false).
		 */
		@Override
		public Boolean call() {
			// 设置下载标记
			video.sequenceId = System.currentTimeMillis();
			// Code 0 with sizes -1 marks the start; the sequenceId set just before ties this
			// attempt's dvs and dve events together.
			notifyObservers(video, 0, -1, -1);
			// 1. parser video url
			VideoResolu.Resolu resolu = getDownloadResolu();
			Analytics.getInstance().event("dvs", 
					"wid:" + video.wid,
					"ctag:" + video.ctag,
					"seq:" + video.sequenceId,
					"ru:" + resolu.toString() ,
					"dt:" + generalType(video), 
					"d:" + video.duration * 1000l);
			VideoResolu vr = new VideoResolu(video.wid, resolu);
			urlParser.parse(video, vr, false);
			if(!CommonUtil.isEmpty(vr.urls)){
				LogUtil.d("----download.size " + vr.urls.size() + " wid: "+video.wid);
				// 2. download
				video.fileSize = 0;
				// fileSize was zeroed once before this loop, so sizes added during a failed pass
				// stay counted in later passes.
				while(true){
					boolean result = download(vr);
					// 3. finished
					if(result){
						endDownload(true, video, vr);
						return true;
					}
					// 4. finish by cancel
					if(isCanceled){
						endDownload(false, video, vr);
						return false;
					}
					// Clearing urls makes the check below end the download when no later entry
					// exists or parsing yields nothing.
					vr.urls = null;
					// 5. resolu video
					for(int i = 0;i < video.getUrls().size() ;i++){
						// Only the first entry after the current index is taken, so each fallback
						// URL is tried at most once per call.
						if(i > vr.index){
							vr.index = i;
							vr.playUrl = video.getUrls().get(i);
							urlParser.parseByType(video, vr, false);
							break;
						}
					}
					// 6. finish by failed
					if(CommonUtil.isEmpty(vr.urls)){
						endDownload(false, video, vr);
						break;
					}
				}
			} else {
				endDownload(false, video, vr);
			}
			return false;
		}

		/**
		 * 下载
		 */
		private boolean download(VideoResolu vr) {
			// Segments run in order and stop at the first failure; result turns true only when the
			// last index succeeds, so an empty list returns false. On success every splitter row
			// for indexes 0 to size-1 is deleted, since the finished files need no resume data.
			boolean result = false;
			for (int i = 0; i < vr.urls.size(); i++) {
				if(!startDownloadSegments(vr.urls.get(i), i, vr)){
					// 1. download failed
					result = false;
					break;
				} else if(i == vr.urls.size() -1){
					// 2. download success
					result = true;
				}
			}
			if(result == true){
				for (int i = 0; i < vr.urls.size(); i++) {
					DownloadSplitter ds = DownloadSplitterDao.getInstance().getDSForPos(this.video.wid, i);
					if (ds != null) {
						DownloadSplitterDao.getInstance().delete(ds);
					}
				}
			}
			return result;
		}

		/**
		 * A segment lives at the downloading directory plus wid.index, with a .downloading suffix
		 * while partial. A finished file is reused only if a splitter row for this index has the
		 * same resoluType; a partial file with a matching row resumes from its length; any other
		 * leftover file is deleted so the segment starts at byte 0.
		 */
		private boolean startDownloadSegments(String url, int index, VideoResolu vr) {
			// 1. set downloading
			video.downloadStatus = 1;
			// The status 1 row update runs for every segment, not once per video.
			if(video instanceof KeepVideo){
				KeepVideoDao.getInstance().update((KeepVideo) video);
			} else if(video instanceof ZeromVideo){
				ZeromVideoDao.getInstance().update((ZeromVideo) video);
			}
			// 2. check downloaded
			String downloadedFilePath = FileHelper.getDownloadingDir() + video.wid + "." + index;
			File downloadedFile = new File(downloadedFilePath);
			DownloadSplitter ds = DownloadSplitterDao.getInstance().getDSForPos(this.video.wid, index);
			if(downloadedFile.exists() && ds != null && ds.resoluType == vr.resoluType){
				if(downloadedFile.length() > VIDEO_FILE_100KB){
					// The reused size counts toward fileSize, and observers get code 1 with the
					// downloading directory's on-disk length as both values.
					video.fileSize += downloadedFile.length();
					long size = FileHelper.getVideoLength(video.wid,FileHelper.getDownloadingDir());
					notifyObservers(video, 1, size, size);
					return true;
				}
				downloadedFile.delete();
			} else if(downloadedFile.exists()){
				downloadedFile.delete();
			}
			long seekTo = 0;
			// 3. check tmp file
			String downloadingFilePath = downloadedFilePath + ".downloading";
			File downloadingFile = new File(downloadingFilePath);
			if (downloadingFile.exists() && ds != null && ds.resoluType == vr.resoluType) {
				// Example: a 300000-byte partial file gives seekTo 300000, so the request asks for
				// bytes=300000- and writing resumes at that offset.
				seekTo = downloadingFile.length();
				video.fileSize += seekTo;
				long size = FileHelper.getVideoLength(video.wid,FileHelper.getDownloadingDir());
				notifyObservers(video, 1, size, size);
				LogUtil.i("------------download splitter: "+ video.wid + ", url: "+url);
			}  else if(downloadingFile.exists()){
				downloadingFile.delete();
			}
			LogUtil.i("------------StartDownload wid: "+video.wid + ", url: "+url);
			// 4. download
			boolean downloaded;
			if (download(url, downloadingFile, seekTo, vr, index)) {
				// After the rename, a later pass recognises this segment through the finished-file
				// check above.
				if(downloadingFile.exists()){
					downloadingFile.renameTo(downloadedFile);
				}
				video.fileSize += downloadedFile.length();
				LogUtil.i("------------downloaded, wid: "+video.wid +" url: "+url);
				downloaded = true;
			} else {
				LogUtil.d("------------download failed, wid: "+video.wid +" url: "+url);
				downloaded = false;
			}
			return downloaded;
		}

		/**
		 * 以断点方式下载
		 * @param url 下载地址
		 * @param file 下载文件
		 * @param seekTo 下载位置
		 */
		private boolean download(String url, File file, long seekTo, final VideoResolu vr , final int index) {
			// True only when the response is 2xx, the stream reads to its end without IOException
			// or cancellation, and the file is at least 102400 bytes.
			boolean result = true;
			int downLength = 0;
			HttpGet get = new HttpGet(url);
			get.addHeader("Accept", "text/html,application/xhtml+xml,application/xml;q=0.9,*/*;q=0.8");
			get.addHeader("Accept-Encoding", "gzip,deflate,sdch");
			get.addHeader("Accept-Language", "zh-CN,zh;q=0.8");
			get.addHeader("Connection", "keep-alive");
			// With seekTo 0 this asks for the whole body.
			get.addHeader("Range", "bytes=" + seekTo + "-");
			if(!vr.playUrl.url.contains("tudou.com")){
				get.addHeader("User-Agent", "Mozilla/5.0 (Linux; Android 4.1; Galaxy Nexus Build/JRN84D) AppleWebKit/535.19 (KHTML, like Gecko) Chrome/18.0.1025.166 Mobile Safari/535.19");
			}
			// 1.must define timer and res
			Timer timer = new Timer();
			RandomAccessFile res = null;
			BufferedInputStream input = null;
			try {
				HttpResponse response = client.execute(get);
				String status = String.valueOf(response.getStatusLine().getStatusCode());
				// 非2xx响应视为下载失败
				if (!status.startsWith("2")) {
					// The finally block still cancels the timer on this return, but the size check
					// below is skipped.
					return false;
				}
				HttpEntity entity = response.getEntity();
				// Negative when the length is unknown; for a 206 reply it counts only the
				// remaining bytes, so the timer's total is fileSize plus what is left.
				final long fileLength = entity.getContentLength();
				input = new BufferedInputStream(entity.getContent());
				// Mode rwd writes file content synchronously to the device on every write.
				res = new RandomAccessFile(file, "rwd");
				// A server that ignores Range and answers 200 sends the whole body, so the partial
				// file is truncated and writing restarts at offset 0.
				if (seekTo > 0 && !"206".equals(status)) {
					res.setLength(0);
					seekTo = 0;
				}
				res.seek(seekTo);

				byte[] buf = new byte[BUFFER_SIZE];
				int c;

				// Fires on the timer thread every second after a one-second delay, reporting code
				// 1 with the downloading directory's size; once the flag is set it cancels itself.
				TimerTask timerTask = new TimerTask() {
					@Override
					public void run() {
						if(isCanceled){
							cancel();
						} else {
							notifyObservers(video, 1, 
									FileHelper.getVideoLength(video.wid, FileHelper.getDownloadingDir()), video.fileSize+fileLength);
						}
					}
				};
				timer.schedule(timerTask, 1000, 1000);
				while ((c = input.read(buf)) != -1) {
					if (isCanceled) {
						break;
					}
					downLength += c;
					res.write(buf, 0, c);
					// The splitter row is saved after every buffer of up to 4096 bytes; downLength
					// counts only this response's bytes, not the resumed offset.
					updateSplitter(video.wid, downLength, vr, index);
				}
			} catch (IOException e) {
				result = false;
				LogUtil.d("Download failed, message: " + e.getMessage());
			} finally {
				// 2. must cancel time and finish res
				try {
					// Runs on every exit; a failure while closing also fails the download.
					timer.cancel();
					timer.purge();
					if (input != null) {
						input.close();
					}
					if (res != null) {
						res.close();
					}
				} catch (IOException e) {
					result = false;
					LogUtil.e(e);
				}
			}
			// 3. check downloading file length
			if(file.exists() && file.length() < VIDEO_FILE_100KB){
				result = false;
				file.delete();
			}
			// 4. check result
			if(!result || isCanceled){
				result = false;
			}
			return result;
		}
	}

	/**
	 * 修改下载进度
	 * @param status 消息类型, size 与 totalSize 以字节传入、以KB发送
	 */
	private void notifyObservers(DownloadableVideo video,int status,long size,long totalSize){
		if(mHandler != null){
			// Sizes are divided by 1000 and cast to int for arg1 and arg2; the -1 placeholders
			// become 0 because -1/1000 is 0 in integer division.
			mHandler.sendMessage(mHandler.obtainMessage(status,(int)(size/1000),(int)(totalSize/1000),video));
		}
	}

	/**
	 * 记录已经下载的分段
	 */
	private void updateSplitter(String wid, long len, VideoResolu vr, int index) {
		// The row is keyed by wid and index and records the resoluType that startDownloadSegments
		// compares before reusing a file.
		DownloadSplitter ds = new DownloadSplitter(wid, vr.playUrl.url, index, vr.resoluType);
		ds.downLength = len;
		ds.updateTime = System.currentTimeMillis();
		DownloadSplitterDao.getInstance().saveOrUpdate(ds);
	}

	/**
	 * 设置下载进度监听
	 * @param handler
	 */
	public void setHandler(Handler handler) {
		// Messages reach this handler from both the worker thread and the timer thread.
		this.mHandler = handler;
	}
}
