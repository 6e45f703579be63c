/*
 * Settings screen for offline video storage. It keeps a storage quota in the "zerom_disk_count"
 * preference and raises or lowers it in 100 MB steps. It also keeps three on/off switches, lets
 * the user clear downloaded videos, and moves the storage root between internal and external
 * storage. Each onResume refreshes the space labels and bars from preferences and disk sizes, and
 * starts a counter animation of traffic saved by offline playback. The quota captured at resume is
 * compared in onDestroy, so a lowered quota trims downloaded files only when the screen is
 * destroyed. A clear is reported back to the caller through the result set in finish.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoExpireder;
import com.belvilor.android.framework.download.services.ZeromDownloadService;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.SDCardManager;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.ui.widget.SlipButton;

import java.io.File;
import java.util.List;
import java.util.Locale;

/**
 * Listens both for row and button clicks and for switch changes, and routes each event by
 * comparing the source view with the fields below.
 */
public class SettingsActivity extends BaseActivity implements View.OnClickListener, SlipButton.OnChangedListener{

	private SlipButton mAutoZeromSv, mAutoPlaySv, mAutoRotateSv;
	private RelativeLayout mAutoZeromRl, mAutoPlayRl, mCleanZeromRl, mAutoRotateRl, mSaveFileChangeRl;
	private TextView mAutoOfflineLenTitleTv, mFreeOfflineLenTitleTv, mPhoneHasLenTitleTv;
	private TextView mHandleOfflineTitleTv,mZeromLenTv, mHisWatchCountTv, mShengMTv, mSaveFileTv;
	private ImageButton mAddSpaceBtn, mReduceSpaceBtn;
	private ProgressBar mOfflineSpaceBar;
	/**
	 * Registered in onCreate and unregistered in onDestroy, so storage unmounts are handled while
	 * the screen exists.
	 */
	private CardChangeReceiver mCardChangeReceiver;
	//每次操作的量 100M
	private final static int ONCE_HANDLE_SPACE = 100 * 1024 * 1024;
	/** 是否清空离线视频*/
	private boolean isClearData;
	/**
	 * Quota at the most recent onResume; onDestroy compares it with the current quota to decide
	 * whether files must be trimmed.
	 */
	private long mInitZeromSize;

