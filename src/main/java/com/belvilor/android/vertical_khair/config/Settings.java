/*
 * Start-up setup and scheduling of background work. sysInit runs its steps in a fixed order. First
 * it does one-time cleanup and resets the exit flag. Then it sets screen metrics, which the
 * download-resolution default reads. Next it fetches remote settings when a profile exists and
 * clears already-sent events from three event stores. Finally it starts the site parser and
 * schedules two repeating alarms. enableStrictMode, registUnreadInfoPolling and refreshInviteCode
 * are separate entry points that sysInit does not call.
 */
package com.belvilor.android.vertical_khair.config;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.StrictMode;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.parser.VideoResolu;
import com.belvilor.android.framework.parser.VideoSiteParser;
import com.belvilor.android.framework.polling.AlarmSigner;
import com.belvilor.android.framework.store.dao.LadEventDao;
import com.belvilor.android.framework.store.dao.LdwEventDao;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.auth.AuthHandler;
import com.belvilor.android.vertical_khair.components.EventFlushService;
import com.belvilor.android.vertical_khair.components.SettingsSync;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.invite.InviteUnreadService;
import com.belvilor.android.vertical_khair.ui.invite.handler.InviteCodeHandler;

public class Settings {

	/**
	 * 系统初始化
	 */
	public static void sysInit(Context context){
		initData();
		// This call runs before initDownloadResolu, which reads ScreenUtil.DENSITY_DPI to choose
		// its default.
		ScreenUtil.setDisplay(context);
		initDownloadResolu();
		refreshData();
		clearBeforeScand();
		VideoSiteParser.getInstance().init();
		registFlushEvents(context);
		registMessagePolling(context);
	}
	
	/**
	 * 更新数据
	 */
	public static void refreshData() {
		String profile = PrefsUtil.getProfile();
		// Remote settings are requested only when a stored profile string passes
		// StringUtil.isNull. Otherwise this method does nothing.
		if (!StringUtil.isNull(profile)) {
			//取新的配置
			fetchRemoteSettings();
		}
	}

	/**
	 * 数据初始化
	 */
	public static void initData() {
		boolean hasInited = PrefsUtil.getBooleanPrefs("app_inited", false);
		// First-run gate. The flag is saved before the deletions, so this block is skipped on
		// later launches even if the cleanup stopped partway.
		if(!hasInited) {
			PrefsUtil.saveBooleanPrefs("app_inited", true);

			//清理旧版下载主目录
			FileHelper.delete(FileHelper.getAppDir());
			//清理旧版图片缓存主目录
			FileHelper.delete(FileHelper.getImagesDir());
			//清理离线视频主目录
			FileHelper.delete(FileHelper.getOfflineDir());
			//清理预览目录
			FileHelper.delete(FileHelper.getPreviewDir());
			//清理文件的下载的目录
			FileHelper.delete(FileHelper.getDownloadingDir());
			//清理真正下载完成的目录
			FileHelper.delete(FileHelper.getRealDownloadsDir());
			//清理广告预览缓存目录
			FileHelper.delete(FileHelper.getAdPreviewDir());
			
			// Runs only after all seven directory deletions above.
			FileHelper.init();
		}

		//重置退出应用标示
		PrefsUtil.saveBooleanPrefs(Constants.FLAG_APP_EXIT, false);
	}

	//初始化下载质量配置
	private static void initDownloadResolu() {
		String resolu = PrefsUtil.getStringPrefs(
				"flag_download_resolu", "");
		// A default is written only when no resolution is stored, so an existing choice is kept.
		// At 320 dpi or above the default is SUPER; for example 480 gives SUPER and 240 gives
		// NORMAL.
		if (StringUtil.isNull(resolu)) {
			if (ScreenUtil.DENSITY_DPI >= 320) {
				PrefsUtil.saveStringPrefs("flag_download_resolu",
						VideoResolu.Resolu.SUPER.toString());
			}else {
				PrefsUtil.saveStringPrefs("flag_download_resolu", VideoResolu.Resolu.NORMAL.toString());
			}
		}
	}

	/**
	 * Android2.3以上版本开启{@link StrictMode}模式
	 */
	@TargetApi(11)
	public static void enableStrictMode() {
		// Below Gingerbread nothing is set. Above it, both policies detect all violations and log
		// them.
		if (CommonUtil.hasGingerbread()) {
			StrictMode.ThreadPolicy.Builder threadPolicyBuilder = new StrictMode.ThreadPolicy.Builder()
					.detectAll().penaltyLog();
			StrictMode.VmPolicy.Builder vmPolicyBuilder = new StrictMode.VmPolicy.Builder()
					.detectAll().penaltyLog();

			// On Honeycomb and later, thread violations also flash the screen. The VM policy also
			// reports more than one live instance of MainActivity or of PlayActivity.
			if (CommonUtil.hasHoneycomb()) {
				threadPolicyBuilder.penaltyFlashScreen();
				vmPolicyBuilder
						.setClassInstanceLimit(MainActivity.class, 1)
						.setClassInstanceLimit(PlayActivity.class, 1);
			}
			StrictMode.setThreadPolicy(threadPolicyBuilder.build());
			StrictMode.setVmPolicy(vmPolicyBuilder.build());
		}
	}

	/**
	 * 轮询上报数据
	 * @param context
	 */
	public static void registFlushEvents(Context context){
		// The first run is 3 minutes from now (180,000 ms), and it repeats every 180,000 ms after
		// that.
		AlarmSigner.getInstance(context).setAlarmTimeForService(EventFlushService.class, System.currentTimeMillis() + 
				3 * 60 * 1000L , 3 * 60 * 1000L);
	}

	/**
	 * 轮询未读信息
	 */
	public static void registUnreadInfoPolling(Context context) {
		// The first run is 1 second from now, and it repeats every 300,000 ms (5 minutes).
		AlarmSigner.getInstance(context).setAlarmTimeForService(InviteUnreadService.class, System.currentTimeMillis() + 
				1 * 1000L , 5 * 60 * 1000L);
	}
	
	/**
	 * 注册打开页面轮询
	 * @param context
	 */
	public static void registMessagePolling(Context context){
		// Sends a broadcast with this action string rather than starting a service. The first one
		// comes one Config.POLLING_INTERVAL from now, then one follows every interval.
		AlarmSigner.getInstance(context).setAlarmTimeForBroadcast("waqu_ra_action", System.currentTimeMillis() + 
				Config.POLLING_INTERVAL, Config.POLLING_INTERVAL);
	}
	
	/**
	 * 更新用户的邀请码
	 */
	public static void refreshInviteCode() {
		// Logged-out users get no refresh request.
		if(AuthHandler.isLogin()) {
			InviteCodeHandler.refreshCode();
		}
	}
	
	/**
	 * 清理对应的发射缓存的事件
	 */
	public static void clearBeforeScand() {
		// The same cleanBySend call is made on each of the three event DAOs.
		LdwEventDao.getInstance().cleanBySend();
		LpwEventDao.getInstance().cleanBySend();
		LadEventDao.getInstance().cleanBySend();
	}
	
	
	/**
	 * 获取远程设置
	 */
	public static void fetchRemoteSettings() {
		SettingsSync.fetchSettingsFromRemote();
	}
}
