package com.belvilor.android.vertical_khair;

import android.app.AlertDialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.Application;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.view.View;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.vertical_khair.content.PlaylistContent;
import org.robolectric.android.controller.ActivityController;
import com.belvilor.android.framework.download.services.KeepDownloadService;
import com.belvilor.android.framework.download.services.ZeromDownloadService;
import com.belvilor.android.framework.download.services.ZeromLoadQueueService;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.dao.ScanVideoDao;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.PlayListActivity;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.PlayUrl;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_khair.ui.HistoryActivity;
import com.belvilor.android.vertical_khair.ui.KeepedActivity;
import com.belvilor.android.vertical_khair.ui.LaunchActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.share.Sharer;
import com.tencent.tauth.Tencent;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowNotificationManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class KeepTest {

	private static final String FILES = "http://video.example/files/video/";
	private Application app;
	private NetworkInfo savedNetwork;

	@Before
	public void setUp() {
		app = RuntimeEnvironment.getApplication();
		savedNetwork = cm().getActiveNetworkInfo();
		PrefsUtil.saveProfile("general_men");
	}

	@After
	public void tearDown() {
		DownloadHelper.getInstance().stop();
		shadowOf(cm()).setActiveNetworkInfo(savedNetwork);
	}

	// keep "as file" on wifi downloads from the stand-in into real_downloads/, the kept screen shows it done
	@Test
	public void keepAsFileOnWifiDownloadsIntoKeptFolderAndKeptScreenShowsIt() {
		String wid = "i7-file-" + System.nanoTime();
		history(wid, "keep me as file", "v0004.mp4", 0);
		wifi();
		HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		row(his, R.id.sov_favorite_list, wid).findViewById(R.id.img_offline).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		runService(KeepDownloadService.class);
		final String w = wid;
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", w);
				return kv.downloadStatus == 3 && FileHelper.downloadRealDownVideo(w);
			}
		});
		assertEquals(256000, FileHelper.getVideoLength(wid, FileHelper.getRealDownloadsDir()));
		assertEquals(2, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid).keepDownload);

		KeepedActivity keeped = Robolectric.buildActivity(KeepedActivity.class).setup().get();
		View kr = row(keeped, R.id.play_list, wid);
		assertEquals(app.getString(R.string.video_downloaded, FileHelper.formatFileSize(256000)),
				((TextView) kr.findViewById(R.id.tv_offline)).getText().toString());
		ListView list = (ListView) keeped.findViewById(R.id.play_list);
		list.performItemClick(kr, pos(list, wid), 0);
		assertEquals(PlayActivity.class.getName(), shadowOf(keeped).getNextStartedActivity().getComponent().getClassName());
	}

	// keep "as link" stores the KeepVideo without a file and starts no download
	@Test
	public void keepAsLinkStoresWithoutFile() {
		String wid = "i7-link-" + System.nanoTime();
		history(wid, "keep me as link", "v0005.mp4", 0);
		wifi();
		HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		View r = row(his, R.id.sov_favorite_list, wid);
		r.findViewById(R.id.img_offline).performClick();
		dialog().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid);
		assertEquals(0, kv.keepDownload);
		assertFalse(FileHelper.downloadVideo(wid));
		assertNull(startedService(KeepDownloadService.class));
		assertEquals(app.getString(R.string.video_keeped),
				((TextView) row(his, R.id.sov_favorite_list, wid).findViewById(R.id.tv_offline)).getText().toString());
	}

	// a download under 100 KB is marked failed and retried until tryCount passes 3; the kept screen retries, then pauses it
	@Test
	public void shortDownloadIsMarkedFailedAndRetriedFromKeptScreen() {
		final String wid = "i7-short-" + System.nanoTime();
		KeepVideo kv = new KeepVideo(history(wid, "cut short", "cut_short.mp4", 0));
		kv.keepDownload = 0;
		KeepVideoDao.getInstance().save(kv);
		wifi();
		KeepedActivity keeped = Robolectric.buildActivity(KeepedActivity.class).setup().get();
		row(keeped, R.id.play_list, wid).findViewById(R.id.img_offline).performClick();
		runService(KeepDownloadService.class);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid).tryCount == 4;
			}
		});
		shadowOf(cm()).setActiveNetworkInfo(savedNetwork);
		shadowOf(android.os.Looper.getMainLooper()).idle();
		DownloadHelper.getInstance().stop();
		kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid);
		assertEquals(4, kv.downloadStatus);
		assertFalse(FileHelper.downloadVideo(wid));
		assertEquals(app.getString(R.string.video_download_failed), offlineText(keeped, R.id.play_list, wid));

		wifi();
		View icon = row(keeped, R.id.play_list, wid).findViewById(R.id.img_offline);
		shadowOf(app).clearStartedServices();
		icon.performClick();
		Intent retry = startedService(KeepDownloadService.class);
		assertEquals(wid, ((KeepVideo) retry.getSerializableExtra("extra_download")).wid);
		assertEquals(app.getString(R.string.video_downing), offlineText(keeped, R.id.play_list, wid));
		row(keeped, R.id.play_list, wid).findViewById(R.id.img_offline).performClick();
		assertEquals(2, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid).downloadStatus);
	}

	// the offline queue (td1.json) fills ZeromVideoDao, ZeromDownloadService fetches into videos/, main screen's local tab and red dot
	@Test
	public void offlineQueueFetchesVideosIntoLocalTab() {
		PrefsUtil.saveStringPrefs("mac", "i7q" + System.nanoTime());
		TopicLike.doAction(1, "109");
		ZeromVideoDao.getInstance().deleteAll(ZeromVideo.class);
		final MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		wifi();
		WaquApplication.getInstance().mHandler.sendEmptyMessage(WaquApplication.WHAT_REQUEST_TD);
		runService(ZeromLoadQueueService.class);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return shadowOf(app).peekNextStartedService() != null;
			}
		});
		assertNotNull(ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", "v0022"));
		assertNotNull(ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", "v0023"));
		ZeromVideo first = (ZeromVideo) runService(ZeromDownloadService.class).getSerializableExtra("extra_download");
		final String wid = first.wid;
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return FileHelper.downloadOfflineVideo(wid) && "1".equals(((TextView) main.findViewById(R.id.tv_tip_dot)).getText().toString());
			}
		});
		assertEquals(3, ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", wid).downloadStatus);
	}

	// VideoExpireder trims watched offline videos when a new offline download passes the space limit
	@Test
	public void offlineDownloadOverSpaceLimitTrimsWatchedVideos() throws Exception {
		String n = String.valueOf(System.nanoTime());
		ZeromVideo old = new ZeromVideo();
		old.wid = "i7-old-" + n;
		old.scaned = 1;
		old.fileSize = 150000;
		ZeromVideoDao.getInstance().save(old);
		FileHelper.mkDirs(FileHelper.getOfflineDir());
		java.io.RandomAccessFile f = new java.io.RandomAccessFile(FileHelper.getOfflineDir() + old.wid + ".0", "rw");
		f.setLength(150000);
		f.close();
		PrefsUtil.saveLongPrefs("zerom_disk_count", 100000);
		final ZeromVideo fresh = new ZeromVideo();
		fresh.wid = "i7-new-" + n;
		fresh.setPlayUrls("[{\"url\":\"" + FILES + "v0012.mp4\",\"type\":1}]");
		ZeromVideoDao.getInstance().save(fresh);
		wifi();
		DownloadHelper.getInstance().download(fresh);
		runService(ZeromDownloadService.class);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return FileHelper.downloadOfflineVideo(fresh.wid);
			}
		});
		assertFalse(FileHelper.downloadOfflineVideo(old.wid));
		assertNull(ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", old.wid));
	}

	// history rows, search box filters by title, top tip, a row plays at its saved position
	@Test
	public void historyListsPlayedVideosFilteredBySearchBox() {
		String key = "h" + System.nanoTime();
		history("i7-ha-" + key, "alpha " + key, "v0001.mp4", 0);
		history("i7-hb-" + key, "beta " + key, "v0002.mp4", 42000);
		PrefsUtil.saveLongPrefs("flag_latest_his_time", 0);
		HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		TextView tip = (TextView) his.findViewById(R.id.v_fav_tip);
		assertEquals(View.VISIBLE, tip.getVisibility());
		assertTrue(tip.getText().toString().startsWith("新观看"));
		((EditText) his.findViewById(R.id.et_search_fav)).setText("beta " + key);
		ListView list = (ListView) his.findViewById(R.id.sov_favorite_list);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("i7-hb-" + key, ((HisVideo) list.getAdapter().getItem(0)).wid);
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		Intent play = shadowOf(his).getNextStartedActivity();
		assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
		assertEquals(42000L, play.getLongExtra("videoPos", -1));
		// a title with a quote is found by its own words
		history("i7-hc-" + key, "it's " + key, "v0001.mp4", 0);
		((EditText) his.findViewById(R.id.et_search_fav)).setText("it's " + key);
		assertEquals(1, list.getAdapter().getCount());
		assertEquals("i7-hc-" + key, ((HisVideo) list.getAdapter().getItem(0)).wid);
	}

	// a kept playlist opens its videos, a row plays from the saved position, bulk keep keeps the chosen videos
	@Test
	public void keptPlaylistOpensAndKeepsItsVideos() {
		PrefsUtil.saveStringPrefs("mac", "i7p" + System.nanoTime());
		final int favs = favCount("p1");
		KeepVideoDao.getInstance().deleteAll(KeepVideo.class);
		Playlist p = new Playlist();
		p.id = "p1";
		p.name = "猫咪合集";
		p.total = 3;
		PlaylistDao.getInstance().saveOrUpdate(p);
		HisVideo seen = history("v0003", "Sleepy kitten", "v0003.mp4", 7000);
		KeepedActivity keeped = Robolectric.buildActivity(KeepedActivity.class).setup().get();
		GridView grid = (GridView) keeped.findViewById(R.id.gv_relate_playlist);
		grid.performItemClick(grid.getAdapter().getView(pos(grid, "p1"), null, grid), pos(grid, "p1"), 0);
		Intent open = shadowOf(keeped).getNextStartedActivity();
		PlayListActivity pl = Robolectric.buildActivity(PlayListActivity.class, open).setup().get();
		final ListView list = (ListView) pl.findViewById(R.id.l_video_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return list.getAdapter() != null && list.getAdapter().getCount() == 3;
			}
		});
		list.performItemClick(list.getAdapter().getView(2, null, list), 2, 2);
		Intent play = shadowOf(pl).getNextStartedActivity();
		assertEquals(seen.wid, ((Video) play.getSerializableExtra("video")).wid);
		assertEquals(7000L, play.getLongExtra("videoPos", -1));

		pl.findViewById(R.id.img_menu).performClick();
		TestUtil.menuItem(0).performClick();
		list.performItemClick(list.getAdapter().getView(0, null, list), 0, 0);
		list.performItemClick(list.getAdapter().getView(1, null, list), 1, 1);
		TextView save = (TextView) pl.findViewById(R.id.tv_save_video_file);
		assertEquals("保存视频文件(2)", save.getText().toString());
		save.performClick();
		assertTrue(pl.isFinishing());
		assertEquals(2, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "v0001").keepDownload);
		assertEquals(2, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", "v0002").keepDownload);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return favCount("p1") == favs + 1;
			}
		});
	}

	// the playlist menu deletes the playlist after the confirm, and the kept playlists tab reloads
	@Test
	public void playlistMenuDeletesPlaylistAfterConfirm() {
		Playlist p = new Playlist();
		p.id = "p3";
		p.name = "音乐现场";
		p.total = 3;
		PlaylistDao.getInstance().saveOrUpdate(p);
		ActivityController<KeepedActivity> kc = Robolectric.buildActivity(KeepedActivity.class).setup();
		GridView grid = (GridView) kc.get().findViewById(R.id.gv_relate_playlist);
		grid.performItemClick(grid.getAdapter().getView(pos(grid, "p3"), null, grid), pos(grid, "p3"), 0);
		Intent open = shadowOf(kc.get()).getNextStartedActivity();
		final PlayListActivity pl = Robolectric.buildActivity(PlayListActivity.class, open).setup().get();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return ((ListView) pl.findViewById(R.id.l_video_list)).getAdapter() != null;
			}
		});
		pl.findViewById(R.id.img_menu).performClick();
		TestUtil.menuItem(1).performClick();
		dialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertTrue(pl.isFinishing());
		assertNull(PlaylistDao.getInstance().getForEq(Playlist.class, "id", "p3"));
		shadowOf(kc.get()).receiveResult(open, android.app.Activity.RESULT_OK, shadowOf(pl).getResultIntent());
		try {
			pos(grid, "p3");
			throw new IllegalStateException("p3 still listed");
		} catch (AssertionError expected) {
		}
	}

	// kept item menu deletes the file then unkeeps; history item menu deletes the row
	@Test
	public void itemMenusDeleteFileUnkeepAndDeleteHistory() throws Exception {
		String wid = "i7-menu-" + System.nanoTime();
		HisVideo hv = history(wid, "menu " + wid, "v0004.mp4", 0);
		KeepVideo kv = new KeepVideo(hv);
		kv.keepDownload = 2;
		kv.downloadStatus = 3;
		KeepVideoDao.getInstance().save(kv);
		FileHelper.mkDirs(FileHelper.getRealDownloadsDir());
		new java.io.File(FileHelper.getRealDownloadsDir() + wid + ".0").createNewFile();
		KeepedActivity keeped = Robolectric.buildActivity(KeepedActivity.class).setup().get();
		row(keeped, R.id.play_list, wid).findViewById(R.id.iv_video_menu).performClick();
		TestUtil.menuItem(2).performClick();
		assertFalse(FileHelper.downloadVideo(wid));
		assertEquals(1, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid).keepDownload);
		assertEquals(app.getString(R.string.video_alear_delete), offlineText(keeped, R.id.play_list, wid));
		row(keeped, R.id.play_list, wid).findViewById(R.id.iv_video_menu).performClick();
		TestUtil.menuItem(1).performClick();
		assertNull(KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid));

		HistoryActivity his = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		((EditText) his.findViewById(R.id.et_search_fav)).setText("menu " + wid);
		row(his, R.id.sov_favorite_list, wid).findViewById(R.id.iv_video_menu).performClick();
		TestUtil.menuItem(1).performClick();
		assertNull(HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", wid));
		assertEquals(0, ((ListView) his.findViewById(R.id.sov_favorite_list)).getAdapter().getCount());
	}

	// the kept item menu's share entry opens the share list for that video; a target gets its link
	@Test
	public void keptItemMenuSharesThatVideo() {
		String wid = "i7-share-" + System.nanoTime();
		KeepVideoDao.getInstance().save(new KeepVideo(history(wid, "share " + wid, "v0004.mp4", 0)));
		KeepedActivity keeped = Robolectric.buildActivity(KeepedActivity.class).setup().get();
		row(keeped, R.id.play_list, wid).findViewById(R.id.iv_video_menu).performClick();
		TestUtil.menuItem(0).performClick();
		AlertDialog d = dialog();
		assertEquals("请选择", shadowOf(d).getTitle().toString());
		assertEquals(Sharer.getApps(app).size(), d.getListView().getAdapter().getCount());
		final int shared = Tencent.SHARED.size();
		shadowOf(d).clickOnItem(3);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return Tencent.SHARED.size() > shared;
			}
		});
		assertTrue(Tencent.SHARED.get(shared).getString("targetUrl").contains("wid=" + wid + "&"));
		assertEquals("share " + wid, Tencent.SHARED.get(shared).getString("title"));
	}

	// within its hours the latest-video broadcast posts a notification once a day per network; its "play" action opens the player
	@Test
	public void latestVideoTipPostsNotificationWhosePlayActionOpensPlayer() {
		TimeZone tz = TimeZone.getDefault();
		Calendar utc = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		TimeZone.setDefault(new SimpleTimeZone((12 - utc.get(Calendar.HOUR_OF_DAY)) * 3600000, "i7-noon"));
		try {
			PrefsUtil.saveStringPrefs("mac", "i7n" + System.nanoTime());
			PrefsUtil.saveLongPrefs("flag_latest_launch_date", System.currentTimeMillis() - 2 * 86400000L);
			TopicLike.doAction(1, "104");
			wifi();
			final ShadowNotificationManager nm = shadowOf((NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE));
			WaquApplication.getInstance().mHandler.sendEmptyMessage(WaquApplication.WAHT_LATEST_NOTIFY_DELAYED);
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return nm.size() == 1;
				}
			});
			Notification n = nm.getAllNotifications().get(0);
			assertEquals("立即观看", n.actions[0].title.toString());
			Intent launch = shadowOf(n.actions[0].actionIntent).getSavedIntent();
			assertEquals(LaunchActivity.class.getName(), launch.getComponent().getClassName());
			String wid = launch.getStringExtra("notification_extra");
			assertNotNull(ScanVideoDao.getInstance().getForEq(ScanVideo.class, "wid", wid));

			WaquApplication.getInstance().mHandler.sendEmptyMessage(WaquApplication.WAHT_LATEST_NOTIFY_DELAYED);
			shadowOf(android.os.Looper.getMainLooper()).idle();
			assertEquals(1, nm.size());

			Intent toMain = new Intent(app, MainActivity.class).putExtras(launch.getExtras());
			MainActivity main = Robolectric.buildActivity(MainActivity.class, toMain).setup().get();
			Intent play = shadowOf(main).getNextStartedActivity();
			assertEquals(PlayActivity.class.getName(), play.getComponent().getClassName());
			assertEquals(wid, ((Video) play.getSerializableExtra("video")).wid);
		} finally {
			TimeZone.setDefault(tz);
		}
	}

	// keeping through the notification's "keep" action: a video whose file is offline is kept by moving the file; keeping again says so
	@Test
	public void keepingAnOfflineVideoMovesItsFileAndAKeptVideoSaysSo() throws Exception {
		String wid = "i7-zero-" + System.nanoTime();
		ZeromVideo zv = new ZeromVideo();
		zv.wid = wid;
		zv.title = "offline " + wid;
		zv.downloadStatus = 3;
		ZeromVideoDao.getInstance().save(zv);
		FileHelper.mkDirs(FileHelper.getOfflineDir());
		new java.io.File(FileHelper.getOfflineDir() + wid + ".0").createNewFile();
		Intent save = new Intent(app, MainActivity.class).putExtra("notification_extra", wid)
				.putExtra("notification_action_key", "ac_save").putExtra("notification_refer", "pnov");
		Robolectric.buildActivity(MainActivity.class, save).setup();
		final String w = wid;
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return FileHelper.downloadRealDownVideo(w);
			}
		});
		assertFalse(FileHelper.downloadOfflineVideo(wid));
		assertNull(ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", wid));
		assertEquals(2, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid).keepDownload);

		MainActivity again = Robolectric.buildActivity(MainActivity.class, save).setup().get();
		shadowOf(android.os.Looper.getMainLooper()).idle();
		assertEquals("已保存", ShadowToast.getTextOfLatestToast());
	}

	// ---- helpers ----

	private static int favCount(String playlist) {
		String json = ServiceManager.getNetworkService().getSync(String.format(
				"http://video.example/v2_1/m/and/v/general_men/playlistvideos.json?playlist=%s&sid=%s", playlist, DeviceUtil.getMacAddress()));
		return JsonUtil.fromJson(json, PlaylistContent.class).playlist.favCount;
	}

	private ConnectivityManager cm() {
		return (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
	}

	private void wifi() {
		shadowOf(cm()).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
	}

	private HisVideo history(String wid, String title, String file, long msec) {
		HisVideo hv = new HisVideo();
		hv.wid = wid;
		hv.title = title;
		hv.cid = "103";
		hv.duration = 100;
		hv.msec = msec;
		hv.updateTime = System.currentTimeMillis();
		PlayUrl u = new PlayUrl();
		u.url = FILES + file;
		u.type = 1;
		hv.urls = new ArrayList<PlayUrl>();
		hv.urls.add(u);
		HisVideoDao.getInstance().save(hv);
		return hv;
	}

	private static AlertDialog dialog() {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		AlertDialog d = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
		assertNotNull(d);
		return d;
	}

	/** The row of the video wid (the shared database may hold rows of other tests). */
	private static View row(android.app.Activity a, int listId, String wid) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		ListView list = (ListView) a.findViewById(listId);
		return list.getAdapter().getView(pos(list, wid), null, list);
	}

	private static int pos(android.widget.AdapterView<?> list, String wid) {
		for (int i = 0; i < list.getAdapter().getCount(); i++) {
			Object o = list.getAdapter().getItem(i);
			if (wid.equals(o instanceof Video ? ((Video) o).wid : ((Playlist) o).id)) {
				return i;
			}
		}
		throw new AssertionError(wid + " not listed");
	}

	private Intent startedService(Class<? extends Service> cls) {
		Intent i;
		while ((i = shadowOf(app).getNextStartedService()) != null) {
			if (i.getComponent().getClassName().equals(cls.getName())) {
				return i;
			}
		}
		return null;
	}

	private Intent runService(Class<? extends Service> cls) {
		shadowOf(android.os.Looper.getMainLooper()).idle();
		Intent i = startedService(cls);
		assertNotNull(cls.getSimpleName() + " not started", i);
		Robolectric.buildService(cls, i).create().startCommand(0, 1);
		return i;
	}

	private static String offlineText(android.app.Activity a, int listId, String wid) {
		return ((TextView) row(a, listId, wid).findViewById(R.id.tv_offline)).getText().toString();
	}
}
