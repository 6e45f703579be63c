/*
 * Makes the system bars translucent and tints the status bar by profile on API level 19 and above;
 * earlier levels are left unchanged.
 */
package com.belvilor.android.vertical_khair.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.os.Build;
import android.view.WindowManager;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;

public class SystemBarUtil {

	/**
	 * Makes the status bar translucent before the tint manager is created and coloured. The colour
	 * is blue unless the stored profile is general_women (red), general_aged (yellow) or
	 * general_child (green).
	 */
	public static void setStatusBarMainColor(Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			setTranslucentStatus(activity);
			SystemBarTintManager tintManager = new SystemBarTintManager(activity);
			tintManager.setStatusBarTintEnabled(true);
			int res = R.color.blue_normal;
			String profile = PrefsUtil.getProfile();
			if("general_women".equals(profile)){
				res = R.color.red_normal;
			} else if("general_aged".equals(profile)){
				res = R.color.yellow_normal;
			} else if("general_child".equals(profile)){
				res = R.color.green_normal;
			}
			tintManager.setStatusBarTintResource(res);
		}
	}

    @TargetApi(19)
    public static void setTranslucentNavigation(Activity activity){
        if(Build.VERSION.SDK_INT >= 19){
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_NAVIGATION);
        }
    }

    @TargetApi(19)
	public static void setTranslucentStatus(Activity activity) {
		if (Build.VERSION.SDK_INT >= 19) {
			activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
		}
	}
}
