package com.belvilor.android.vertical_khair;

import android.app.Activity;
import android.app.AlarmManager;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.database.Cursor;
import android.database.MatrixCursor;
import android.graphics.SurfaceTexture;
import android.media.MediaPlayer;
import android.os.Environment;
import android.os.Looper;
import android.os.SystemClock;
import android.support.v4.view.ViewPager;
import android.view.MotionEvent;
import android.view.Surface;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.dao.AppInfoDao;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.ui.BlutoothShareActivity;
import com.belvilor.android.vertical_khair.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_khair.ui.GuideActivity;
import com.belvilor.android.vertical_khair.ui.HistoryActivity;
import com.belvilor.android.vertical_khair.ui.KeepedActivity;
import com.belvilor.android.vertical_khair.ui.LaunchActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.SettingsActivity;
import com.belvilor.android.vertical_khair.ui.TopicStartActivity;
import com.belvilor.android.vertical_khair.ui.TopicsActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.PreVideoView;
import com.belvilor.android.vertical_khair.utils.AdDownLoadUtil;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;
import com.belvilor.backend.BackendServer;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowInstrumentation;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.lang.reflect.Method;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class StartTest {

	private static Intent launcherIntent() {
		Context app = RuntimeEnvironment.getApplication();
		Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
		intent.setClassName(app, app.getPackageManager().resolveActivity(intent, 0).activityInfo.name);
		return intent;
	}

	/** Idles (advancing the clock) until the activity starts another one, and returns that intent. */
	private static Intent next(final Activity activity) {
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
				return shadowOf(activity).peekNextStartedActivity() != null;
			}
		});
		return shadowOf(activity).getNextStartedActivity();
	}

	/** A device the stand-in has not seen yet. */
	private static void newDevice() {
		PrefsUtil.saveStringPrefs("mac", "i4" + System.nanoTime());
	}

	/** The main screen for a returning men's profile whose default topics are liked on the stand-in. */
	private static MainActivity main(Intent intent) {
		newDevice();
		PrefsUtil.saveProfile("general_men");
		PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
		TopicLike.doAction(TopicLike.ACTION_LIKE, Config.DEFAULT_TOPICIDS);
		MainActivity main = Robolectric.buildActivity(MainActivity.class, intent).setup().get();
		shadowOf(Looper.getMainLooper()).idle();
		return main;
	}

	private static MainActivity main() {
		return main(new Intent(RuntimeEnvironment.getApplication(), MainActivity.class));
	}

	private static View tab(MainActivity main, int position) {
		final View root = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.view_pager + ":" + position).getView();
		assertNotNull(root);
		return root;
	}

	private static ListAdapter waitForList(final View root, final int min) {
		final ListView list = (ListView) root.findViewById(R.id.video_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return videos(list.getAdapter()).size() >= min;
			}
		});
		return list.getAdapter();
	}

	private static List<String> videos(ListAdapter adapter) {
		List<String> titles = new ArrayList<String>();
		for (int i = 0; adapter != null && i < adapter.getCount(); i++) {
			if (adapter.getItem(i) instanceof Video) {
				titles.add(((Video) adapter.getItem(i)).title);
			}
		}
		return titles;
	}

	/** Whether the activity has (among the activities it started) started the given screen. */
	private static boolean started(Activity activity, Class<?> screen) {
		shadowOf(Looper.getMainLooper()).idle();
		for (Intent i = shadowOf(activity).getNextStartedActivity(); i != null; i = shadowOf(activity).getNextStartedActivity()) {
			if (i.getComponent() != null && screen.getName().equals(i.getComponent().getClassName())) {
				return true;
			}
		}
		return false;
	}

	private static List<String> texts(View v, int id, List<String> out) {
		if (v.getId() == id && v instanceof TextView) {
			out.add(((TextView) v).getText().toString());
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				texts(((ViewGroup) v).getChildAt(i), id, out);
			}
		}
		return out;
	}

	private static ZeromVideo savedOfflineVideo(String wid, String title) throws Exception {
		ZeromVideo v = new ZeromVideo();
		v.wid = wid;
		v.title = title;
		v.cid = "103";
		v.preview = "http://video.example/files/preview/v0001.mp4";
		v.setPlayUrls("[{\"url\":\"http://video.example/files/video/v0001.mp4\",\"type\":1}]");
		v.downloadStatus = 1;
		ZeromVideoDao.getInstance().saveOrUpdate(v);
		File file = new File(FileHelper.getOfflineDir() + wid + ".0");
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();
		return v;
	}

	// fresh install shows the channel choice; "men" likes the default topics and goes through the guide to the main screen
	@Test
	public void freshInstallChoosesMenThenGuideThenMain() {
		newDevice();
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup().get();
		assertEquals("", PrefsUtil.getProfile());
		launch.findViewById(R.id.rl_men).performClick();
		Intent guide = next(launch);
		assertEquals(GuideActivity.class.getName(), guide.getComponent().getClassName());
		assertEquals("general_men", PrefsUtil.getProfile());
		assertTrue(PrefsUtil.getBooleanPrefs("has_topic_liked", false));
		assertTrue(launch.isFinishing());

		Activity guideActivity = Robolectric.buildActivity(GuideActivity.class, guide).setup().get();
		assertEquals(2, ((ViewPager) guideActivity.findViewById(R.id.v_viewpager)).getAdapter().getCount());
		guideActivity.findViewById(R.id.btn_ahead).performClick();
		assertEquals(MainActivity.class.getName(), shadowOf(guideActivity).getNextStartedActivity().getComponent().getClassName());
	}

	// with the profile set, the splash leads straight to the main screen and passes the notification extras on
	@Test
	public void splashLeadsStraightToMainWithNotificationExtras() {
		PrefsUtil.saveProfile("general_men");
		PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
		Intent intent = launcherIntent().putExtra("notification_extra", "w-i4-n").putExtra("notification_action_key", "ac_play")
				.putExtra("notification_refer", "pnov");
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, intent).setup().get();
		assertNull(launch.findViewById(R.id.rl_men));
		Intent main = next(launch);
		assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
		assertEquals("w-i4-n", main.getStringExtra("notification_extra"));
		assertEquals("ac_play", main.getStringExtra("notification_action_key"));
		assertEquals("pnov", main.getStringExtra("notification_refer"));
	}

	// a partner without default topics sends the chosen channel to the topic choice
	@Test
	public void withoutDefaultTopicsChoiceGoesToTopicStart() {
		String ids = Config.DEFAULT_TOPICIDS;
		Config.DEFAULT_TOPICIDS = "";
		try {
			Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup().get();
			launch.findViewById(R.id.rl_women).performClick();
			Intent start = shadowOf(launch).getNextStartedActivity();
			assertEquals(TopicStartActivity.class.getName(), start.getComponent().getClassName());
			assertEquals("general_women", PrefsUtil.getProfile());
		} finally {
			Config.DEFAULT_TOPICIDS = ids;
		}
	}

	// the launch's background init marks the app inited, sets the download quality, registers the two alarms, counts the launch
	@Test
	public void sysInitRunsOnLaunch() {
		PrefsUtil.saveProfile("general_men");
		PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
		Activity launch = Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup().get();
		next(launch);
		assertTrue(PrefsUtil.getBooleanPrefs("app_inited", false));
		assertFalse(PrefsUtil.getStringPrefs("flag_download_resolu", "").isEmpty());
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return PrefsUtil.getIntPrefs("flag_app_launch_count", 0) == 1;
			}
		});
		AlarmManager am = (AlarmManager) launch.getSystemService(Context.ALARM_SERVICE);
		assertTrue(shadowOf(am).getScheduledAlarms().size() >= 2);
	}

	// the first launch (no channel chosen yet) uploads the installed non-system apps and the local songs and records them;
	// the next launch sends nothing new
	@Test
	public void launchUploadsInstalledAppsAndLocalSongs() throws Exception {
		final String pkg = RuntimeEnvironment.getApplication().getPackageName();
		for (AppInfo a : AppInfoDao.getInstance().getAll()) {
			if (pkg.equals(a.packageName)) {
				AppInfoDao.getInstance().delete(a);
			}
		}
		final String song = "i4-" + System.nanoTime();
		final List<Thread> queried = new java.util.Vector<Thread>();
		ShadowContentResolver.registerProviderInternal("media", new ContentProvider() {
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				queried.add(Thread.currentThread());
				MatrixCursor c = new MatrixCursor(projection);
				c.addRow(new Object[] {1, song + "a.mp3", "Song A", 180000, "Singer A", "Album", "2010", "audio/mpeg", 3145728, "/sdcard/a.mp3"});
				c.addRow(new Object[] {2, song + "b.mp3", "Song B", 200000, "Singer B", "Album", null, "audio/mpeg", 2097152, "/sdcard/b.mp3"});
				return c;
			}

			public boolean onCreate() {
				return true;
			}

			public String getType(Uri uri) {
				return null;
			}

			public Uri insert(Uri uri, ContentValues values) {
				return null;
			}

			public int delete(Uri uri, String selection, String[] args) {
				return 0;
			}

			public int update(Uri uri, ContentValues values, String selection, String[] args) {
				return 0;
			}
		});
		Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (AppInfo a : AppInfoDao.getInstance().getAll()) {
					if (pkg.equals(a.packageName)) {
						return uploads().contains("uploadSongs.json name:" + song + "a.mp3;title:Song A;singer:Singer A;album:Album|name:"
								+ song + "b.mp3;title:Song B;singer:Singer B;album:Album");
					}
				}
				return false;
			}
		});
		queried.get(0).join(5000);
		int sent = uploads().length();
		Robolectric.buildActivity(LaunchActivity.class, launcherIntent()).setup();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return queried.size() == 2;
			}
		});
		queried.get(1).join(5000);
		assertEquals(sent, uploads().length());
	}

	private static String uploads() {
		StringBuilder sb = new StringBuilder();
		for (String r : new ArrayList<String>(BackendServer.received())) {
			sb.append(r.contains("/upload") ? r + "\n" : "");
		}
		return sb.toString();
	}

	// four tabs driven by the tab bar; back twice leaves
	@Test
	public void mainTabsAndBackTwice() {
		MainActivity main = main();
		ViewPager pager = (ViewPager) main.findViewById(R.id.view_pager);
		assertEquals(4, pager.getAdapter().getCount());
		main.findViewById(R.id.tv_tab_me).performClick();
		assertEquals(MainActivity.TAB_ME, pager.getCurrentItem());
		assertEquals("pme", main.getRefer());
		main.findViewById(R.id.tv_tab_recom).performClick();
		assertEquals("phome", main.getRefer());
		main.onBackPressed();
		assertFalse(main.isFinishing());
		main.onBackPressed();
		assertTrue(main.isFinishing());
		assertTrue(PrefsUtil.getBooleanPrefs("flag_app_exit", false));
	}

	// a new offline video broadcast shows the red dot count on the tab bar
	@Test
	public void localAddBroadcastShowsRedDot() throws Exception {
		MainActivity main = main();
		TextView dot = (TextView) main.findViewById(R.id.tv_tip_dot);
		int before = ZeromVideoDao.getInstance().getDownloadUnScanedList().size();
		ZeromVideo v = savedOfflineVideo("w-i4-dot", "dot video");
		Intent intent = new Intent(VideoDownloader.ACTION_LOCAL_TO_ADD).putExtra("waqu_extra_video", v);
		RuntimeEnvironment.getApplication().sendBroadcast(intent);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(View.VISIBLE, dot.getVisibility());
		assertEquals(String.valueOf(before + 1), dot.getText().toString());
	}

	// a notification for a saved video plays it
	@Test
	public void notificationExtraPlaysSavedVideo() throws Exception {
		savedOfflineVideo("w-i4-play", "notified video");
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), MainActivity.class).putExtra("notification_extra", "w-i4-play")
				.putExtra("notification_action_key", "ac_play");
		assertTrue(started(main(intent), PlayActivity.class));
	}

	// the feed lists the stand-in's videos for the liked topics; the footer ("pull or click") loads the next page with a feed ad
	@Test
	public void feedListsVideosAndLoadsNextPage() {
		PrefsUtil.saveProfile("general_men");
		AdDownLoadUtil.getInstance().initAdData(false);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return !AdContentDao.getInstance().getAdsByDataType("flow").isEmpty();
			}
		});
		MainActivity main = main();
		View root = tab(main, 0);
		List<String> first = videos(waitForList(root, 5));
		assertEquals(5, first.size());
		assertTrue(first.contains("Funny cat compilation 搞笑猫咪合集"));
		((View) root.findViewById(R.id.pulldown_footer_text).getParent()).performClick();
		ListAdapter adapter = waitForList(root, 6);
		List<String> more = videos(adapter);
		assertTrue(more.size() > 5);
		assertEquals(first, more.subList(0, 5));
		boolean ad = false;
		for (int i = 0; i < adapter.getCount(); i++) {
			ad |= adapter.getItem(i) instanceof Advertisement;
		}
		assertTrue(ad);
	}

	// a user without liked topics gets the empty state, whose button opens the topic list
	@Test
	public void emptyFeedOffersTopics() {
		newDevice();
		PrefsUtil.saveProfile("general_men");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final View choose = tab(main, 0).findViewById(R.id.rl_choose);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return choose.getVisibility() == View.VISIBLE;
			}
		});
		choose.findViewById(R.id.btn_go_like).performClick();
		assertTrue(started(main, TopicsActivity.class));
	}

	// the topics tab shows the headline entry plus the liked topics, and recommended ones; "change a batch" reloads
	@Test
	public void topicsTabShowsLikedAndRecommendedTopics() {
		MainActivity main = main();
		main.findViewById(R.id.tv_tab_topic).performClick();
		final View root = tab(main, 1);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return texts(root.findViewById(R.id.v_like_topic), R.id.tv_name, new ArrayList<String>()).size() >= 3
						&& !texts(root.findViewById(R.id.v_recom_topic), R.id.tv_name, new ArrayList<String>()).isEmpty();
			}
		});
		List<String> liked = texts(root.findViewById(R.id.v_like_topic), R.id.tv_name, new ArrayList<String>());
		assertEquals("头条", liked.get(0));
		assertTrue(liked.contains("电影") && liked.contains("搞笑"));
		List<String> recom = texts(root.findViewById(R.id.v_recom_topic), R.id.tv_name, new ArrayList<String>());
		assertFalse(recom.contains("电影"));
		View like = ((ViewGroup) ((ViewGroup) root.findViewById(R.id.v_recom_topic)).getChildAt(0)).getChildAt(0).findViewById(R.id.tv_action_like);
		final String cid = ((Topic) ((View) like.getParent()).findViewById(R.id.img_share).getTag()).cid;
		like.performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return TopicDao.getInstance().liked(cid);
			}
		});
		assertEquals("喜欢成功,将推荐更多相关视频", ShadowToast.getTextOfLatestToast());
		root.findViewById(R.id.tv_recom_switch).performClick();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return !texts(root.findViewById(R.id.v_recom_topic), R.id.tv_name, new ArrayList<String>()).isEmpty();
			}
		});
	}

	// the offline tab lists a downloaded video saved in the DB
	@Test
	public void localTabListsSavedOfflineVideo() throws Exception {
		savedOfflineVideo("w-i4-local", "my offline video");
		MainActivity main = main();
		main.findViewById(R.id.tv_tab_offline).performClick();
		View root = tab(main, 2);
		ListView list = (ListView) root.findViewById(R.id.video_list);
		assertTrue(videos(waitForList(root, 1)).contains("my offline video"));
		assertEquals(View.GONE, root.findViewById(R.id.v_empty_tip).getVisibility());

		View item = null;
		for (int i = 0; i < list.getChildCount(); i++) {
			if (texts(list.getChildAt(i), R.id.tv_video_desc, new ArrayList<String>()).contains("my offline video")) {
				item = list.getChildAt(i);
			}
		}
		item.findViewById(R.id.img_item_action).performClick();
		ViewGroup menu = (ViewGroup) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow().getContentView()
				.findViewById(R.id.v_menu_container);
		for (int i = 0; i < menu.getChildCount(); i++) {
			if (main.getString(R.string.action_delete).equals(((TextView) menu.getChildAt(i)).getText().toString())) {
				menu.getChildAt(i).performClick();
			}
		}
		assertFalse(videos(list.getAdapter()).contains("my offline video"));
		assertNull(ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", "w-i4-local"));
		assertFalse(FileHelper.downloadOfflineVideo("w-i4-local"));
	}

	// when the feed can't load, the saved offline videos are offered; "confirm" opens the local tab
	@Test
	public void failedFeedOffersOfflineVideos() throws Exception {
		savedOfflineVideo("w-i4-offer", "offered offline video");
		newDevice();
		PrefsUtil.saveProfile("general_men");
		PrefsUtil.saveBooleanPrefs("has_topic_liked", true);
		TopicLike.doAction(TopicLike.ACTION_LIKE, Config.DEFAULT_TOPICIDS);
		BackendServer.setUnreachable(true);
		try {
			MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
					AlertDialog d = ShadowAlertDialog.getLatestAlertDialog();
					return d != null && d.isShowing() && "目前网络不畅，是否观看离线视频".equals(shadowOf(d).getMessage().toString());
				}
			});
			ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
			shadowOf(Looper.getMainLooper()).idle();
			assertEquals(2, main.getSelectTab());
		} finally {
			BackendServer.setUnreachable(false);
		}
	}

	// the Me menu shows the version and each item opens its screen
	@Test
	public void meMenuOpensItsScreens() {
		MainActivity main = main();
		main.findViewById(R.id.tv_tab_me).performClick();
		View root = tab(main, 3);
		assertEquals("V1.0", ((TextView) root.findViewById(R.id.tv_version)).getText().toString());
		int[] ids = {R.id.v_history, R.id.v_settings, R.id.v_feedback, R.id.v_keeped, R.id.v_share};
		Class<?>[] screens = {HistoryActivity.class, SettingsActivity.class, FeedbackCenterActivity.class, KeepedActivity.class,
				BlutoothShareActivity.class};
		for (int i = 0; i < ids.length; i++) {
			root.findViewById(ids[i]).performClick();
			assertTrue(screens[i].getSimpleName(), started(main, screens[i]));
		}
	}

	// on wifi, once a scroll comes to rest on an unwatched video, its preview view opens and downloads into preview/
	@Test
	public void feedScrollStartsPreview() {
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED,
				ConnectivityManager.TYPE_WIFI, 0, true, NetworkInfo.State.CONNECTED));
		ShadowInstrumentation.getInstrumentation().setInTouchMode(true);
		try {
			previewAfterScroll();
		} finally {
			ShadowInstrumentation.getInstrumentation().setInTouchMode(false);
		}
	}

	private static void previewAfterScroll() {
		MainActivity main = main();
		final View root = tab(main, 0);
		waitForList(root, 1);
		ListView lv = (ListView) root.findViewById(R.id.video_list);
		for (int i = 0; i < 6 && find(root, PreVideoView.class) == null; i++) {
			drag(lv, 120);
			shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
		}
		assertNotNull(find(root, PreVideoView.class));
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				String[] names = new File(FileHelper.getPreviewDir()).list();
				return names != null && names.length > 0 && !names[0].endsWith(".downloading");
			}
		});
	}

	// a preview view asked for another video while one downloads fetches the other; one with its file there and its surface up plays,
	// and the collection of a surface from an earlier open leaves it playing
	@Test
	public void previewViewFetchesTheVideoAskedLastAndPlaysACachedOne() throws Exception {
		MainActivity main = main();
		final Video first = new Video(), last = new Video();
		first.wid = "pv-first" + System.nanoTime();
		first.preview = "http://video.example/files/preview/v0001.mp4";
		last.wid = "pv-last" + System.nanoTime();
		last.preview = "http://video.example/files/preview/v0002.mp4";
		PreVideoView view = new PreVideoView(main);
		view.openVideo(first);
		// the first task has its file but, with the main looper not run, has not finished yet
		for (int i = 0; i < 500 && !FileHelper.downloadPreviewVideo(first.wid); i++) {
			Thread.sleep(20);
		}
		view.openVideo(last);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return FileHelper.downloadPreviewVideo(last.wid);
			}
		});

		view = new PreVideoView(main);
		view.onSurfaceTextureAvailable(new SurfaceTexture(0), 320, 180);
		Uri cached = Uri.fromFile(new File(FileHelper.getPreviewDir() + last.wid));
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(main, cached, null), new ShadowMediaPlayer.MediaInfo(1000, 0));
		final boolean[] prepared = {false};
		view.setOnPreparedListener(new MediaPlayer.OnPreparedListener() {
			public void onPrepared(MediaPlayer mp) {
				prepared[0] = true;
			}
		});
		view.openVideo(last);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return prepared[0];
			}
		});
		view.start();
		Method onSurfaceFinalize = PreVideoView.class.getDeclaredMethod("onSurfaceFinalize", Surface.class);
		onSurfaceFinalize.setAccessible(true);
		onSurfaceFinalize.invoke(view, new Surface(new SurfaceTexture(0)));
		assertTrue(view.isPlaying());
	}

	/** A slow finger drag up by dy pixels that comes to rest (no fling). */
	private static void drag(View v, int dy) {
		long t = SystemClock.uptimeMillis();
		int x = v.getWidth() / 2, y = v.getHeight() - 10;
		int[][] steps = {{0, 0}, {200, dy / 2}, {400, dy}, {2000, dy}};
		for (int[] s : steps) {
			MotionEvent e = MotionEvent.obtain(t, t + s[0], s[0] == 0 ? MotionEvent.ACTION_DOWN : MotionEvent.ACTION_MOVE, x, y - s[1], 0);
			v.dispatchTouchEvent(e);
			e.recycle();
		}
		MotionEvent up = MotionEvent.obtain(t, t + 2000, MotionEvent.ACTION_UP, x, y - dy, 0);
		v.dispatchTouchEvent(up);
		up.recycle();
	}

	private static View find(View v, Class<?> type) {
		if (type.isInstance(v)) {
			return v;
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				View f = find(((ViewGroup) v).getChildAt(i), type);
				if (f != null) {
					return f;
				}
			}
		}
		return null;
	}

	// a full 0-traffic space with more than 20 locally watched videos advises more space; the button opens settings
	@Test
	public void fullOfflineSpaceAdvisesSettings() throws Exception {
		ShadowStatFs.registerStats(FileHelper.getRootDirectory(), 1000000, 500000, 500000);
		PrefsUtil.saveLongPrefs("zerom_disk_count", 1);
		for (int i = 0; i < 21; i++) {
			savedOfflineVideo("w-i4-his" + i, "watched");
			HisVideoDao.getInstance().saveOrUpdate(new HisVideo(ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", "w-i4-his" + i)));
		}
		FileOutputStream out = new FileOutputStream(FileHelper.getOfflineDir() + "w-i4-his0.0");
		out.write(new byte[16]);
		out.close();
		MainActivity main = main();
		AlertDialog dialog = null;
		for (android.app.Dialog d : ShadowDialog.getShownDialogs()) {
			if ("0流量空间已充满".equals(String.valueOf(shadowOf((AlertDialog) d).getTitle()))) {
				dialog = (AlertDialog) d;
			}
		}
		assertNotNull(dialog);
		dialog.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		assertTrue(started(main, SettingsActivity.class));
		assertEquals(1, PrefsUtil.getIntPrefs("add_offlien_space", 0));
	}

	// the main screen asks the launcher once for a desktop shortcut to the launcher activity
	@Test
	public void shortcutIsRequestedOnce() {
		main();
		main();
		int n = 0;
		for (Intent i : shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents()) {
			if ("com.android.launcher.action.INSTALL_SHORTCUT".equals(i.getAction())) {
				n++;
				Intent target = i.getParcelableExtra(Intent.EXTRA_SHORTCUT_INTENT);
				assertEquals(LaunchActivity.class.getName(), target.getComponent().getClassName());
			}
		}
		assertEquals(1, n);
	}
}
