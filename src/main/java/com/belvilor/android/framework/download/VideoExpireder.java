/*
 * Frees space by deleting deletable ZeromVideo rows and their offline files when checkSpace finds
 * the device or the offline quota too full. checkOfflineVideo calls checkSpace and, on false,
 * delZeromVideo with the video's size or 30 MB as the amount to free. Each delete removes the DAO
 * row and files, then broadcasts ACTION_LOCAL_TO_REDUCE.
 */
package com.belvilor.android.framework.download;

import android.content.Intent;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import java.io.File;
import java.util.List;

/**
 * 过期视频删除器
 */
public class VideoExpireder {
	private static VideoExpireder instance;
	/**
	 * 默认占用空间
	 */
	private static final  int DEFAUT_SIZE = 30 * 1024 * 1024;
	/**
	 * 手动设置最大值的key
	 */
	public static final String ZEROM_DISK_COUNT = "zerom_disk_count";

	public static synchronized VideoExpireder getInstance() {
		if (instance == null) {
			instance = new VideoExpireder();
		}
		return instance;
	}

	private VideoExpireder() {

	}
	
	/**
	 * 删除可删除的秒看视频，直到释放的空间超过指定大小。
	 */
	public synchronized void delZeromVideo(long length) {
		// Deletes in list order and checks before each delete, so the last one can overshoot.
		// Example: length 50 MB with videos of 40 MB and 20 MB deletes both, reaching 60 MB.
		long count = 0;
		List<ZeromVideo> downloadList = ZeromVideoDao.getInstance().getDownloadDeleteableList();
		if(!CommonUtil.isEmpty(downloadList)){
			for (ZeromVideo zv : downloadList) {
				if(count <= length){
					count += delete(zv);
				} else {
					return;
				}
			}
		}
	}

	/**
	 * 检查磁盘空间是否满了
	 */
	public boolean checkSpace(){
		// False when free space is under 30 MB; otherwise true only while the offline directory is
		// below the ZEROM_DISK_COUNT quota, which defaults to Config.DEFLAUT_ZEROM_SPACE.
		if(FileHelper.getAvailableDiskCount() < DEFAUT_SIZE){
			return false;
		}
		long usedZeromLen = FileHelper.getDirSize(new File(FileHelper.getOfflineDir()));
		long zeromLen = PrefsUtil.getLongPrefs(ZEROM_DISK_COUNT, Config.DEFLAUT_ZEROM_SPACE);
		if(usedZeromLen < zeromLen){
			return true;
		}
		return false;
	}

	/**
	 * check offline video space.
	 */
	public void checkOfflineVideo(Video video){
		if(video instanceof ZeromVideo){
			if(!checkSpace()){
				// A fileSize of 0 is replaced by 30 MB so that something is still freed.
				delZeromVideo(video.fileSize == 0 ? DEFAUT_SIZE : video.fileSize);
			}
		}
	}

	/**
	 * 删除zerom 视频。
	 */
	public long delete(ZeromVideo video) {
		//delete database
		LogUtil.d("-----------deleted: "+video.wid);
		ZeromVideoDao.getInstance().delete(video);
		//delete files
		FileHelper.deleteVideoForDir(video.wid, FileHelper.getOfflineDir());
		//notify other processes.
		Intent intent = new Intent(VideoDownloader.ACTION_LOCAL_TO_REDUCE);
		intent.putExtra("video", video);
		Application.getInstance().sendBroadcast(intent);
		// Returns the stored fileSize, not a measured size, as the amount freed.
		return video.fileSize;
	}
}
