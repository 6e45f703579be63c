package com.belvilor.android.vertical_khair;

import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.media.MediaMetadataRetriever;
import android.media.MediaPlayer;
import android.net.NetworkInfo;
import android.os.Looper;
import android.view.MotionEvent;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.TextView;
import android.view.View;
import android.view.WindowManager;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.player.mc.VideoController;
import com.belvilor.android.vertical_khair.player.ws.VideoFloatingManager;
import com.belvilor.android.vertical_khair.player.ws.VideoFloatingView;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.PlayListActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;
import com.belvilor.android.vertical_khair.utils.AdDownLoadUtil;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaMetadataRetriever;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.ShadowNetworkInfo;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.shadows.util.DataSource;

import io.vov.vitamio.widget.VideoView;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.util.concurrent.TimeUnit;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

@RunWith(AppTestRunner.class)
public class PlayTest {

	/** Ads other tests may have stored would put a pre-roll before every play: each test starts without them. */
	@Before
	public void noAds() {
		AdContentDao.getInstance().deleteAll(Advertisement.class);
	}

	private static void network(int type) {
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication().getSystemService(Context.CONNECTIVITY_SERVICE);
		shadowOf(cm).setActiveNetworkInfo(ShadowNetworkInfo.newInstance(NetworkInfo.DetailedState.CONNECTED, type, 0, true,
				NetworkInfo.State.CONNECTED));
	}