	/**
	 * Started for a result under Constants.REQUEST_FLAG_SETTINGS so the caller can read
	 * "has_clear" after finish.
	 */
	public static void invoke(Activity context){
		Intent intent = new Intent(context, SettingsActivity.class);
		context.startActivityForResult(intent, Constants.REQUEST_FLAG_SETTINGS);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_settings);
		initView();
		registListener();
		registReceivers();
	}

	/**
	 * Media broadcasts carry a file: data URI, and a filter with no data scheme does not match
	 * intents that have data, so the "file" scheme is required.
	 */
	private void registReceivers() {
		IntentFilter filter = new IntentFilter(Intent.ACTION_MEDIA_UNMOUNTED);  
		filter.addDataScheme("file");  
		mCardChangeReceiver = new CardChangeReceiver();
		registerReceiver(mCardChangeReceiver, filter);
	}

	private void unRegistReceivers() {
		if(mCardChangeReceiver != null) {
			unregisterReceiver(mCardChangeReceiver);
		}
	}

	public String getRefer(){
		return "psettings";
	}

	@Override
	protected void onResume() {
		super.onResume();
		initTopAnim();
		initSpaceValue();
		mInitZeromSize = PrefsUtil.getLongPrefs("zerom_disk_count", Config.DEFLAUT_ZEROM_SPACE);
	}

	@Override
	public void finish() {
		// A result is set only after a clear; otherwise the caller gets the default canceled
		// result with no extras.
		if(isClearData){
			Intent intent = new Intent();
			intent.putExtra("has_clear", isClearData);
			setResult(RESULT_OK, intent);
		}
		super.finish();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		unRegistReceivers();
		long zeromCouont = PrefsUtil.getLongPrefs("zerom_disk_count", Config.DEFLAUT_ZEROM_SPACE);
		// Trims only when the quota shrank. Example: a quota of 500 MB at resume and 300 MB now,
		// with a 450 MB offline dir, asks to delete 150 MB of videos; with a 250 MB dir nothing is
		// deleted.
		if(mInitZeromSize > zeromCouont){
			//需要清理部分已下载的离线视频
			long videoDirlen = FileHelper.getDirSize(new File(FileHelper.getOfflineDir()));
			if(videoDirlen >= zeromCouont){
				VideoExpireder.getInstance().delZeromVideo(videoDirlen - zeromCouont);
			}
		}
	}

	/**初始化顶部动画总值*/
	private String mShengCount = "0";
	private Handler mHandler = new Handler();
	/**
	 * Each tick adds a step sized by the target's magnitude to the shown value and reposts itself
	 * every 50 ms until the step passes the target.
	 */
	private Runnable mShengAnim = new Runnable() {
		
		@Override
		public void run() {
			String curStr = mShengMTv.getText().toString().replace(",", "");
			// Commas inserted by setText are stripped so the shown text parses back into a number.
			double cur = Double.parseDouble(curStr), speed = 0;
			double shengCount = Double.parseDouble(mShengCount);
			// Example: a target of 1500 gives a step of 102.12 per tick, about fifteen ticks to
			// reach it.
			if(shengCount > 99999){
				speed = cur + 12131.12;
			}else if(shengCount > 9999){
				speed = cur + 1213.21;
			}else if(shengCount > 999){
				speed = cur + 102.12;
			}else if(shengCount > 99){
				speed = cur + 10.21;
			}else {
				speed = cur + 1.51;
			}
			// Below 90% of the target the value is rounded to two decimals. Once it reaches 90%,
			// the exact target string is shown. The next tick then passes the target and stops the
			// loop.
			String vl = speed < (shengCount - shengCount / 10) ? String.valueOf(Double.parseDouble(String.format(Locale.US, "%.2f", speed))) : mShengCount;
			//每三位改为逗号显示
			setText(vl);
			if(speed < shengCount){
				mHandler.postDelayed(mShengAnim, 50);
			}
		}
		
		// Groups by string length, counting the decimal part in the last six characters. Example:
		// "12345.67" becomes "12,345.67" and "1234567.89" becomes "1,234,567.89".
		private void setText(String text){
			if(text.length()<=6){
				mShengMTv.setText(text);
			}else if(text.length()> 6 && text.length() <= 9 ){
				mShengMTv.setText(text.substring(0, text.length()-6) + "," + text.substring(text.length()-6));
			}else{
				mShengMTv.setText(text.substring(0, text.length()-9) + "," + text.substring(text.length()-9,text.length()-6) + "," + text.substring(text.length()-6));
			}
		}
	};
	
	/**
	 * Switch states come from preferences, defaulting to on, and the auto-play row is shown only
	 * when previewable() is true.
	 */
	private void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.menu_settings);
		mOfflineSpaceBar = (ProgressBar) findViewById(R.id.pb_offline_space_bar);
		mAddSpaceBtn = (ImageButton) findViewById(R.id.btn_add_space);
		mReduceSpaceBtn = (ImageButton) findViewById(R.id.btn_reduce_space);

		mSaveFileTv = (TextView) findViewById(R.id.tv_savefile);
		mSaveFileTv.setText(PrefsUtil.getStringPrefs("root_file_path", ""));
		mAutoOfflineLenTitleTv = (TextView) findViewById(R.id.tv_auto_offline_len_title);
		mFreeOfflineLenTitleTv = (TextView) findViewById(R.id.tv_free_offline_len_title);
		mPhoneHasLenTitleTv = (TextView) findViewById(R.id.tv_phone_has_len_title);
		mHandleOfflineTitleTv = (TextView) findViewById(R.id.tv_handle_offline_len_title);
		mShengMTv = (TextView) findViewById(R.id.tv_shengM);
		mHisWatchCountTv = (TextView) findViewById(R.id.tv_watch_count);

		mAutoZeromSv = (SlipButton) findViewById(R.id.sv_auto_zerom);
		mAutoZeromRl = (RelativeLayout) findViewById(R.id.rl_auto_zerom);
		mAutoPlaySv = (SlipButton) findViewById(R.id.sv_auto_play);
		mAutoPlayRl = (RelativeLayout) findViewById(R.id.rl_auto_play);
		mAutoRotateSv = (SlipButton) findViewById(R.id.sv_auto_rotate_screen);
		mAutoRotateRl = (RelativeLayout) findViewById(R.id.rl_auto_rotate_screen);
		mSaveFileChangeRl = (RelativeLayout) findViewById(R.id.rl_savefile_change);
		mZeromLenTv = (TextView) findViewById(R.id.tv_zerom_len);
		mCleanZeromRl = (RelativeLayout) findViewById(R.id.rl_clean_zerom);

		mAutoPlaySv.setChecked(PrefsUtil.getBooleanPrefs("flag_auto_play_next", true));
		mAutoZeromSv.setChecked(PrefsUtil.getBooleanPrefs("flag_auto_save_next", true));
		mAutoRotateSv.setChecked(PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true));

		mAutoPlayRl.setVisibility(previewable()?View.VISIBLE:View.GONE);
	}

	/**是否开启下载*/
	private void toggleZeromService(boolean flag) {
		// Turning on starts downloads through DownloadHelper; turning off stops
		// ZeromDownloadService through the application context.
		if(flag){
			DownloadHelper.getInstance().start();
		}else{
			Application.getInstance().stopService(new Intent(Application.getInstance(), ZeromDownloadService.class));
		}
	}

	/**初始化顶部动画事情*/
	private void initTopAnim() {
		// Reset to "0" so every resume animates from zero; with no history no animation runs and
		// the label stays "0".
		mShengMTv.setText("0");
		//离线播放预估省流量
		List<HisVideo> hisVideos = HisVideoDao.getInstance().getVideos();
		if (CommonUtil.isEmpty(hisVideos)) {
			mShengCount = "0";
		} else {
			long count = 0;
			for (HisVideo video: hisVideos) {
				// Only downloaded history entries with a nonzero duration and watch time count,
				// which also avoids dividing by zero. Multiplying before dividing delays integer
				// truncation. Example: 30 of 120 watched on an 80 MB file adds 20 MB.
				if (FileHelper.downloadVideo(video.wid)
						&& video.duration != 0
						&& video.maxWatchDuration != 0) {
					// 已观看时长 / 视频总时长 * 视频大小
					count += video.maxWatchDuration * FileHelper.getVideoLength(video.wid) / video.duration;
				}
			}
			mShengCount = FileHelper.formatFileSize(count, "#.00");

			// The last character of the formatted size is taken as the unit for the title, and the
			// rest becomes the numeric target.
			String suffix = mShengCount.substring(mShengCount.length()-1, mShengCount.length());
			mShengCount = mShengCount.substring(0,mShengCount.length()-1);
			((TextView)findViewById(R.id.tv_his_sheng_title)).setText("共节省流量(" + suffix + ")");
			// Removing pending ticks first keeps a repeated resume from running two animation
			// loops at once.
			mHandler.removeCallbacks(mShengAnim);
			mHandler.post(mShengAnim);
		}
	}

	/**初始化设置数据*/
	private void initSpaceValue() {
		// Quota, free disk and used offline bytes drive every label and bar here; used bytes are
		// capped at the quota for display.
		long zeromlen = PrefsUtil.getLongPrefs("zerom_disk_count", Config.DEFLAUT_ZEROM_SPACE);
		long availableCount = FileHelper.getAvailableDiskCount();
		long useZeromLen = FileHelper.getDirSize(new File(FileHelper.getOfflineDir()));
		//增减数量
		mHandleOfflineTitleTv.setText(FileHelper.formatFileSize(zeromlen));
		mZeromLenTv.setText(FileHelper.formatFileSize(Math.min(useZeromLen, zeromlen)));
		mHisWatchCountTv.setText(getString(R.string.video_play_for_offline, HisVideoDao.getInstance().getLocalWatchVideos().size()));

		//离线占空间
		long offlineSpace = 0;
		mAutoOfflineLenTitleTv.setText("0流量" + "\n" + FileHelper.formatFileSize(Math.min(useZeromLen - offlineSpace, zeromlen)));
		//剩余空间
		mFreeOfflineLenTitleTv.setText("空闲" + "\n" + FileHelper.formatFileSize( Math.max(zeromlen - useZeromLen, 0)));
		// Free disk minus the unused part of the quota, floored at zero. Example: 2000 MB free, a
		// 1000 MB quota and 250 MB used leave 750 MB reserved, so 1250 MB is shown.
		mPhoneHasLenTitleTv.setText("手机剩余" + FileHelper.formatFileSize(Math.max(availableCount - Math.max(zeromlen - useZeromLen, 0), 0)));

		// Both bars are percentages of the quota, floored at 1. Example: 250 MB used of 1000 MB
		// gives a secondary progress of 25; offlineSpace is 0, so primary progress is 1.
		mOfflineSpaceBar.setProgress(Math.max((int)(Math.min(offlineSpace, zeromlen) * 100 / zeromlen), 1));
		mOfflineSpaceBar.setSecondaryProgress(Math.max((int)(Math.min(useZeromLen, zeromlen) * 100 / zeromlen), 1));
	}

	/**注册监听*/
	private void registListener() {
		mAddSpaceBtn.setOnClickListener(this);
		mReduceSpaceBtn.setOnClickListener(this);
		mAutoZeromRl.setOnClickListener(this);
		mCleanZeromRl.setOnClickListener(this);
		mAutoZeromSv.setOnChangedListener(this);
		mAutoPlaySv.setOnChangedListener(this);
		mAutoRotateSv.setOnChangedListener(this);
		mAutoPlayRl.setOnClickListener(this);
		mAutoRotateRl.setOnClickListener(this);
		mAutoPlayRl.setOnClickListener(this);
		mSaveFileChangeRl.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// The switch is set to the inverse of the stored preference, not the switch's displayed
		// state.
		if(v == mAutoPlayRl){
			mAutoPlaySv.setChecked(PrefsUtil.getBooleanPrefs("flag_auto_play_next", true) ? false : true);
		}else if (v == mAutoRotateRl) {
			mAutoRotateSv.setChecked(PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true) ? false : true);
		}else if(v == mCleanZeromRl){
			cleanZeromFile();
		}else if(v == mAddSpaceBtn){
			handlerSpace(ONCE_HANDLE_SPACE);
		}else if(v == mReduceSpaceBtn){
			handlerSpace(-ONCE_HANDLE_SPACE);
		}else if(v == mSaveFileChangeRl) {
			switchSaveFile();
		}
	}

	private void switchSaveFile() {
		List<SDCardManager.SDCardInfo> sdcardPaths = SDCardManager.getExternalStorageDirectory();
		// With only one storage location there is nothing to switch to, so only a toast is shown.
		if(sdcardPaths.size() == 1){
			CommonUtil.showToast(this, R.string.card_switch_extcdcard_empty, Toast.LENGTH_SHORT);
			return;
		}
		String storageDefault = "", external = "";
		// If several entries share a type, the last path of each type wins.
		for(SDCardManager.SDCardInfo info : sdcardPaths){
			if (info.isExternal) {
				external = info.path;
			}else{
				storageDefault = info.path;
			}
		}
		final String internal = storageDefault;
		final String external1 = external;
		
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		View view = LayoutInflater.from(this).inflate(R.layout.include_switch_savefile, null);
		builder.setView(view);
		TextView iTv = null;
		// The external entry is marked only when it equals the current root; otherwise, including
		// when no root is stored, the internal entry is marked.
		if(external.equals(PrefsUtil.getStringPrefs("root_file_path", ""))){
			iTv = (TextView) view.findViewById(R.id.tv_external);
			iTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.sdcard, 0, R.drawable.ic_check_sel);
		}else{
			iTv = (TextView) view.findViewById(R.id.tv_internal);
			iTv.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.phone, 0, R.drawable.ic_check_sel);
		}
		final AlertDialog dialog = builder.show();
		view.findViewById(R.id.tv_internal).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                // Picking the current location only confirms success; picking the other one moves
                // files from the other path into it.
                if(PrefsUtil.getStringPrefs("root_file_path", "").equals(internal)){
                    CommonUtil.showToast(mContext, R.string.card_set_success, Toast.LENGTH_SHORT);
                }else{
                    moveSavedFile(external1, internal);
                }
            }
        });
		view.findViewById(R.id.tv_external).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if(PrefsUtil.getStringPrefs("root_file_path", "").equals(external1)){
                    CommonUtil.showToast(mContext, R.string.card_set_success, Toast.LENGTH_SHORT);
                }else{
                    moveSavedFile(internal,external1);
                }
            }
        });
	}

	/**
	 * The new root is saved and FileHelper re-initialized on the UI thread before the background
	 * move starts. The progress dialog cannot be canceled, and the labels refresh only after the
	 * move returns.
	 */
	private void moveSavedFile(final String localPath,final String targetPath) {
		new AsyncTask<Void, Void, Void>(){
			ProgressDialog dialog = null;
			@Override
			protected void onPreExecute() {
				super.onPreExecute();
				PrefsUtil.saveStringPrefs("root_file_path", targetPath);
				FileHelper.init();
				dialog = ProgressDialog.show(mContext, "", getString(R.string.card_moveing), true, false);
			}

			@Override
			protected void onPostExecute(Void aVoid) {
				super.onPostExecute(aVoid);
				if(dialog != null){
					dialog.dismiss();
				}
				CommonUtil.showToast(mContext, R.string.card_set_success, Toast.LENGTH_SHORT);
				initSpaceValue();
				mSaveFileTv.setText(targetPath);
			}

			@Override
			protected Void doInBackground(Void... params) {
                FileHelper.moveDir(localPath,targetPath);
				return null;
			}
		}.execute();
	}

	/** 扩大或缩小，字节为单位 */
	private void handlerSpace(int handleSpace) {
		long space = PrefsUtil.getLongPrefs("zerom_disk_count", Config.DEFLAUT_ZEROM_SPACE);
		if(handleSpace <= 0 && space <= ONCE_HANDLE_SPACE){
			CommonUtil.showToast(this, "为了观看流畅,请至少预留" + FileHelper.formatFileSize(space), Toast.LENGTH_SHORT);
		}else if(handleSpace >= 0 && space >= FileHelper.getAvailableDiskCount() - ONCE_HANDLE_SPACE){
			CommonUtil.showToast(this, "为了保障手机运行流畅,请保障手机剩余空间", Toast.LENGTH_SHORT);
		}else{
			PrefsUtil.saveLongPrefs("zerom_disk_count", space + handleSpace);
			initSpaceValue();
			// Analytics sizes are sent in whole megabytes.
			Analytics.getInstance().event("c0s", "incre:" + (handleSpace > 0 ? 1 : 0),
					"cs:" + (space + handleSpace)/1024/1024, "cus:" + FileHelper.getDirSize(new File(FileHelper.getOfflineDir()))/1024/1024);
		}
	}

	/**清除离线文件*/
	private void cleanZeromFile() {
		// The downloaded list is fetched before the dialog opens. On confirm, counts are logged
		// before anything is deleted, then each row is removed and the whole offline directory is
		// deleted.
		final List<ZeromVideo> videos = ZeromVideoDao.getInstance().getDownloadedList(true);
		AlertDialog.Builder builder = new AlertDialog.Builder(this);
		builder.setMessage("确定清空离线的视频吗?");
		builder.setPositiveButton("清空", new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				isClearData = true;
				Analytics.getInstance().event("scz", "s:" + ZeromVideoDao.getInstance().countOf(ZeromVideo.class), "c:" + FileHelper.getDirSize(new File(FileHelper.getOfflineDir())));
				for(ZeromVideo v : videos){
					ZeromVideoDao.getInstance().delete(v);
				}
				FileHelper.delete(FileHelper.getOfflineDir());
				initSpaceValue();
			}
		});
		builder.setNegativeButton(getString(R.string.action_cancel), null);
		builder.show();
	}

	@Override
	public void onChanged(View v, boolean checkState) {
		if(v == mAutoZeromSv){
		    PrefsUtil.saveBooleanPrefs("flag_auto_save_next", checkState);
			toggleZeromService(checkState);
			Analytics.getInstance().event("caz", "d:" + (checkState ? 0 : 1));
		}else if (v == mAutoPlaySv) {
		    PrefsUtil.saveBooleanPrefs("flag_auto_play_next", checkState);
			Analytics.getInstance().event("capp", "d:" + (checkState ? 0 : 1));
		}else if (v == mAutoRotateSv) {
		    PrefsUtil.saveBooleanPrefs("flag_pre_auto_rotate", checkState);
		}
	}

	private class CardChangeReceiver extends BroadcastReceiver{

		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals(Intent.ACTION_MEDIA_UNMOUNTED)){
				// When storage is unmounted, the root falls back to the default card path plus the
				// root suffix, and the labels refresh for the new location.
				PrefsUtil.saveStringPrefs("root_file_path", SDCardManager.getDefauleSDCardPath() + SDCardManager.getRootDirSuffix(false));
				initSpaceValue();
				mSaveFileTv.setText(PrefsUtil.getStringPrefs("root_file_path", ""));
			}
		}
	}

	/**
	 * Delegates to CommonUtil.hasJellyBean; initView uses it to show or hide the auto-play row.
	 */
	public static boolean previewable(){
		return CommonUtil.hasJellyBean();
	}
}
