package com.belvilor.android.framework.image;

import android.graphics.Bitmap;
import android.util.LruCache;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;

import java.io.File;

/**
 * 内存 LruCache + 磁盘缓存(images 目录下的 key.0 文件)
 */
public class ImageCache {

	private LruCache<String, Bitmap> mMemoryCache;

	public ImageCache(float percent) {
		int maxKb = Math.round(percent * Runtime.getRuntime().maxMemory() / 1024);
		mMemoryCache = new LruCache<String, Bitmap>(maxKb) {
			@Override
			protected int sizeOf(String key, Bitmap bitmap) {
				return Math.max(1, bitmap.getRowBytes() * bitmap.getHeight() / 1024);
			}
		};
	}

	public static String hashKeyForDisk(String key) {
		return CommonUtil.getMd5String(key);
	}

	public static File getDiskFile(String url) {
		return new File(FileHelper.getImagesDir(), hashKeyForDisk(url) + ".0");
	}

	public Bitmap getBitmapFromMemCache(String url) {
		return mMemoryCache.get(url);
	}

	public void addBitmapToMemCache(String url, Bitmap bitmap) {
		if (bitmap != null) {
			mMemoryCache.put(url, bitmap);
		}
	}

	public void clearCache() {
		mMemoryCache.evictAll();
	}
}
