/*
 * Downloads an advertisement's preview video into the ad preview directory through a process-wide
 * singleton, caching it under the md5 of the video URL. downloadPreview checks for a finished file
 * first. Otherwise it streams the HTTP response on the calling thread into a .downloading file,
 * renames it on success and deletes it on failure. When a callback is given, progress is reported
 * to it as a percentage as bytes arrive.
 */
package com.belvilor.android.vertical_khair.ad;

import android.os.Handler;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.content.model.Advertisement;

import java.io.BufferedInputStream;
import java.io.BufferedOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

public class AdPreviewDownloader {

	public static final String ACTION_AD_DOWNLOADED = "action_ad_downloaded";

	private static AdPreviewDownloader singleton;
	private Handler mHandler;

	private AdPreviewDownloader() {

	}

	/**
	 * Synchronized so that concurrent first calls create only one instance.
	 */
	public static synchronized AdPreviewDownloader getInstance() {
		if (singleton == null) {
			singleton = new AdPreviewDownloader();
		}

		return singleton;
	}

	public boolean downloadPreview(Advertisement ad) {
		return downloadPreview(ad, null);
	}

	public void setHandler(Handler handler) {
		mHandler = handler;
	}

	public boolean downloadPreview(Advertisement ad, OnRreviewDownloadProgress progress) {
		boolean result = false;
		if (!StringUtil.isNull(ad.video)) {
			String saveFile = FileHelper.getAdPreviewDir() + CommonUtil.getMd5String(ad.video);
			File file = new File(saveFile);
			// An existing final file counts as a finished download; the callback still gets 100 so
			// the caller sees completion.
			if (file.exists()) {
				result = true;
				if (progress != null) {
					progress.onProgress(100);
				}
			} else {
				File newFile = file;
				saveFile = saveFile + ".downloading";
				file = new File(saveFile);
				if (newFile.exists()) {
					File temp = new File(file.getAbsolutePath() + System.currentTimeMillis());
					file.renameTo(temp);
					temp.delete();
					file = new File(saveFile);
				}
				// Runs on the calling thread until the transfer ends.
				result = download(file, ad, progress);

				if(result){
					if(file.exists()){
						file.renameTo(newFile);
					}
					result = true;
				}else{
					if(file.exists()){
						file.delete();
					}
				}
			}
		}
		return result;
	}

	private boolean download(File file, Advertisement ad, OnRreviewDownloadProgress progress) {
		LogUtil.d("------download Ad preview: " + ad.adid);
		boolean result = true;
		HttpClient client = ServiceManager.getNetworkService().getHttpClient();
		HttpGet get = new HttpGet(ad.video);

		BufferedInputStream bis = null;
		BufferedOutputStream bos = null;

		try {
			HttpResponse response = client.execute(get);
			String status = String.valueOf(response.getStatusLine().getStatusCode());
			// Any 2xx status counts as success; other statuses return false, and the finally block
			// still closes the streams and shuts down the connection manager.
			if (!status.startsWith("2")) {
				return false;
			}
			HttpEntity entity = response.getEntity();

			bis = new BufferedInputStream(entity.getContent());
			bos = new BufferedOutputStream(new FileOutputStream(file));

			int READ_LEN = 4096;
			byte[] data = new byte[READ_LEN];

			long writeLen = 0;
			int temp;
			while ((temp = bis.read(data)) != -1) {
				bos.write(data, 0, temp);
				if (progress != null) {
					writeLen += temp;
					// Percentage of the advertised content length, capped at 100; for example,
					// 4096 of 16384 bytes gives 25.
					int k = (int) (writeLen * 100 / entity.getContentLength());
					if (k > 100) {
						k = 100;
					}
					progress.onProgress(k);
				}
			}
		} catch (IOException e) {
			// Only IOException is caught here; when false comes back, downloadPreview deletes the
			// partial file.
			result = false;
			LogUtil.d("Download failed, message: " + e.getMessage());
		} finally {
			try {
				if (bis != null) {
					bis.close();
				}
				if (bos != null) {
					bos.close();
				}
			} catch (IOException e) {
				LogUtil.e(e);
			}
			// Shuts down the client's connection manager after every attempt, whatever the
			// outcome.
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public interface OnRreviewDownloadProgress {
		void onProgress(int progress);
	}
}
