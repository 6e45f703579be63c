package com.belvilor.android.vertical_khair;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.components.FetchHardwaredecoderTask;
import com.belvilor.android.vertical_khair.config.Settings;
import com.belvilor.android.vertical_khair.feedback.Feedback;
import com.belvilor.android.vertical_khair.feedback.FbMessage;
import com.belvilor.android.vertical_khair.feedback.FbMessageSession;
import com.belvilor.android.vertical_khair.feedback.FeedbackDao;
import com.belvilor.android.vertical_khair.ui.CommonWebviewActivity;
import com.belvilor.android.vertical_khair.ui.FeedbackActivity;
import com.belvilor.android.vertical_khair.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_khair.ui.FeedbackSessionActivity;
import com.belvilor.android.vertical_khair.ui.LaunchActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.SettingsActivity;
import com.belvilor.android.vertical_khair.utils.UpdateUtil;
import com.belvilor.backend.BackendServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.RandomAccessFile;
import java.net.URLDecoder;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Settings, update check, feedback centre/send/conversation/polling/pending upload, bubble, remote settings, web page. */
@RunWith(AppTestRunner.class)
public class SettingsFeedbackTest {

	private static final long MB = 1024 * 1024;
	private Intent mStarted;

	private static Context app() {
		return RuntimeEnvironment.getApplication();
	}

