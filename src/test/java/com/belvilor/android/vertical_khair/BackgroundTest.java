package com.belvilor.android.vertical_khair;

import android.app.AlarmManager;
import android.app.Application;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.download.services.ZeromDownloadService;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.download.VideoExpireder;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.EventDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.dao.TransportDao;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.store.model.TransportVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.transport.TransportServerTask;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.components.EventFlushService;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.forcerecomm.ForceRecommImport;
import com.belvilor.android.vertical_khair.ui.LaunchActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.NaviTab;
import com.belvilor.backend.BackendServer;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.lang.reflect.Field;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.net.URLDecoder;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class BackgroundTest {

	private Application app;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		PrefsUtil.saveProfile("general_men");
	}

	/** page start/end events from using the main screen go to /m/log in batches of five and leave the table. */
	@Test
	public void pageEventsReachLogInBatchesAndLeaveTable() throws Exception {
		final int before = BackendServer.received().size();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class).setup();
		for (int i = 0; i < 3; i++) {
			main.pause().resume();
		}
		final String[] body = new String[1];
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				List<String> got = BackendServer.received();
				for (int i = before; i < got.size() && body[0] == null; i++) {
					body[0] = form(got.get(i), "events").contains("t:pe,") ? got.get(i) : null;
				}
				return body[0] != null;
			}
		});
		assertTrue(body[0].startsWith("POST "));
		assertTrue(form(body[0], "info").contains("a:" + Config.CLIENT_TAG + ","));
		String events = form(body[0], "events");
		String[] sent = events.split(";");
		assertTrue(sent.length >= 5);
		assertTrue(events, events.contains("t:ps,") && events.contains("refer:phome"));
		drain();
		for (Event e : EventDao.getInstance().getAll(Event.class)) {
			for (String s : sent) {
				assertFalse(s.equals(e.info));
			}
		}
	}

	/** with the log closed in config.xml nothing is sent; the events wait in the table. */
	@Test
	public void closedLogSendsNothing() throws Exception {
		boolean closed = Config.LOG_CLOSED;
		Config.LOG_CLOSED = true;
		try {
			int before = BackendServer.received().size();
			for (int i = 0; i < 5; i++) {
				Analytics.getInstance().event("i12closed", "n:" + i);
			}
			Analytics.getInstance().flush();
			drain();
			assertEquals(before, BackendServer.received().size());
			int kept = 0;
			for (Event e : EventDao.getInstance().getAll(Event.class)) {
				kept += e.info.startsWith("t:i12closed,") ? 1 : 0;
			}
			assertTrue(kept >= 5);
		} finally {
			Config.LOG_CLOSED = closed;
		}
	}

	/** the launch schedules EventFlushService every 3 min; the alarm flushes the cache and, on wifi, starts downloads. */
	@Test
	public void flushAlarmSendsEventsAndStartsDownloadsOnWifi() throws Exception {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		final ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return alarmFor(alarms, EventFlushService.class.getName()) != null;
			}
		});
		ShadowAlarmManager.ScheduledAlarm alarm = alarmFor(alarms, EventFlushService.class.getName());
		assertEquals(3 * 60 * 1000L, alarm.interval);
		drain();
		final int before = BackendServer.received().size();
		Analytics.getInstance().event("i12flush", "n:1");
		wifi(true);
		services();
		ShadowStatFs.registerStats(FileHelper.getRootDirectory(), 1000000, 500000, 500000);
		try {
			Robolectric.buildService(EventFlushService.class, shadowOf(alarm.operation).getSavedIntent()).create().startCommand(0, 1);
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return BackendServer.received().size() > before;
				}
			});
			assertTrue(form(BackendServer.received().get(BackendServer.received().size() - 1), "events").contains("t:i12flush,"));
			List<String> started = services();
			assertTrue(started.contains(ZeromLoadQueueService.class.getName()) || started.contains(KeepDownloadService.class.getName()));
		} finally {
			ShadowStatFs.reset();
		}
	}

	/** a connectivity change re-registers both alarms; on wifi it starts the downloads, off wifi it stops them. */
	@Test
	public void connectivityChangeStartsDownloadsOnWifiAndStopsThemOff() {
		wifi(true);
		services();
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> started = services();
		assertTrue(started.toString(), started.contains(ZeromLoadQueueService.class.getName())
				|| started.contains(KeepDownloadService.class.getName()));
		ShadowAlarmManager alarms = shadowOf((AlarmManager) app.getSystemService(Context.ALARM_SERVICE));
		assertNotNull(alarmFor(alarms, EventFlushService.class.getName()));
		assertNotNull(alarmFor(alarms, "waqu_ra_action"));

		wifi(false);
		while (shadowOf(app).getNextStoppedService() != null) {
		}
		app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
		shadowOf(Looper.getMainLooper()).idle();
		List<String> stopped = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStoppedService()) != null;) {
			stopped.add(i.getComponent().getClassName());
		}
		assertTrue(stopped.contains(ZeromDownloadService.class.getName()));
		assertTrue(stopped.contains(KeepDownloadService.class.getName()));
		List<String> offWifi = services();
		assertFalse(offWifi.toString(), offWifi.contains(ZeromLoadQueueService.class.getName())
				|| offWifi.contains(KeepDownloadService.class.getName()) || offWifi.contains(ZeromDownloadService.class.getName()));
	}

	/** an offline video the downloader finishes (after a wifi change) shows the red dot; the expirer's delete
	 *  refreshes Local; the force-import's topic broadcast re-syncs the liked topics. */
	@Test
	public void localBroadcastsRefreshMainScreen() throws Exception {
		ShadowStatFs.registerStats(FileHelper.getRootDirectory(), 1000000, 500000, 500000);
		TopicLike.doAction(TopicLike.ACTION_UNLIKE, "104");
		Topic music = TopicDao.getInstance().getForEq(Topic.class, "cid", "104");
		if (music != null) TopicDao.getInstance().delete(music); // a like another test left here would be synced back
		try {
			TopicLike.doAction(TopicLike.ACTION_LIKE, "103");
			final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			final NaviTab tab = (NaviTab) main.findViewById(R.id.v_navi_tab);
			wifi(true);
			services();
			app.sendBroadcast(new Intent(ConnectivityManager.CONNECTIVITY_ACTION));
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
						String c = i.getComponent().getClassName();
						if (c.equals(ZeromLoadQueueService.class.getName())) {
							Robolectric.buildService(ZeromLoadQueueService.class, i).create().startCommand(0, 1);
						} else if (c.equals(ZeromDownloadService.class.getName())) {
							Robolectric.buildService(ZeromDownloadService.class, i).create().startCommand(0, 1);
						}
					}
					return tab.getTipCount().length() > 0;
				}
			});
			ZeromVideo done = ZeromVideoDao.getInstance().getDownloadUnScanedList().get(0);
			assertEquals(String.valueOf(ZeromVideoDao.getInstance().getDownloadUnScanedList().size()), tab.getTipCount().toString());

			main.setSelectTab(MainActivity.TAB_LOCAL);
			shadowOf(Looper.getMainLooper()).idle();
			ListView local = (ListView) ((View) main.findViewById(R.id.v_empty_tip).getParent()).findViewById(R.id.video_list);
			assertTrue(wids(local).contains(done.wid));
			VideoExpireder.getInstance().delete(done);
			shadowOf(Looper.getMainLooper()).idle();
			assertFalse(wids(local).contains(done.wid));

			final View liked = main.findViewById(R.id.v_like_topic);
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return texts(liked).contains("搞笑");
				}
			});
			assertFalse(texts(liked).contains("音乐"));
			TopicLike.doAction(TopicLike.ACTION_LIKE, "104");
			app.sendBroadcast(new Intent(ForceRecommImport.ACTION_FORCE_TOPIC));
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return texts(liked).contains("音乐");
				}
			});
		} finally {
			ShadowStatFs.reset();
			TopicLike.doAction(TopicLike.ACTION_UNLIKE, "104");
		}
	}

	static List<String> wids(ListView list) {
		List<String> wids = new ArrayList<String>();
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (o instanceof Video) {
				wids.add(((Video) o).wid);
			}
		}
		return wids;
	}

	static List<String> texts(View v) {
		List<String> texts = new ArrayList<String>();
		if (v instanceof TextView) {
			texts.add(((TextView) v).getText().toString());
		} else if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts.addAll(texts(((ViewGroup) v).getChildAt(i)));
			}
		}
		return texts;
	}

	/** the SD card's unmount broadcast resets the storage root to the external storage directory. */
	@Test
	public void sdcardUnmountResetsRootPath() throws Exception {
		String root = PrefsUtil.getStringPrefs(FileHelper.ROOT_FILE_PATH, "");
		try {
			PrefsUtil.saveStringPrefs(FileHelper.ROOT_FILE_PATH, "/mnt/removed_card/vertical_khair");
			Intent unmounted = new Intent(Intent.ACTION_MEDIA_UNMOUNTED, Uri.parse("file:///mnt/removed_card"));
			// the manifest resolves it (scheme file); Robolectric's delivery drops <data> from manifest filters, so hand it on as the system does
			List<ResolveInfo> found = app.getPackageManager().queryBroadcastReceivers(unmounted, 0);
			assertEquals(1, found.size());
			((BroadcastReceiver) Class.forName(found.get(0).activityInfo.name).newInstance()).onReceive(app, unmounted);
			assertEquals(Environment.getExternalStorageDirectory().getAbsolutePath(), FileHelper.getRootDirectory());
		} finally {
			PrefsUtil.saveStringPrefs(FileHelper.ROOT_FILE_PATH, root);
		}
	}

	/** a video sent over a loopback socket is saved with its segments; sending it again is answered "already exists". */
	@Test
	public void transportSavesVideoAndRefusesSecondCopy() throws Exception {
		ShadowStatFs.registerStats(FileHelper.getRootDirectory(), 100000, 50000, 50000);
		final List<Integer> progress = new ArrayList<Integer>();
		TransportServerTask task = new TransportServerTask(new Handler(Looper.getMainLooper()) {
			public void handleMessage(Message msg) {
				progress.add(msg.what);
			}
		});
		task.start();
		String wid = "i12t" + System.nanoTime();
		try {
			assertEquals(0, send(task, wid));
			File seg0 = new File(FileHelper.getRealDownloadsDir() + wid + ".0");
			File seg1 = new File(FileHelper.getRealDownloadsDir() + wid + ".1");
			final String w = wid;
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return TransportDao.getInstance().getForEq(TransportVideo.class, "wid", w) != null;
				}
			});
			assertEquals(3000, seg0.length());
			assertEquals(1000, seg1.length());
			assertTrue(new File(FileHelper.getPreviewDir() + wid).exists());
			assertTrue(progress.contains(0) && progress.contains(1) && progress.contains(2));
			TransportVideo saved = TransportDao.getInstance().getForEq(TransportVideo.class, "wid", wid);
			assertNotNull(saved);
			assertEquals("i12 sent video", saved.title);
			assertEquals(4000, saved.fileSize);

			assertEquals(-200, send(task, wid));
			assertEquals(1, TransportDao.getInstance().getListForEq(TransportVideo.class, "wid", wid).size());
		} finally {
			task.stop();
			ShadowStatFs.reset();
		}
	}

	/** without room for the video the sender is told "no space" (-100) and nothing is saved. */
	@Test
	public void transportWithoutSpaceAnswersNoSpace() throws Exception {
		ShadowStatFs.registerStats(FileHelper.getRootDirectory(), 100000, 0, 0);
		TransportServerTask task = new TransportServerTask(new Handler(Looper.getMainLooper()));
		task.start();
		String wid = "i12n" + System.nanoTime();
		try {
			assertEquals(-100, send(task, wid));
			assertFalse(new File(FileHelper.getRealDownloadsDir() + wid + ".0").exists());
			assertNull(TransportDao.getInstance().getForEq(TransportVideo.class, "wid", wid));
		} finally {
			task.stop();
			ShadowStatFs.reset();
		}
	}

	/** Sends one video in the transport format (header, reply, segments) the way a nearby phone does; returns the reply. */
	static int send(TransportServerTask task, String wid) throws Exception {
		ServerSocket server = new ServerSocket(0, 1, InetAddress.getLoopbackAddress());
		Socket client = new Socket(InetAddress.getLoopbackAddress(), server.getLocalPort());
		task.accept(server.accept());
		server.close();
		DataOutputStream out = new DataOutputStream(client.getOutputStream());
		out.writeLong(7);
		out.writeUTF(wid);
		out.writeUTF("http://example/v/" + wid);
		out.writeUTF("http://example/i/" + wid + ".jpg");
		out.writeUTF("cat");
		out.writeUTF("i12 sent video");
		out.writeUTF("");
		out.writeLong(95);
		out.writeLong(4000);
		out.writeUTF("/sdcard/x/real_downloads/" + wid + ".0|/sdcard/x/real_downloads/" + wid + ".1");
		out.writeUTF("3000|1000");
		out.writeFloat(8.5f);
		out.writeUTF("preview/" + wid);
		out.writeInt(4);
		out.write(new byte[4]);
		out.writeInt(6);
		out.write(new byte[6]);
		out.flush();
		int reply = new DataInputStream(client.getInputStream()).readInt();
		if (reply == 0) {
			out.write(new byte[4000]);
			out.flush();
		}
		client.close();
		return reply;
	}

	void wifi(boolean on) {
		NetworkInfo info = on ? ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_WIFI, 0, true, true)
				: ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, ConnectivityManager.TYPE_MOBILE, 0, true, true);
		shadowOf((ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(info);
	}

	/** Drains the services started so far; returns their class names. */
	List<String> services() {
		List<String> names = new ArrayList<String>();
		for (Intent i; (i = shadowOf(app).getNextStartedService()) != null;) {
			names.add(i.getComponent().getClassName());
		}
		return names;
	}

	static ShadowAlarmManager.ScheduledAlarm alarmFor(ShadowAlarmManager alarms, String target) {
		for (ShadowAlarmManager.ScheduledAlarm a : alarms.getScheduledAlarms()) {
			Intent i = a.operation == null ? null : shadowOf(a.operation).getSavedIntent();
			if (i != null && (target.equals(i.getAction()) || i.getComponent() != null && target.equals(i.getComponent().getClassName()))) {
				return a;
			}
		}
		return null;
	}

	/** Waits for the sends Analytics has queued. */
	static void drain() throws Exception {
		Field f = Analytics.class.getDeclaredField("insertExecutor");
		f.setAccessible(true);
		((ExecutorService) f.get(Analytics.getInstance())).submit(new Runnable() {
			public void run() {
			}
		}).get();
	}

	static String form(String received, String name) {
		String body = received.substring(received.indexOf(' ', received.indexOf(' ') + 1) + 1);
		for (String kv : body.split("&")) {
			if (kv.startsWith(name + "=")) {
				try {
					return URLDecoder.decode(kv.substring(name.length() + 1), "UTF-8");
				} catch (java.io.UnsupportedEncodingException e) {
					throw new AssertionError(e);
				}
			}
		}
		return "";
	}
}
