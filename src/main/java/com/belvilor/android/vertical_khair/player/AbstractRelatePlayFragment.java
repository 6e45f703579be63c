package com.belvilor.android.vertical_khair.player;

import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.vertical_khair.ui.fragments.BaseFragment;

/**
 * 所有支持的全屏相关播放的Fragment需要继承的
 *
 */
public abstract class AbstractRelatePlayFragment extends BaseFragment {
	/**
	 * 选中对应的位置
	 */
	public abstract void playNextTab(int indexOf);

	/**
	 * 下一个要播放的Video
	 * 
	 * @return
	 */
	public abstract Video getPlayNexter();

	/**
	 * 返回支持的Tab
	 * @return
	 */
	public abstract int getAbleTab();
}