	/** The main screen's feed (profile chosen, a topic liked), its first video row tapped: the player the app starts. */
	private static ActivityController<PlayActivity> playFromFeed() {
		PrefsUtil.saveProfile("general_men");
		TopicLike.doAction(TopicLike.ACTION_LIKE, "103");
		MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
		final AutoPlayListView list = (AutoPlayListView) main.findViewById(R.id.video_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				for (int i = 0; i < list.getAdapter().getCount(); i++) {
					if (list.getAdapter().getItem(i) instanceof Video) return true;
				}
				return false;
			}
		});
		int pos = 0;
		while (!(list.getAdapter().getItem(pos) instanceof Video)) pos++;
		list.getAdapter().getView(pos, null, list).findViewById(R.id.v_ctrl_attr).performClick();
		Intent intent = shadowOf(main).getNextStartedActivity();
		assertEquals(((Video) list.getAdapter().getItem(pos)).wid, ((Video) intent.getSerializableExtra("video")).wid);
		return Robolectric.buildActivity(PlayActivity.class, intent).setup();
	}

	private static void waitPlaying(final PlayActivity play, final String wid) {
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return play.getCurVideo().wid.equals(wid) && play.mPlayer.getPlayView().getVideoView().isPlaying();
			}
		});
	}

	private static void assertInHistory(String wid, long since) {
		HisVideo hv = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", wid);
		assertNotNull(wid, hv);
		assertTrue(wid, hv.updateTime >= since);
	}

	@Test
	public void feedTapPlaysThenRelatedVideoPlaysAndBothInHistory() {
		long start = System.currentTimeMillis();
		network(ConnectivityManager.TYPE_WIFI);
		final PlayActivity play = playFromFeed().get();
		String first = play.getCurVideo().wid;
		waitPlaying(play, first);

		final ListView related = (ListView) play.findViewById(R.id.sov_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return related.getAdapter().getCount() > related.getHeaderViewsCount();
			}
		});
		int pos = related.getHeaderViewsCount();
		Video next = (Video) related.getAdapter().getItem(pos);
		related.performItemClick(related.getAdapter().getView(pos, null, related), pos, pos);
		waitPlaying(play, next.wid);
		assertInHistory(first, start);
		assertInHistory(next.wid, start);
	}

	private static final String GOOD = "http://video.example/files/video/v0002.mp4", DEAD = "http://video.example/files/video/none.mp4";

	@Test
	public void atTheEndOfAVideoTheNextRelatedVideoPlays() {
		network(ConnectivityManager.TYPE_WIFI);
		ShadowMediaMetadataRetriever.addMetadata(GOOD, MediaMetadataRetriever.METADATA_KEY_DURATION, "2000");
		final PlayActivity play = play(JsonUtil.fromJson("{\"wid\":\"v0004\",\"title\":\"t\",\"cid\":\"103\",\"urls\":[{\"url\":\""
				+ GOOD + "\",\"type\":1}]}", Video.class));
		waitPlaying(play, "v0004");
		final ListView related = (ListView) play.findViewById(R.id.sov_list);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return related.getAdapter().getCount() > related.getHeaderViewsCount();
			}
		});
		String next = ((Video) related.getAdapter().getItem(related.getHeaderViewsCount())).wid;
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		waitPlaying(play, next);
	}

	/** A video as a list or a notification hands it to PlayActivity.invoke (from a non-activity context). */
	private static Video video(String wid, String... urls) {
		StringBuilder json = new StringBuilder("{\"wid\":\"" + wid + "\",\"title\":\"t\",\"cid\":\"103\",\"urls\":[");
		for (int i = 0; i < urls.length; i++) json.append(i > 0 ? "," : "").append("{\"url\":\"" + urls[i] + "\",\"type\":1}");
		return JsonUtil.fromJson(json + "]}", Video.class);
	}

	private static PlayActivity play(String wid, String... urls) {
		return play(video(wid, urls));
	}

	private static PlayActivity play(Video video) {
		return playController(video).get();
	}

	private static ActivityController<PlayActivity> playController(Video video) {
		PrefsUtil.saveProfile("general_men");
		PlayActivity.invoke(RuntimeEnvironment.getApplication(), video, 0, "pnotify", 0L);
		Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
		return Robolectric.buildActivity(PlayActivity.class, intent).setup();
	}

	@Test
	public void failingPlayUrlMovesToTheNextOne() {
		network(ConnectivityManager.TYPE_WIFI);
		String wid = "i5-next-" + System.nanoTime();
		PlayActivity play = play(wid, DEAD, GOOD);
		waitPlaying(play, wid);
		assertNull(ShadowAlertDialog.getLatestAlertDialog());
	}

	@Test
	public void whenEveryPlayUrlFailsTheErrorDialogOffersReplay() {
		network(ConnectivityManager.TYPE_WIFI);
		play("i5-dead-" + System.nanoTime(), DEAD, DEAD);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		assertEquals("重新播放", ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).getText().toString());
	}

	@Test
	public void localTabListsADownloadedVideoWhichPlaysFromItsFile() throws Exception {
		network(ConnectivityManager.TYPE_WIFI);
		String wid = "i5-local-" + System.nanoTime();
		ZeromVideo local = JsonUtil.fromJson("{\"wid\":\"" + wid + "\",\"title\":\"l\"}", ZeromVideo.class);
		local.updateTime = System.currentTimeMillis();
		ZeromVideoDao.getInstance().save(local);
		File file = new File(FileHelper.getOfflineDir() + wid + ".0");
		file.getParentFile().mkdirs();
		new FileOutputStream(file).close();

		PlayActivity play = play("i5-other-" + System.nanoTime(), GOOD);
		ViewGroup tabs = (ViewGroup) ((ViewGroup) play.findViewById(R.id.page_indicator)).getChildAt(0);
		tabs.getChildAt(PlayActivity.POS_LOCAL_VIDEO).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		ListView list = (ListView) play.findViewById(R.id.video_play_local_list);
		int pos = 0;
		while (!wid.equals(((Video) list.getAdapter().getItem(pos)).wid)) pos++;
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		waitPlaying(play, wid);
	}

	@Test
	public void videoOfAPlaylistShowsThePlaylistWhoseItemPlays() {
		network(ConnectivityManager.TYPE_WIFI);
		Video video = JsonUtil.fromJson("{\"wid\":\"v0002\",\"title\":\"t\",\"playlist\":\"p1\",\"urls\":[{\"url\":\"" + GOOD + "\",\"type\":1}]}", Video.class);
		final PlayActivity play = play(video);
		waitPlaying(play, "v0002");
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				ListView list = (ListView) play.findViewById(R.id.play_list);
				return list != null && list.getAdapter().getCount() - list.getHeaderViewsCount() == 3;
			}
		});
		assertEquals(View.VISIBLE, play.findViewById(R.id.pab_action_bar).getVisibility());
		ListView list = (ListView) play.findViewById(R.id.play_list);
		int pos = list.getHeaderViewsCount() + 2;
		assertEquals("v0003", ((Video) list.getAdapter().getItem(pos)).wid);
		list.performItemClick(list.getAdapter().getView(pos, null, list), pos, pos);
		waitPlaying(play, "v0003");
	}

	// in the player, the playlist bar's menu bulk-keeps chosen videos and saves the playlist
	@Test
	public void playlistBarMenuBulkKeepsAndSavesThePlaylist() {
		network(ConnectivityManager.TYPE_WIFI);
		KeepVideoDao.getInstance().deleteAll(KeepVideo.class);
		PlaylistDao.getInstance().deleteAll(Playlist.class);
		final PlayActivity play = playFromFeed().get();
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return play.mCurPlaylistContent != null;
			}
		});
		play.mTopActionBar.mMoreMenu.performClick();
		TestUtil.menuItem(0).performClick();
		Intent edit = shadowOf(play).getNextStartedActivity();
		assertTrue(edit.getBooleanExtra("extra_boolean", false));
		PlayListActivity pl = Robolectric.buildActivity(PlayListActivity.class, edit).setup().get();
		ListView list = (ListView) pl.findViewById(R.id.l_video_list);
		for (int i = 0; i < 2; i++) {
			list.performItemClick(list.getAdapter().getView(i, null, list), i, i);
		}
		pl.findViewById(R.id.tv_save_video_file).performClick();
		for (int i = 0; i < 2; i++) {
			String wid = ((Video) list.getAdapter().getItem(i)).wid;
			assertEquals(2, KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", wid).keepDownload);
		}

		play.mTopActionBar.mMoreMenu.performClick();
		TestUtil.menuItem(1).performClick();
		assertNotNull(PlaylistDao.getInstance().getForEq(Playlist.class, "id", play.mCurPlaylistContent.playlist.id));
	}

	@Test
	public void offWifiTheMobileNetworkDialogAsksBeforePlaying() {
		network(ConnectivityManager.TYPE_MOBILE);
		String wid = "i5-mobile-" + System.nanoTime();
		PlayActivity play = play(wid, GOOD);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return ShadowAlertDialog.getLatestAlertDialog() != null;
			}
		});
		AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals(play.getString(R.string.mobile_net_tip), shadowOf(dialog).getMessage().toString());
		assertFalse(play.mPlayer.getPlayView().getVideoView().isBuffering());
		dialog.getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
		waitPlaying(play, wid);
	}

	@Test
	public void fullScreenHorizontalSwipeSeeksForward() {
		network(ConnectivityManager.TYPE_WIFI);
		ShadowMediaMetadataRetriever.addMetadata(GOOD, MediaMetadataRetriever.METADATA_KEY_DURATION, "120000");
		String wid = "i5-seek-" + System.nanoTime();
		PlayActivity play = play(wid, GOOD);
		waitPlaying(play, wid);
		play.findViewById(R.id.mediacontroller_to_screen).performClick();
		assertEquals(0, play.mPlayer.getPlayMode());
		shadowOf(Looper.getMainLooper()).idleFor(4, TimeUnit.SECONDS); // the controls fade out
		View controller = play.findViewById(R.id.play_controller);
		for (int x = 10, action = MotionEvent.ACTION_DOWN; x <= 170; x += 40, action = x < 170 ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_UP) {
			controller.dispatchTouchEvent(MotionEvent.obtain(0, x * 5, action, x, 100, 0));
		}
		long pos = play.mPlayer.getPlayVideoView().getCurrentPosition();
		assertTrue("at " + pos, pos >= 50000 && pos < 120000);
	}

	/** Ads as the app stores them from its ads call; a play then starts with the pre-roll ad1 (a video). */
	private static ActivityController<PlayActivity> playWithAds(String wid) {
		network(ConnectivityManager.TYPE_WIFI);
		PrefsUtil.saveProfile("general_men");
		AdDownLoadUtil.getInstance().initAdData(false);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return !AdContentDao.getInstance().getAdsByDataType("ads").isEmpty();
			}
		});
		return playController(video(wid, GOOD));
	}

	/** The pre-roll's surface comes, as the window would give it. */
	private static void adSurfaceCreated(PlayActivity play) {
		SurfaceView surface = (SurfaceView) play.findViewById(R.id.surface_ad);
		for (SurfaceHolder.Callback cb : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			cb.surfaceCreated(surface.getHolder());
		}
	}

	@Test
	public void preRollAdCountsDownOpensItsUrlOnTapThenTheVideoPlays() {
		final MediaPlayer[] ad = new MediaPlayer[1];
		ShadowMediaPlayer.setCreateListener(new ShadowMediaPlayer.CreateListener() {
			public void onCreate(MediaPlayer player, ShadowMediaPlayer shadow) {
				ad[0] = player;
			}
		});
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ads.provider.example/files/ad/ad1.mp4"),
				new ShadowMediaPlayer.MediaInfo(15000, 0));
		try {
			String wid = "i5-ad-" + System.nanoTime();
			ActivityController<PlayActivity> player = playWithAds(wid);
			PlayActivity play = player.get();
			final TextView skip = (TextView) play.findViewById(R.id.tv_skip_time);
			adSurfaceCreated(play);
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return "15秒".equals(skip.getText().toString());
				}
			});
			// left and come back to: the pre-roll starts again on the surface the window gives back
			final MediaPlayer first = ad[0];
			player.pause().resume();
			adSurfaceCreated(play);
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return ad[0] != first && "15秒".equals(skip.getText().toString());
				}
			});
			assertFalse(play.mPlayer.getPlayView().getVideoView().isBuffering());

			((View) skip.getParent()).performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
			Intent view = shadowOf(play).getNextStartedActivity();
			assertEquals(Intent.ACTION_VIEW, view.getAction());
			assertEquals("http://videoapp.example/appinfo.php?appname=promo", view.getDataString());

			shadowOf(ad[0]).invokeCompletionListener();
			assertNull(play.findViewById(R.id.tv_skip_time));
			waitPlaying(play, wid);
		} finally {
			ShadowMediaPlayer.setCreateListener(null);
			AdContentDao.getInstance().deleteAll(Advertisement.class);
		}
	}

	// in the child profile the pre-roll's skip ends the ad and the video plays
	@Test
	public void childProfileSkipsThePreRoll() {
		ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource("http://ads.provider.example/files/ad/ad1.mp4"),
				new ShadowMediaPlayer.MediaInfo(15000, 0));
		try {
			String wid = "i5-skip-" + System.nanoTime();
			PlayActivity play = playWithAds(wid).get();
			PrefsUtil.saveProfile("general_child");
			final TextView skip = (TextView) play.findViewById(R.id.tv_skip_time);
			adSurfaceCreated(play);
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return skip.getText().length() > 0;
				}
			});
			skip.performClick();
			assertNull(play.findViewById(R.id.tv_skip_time));
			waitPlaying(play, wid);
		} finally {
			PrefsUtil.saveProfile("general_men");
			AdContentDao.getInstance().deleteAll(Advertisement.class);
		}
	}

	// an image pre-roll ends with its countdown, and the video plays
	@Test
	public void imagePreRollEndsWithItsCountdownThenTheVideoPlays() {
		network(ConnectivityManager.TYPE_WIFI);
		Advertisement ad = new Advertisement();
		ad.adid = "i5-image";
		ad.ad_data_type = "ads";
		ad.ad_type = "pre";
		ad.image = "http://ads.provider.example/img/i5-image.jpg";
		ad.openUrl = "http://videoapp.example/appinfo.php?appname=promo";
		ad.duration = 2;
		AdContentDao.getInstance().save(ad);
		String wid = "i5-image-" + System.nanoTime();
		PlayActivity play = play(wid, GOOD);
		assertNotNull(play.findViewById(R.id.tv_skip_time));
		shadowOf(Looper.getMainLooper()).idleFor(3, TimeUnit.SECONDS);
		assertNull(play.findViewById(R.id.tv_skip_time));
		waitPlaying(play, wid);
	}

	@Test
	public void pauseAdShowsOnPauseAndItsDownloadInstallsTheApk() {
		try {
			String wid = "i5-pause-" + System.nanoTime();
			PlayActivity play = playWithAds(wid).get();
			// no surface comes for the pre-roll here: its player fails, the ad stops and the video plays
			ShadowMediaPlayer.addException(DataSource.toDataSource("http://ads.provider.example/files/ad/ad1.mp4"), new IOException("no"));
			adSurfaceCreated(play);
			waitPlaying(play, wid);
			play.findViewById(R.id.video_controller).findViewById(R.id.mediacontroller_play_pause).performClick();
			assertFalse(play.mPlayer.getPlayView().getVideoView().isPlaying());
			View pauseAd = play.findViewById(R.id.rl_ad_pause);
			assertEquals(View.VISIBLE, pauseAd.getVisibility());
			pauseAd.performClick();
			ShadowDialog.getLatestDialog().findViewById(R.id.btn_confirm).performClick();
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					Intent i = shadowOf(RuntimeEnvironment.getApplication()).peekNextStartedActivity();
					return i != null && "application/vnd.android.package-archive".equals(i.getType());
				}
			});
		} finally {
			AdContentDao.getInstance().deleteAll(Advertisement.class);
		}
	}

	@Test
	public void listenModeGoesOnInTheFloatingWindowWhichReopensThePlayer() {
		network(ConnectivityManager.TYPE_WIFI);
		ActivityController<PlayActivity> player = playFromFeed();
		final PlayActivity play = player.get();
		final String wid = play.getCurVideo().wid;
		waitPlaying(play, wid);
		TestUtil.idleUntil(new TestUtil.Condition() {
			public boolean met() {
				return play.getNotPlayVideos() != null && !play.getNotPlayVideos().isEmpty();
			}
		});
		play.findViewById(R.id.vda_action_bar).findViewById(R.id.tv_listen_video).performClick();
		assertEquals(VideoController.Type.LISTEN, play.mPlayer.getPlayType());
		try {
			player.pause().stop();
			assertTrue(VideoFloatingManager.isWindowShowing());
			WindowManager wm = (WindowManager) RuntimeEnvironment.getApplication().getSystemService(Context.WINDOW_SERVICE);
			View floating = null;
			for (View v : ((ShadowWindowManagerImpl) Shadow.extract(wm)).getViews()) {
				if (v instanceof VideoFloatingView) floating = v;
			}
			final VideoView audio = (VideoView) floating.findViewById(R.id.video_view);
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					return audio.isPlaying();
				}
			});
			final String next = play.getNotPlayVideos().get(0).wid;
			final long t = System.currentTimeMillis();
			floating.findViewById(R.id.mediacontroller_listen_next).performClick();
			TestUtil.idleUntil(new TestUtil.Condition() {
				public boolean met() {
					HisVideo hv = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", next);
					return hv != null && hv.updateTime >= t && audio.isPlaying();
				}
			});
			// a tap on the window body, off its buttons
			floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, 0.5f, 10, 0));
			floating.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_UP, 0.5f, 10, 0));
			Intent back = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
			assertEquals("pfloatingl", back.getStringExtra("refer"));
			assertEquals(next, ((Video) back.getSerializableExtra("video")).wid);
		} finally {
			VideoFloatingManager.removeWindow(RuntimeEnvironment.getApplication());
		}
	}
}
