/*
 * Shows a paged list of recommended videos for the topic passed in the "topic" argument, with ad
 * rows mixed in. onCreateView creates the adapter once and starts a RequestDataTask. Scrolling
 * past the end calls onMore, and a load error starts a new first-page load. Each task builds its
 * URL from the adapter's row count and the previous response's last_post, parses the reply on the
 * UI thread and appends videos, a recommended-topics row and at most one flow ad. adCount tracks
 * the non-video rows so ad positions are worked out in video terms.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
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
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.adapters.TopicVideoListBigModelAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;
import com.belvilor.android.vertical_khair.ui.extendviews.LoadStatusView;
import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;
import com.belvilor.android.vertical_khair.utils.AdDownLoadUtil;
import com.belvilor.android.vertical_khair.utils.ContentUtil;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

public class TopicRecomBigModelFragment extends BaseFragment
                                         implements ScrollOverListView.OnPullDownListener,
                                                    LoadStatusView.OnLoadErrorListener,
                                                    AdCountChangeListener  {
	/**
	 * Load types for RequestDataTask: REQUEST_FIRST drives the full-screen status view and
	 * REQUEST_MORE drives the list footer.
	 */
	private static final int REQUEST_FIRST = 0;
	private static final int REQUEST_MORE = 1;
	public AutoPlayListView mListView;
	private TopicVideoListBigModelAdapter mAdapter;
	private TopicVideosActivity mContext;
	private LoadStatusView mStatusView;
	public VideosContent mVideosContent;
	private int loadPage = 0;
	/**
	 * Count of non-video rows (recommended-topic blocks and ads) in the adapter; it is subtracted
	 * from the adapter count to get the number of videos shown.
	 */
	private int adCount = 0;
	private Topic mTopic ;

	/**
	 * The topic goes into the arguments bundle so onCreate can read it back, including when the
	 * system recreates the fragment.
	 */
	public static TopicRecomBigModelFragment getInstance(Topic tp){

      TopicRecomBigModelFragment fragment = new TopicRecomBigModelFragment();
	  Bundle bundle = new Bundle();
      bundle.putSerializable("topic",tp);
	  fragment.setArguments(bundle);
	  return fragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast means this fragment only works inside a TopicVideosActivity, whose selected tab
		// and handler are used after the first load.
		mContext = (TopicVideosActivity)activity;
	}

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mTopic = (Topic) this.getArguments().getSerializable("topic");
    }  
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layer_topic_recom_big_model,null);
		mListView = (AutoPlayListView)view.findViewById(R.id.apl_list);
		mStatusView = (LoadStatusView)view.findViewById(R.id.v_status);
		// The adapter outlives the view, so a recreated view reattaches the existing rows without
		// a new request.
		if(null == mAdapter){
			mAdapter = new TopicVideoListBigModelAdapter(mContext,"ptr",mTopic);
			mAdapter.setOnAdCountChangeListener(this);            
        	mAdapter.setAbsView(mListView); 
			requestData(REQUEST_FIRST);
		}
		mListView.setAdapter(mAdapter);
		mListView.setOnPullDownListener(this);
		mStatusView.setLoadErrorListener(this);
		return view;
	}

	@Override
	public void onFragmentResume() {
		// Page analytics are paired with starting or stopping playback of the list's current
		// video.
		Analytics.getInstance().onPageStart("ptr");
		if(null != mListView)
            mListView.playCurrentVideo();
	}

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("ptr");
		if(null != mListView)
            mListView.stopPlayVideo();
	}

	/**
	 * Pull-down refresh does nothing; loads happen only as first-page and more requests.
	 */
	@Override
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		requestData(REQUEST_MORE);
	}
	
	@Override
	public void onError() {
		requestData(REQUEST_FIRST);
	}
	
	@Override
	public void destroy() {
		if(null != mListView)
			mListView.stopPlayVideo();
	}

	@Override
	public void refreshData() {
		if(mAdapter != null){
			mAdapter.notifyDataSetChanged();
		}
	}

	private void requestData(int type){
		new RequestDataTask(type).execute();
	}

	@Override
	public void adCountReduce() {
		if (adCount > 0) {
			adCount--;
		}		
	}
   private class RequestDataTask extends AsyncTask<Void, Void, String>{
		private int mLoadType;

		public RequestDataTask(int type) {
			super();
			this.mLoadType = type;
		}
		
		/**
		 * Copies a raw list into a new mutable List<Object> so topic blocks and ads can be
		 * inserted among the videos; an empty input gives null, which onPostExecute avoids by
		 * checking datas first.
		 */
		private List<Object> toObjectList(List preList){
			List<Object> objList = null;
			if (!CommonUtil.isEmpty(preList)) {
				objList = new ArrayList<Object>();
				Iterator iterator = preList.iterator();
				while(iterator.hasNext()){
					Object obj = iterator.next();
					objList.add(obj);
				}
			}
			return objList;
		}

		private String getRequestUrl(){
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", ParamBuilder.PAGE_SIZE_BIG);
			// pos is the adapter row count including ads. start is last_post from the previous
			// response and is left out before the first response.
			pb.append("pos",mAdapter == null ? 0 : mAdapter.getCount());
			if(null != mVideosContent){
				pb.append("start",mVideosContent.last_post);
			}
			// The path is built from the stored profile and the topic's cid, with an empty cid
			// when there is no topic.
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://api.example/v2.1/m/and/c/%s/%s.json", PrefsUtil.getProfile(),mTopic == null ? "" : mTopic.cid));
		}

		protected void onPreExecute() {
				if (mLoadType == REQUEST_FIRST) {
					mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
				}
		}
		@Override
		protected String doInBackground(Void... arg0) {
			String url = getRequestUrl();
			// Runs on the worker thread; a reply that parses to no videos takes the empty branch
			// of onPostExecute.
			return ServiceManager.getNetworkService().getSync(url);
		}
		protected void onPostExecute(String json) {
			// A first load resets the page and ad counters, and a more load closes the footer
			// spinner and advances the page.
			if (mLoadType == REQUEST_FIRST) {
				loadPage = 0;
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
				adCount = 0;
			} else if (mLoadType == REQUEST_MORE) {
				mListView.loadMoreComplete();
				loadPage++;
			}
			// Each response replaces mVideosContent, so its last_post becomes the start of the
			// next request.
			mVideosContent = JsonUtil.fromJson(json, VideosContent.class);
			if (null != mVideosContent && !CommonUtil.isEmpty(mVideosContent.datas)) {
			    // Joins each video's wid followed by "~"; for example, wids 11 and 12 give
			    // "11~12~".
			    StringBuilder newWids = new StringBuilder();
                Iterator<ScanVideo> iterator = mVideosContent.datas.iterator();
                while (iterator.hasNext()) {
                    Video video = (Video) iterator.next();
                    newWids.append(video.wid).append("~");
                }
                // 保存最新推荐视频 wids
                PrefsUtil.saveStringPrefs("flag_latest_recom_wids", newWids.toString());
                int preVideoSize = 0;
				// Video rows already shown, clamped at 0; for example, 25 rows holding 3 ads give
				// 22.
				if (mAdapter.getCount() - adCount >= 0) {
					preVideoSize = mAdapter.getCount() - adCount;
				}
				List<Object> list = toObjectList(mVideosContent.datas);
				// 加入专题广告
				if (!CommonUtil.isEmpty(mVideosContent.recomm_topics)) {
					// The whole recommended-topics list becomes one row at index 1, after the
					// first video, and is counted as an ad.
					list.add(1, mVideosContent.recomm_topics);
					adCount++;
				}
				// Ads are inserted before addAll so they land among this page's rows.
				addAdToAdapter(list, preVideoSize);
				mAdapter.addAll(list);
				mAdapter.notifyDataSetChanged();
				mListView.setShowFooter();
				if (mLoadType == REQUEST_FIRST && mContext.getSelectTab() == TopicVideosActivity.TAB_REC)
					mContext.mHandler.sendEmptyMessageDelayed(1,100);
			} else {
				// An empty first page shows the empty status when online and the network-error
				// status otherwise.
				if (mLoadType == REQUEST_FIRST) {
					mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
				mListView.setHideFooter();
			}
		}
	}


	/**
	 * Walks the global video positions this batch covers and stops at the first one that is a
	 * multiple of the spacing from AdDownLoadUtil. It looks up "flow" ads for that position and
	 * returns whether or not one was found, so a batch gets at most one ad. Example: preVideoSize
	 * 20, 10 rows and spacing 8 give positions 20..29; the first multiple is 24, and the chosen ad
	 * goes in at local index 4.
	 */
	private void addAdToAdapter(List<Object> js, int preVideoSize) {
		if (CommonUtil.isEmpty(js))
			return;

		int videoSize = preVideoSize + js.size();
		int perSize = AdDownLoadUtil.getInstance().getOfSize();
		for (int i = preVideoSize; i < videoSize; i++) {
			if (i % perSize != 0)
				continue;

			List<Advertisement> adList = AdContentDao.getInstance()
					.getAdsByDataTypePos("flow",
							i);
			if (!CommonUtil.isEmpty(adList)) {
				Advertisement ad = ContentUtil.getRandomAdVer(
						adList, "info");
				if (ad == null)
					return;

				int index = i - preVideoSize < 0 ? 0 : i - preVideoSize;
				if (index < js.size()) {
					js.add(index, ad);
					adCount++;
				}
				return;
			} else {
				return;
			}
		}
	}
}
