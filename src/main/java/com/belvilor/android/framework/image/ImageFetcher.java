package com.belvilor.android.framework.image;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.widget.ImageView;

import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import org.apache.commons.io.FileUtils;
import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;

import java.io.File;
import java.util.Map;
import java.util.WeakHashMap;

public class ImageFetcher {

	private static final float DEFAULT_MEM_CACHE_PERCENT = 0.1f;

	private ImageCache mImageCache;
	private final Map<ImageView, String> mRequests = new WeakHashMap<ImageView, String>();

	public ImageFetcher(Context context) {
		mImageCache = new ImageCache(DEFAULT_MEM_CACHE_PERCENT);
	}

	public void setMemCacheSizePercent(Context context, float percent) {
		mImageCache = new ImageCache(percent);
	}

	public void clearCache() {
		mImageCache.clearCache();
	}

	public void loadImage(final String url, final ImageView imageView) {
		synchronized (mRequests) {
			mRequests.put(imageView, url);
		}
		if (StringUtil.isNull(url)) {
			return;
		}
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			imageView.setImageBitmap(bitmap);
			return;
		}
		new ImageWorkerAsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				return isCurrent(imageView, url) ? fetchBitmap(url) : null;
			}

			@Override
			protected void onPostExecute(Bitmap result) {
				if (result != null && isCurrent(imageView, url)) {
					imageView.setImageBitmap(result);
				}
			}
		}.executeOnExecutor(ImageWorkerAsyncTask.DUAL_THREAD_EXECUTOR);
	}

	/**
	 * 在当前线程下载图片到磁盘缓存
	 */
	public void syncLoadImage(String url, ImageResponse imageResponse) {
		if (StringUtil.isNull(url)) {
			return;
		}
		Bitmap bitmap = fetchBitmap(url);
		if (imageResponse != null) {
			imageResponse.onResponse(url, bitmap);
		}
	}

	private boolean isCurrent(ImageView imageView, String url) {
		synchronized (mRequests) {
			return url.equals(mRequests.get(imageView));
		}
	}

	private Bitmap fetchBitmap(String url) {
		Bitmap bitmap = mImageCache.getBitmapFromMemCache(url);
		if (bitmap != null) {
			return bitmap;
		}
		File file = ImageCache.getDiskFile(url);
		if (!file.exists() && !download(url, file)) {
			return null;
		}
		bitmap = BitmapFactory.decodeFile(file.getPath());
		mImageCache.addBitmapToMemCache(url, bitmap);
		return bitmap;
	}

	private boolean download(String url, File file) {
		HttpClient client = NetworkService.getInstance().getHttpClient();
		File tmp = new File(file.getPath() + ".tmp");
		try {
			HttpResponse response = client.execute(new HttpGet(url));
			if (response.getStatusLine().getStatusCode() != 200) {
				return false;
			}
			FileUtils.copyInputStreamToFile(response.getEntity().getContent(), tmp);
			return tmp.renameTo(file);
		} catch (Exception e) {
			LogUtil.e(e);
			return false;
		} finally {
			tmp.delete();
			client.getConnectionManager().shutdown();
		}
	}
}
