/*
 * Lists the locally stored play history and lets the user filter it by title and replay an item.
 * loadData queries HisVideoDao with the keyword and rewrites the search hint with the match count.
 * A tap maps the row past any list headers and starts PlayActivity. Returning from the play or
 * topic-videos screens reloads the list with the last keyword. showSpaceTip reports how many
 * videos were watched after a time stored in preferences.
 */
package com.belvilor.android.vertical_khair.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.ui.adapters.HistoryVideoListAdapter;

import java.util.List;

/**
 * 播放历史Activity
 */
public class HistoryActivity extends BaseOwnerActivity implements AdapterView.OnItemClickListener {

	public static final int PALY_COMPILTION = -1;

	private HistoryVideoListAdapter mAdapter;
	private String mKeyWord;

	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initView();
		// The first load uses an empty keyword. showSpaceTip must run after it because it reads
		// the adapter count.
		loadData("");
		showSpaceTip();
	}

	public static void invoke(Context context) {
		Intent intent = new Intent(context, HistoryActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void initView() {
		super.initView();
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.menu_history);
		mAdapter = new HistoryVideoListAdapter(this);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
	}

	@Override
	public void loadData(String keyWord) {
		mKeyWord = keyWord;
		mAdapter.setList(HisVideoDao.getInstance().getVideosForTitleLike(mKeyWord, false));
		mAdapter.notifyDataSetChanged();

		// With 3 matches the hint reads the prefix, then "3个" in blue, then the suffix. With no
		// matches the count part is left out.
		StringBuilder builder = new StringBuilder("<font color='#7c7c7c'>快速查寻看过的</font>");
		if (mAdapter.getCount() > 0) {
			builder.append("<font color='#2aa7e7'>").append(mAdapter.getCount()).append("个</font>");
		}
		builder.append("<font color='#7c7c7c'>视频</font>");
		mSearchEt.setHint(Html.fromHtml(builder.toString()));
		// Only non-empty searches are logged to analytics.
		if (!TextUtils.isEmpty(mKeyWord)) {
			Analytics.getInstance().event("ffht", "key:" + mKeyWord, "refer:" + getRefer());
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		try {
			// ListView positions count header rows first, so headers are subtracted; for example,
			// position 3 with one header becomes item 2. A tap on a header gives a negative index,
			// and the catch block logs the error.
			position = position - mListView.getHeaderViewsCount();
			// When hv.msec equals hv.duration the video was played to its end, so playback starts
			// from 0 instead of the saved position.
			HisVideo hv = mAdapter.getList().get(position);
			// 开始播放
			PlayActivity.invoke(this, hv, position, getRefer(),  hv.msec == hv.duration ? 0 : hv.msec);
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if ((requestCode == Constants.REQUEST_FLAG_TOPIC_VIDEOS
				|| requestCode == Constants.REQUEST_FLAG_PLAY) && mAdapter != null) {
			mAdapter.setList(HisVideoDao.getInstance().getVideosForTitleLike(mKeyWord, false));
			mAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public String getRefer() {
		return "phis";
	}
	
	public void showSpaceTip() {
		StringBuilder sb = new StringBuilder();
		if (mAdapter.getCount() == 0) {
			mTopTip.setVisibility(View.GONE);
		} else {
			// Counts videos after the stored flag_latest_his_time. The default of 0 applies when
			// nothing has been saved yet. When any are found, the updateTime of the first listed
			// item is stored as the new mark, so the next visit counts from there.
			List<HisVideo> newHisVideos = HisVideoDao.getInstance().getAfterVideos(PrefsUtil.getLongPrefs("flag_latest_his_time", 0));
			if (newHisVideos.size() == 0) {
				mTopTip.setVisibility(View.GONE);
			} else {
				sb.append("")
				.append("新观看").append(newHisVideos.size()).append("个视频");
				mTopTip.setText(sb.toString());
				showTopTip();
				PrefsUtil.saveLongPrefs("flag_latest_his_time", mAdapter.getList().get(0).updateTime);
			}
		}
	}
	
}