	private static void idle() {
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static MainActivity main() {
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		idle();
		return main;
	}

	/** Me tab → the row → the screen it starts, built from that intent (kept in mStarted). */
	private <T extends Activity> T fromMe(MainActivity main, int row, Class<T> cls) {
		main.findViewById(R.id.tv_tab_me).performClick();
		idle();
		main.findViewById(row).performClick();
		mStarted = next(cls);
		return Robolectric.buildActivity(cls, mStarted).setup().get();
	}

	private static Intent next(Class<?> cls) {
		Intent it;
		while ((it = shadowOf((android.app.Application) app()).getNextStartedActivity()) != null) {
			if (it.getComponent() != null && cls.getName().equals(it.getComponent().getClassName())) {
				return it;
			}
		}
		throw new AssertionError("not started: " + cls.getSimpleName());
	}

	private static void wifi() {
		ConnectivityManager cm = (ConnectivityManager) app().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	/** Fills and sends the feedback form as the centre starts it; returns the finished screen. */
	private static FeedbackActivity send(Intent intent, String contact, String info) {
		ActivityController<FeedbackActivity> c = Robolectric.buildActivity(FeedbackActivity.class, intent).setup();
		final FeedbackActivity f = c.get();
		((EditText) f.findViewById(R.id.et_fb_contact)).setText(contact);
		((EditText) f.findViewById(R.id.et_fb_content)).setText(info);
		f.findViewById(R.id.btn_action).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return f.isFinishing();
			}
		});
		c.destroy();
		return f;
	}

	private static FeedbackActivity send(String info) {
		return send(new Intent(app(), FeedbackActivity.class).putExtra("refer", "pfpoint"), "", info);
	}

	private static boolean kept(String info) {
		for (Feedback fb : FeedbackDao.getInstance().getAll(Feedback.class)) {
			if (info.equals(fb.info)) {
				return true;
			}
		}
		return false;
	}

	private static int sessionWith(final ListView lv, final String info) {
		final int[] pos = {-1};
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (int i = 0; lv.getAdapter() != null && i < lv.getAdapter().getCount(); i++) {
					Object o = lv.getAdapter().getItem(i);
					if (o instanceof FbMessageSession && ((FbMessageSession) o).message.contains(info)) {
						pos[0] = i;
					}
				}
				return pos[0] >= 0;
			}
		});
		return pos[0];
	}

	private static AlertDialog dialog(final String title) {
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
				return d != null && title.equals(String.valueOf(shadowOf(d).getTitle()));
			}
		});
		return ShadowAlertDialog.getLatestAlertDialog();
	}

	private static Notification notified(final String text) {
		final NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		final Notification[] n = new Notification[1];
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (Notification x : shadowOf(nm).getAllNotifications()) {
					if (x.tickerText != null && x.tickerText.toString().contains(text)) {
						n[0] = x;
					}
				}
				return n[0] != null;
			}
		});
		return n[0];
	}

	// ---- settings ----

	@Test
	public void togglesPersistAndAutoDownloadStartsTheQueue() {
		wifi();
		KeepVideoDao.getInstance().deleteAll(KeepVideo.class); // kept videos waiting for download would go first
		PrefsUtil.saveBooleanPrefs("flag_auto_save_next", false);
		SettingsActivity s = fromMe(main(), R.id.v_settings, SettingsActivity.class);
		while (shadowOf((android.app.Application) app()).getNextStartedService() != null) ;
		View sv = s.findViewById(R.id.sv_auto_zerom);
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0, 0, 0));
		sv.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 1000, 0, 0));
		assertTrue(PrefsUtil.getBooleanPrefs("flag_auto_save_next", false));
		assertEquals(ZeromLoadQueueService.class.getName(),
				shadowOf((android.app.Application) app()).getNextStartedService().getComponent().getClassName());
		s.findViewById(R.id.rl_auto_play).performClick();
		s.findViewById(R.id.rl_auto_rotate_screen).performClick();
		assertFalse(PrefsUtil.getBooleanPrefs("flag_auto_play_next", true));
		assertFalse(PrefsUtil.getBooleanPrefs("flag_pre_auto_rotate", true));
	}

	@Test
	public void spaceButtonsMoveTheBarAndKeepAMinimum() throws Exception {
		ShadowStatFs.registerStats(FileHelper.getRootDirectory(), 2 * 1024 * 1024, 2 * 1024 * 1024, 2 * 1024 * 1024);
		PrefsUtil.saveLongPrefs("zerom_disk_count", 300 * MB);
		File f = new File(FileHelper.getOfflineDir(), "i9-space.0");
		f.getParentFile().mkdirs();
		RandomAccessFile r = new RandomAccessFile(f, "rw");
		r.setLength(150 * MB);
		r.close();
		try {
			SettingsActivity s = fromMe(main(), R.id.v_settings, SettingsActivity.class);
			ProgressBar bar = (ProgressBar) s.findViewById(R.id.pb_offline_space_bar);
			assertEquals(50, bar.getSecondaryProgress());
			s.findViewById(R.id.btn_add_space).performClick();
			assertEquals(400 * MB, PrefsUtil.getLongPrefs("zerom_disk_count", 0));
			assertEquals(37, bar.getSecondaryProgress());
			s.findViewById(R.id.btn_reduce_space).performClick();
			s.findViewById(R.id.btn_reduce_space).performClick();
			s.findViewById(R.id.btn_reduce_space).performClick();
			assertEquals(100 * MB, PrefsUtil.getLongPrefs("zerom_disk_count", 0));
			s.findViewById(R.id.btn_reduce_space).performClick();
			assertEquals(100 * MB, PrefsUtil.getLongPrefs("zerom_disk_count", 0));
			assertTrue(ShadowToast.getTextOfLatestToast().startsWith("为了观看流畅"));
		} finally {
			f.delete();
		}
	}

	@Test
	public void clearingOfflineVideosEmptiesTheLocalTab() throws Exception {
		ZeromVideo v = new ZeromVideo();
		v.wid = "i9-clear";
		v.title = "offline video";
		ZeromVideoDao.getInstance().save(v);
		File f = new File(FileHelper.getOfflineDir(), "i9-clear.0");
		f.getParentFile().mkdirs();
		f.createNewFile();
		MainActivity main = main();
		main.findViewById(R.id.tv_tab_offline).performClick();
		idle();
		View empty = main.findViewById(R.id.v_empty_tip);
		assertEquals(View.GONE, empty.getVisibility());

		SettingsActivity s = fromMe(main, R.id.v_settings, SettingsActivity.class);
		s.findViewById(R.id.rl_clean_zerom).performClick();
		AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("确定清空离线的视频吗?", shadowOf(d).getMessage().toString());
		d.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		idle();
		assertFalse(f.exists());
		s.finish();
		shadowOf(main).receiveResult(mStarted, shadowOf(s).getResultCode(), shadowOf(s).getResultIntent());
		assertEquals(View.VISIBLE, empty.getVisibility());
	}

	@Test
	public void noSecondCardToSwitchToAndCardRemovalResetsTheSaveFolder() {
		SettingsActivity s = fromMe(main(), R.id.v_settings, SettingsActivity.class);
		s.findViewById(R.id.rl_savefile_change).performClick();
		assertEquals(s.getString(R.string.card_switch_extcdcard_empty), ShadowToast.getTextOfLatestToast());
		PrefsUtil.saveStringPrefs("root_file_path", "/mnt/removed/card");
		app().sendBroadcast(new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/removed/card")));
		idle();
		String def = android.os.Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + Config.PACKAGE_ID;
		assertEquals(def, PrefsUtil.getStringPrefs("root_file_path", ""));
		assertEquals(def, ((TextView) s.findViewById(R.id.tv_savefile)).getText().toString());
	}

	// ---- update ----

	@Test
	public void newerVersionOffersTheDialogThenDownloadsAndInstalls() {
		MainActivity main = main();
		dialog("升级提示").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
		Intent install = null;
		long end = System.currentTimeMillis() + 10000;
		while (install == null && System.currentTimeMillis() < end) {
			idle();
			Intent it = shadowOf((android.app.Application) app()).getNextStartedActivity();
			if (it != null && Intent.ACTION_VIEW.equals(it.getAction())) {
				install = it;
			}
		}
		File apk = new File(app().getFilesDir(), Config.CLIENT_TAG + ".apk");
		assertEquals(Uri.fromFile(apk), install.getData());
		assertEquals(262144, apk.length());
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertTrue(shadowOf(nm).getNotification(R.id.down_pb) != null);
		assertFalse(main.isFinishing());
	}

	@Test
	public void mustUpdateClosesTheScreenOnCancel() {
		PackageInfo pi = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		pi.versionCode = 0; // below the stand-in's min_version
		MainActivity main = main();
		dialog("升级提示").getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
		idle();
		assertTrue(main.isFinishing());
	}

	@Test
	public void noDialogWhenTheInstalledVersionIsNotOlder() {
		PackageInfo pi = shadowOf(app().getPackageManager()).getInternalMutablePackageInfo(app().getPackageName());
		pi.versionCode = 461;
		Activity a = Robolectric.buildActivity(SettingsActivity.class).setup().get();
		UpdateUtil.checkBackgroundDate(a, true);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return "当前已经是最新版本".equals(ShadowToast.getTextOfLatestToast());
			}
		});
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	// ---- feedback ----

	@Test
	public void centerShowsMySessionsAndTheFaqPage() {
		String info = "i9-center-" + System.nanoTime();
		send(info);
		FeedbackCenterActivity c = fromMe(main(), R.id.v_feedback, FeedbackCenterActivity.class);
		sessionWith((ListView) c.findViewById(R.id.lv_fb_reply_list), info);
		WebView faq = (WebView) c.findViewById(R.id.fb_common_webview);
		assertEquals("http://www.vendor.example/help/faq_general_video_1.2.2.html", shadowOf(faq).getLastLoadedUrl());
	}

	@Test
	public void badContactIsRefusedAGoodOneIsSentAndListed() {
		FeedbackCenterActivity c = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
		c.findViewById(R.id.view_feedback).performClick();
		Intent fi = shadowOf(c).getNextStartedActivityForResult().intent;
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class, fi).setup().get();
		((EditText) f.findViewById(R.id.et_fb_contact)).setText("not-a-contact");
		((EditText) f.findViewById(R.id.et_fb_content)).setText("text");
		f.findViewById(R.id.btn_action).performClick();
		assertEquals(c.getString(R.string.contact_bad_format), ShadowToast.getTextOfLatestToast());
		assertFalse(f.isFinishing());

		String info = "i9-send-" + System.nanoTime();
		f = send(fi, "13800138000", info);
		assertEquals(Activity.RESULT_OK, shadowOf(f).getResultCode());
		assertEquals("13800138000", PrefsUtil.getStringPrefs("flag_feedback_contact", ""));
		assertFalse(kept(info));
		shadowOf(c).receiveResult(fi, Activity.RESULT_OK, null);
		sessionWith((ListView) c.findViewById(R.id.lv_fb_reply_list), info);
	}

	@Test
	public void sessionListsItsMessagesAndSendsAReply() {
		String info = "i9-session-" + System.nanoTime();
		send(info);
		FeedbackCenterActivity c = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
		ListView lv = (ListView) c.findViewById(R.id.lv_fb_reply_list);
		int p = sessionWith(lv, info);
		lv.performItemClick(null, p, p);
		Intent si = shadowOf(c).getNextStartedActivityForResult().intent;
		final FeedbackSessionActivity s = Robolectric.buildActivity(FeedbackSessionActivity.class, si).setup().get();
		final ListView ml = (ListView) s.findViewById(R.id.lv_fb_reply_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return ml.getAdapter().getCount() == 2;
			}
		});
		assertEquals(info, ((FbMessage) ml.getAdapter().getItem(0)).message);
		((EditText) s.findViewById(R.id.et_fb_reply_content)).setText("a reply");
		s.findViewById(R.id.btn_fb_send).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return s.isFinishing();
			}
		});
		final ListView again = (ListView) Robolectric.buildActivity(FeedbackSessionActivity.class, si).setup().get()
				.findViewById(R.id.lv_fb_reply_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return again.getAdapter().getCount() == 4;
			}
		});
		assertEquals("a reply", ((FbMessage) again.getAdapter().getItem(2)).message);
	}

	// ---- polling, pending upload ----

	@Test
	public void pollingAfterASendStoresPresetsAndNotifiesTheReplies() {
		send("i9-poll-" + System.nanoTime());
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		Notification n = notified("回复了");
		Intent open = shadowOf(n.contentIntent).getSavedIntent();
		assertEquals(FeedbackCenterActivity.class.getName(), open.getComponent().getClassName());
		assertEquals(1, open.getIntExtra("poll_push_message", 0));
		FeedbackCenterActivity centre = Robolectric.buildActivity(FeedbackCenterActivity.class, open).setup().get();
		centre.onBackPressed();
		PrefsUtil.saveProfile("general_men");
		final int before = BackendServer.received().size();
		Robolectric.buildActivity(LaunchActivity.class, shadowOf(centre).getNextStartedActivity()).setup();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (String got : BackendServer.received().subList(before, BackendServer.received().size())) {
					if (URLDecoder.decode(got).matches("(?s).*t:lh,[^;]*refer:ppm.*")) return true;
				}
				return false;
			}
		});
		assertTrue(PrefsUtil.getStringPrefs("flag_fetch_feedback_info", "").contains("appPreset"));
		FeedbackActivity f = Robolectric.buildActivity(FeedbackActivity.class).setup().get();
		assertEquals(3, ((android.view.ViewGroup) f.findViewById(R.id.llv_preset_info)).getChildCount());
	}

	@Test
	public void theAlarmRunsTheHandlerConfigXmlNames() {
		send("i9-alarm-" + System.nanoTime());
		Settings.registMessagePolling(app());
		ShadowAlarmManager am = shadowOf((AlarmManager) app().getSystemService(Context.ALARM_SERVICE));
		ShadowAlarmManager.ScheduledAlarm alarm = am.getNextScheduledAlarm();
		assertEquals(Config.POLLING_INTERVAL, alarm.interval);
		try {
			alarm.operation.send();
		} catch (Exception e) {
			throw new AssertionError(e);
		}
		notified("回复了");
	}

	@Test
	public void openCentreIsRefreshedInsteadOfNotified() {
		FeedbackCenterActivity c = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
		final View loading = c.findViewById(R.id.lsv_load_fb_center).findViewById(R.id.pb_loading);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return loading.getVisibility() != View.VISIBLE;
			}
		});
		String info = "i9-top-" + System.nanoTime();
		send(info);
		ShadowLooper.idleMainLooper(60, TimeUnit.SECONDS);
		sessionWith((ListView) c.findViewById(R.id.lv_fb_reply_list), info);
		NotificationManager nm = (NotificationManager) app().getSystemService(Context.NOTIFICATION_SERVICE);
		assertEquals(0, shadowOf(nm).getAllNotifications().size());
	}

	@Test
	public void feedbackSentWhileUnreachableIsKeptAndSentOnNetworkChange() {
		final String info = "i9-offline-" + System.nanoTime();
		BackendServer.setUnreachable(true);
		try {
			send(info);
		} finally {
			BackendServer.setUnreachable(false);
		}
		assertTrue(kept(info));
		app().sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return !kept(info);
			}
		});
		FeedbackCenterActivity c = Robolectric.buildActivity(FeedbackCenterActivity.class).setup().get();
		sessionWith((ListView) c.findViewById(R.id.lv_fb_reply_list), info);
	}

	// ---- bubble, remote settings, web page, decoder list ----

	@Test
	public void bubbleShowsTheReplyCountAndOpensTheCentreMuteToggles() {
		send("i9-bubble-" + System.nanoTime());
		MainActivity main = main();
		View bubble = main.mFloatingWin.getBubbleIv();
		final TextView tip = (TextView) ((View) bubble.getParent()).findViewById(R.id.tv_tip_size);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return tip.getVisibility() == View.VISIBLE;
			}
		});
		assertTrue(Integer.parseInt(tip.getText().toString()) >= 1);

		assertTrue(PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true));
		main.mFloatingWin.getMuteIv().performClick();
		assertFalse(PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true));

		bubble.performClick();
		next(FeedbackCenterActivity.class);
		assertEquals(View.GONE, tip.getVisibility());
	}

	@Test
	public void remoteSettingsSetThePreviewMute() {
		PrefsUtil.saveStringPrefs("app_profile", "general_men");
		PrefsUtil.saveBooleanPrefs("flag_pre_view_mute", false);
		Settings.refreshData();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return PrefsUtil.getBooleanPrefs("flag_pre_view_mute", false);
			}
		});
	}

	@Test
	public void webPageShowsTheMessageUrl() {
		Message msg = new Message();
		msg.id = 9;
		msg.title = "i9 page";
		msg.url = "http://www.vendor.example/help/i9.html";
		CommonWebviewActivity.invoke(Robolectric.buildActivity(Activity.class).setup().get(), msg);
		CommonWebviewActivity w = Robolectric.buildActivity(CommonWebviewActivity.class, next(CommonWebviewActivity.class)).setup().get();
		WebView web = (WebView) w.findViewById(R.id.zhi_webview);
		assertEquals(msg.url, shadowOf(web).getLastLoadedUrl());
		assertTrue(web.getSettings().getJavaScriptEnabled());
		assertEquals("i9 page", ((TextView) w.findViewById(R.id.tv_title_content)).getText().toString());
	}

	@Test
	public void hardwareDecoderWhitelistIsStored() {
		new FetchHardwaredecoderTask().execute();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return "MI 2,Nexus 5,SM-G9008".equals(PrefsUtil.getStringPrefs("hardware_decoder_white_list", ""));
			}
		});
	}
}
