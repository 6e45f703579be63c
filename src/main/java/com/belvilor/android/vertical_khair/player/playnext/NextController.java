/*
 * Chooses which nexter supplies the next video from the current network type and whether the
 * current video belongs to a playlist. setAbsFragments must be called before getNextVideo, because
 * both nexters index into that array.
 */
package com.belvilor.android.vertical_khair.player.playnext;

import android.net.ConnectivityManager;
import android.text.TextUtils;

import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_khair.player.AbstractRelatePlayFragment;
import com.belvilor.android.vertical_khair.ui.PlayActivity;

/**
 * 解析播放后续内容视频.
 */
public class NextController {

	private PlayActivity mContext;
	private AbstractRelatePlayFragment[] mFragments;
	
	private AbstractNexter localNexter = new LocalVideoNexter();
	private AbstractNexter relateVideoNexter = new RelateVideoNexter();
	
	public NextController(PlayActivity context) {
		mContext = context;
	}

	/**
	 * 设置播放页面的相关内容的Fragment
	 * @param fragments
	 */
	public void setAbsFragments(AbstractRelatePlayFragment[] fragments) {
		mFragments = fragments;
	}

	/**
	 * 获取当前的播放视频的下一条视频
	 * @return
	 */
	public VideoContext getNextVideo() {
		VideoContext vc = null;
		// On mobile data, a playlist video gets the related video with showConfirm set, and any
		// other video gets the local one. Wi‑Fi always uses the related video. Any other type,
		// including no network, falls back to the local nexter.
		switch (NetworkUtil.getNetType()) {
		case ConnectivityManager.TYPE_MOBILE:
			//当前视频不属于精选列表时,播放本地的下一条视频
			if (TextUtils.isEmpty(mContext.getCurVideo().playlist)) {
				vc = localNexter.analyticsNexter(mFragments);
			} else { //否则播放推荐视频并进行提示
				vc = relateVideoNexter.analyticsNexter(mFragments);
				vc.showConfirm = true;
			}
			break;
		case ConnectivityManager.TYPE_WIFI:
			vc =  relateVideoNexter.analyticsNexter(mFragments);
			break;
		default:
			vc = localNexter.analyticsNexter(mFragments);
			break;
		}
		return vc;
	}
	
}
