/*
 * Shows an image scaled to fill the view's width, optionally as a blurred version of a resource or
 * a file. All constructors use the MATRIX scale type so the matrix built in setFrame takes effect
 * on each layout. doBlur decodes at reduced resolution, passes the bitmap through Blur.fastblur
 * and hands the result to updateView. On platform level 16 or lower, with a missing source or
 * after a failed decode, it shows the bg_blur_small drawable instead.
 */
package com.belvilor.android.vertical_khair.ui.widget.blur;

import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Matrix;
import android.util.AttributeSet;
import android.widget.ImageView;

import com.belvilor.android.vertical_khair.R;

import java.io.File;

public class BlurImageView extends ImageView {

	@TargetApi(11)
	public BlurImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public BlurImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	public BlurImageView(Context context) {
		super(context);
		setScaleType(ImageView.ScaleType.MATRIX);
	}

	// 按视图宽度等比缩放图片
	@Override
	protected boolean setFrame(int l, int t, int r, int b) {
		// With no drawable there is no width to scale against, so layout proceeds unchanged.
		if (getDrawable() == null) {
			return super.setFrame(l, t, r, b);
		}
		Matrix matrix = getImageMatrix();
		// The scale is uniform from the top-left corner: a 360-wide image in a 720-wide view gets
		// factor 2 on both axes, so the height follows the aspect ratio.
		float scaleFactor = (float) (r - l) / (float) getDrawable().getIntrinsicWidth();
		matrix.setScale(scaleFactor, scaleFactor, 0, 0);
		setImageMatrix(matrix);
		return super.setFrame(l, t, r, b);
	}

	public void doBlur(int resId) {
		if (android.os.Build.VERSION.SDK_INT <= 16 || resId == 0) {
			setImageResource(R.drawable.bg_blur_small);
			return;
		}

		BitmapFactory.Options options = new BitmapFactory.Options();
		// Sample size 2 halves each dimension, so a 1000x800 source decodes to 500x400.
		options.inSampleSize = 2;
		Bitmap image = BitmapFactory.decodeResource(this.getResources(), resId, options);
		if (image == null) {
			setImageResource(R.drawable.bg_blur_small);
			return;
		}
		Bitmap newImg = Blur.fastblur(this.getContext(), image, 12);
		updateView(newImg);
	}

	public void doBlur(File file) {
		if (android.os.Build.VERSION.SDK_INT <= 16 || !file.exists()) {
			setImageResource(R.drawable.bg_blur_small);
			return;
		}
		BitmapFactory.Options options = new BitmapFactory.Options();
		options.inSampleSize = 2;
		Bitmap image = BitmapFactory.decodeFile(file.getAbsolutePath(), options);
		if (image == null) {
			setImageResource(R.drawable.bg_blur_small);
			return;
		}
		Bitmap newImg = Blur.fastblur(this.getContext(), image, 12);
		updateView(newImg);
	}

	private void updateView(Bitmap bitmap) {
		Bitmap bmpBlurred = Bitmap.createScaledBitmap(bitmap, bitmap.getWidth(), bitmap.getHeight(), false);
		bitmap.recycle();
		super.setImageBitmap(bmpBlurred);
	}
}
