/*
 * Static factories for a 180-degree rotation in either direction about the view's centre, and for
 * a looping four-frame search animation.
 */
package com.belvilor.android.vertical_khair.ui.animation;

import android.content.Context;
import android.graphics.drawable.AnimationDrawable;
import android.graphics.drawable.Drawable;
import android.view.animation.RotateAnimation;

public class AnimationUtils {

	/**
	 * Turns from -180 back to 0 degrees, undoing createPopAnimation. No duration is set here.
	 */
	public static RotateAnimation createReverseAnimation() {
		// 正向旋转动画
		RotateAnimation animation = new RotateAnimation(-180, 0,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		return animation;
	}

	public static RotateAnimation createPopAnimation() {
		// 反向旋转动画
		RotateAnimation animation = new RotateAnimation(0, -180,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f,
				RotateAnimation.RELATIVE_TO_SELF, 0.5f);
		return animation;
	}
	
	/**
	 * Looks up the drawables ic_search_ap_1 to ic_search_ap_4 by name in the app package. Each
	 * frame shows for 200 ms, and the animation repeats because one-shot is off.
	 */
	public static AnimationDrawable searchFrameAnimation(Context context) {
		AnimationDrawable animationDrawable = new AnimationDrawable();
		for (int i = 1; i <= 4; i++) {
			int id = context.getResources().getIdentifier("ic_search_ap_"+i, "drawable", context.getPackageName());
			Drawable drawable = context.getResources().getDrawable(id);
			animationDrawable.addFrame(drawable, 200);
		}
		animationDrawable.setOneShot(false);
		return animationDrawable;
	}
}
