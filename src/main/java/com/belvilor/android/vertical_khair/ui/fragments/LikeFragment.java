/*
 * Runs the recommended video feed: LoadDataTask fetches a page over the network in the background,
 * and the result is parsed into VideosContent and appended to an auto-playing list, with one
 * recommended-topic block and at most one flow ad spliced into each page. Load type 0 is a first
 * load that shows a loading status and schedules a timeout message, which opens a dialog offering
 * offline videos unless a non-empty page cancels it first; type 1 is a load-more triggered from
 * onMore. mVideoContent and adCount carry over between requests: the previous page supplies the
 * next start value, and adCount separates inserted rows from videos when placing ads.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ad.AdCountChangeListener;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.VideosContent;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.TopicsActivity;
import com.belvilor.android.vertical_khair.ui.adapters.LikeVideoListAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_khair.utils.AdDownLoadUtil;
import com.belvilor.android.vertical_khair.utils.ContentUtil;

import java.util.ArrayList;
import java.util.List;

public class LikeFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, View.OnClickListener, AdCountChangeListener{

    private View mRootView;
    public AutoPlayListView mListView;
    private LikeVideoListAdapter mAdapter;
    private RelativeLayout mChooseRl;
    /**
     * Last parsed page; its last_post becomes the start parameter of the next request, and a
     * failed parse sets it to null so the next request omits start.
     */
    public VideosContent mVideoContent;
    private LoadStatusView mStatusView;
    private MainActivity mContext;
    /**
     * Built on the first timeout and reused afterwards, so its button labels keep the connectivity
     * state from when it was built.
     */
    private AlertDialog mTimeoutDialog;
    /**
     * Count of non-video rows (ads and topic blocks) added since the last first-load result; reset
     * on a type 0 result, raised on each insertion and lowered through adCountReduce.
     */
    private int adCount = 0;

    public static LikeFragment getInstance() {
        return new LikeFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        this.mContext = (MainActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if (this.mRootView == null) {
            this.mRootView = inflater.inflate(R.layout.layer_like, null);
            initView();
        }
        ViewGroup parent = (ViewGroup) this.mRootView.getParent();
        if (parent != null) {
            parent.removeView(this.mRootView);
        }
        return this.mRootView;
    }

    private void initView() {
        Button goLikeTopic = (Button) mRootView.findViewById(R.id.btn_go_like);
        mChooseRl = (RelativeLayout) mRootView.findViewById(R.id.rl_choose);
        mListView = (AutoPlayListView) mRootView.findViewById(R.id.video_list);
        mStatusView = (LoadStatusView) mRootView.findViewById(R.id.lsv_context);

        mAdapter = new LikeVideoListAdapter(this.mContext, "phome");
        mAdapter.setOnAdCountChangeListener(this);
        mAdapter.setAbsView(this.mListView);
        mListView.setAdapter(mAdapter);
        // The first load starts from view setup, so the feed request goes out on the first
        // onCreateView for this instance.
        requestLoadData(0);

        mChooseRl.setOnClickListener(this);
        goLikeTopic.setOnClickListener(this);
        mListView.setOnPullDownListener(this);
        mStatusView.setLoadErrorListener(this);
    }

    /**
     * show is true once a page with videos arrives: the host's floating window is shown, the
     * choose panel hidden, and mChooseRl dropped so that onFragmentResume can use its null value
     * as the sign that videos have loaded.
     */
    private void initView(boolean show) {
        this.mContext.mFloatingWin.setVisibility(show ? View.VISIBLE : View.GONE);
        if (mChooseRl != null) {
            mChooseRl.setVisibility(show ? View.GONE : View.VISIBLE);
        }
        if (show) {
            mChooseRl = null;
        }
    }

    @Override
    public void refreshData() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onFragmentResume() {
        if (mListView != null) {
            mListView.playCurrentVideo();
        }
        Analytics.getInstance().onPageStart("phome");
        // The floating window belongs to the host activity, so it is only touched while the like
        // tab is selected.
        if (this.mContext != null && this.mContext.getSelectTab() == MainActivity.TAB_LIKE) {
            this.mContext.mFloatingWin.setVisibility(mChooseRl == null ? View.VISIBLE : View.GONE);
        }
    }

    @Override
    public void onFragmentPause() {
        if (mListView != null) {
            mListView.stopPlayVideo();
        }
        Analytics.getInstance().onPageEnd("phome");
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.rl_choose:
            requestLoadData(0);
            break;
        case R.id.btn_go_like:
            TopicsActivity.invoke(this.mContext);
            break;
        default:
            break;
        }
    }

    @Override
    public void onRefresh() {
    }

    @Override
    public void onMore() {
        // Load-more runs only when rows already exist, so paging never starts from an empty list;
        // pull-down refresh does nothing here.
        if (this.mAdapter != null && this.mAdapter.getCount() > 0) {
            requestLoadData(1);
        }
    }

    @Override
    public void onError() {
        requestLoadData(0);
    }

    /**
     * REQUEST_FIRST marks the first-load timeout and REQUEST_PV delays playback after a first page
     * arrives.
     */
    private static final int REQUEST_FIRST = 0x00;
    private static final int REQUEST_PV = 0x01;
    /**
     * Created without a Looper argument, so it runs on the looper of the thread that builds the
     * fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
            case REQUEST_FIRST:
                loadDataErrorTip();
                break;
            case REQUEST_PV:
                mListView.playCurrentVideo();
                break;
            default:
                break;
            }
        }

    };

    private void loadDataErrorTip() {
        // The offline prompt appears only while the activity is alive, the local tab is not
        // selected and at least one downloaded video exists; otherwise the timeout passes
        // silently.
        if (mContext != null && !mContext.isFinishing() && this.mContext.getSelectTab() != MainActivity.TAB_LOCAL
                && ZeromVideoDao.getInstance().getDownloadedList(true).size() != 0) {
            if (mTimeoutDialog != null) {

                if (!mTimeoutDialog.isShowing()) {
                    mTimeoutDialog.show();
                }
            } else {
                AlertDialog.Builder builder = new AlertDialog.Builder(mContext);

                builder.setMessage("目前网络不畅，是否观看离线视频");
                builder.setPositiveButton(mContext.getString(R.string.action_confirm), new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        mContext.setSelectTab(MainActivity.TAB_LOCAL);
                        Analytics.getInstance().event("hsz");

                    }
                });
                // The negative label is chosen from connectivity when the dialog is built: wait
                // when connected, reload when not.
                builder.setNegativeButton(NetworkUtil.isConnected(mContext) ? "继续等待" : "重新加载", new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialogInterface, int i) {
                        // Connectivity is checked again at click time; a reload is issued only
                        // when offline, while a connected device leaves the pending request to
                        // finish. The event records w:1 or w:0.
                        if (!NetworkUtil.isConnected(mContext)) {
                            requestLoadData(0);
                        }
                        Analytics.getInstance().event("hwl", "w:" + (NetworkUtil.isConnected(mContext) ? "1" : "0"));

                    }
                });
                // If the activity is finishing, mTimeoutDialog stays null and the next timeout
                // builds the dialog again.
                if (!mContext.isFinishing()) {
                    mTimeoutDialog = builder.show();
                }
            }
        }
    }

    @Override
    public void destroy() {
        if(mListView != null){
            mListView.stopPlayVideo();
        }
    }

    /**
     * 请求数据
     * */
    public void requestData() {
        if (mRootView != null && mListView != null) {
            // Without liked topics only a toast is shown; otherwise a first load is issued only
            // when the list is empty, so repeated calls on a filled list send no request.
            if (CommonUtil.isEmpty(TopicDao.getInstance().getLikedTopics())) {
                CommonUtil.showToast(mContext, R.string.action_choose_topic, Toast.LENGTH_SHORT);
            } else {
                if (mAdapter == null || mAdapter.getCount() == 0) {
                    requestLoadData(0);
                }
            }
        }
    }

    // 拉取服务器数据
    private void requestLoadData(int type) {
        new LoadDataTask(type).execute();
    }

    /**
     * 获取视频数据
     */
    private final class LoadDataTask extends AsyncTask<String, Void, String> {
        private int mLoadType = 1;

        public LoadDataTask(int loadType) {
            mLoadType = loadType;
        }

        private String geRequestUrl() {
            ParamBuilder builder = new ParamBuilder();
            builder.append("size", ParamBuilder.PAGE_SIZE_BIG);
            // pos is the adapter row count, which includes ads and topic blocks: 20 videos plus
            // one ad give pos 21.
            builder.append("pos", mAdapter == null ? 0 : mAdapter.getCount());
            if(mVideoContent != null){
                builder.append("start", mVideoContent.last_post);
            }
            if(mLoadType == 0){
                // A first load sends the tilde-joined wids saved from the last non-empty page.
                builder.append("scanned", PrefsUtil.getStringPrefs("flag_latest_recom_wids", ""));
            }
            return WaquAPI.parseGetUrl(builder.getParamList(), String.format("http://videoapi.example/v2.1/m/and/v/%s/pv.json", PrefsUtil.getProfile()));
        }

        @Override
        protected void onPreExecute() {
            if (mLoadType == 0) {
                mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
                // The timeout fires after 5 seconds when connected and after 100 ms when not, so
                // an offline first load reaches the offline prompt almost at once.
                mHandler.sendEmptyMessageDelayed(REQUEST_FIRST, NetworkUtil.isConnected(mContext) ? 5000 : 100);
            }
        }

        @Override
        protected String doInBackground(String... params) {
            String requestUrl = geRequestUrl();
            // Blocking request on the background thread; its result is handed to onPostExecute on
            // the UI thread.
            return ServiceManager.getNetworkService().getSync(requestUrl);
        }

        @Override
        protected void onPostExecute(String result) {
            if (mLoadType == 0) {
                // On a first load, completion and playback are set before parsing; a failed parse
                // then replaces the status with empty or network error depending on connectivity.
                mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
                mListView.playCurrentVideo();
                adCount = 0;
            } else if (mLoadType == 1) {
                mListView.loadMoreComplete();
            }
            mVideoContent = JsonUtil.fromJson(result, VideosContent.class);
            if (mVideoContent == null) {
                if (mLoadType == 0) {
                    mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
                }
                mListView.setHideFooter();
            } else {
                if (CommonUtil.isEmpty(mVideoContent.datas)) {
                    // A parsed page without videos brings back the choose panel, if it is still
                    // referenced, and hides the floating window.
                    initView(false);
                } else {
                    initView(true);
                    if (mLoadType == 0) {
                        // REQUEST_FIRST is 0, so this cancels the pending timeout; an empty or
                        // failed first page leaves it to fire.
                        mHandler.removeMessages(0);
                    }
                    StringBuilder recomWids = new StringBuilder();
                    for(Video video : mVideoContent.datas){
                        // Each wid is followed by a tilde, so two videos a and b are saved as a~b~
                        // for the next first load.
                        recomWids.append(video.wid).append("~");
                    }
                    PrefsUtil.saveStringPrefs("flag_latest_recom_wids", recomWids.toString());
                    // Subtracting inserted rows gives the count of videos already listed, clamped
                    // at 0, used as the absolute index of this page's first video: 22 rows with 2
                    // ads give 20.
                    int startPos = mAdapter.getCount() - adCount >= 0 ? mAdapter.getCount() - adCount : 0;
                    List<Object> objectList = toObjectList(mVideoContent.datas);
                    if (!CommonUtil.isEmpty(mVideoContent.recomm_topics)) {//增加头部导流模块
                        // The topic block goes at index 1 of the new page, after its first video,
                        // and counts as an inserted row.
                        objectList.add(1, mVideoContent.recomm_topics);
                        adCount ++;
                    }
                    addAdToAdapter(objectList, startPos);
                    // Ads are spliced into the page before it is appended, so one addAll brings in
                    // videos, topic block and ad together.
                    mAdapter.addAll(objectList);
                    mAdapter.notifyDataSetChanged();
                    mListView.setShowFooter();
                    if (mTimeoutDialog != null && mTimeoutDialog.isShowing()) {
                        mTimeoutDialog.dismiss();
                    }
                    if (mLoadType == 0 && LikeFragment.this.mContext.getSelectTab() == MainActivity.TAB_LIKE) {
                        // Playback of a first page starts 100 ms later and only while the like tab
                        // is selected.
                        mHandler.sendEmptyMessageDelayed(REQUEST_PV, 100);
                    }
                }
            }
        }
    }

    /**
     * Copies into a mutable List<Object> so ads and topic blocks can be inserted beside videos; an
     * input that CommonUtil.isEmpty reports empty gives null.
     */
    private List<Object> toObjectList(List list) {
        List<Object> result;
        if (CommonUtil.isEmpty(list)) {
            result = null;
        } else {
            result = new ArrayList<Object>();
            for (Object obj : list) {
                result.add(obj);
            }
        }
        return result;
    }

    @Override
    public void adCountReduce() {
        if (adCount > 0) {
            adCount--;
        }
    }

    /**
     * Walks the absolute video indices pos to pos+size-1 and stops at the first multiple of the ad
     * interval: with an interval of 10, pos 25 and 15 items, index 30 is found and an ad
     * configured for 30 is inserted at page offset 5. It returns after that first multiple whether
     * or not an ad was found, so a page gets at most one ad.
     */
    private void addAdToAdapter(List<Object> mDataList, int pos) {
        if(!CommonUtil.isEmpty(mDataList)) {
            int size = pos + mDataList.size();
            int perSize = AdDownLoadUtil.getInstance().getOfSize();
            for (int i = pos; i < size; i++) {
                if (i % perSize == 0) {
                    List<Advertisement> mAdList = AdContentDao.getInstance().getAdsByDataTypePos("flow", i);

                    if (!CommonUtil.isEmpty(mAdList)) {
                        Advertisement ad = ContentUtil.getRandomAdVer(mAdList, "info");
                        if (ad != null) {
                            int position = i - pos < 0 ? 0 : i - pos;
                            if(position < mDataList.size()){
                                mDataList.add(position, ad);
                                adCount ++;
                            }
                        }
                    }
                    return;// 每次分页只添加一个广告
                }
            }
        }
    }
}
