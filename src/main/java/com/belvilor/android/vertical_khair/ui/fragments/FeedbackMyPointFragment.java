/*
 * Lists the user's feedback conversations and opens one when tapped. onCreateView wires a ListView
 * to an FbSessionAdapter and a LoadStatusView, then starts syncSessionList. That method shows
 * loading, builds a GET URL with platform, app, version, device, OS and network parameters, and
 * requests it asynchronously. The callback clears the loading state, then either parses the JSON
 * into sessions that replace the adapter list or shows a network error. The error view's retry
 * runs the same request again. Analytics start and end are reported under one page name.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.FbMessageSessionContent;
import com.belvilor.android.vertical_khair.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_khair.ui.FeedbackSessionActivity;
import com.belvilor.android.vertical_khair.ui.adapters.FbSessionAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;

public class FeedbackMyPointFragment extends BaseFragment implements AdapterView.OnItemClickListener, LoadStatusView.OnLoadErrorListener {

    private ListView mListView;
    private LoadStatusView mLoadStatusView;
    private FeedbackCenterActivity mContext;
    private FbSessionAdapter mAdapter;

    public static FeedbackMyPointFragment getInstance() {
        FeedbackMyPointFragment fragment = new FeedbackMyPointFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FeedbackCenterActivity; any other activity throws ClassCastException
        // here.
        mContext = (FeedbackCenterActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layer_fb_my_point, null);
        mListView = (ListView) view.findViewById(R.id.lv_fb_reply_list);
        mLoadStatusView = (LoadStatusView) view.findViewById(R.id.lsv_load_fb_center);
        mAdapter = new FbSessionAdapter(mContext);
        mListView.setAdapter(mAdapter);
        mListView.setOnItemClickListener(this);
        mLoadStatusView.setLoadErrorListener(this);
        syncSessionList();
        return view;
    }

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("pfpoint");
    }

    @Override
    public void onFragmentPause() {
        Analytics.getInstance().onPageEnd("pfpoint");
    }

    private void showLoading() {
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
    }

    private void finishLoading() {
        mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
    }

    @Override
    public void onError() {
        syncSessionList();
    }

    @Override
    public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
        // List positions include header rows, so the header count is subtracted; with one header,
        // position 1 maps to adapter item 0.
        FeedbackSessionActivity.invoke(mContext, mAdapter.getList().get(position - mListView.getHeaderViewsCount()));
    }

    public void syncSessionList() {
        // The loading state is set before the request so it covers the network wait, and
        // onComplete always clears it first.
        showLoading();
        ParamBuilder params = new ParamBuilder();
        params.append("platform", "and");
        params.append("appName", Config.PACKAGE_ID);
        params.append("version", Application.getInstance().getVersionName());
        // Sent as the brand and the model joined by an underscore.
        params.append("mobileInfo", Build.BRAND + "_" + Build.MODEL);
        params.append("sysInfo", Build.VERSION.RELEASE);
        params.append("net", NetworkUtil.getNetMode());
        ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(params.getParamList(), "http://feedback.vendor.example/lm.json"), new RequestListener() {

            @Override
            public void onComplete(int statusCode, String result) {
                finishLoading();
                // Parsing runs on a 200 response, and also on other codes once the adapter already
                // holds rows, so a list that has data never switches to the error view. A parse
                // that yields null or no sessions leaves the current list untouched.
                if (statusCode == 200 || mAdapter.getCount() != 0) {
                    FbMessageSessionContent dc = JsonUtil.fromJson(result, FbMessageSessionContent.class);
                    if (dc != null && !CommonUtil.isEmpty(dc.datas)) {
                        // The new list replaces the old one, then setSelection jumps to the last
                        // session, for example index 4 when five arrive.
                        mAdapter.setList(dc.datas);
                        mAdapter.notifyDataSetChanged();
                        mListView.setSelection(dc.datas.size() - 1);
                    }
                } else {
                    // Shown only when the code is not 200 and the list is still empty; its retry
                    // calls onError, which runs this sync again.
                    mLoadStatusView.setStatus(LoadStatusView.Status.STATUS_NET_ERROR);
                }
            }
        });
    }
}
