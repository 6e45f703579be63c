/*
 * Shows the related playlist of the video playing in PlayActivity as a list under two header
 * views: an action row with share and save buttons, and a page strip for switching between the
 * playlist's tabs. Content comes either from requestData, which fetches one tab as JSON into a
 * PlaylistContent, or from setPlaylistContent. Both then go through refreshContentView, which
 * fills the adapter and posts delayed handler messages to scroll the strip and the list. The view
 * keeps two pieces of state: the tab holding the playing video (mCurPlayVideoTabPos) and the
 * playing row for each tab (tabPos2VidoPos). Item clicks and the play-next methods use that state
 * to choose a row, and updateAdapter keeps the map, the content's positions and the adapter
 * highlight in step.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.PlaylistContent;
import com.belvilor.android.vertical_khair.player.PlaylistAdapter;
import com.belvilor.android.vertical_khair.share.Sharer;
import com.belvilor.android.vertical_khair.ui.PlayActivity;

import java.util.HashMap;
import java.util.List;

public class PlaylistView extends RelativeLayout implements View.OnTouchListener, AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener, View.OnClickListener {

	/**
	 * Handler message code for scrolling the tab strip to the current tab; msg.obj carries a
	 * Boolean saying whether to scroll at all.
	 */
	private static final int LOCATION_TAB = 1;

	/**
	 * Handler message code for scrolling the list to the playing row; msg.obj carries that row
	 * index as an Integer.
	 */
	private static final int LOCATION_VIDEO = 2;

	private PlayActivity mPlayActivity;

	private ListView mListView;

	private HorizontalScrollPageView mHeaderView;

	private PlaylistAdapter mAdapter;

	private LoadStatusView mLoadStatusView;

	private PlaylistContent mPlaylistContent;

	/**
	 * 当前播放视频的标签页位置
	 */
	private int mCurPlayVideoTabPos;

	/**
	 * Set to true by any touch on the list; nothing in this class sets it back to false.
	 */
	public boolean isTouch;

	public PlaylistView(Context context) {
		super(context);
		init();
		// The context must be a PlayActivity, or this cast throws ClassCastException.
		mPlayActivity = (PlayActivity) context;
	}

	public PlaylistView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
		mPlayActivity = (PlayActivity) context;
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PlaylistView(Context context, AttributeSet attrs, int defStyleAttr) {
		super(context, attrs, defStyleAttr);
		init();
	}

	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.layer_play_list, this);

		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_context);

		mHeaderView = new HorizontalScrollPageView(getContext());
		mListView = (ListView) findViewById(R.id.play_list);
		mAdapter = new PlaylistAdapter(getContext());

		mHeaderView.mTitleLayout.setVisibility(View.GONE);
		mHeaderView.mBlur.setVisibility(View.GONE);
		mHeaderView.setBackgroundColor(getResources().getColor(R.color.color_44));

		// Both headers are added before setAdapter. onItemClick subtracts getHeaderViewsCount, so
		// the adapter index stays correct whether or not the page header is later removed.
		mListView.addHeaderView(getActionHeaderView());
		mListView.addHeaderView(mHeaderView);
		mListView.setAdapter(mAdapter);

		setListener();
	}

	/**
	 * 获取ActionHeader
	 * 
	 * @return View
	 */
	private View getActionHeaderView() {
		View headerView = LayoutInflater.from(getContext()).inflate(R.layout.include_playlist_header, null);
		headerView.findViewById(R.id.tv_share).setOnClickListener(this);
		headerView.findViewById(R.id.tv_save_playlist).setOnClickListener(this);
		return headerView;
	}

	private void setListener() {
		mListView.setOnTouchListener(this);
		mListView.setOnItemClickListener(this);
		mLoadStatusView.setLoadErrorListener(this);

		mHeaderView.setOnPageSelectedListener(new HorizontalScrollPageView.OnItemClickListener() {

			@Override
			public void onItemClickListener(int position) {
				// A tab picked in the strip is requested with an empty wid. Because of that, the
				// response leaves the recorded playing tab and row untouched, and isTabChanged
				// turns true once the new tab is shown.
				mHeaderView.setPageList(mPlaylistContent.tabs);
				requestData("", position);
			}
		});
	}

	/**
	 * 加载播放列表数据
	 * 
	 * @param playlist
	 */
	public void loadData(Playlist playlist) {
		mPlayActivity.mVideoSource = PlayActivity.VideoSource.RELATE_PLAYLIST;

		// Prefers the first video of the given playlist and falls back to the current video's wid;
		// tab 0 is always requested.
		String wid = mPlayActivity.getCurVideo().wid;
		if (!CommonUtil.isEmpty(playlist.datas)) {
			wid = playlist.datas.get(0).wid;
		}
		requestData(wid, 0);
	}

	/**
	 * 设置播放列表视频信息，刷新列表界面
	 * 
	 * @param playlistContent 播放列表内容
	 */
	public void setPlaylistContent(PlaylistContent playlistContent) {
		// The given content is treated as the playing tab: its currentTab and posOfTab are
		// recorded before the list is refreshed with tab scrolling on.
		mPlaylistContent = playlistContent;
		mPlayActivity.mVideoSource = PlayActivity.VideoSource.RELATE_PLAYLIST;
		savePlayVideoTabPos();
		savePlayVideoPosOfTab(mPlaylistContent.currentTab, mPlaylistContent.posOfTab);
		refreshContentView(true);
	}

	/**
	 * 接口请求播放列表
	 */
	private void requestData(final String wid, final int tab) {
		showLoadStatus(LoadStatusView.Status.STATUS_LOADING);

		ServiceManager.getNetworkService().get(getRequestUrl(wid, tab), new RequestListener() {

			@Override
			public void onComplete(int resultCode, String response) {
				// Only an HTTP 200 with a non-empty body counts as success. Otherwise the status
				// shows empty when the device is online and a network error when it is offline,
				// and the adapter is cleared.
				if (resultCode == 200 && !TextUtils.isEmpty(response)) {
					showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
					mPlaylistContent = JsonUtil.fromJson(response, PlaylistContent.class);
					mPlayActivity.mCurPlaylistContent = mPlaylistContent;

					// A non-empty wid (from loadData or onError) means this response holds the
					// playing video, so its tab and row are recorded and the strip scrolls. An
					// empty wid (a tab chosen in the strip) records nothing.
					boolean needScrollTab = !StringUtil.isNull(wid);

					if (needScrollTab) {
						savePlayVideoTabPos();
						savePlayVideoPosOfTab(mPlaylistContent.currentTab, mPlaylistContent.posOfTab);
					}
					refreshContentView(needScrollTab);
				} else {
					mLoadStatusView.setStatus(NetworkUtil.isConnected(getContext()) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
					mAdapter.clean();
				}
			}
		});
	}

	/**
	 * 更新界面状态
	 * 
	 * @param status Status
	 */
	private void showLoadStatus(LoadStatusView.Status status) {
		mLoadStatusView.setStatus(status);
	}

	/**
	 * 获取接口请求地址
	 * 
	 * @return String
	 */
	private String getRequestUrl(String wid, int tab) {
		ParamBuilder pb = new ParamBuilder();
		pb.append("wid", wid);
		pb.append("playlist", mPlayActivity.getCurVideo().playlist);
		pb.append("tab", tab);
		pb.append("size", ParamBuilder.PLAYLIST_SIZE);
		// The current profile fills the path segment, and wid, playlist, tab and size are added as
		// query parameters.
		return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://api.example/v2_1/m/and/v/%s/playlistvideos.json", PrefsUtil.getProfile()));
	}

	/**
	 * 刷新列表 并定位到第X行
	 * 
	 * @param isChangeTab 是否滚动到选中的标签
	 */
	public void refreshContentView(boolean isChangeTab) {
		// Null content or an empty datas list shows the empty status and leaves the adapter as it
		// was.
		if (mPlaylistContent != null && !CommonUtil.isEmpty(mPlaylistContent.datas)) {
			mAdapter.setList(mPlaylistContent.datas);
			// This is -1 when no row has been recorded for the tab on screen.
			mAdapter.setPlayPos(getPlayVideoPosOfTab());
			mAdapter.notifyDataSetChanged();
			// 显示顶栏标题
			if (!isTabChanged()) {
				// The title bar is fed the first video of the shown tab, and only while the shown
				// tab is the playing tab.
				mPlayActivity.mPlaylistPw.setVideo(mPlaylistContent.datas.get(0));
				mPlayActivity.updateTopActionBar();
			}
			mHeaderView.setPlaylistName(mPlaylistContent.playlist.name);
			//控制pagelist
			mHeaderView.setPage(mPlaylistContent.currentTab);
			mHeaderView.setPageList(mPlaylistContent.tabs);

			// With more than one tab, the strip scroll is posted at 10 ms and the list scroll at
			// 600 ms. Otherwise the page header is removed and the list scroll is posted at 400
			// ms.
			int animTime = 400;
			// 有分页时
			if (!CommonUtil.isEmpty(mPlaylistContent.tabs) && mPlaylistContent.tabs.size() > 1) {
				animTime = 600;
				// 滚动到选中的Tab
				mHandler.sendMessageDelayed(mHandler.obtainMessage(LOCATION_TAB, Boolean.valueOf(isChangeTab)), 10);
			} else {
				mListView.removeHeaderView(mHeaderView);
			}
			// 滚到正在播放的条目上
			mHandler.sendMessageDelayed(mHandler.obtainMessage(LOCATION_VIDEO, Integer.valueOf(getPlayVideoPosOfTab())), animTime);
		} else {
			showLoadStatus(LoadStatusView.Status.STATUS_EMPTY);
		}
	}

	/**
	 * 保存当前播放视频标签位置
	 */
	private void savePlayVideoTabPos() {
		mCurPlayVideoTabPos = mPlaylistContent.currentTab;
	}

	/**
	 * Maps a tab index to the adapter row played in that tab, with one entry per tab. It is
	 * cleared whenever playback moves to a different tab.
	 */
	private HashMap<Integer, Integer> tabPos2VidoPos = new HashMap<Integer, Integer>();

	/**
	 * 缓存当前播放视频所在标签的位置
	 * 
	 * @param tabPos
	 * @param videoPos
	 */
	private void savePlayVideoPosOfTab(int tabPos, int videoPos) {
		tabPos2VidoPos.put(tabPos, videoPos);
	}

	/**
	 * 根据所在标签 获取当前播放的视频位置
	 * 
	 * @return int
	 */
	private int getPlayVideoPosOfTab() {
		// The default of -1 is returned when the shown tab has no entry.
		int pos = -1;
		if (tabPos2VidoPos.containsKey(mPlaylistContent.currentTab)) {
			pos = tabPos2VidoPos.get(mPlaylistContent.currentTab);
		}
		return pos;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		isTouch = true;
		mPlayActivity.animaBottomBar(event);
		// Returning false lets the ListView still handle scrolling and item clicks.
		return false;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			if (mAdapter != null && mAdapter.getCount() != 0) {
				// Converts a list position to an adapter row; with both headers present, list
				// position 2 becomes row 0.
				playVideoForPos(position - mListView.getHeaderViewsCount());
			}
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 播放指定列表位置的视频
	 * 
	 * @param position 列表位置
	 */
	private void playVideoForPos(int position) {
		//记录的tab和现在播放的tab不同，需要清除记录
		if (isTabChanged()) {
			tabPos2VidoPos.clear();
			savePlayVideoTabPos();
		}
		updateAdapter(position);

		// The current video is stopped before the chosen list item is handed to the activity to
		// play.
		mPlayActivity.mPlayer.stopPlayVideo(false);
		mPlayActivity.playPlaylistItem((Video) mAdapter.getList().get(position), position, mPlayActivity.getRefer());
	}

	/**
	 * 判断正在播放的列表中是否存在要播放的视频
	 * 
	 * @param video Video
	 */
	public boolean isExistInPlaylist(Video video) {
		// Matches by wid and stops at the first hit. As a side effect, that row becomes the
		// playing row.
		List<ScanVideo> videosList = mAdapter.getList();
		for (int i = 0; i < videosList.size(); i++) {
			ScanVideo scanVideo = videosList.get(i);
			if (scanVideo.wid.equals(video.wid)) {
				updateAdapter(i);
				return true;
			}
		}
		return false;
	}

	/**
	 * 获取下一个播放视频
	 * 
	 * @return Video
	 */
	public Video getPlayNextVideo() {
		Video video = null;

		// If the shown tab differs from the playing tab, playback adopts the shown tab from its
		// first unplayed video; otherwise it advances one row within the playing tab.
		if (mPlaylistContent != null && isTabChanged()) {
			tabPos2VidoPos.clear();
			savePlayVideoTabPos();
			video = getFirstPlayVideo();
		} else {
			video = getNextPlayVideo();
		}

		return video;
	}

	public boolean isTabChanged() {
		// This needs mPlaylistContent to be loaded, or it throws a NullPointerException.
		return mCurPlayVideoTabPos != mPlaylistContent.currentTab;
	}

	/**
	 * 获取播放队列中不在播放记录里第一个视频
	 * 
	 * @return Video
	 */
	public Video getFirstPlayVideo() {
		Video video = null;
		if (mAdapter != null && mAdapter.getCount() != 0) {
			//根据播放记录来判断不在播放记录里的视频
			video = getUniqueVideo(0, mAdapter.getList().size());
		}

		return video;
	}

	/**
	 * 获取播放队列中不在播放记录中的视频
	 * 
	 * @param begin 开始
	 * @param end 结束
	 * @return Video
	 */
	public Video getUniqueVideo(int begin, int end) {
		Video video = null;
		// Returns the first video in [begin, end) whose wid is not in the activity's play records
		// and marks it as playing. If every video was played, it returns the last one checked
		// without marking it; if begin >= end, it returns null.
		for (int i = begin; i < end; i++) {
			video = (Video) mAdapter.getList().get(i);
			if (!mPlayActivity.getPlayRecords().contains(video.wid)) {
				updateAdapter(i);
				break;
			}
		}
		return video;
	}

	/**
	 * 获取下一个列表中有效的视频
	 * 
	 * @return Video
	 */
	public Video getNextPlayVideo() {
		Video video = null;
		if (mAdapter != null && !CommonUtil.isEmpty(mAdapter.getList())) {
			if (mAdapter != null && mAdapter.getCount() != 0) {
				// At the last row this returns null instead of moving to the next tab; for
				// example, with 20 rows and play position 19 it returns null. A play position of
				// -1 advances to row 0.
				if (mAdapter.getPlayPos() != mAdapter.getCount() - 1) {
					updateAdapter(mAdapter.getPlayPos() + 1);
					video = (Video) mAdapter.getList().get(mAdapter.getPlayPos());
				}
			}
		}
		return video;
	}

	/**
	 * 更新Adapter中的播放位置和播放列表内容
	 * 
	 * @param playPos 要播放视频的所在位置
	 */
	private void updateAdapter(int playPos) {
		// The row is stored under the playing tab, not under the tab on screen.
		savePlayVideoPosOfTab(mCurPlayVideoTabPos, playPos);
		resetPlaylistContentPos(playPos);
		mAdapter.setPlayPos(playPos);
		mAdapter.notifyDataSetChanged();
	}

	/**
	 * 设置整套列表的位置(pos)和标签中的位置(posOfTab)
	 * 
	 * @param position 在标签位置
	 */
	public void resetPlaylistContentPos(int position) {
		LogUtil.d("current tab 111 pos ---> " + mPlaylistContent.currentTab);
		int preTabSize = ParamBuilder.PLAYLIST_SIZE;
		int preTotalCount = mPlaylistContent.currentTab * preTabSize;
		// pos is a 1-based index across the whole playlist and assumes each earlier tab held
		// exactly PLAYLIST_SIZE items. For example, tab 2, row 3 gives 2 × PLAYLIST_SIZE + 4.
		mPlaylistContent.pos = preTotalCount + position + 1;
		mPlaylistContent.posOfTab = position;

		mPlayActivity.updateTopActionBar();
	}

	@Override
	public void onError() {
		// Retries from the load-error view by requesting tab 0 around the current video, or with
		// an empty wid when there is none.
		String wid = "";
		if (mPlayActivity.getCurVideo() != null) {
			wid = mPlayActivity.getCurVideo().wid;
		}
		requestData(wid, 0);
	}

	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			case LOCATION_TAB:
				// The strip is only scrolled when the refresh asked for it, that is, when the
				// playing tab was just recorded.
				boolean isScroll = (Boolean) msg.obj;
				if (isScroll) {
					mHeaderView.setSelection(mPlaylistContent.currentTab);
				}
				break;
			case LOCATION_VIDEO:
				// Smooth scrolling with an offset is API 11 and above; older devices jump straight
				// to the row.
				if (Build.VERSION.SDK_INT >= 11) {
					mListView.smoothScrollToPositionFromTop((Integer) msg.obj, 0, 200);
				} else {
					mListView.setSelection((Integer) msg.obj);
				}
				break;
			}

		};
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.tv_share:
			Video video = mPlayActivity.getCurVideo();
			// The topic comes from the current video, but the video shared is the first list row
			// whenever the list has rows.
			Topic topic = video.getTopic();
			if (mAdapter != null && mAdapter.getCount() != 0) {
				video = (Video) mAdapter.getList().get(0);
			}
			Sharer.share(mPlayActivity, video, mPlayActivity.getRefer(), topic == null ? "" : topic.cid);
			break;

		case R.id.tv_save_playlist:
			// Saves the activity's current playlist, stamped with the wid of the video now
			// playing.
			if (mPlayActivity.mCurPlaylistContent != null && mPlayActivity.mCurPlaylistContent.playlist != null) {
				mPlayActivity.mCurPlaylistContent.playlist.lastVideoWid = mPlayActivity.getCurVideo().wid;
				Keeper.keepPlaylist(mPlayActivity, mPlayActivity.mCurPlaylistContent.playlist, mPlayActivity.getRefer());
			}
			break;

		default:
			break;
		}
	}
}
