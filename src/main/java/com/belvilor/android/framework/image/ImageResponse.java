package com.belvilor.android.framework.image;

import android.graphics.Bitmap;

public interface ImageResponse {

	void onResponse(String url, Bitmap bitmap);
}
