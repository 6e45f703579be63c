/*
 * Shows the downloaded videos from ZeromVideoDao in an auto-playing list, inserting configured
 * flow ads at the start of each block of videos, with a tip that switches to the like tab when
 * nothing is downloaded. setListData rebuilds the whole list on creation and on refreshData,
 * resets the ad count, and schedules a replay when the local tab is selected. The first scroll of
 * the list starts the DownloadHelper once per fragment instance.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.adapters.LocalVideoListAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;
import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_khair.utils.AdDownLoadUtil;
import com.belvilor.android.vertical_khair.utils.ContentUtil;

import java.util.ArrayList;
import java.util.List;

public class LocalFragment extends BaseFragment {

    private View mRootView;
    private ViewGroup mEmptyTip;
    public AutoPlayListView mListView;
    private LocalVideoListAdapter mAdapter;
    private MainActivity mContext;
    /**
     * Set to false by the first scroll so DownloadHelper.start runs only once per instance.
     */
    private boolean noneScaned = true;//是否未扫描过sd卡
    /**
     * Ads inserted by the current rebuild; each insertion shifts later videos by one, so the count
     * is added to every following index.
     */
    private int adCount = 0;

    public static BaseFragment getInstance() {
        return new LocalFragment();
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        mContext = (MainActivity) activity;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        if(mRootView == null){
            // Inflated once per instance and detached from any previous parent before each return,
            // as a View can have only one parent.
            mRootView = View.inflate(mContext, R.layout.layer_local_videos, null);
            initView();
        }
        ViewGroup parent = (ViewGroup) mRootView.getParent();
        if (parent != null) {
            parent.removeView(mRootView);
        }
        return mRootView;
    }

    private void initView() {
        mEmptyTip = (ViewGroup) mRootView.findViewById(R.id.v_empty_tip);
        mListView = (AutoPlayListView) mRootView.findViewById(R.id.video_list);
        mAdapter = new LocalVideoListAdapter(mContext, "pzerom");
        mAdapter.setAbsView(mListView);
        mListView.setAdapter(mAdapter);

        setListData();

        mListView.setOnScrollChanged(new ScrollOverListView.OnScrollChangedListener() {
            @Override
            public void onChanged() {//列表滚动后扫描本地视频
                if (noneScaned) {
                    DownloadHelper.getInstance().start();
                    noneScaned = false;
                }
            }
        });

        mEmptyTip.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mContext.setSelectTab(MainActivity.TAB_LIKE);
            }
        });
    }

    @Override
    public void refreshData() {
        setListData();
    }

    @Override
    public void onFragmentResume() {
        Analytics.getInstance().onPageStart("pzerom");
        if (mListView != null && !mListView.isPlayerShow()) {
            mListView.playCurrentVideo();
        }
    }

    @Override
    public void onFragmentPause() {
        Analytics.getInstance().onPageEnd("pzerom");
        if (mListView != null) {
            mListView.stopPlayVideo();
        }
    }

    public void refreshAdapter() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    private void setListData() {
        List<Object> videos = new ArrayList<Object>();
        // With no downloaded videos the tip is shown and the adapter gets an empty list; adCount
        // then keeps its previous value.
        List<ZeromVideo> videList = ZeromVideoDao.getInstance().getDownloadedList(true);

        if(mEmptyTip != null){
            mEmptyTip.setVisibility(CommonUtil.isEmpty(videList) ? View.VISIBLE : View.GONE);
        }

        if(!CommonUtil.isEmpty(videList)) {
            adCount = 0;

            videos = toObjectList(videList);

            int size = videList.size();
            int perSize = AdDownLoadUtil.getInstance().getOfSize();
            // page is the ceiling of size / perSize: 25 videos at 10 per page give 3 pages and ad
            // lookups at indices 0, 10 and 20.
            int page = size / perSize;
            if (size % perSize > 0) {
                page ++;
            }

            if (page == 0) {
                addAdByPage(page, videos);
            } else if (page > 0) {
                for (int i = 0; i < page; i ++) {
                    // i * perSize is a position among videos only; addAdByPage shifts it by the
                    // ads already inserted.
                    addAdByPage(i * perSize, videos);
                }
            }
        }

        if (mAdapter != null)  {
            mAdapter.setList(videos);
            mAdapter.notifyDataSetChanged();
        }

        if (mContext != null && mContext.getSelectTab() == MainActivity.TAB_LOCAL) {
            // Playback restarts 500 ms after a rebuild while the local tab is selected.
            mHandler.sendEmptyMessageDelayed(RE_PLAY, 500);
        }
    }

    private void addAdByPage(int index , List<Object> videos) {
        List<Advertisement> mAdList = AdContentDao.getInstance().getAdsByDataTypePos("flow", index);
        if(!CommonUtil.isEmpty(mAdList)){
            Advertisement ad = ContentUtil.getRandomAdVer(mAdList, "info");
            // An ad is inserted only inside the list, never appended: with 15 videos and perSize
            // 10, the ad for 0 goes to row 0 and the ad for 10 goes to row 11 of 16.
            if(ad != null && (index + adCount) < videos.size()){
                videos.add(index + adCount, ad);
                adCount ++;
            }
        }
    }

    private List<Object> toObjectList(List list) {
        // Mutable copy so ads can be inserted among the videos.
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

    private static final int RE_PLAY = 0x01;
    /**
     * Created without a Looper argument, so RE_PLAY runs on the looper of the thread that builds
     * the fragment.
     */
    private Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RE_PLAY:
                    mListView.playCurrentVideo();
                    break;
                default:
                    break;
            }
        }

    };

    @Override
    public void destroy() {
        if(mListView != null){
            mListView.stopPlayVideo();
        }
    }
}
