/*
 * Item menu for a video row in a list adapter, offering share and delete. Callers set the video
 * and refer, then call show. show rebuilds the items for that refer, opens the window and logs an
 * event with the video's list position. A delete click removes the video from the adapter list and
 * its store, and for offline videos also removes the file on disk.
 */
package com.belvilor.android.vertical_khair.popwindow;

import android.app.Activity;
import android.content.Context;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.share.Sharer;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;

/**
 * 适配器视频更多菜单弹窗
 * 
 */
public class AdapterItemMenuPopupWindow extends ActionPopupWindow implements OnClickListener {
	private AbsListAdapter mAdapter;
	/**
	 * Defaults to empty so the equals checks in setMenuItem work before setRefer is called. An
	 * empty refer keeps both share and delete.
	 */
	private String mRefer = "";
	private Video mVideo;

	public void setVideo(Video video) {
		mVideo = video;
	}

	public void setRefer(String refer) {
		mRefer = refer;
	}

	public AdapterItemMenuPopupWindow(Context context, AbsListAdapter adapter) {
		super(context);
		mAdapter = adapter;
		mTvShare.setOnClickListener(this);
		mTvDelete.setOnClickListener(this);
	}

	/**
	 * 设置菜单项
	 */
	public void setMenuItem() {
		resetMenuContainer();
		// For the refers phome, psearch, pplays, pto, ptr and pheadline the delete item is
		// dropped, which leaves only share.
		if (mRefer.equals("phome")) {
			mMenuItemViews.remove(mTvDelete);
		} else if (mRefer.equals("phis")) {
			mMenuItemViews.remove(mTvKeep);
		} else if (mRefer.equals("pzerom")) {
			mMenuItemViews.remove(mTvKeep);
		} else if (mRefer.equals("psearch") || mRefer.equals("pplays")) {
			mMenuItemViews.remove(mTvDelete);
		} else if (mRefer.equals("pto") || mRefer.equals("ptr")) {
			mMenuItemViews.remove(mTvDelete);
		} else if (mRefer.equals("pheadline")) {
			mMenuItemViews.remove(mTvDelete);
		}

		// Requires mVideo to be set. The label switches to the already-kept text when a KeepVideo
		// row with the same wid exists.
		mTvKeep.setText(KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mVideo.wid) == null ? R.string.action_keep
				: R.string.video_keeped);
	}

	@Override
	public void onClick(View v) {
		if (v == mTvShare) {
			Topic topic = mVideo.getTopic();
			Sharer.share((Activity) mContext, mVideo, mRefer, topic == null ? "" : topic.cid);
		} else if (v == mTvDelete) {
			delete();
		} else if (v == mTvKeep) {
			Keeper.keep(mContext, mAdapter, mVideo, mRefer, true);
		}
		mPopupWindow.dismiss();
	}

	public void show() {
		setMenuItem();
		super.show();
		// The position is the video's index in the adapter list, or -1 if the video is not in it.
		Analytics.getInstance().event("limc", "wid:" + mVideo.wid, "refer:" + mRefer,
				"p:" + mAdapter.getList().indexOf(mVideo));
	}

	/**
	 * 删除
	 */
	private void delete() {
		// 删除前记录位置，供统计使用
		int pos = mAdapter.getList().indexOf(mVideo);
		mAdapter.getList().remove(mVideo);
		mAdapter.notifyDataSetChanged();
		String dir = "";
		// Only ZeromVideo entries set a directory, so only they lose a file on disk. HisVideo
		// entries lose just their database row, and other types are removed only from the list.
		if (mVideo instanceof ZeromVideo) {
			dir = FileHelper.getOfflineDir();
			ZeromVideoDao.getInstance().delete((ZeromVideo) mVideo);
		} else if (mVideo instanceof HisVideo) {
			dir = "";
			HisVideoDao.getInstance().delete((HisVideo) mVideo);
		}
		if (!TextUtils.isEmpty(dir)) {
			FileHelper.deleteVideoForDir(mVideo.wid, dir);
		}

		// On the main screen the adapter's view is cast to AutoPlayListView and asked to play its
		// current video after the list change.
		if (mContext instanceof MainActivity) {
			((AutoPlayListView) mAdapter.getAbsView()).playCurrentVideo();
		}

		// 统计--Delete
		Analytics.getInstance().event("lid", "wid:" + mVideo.wid, "refer:" + mRefer,
				"p:" + pos);

	}
}
