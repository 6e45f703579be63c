/*
 * Shows one playlist's videos a page (tab) at a time, either from a PlaylistContent passed in or
 * fetched from the network page by page, and lets the user play a video or, in edit mode, check
 * videos and keep them. The two invoke methods write intent extras that getExtra reads in
 * onCreate. When no content was passed, requestData fetches the current page and its callback
 * replaces mPlaylistContent and redraws through updateContentView. Picking a page in the
 * horizontal page view sets mCurrentPage and refetches. The popup menu either switches to edit
 * mode or deletes the playlist, and the save and delete paths both finish the activity.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.PlaylistContent;
import com.belvilor.android.vertical_khair.dialog.MAlertDialog;
import com.belvilor.android.vertical_khair.player.PlaylistAdapter;
import com.belvilor.android.vertical_khair.popwindow.PlaylistMenuPopupWindow;
import com.belvilor.android.vertical_khair.ui.extendviews.HorizontalScrollPageView;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;

import java.util.ArrayList;

public class PlayListActivity extends BaseActivity implements View.OnClickListener,
		LoadStatusView.OnLoadErrorListener {

	/**
	 * Message code for the delayed scroll of the page strip to the current page, handled by
	 * mHandler.
	 */
	private static final int AUTO_SCROLL = 1;
	private PlaylistMenuPopupWindow mMenuPopupWindow;

	private ListView mVideoListView;

	private PlaylistAdapter mVideoAdapter;

	private LoadStatusView mLoadStatusView;
	private HorizontalScrollPageView mHorizontalPageView;

	private PlaylistContent mPlaylistContent;
	private Playlist mPlaylist;

	/**
	 * Zero-based page index, sent as the tab parameter and used to turn a row into an absolute
	 * video position.
	 */
	private int mCurrentPage;
	/**
	 * When true, tapping a row hands the video to the adapter's checked list instead of playing
	 * it, and the save button is shown.
	 */
	private boolean isEditMode;

	/**
	 * True while a page request is in flight; handleAction ignores the menu button meanwhile.
	 */
	private boolean isLoading;

	private TextView mSaveBtn;

	/**
	 * Only when this is set does Back leave edit mode instead of closing the screen.
	 */
	private boolean isShowOriMode;

	/**
	 * Opens with content that is already loaded at a given page; isShowOriMode is forced false,
	 * and the screen is started without asking for a result.
	 */
	public static void invoke(Activity mActivity, PlaylistContent playlistContent, int currentPage, boolean isEditMode) {
		Intent intent = new Intent(mActivity, PlayListActivity.class);
		intent.putExtra("extra_video", playlistContent);
		intent.putExtra("extra_integer", currentPage);
		intent.putExtra("extra_boolean", isEditMode);
		intent.putExtra("isShowOriMode", false);
		mActivity.startActivity(intent);
	}

	/**
	 * Opens with only playlist metadata, so onCreate fetches page 0 because no page extra is set;
	 * started for a result so the caller can receive the refresh flag after a delete.
	 */
	public static void invoke(Activity mActivity, Playlist playList, boolean isEditMode, boolean isShowOriMode) {
		Intent intent = new Intent(mActivity, PlayListActivity.class);
		intent.putExtra("extra_playlist", playList);
		intent.putExtra("extra_boolean", isEditMode);
		intent.putExtra("isShowOriMode", isShowOriMode);
		mActivity.startActivityForResult(intent, Constants.REQUEST_FLAG_PLAYLIST);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_keep_list);
		getExtra();
		initView();
		setListeners();

		// Without passed content the page must be fetched, and getRequestUrl then needs mPlaylist
		// to build the playlist parameter.
		if (mPlaylistContent == null) {
			requestData();
		} else {
			// True asks for the delayed scroll so the strip shows the page the caller was on.
			updateContentView(true);
		}
	}

	/**
	 * Reads the extras written by either invoke; extras that are absent stay null, 0 or false.
	 */
	private void getExtra() {
		Intent intent = getIntent();
		if (intent != null) {
			mPlaylistContent = (PlaylistContent) intent.getSerializableExtra("extra_video");
			mCurrentPage = intent.getIntExtra("extra_integer", 0);
			mPlaylist = (Playlist) intent.getSerializableExtra("extra_playlist");

			isEditMode = intent.getBooleanExtra("extra_boolean", false);
			isShowOriMode = intent.getBooleanExtra("isShowOriMode", false);
		}
	}

	private void initView() {
		mSaveBtn = (TextView) findViewById(R.id.tv_save_video_file);

		mHorizontalPageView = (HorizontalScrollPageView) findViewById(R.id.v_page);
		mHorizontalPageView.mMoreImgBtn.setVisibility(View.GONE);

		mVideoListView = (ListView) findViewById(R.id.l_video_list);
		mVideoAdapter = new PlaylistAdapter(this);

		mLoadStatusView = (LoadStatusView) findViewById(R.id.lsv_context);

		// Built once and reused by handleAction on every menu click.
		mMenuPopupWindow = new PlaylistMenuPopupWindow(this, getRefer());
	}

	private void setListeners() {
		findViewById(R.id.v_back).setOnClickListener(this);
		mSaveBtn.setOnClickListener(this);

		mLoadStatusView.setLoadErrorListener(this);
		mHorizontalPageView.setOnMoreClickListener(this);
		mHorizontalPageView.setOnBackListener(this);
		mHorizontalPageView.setOnPageSelectedListener(new HorizontalScrollPageView.OnItemClickListener() {

			@Override
			public void onItemClickListener(int page) {
				// Stores the picked page and reapplies the current content's tabs to the strip
				// before requesting that page.
				mCurrentPage = page;
				mHorizontalPageView.setPageList(mPlaylistContent.tabs);
				requestData();
			}
		});

		mVideoListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				if (!isEditMode) {
					// Runs before launching so the content handed to PlayActivity carries the
					// clicked video's absolute position.
					resetPlaylistContentPos(position);
					ScanVideo video = mVideoAdapter.getList().get(position);
					// Looks up saved history by wid so playback starts at the stored msec, or at 0
					// when the video has no history.
					HisVideo hisVideo = HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", video.wid);
					PlayActivity.invoke(mContext, video, position, getRefer(), hisVideo == null ? 0L : hisVideo.msec,
							mPlaylistContent);
				} else {
					// In edit mode the row's video goes to the adapter's checked list, the rows
					// redraw, and the save label shows the new count.
					mVideoAdapter.addCheckedVideo(mVideoAdapter.getList().get(position));
					mVideoAdapter.notifyDataSetChanged();
					updateFiles();
				}
			}
		});

		mMenuPopupWindow.setOnBulkKeepClickListener(new PlaylistMenuPopupWindow.OnPlaylistMenuClickListener() {

			@Override
			public void onPlaylistSave() {
			}

			@Override
			public void onDeleteClick() {
				deletePlaylist();
			}

			@Override
			public void onBulkKeepClick() {
				// Enters edit mode without reloading; refreshCurrentListView only redraws the
				// title and rows.
				isEditMode = true;
				refreshCurrentListView();
			}
		});
	}

	/**
	 * 如果分页了，就需要重新计算视频位置
	 * @param position
	 */
	public void resetPlaylistContentPos(int position) {
		// For a page size of 20, page 2 row 3 gives pos 2 * 20 + 3 + 1 = 44, one-based across all
		// pages, while posOfTab keeps the zero-based row 3 within the page.
		int preTotalCount = mCurrentPage * ParamBuilder.PLAYLIST_SIZE;
		mPlaylistContent.pos = preTotalCount + position + 1;
		mPlaylistContent.posOfTab = position;
	}

	/**
	 * Redraws the rows in the current mode without replacing the list or touching the page strip.
	 */
	private void refreshCurrentListView() {
		setTitle();
		mVideoAdapter.setMode(isEditMode);
		mVideoAdapter.setHidePlayIcon(true);
		mVideoAdapter.notifyDataSetChanged();
	}

	/**
	 * When content or its datas is null only the title is updated. The page strip is filled only
	 * while its page list is empty, so later page loads keep it, and only then does needScroll
	 * post AUTO_SCROLL after 800 ms to select mCurrentPage.
	 */
	private void updateContentView(boolean needScroll) {
		setTitle();
		if (mPlaylistContent != null && mPlaylistContent.datas != null) {
			mVideoAdapter.setMode(isEditMode);
			mVideoAdapter.setHidePlayIcon(true);
			mVideoAdapter.setList(mPlaylistContent.datas);
			mVideoListView.setAdapter(mVideoAdapter);
			mVideoAdapter.notifyDataSetChanged();
			if (CommonUtil.isEmpty(mHorizontalPageView.getPageList())) {
				mHorizontalPageView.setPage(mCurrentPage);
				mHorizontalPageView.setPageList(mPlaylistContent.tabs);
				if (needScroll) {
					mHandler.sendMessageDelayed(mHandler.obtainMessage(AUTO_SCROLL, mCurrentPage), 800);
				}
			}
		}
	}

	/**
	 * Prefers the fetched content's playlist info, falls back to the playlist from the intent, and
	 * otherwise shows an empty title with zero counts.
	 */
	private void setTitle() {
		String title = "";
		int videoCount = 0;
		int favCount = 0;
		if (mPlaylistContent != null && mPlaylistContent.playlist != null) {
			title = mPlaylistContent.playlist.name;
			videoCount = mPlaylistContent.playlist.total;
			favCount = mPlaylistContent.playlist.favCount;
		} else if (mPlaylist != null) {
			title = mPlaylist.name;
			videoCount = mPlaylist.total;
			favCount = mPlaylist.favCount;
		}
		// The format string is filled with the video count first and the favorite count second.
		String subTitle = String.format(getResources().getString(R.string.playlist_total_count_liked), videoCount, favCount);

		mHorizontalPageView.setTitle(title, subTitle, showMoreMenu());
		mSaveBtn.setVisibility(isEditMode ? View.VISIBLE : View.GONE);
	}

	/**
	 * 编辑模式下仅在没有播放列表信息时显示更多按钮
	 */
	private boolean showMoreMenu() {
		return !isEditMode || mPlaylistContent == null || mPlaylistContent.playlist == null;
	}

	private void updateFiles() {
		ArrayList<ScanVideo> ids = mVideoAdapter.getCheckedVideoList();
		// With 3 checked videos the label ends in "(3)"; with none it gets no suffix.
		mSaveBtn.setText("保存视频文件" + (CommonUtil.isEmpty(ids) ? "" : "(" + ids.size() + ")"));
	}

	/**
	 * Fetches mCurrentPage asynchronously; the retry from the load status view also comes here
	 * through onError.
	 */
	private void requestData() {
		isLoading = true;
		showLoadStatus(LoadStatusView.Status.STATUS_LOADING);
		ServiceManager.getNetworkService().get(getRequestUrl(mCurrentPage), new RequestListener() {
			@Override
			public void onComplete(int status, String result) {
				isLoading = false;
				if (status == 200 && !StringUtil.isNull(result)) {
					// The parsed result replaces the old content even when parsing returns null,
					// in which case updateContentView only resets the title.
					mPlaylistContent = JsonUtil.fromJson(result, PlaylistContent.class);
					if (mPlaylistContent != null && mPlaylistContent.datas != null) {
						showLoadStatus(LoadStatusView.Status.STATUS_COMPLETION);
					} else {
						showLoadStatus(LoadStatusView.Status.STATUS_EMPTY);
					}
					updateContentView(false);
				} else {
					mVideoAdapter.clean();
					// A failed request clears the rows and shows the empty state when the device
					// is connected, or the network error state when it is not.
					showLoadStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
			}
		});
	}

	private String getRequestUrl(int currentPage) {
		ParamBuilder param = new ParamBuilder();
		// The playlist from the intent takes priority; otherwise the id comes from the passed
		// content.
		param.append("playlist", mPlaylist == null ? mPlaylistContent.playlist.id : mPlaylist.id);
		param.append("tab", currentPage);
		param.append("size", ParamBuilder.PLAYLIST_SIZE);
		// The URL template is filled with the stored profile value before parseGetUrl adds the
		// parameters.
		return WaquAPI.parseGetUrl(param.getParamList(), String.format("http://video.example/v2_1/m/and/v/%s/playlistvideos.json", PrefsUtil.getProfile()));
	}

	/**
	 * 显示加载状态
	 */
	private void showLoadStatus(LoadStatusView.Status status) {
		mLoadStatusView.setStatus(status);
	}

	@Override
	public String getRefer() {
		return "pplaylist";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.img_menu:
				handleAction();
				break;
			case R.id.v_back:
				finish();
				break;
			case R.id.tv_save_video_file:
				saveVideoFiles();
				break;
		}
	}

	private void handleAction() {
		if (isLoading || mMenuPopupWindow == null) {
			return;
		}
		mMenuPopupWindow.show();
	}

	private void saveVideoFiles() {
		// Needs playlist info and at least one checked video; otherwise a toast is shown and the
		// screen stays open.
		if (mPlaylistContent == null || mPlaylistContent.playlist == null || CommonUtil.isEmpty(mVideoAdapter.getCheckedVideoList())) {
			CommonUtil.showToast(mContext, "请选择视频", Toast.LENGTH_LONG);
			return;
		}
		// Keeps the playlist, raises its favorite count locally and stores it, then keeps each
		// checked video under the playlist id before closing.
		Keeper.doKeepPlaylist(mPlaylistContent, getRefer());
		mPlaylistContent.playlist.favCount++;
		PlaylistDao.getInstance().saveOrUpdate(mPlaylistContent.playlist);
		Keeper.keepList(mContext, mVideoAdapter.getCheckedVideoList(), getRefer(), mPlaylistContent.playlist.id);
		finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Only a successful return from the play screen makes the adapter reread which videos are
		// kept.
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				case Constants.REQUEST_FLAG_PLAY:
					mVideoAdapter.initKeepedVideo();
					break;
			}
		}
	}

	@Override
	public void onBackPressed() {
		// Back leaves edit mode only when the screen was opened with isShowOriMode; otherwise it
		// closes even in edit mode.
		if (isEditMode && isShowOriMode) {
			isEditMode = false;
			refreshCurrentListView();
		} else {
			super.onBackPressed();
		}
	}

	/**
	 * Runs on the main thread; msg.obj is the page index boxed as an Integer by updateContentView.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case AUTO_SCROLL:
					mHorizontalPageView.setSelection((Integer) msg.obj);
					break;
			}
		};
	};

	@Override
	public void onError() {
		requestData();
	}

	/**
	 * After the user confirms, deletes the playlist and returns RESULT_OK with refresh set to true
	 * so the caller can reload, then closes.
	 */
	private void deletePlaylist() {
		MAlertDialog.showAlert(mContext, "", R.string.app_cancel_unkeep_play_list, new DialogInterface.OnClickListener() {

			@Override
			public void onClick(DialogInterface dialog, int which) {
				Keeper.deletePlaylist(mContext, mPlaylistContent.playlist, getRefer());
				Intent intent = new Intent();
				intent.putExtra("refresh", true);
				setResult(Activity.RESULT_OK, intent);
				finish();
			}
		});
	}
}
