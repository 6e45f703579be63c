/*
 * Plays one video at a time in a player view, shows a two-tab pager of related and local video
 * lists under it, and can lay a playlist, related-playlist or topic-grid panel over those tabs.
 * Callers start it through the static invoke overloads, which pack the video, referrer, start
 * position and optional playlist into the intent. onCreate unpacks them, builds the player and
 * tabs, fetches playlist data when needed, and posts WHAT_PLAY_DELAYED so the handler starts
 * playback. Switching videos goes through playVideos or playPlaylistItem, which reset the current
 * video and post the same message, while recordHistory and playPrevious share a history stack. The
 * three visibility flags record which panel is attached; getRefer, onBackPressed and doPlayNext
 * read them, and each add/remove pair pauses or resumes the visible tab fragment.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentStatePagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.PlaylistContent;
import com.belvilor.android.vertical_khair.content.RelatePlaylistContent;
import com.belvilor.android.vertical_khair.player.AbstractRelatePlayFragment;
import com.belvilor.android.vertical_khair.player.LocalVideosFragment;
import com.belvilor.android.vertical_khair.player.PlayController;
import com.belvilor.android.vertical_khair.player.Player;
import com.belvilor.android.vertical_khair.player.mc.VideoController;
import com.belvilor.android.vertical_khair.player.playnext.NextController;
import com.belvilor.android.vertical_khair.player.playnext.VideoContext;
import com.belvilor.android.vertical_khair.player.ws.VideoFloatingManager;
import com.belvilor.android.vertical_khair.popwindow.PlaylistMenuPopupWindow;
import com.belvilor.android.vertical_khair.ui.extendviews.HorizontalScrollTopicsView;
import com.belvilor.android.vertical_khair.ui.extendviews.PlaylistActionBar;
import com.belvilor.android.vertical_khair.ui.extendviews.PlaylistView;
import com.belvilor.android.vertical_khair.ui.extendviews.RelatePlaylistView;
import com.belvilor.android.vertical_khair.ui.extendviews.TopicVideoView;
import com.belvilor.android.vertical_khair.ui.extendviews.VideoDescActionBar;
import com.belvilor.android.vertical_khair.ui.fragments.BaseFragment;
import com.belvilor.android.vertical_khair.ui.fragments.RelateVideosFragment;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TabPageIndicator;
import com.belvilor.android.vertical_khair.ui.widget.pageindicator.TitleProvider;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Stack;

public class PlayActivity extends BaseActivity implements View.OnClickListener {

	/**
	 * Delay in ms before the UPDATE_MENU message is handled after the background playlist load
	 * succeeds.
	 */
	public static final int ANIMATE_DELAYED = 200;
	/**
	 * Message codes for mHandler: WHAT_PLAY_DELAYED starts mCurVideo, SEEK_TO_POS seeks to the
	 * Long in msg.obj, UPDATE_MENU opens the playlist panel and AUTO_CLOSE_PLAYLIST closes it two
	 * seconds later.
	 */
	public static final int WHAT_PLAY_DELAYED = 1000;
	public static final int UPDATE_MENU = 2;
	public static final int AUTO_CLOSE_PLAYLIST = 3;
	public static final int SEEK_TO_POS = 1002;

	/**
	 * Indices into mTabAdapter.mFragments and pager positions; getRefer, onStop and the
	 * local-video choice in playNext rely on local videos sitting at index 1.
	 */
	public static final int POS_RELATE_VIDEO = 0;
	public static final int POS_LOCAL_VIDEO = 1;

	/**
	 * Which panel is attached now; each flag is set true by its add method and false by its remove
	 * method.
	 */
	private boolean isTopicShow;
	private boolean isPlaylistShow;
	private boolean isRelatePlaylistShow;

	/**
	 * Last touch Y seen by animaBottomBar, compared with the next move event to find the drag
	 * direction.
	 */
	private int mMotionY;

	private long mCurVideoPos;//首次播放位置

	/**
	 * mPlayHistorys keeps played videos in order for playPrevious; mPlayRecords keeps their wid
	 * values and is exposed by getPlayRecords.
	 */
	private Stack<Video> mPlayHistorys;
	private HashSet<String> mPlayRecords;

	private RelativeLayout mBottomCover;

	private ViewPager mViewPager;
	private TabPageIndicator mIndicator;

	private TabPageIndicatorAdapter mTabAdapter;

	private RelatePlaylistView mRelatePlaylistView;
	private PlaylistView mPlaylistView;//播放列表

	/**
	 * Returned to the caller by finish as "extra_topic_change_like".
	 */
	public boolean mHasLikeTopicChanged;

	private Video mCurVideo;
	public PlaylistMenuPopupWindow mPlaylistPw;
	private PlayController mPlayController;
	private VideoDescActionBar mBottomBar;
	public PlaylistActionBar mTopActionBar;//播放列表头部

	private String mRefer;
	public RelatePlaylistContent mRelatePlaylistContent;//相关播放列表
	public PlaylistContent mCurPlaylistContent;//当前播放列表
	/**
	 * Set by the bottom bar's change listener; finish adds it to the result as
	 * "extra_play_page_action" only when true.
	 */
	public boolean mHasChange;
	public TopicVideoViewHolder mTopicVideoViewHolder;//视频播放宫格
	public Player mPlayer;
	private View mRecomTopicsView;

	/**
	 * Decides which list getNotPlayVideos returns; loadPlaylist and requestPlaylistData switch it
	 * to RELATE_PLAYLIST once playlist data is present.
	 */
	public VideoSource mVideoSource = VideoSource.RELATE_VIDEO;//视频的数据源头
	private NextController mNextController;
	/**
	 * Result of the last NextController lookup (next video, tab, confirm flag, source); initRelate
	 * reads its showTab, and playPrevious sets it back to null.
	 */
	private VideoContext mVideoContext;

	public enum VideoSource {
		RELATE_VIDEO,
		RELATE_PLAYLIST,
		TOPIC_VIDEO
	}

	/**
	 * Every overload funnels into the eight-argument invoke, filling gaps with 0 for the start
	 * position and null for cid, query or playlist.
	 */
	public static void invoke(Context context, Video video, String query, int itemPos, String refer) {
		invoke(context, video, itemPos, refer, 0, null, query, null);
	}

	public static void invoke(Context context, Video video, int itemPos, String refer, String referCid) {
		invoke(context, video, itemPos, refer, 0, referCid, null);
	}

	public static void invoke(Context context, Video video, int itemPos, String refer, long pos) {
		invoke(context, video, itemPos, refer, pos, null);
	}

	public static void invoke(Context context, Video video, int itemPos, String refer, long pos, PlaylistContent locPlaylist) {
		invoke(context, video, itemPos, refer, pos, null, locPlaylist);
	}

	/**
	 * @param playlistCt 云播放列表
	 */
	public static void invoke(Context context, Video video, int itemPos, String refer, long pos, String referCid, PlaylistContent playlistCt) {
		invoke(context, video, itemPos, refer, pos, referCid, null, playlistCt);
	}

	/**
	 * @param playlistCt 云播放列表
	 */
	public static void invoke(Context context, Video video, int itemPos, String refer, long pos, String referCid, String query, PlaylistContent playlistCt) {
		Intent intent = new Intent(context, PlayActivity.class);
		// Stamps a fresh sequenceId (current millis) on the caller's Video before putExtra, so the
		// extra and the "ldwc" event below carry the same value.
		video.sequenceId = System.currentTimeMillis();
		intent.putExtra("video", video);
		intent.putExtra("refer", refer);
		intent.putExtra("videoPos", pos);
		intent.putExtra("playContent", playlistCt);
		// From an activity the page starts for a result so the caller gets finish's extras; from
		// any other context NEW_TASK is needed, and CLEAR_TOP reuses an instance already in that
		// task.
		if(context instanceof Activity) {
			((Activity) context).startActivityForResult(intent, Constants.REQUEST_FLAG_PLAY);
		} else {
			intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
			context.startActivity(intent);
		}

		// A video without a topic logs an empty tid.
		Topic topic = video.getTopic();
		Analytics.getInstance().event(
				"ldwc",
				"wid:" + video.wid,
				"pos:" + itemPos,
				"seq:" + video.sequenceId,
				"refer:" + refer,
				"ctag:" + video.ctag,
				"tid:" + (topic == null ? "" : topic.cid),
				"referCid:"+referCid,
				"query:"+query);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// Order matters: extras must be read before the player and views use mCurVideo, and
		// setListener needs mPlaylistPw, which initView creates.
		setContentView(R.layout.layer_video_play);
		enableAnalytics(false);
		getExtra();
		initPlayer();
		initView();
		setListener();

		loadPlaylist();

		// Removes any floating video window; onStart repeats this whenever the page returns to the
		// foreground.
		VideoFloatingManager.removeWindow(mContext);
		// Playback is posted to the handler instead of called directly, so it runs after onCreate
		// returns.
		mHandler.sendEmptyMessage(WHAT_PLAY_DELAYED);
	}

	@Override
	protected void onStart() {
		super.onStart();
		VideoFloatingManager.removeWindow(mContext);
	}

	@Override
	protected void onStop() {
		super.onStop();
		if(mPlayer.getPlayView().getPlayType() == VideoController.Type.LISTEN) {
			//离开时 如果当前处于 听视频状态 则继续播放音乐
			List<Video> videos = getNotPlayVideos();
			// The player's history is saved only while playback hasn't stopped.
			if(!mPlayer.getPlayView().isStoped()) {
				mPlayer.getPlayView().handleHistory();
			}
			//wifi下且列表不为空时播放当前列表，否则播放本地视频
			WaquApplication instance = WaquApplication.getInstance();
			if(NetworkUtil.isWifiAvailable() && !CommonUtil.isEmpty(videos)) {
				instance.playVideoAudio(videos, mCurVideo);
			} else {
				// The fallback takes the local videos tab's adapter list whatever the current
				// source is.
				LocalVideosFragment localVideoFm = (LocalVideosFragment) mTabAdapter.mFragments[POS_LOCAL_VIDEO];
				videos = localVideoFm.mAdapter.getList();
				instance.playVideoAudio(videos, mCurVideo);
			}
		}
	}

	/**
	 * Reads the extras written by invoke; "videoPos" defaults to 0, which means no seek, and a
	 * null "playContent" makes loadPlaylist fetch it.
	 */
	private void getExtra() {
		Intent intent = getIntent();
		mRefer = intent.getStringExtra("refer");
		mCurVideoPos = intent.getLongExtra("videoPos", 0);
		mCurVideo = (Video) intent.getSerializableExtra("video");
		mCurPlaylistContent = (PlaylistContent) intent.getSerializableExtra("playContent");
	}

	private void initPlayer() {
		mPlayHistorys = new Stack<Video>();
		mPlayRecords = new HashSet<String>();

		mPlayController = (PlayController) findViewById(R.id.play_controller);
		// The Player wraps the play_controller view and is prepared before listeners are attached
		// in setListener.
		mPlayer = new Player(mPlayController);
		mPlayer.prePlayer();

		mNextController = new NextController(this);
	}

	private void initView() {
		mTopActionBar = (PlaylistActionBar) findViewById(R.id.pab_action_bar);
		mIndicator = (TabPageIndicator) findViewById(R.id.page_indicator);
		mViewPager = (ViewPager) findViewById(R.id.v_view_pager);

		mBottomCover = (RelativeLayout) findViewById(R.id.rl_desc_actionbar);
		mBottomBar = (VideoDescActionBar) findViewById(R.id.vda_action_bar);
		mBottomBar.setCurVideo(mCurVideo);
		mBottomBar.setVideoDesc(true);

		// getRefer runs here before initRelate creates mTabAdapter, so its null check leaves the
		// popup with "pplays" or "pplayb".
		mPlaylistPw = new PlaylistMenuPopupWindow(this, getRefer());

		// initRelate needs mNextController from initPlayer, because it hands the tab fragments to
		// it.
		initRelate();
		initFooter();
		initPlayArea(0);
	}

	private void setListener() {
		mPlayer.setOnPlayListener(new MPlayListener());
		mBottomBar.setOnChangeListener(new ActionOnChangeListener());
		mTopActionBar.setOnClickListener(this);
		mTopActionBar.mMoreMenu.setOnClickListener(this);

		// Bulk keep opens the playlist page on the current tab; save records the current video as
		// the playlist's last watched before keeping it.
		mPlaylistPw.setOnBulkKeepClickListener(new PlaylistMenuPopupWindow.OnPlaylistMenuClickListener() {

			@Override
			public void onBulkKeepClick() {
				PlayListActivity.invoke(PlayActivity.this, mCurPlaylistContent,mCurPlaylistContent.currentTab, true);
			}

			@Override
			public void onPlaylistSave() {
				if(mCurPlaylistContent != null && mCurPlaylistContent.playlist != null) {
					mCurPlaylistContent.playlist.lastVideoWid = mCurVideo.wid;
					Keeper.keepPlaylist(mContext, mCurPlaylistContent.playlist, getRefer());
				}
			}

			@Override
			public void onDeleteClick() {
			}

		});
	}

	/**
	 * Runs from onCreate and again from every playVideos, so each video switch builds a new
	 * adapter over the fragments returned by getInstance.
	 */
	private void initRelate() {
		mIndicator.setBackgroundColor(getResources().getColor(R.color.white));
		mIndicator.setTabTextStyle(R.style.tableinditext2);

		mTabAdapter = new TabPageIndicatorAdapter(getSupportFragmentManager());
		mTabAdapter.mFragments = new AbstractRelatePlayFragment[2]; 
		mTabAdapter.mFragments[POS_RELATE_VIDEO] = RelateVideosFragment.getInstance();
		mTabAdapter.mFragments[POS_LOCAL_VIDEO] = LocalVideosFragment.getInstance();
		mTabAdapter.mTitles = getResources().getStringArray(R.array.play_video);
		mViewPager.setAdapter(mTabAdapter);
		mIndicator.setViewPager(mViewPager);
		mIndicator.setOnPageChangeListener(new TabPageChangeListener());

		mNextController.setAbsFragments(mTabAdapter.mFragments);

		// A pending VideoContext from playNext or playRelatePlaylist picks the tab; without one,
		// local videos is chosen when wifi is unavailable and related videos when it is.
		if(mVideoContext != null) {
			setCurrentTab(mVideoContext.showTab);
		} else {
			if(!NetworkUtil.isWifiAvailable()) {
				setCurrentTab(POS_LOCAL_VIDEO);
			} else {
				setCurrentTab(POS_RELATE_VIDEO);
			}
		}
	}

	/**
	 * Pager and indicator are moved together so the highlighted tab matches the visible page.
	 */
	private void setCurrentTab(int tab) {
		mViewPager.setCurrentItem(tab);
		mIndicator.setCurrentItem(tab);
	}


	public void initFooter() {
		mBottomBar.setCurVideo(mCurVideo);
		mBottomBar.setVideoDesc(true);
	}

	public void initPlayArea(int sWidth) {
	}

	public void prefromListen() {
		mBottomBar.prefromListenClick();
	}

	/**
	 * 根据是否包含playlist字段请求播放列表数据
	 */
	private void loadPlaylist() {
		// No playlist id: related-video mode with the bar hidden. Playlist id with content passed
		// in: playlist mode and the bar shown. Playlist id without content: fetch it in the
		// background.
		if(!StringUtil.isNull(mCurVideo.playlist)) {
			if(mCurPlaylistContent == null) {
				requestPlaylistData();					
			} else {
				mVideoSource = VideoSource.RELATE_PLAYLIST;
				updateTopActionBar();
			}
		} else {
			mVideoSource = VideoSource.RELATE_VIDEO;
			mTopActionBar.setVisibility(View.GONE);
		}
	}

	/**
	 * 重新加载播放列表
	 */
	public void reloadPlaylist() {
		// Does nothing while already in playlist mode, so the loaded playlist stays when moving
		// between its videos.
		if(mVideoSource != VideoSource.RELATE_PLAYLIST) {
			if(!StringUtil.isNull(mCurVideo.playlist)) {
				loadPlaylist();
			} else {
				mTopActionBar.setVisibility(View.GONE);
			}
		}
	}

	/**
	 * 请求云播放列表数据
	 */
	private void requestPlaylistData() {
		// Fetches on a plain thread and sets mCurPlaylistContent and mVideoSource there, leaving
		// UI work to UPDATE_MENU on the handler. An empty response keeps the previous content, and
		// source and bar change only when the content has items.
		new Thread(new Runnable() {

			@Override
			public void run() {
				String result = ServiceManager.getNetworkService().getSync(getPlaylistUrl());
				if(!StringUtil.isNull(result)) {
					mCurPlaylistContent = JsonUtil.fromJson(result, PlaylistContent.class);
				}
				if(mCurPlaylistContent != null && !CommonUtil.isEmpty(mCurPlaylistContent.datas)) {
					mVideoSource = VideoSource.RELATE_PLAYLIST;
					mHandler.sendMessageDelayed(mHandler.obtainMessage(UPDATE_MENU), ANIMATE_DELAYED);
				}
			}

		}).start();
	}

	/**
	 * Query holds the video wid, playlist id, tab 0 and page size; the path embeds the profile
	 * from PrefsUtil.
	 */
	private String getPlaylistUrl() {
		ParamBuilder pb = new ParamBuilder();
		pb.append("wid", mCurVideo.wid);
		pb.append("playlist", mCurVideo.playlist);
		pb.append("tab", 0);
		pb.append("size", ParamBuilder.PLAYLIST_SIZE);

		String url = String.format("http://videos.example/v2_1/m/and/v/%s/playlistvideos.json", PrefsUtil.getProfile());
		return WaquAPI.parseGetUrl(pb.getParamList(), url);
	}

	public Video getCurVideo() {
		return mCurVideo;
	}

	public HashSet<String> getPlayRecords() {
		return mPlayRecords;
	}

	public void updateTopActionBar() {
		if(mCurPlaylistContent != null && mCurPlaylistContent.playlist != null) {
			mTopActionBar.setVisibility(View.VISIBLE);
			// Subtitle reads "pos/total", e.g. pos 3 in a playlist of 12 gives "3/12".
			mTopActionBar.setTitle(mCurPlaylistContent.playlist.name, mCurPlaylistContent.pos + "/" + mCurPlaylistContent.playlist.total);
		}
	}

	/**
	 * Dragging down (y rising, say 100 to 130) slides the bottom cover in, dragging up slides it
	 * out; mMotionY is updated on each move so direction follows the latest step.
	 */
	public void animaBottomBar(MotionEvent event) {
		final Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
		final Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
		int y = (int) event.getY();
		switch(event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			mMotionY = y;
			break;
		case MotionEvent.ACTION_MOVE:
			if ((y - mMotionY) > 0) {
				if(mBottomCover.getVisibility() == View.GONE) {
					mBottomCover.startAnimation(animationIn);
					mBottomCover.setVisibility(View.VISIBLE);
				}
			} else if((y - mMotionY) < 0) {
				if(mBottomCover.getVisibility() == View.VISIBLE) {
					mBottomCover.startAnimation(animationOut);
					mBottomCover.setVisibility(View.GONE);
				}
			}
			mMotionY = y;
			break;
		}
	}

	/**
	 * Both helpers check visibility first, so repeated calls don't replay the animation.
	 */
	public void setBottomVisible(boolean visible) {
		if(visible) {
			showBottomCover();
		} else {
			hideBottomCover();			
		}
	}

	private void hideBottomCover() {
		final Animation animationOut = AnimationUtils.loadAnimation(mContext, R.anim.slide_out_bottom);
		if(mBottomCover.getVisibility() == View.VISIBLE) {
			mBottomCover.startAnimation(animationOut);
			mBottomCover.setVisibility(View.GONE);
		}
	}

	private void showBottomCover() {
		final Animation animationIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
		if(mBottomCover.getVisibility() == View.GONE) {
			mBottomCover.startAnimation(animationIn);
			mBottomCover.setVisibility(View.VISIBLE);
		}
	}

	/**
	 * An empty list shows nothing; otherwise the strip is attached to the window's content root
	 * above the whole layout, and a tap on it or the back key removes it.
	 */
	public void showRecomTopics(final List<Topic> tops, Topic curTopic) {
		if(!CommonUtil.isEmpty(tops)) {
			mRecomTopicsView = LayoutInflater.from(mContext).inflate(R.layout.include_show_recom_topics, null);
			ViewGroup viewGroup = (ViewGroup) getWindow().findViewById(android.R.id.content);
			viewGroup.addView(mRecomTopicsView);

			HorizontalScrollTopicsView hstView = (HorizontalScrollTopicsView) mRecomTopicsView.findViewById(R.id.hsl_recom_topics);
			hstView.setCurTopic(curTopic);
			hstView.setColseable(0);
			hstView.setRefer("pplays_l");
			hstView.setTopics(tops);

			mRecomTopicsView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View view) {
					hideRecomTopics();
				}

			});
		}
	}

	public void hideRecomTopics() {
		ViewGroup viewGroup = (ViewGroup) getWindow().findViewById(android.R.id.content);
		viewGroup.removeView(mRecomTopicsView);
		// Clearing the field matters: onBackPressed treats a non-null mRecomTopicsView as the
		// strip still being open.
		mRecomTopicsView = null;
	}

	public void recordHistory() {
		// playPrevious pops this entry and the one below it, so replaying needs at least two
		// entries.
		mPlayHistorys.push(mCurVideo);
		mPlayRecords.add(mCurVideo.wid);
	}

	public void playNext() {
		// When there is a next video and confirmation is needed, the dialog offers to go on, to
		// switch to a local video (only when the last tab fragment has one), or to cancel, which
		// closes the page. With no next video it shows the context's tab, toasts and switches the
		// player to mode 1.
		mVideoContext = mNextController.getNextVideo();
		if(mVideoContext.video != null) {
			if(mVideoContext.showConfirm) {
				AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
				builder.setMessage(getString(R.string.mobile_net_tip_playlist));
				builder.setNegativeButton("连播", new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						doPlayNext();
					}
				});

				// The last fragment in the array is the local videos tab, index POS_LOCAL_VIDEO.
				final Video video = mTabAdapter.mFragments[mTabAdapter.mFragments.length - 1].getPlayNexter();
				if(video != null) {
					builder.setNeutralButton("本地视频", new DialogInterface.OnClickListener() {

						@Override
						public void onClick(DialogInterface dialog, int which) {
							mVideoContext.video = video;
							mVideoContext.showTab = POS_LOCAL_VIDEO;//本地视频所在的tab顺序
							doPlayNext();
						}
					});
				}

				builder.setPositiveButton(R.string.action_cancel, new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog, int which) {
						finish();
					}
				});

				builder.show();
			} else {
				doPlayNext();
			}
		} else {
			setCurrentTab(mVideoContext.showTab);
			CommonUtil.showToast(mContext, "没有下一个啦！", Toast.LENGTH_SHORT);
			mPlayer.getPlayView().switchPlayMode(1, false);
		}

	}

	/**
	 * Logs "pn" with the outgoing video's ids; when the next video has source 1, each open panel
	 * is closed first through its toggle.
	 */
	private void doPlayNext() {
		mPlayer.stopPlayVideo(false);
		Analytics.getInstance().event(
				"pn",
				"wid:" + mCurVideo.wid,
				"ctag:" + mCurVideo.ctag,
				"seq:" + mCurVideo.sequenceId,
				"refer:" + mPlayer.getRefer());

		if(mVideoContext.videoSource == 1) {
			if(isPlaylistShow) {
				updatePlaylist(null, false, false);
			}

			if(isRelatePlaylistShow){
				updateRelatePlaylistView();
			}

			if(isTopicShow) {
				hideTopicVideosView();
			}
		}
		// itemPos -1 skips the "ldwc" event, and getRefer is read after the panels close, so it
		// reflects the tab.
		playVideos(mVideoContext.video, -1, getRefer());
	}

	public void playPrevious() {
		// Example: history [A, B, C] drops C, replays B and leaves [A]; with one entry or none
		// only the toast shows.
		if(mPlayHistorys.size() <= 1) {
			CommonUtil.showToast(mContext, "没有上一个啦！", Toast.LENGTH_SHORT);
		} else {
			// With the context cleared, initRelate picks the tab from network state rather than
			// the last next-video lookup.
			mVideoContext = null;
			mPlayer.stopPlayVideo(false);
			Analytics.getInstance().event(
					"pp",
					"wid:" + mCurVideo.wid,
					"ctag:" + mCurVideo.ctag,
					"seq:" + mCurVideo.sequenceId,
					"refer:" + mPlayer.getRefer());

			mPlayHistorys.pop();
			Video video = mPlayHistorys.pop();
			// If the earlier video isn't in the open playlist, the playlist panel is closed before
			// it plays.
			if(mPlaylistView != null && !mPlaylistView.isExistInPlaylist(video)){
				if(isPlaylistShow){
					removePlaylistView();
				}
			}
			playVideos(video, -1, getRefer());
		}
	}

	/**
	 * 播放相关播放列表内的视频
	 */
	public void playRelatePlaylist(Video video) {
		// The related tab is stored in mVideoContext so initRelate inside playVideos selects it;
		// itemPos 0 logs an "ldwc" event.
		if(mVideoContext == null) {
			mVideoContext = new VideoContext();
		}
		mVideoContext.video = video;
		mVideoContext.showTab = POS_RELATE_VIDEO;
		mPlayer.stopPlayVideo(false);
		playVideos(video, 0, mContext.getRefer());
	}

	public Video getTopicNextVideo() {
		// Requires the topic holder created by showTopicVideosView.
		return mTopicVideoViewHolder.topicVideoView.getNextVideo();
	}

	public Video getPlaylistNextVideo() {
		// Null when no playlist panel has been built yet.
		return mPlaylistView != null ? mPlaylistView.getPlayNextVideo() : null;
	}

	/**
	 * 播放播放列表内的视频
	 */
	public void playPlaylistItem(Video video, int itemPos, String refer) {
		// Lighter than playVideos: tabs and playlist are not rebuilt; only the footer and top bar
		// title refresh before the posted playback.
		mCurVideoPos = 0;
		mRefer = refer;
		mCurVideo = video;
		mCurVideo.sequenceId = System.currentTimeMillis();
		mHandler.sendEmptyMessage(WHAT_PLAY_DELAYED);

		initFooter();
		updateTopActionBar();
		Topic t = video.getTopic();
		Analytics.getInstance().event(
				"ldwc",
				"pos:" + itemPos,
				"wid:" + video.wid,
				"refer:" + refer,
				"seq:" + video.sequenceId,
				"ctag:" + video.ctag,
				"tid:" + (t == null ? "" : t.cid));

	}

	/**
	 * @param itemPos 第几个位置
	 * @param refer 上一级的引荐
	 */
	public void playVideos(Video video, int itemPos, String refer) {
		// Full switch: clears the start position so no seek happens, stamps a new sequenceId,
		// rebuilds tabs, refreshes footer and playlist state, then posts playback; itemPos -1
		// skips the event.
		mCurVideoPos = 0;
		mRefer = refer;
		mCurVideo = video;
		mCurVideo.sequenceId = System.currentTimeMillis();
		initRelate();
		initFooter();
		reloadPlaylist();
		mHandler.sendEmptyMessage(WHAT_PLAY_DELAYED);
		if(itemPos != -1){
			Topic t = video.getTopic();
			Analytics.getInstance().event(
					"ldwc",
					"pos:" + itemPos,
					"wid:" + video.wid,
					"refer:" + refer,
					"seq:" + video.sequenceId,
					"ctag:" + video.ctag,
					"tid:" + (t == null ? "" : t.cid));

		}
	}
	
	public void playVideos(Video video, int itemPos, String refer, String referWid) {
		// Same as the three-argument playVideos, but the event also carries referWid.
		mCurVideoPos = 0;
		mRefer = refer;
		mCurVideo = video;
		mCurVideo.sequenceId = System.currentTimeMillis();
		initRelate();
		initFooter();
		reloadPlaylist();
		mHandler.sendEmptyMessage(WHAT_PLAY_DELAYED);
		if(itemPos != -1){
			Topic t = video.getTopic();
			Analytics.getInstance().event(
					"ldwc",
					"pos:" + itemPos,
					"wid:" + video.wid,
					"refer:" + refer,
					"referWid:" + referWid,
					"ctag:" + video.ctag,
					"tid:" + (t == null ? "" : t.cid),
					"seq:" + video.sequenceId);

		}
	}
	
	@Override
	public String getRefer() {
		// In player mode 1 the topic, playlist and related-playlist panels win in that order, then
		// the tab decides; any other mode gives "pplayb". Example: mode 1, no panel, local tab
		// shown gives "pplays_lv".
		String refer = "pplays";
		int mode = mPlayer.getPlayMode();
		if(mode == 1) {
			if(isTopicShow) {
				refer = "pplays_topic";
			} else if(isPlaylistShow) {
				refer = "pplays_pl";
			} else if(isRelatePlaylistShow) {
				refer = "pplays_re_pl";
			} else if(mViewPager != null && mTabAdapter != null ) {
				int pos = mViewPager.getCurrentItem();
				switch(pos) {
				case POS_LOCAL_VIDEO:
					refer = "pplays_lv";
					break;
				case POS_RELATE_VIDEO:
				default:
					refer = "pplays";
					break;
				}
			}
		} else {
			refer = "pplayb";
		}
		return refer;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Only the visible tab fragment is resumed or paused along with the player.
		mPlayer.resume();
		mTabAdapter.mFragments[mViewPager.getCurrentItem()].onFragmentResume();
	}

	@Override
	protected void onPause() {
		super.onPause();
		mPlayer.pause();
		mTabAdapter.mFragments[mViewPager.getCurrentItem()].onFragmentPause();
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	public void onBackPressed() {
		// Back closes the top layer first, in fixed order: playlist, related playlist, topic grid,
		// recommended topics; only when none is open does the player get the key.
		if(isPlaylistShow) {
			updatePlaylist(null, false, false);
		} else if(isRelatePlaylistShow) {
			updateRelatePlaylistView();
		} else if(isTopicShow) {
			hideTopicVideosView();
		} else if(mRecomTopicsView != null) {
			hideRecomTopics();
		} else {
			mPlayer.onBackPressed();
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful topic-videos result is handled, and the header refreshes only when the
		// extra reports a like change.
		if(resultCode == RESULT_OK) {
			switch(requestCode) {
			case Constants.REQUEST_FLAG_TOPIC_VIDEOS:
				if(data != null && data.getBooleanExtra("extra_topic_change_like", false)) {
					refreshTopic();
				}
				break;
			}
		}
	}

	/**
	 * 刷新专辑头部视图
	 */
	public void refreshTopic() {
		RelateVideosFragment fm = (RelateVideosFragment) mTabAdapter.getItem(POS_RELATE_VIDEO);
		// The header is refreshed only while the fragment is attached.
		if(!fm.isDetached()) {
			fm.mTopicHeader.mTopicView.refresh();
		}
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		if(mHasChange) {
			intent.putExtra("extra_play_page_action", mHasChange);
		}
		intent.putExtra("extra_topic_change_like", mHasLikeTopicChanged);
		// setResult must come before super.finish for the result to reach the caller.
		setResult(RESULT_OK, intent);
		super.finish();

		//当前播放页面为栈底activity时，打开首页
		WaquApplication instance = WaquApplication.getInstance();
		if(mContext == instance.getBottomActivity()) {
			LaunchActivity.invoke(mContext, "pfloatingl");
		}
	}

	/**
	 * Returns the list for mVideoSource: the related tab's adapter list, a copy of the playlist
	 * items or all topic videos; null when that source has nothing.
	 */
	public List<Video> getNotPlayVideos(){
		List<Video> videoList = null;
		switch (mVideoSource) {
		case RELATE_VIDEO:
			RelateVideosFragment fm = (RelateVideosFragment) mTabAdapter.getItem(POS_RELATE_VIDEO);
			if(fm != null && fm.mAdapter != null) {
				videoList = fm.mAdapter.getList();
			}
			break;
		case RELATE_PLAYLIST:
			if(mCurPlaylistContent != null && !CommonUtil.isEmpty(mCurPlaylistContent.datas)) {
				videoList = getPlaylistVideos();
			}
			break;
		case TOPIC_VIDEO:
			videoList = mTopicVideoViewHolder.topicVideoView.getAllTopicVideos();
			break;
		}
		return videoList;
	}

	private List<Video> getPlaylistVideos() {
		List<Video> videoList = new ArrayList<Video>();
		List<ScanVideo> scanList = mCurPlaylistContent.datas;
		// ScanVideo items go into a List<Video> through addAll, which compiles because ScanVideo
		// is a Video subtype.
		videoList.addAll(scanList);
		return videoList;
	}

	@Override
	public void onClick(View v) {
		switch(v.getId()) {
		case R.id.pab_action_bar:
			// Tapping the bar toggles the playlist panel only once playlist data is loaded.
			if(mCurPlaylistContent != null && !CommonUtil.isEmpty(mCurPlaylistContent.datas)) {
				updatePlaylist(mCurPlaylistContent.playlist, false, false);
			}
			break;
		case R.id.img_menu:
			mPlaylistPw.show();
			break;
		}
	}

	public void closeRelatePlaylist(final Playlist playlist) {
		// The related panel is removed at once; 200 ms later the chosen playlist opens with
		// reLoadListData true, so its view loads the data itself.
		removeRelatePlaylistView();
		mHandler.postDelayed(new Runnable() {

			@Override
			public void run() {
				updatePlaylist(playlist, true, false);
			}

		}, 200);
	}

	public void updateRelatePlaylistView() {
		// Toggle that does nothing until mRelatePlaylistContent is set; when opening, the bottom
		// cover is brought above the new panel.
		if(mRelatePlaylistContent != null) {
			if(isRelatePlaylistShow) {
				removeRelatePlaylistView();
			} else {
				addRelatePlaylistView();
				setBottomCover2Top();
			}
		}
	}

	/**
	 * Lays the panel below the player in the player's parent, pauses the visible tab fragment and
	 * starts the "pplays_re_pl" page; removeRelatePlaylistView undoes each step.
	 */
	public void addRelatePlaylistView() {
		isRelatePlaylistShow = true;
		mRelatePlaylistView = new RelatePlaylistView(this);
		mRelatePlaylistView.setPlaylistList(mRelatePlaylistContent);
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		mRelatePlaylistView.setAnimation(anim);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		params.addRule(RelativeLayout.BELOW, R.id.play_controller);
		ViewGroup container = (ViewGroup) mPlayController.getParent();
		container.addView(mRelatePlaylistView, params);
		mTabAdapter.mFragments[mViewPager.getCurrentItem()].onFragmentPause();

		Analytics.getInstance().onPageStart("pplays_re_pl");
	}

	public void removeRelatePlaylistView() {
		isRelatePlaylistShow = false;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		mRelatePlaylistView.setAnimation(anim);
		ViewGroup container = (ViewGroup) mRelatePlaylistView.getParent();
		container.removeView(mRelatePlaylistView);

		Analytics.getInstance().onPageEnd("pplays_re_pl");
		mTabAdapter.mFragments[mViewPager.getCurrentItem()].onFragmentResume();
	}

	public void updatePlaylist(Playlist playlist, boolean reLoadListData, boolean isDelaySwitchMenuBtn) {
		// Closing ignores the playlist argument, which is why callers pass null to close; opening
		// reads playlist.datas, so a non-null playlist is needed then, and its first item plays
		// before the panel is added.
		if(isPlaylistShow) {
			removePlaylistView();
			showBottomCover();

			mTopActionBar.setActionImg(R.drawable.ic_playlist_off);
			mTopActionBar.updateMoreText("展开", false);
		} else {
			mTopActionBar.setActionImg(R.drawable.ic_playlist_on);
			mTopActionBar.updateMoreText("收起", true);

			if(!CommonUtil.isEmpty(playlist.datas)) {
				Video v = playlist.datas.get(0);
				playRelatePlaylist(v);
			}
			addPlaylistView(playlist, reLoadListData);
			hideBottomCover();
		}
	}

	/**
	 * @param playlist 要播放的播放列表
	 * @param reLoadListData 是否重新加载列表数据
	 */
	private void addPlaylistView(Playlist playlist, boolean reLoadListData) {
		isPlaylistShow = true;
		mPlaylistView = new PlaylistView(this);
		// True loads from the given playlist; false reuses mCurPlaylistContent already held.
		if(reLoadListData) {
			mPlaylistView.loadData(playlist);
		} else {
			mPlaylistView.setPlaylistContent(mCurPlaylistContent);//适配器数据切换
		}
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_in_bottom);
		mPlaylistView.setAnimation(anim);
		RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
		// Laid out below the top action bar rather than the player, so the bar stays visible over
		// the panel.
		params.addRule(RelativeLayout.BELOW, R.id.pab_action_bar);
		ViewGroup container = (ViewGroup) mPlayController.getParent();
		container.addView(mPlaylistView, params);
		mTabAdapter.mFragments[mViewPager.getCurrentItem()].onFragmentPause();

		Analytics.getInstance().onPageStart("pplays_pl");
	}

	private void removePlaylistView() {
		isPlaylistShow = false;
		Animation anim = AnimationUtils.loadAnimation(this, R.anim.slide_out_bottom);
		mPlaylistView.setAnimation(anim);
		ViewGroup container = (ViewGroup) mPlaylistView.getParent();
		container.removeView(mPlaylistView);

		Analytics.getInstance().onPageEnd("pplays_pl");
		mTabAdapter.mFragments[mViewPager.getCurrentItem()].onFragmentResume();
	}

	private void setBottomCover2Top() {
		// Removing and re-adding the cover makes it the last child, so it draws above a panel
		// added just before.
		ViewGroup container = (ViewGroup) mBottomCover.getParent();
		container.removeView(mBottomCover);
		container.addView(mBottomCover);
	}

	public void showTopicVideosViewFromCache(Topic topic) {
		// With no holder, or with the grid already shown, this goes through the toggle, which
		// closes a shown grid; otherwise the existing view is reattached with the new topic and no
		// new data load.
		if(mTopicVideoViewHolder == null) {
			showTopicVideosView(topic);
		} else {
			if(isTopicShow) {
				showTopicVideosView(topic);
			} else {
				mTopicVideoViewHolder.topicVideoView.setTopic(topic);
				mTopicVideoViewHolder.addTopicVideoWithCache();
			}
		}
	}

	public void showTopicVideosView(Topic topic) {
		// The holder is created on first use and reused after that.
		if(mTopicVideoViewHolder == null) {
			mTopicVideoViewHolder = new TopicVideoViewHolder();
		}
		mTopicVideoViewHolder.setTopic(topic);
		mTopicVideoViewHolder.updateTopicVideoView();
	}

	public void hideTopicVideosView() {
		// updateTopicVideoView toggles, so this closes the grid only while isTopicShow is true;
		// the topic header is refreshed first.
		if(mTopicVideoViewHolder != null) {
			refreshTopic();
			mTopicVideoViewHolder.updateTopicVideoView();
		}
	}

	/**
	 * Built while the activity is constructed on the main thread, so its messages run there, which
	 * is why the background fetch goes through it.
	 */
	public Handler mHandler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch(msg.what) {
			case UPDATE_MENU:
				updateTopActionBar();
				updatePlaylist(mCurPlaylistContent.playlist, false, false);
				// Auto-close is scheduled 2000 ms after the panel opens.
				mHandler.sendEmptyMessageDelayed(AUTO_CLOSE_PLAYLIST, 2000);
				break;
			case AUTO_CLOSE_PLAYLIST:
				// Closes only if the user hasn't touched the panel and it is still open with data;
				// updatePlaylist toggles it shut.
				if(!mPlaylistView.isTouch && isPlaylistShow && mCurPlaylistContent != null && !CommonUtil.isEmpty(mCurPlaylistContent.datas)) {
					updatePlaylist(mCurPlaylistContent.playlist, false, true);
				}
				break;
			case SEEK_TO_POS:
				mPlayer.getPlayView().seekToPos((Long) msg.obj);
				break;
			case WHAT_PLAY_DELAYED:
				mPlayer.playVideos(mCurVideo, mRefer);
				// The seek is posted 300 ms after playback starts, and only for a positive start
				// position.
				if(mCurVideoPos > 0) {
					Message mg = mHandler.obtainMessage(SEEK_TO_POS,mCurVideoPos);
					mHandler.sendMessageDelayed(mg, 300);
				}
				break;
			}
		}
	};

	private class TabPageChangeListener implements ViewPager.OnPageChangeListener {

		@Override
		public void onPageScrollStateChanged(int state) {
		}

		@Override
		public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
		}

		@Override
		public void onPageSelected(int position) {
			mTabAdapter.mFragments[position].onFragmentResume();
			if(position - 1 >= 0) {
				mTabAdapter.mFragments[position - 1].onFragmentPause();
			}
			if(position + 1 < mTabAdapter.mFragments.length) {
				mTabAdapter.mFragments[position + 1].onFragmentPause();
			}
		}
	}

	/**
	 * getCount is 0 until mFragments is set, so mFragments and mTitles must be filled before
	 * setAdapter, as initRelate does.
	 */
	public class TabPageIndicatorAdapter extends FragmentStatePagerAdapter implements TitleProvider {

		public AbstractRelatePlayFragment[] mFragments;
		public String[] mTitles;

		public TabPageIndicatorAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public int getCount() {
			return mFragments == null ? 0 : mFragments.length;
		}

		@Override
		public Fragment getItem(int position) {
			return mFragments[position];
		}

		@Override
		public String getTitle(int position) {
			return mTitles[position];
		}

		/**
		 * A null array is skipped; otherwise each fragment is destroyed.
		 */
		public void destroy() {
			if(mFragments != null) {
				for(BaseFragment fm : mFragments) {
					fm.destroy();
				}
			}
		}
	}

	private class MPlayListener implements Player.OnPlayListener {

		@Override
		public void onStartPlay() {

		}

		@Override
		public void onPlayEnd(boolean forceClose) {
			if(mBottomCover.getVisibility() == View.GONE) {
				Animation animIn = AnimationUtils.loadAnimation(mContext, R.anim.slide_in_bottom);
				mBottomCover.startAnimation(animIn);
				mBottomCover.setVisibility(View.VISIBLE);
			}
			if(forceClose) {
				finish();
			}
		}

		@Override
		public void onScreenModeChange(int screenMode) {
			mBottomBar.resetCurVideo();
		}

	}

	private class ActionOnChangeListener implements VideoDescActionBar.OnChangeListener {

		@Override
		public void onChange() {
			mHasChange = true;
		}

	}

	/**
	 * Keeps the topic and a grid view created once and reused across opening and closing, so
	 * cached data can be shown again.
	 */
	public class TopicVideoViewHolder {
		private Topic topic;
		public TopicVideoView topicVideoView;

		public void setTopic(Topic topic) {
			this.topic = topic;
		}

		private void updateTopicVideoView() {
			if(isTopicShow) {
				removeTopicVideoView();
			} else {
				addTopicVideoView();
			}
		}

		/**
		 * Creates the view on first use, attaches it and then starts a data load, whereas
		 * addTopicVideoWithCache alone reattaches without loading.
		 */
		private void addTopicVideoView() {
			if(topicVideoView == null) {
				topicVideoView = new TopicVideoView(PlayActivity.this);
			}
			addTopicVideoWithCache();
			topicVideoView.startLoadData();
		}

		private void addTopicVideoWithCache() {
			// Mirrors addRelatePlaylistView: below the player, the visible tab fragment paused and
			// the "pplays_topic" page started; removeTopicVideoView reverses it.
			isTopicShow = true;
			topicVideoView.setTopic(topic);

			Animation anim = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.slide_in_bottom);
			topicVideoView.setAnimation(anim);
			RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
			params.addRule(RelativeLayout.BELOW, R.id.play_controller);
			ViewGroup container = (ViewGroup) mPlayController.getParent();
			container.addView(topicVideoView, params);
			mTabAdapter.mFragments[mViewPager.getCurrentItem()].onFragmentPause();

			Analytics.getInstance().onPageStart("pplays_topic");
		}

		private void removeTopicVideoView() {
			isTopicShow = false;
			Animation anim = AnimationUtils.loadAnimation(PlayActivity.this, R.anim.slide_out_bottom);
			topicVideoView.setAnimation(anim);
			ViewGroup container = (ViewGroup) topicVideoView.getParent();
			container.removeView(topicVideoView);

			Analytics.getInstance().onPageEnd("pplays_topic");
			mTabAdapter.mFragments[mViewPager.getCurrentItem()].onFragmentResume();
		}
	}
}
