/*
 * Share-and-keep menu for a single video that has no list adapter. show first rebuilds the two
 * items and sets the keep label from the stored KeepVideo rows. It then opens the window and logs
 * the video id and refer. A click shares or keeps the video and closes the window.
 */
package com.belvilor.android.vertical_khair.popwindow;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.View.OnClickListener;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.share.Sharer;

/**
 * 视频更多菜单弹窗
 * 
 */
public class ItemMenuPopupWindow extends ActionPopupWindow implements OnClickListener {
	private String mRefer = "";
	private Video mVideo;

	public ItemMenuPopupWindow(Context context) {
		super(context);
		mTvShare.setOnClickListener(this);
		mTvKeep.setOnClickListener(this);
	}

	@Override
	protected void resetMenuContainer() {
		mMenuItemViews.clear();
		mMenuItemViews.add(mTvShare);
		mMenuItemViews.add(mTvKeep);

		mMenuContainer.removeAllViews();
		for (View view : mMenuItemViews) {
			view.setVisibility(View.GONE);
			mMenuContainer.addView(view);
		}

	}

	public void show() {
		setOfflineText();
		super.show();
		Analytics.getInstance().event("limc", "wid:" + mVideo.wid, "refer:" + mRefer);

	}

	public void setOfflineText() {
		// mVideo must be set before show. A stored row with this wid switches the label to the
		// already-kept text.
		KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", mVideo.wid);

		mMenuItemViews.clear();
		mMenuItemViews.add(mTvShare);
		mMenuItemViews.add(mTvKeep);
		if (kv == null) {
			mTvKeep.setText(R.string.action_keep);
		} else {
			mTvKeep.setText(R.string.video_keeped);
		}

		mMenuContainer.removeAllViews();
		for (View view : mMenuItemViews) {
			view.setVisibility(View.GONE);
			mMenuContainer.addView(view);
		}
	}

	public void setVideo(Video v) {
		mVideo = v;
	}

	public void setRefer(String refer) {
		mRefer = refer;
	}

	@Override
	public void onClick(View v) {
		if (v == mTvShare) {
			// Shares with an empty topic id.
			Sharer.share((Activity) mContext, mVideo, mRefer, "");
		} else if (v == mTvKeep) {
			// Passes null where the list menu passes its adapter, since this menu holds none.
			Keeper.keep(mContext, null, mVideo, mRefer, true);
		}
		mPopupWindow.dismiss();
	}
}
