/*
 * Menu for a playlist screen whose actions, other than share, are handed to a listener the caller
 * supplies. Each show rebuilds the items from the refer and from whether a video is set. Every
 * click then closes the window.
 */
package com.belvilor.android.vertical_khair.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.share.Sharer;

public class PlaylistMenuPopupWindow extends ActionPopupWindow implements OnClickListener {
	private String mRefer;
	private TextView mBulkKeepTv;
	private TextView mSavePlaylistTv;
	private Video mVideo;
	/**
	 * 视频位置
	 */
	private int mClickPos;

	public PlaylistMenuPopupWindow(Context context, String refer) {
		super(context);
		mRefer = refer;
		mTvShare.setOnClickListener(this);
	}

	/**
	 * Called from the base constructor before mRefer is assigned, so it only creates the bulk-keep
	 * and save items and wires their listeners. The choice that depends on the refer waits for
	 * setMenuItem.
	 */
	@Override
	protected void resetMenuContainer() {
		mBulkKeepTv = createMenuView(R.string.playlist_bulk_keep, R.drawable.ic_item_keep);

		mSavePlaylistTv = createMenuView(R.string.playlist_save, R.drawable.ic_item_offiline);

		mTvDelete.setOnClickListener(this);
		mBulkKeepTv.setOnClickListener(this);
		mSavePlaylistTv.setOnClickListener(this);
	}

	public void show() {
		setMenuItem();
		super.show();
	}

	/**
	 * 设置菜单项
	 */
	private void setMenuItem() {
		mMenuItemViews.clear();
		mMenuItemViews.add(mBulkKeepTv);
		// Refers pkeepedpl and pplaylist get delete after bulk keep, and any other refer gets
		// save. Share is added last, and only when a video is set.
		if (mRefer.equals("pkeepedpl") || mRefer.equals("pplaylist")) {
			mMenuItemViews.add(mTvDelete);
		} else {
			mMenuItemViews.add(mSavePlaylistTv);
		}
		if (mVideo != null) {
			mMenuItemViews.add(mTvShare);
		}

		mMenuContainer.removeAllViews();
		for (View view : mMenuItemViews) {
			view.setVisibility(View.GONE);
			mMenuContainer.addView(view);
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mTvShare) {
			Topic topic = mVideo.getTopic();
			Sharer.share((Activity) mContext, mVideo, mRefer, topic == null ? "" : topic.cid);
		} else if (v == mBulkKeepTv) {
			// With no listener set, the three listener actions just close the window.
			if (null != mListener) {
				mListener.onBulkKeepClick();
			}
		} else if (v == mTvDelete) {
			if (null != mListener) {
				mListener.onDeleteClick();
			}
		} else if (v == mSavePlaylistTv) {
			if (null != mListener) {
				mListener.onPlaylistSave();
			}
		}

		mPopupWindow.dismiss();
	}

	/**
	 * Stored for the caller only; nothing in this class reads it.
	 */
	public void setClickPos(int pos) {
		mClickPos = pos;
	}

	public int getClickPos() {
		return mClickPos;
	}

	public void setVideo(Video video) {
		mVideo = video;
	}

	private OnPlaylistMenuClickListener mListener;

	/**
	 * This single listener receives the bulk keep, delete and save clicks.
	 */
	public void setOnBulkKeepClickListener(OnPlaylistMenuClickListener l) {
		mListener = l;
	}

	public interface OnPlaylistMenuClickListener {

		void onBulkKeepClick();

		void onDeleteClick();

		void onPlaylistSave();
	}
}
