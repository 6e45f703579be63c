/*
 * Builds the video tip notification in two forms: a big-picture notification with play and save
 * actions for API 16 and later, and a custom-view notification for older versions. Both load the
 * thumbnail on a worker thread that the caller joins, so the caller blocks until the image is
 * decoded or its download fails. Both use generalContentView for the collapsed layout. Taps and
 * actions open LaunchActivity with the video's wid, the action and a source tag as extras.
 */
package com.belvilor.android.vertical_khair.components;

import android.annotation.TargetApi;
import android.app.Notification;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.text.Html;
import android.view.View;
import android.widget.RemoteViews;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.image.ImageCache;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.LaunchActivity;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.net.URL;

public class NotificationHelp {

	/**
	 * Incremented for every PendingIntent built, so each gets its own request code. With a shared
	 * code and equal intents, FLAG_UPDATE_CURRENT would make the play and save actions reuse one
	 * PendingIntent and overwrite its extras.
	 */
	public static int REQUEST_CODE = 0;
	public static final String ACTION_SAVE = "ac_save";
	public static final String ACTION_PLAY = "ac_play";
	public static final String NOTIFICATION_EXTRA = "notification_extra";
	public static final String NOTIFICATION_ACTION_KEY = "notification_action_key";
	public static final String NOTIFICATION_REFER = "notification_refer";

	private static PendingIntent getPendingIntent(Video video, String action,String refer) {
		Intent intent = new Intent();
		intent.setClass(Application.getInstance(), LaunchActivity.class);
		intent.putExtra(NOTIFICATION_REFER, refer);
		intent.putExtra(NOTIFICATION_EXTRA, video.wid);
		intent.putExtra(NOTIFICATION_ACTION_KEY, action);
		return PendingIntent.getActivity(Application.getInstance(), REQUEST_CODE++, intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	@TargetApi(16)
	public static Notification getBigViewNotification(final Context context, final Video video) {
        final Notification.Builder builder = new Notification.Builder(context);

        try {
			// The image work runs on its own thread because the fallback reads from a URL, which
			// Android forbids on the main thread; join makes this method wait for it.
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					 builder.setSmallIcon(R.drawable.app_icon);
					 builder.setTicker(context.getResources().getString(R.string.app_name));
					 builder.setContentTitle(Html.fromHtml(video.title));
					 builder.setAutoCancel(true);

					 Bitmap videoBitmap = null;
					 try {
						 // Tries the disk cache first, using the file named by the image URL's
						 // hash key plus a ".0" suffix. It downloads bigImgUrl only when decoding
						 // that file yields null.
						 File img = new File(FileHelper.getImagesDir(), ImageCache.hashKeyForDisk(ImageUtil.getImgUrl(video)) + ".0");
						 videoBitmap = BitmapFactory.decodeFile(img.getPath());
						 if (videoBitmap == null) {
							 videoBitmap = BitmapFactory.decodeStream((InputStream)new URL(video.bigImgUrl).getContent());
						 }
					 } catch (IOException e) {
						 // After an IOException the bitmap stays null, so the notification gets no
						 // picture and no big-picture style.
						 e.printStackTrace();
					 }
					 RemoteViews contentView = generalContentView(context, video, videoBitmap);
				     builder.setContent(contentView);
					 if (videoBitmap != null) {
						 Notification.BigPictureStyle bigPictureStyle = new Notification.BigPictureStyle().bigPicture(videoBitmap);
						 builder.setStyle(bigPictureStyle);
					 }
					 // Both actions carry the refer tag "pnov", and each call builds a separate
					 // PendingIntent with a new request code.
					 builder.addAction(R.drawable.ic_push_play, "立即观看", getPendingIntent(video, ACTION_PLAY,"pnov"));
					 builder.addAction(R.drawable.ic_push_archive, "添加到保存", getPendingIntent(video, ACTION_SAVE,"pnov"));
				}
			});
			thread.start();
			thread.join();
		} catch (Exception ex) {
			ex.printStackTrace();
		}

        // By the time join has returned, the worker thread has ended, so its setter calls are done
        // before build.
        Notification notification = builder.build();
        // Defaults are set on the built object, adding sound and lights. The content intent opens
        // the play action when the body is tapped.
        notification.defaults =  Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.contentIntent = getPendingIntent(video, ACTION_PLAY,"pnov");
	    return notification;
    }

	public static Notification getCustomNotification(final Context context, final Video video) {
		// The pre-API-16 path uses the legacy constructor with the app name as ticker, plus the
		// auto-cancel flag so a tap dismisses it.
		final Notification notification = new Notification(R.drawable.app_icon, context.getResources().getString(R.string.app_name), System.currentTimeMillis());
		notification.defaults =  Notification.DEFAULT_SOUND | Notification.DEFAULT_LIGHTS;
		notification.flags = Notification.FLAG_AUTO_CANCEL;
		try {
			Thread thread = new Thread(new Runnable() {
				@Override
				public void run() {
					 Bitmap videoBitmap = null;
					 try {
						 File img = new File(FileHelper.getImagesDir(), ImageCache.hashKeyForDisk(ImageUtil.getImgUrl(video)) + ".0");
						 videoBitmap = BitmapFactory.decodeFile(img.getPath());
						 if (videoBitmap == null) {
							 videoBitmap = BitmapFactory.decodeStream((InputStream)new URL(video.bigImgUrl).getContent());
						 }
					 } catch (IOException e) {
						 e.printStackTrace();
					 }
					 RemoteViews contentView = generalContentView(context, video, videoBitmap);
					 notification.contentView = contentView;
				}
			});
			thread.start();
			thread.join();
		} catch (Exception ex) {
			ex.printStackTrace();
		}
		// Unlike the big-picture form, this tap intent carries the refer tag "pnlv".
		notification.contentIntent = getPendingIntent(video, ACTION_PLAY,"pnlv");
		return notification;
	}

	/**
	 * Fills the shared collapsed layout. A null bitmap leaves the layout's default image. The
	 * cached badge is made visible only when FileHelper.downloadVideo returns true for the wid,
	 * and it is never hidden here.
	 */
	private static RemoteViews generalContentView(Context context, Video video, Bitmap bmp) {
		RemoteViews contentView = new RemoteViews(context.getPackageName(), R.layout.include_notification);
		if (bmp != null) {
			contentView.setImageViewBitmap(R.id.notification_image, bmp);
		}

	    contentView.setTextViewText(R.id.notification_title, context.getResources().getText(R.string.app_name));
	    contentView.setTextViewText(R.id.notification_text, Html.fromHtml(video.title));
	    if(FileHelper.downloadVideo(video.wid)){
	    	contentView.setViewVisibility(R.id.notification_cached, View.VISIBLE);
	    }
		return contentView;
	}
}
