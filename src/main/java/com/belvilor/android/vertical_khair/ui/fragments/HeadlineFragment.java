/*
 * Shows a paged list of headline videos for one topic and plays a video when it is tapped. The
 * topic travels in the fragment arguments. The root view is inflated once and reused when the view
 * is recreated. An AsyncTask fetches each page off the main thread, and each response is parsed
 * into VideosContent. Its last_post becomes the start cursor for the next page, and its videos are
 * appended to the adapter. The first load drives the full-screen status view, while loading more
 * only updates the list footer.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.VideosContent;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.adapters.HeadlineVideoListAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;

public class HeadlineFragment extends BaseFragment implements AdapterView.OnItemClickListener, ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener {

    private static final int REQUEST_FIRST = 0;
    private static final int REQUEST_MORE = 1;

    private View mRootView;
    private BaseActivity mContext;
    private ScrollOverListView mListView;
    private VideosContent mVideosContent;
    private LoadStatusView mStatusView;
    private HeadlineVideoListAdapter mAdapter;
    private Topic mTopic;

    /**
     * Stores the topic as a Serializable argument so it survives recreation; onCreate reads it
     * back under the same key.
     */
    public static BaseFragment getInstance(Topic topic) {

        HeadlineFragment fragment = new HeadlineFragment();
        Bundle bundle = new Bundle();
        bundle.putSerializable("topic", topic);
        fragment.setArguments(bundle);
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (BaseActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Arguments are set only by getInstance; creating this fragment any other way leaves them
        // null, and this line throws.
        mTopic = (Topic) getArguments().getSerializable("topic");
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // The root view is built once per instance, and later calls reuse it so the list and its
        // loaded data are kept.
        if (mRootView == null) {
            mRootView = inflater.inflate(R.layout.layer_headline, null);
            initView();
        }

        // A reused view may still hang under its old container, and adding a view that already has
        // a parent throws IllegalStateException, so it is detached first.
        ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
            parentView.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_status);
        mListView = (ScrollOverListView) mRootView.findViewById(R.id.sov_headline);
        // Runs only when an adapter already exists but holds no items, and shows the error view
        // instead of a blank list.
        if (mAdapter != null && CommonUtil.isEmpty(mAdapter.getList())) {
            mStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR);
        }
        // The adapter and the first request are created only once; later calls just rebind the
        // listeners to the existing adapter.
        if (mAdapter == null) {
            mAdapter = new HeadlineVideoListAdapter(mContext, "pheadline");
            mAdapter.setAbsView(mListView);
            requestData(REQUEST_FIRST);
        }
        mListView.setAdapter(mAdapter);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
        mListView.setOnItemClickListener(this);
    }

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("pheadline");
    }

    @Override
    public void onFragmentPause() {
        Analytics.getInstance().onPageEnd("pheadline");
    }

    @Override
    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
        try {
            // Subtracts the header rows, so with one header position 3 is item 2. A bad index or
            // an item that is not a Video throws, and the exception is only logged.
            int pos = position - mListView.getHeaderViewsCount();
            PlayActivity.invoke(mContext, (Video) mAdapter.getList().get(pos), pos,"pheadline","");
        } catch (Exception e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onMore() {
        // The next page uses the last_post cursor from the most recently parsed response.
        requestData(REQUEST_MORE);
    }

    @Override
    public void onError() {
        // A retry from the error view runs the first-load path, which shows the full-screen
        // loading state.
        requestData(REQUEST_FIRST);
    }

    private void requestData(int type) {
        // execute runs the fetch on a background thread and delivers onPostExecute back on the
        // main thread.
        new RequestDataTask(type).execute();
    }

    private class RequestDataTask extends AsyncTask<Void, Void, String> {

        private int mLoadType;

        public RequestDataTask(int loadType) {
            mLoadType = loadType;
        }

        private String getRequestUrl() {
            ParamBuilder pb = new ParamBuilder();
            // A missing topic sends an empty cid rather than failing.
            pb.append("cid", mTopic == null ? "" : mTopic.cid);
            pb.append("size", ParamBuilder.PAGE_SIZE);
            // start is sent only after a response has been parsed, so the very first request
            // carries no cursor.
            if (mVideosContent != null) {
                pb.append("start", mVideosContent.last_post);
            }
            // The profile value is put into the path with String.format, and the query parameters
            // are added after that.
            return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://vendor.example/v2.1/m/and/v/%s/headline.json", PrefsUtil.getProfile()));
        }


        @Override
        protected void onPreExecute() {
            if (mLoadType == REQUEST_FIRST)
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
        }

        @Override
        protected String doInBackground(Void... params) {
            String url = getRequestUrl();
            // Runs on the background thread, so the blocking getSync is allowed here, and its raw
            // body is handed to onPostExecute.
            return ServiceManager.getNetworkService().getSync(url);
        }

        /**
         * The status view is cleared only for first loads; a load-more request instead ends the
         * footer's loading state.
         */
        protected void onPostExecute(String json) {
            // 加载完成
            if (mLoadType == REQUEST_FIRST) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
            } else if (mLoadType == REQUEST_MORE) {
                mListView.loadMoreComplete();
            }
            // The parsed result replaces the previous one even when it is null, so the next
            // request's cursor comes from this response.
            mVideosContent = JsonUtil.fromJson(json, VideosContent.class);

            // On a first load with no data, the status shows empty if the device is connected and
            // a network error otherwise. The footer is hidden in both cases.
            if (mVideosContent == null || CommonUtil.isEmpty(mVideosContent.datas)) {
                if (mLoadType == REQUEST_FIRST) {
                    mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
                }
                mListView.setHideFooter();
            } else {
                // Items are appended rather than replaced, so pages build up in order.
                mAdapter.addAll(mVideosContent.datas);
                mAdapter.notifyDataSetChanged();
                mListView.setShowFooter();
            }
        }
    }
}
