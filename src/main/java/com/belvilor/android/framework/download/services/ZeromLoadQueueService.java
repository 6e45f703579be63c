/*
 * Fetches the offline (zerom) download queue from a remote service, merges it into ZeromVideoDao
 * and starts the next download. onStartCommand first runs checkServiceState, which stops the
 * service when wifi or the auto-next preference is off. With no load flag, it also stops when the
 * queue is finished or after starting a local pending video. The queue is requested only when the
 * intent carries FLAG_LOAD_EXTRA, or when nothing local is pending. Each branch of the response
 * callback merges or skips the result and then calls stopSelf, so one start command covers at most
 * one request.
 */
package com.belvilor.android.framework.download.services;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoExpireder;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ZeromLoadQueueService extends Service {
	
	/** 启动标志 */
	public static final String FLAG_LOAD_EXTRA = "flag_load_extra";
	/** 自动下载下一个离线视频的开关 */
	public static final String FLAG_AUTO_ZEROM_NEXT = "flag_auto_save_next";
	
	/**
	 * Gson target for the response body; datas is the remote queue.
	 */
	class ZeromVideosContent {
		@Expose public ArrayList<ZeromVideo> datas;
	}

	/**
	 * 依据当前状态，决定是否停止 service
	 * 
	 * <pre>
	 * logic : 
	 * 1. 如果 无网络 或 离线开关为关闭状态 ，stopService；
	 * 2. 如果带有启动标志 ，那么加载 下载队列；
	 * 3. 离线视频下载结束 或 本地存在可下载的（开始下载）, 那么stopService；
	 * </pre>
	 * 
	 * @param intent
	 * @return
	 */
	private synchronized boolean checkServiceState(Intent intent) {
		// True means fetch the remote queue. With wifi on and no load flag, an unfinished queue
		// that has a local downloadable video starts it and returns false, while an empty local
		// list returns true.
		boolean isContinue = true;
		if (!NetworkUtil.isWifiAvailable()
				|| !PrefsUtil.getBooleanPrefs(FLAG_AUTO_ZEROM_NEXT, true)) {
			stopService();// 不开启wifi 或者 离线标题关闭
			isContinue = false;
		} else if (intent == null || intent.getExtras() == null 
				|| !intent.getBooleanExtra(FLAG_LOAD_EXTRA, false)) {
			if (DownloadHelper.getInstance().downloadEndZerom()) {
				stopService();
				isContinue = false;
			}
			else {
				List<ZeromVideo> zeromVideos = ZeromVideoDao.getInstance().getDownloadableList();
				if (!CommonUtil.isEmpty(zeromVideos)) {
					// Only the first downloadable entry is handed to DownloadHelper, and the
					// service stops without fetching the queue.
					DownloadHelper.getInstance().download(zeromVideos.get(0));
					stopService();
					isContinue = false;
				}
			}
			// else goon
		}
		return isContinue;
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		if (!checkServiceState(intent)) {
			// Returns at once, so no request is made after the service has stopped itself.
			return super.onStartCommand(intent, flags, startId);
		}
		startLoadDownloadQueue();
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * 获取下载列表
	 */
	private void startLoadDownloadQueue() {
		//建立连接
		Map<String, String> params = new HashMap<String, String>();
		params.put("size", "50");
		params.put("list", generalList());
		params.put("appName", Config.CLIENT_TAG);
		params.put("sid", DeviceUtil.getMacAddress());
		params.put("status", generalDownloadStatus());
		// The same ts string is sent and also appended to the package name and client tag as the
		// hash input, so both values must come from one timestamp.
		String ts = String.valueOf(System.currentTimeMillis());
		params.put("ts", ts);
		String hash = Config.generalPbKey(Application.getInstance().getPackageName()+Config.CLIENT_TAG+ts);
		params.put("hash", hash);
		String uri = "http://video-service.example/v2.1/m/and/v/" + PrefsUtil.getProfile() + "/td1.json";
		HttpRequester requester = new HttpRequester();
		requester.setParams(params);
		ServiceManager.getNetworkService().post(uri, new RequestListener(){
			
			@Override
			public void onComplete(int statusCode, final String content) {
				// Any non-200 status or empty body stops the service without touching the local
				// table.
				if (statusCode == 200 && !StringUtil.isNull(content)) {
					ZeromVideosContent videosContent = JsonUtil.fromJson(content, ZeromVideosContent.class);
					// A null parse result also stops the service and leaves the local table as it
					// was.
					if (videosContent == null) {
						stopService();
						return;
					}
					// A null or empty datas is handled as an empty remote queue.
					handleZeromVideos(videosContent.datas);
					//下载下一个视频
					List<ZeromVideo> zeromVideos = ZeromVideoDao.getInstance().getDownloadableList();
					if (!CommonUtil.isEmpty(zeromVideos)) {
						DownloadHelper.getInstance().download(zeromVideos.get(0));
					}
					// Stops whether or not a download was started; the download continues through
					// DownloadHelper.
					stopService();
				} else {
					stopService();
				}
			}
		}, requester);
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
	
	/**
	 * No running flag is kept here, so each start command repeats the check and possibly the
	 * request.
	 */
	private void stopService(){
		stopSelf();
	}

	/**
	 * 生成传送给云服务器的同步本地列表
	 * 
	 * @return
	 */
	private String generalList() {
		// Builds comma-joined "wid:scaned" pairs; two rows a/0 and b/1 give "a:0,b:1", and an
		// empty list gives an empty string.
		List<ZeromVideo> zeromVideos = ZeromVideoDao.getInstance().generalSyncList();
		if (CommonUtil.isEmpty(zeromVideos)) {
			return "";
		}
		StringBuilder sb = new StringBuilder(zeromVideos.get(0).wid + ":" + zeromVideos.get(0).scaned);
		// The first pair seeds the builder, so commas appear only between pairs.
		for (int i = 1, len = zeromVideos.size(); i < len; i++) {
			sb.append(",").append(zeromVideos.get(i).wid).append(":").append(zeromVideos.get(i).scaned);
		}
		return sb.toString();
	}
	
		
	/**
	 * 生成传送给云服务器 终端的下载状态
	 * 
	 * @return
	 */
	private String generalDownloadStatus() {
		// Reports "0" when the offline directory size is 0, "2" when VideoExpireder's space check
		// fails, and "1" otherwise. The size test comes first, so an empty directory reports "0"
		// even when space is low.
		String result = "1";   //离线视频空间充足
		if (FileHelper.getDirSize(new File(FileHelper.getOfflineDir())) == 0) {
			result = "0";    //无离线视频
		} else if (!VideoExpireder.getInstance().checkSpace()) {
			result = "2";    //剩余空间小于最小限制
		}
		return result;
	}
	
	/** 处理云端返回的队列 */
	private void handleZeromVideos(ArrayList<ZeromVideo> zeromVideos) {
		// With an empty remote queue, every local row is reconciled: scaned is set to 2 when
		// FileHelper.downloadOfflineVideo(wid) returns true, otherwise the row is deleted.
		List<ZeromVideo> localList = ZeromVideoDao.getInstance().getAll(ZeromVideo.class);
		if (CommonUtil.isEmpty(zeromVideos)) {
			if (!CommonUtil.isEmpty(localList)) {
				for (ZeromVideo zeromVideo : localList) {
					if (FileHelper.downloadOfflineVideo(zeromVideo.wid)) {
						Map<String, Object> valueMap = new HashMap<String, Object>(1);
						valueMap.put("scaned", 2);
						ZeromVideoDao.getInstance().update(ZeromVideo.class, valueMap, "wid", zeromVideo.wid);
					} else {
						ZeromVideoDao.getInstance().delete(zeromVideo);
					}
				}
			}
		} else {
			if (CommonUtil.isEmpty(localList)) {
				// With no local rows, the remote list is saved as it is.
				ZeromVideoDao.getInstance().save(zeromVideos);
			} else {
				// Remote entries are keyed by wid for lookup; if a wid repeats, the later entry
				// wins.
				Map<String, ZeromVideo> zeromVideoMap = new HashMap<String, ZeromVideo>(zeromVideos.size());
				for (ZeromVideo zeromVideo : zeromVideos) {
					zeromVideoMap.put(zeromVideo.wid, zeromVideo);
				}
				//添加
				ZeromVideoDao.getInstance().save(zeromVideos);
				//删除云端没有 但本地有的
				for (ZeromVideo video : localList) {
					// Local rows absent from the remote queue get the same treatment as in the
					// empty-remote case; rows present in both are only touched by the save above.
					if (zeromVideoMap.get(video.wid) == null) {
						if (FileHelper.downloadOfflineVideo(video.wid)) {
							//更新
							Map<String, Object> valueMap = new HashMap<String, Object>(1);
							valueMap.put("scaned", 2);
							ZeromVideoDao.getInstance().update(ZeromVideo.class, valueMap, "wid", video.wid);
						} else {
							ZeromVideoDao.getInstance().delete(video);
						}
					}
				}
			}
		}
	}
}
