/*
 * Menu for an entry in the kept-videos list, offering share, un-keep and, when a downloaded file
 * exists, delete file. The two extra items are created in the overridden resetMenuContainer, which
 * the base constructor calls, so they exist before this constructor's body runs. show recomputes
 * the item list, opens the window and logs an event. Clicks update the KeepVideo store, the
 * downloads directory and the adapter.
 */
package com.belvilor.android.vertical_khair.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.share.Sharer;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;

/**
 * 收藏视频项弹窗
 * 
 */
public class KeepItemMenuPopupWindow extends ActionPopupWindow implements OnClickListener {

	private AbsListAdapter mAdapter;
	private String mRefer = "";
	private KeepVideo mVideo;

	public KeepItemMenuPopupWindow(Context context, AbsListAdapter adapter) {
		super(context);
		mAdapter = adapter;
		mTvShare.setOnClickListener(this);
	}

	private TextView mUnKeep;
	private TextView mDeleteFile;

	@Override
	protected void resetMenuContainer() {
		// This runs during super(), before mAdapter is assigned, so it only builds views and wires
		// their listeners.
		mUnKeep = createMenuView(R.string.action_un_keep, R.drawable.ic_item_keep_cancel);
		mDeleteFile = createMenuView(R.string.action_delete_file, R.drawable.ic_item_delete);

		mUnKeep.setOnClickListener(this);
		mDeleteFile.setOnClickListener(this);

		mMenuItemViews.clear();
		mMenuItemViews.add(mTvShare);
		mMenuItemViews.add(mUnKeep);
		mMenuItemViews.add(mDeleteFile);
		mMenuContainer.removeAllViews();
		for (View view : mMenuItemViews) {
			view.setVisibility(View.GONE);
			mMenuContainer.addView(view);
		}
	}

	public void show() {
		setDeleteKeepFileText();
		super.show();
		Analytics.getInstance().event("limc", "wid:" + mVideo.wid, "refer:" + mRefer);
	}

	public void setDeleteKeepFileText() {
		mMenuItemViews.clear();
		mMenuItemViews.add(mTvShare);
		mMenuItemViews.add(mUnKeep);
		// Delete file is offered only when FileHelper reports a downloaded file for this wid.
		if (FileHelper.downloadRealDownVideo(mVideo.wid)) {
			mMenuItemViews.add(mDeleteFile);
		}

		mMenuContainer.removeAllViews();
		for (View view : mMenuItemViews) {
			view.setVisibility(View.GONE);
			mMenuContainer.addView(view);
		}
	}

	public void setVideo(KeepVideo v) {
		mVideo = v;
	}

	public void setRefer(String refer) {
		mRefer = refer;
	}

	@Override
	public void onClick(View v) {
		if (v == mTvShare) {
			Sharer.share((Activity) mContext, mVideo, mRefer, "");
		} else if (v == mDeleteFile) {
			deleteFile();
		} else if (v == mUnKeep) {
			unKeep();
		}
		mPopupWindow.dismiss();
	}

	private void deleteFile() {
		// The entry stays in the list and the store, but keepDownload is set to 1 and its file is
		// removed from the downloads directory.
		mVideo.keepDownload = 1;
		KeepVideoDao.getInstance().update(mVideo);
		FileHelper.deleteVideoForDir(mVideo.wid, FileHelper.getRealDownloadsDir());
		mAdapter.notifyDataSetChanged();
	}

	private void unKeep() {
		KeepVideoDao.getInstance().delete(mVideo);
		FileHelper.deleteVideoForDir(mVideo.wid, FileHelper.getRealDownloadsDir());
		// Also stops the shared downloader, then drops the row from the adapter list so the view
		// matches the store.
		DownloadHelper.getInstance().stop();
		mAdapter.getList().remove(mVideo);
		mAdapter.notifyDataSetChanged();
	}
}
