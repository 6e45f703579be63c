package com.belvilor.android.framework.download;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;

import org.apache.http.HttpEntity;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

/**
 * 视频预览片段下载, 保存为 preview/&lt;wid&gt;
 */
public class PreviewDownloader {

	private static PreviewDownloader singleton;

	private PreviewDownloader() {
	}

	public static synchronized PreviewDownloader getInstance() {
		if (singleton == null) {
			singleton = new PreviewDownloader();
		}
		return singleton;
	}

	public boolean downloadPreview(Video video) {
		return downloadPreview(video, null);
	}

	public boolean downloadPreview(Video video, OnRreviewDownloadProgress progress) {
		if (StringUtil.isNull(video.preview)) {
			return false;
		}
		File file = new File(FileHelper.getPreviewDir() + video.wid);
		if (file.exists()) {
			if (progress != null) {
				progress.onProgress(100);
			}
			return true;
		}
		File tmp = new File(file.getAbsolutePath() + ".downloading");
		boolean result = download(video.preview, tmp, progress) && tmp.renameTo(file);
		if (!result) {
			tmp.delete();
		}
		return result;
	}

	private boolean download(String url, File file, OnRreviewDownloadProgress progress) {
		LogUtil.d("------download preview: " + url);
		boolean result = true;
		HttpClient client = ServiceManager.getNetworkService().getHttpClient();
		InputStream in = null;
		OutputStream out = null;
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() / 100 != 2) {
				return false;
			}
			HttpEntity entity = response.getEntity();
			long total = entity.getContentLength();
			in = entity.getContent();
			out = new FileOutputStream(file);
			byte[] buf = new byte[VideoDownloader.BUFFER_SIZE];
			long done = 0;
			int percent = -1;
			int c;
			while ((c = in.read(buf)) != -1) {
				out.write(buf, 0, c);
				done += c;
				int p = total > 0 ? (int) Math.min(100, done * 100 / total) : percent;
				if (progress != null && p != percent) {
					percent = p;
					progress.onProgress(p);
				}
			}
		} catch (IOException e) {
			result = false;
			LogUtil.d("Download preview failed, message: " + e.getMessage());
		} finally {
			try {
				if (in != null) {
					in.close();
				}
				if (out != null) {
					out.close();
				}
			} catch (IOException e) {
				LogUtil.e(e);
			}
			client.getConnectionManager().shutdown();
		}
		return result;
	}

	public interface OnRreviewDownloadProgress {
		void onProgress(int progress);
	}
}
