/*
 * Lists the videos stored through KeepVideoDao in a ListView and opens a tapped one in
 * PlayActivity with the tag "pkeeped". The root view is inflated, wired and filled only on the
 * first onCreateView call and is reused afterwards, and the host passed to onAttach must be a
 * KeepedActivity. A retry from the LoadStatusView reruns the same local read, and page analytics
 * start and end with the fragment's resume and pause hooks.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.KeepedActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.adapters.KeepedListAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;

public class KeepedVideosFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener {

    private View mRootView;
    private ListView mListView;
    /**
     * Set in onAttach; the cast throws ClassCastException if the fragment is attached to any other
     * activity.
     */
    private KeepedActivity mContext;
    private KeepedListAdapter mAdapter;
    private LoadStatusView mLoadStatusView;

    public static KeepedVideosFragment getInstance() {
        return new KeepedVideosFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = (KeepedActivity) activity;
    }

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("pkeeped");
    }

    @Override
    public void onFragmentPause() {
        Analytics.getInstance().onPageEnd("pkeeped");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // The root outlives view destruction on this instance, so the list is read and the
        // listeners are attached once, not on every return to the fragment.
        if (this.mRootView == null) {
            this.mRootView = View.inflate(this.mContext, R.layout.layer_keeped_videos, null);
            initView();
            loadData();
            registListener();
        }
        // A View can have only one parent, so the cached root is detached from the container it
        // was last returned to before the framework adds it again.
        ViewGroup parent = (ViewGroup) this.mRootView.getParent();
        if (parent != null) {
            parent.removeView(this.mRootView);
        }
        return this.mRootView;
    }

    private void initView() {
        this.mListView = (ListView) mRootView.findViewById(R.id.play_list);
        this.mLoadStatusView = (LoadStatusView) this.mRootView.findViewById(R.id.lsv_context);
        this.mAdapter = new KeepedListAdapter(this.mContext);
        this.mListView.setAdapter(this.mAdapter);
        this.mAdapter.setAbsView(this.mListView);
    }

    private void registListener() {
        this.mListView.setOnItemClickListener(this);
        this.mLoadStatusView.setLoadErrorListener(this);
    }

    public void setDownLoadHandler(Handler handler) {
        // The handler is stored on the downloader singleton rather than on this fragment.
        VideoDownloader.getInstance().setHandler(handler);
    }

    private void showLoadStatus(LoadStatusView.Status status) {
        this.mLoadStatusView.setStatus(status);
    }

    private void loadData() {
        showLoadStatus(LoadStatusView.Status.STATUS_LOADING);
        // The read and both status changes happen in one synchronous call on the calling thread.
        this.mAdapter.setList(KeepVideoDao.getInstance().getVideosForTitleLike("", false));
        this.mAdapter.notifyDataSetChanged();
        showLoadStatus(this.mAdapter.getCount() == 0 ? LoadStatusView.Status.STATUS_COMPLETION : LoadStatusView.Status.STATUS_COMPLETION);
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // ListView positions count header views, so the header count is subtracted to index
            // the adapter list: with one header, position 3 maps to item 2. A tap on a header
            // gives -1, and any exception from such an index is caught and logged.
            int pos = position - this.mListView.getHeaderViewsCount();
            Video video = (Video) this.mAdapter.getList().get(pos);
            PlayActivity.invoke(this.mContext, video, pos, "pkeeped", "");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void onDestroy() {
        this.mAdapter.releaseHandler();
        super.onDestroy();
    }

    @Override
    public void onError() {
        loadData();
    }

}
