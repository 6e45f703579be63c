/*
 * Shows, inside the playing activity, the videos found on the device, ordered so that those
 * sharing the current video's playlist come first, then those sharing its topic's cid, then the
 * rest. The view is built once in onCreateView (inflate, load, register listeners) and reused
 * afterwards. Tapping an item stops the current playback and hands the video and its index to the
 * activity. getPlayNexter offers the first listed video not yet in the activity's play records,
 * and a load error reruns the same load.
 */
package com.belvilor.android.vertical_khair.player;

import android.app.Activity;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.LocalVideoUtils;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;

import java.util.ArrayList;
import java.util.List;

public class LocalVideosFragment extends AbstractRelatePlayFragment implements AdapterView.OnItemClickListener,
        View.OnTouchListener, LoadStatusView.OnLoadErrorListener {
    /**
     * Set in onAttach by casting the host, so the host activity must be a PlayActivity or the cast
     * throws ClassCastException.
     */
    private PlayActivity mContext;

    private View mRootView;
    private ListView mListView;
    private LoadStatusView mLoadStatusView;

    public LocalVideoAdapter mAdapter;

    @Override
    public int getAbleTab() {
        return 0;
    }

    @Override
    public void playNextTab(int type) {
    }

    @Override
    public Video getPlayNexter() {
        // Scans in list order, so playlist matches win over topic matches; returns null when the
        // list is empty or every listed video has been played.
        if (mAdapter != null && mAdapter.getCount() != 0) {
            for (Video v : mAdapter.getList()) {
                if (!mContext.getPlayRecords().contains(v.wid)) {
                    return v;
                }
            }
        }
        return null;
    }

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("pplays_lv");
    }

    @Override
    public void onFragmentPause() {
        Analytics.getInstance().onPageEnd("pplays_lv");
    }

    public static LocalVideosFragment getInstance() {
        return new LocalVideosFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (PlayActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // mRootView outlives the view hierarchy, so data is loaded only once per fragment instance
        // and later calls reuse the same view.
        if (mRootView == null) {
            initView();
            loadData();
            registListener();
        }
        // A reused view can still be attached to its old container, and returning it with a parent
        // would make the new container fail to add it.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    /**
     * 初始化视图
     */
    private void initView() {
        mRootView = View.inflate(mContext, R.layout.layer_play_local_videos, null);
        mLoadStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);
        mListView = (ListView) mRootView.findViewById(R.id.video_play_local_list);

        mAdapter = new LocalVideoAdapter(mContext, "pplays_lv");
        mAdapter.setAbsView(mListView);
        mListView.setAdapter(mAdapter);
    }

    /**
     * 事件监听注册
     */
    private void registListener() {
        mListView.setOnTouchListener(this);
        mListView.setOnItemClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
    }

    /**
     * 显示加载
     */
    private void showLoading() {
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
    }

    /**
     * 显示加载完毕
     */
    private void showLoaded() {
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
    }

    /**
     * 获取设备查询的本地视频数据
     */
    private void loadData() {
        showLoading();
        // The current video must be non-null here; a null topic only skips the topic grouping.
        Video sv = mContext.getCurVideo();
        Topic t = sv.getTopic();

        List<Video> playLists = new ArrayList<Video>();
        List<Video> topicLists = new ArrayList<Video>();
        List<Video> otherList = LocalVideoUtils.getLocalVideosForTime(sv);
        //同专辑、同话题的视频排在前面
        for (int i = 0; i < otherList.size(); i++) {
            Video v = otherList.get(i);
            // The playlist is tested first, so a video matching both playlist and topic lands only
            // in playLists.
            if (!TextUtils.isEmpty(sv.playlist) && sv.playlist.equals(v.playlist)) {
                playLists.add(v);
                otherList.remove(i);
                i--;
            } else if (t != null && t.cid.equals(v.cid)) {
                topicLists.add(v);
                otherList.remove(i);
                i--;
            }
        }
        showLoaded();
        // Inserting the topic group at 0 and then the playlist group at 0 yields playlist, topic,
        // then the remaining videos in their original order.
        otherList.addAll(0, topicLists);
        otherList.addAll(0, playLists);
        if (CommonUtil.isEmpty(otherList)) {
            showLoaded();
            mAdapter.clean();
        } else {

            mAdapter.setList(otherList);
            mAdapter.notifyDataSetChanged();

        }
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        mContext.animaBottomBar(event);
        // Returning false lets the list keep scrolling and clicking; the touch only drives the
        // bottom bar animation.
        return false;
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            if (mAdapter == null || mAdapter.getCount() == 0) {
                return;
            }
            // Current playback is stopped before the tapped video is started.
            mContext.mPlayer.stopPlayVideo(false);
            // The click position counts header views; with one header, a tap at position 3 reads
            // list index 2.
            position -= mListView.getHeaderViewsCount();
            Video video = mAdapter.getList().get(position);
            mContext.playVideos(video, position, mContext.getRefer());
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void destroy() {
        super.destroy();
        // After this, getPlayNexter returns null and taps are ignored by the null check.
        if (mAdapter != null) {
            mAdapter = null;
        }
    }

    @Override
    public void onError() {
        // Retry by rerunning the whole load, which shows the loading state again.
        loadData();
    }
}
