package com.belvilor.android.vertical_khair;

import android.app.Application;
import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Environment;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.ad.ForceGeneralApkTask;
import com.belvilor.android.vertical_khair.components.SingleDialog;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.forcerecomm.ForceRecommRealImportService;
import com.belvilor.android.vertical_khair.forcerecomm.RecordRecommDesc;
import com.belvilor.android.vertical_khair.service.AdDownLoadService;
import com.belvilor.android.vertical_khair.ui.LaunchActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;
import com.belvilor.android.vertical_khair.utils.AdDownLoadUtil;
import com.belvilor.android.framework.store.db.Database;
import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;

import org.apache.commons.io.FileUtils;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowNetworkInfo;

import java.io.File;
import java.time.Duration;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class AdsTest {

	private static final String GAME_APK = "http://ads.provider.example/files/apk/game.apk";

	private static void wifi(boolean on) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				on ? ConnectivityManager.TYPE_WIFI : ConnectivityManager.TYPE_MOBILE, 0, true, NetworkInfo.State.CONNECTED));
	}

	private static Advertisement ad(String adid) {
		for (Advertisement a : AdContentDao.getInstance().getAdList()) {
			if (adid.equals(a.adid)) return a;
		}
		return null;
	}

	/** A returning user: first run done (folders made), profile chosen, default and 100 topics liked, logged in with an own sid (the stand-in keeps state per sid). */
	private static Application returningUser(String sid, boolean wifi) {
		wifi(wifi);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PrefsUtil.saveBooleanPrefs("app_inited", true);
		PrefsUtil.saveBooleanPrefs("flag_auto_play_next", false); // the settings switch; the feed's auto-preview is tested with the feed
		FileHelper.init();
		PrefsUtil.saveProfile("general_men");
		PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
		PrefsUtil.saveStringPrefs(Constants.LOGIN_UID, sid + System.nanoTime());
		Topic t = new Topic();
		t.cid = "100";
		t.name = "影视";
		t.status = 1;
		t.ver = 1;
		TopicDao.getInstance().saveOrUpdate(t);
		return RuntimeEnvironment.getApplication();
	}

	private static Intent nextService(final Application app, final Class<?> cls) {
		final Intent[] found = new Intent[1];
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				Intent i;
				while (found[0] == null && (i = shadowOf(app).getNextStartedService()) != null) {
					found[0] = i.getComponent().getClassName().equals(cls.getName()) ? i : null;
				}
				return found[0] != null;
			}
		});
		return found[0];
	}

	private static File preview(String video) {
		return new File(FileHelper.getAdPreviewDir() + CommonUtil.getMd5String(video));
	}

	private static File promApk(String url) {
		return new File(FileHelper.getAppDir() + CommonUtil.getMd5String(url) + "_prom.apk");
	}

	/** Launches; the ads answer is merged once the pre-download service is started. */
	private static Intent launchUntilAdsStored() {
		Robolectric.buildActivity(LaunchActivity.class).setup();
		return nextService(RuntimeEnvironment.getApplication(), AdDownLoadService.class);
	}

	@Test
	public void launchStoresAdsAndPreDownloadsTheirFilesOnWifi() throws Exception {
		returningUser("i11-ads-", true);
		Advertisement stale = new Advertisement();
		stale.adid = "i11-stale";
		stale.ad_data_type = "flow";
		stale.video = "http://ads.provider.example/files/ad/i11-stale.mp4";
		AdContentDao.getInstance().save(stale);
		assertTrue(preview(stale.video).createNewFile());

		Intent start = launchUntilAdsStored();
		assertEquals("pre", ad("ad1").ad_type);
		assertEquals("pause", ad("ad2").ad_type);
		assertEquals("info", ad("ad3").ad_type);
		assertEquals("flow", ad("ad3").ad_data_type);
		assertEquals(GAME_APK, ad("ad3").download_url);
		assertEquals(5, AdDownLoadUtil.getInstance().getOfSize());
		assertNull(ad("i11-stale"));
		assertFalse(preview(stale.video).exists());

		final ServiceController<AdDownLoadService> sc = Robolectric.buildService(AdDownLoadService.class, start).create().startCommand(0, 1);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return shadowOf(sc.get()).isStoppedBySelf();
			}
		});
		assertTrue(preview(ad("ad1").video).exists());
		assertTrue(preview(ad("ad3").video).exists());
		assertTrue(preview(ad("ad4").video).exists());
		assertTrue(promApk(GAME_APK).exists());

		// a preview that can't be fetched ends the service too
		Advertisement gone = new Advertisement();
		gone.adid = "i11-gone";
		gone.ad_data_type = "ads";
		gone.video = "http://ads.provider.example/files/ad/i11-gone.mp4";
		AdContentDao.getInstance().save(gone);
		final ServiceController<AdDownLoadService> again = Robolectric.buildService(AdDownLoadService.class, start).create().startCommand(0, 1);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return shadowOf(again.get()).isStoppedBySelf();
			}
		});
	}

	@Test
	public void adFilesAreNotFetchedOffWifiNorTheApkOfAnInstalledApp() {
		Application app = returningUser("i11-nowifi-", false);
		Intent start = launchUntilAdsStored();
		ServiceController<AdDownLoadService> sc = Robolectric.buildService(AdDownLoadService.class, start).create().startCommand(0, 1);
		assertTrue(shadowOf(sc.get()).isStoppedBySelf());
		assertFalse(preview(ad("ad1").video).exists());

		wifi(true);
		PackageInfo game = new PackageInfo();
		game.packageName = "com.example.game";
		game.applicationInfo = new ApplicationInfo();
		game.applicationInfo.packageName = game.packageName;
		shadowOf(app.getPackageManager()).installPackage(game);
		final ServiceController<AdDownLoadService> again = Robolectric.buildService(AdDownLoadService.class, start).create().startCommand(0, 1);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return shadowOf(again.get()).isStoppedBySelf();
			}
		});
		assertTrue(preview(ad("ad3").video).exists());
		assertFalse(promApk(GAME_APK).exists());
	}

	/** A returning user launches; the home feed's second page holds feed ad ad3. */
	private static View feedAdRow(String sid) {
		returningUser(sid, true);
		launchUntilAdsStored();
		final MainActivity main = Robolectric.buildActivity(MainActivity.class, afterSplash()).setup().get();
		final AutoPlayListView list = (AutoPlayListView) main.findViewById(R.id.video_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return list.getAdapter().getCount() > 5;
			}
		});
		list.onListViewBottomMore();
		final int[] at = {-1};
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (list.getAdapter().getItem(i) instanceof Advertisement) {
						at[0] = i;
						return true;
					}
				}
				return false;
			}
		});
		assertEquals("ad3", ((Advertisement) list.getAdapter().getItem(at[0])).adid);
		return list.getAdapter().getView(at[0], null, list);
	}

	/** The splash's 2 s pass; LaunchActivity syncs the liked topics and starts MainActivity. */
	private static Intent afterSplash() {
		shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
		final Application app = RuntimeEnvironment.getApplication();
		final Intent[] next = new Intent[1];
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				Intent i = shadowOf(app).getNextStartedActivity();
				if (i != null && i.getComponent() != null && i.getComponent().getClassName().equals(MainActivity.class.getName())) next[0] = i;
				return next[0] != null;
			}
		});
		return next[0];
	}

	@Test
	public void clickingAFeedAdApkDownloadsItWithANotificationThenInstalls() {
		View row = feedAdRow("i11-apk-");
		row.findViewById(R.id.v_ctrl_attr).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		final Application app = RuntimeEnvironment.getApplication();
		Intent svc;
		while (!(svc = nextService(app, AdDownLoadService.class)).hasExtra("current_apk")) {
		}
		Robolectric.buildService(AdDownLoadService.class, svc).create().startCommand(0, 1);
		// the main looper stays paused, so the finish (install, then cancel) waits while we look at the progress notification
		final NotificationManager nm = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
		final File apk = promApk(GAME_APK);
		waitFor(new TestUtil.Condition() {
			public boolean met() {
				return apk.exists() && shadowOf(nm).size() == 1;
			}
		});
		Notification n = shadowOf(nm).getAllNotifications().get(0);
		assertEquals(R.layout.include_notification_download, n.contentView.getLayoutId());
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return shadowOf(nm).size() == 0;
			}
		});
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals("application/vnd.android.package-archive", install.getType());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
	}

	@Test
	public void closingAFeedAdDisablesItAndTheReloadedAdsLackIt() {
		View row = feedAdRow("i11-close-");
		final long before = System.currentTimeMillis();
		row.findViewById(R.id.iv_close_ad_preview).performClick();
		ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				Advertisement reloaded = ad("ad4");
				return reloaded != null && reloaded.updateTime >= before;
			}
		});
		assertNull(ad("ad3"));
		assertNotNull(ad("ad1"));
	}

	private static boolean shows(View v, String text) {
		if (v instanceof TextView && v.isShown() && text.equals(((TextView) v).getText().toString())) return true;
		for (int i = 0; v instanceof ViewGroup && i < ((ViewGroup) v).getChildCount(); i++) {
			if (shows(((ViewGroup) v).getChildAt(i), text)) return true;
		}
		return false;
	}

	@Test
	public void aSiblingsRecordsAreImportedAtLaunchAndTheTopicsTabResyncs() throws Exception {
		returningUser("i11-import-", true);
		Topic music = new Topic(); // unliked here earlier
		music.cid = "104";
		music.name = "音乐";
		music.status = 2;
		music.ver = 1;
		TopicDao.getInstance().saveOrUpdate(music);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		final View liked = Robolectric.buildActivity(MainActivity.class, afterSplash()).setup().get().findViewById(R.id.v_like_topic);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return shows(liked, "影视");
			}
		});
		assertFalse(shows(liked, "音乐"));

		// a sibling install (own database and folder) writes its records to /sdcard/.waqu
		final String wid = "i11-w" + System.nanoTime(), dbName = "general_child" + System.nanoTime() + ".db";
		File siblingRoot = new File(Environment.getExternalStorageDirectory(), "general_child");
		assertTrue(new File(siblingRoot, "real_downloads").mkdirs());
		assertTrue(new File(siblingRoot, "real_downloads/" + wid + ".0").createNewFile());
		String ourDb = Config.DEFAULT_DATABASE, ourRoot = FileHelper.getRootDirectory();
		Config.DEFAULT_DATABASE = dbName;
		PrefsUtil.saveStringPrefs(FileHelper.ROOT_FILE_PATH, siblingRoot.getPath());
		try {
			OrmLiteSqliteOpenHelper sibling = new Database(RuntimeEnvironment.getApplication(), dbName).getHelper();
			HisVideo seen = new HisVideo();
			seen.wid = wid;
			seen.title = "seen in the sibling";
			seen.cid = "104";
			sibling.getDao(HisVideo.class).create(seen);
			music.status = 1;
			sibling.getDao(Topic.class).create(music);
			sibling.close();
			RecordRecommDesc.getInstance().recordToFile();
			RecordRecommDesc.getInstance().recordDBToFile();
			// the JVM-wide DatabaseManager keeps the first test's databases folder: the copy the import opens goes there too
			File dbDir = new File(ServiceManager.getDatabaseManager().openDatabase(ourDb).getHelper().getReadableDatabase().getPath()).getParentFile();
			FileUtils.copyFileToDirectory(new File(Environment.getExternalStorageDirectory(), ".waqu/" + dbName), dbDir);
		} finally {
			Config.DEFAULT_DATABASE = ourDb;
			PrefsUtil.saveStringPrefs(FileHelper.ROOT_FILE_PATH, ourRoot);
		}

		Robolectric.buildActivity(LaunchActivity.class).setup(); // this app is opened again while its main screen runs
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return shows(liked, "音乐");
			}
		});
		assertEquals("seen in the sibling", HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", wid).title);
		assertTrue(new File(FileHelper.getRealDownloadsDir() + wid + ".0").exists());
		assertTrue(RecordRecommDesc.getInstance().imported());
	}

	@Test
	public void aHistoryRecordWrittenForTheRecommendedAppIsReadBackByIt() {
		final Application app = returningUser("i11-record-", true);
		PrefsUtil.saveStringPrefs("force_install_tag", "{\"pkg\":\"com.belvilor.android.general_game\"}");
		HisVideo hv = new HisVideo();
		hv.wid = "i11-h" + System.nanoTime();
		hv.title = "half watched";
		hv.msec = 61000;
		ForceRecommRealImportService.invoke(app, hv);
		Robolectric.buildService(ForceRecommRealImportService.class, nextService(app, ForceRecommRealImportService.class)).create().startCommand(0, 1);
		final Intent[] sent = new Intent[1];
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				sent[0] = shadowOf(app).getNextStartedService();
				return sent[0] != null;
			}
		});
		assertEquals("com.belvilor.android.general_game.forcerecomm.ForceRecommRealImportService", sent[0].getComponent().getClassName());
		final File record = new File(Environment.getExternalStorageDirectory(), ".waqu/" + sent[0].getStringExtra("fileName"));
		assertTrue(record.exists());

		// the recommended app (another install of this code) receives the same extras
		Intent received = new Intent(app, ForceRecommRealImportService.class).putExtras(sent[0]);
		Robolectric.buildService(ForceRecommRealImportService.class, received).create().startCommand(0, 2);
		final String wid = hv.wid;
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return !record.exists();
			}
		});
		assertEquals(61000, HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", wid).msec);
	}

	private static SingleDialog shownDialog(int titleRes) {
		String title = RuntimeEnvironment.getApplication().getString(titleRes);
		for (Dialog d : ShadowDialog.getShownDialogs()) {
			if (d instanceof SingleDialog && d.isShowing() && title.equals(((TextView) d.findViewById(R.id.title)).getText().toString())) {
				return (SingleDialog) d;
			}
		}
		return null;
	}

	@Test
	public void forceInstallPromptComesOnlyAfterTheTrialDays() {
		final Application app = returningUser("i11-force-", true);
		Robolectric.buildActivity(LaunchActivity.class).setup();
		final File apk = promApk("http://video.example/files/apk/general_game.apk");
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return ForceGeneralApkTask.hasForceInstallApp() && apk.exists();
			}
		});
		assertEquals(3, ForceGeneralApkTask.getTryUseDay());
		Intent toMain = afterSplash();
		ActivityController<MainActivity> main = Robolectric.buildActivity(MainActivity.class, toMain).setup();
		assertNull(shownDialog(R.string.ad_no_install_title_tip));

		// four days later the app is opened again (singleTask: onNewIntent)
		PrefsUtil.saveLongPrefs("fr_first_launch_Time", System.currentTimeMillis() - 4 * 24 * 3600 * 1000L);
		main.newIntent(toMain);
		SingleDialog prompt = shownDialog(R.string.ad_no_install_title_tip);
		assertNotNull(prompt);
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".waqu/recomm_general_men").exists());
		prompt.findViewById(R.id.btn_confirm).performClick();
		Intent install = shadowOf(app).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, install.getAction());
		assertEquals(apk.getAbsolutePath(), install.getData().getPath());
		assertTrue(new File(Environment.getExternalStorageDirectory(), ".waqu/recomm_launch_videogeneral_men").exists());
	}

	private static void waitFor(TestUtil.Condition c) {
		long end = System.currentTimeMillis() + 10000;
		while (!c.met()) {
			assertTrue("condition not met in time", System.currentTimeMillis() < end);
			try {
				Thread.sleep(20);
			} catch (InterruptedException e) {
				throw new AssertionError(e);
			}
		}
	}
}
