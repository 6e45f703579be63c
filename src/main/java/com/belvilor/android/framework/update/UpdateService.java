/*
 * Checks a JSON update response for a newer app version, then downloads and installs the APK.
 * checkVersionSync parses through partnerVertion, which also stores the result in an instance
 * field, and returns it only when the remote version is higher than the installed one. startUpdate
 * reads that stored field, so a parse must happen first; it downloads the APK into the app files
 * dir, relays each download message to the caller's handler, and starts the installer on code 2.
 * preDownload builds a progress notification and updates it from those relayed messages.
 */
package com.belvilor.android.framework.update;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.widget.RemoteViews;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.download.FileDownload;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.io.File;

import org.json.JSONObject;

public class UpdateService{

	/**
	 * Replaced by every parse and null after a failed one; startUpdate reads it, and it keeps the
	 * parsed value even when checkVersionSync returns null.
	 */
	private PartnerVertion partnerVertion;

	/**
	 * The same file name serves as the download target and as the path in both install intents.
	 */
	private static final String INSTALL_APK_NAME = Config.CLIENT_TAG+".apk";
	private static UpdateService instance = null;
	
	/**
	 * Static, so the handler created in preDownload updates the most recently built notification.
	 */
	private static NotificationManager mNotificationManager;
	private static Notification mNotification;

	private UpdateService() {}

	/**
	 * Lazily creates the single instance; synchronized so concurrent first calls still share one
	 * object.
	 */
	public static synchronized UpdateService getInstance() {
		if (instance == null) {
			instance = new UpdateService();
		}
		return instance;
	}

	/**
	 * Parses the update response and returns it only if the remote version is newer than the installed one.
	 * @param result
	 * @return
	 */
	public PartnerVertion checkVersionSync(String result) {

		PartnerVertion pv = partnerVertion(result);

		if(pv == null) {
			return null;
		}
		
		// Strictly greater only: installed 12 and remote 12 returns null, while remote 13 returns
		// the parsed version.
		boolean isOK = compareVersion(Application.getInstance().getVersionCode(), pv.remoteVersionCode);
		
		if(!isOK) {
			pv = null;
		}

		return pv;
	}


	private PartnerVertion partnerVertion(String result) {
		// The field is replaced before parsing, so a failed parse leaves it null.
		partnerVertion = new PartnerVertion();
		try {
			JSONObject jsRoot =new JSONObject(result);
			// Expects a "soft" object holding url, version, min_version, description and
			// must-update; any missing or mistyped key throws, and the catch turns that into null.
			JSONObject softObject = jsRoot.getJSONObject("soft");

			partnerVertion.id = Config.PARTNER_ID;
			partnerVertion.appName = Config.CLIENT_TAG;
			partnerVertion.downloadUrl = softObject.getString("url");
			partnerVertion.remoteVersionCode = softObject.getInt("version");
			partnerVertion.remoteMinVersionCode = softObject.getInt("min_version");
			partnerVertion.description = softObject.getString("description");
			partnerVertion.mustUpdate = softObject.getBoolean("must-update");

		} catch (Exception e) {
			partnerVertion =  null;
			LogUtil.e(e);
		}
		return partnerVertion;
	}


	private boolean compareVersion(int installedVerCode,int remoteVersionCode){
		LogUtil.d("local version: "+installedVerCode+" ~~~~~~~~~~~ remote version: "+remoteVersionCode);
		return installedVerCode < remoteVersionCode;
	}

	/** 
	 * before the download, you should do some initialization.
	 */
	public void preDownload(Context context, int notificationLayout, final int progressBarId,
			final int notificationTvId, int imageViewId, int imageId, final String dFailed,
			final String dSuccess, String downloadStr, int iconId, Class clazz) {
		
		// Auto-cancel removes the notification once the user taps it.
		mNotification = new Notification(iconId, downloadStr, System.currentTimeMillis());
		mNotification.flags |= Notification.FLAG_AUTO_CANCEL;
		
		mNotificationManager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
		// Tapping opens the installer for the same path startUpdate downloads to.
		Intent intent = getInstallIntent(Application.getInstance().getFilesDir().getAbsolutePath() + File.separator + INSTALL_APK_NAME);
		PendingIntent pendingIntent = PendingIntent.getActivity(context, 0, intent,
				PendingIntent.FLAG_UPDATE_CURRENT);
		mNotification.contentIntent = pendingIntent;
		mNotification.contentView = new RemoteViews(context.getPackageName(), notificationLayout);

		// Maximum 100, so the arg1 relayed by the download is shown as a percentage.
		mNotification.contentView.setProgressBar(progressBarId, 100, 0, false);
		mNotification.contentView.setImageViewResource(imageViewId, imageId);
		mNotificationManager.notify(progressBarId, mNotification);
		startUpdate(new Handler() {
			@Override
            public void handleMessage(Message message) {
                // Codes 0 and 1 carry progress in arg1, 2 marks completion and 3 failure.
                if(message.what == 0 || message.what == 1) {
                    int progress = message.arg1;
                    mNotification.contentView.setProgressBar(progressBarId, 100, progress, false);
                }else if(message.what == 2){
                	mNotification.contentView.setProgressBar(progressBarId, 100, 100, false);
                	mNotification.contentView.setTextViewText(notificationTvId,dSuccess);
                } else if(message.what == 3) {
                	mNotification.contentView.setTextViewText(notificationTvId,dFailed);
                }

                // Re-posting with the same id, progressBarId, replaces the existing notification
                // instead of adding a new one.
                mNotificationManager.notify(progressBarId, mNotification);
            }
    	});

	}

	/**
	 * Send request to download. the main thread can use this fun.
	 * @param progressHandler
	 */
	public void startUpdate(final Handler progressHandler) {
		
		// Nothing is downloaded unless an earlier parse has succeeded.
		if(partnerVertion == null) {
			LogUtil.d("the partner's apk not find");
		} else {
			FileDownload fd = new FileDownload(Application.getInstance());
			final String localFilePath = Application.getInstance().getFilesDir().getAbsolutePath() + File.separator + INSTALL_APK_NAME;
			
			fd.download(partnerVertion.downloadUrl, INSTALL_APK_NAME, new Handler() {

				@Override
				public void handleMessage(Message msg) {
					if(progressHandler != null) {
						// A fresh Message copying only what and arg1 is sent, because the one
						// being dispatched cannot be sent again.
						Message pm = new Message();
						pm.what = msg.what;
						pm.arg1 = msg.arg1;
						progressHandler.sendMessage(pm);
					}
					// Code 2 from FileDownload marks a finished download and starts the installer
					// automatically.
					if(msg.what == 2) {
						install(localFilePath);
					}
				}

			});
		}

	}
	
	/**
	 * when the apk download finished, you can auto install it, if you want.
	 * @param localFilePath the apk's path.
	 */
	private void install(String localFilePath) {
		File file = new File(localFilePath);
		Intent intent = new Intent();
		// NEW_TASK is required because the activity is started from the application context, not
		// an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = FileHelper.getMIMEType(file);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, type);
		Application.getInstance().startActivity(intent);
	}
	
	
	/**
	 * Builds the same intent as install but returns it, so preDownload can wrap it in a
	 * PendingIntent.
	 */
	private Intent getInstallIntent(String localFilePath) {
		File file = new File(localFilePath);
		Intent intent = new Intent();
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setAction(Intent.ACTION_VIEW);
		String type = FileHelper.getMIMEType(file);
		Uri uri = Uri.fromFile(file);
		intent.setDataAndType(uri, type);
		return intent;
	}

}
