/*
 * Decides whether to push the user toward another app, and shows a dialog to install it or to open
 * it. The decision depends on whether such an app is set up, whether WiFi is available, and
 * whether a trial period, counted from a stored first-launch time, has passed. playCheck only
 * reports that condition, while playSkipAd and launchCheck act on it. Each dialog starts an
 * analytics page when shown and ends it when its button is clicked, and both write the
 * recommendation records to file right after showing.
 */
package com.belvilor.android.vertical_khair.forcerecomm;

import android.content.DialogInterface;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ad.ForceGeneralApkTask;
import com.belvilor.android.vertical_khair.dialog.MAlertDialog;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;

public class ForceRecommChecker {

	/**
	 * Lazily created single instance; getInstance is the only way to obtain it because the
	 * constructor is private.
	 */
	private static ForceRecommChecker checker;

	private ForceRecommChecker() {

	}

	public static ForceRecommChecker getInstance() {
		if (checker == null) {
			checker = new ForceRecommChecker();
		}
		return checker;
	}

	//有强推应用、WiFi可用且试用期已过时返回真
	public boolean playCheck(final BaseActivity context,final Video video) {
		if (ForceGeneralApkTask.hasForceInstallApp()
				&& NetworkUtil.isWifiAvailable()) {
			long firstRunTime = PrefsUtil.getLongPrefs(
					"fr_first_launch_Time", 0);
			int tryUserDay = ForceGeneralApkTask.getTryUseDay();
			if (System.currentTimeMillis() - firstRunTime >= tryUserDay
					* 24L * 60 * 60 * 1000) {
				return true;
			} else {// 时间还没到
				return false;
			}
		}
		return false;
	}

	//跳广告的时候，判断跳向哪个
	public void playSkipAd(final BaseActivity context,final Video video) {
		if (ForceGeneralApkTask.hasForceInstallApp()
				&& NetworkUtil.isWifiAvailable()) {
			long firstRunTime = PrefsUtil.getLongPrefs(
					"fr_first_launch_Time", 0);
			int tryUserDay = ForceGeneralApkTask.getTryUseDay();
			if (System.currentTimeMillis() - firstRunTime >= tryUserDay
					* 24L * 60 * 60 * 1000) {
				// 时间到了
				if (!ForceGeneralApkTask.checkInstalled(context)) {
					showInstallDialog(context, video);
				} else {
					launchRecommApp(context, video);
				}
			}
		}
	}
	
	/**
	 * Unlike playSkipAd, an already installed target is offered for launch without checking WiFi
	 * or the trial period; only the install prompt needs both.
	 */
	public void launchCheck(final BaseActivity context) {

		if (ForceGeneralApkTask.hasForceInstallApp()) {
			if (ForceGeneralApkTask.checkInstalled(context)) {
				launchRecommApp(context, null);
			} else if (NetworkUtil.isWifiAvailable()) {
				long firstRunTime = PrefsUtil.getLongPrefs(
						"fr_first_launch_Time", 0);
				int tryUserDay = ForceGeneralApkTask.getTryUseDay();
				// With a trial of 3 days the threshold is 3 * 86,400,000 = 259,200,000 ms after
				// the first-launch time.
				if (System.currentTimeMillis() - firstRunTime >= tryUserDay * 24L * 60 * 60 * 1000) {
					// 时间到了
					showInstallDialog(context, null);
				}
			}
		}
	}

	/**
	 * The video is passed only so the click handler can record it; launchCheck passes null here.
	 */
	private void showInstallDialog(final BaseActivity context,final Video video){
		MAlertDialog.showCustomAlert(context,
				context.getString(R.string.ad_no_install_title_tip) ,
				context.getString(R.string.ad_no_install_content_tip),
				R.string.ad_no_install_button_tip, null,
				R.drawable.ic_force_recomm_general_video,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ForceGeneralApkTask.forceInstallApp(context);
						RecordRecommDesc.getInstance().recordPlayVideo(video);
						// The page name depends on the caller: "pplay_install" from the play
						// screen, "phome_install" from any other activity, and the same name is
						// used for onPageStart below so the start and end match.
						Analytics.getInstance().onPageEnd(
								(context instanceof PlayActivity) ? "pplay_install"
										: "phome_install");
						Analytics
								.getInstance()
								.event("frin",
										"refer:"
												+ ((context instanceof PlayActivity) ? "pplay_install"
														: "phome_install"),
										"target:"
												+ ForceGeneralApkTask.getTargetPkg());
					}
				});
		Analytics.getInstance().onPageStart(
				(context instanceof PlayActivity) ? "pplay_install"
						: "phome_install");

		// These records are written as soon as the dialog is shown, not only when the button is
		// clicked.
		RecordRecommDesc.getInstance().recordToFile();
		RecordRecommDesc.getInstance().recordDBToFile();
	
	}

	/**
	 * Unlike the install dialog, the page name is always "pplay_launch" whatever activity is
	 * calling.
	 */
	public void launchRecommApp(final BaseActivity context,final Video video) {
		MAlertDialog.showCustomAlert(context,
				context.getString(R.string.ad_has_install_title_tip) ,
				context.getString(R.string.ad_has_install_content_tip),
				R.string.ad_has_install_button_tip, null,
				R.drawable.ic_force_recomm_general_video,
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						ForceGeneralApkTask.launchRecommApp(context,video);
						Analytics.getInstance().onPageEnd(
								"pplay_launch");
						Analytics.getInstance().event("fril",
								"refer:" + "pplay_launch",
								"target:" + ForceGeneralApkTask.getTargetPkg());
					}
				});
		Analytics.getInstance().onPageStart(
				"pplay_launch");

		RecordRecommDesc.getInstance().recordToFile();
		RecordRecommDesc.getInstance().recordDBToFile();
	}

}
