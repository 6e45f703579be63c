/*
 * Routes image loading through the application's image fetcher, using a video's big image URL when
 * it is set and its regular image URL otherwise.
 */
package com.belvilor.android.framework.utils;

import android.widget.ImageView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.image.ImageResponse;
import com.belvilor.android.framework.store.model.Video;

public class ImageUtil {
	
	public static void loadImage(String imgUrl, ImageView imageView) {
		Application.getInstance().getImageFetcher().loadImage(imgUrl, imageView);
	}
	
	public static void syncLoadImage(String imgUrl, ImageResponse imageResponse) {
		Application.getInstance().getImageFetcher().syncLoadImage(imgUrl, imageResponse);
	}
	
	public static void loadVideoImg(Video video, ImageView imgView) {
		if(video != null) {
			// A null video is ignored here, unlike syncLoadVideoImg and getImgUrl, which
			// dereference it directly.
			loadImage(StringUtil.isNull(video.bigImgUrl) ? video.imgUrl:video.bigImgUrl, imgView);
		}
	}
	
	public static void syncLoadVideoImg(Video video) {
		// Passes a null ImageResponse, so no response object is supplied to the fetcher.
		syncLoadImage(StringUtil.isNull(video.bigImgUrl) ? video.imgUrl:video.bigImgUrl, null);
	}
	
	public static String getImgUrl(Video video) {
		return StringUtil.isNull(video.bigImgUrl) ? video.imgUrl:video.bigImgUrl;
	}
}
