/*
 * Shows a paged ranking list of videos for one topic with auto-playing items, mixing in a
 * recommended-topics entry and at most one feed ad per page. The topic arrives as a serialized
 * argument; each page is fetched by a background AsyncTask and appended in onPostExecute. adCount
 * tracks how many non-video entries the adapter holds, so the adapter count minus adCount gives
 * the number of videos used for ad placement, and the adapter reports removed ads back through
 * adCountReduce. Playback starts and stops with the fragment's resume and pause.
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
import com.belvilor.android.framework.store.model.Topic;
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
import java.util.List;

public class TopicOrdersBigModelFragment extends BaseFragment implements ScrollOverListView.OnPullDownListener, LoadStatusView.OnLoadErrorListener, AdCountChangeListener {

	/**
	 * Load type 0 resets paging and uses the full-screen status view; type 1 is a load-more page
	 * from the list footer.
	 */
	private static final int REQUEST_FIRST = 0;
	
	public VideosContent mVideosContent;
	
	private TopicVideosActivity mContext;
	public AutoPlayListView mListView;
	private LoadStatusView mStatusView;
	private TopicVideoListBigModelAdapter mAdapter;
	private Topic mTopic;
	private int loadPage = 0;
	/**
	 * Number of inserted ad and recommended-topic entries in the adapter.
	 */
	private int adCount = 0;

	public static TopicOrdersBigModelFragment getInstance(Topic t) {
		TopicOrdersBigModelFragment listFragment = new TopicOrdersBigModelFragment();
		Bundle bundle = new Bundle();
		bundle.putSerializable("topic", t);
		listFragment.setArguments(bundle);
		return listFragment;
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (TopicVideosActivity)activity;
	}
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		mTopic = (Topic) getArguments().getSerializable("topic");
	}
	
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		View view = inflater.inflate(R.layout.layer_topic_recom_big_model, null);
		mListView = (AutoPlayListView) view.findViewById(R.id.apl_list);
		mStatusView = (LoadStatusView) view.findViewById(R.id.v_status);
		// The adapter survives view recreation, so the first request is sent only once and a
		// recreated view just rebinds the existing adapter.
		if(mAdapter == null){
			mAdapter = new TopicVideoListBigModelAdapter(mContext, "pto", mTopic);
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
	public void onRefresh() {
	}

	@Override
	public void onMore() {
		requestData(1);
	}
	
	@Override
	public void onError() {
		requestData(REQUEST_FIRST);
	}
	
	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("pto");
		if (mListView != null) {
			mListView.playCurrentVideo();
		}
	}

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("pto");
		if (mListView != null) {
			mListView.stopPlayVideo();
		}
	}

	@Override
	public void destroy() {
		if(mListView != null){
			mListView.stopPlayVideo();
		}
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
	
	private class RequestDataTask extends AsyncTask<Void, Void, String>{
		private int mLoadType;
		
		public RequestDataTask(int type) {
			mLoadType = type;
		}
		
		@Override
		protected void onPreExecute() {
			// Only the first load shows the loading state; a load-more keeps the list visible and
			// relies on its footer.
			if(mLoadType == 0){
				mStatusView.setStatus(LoadStatusView.Status.STATUS_LOADING);
			}
		}
		
		@Override
		protected String doInBackground(Void... params) {
			// Built on the background thread, reading the adapter count and the previous
			// response's last_post as the paging cursor.
			String url = getRequestUrl();
			return ServiceManager.getNetworkService().getSync(url);
		}
		
		@Override
		protected void onPostExecute(String json) {
			if (mLoadType == 0) {
				mStatusView.setStatus(LoadStatusView.Status.STATUS_COMPLETION);
				// A first load resets the page and ad counters before anything is added.
				loadPage = 0;
				adCount = 0;
			} else if (mLoadType == 1) {
				mListView.loadMoreComplete();
				loadPage ++;
			}
			// mVideosContent is overwritten with each page, so the next URL's start comes from the
			// latest response; an empty or unparsable page hides the footer and adds nothing.
			mVideosContent = JsonUtil.fromJson(json, VideosContent.class);
			if (mVideosContent == null || CommonUtil.isEmpty(mVideosContent.datas)) {
				if (mLoadType == 0) {
					mStatusView.setStatus(NetworkUtil.isConnected(mContext) ? LoadStatusView.Status.STATUS_EMPTY : LoadStatusView.Status.STATUS_NET_ERROR);
				}
				mListView.setHideFooter();
				return;
			}
			int i = 0;
			// Videos already shown, floored at 0; for example 21 adapter items with 1 ad entry
			// gives 20.
			if (mAdapter.getCount() - adCount >= 0) {
				i = mAdapter.getCount() - adCount;
			}
			List<Object> objects = toObjectList(mVideosContent.datas);
			if (!CommonUtil.isEmpty(mVideosContent.recomm_topics)) {
				// Recommended topics go in as a single entry at index 1 of the new page, after its
				// first video, and count toward adCount.
				objects.add(1, mVideosContent.recomm_topics);
				adCount++;
			}
			addAdToAdapter(objects, i);
			mAdapter.addAll(objects);
			mAdapter.notifyDataSetChanged();
			mListView.setShowFooter();
			if (mLoadType == 0) {
				// After a first load on the rank tab the host is sent message 1 after 100 ms.
				if ( mContext.getSelectTab() == TopicVideosActivity.TAB_RANK) {
					mContext.mHandler.sendEmptyMessageDelayed(1, 100);
				}
			}
		}
	}
	
	@Override
	public void adCountReduce() {
		// Guarded so the count never drops below 0.
		if (adCount > 0) {
			adCount--;
		}
	}

	// Inserts at most one feed ad at the first position that is a multiple of the ad interval
	private void addAdToAdapter(List<Object> mDataList, int preVideoSize) {
		if (!CommonUtil.isEmpty(mDataList)) {
			int videoSize = preVideoSize + mDataList.size();
			int perSize = AdDownLoadUtil.getInstance().getOfSize();
			for (int i = preVideoSize; i < videoSize; i++) {
				// The first absolute position that is a multiple of the interval is the only
				// candidate: with 20 videos shown, a page of 10 entries and interval 8, i is 24
				// and the ad goes to index 4 of the new page; if no ad is found for that position
				// the method returns without trying later multiples.
				if (i % perSize == 0) {
					List<Advertisement> mAdList = AdContentDao.getInstance().getAdsByDataTypePos(
							"flow", i);
					if (!CommonUtil.isEmpty(mAdList)) {
						Advertisement ad = ContentUtil.getRandomAdVer(mAdList, "info");
						if (ad != null) {
							int i1 = (i - preVideoSize)< 0 ? 0 : i - preVideoSize;
							// The ad is added only when its offset falls inside the new page, and
							// adCount rises with it.
							if (i1 < mDataList.size()) {
								mDataList.add(i1, ad);
								adCount ++;
							}
							return;
						}
					}
					return;
				}
			}
		}
	}
	
	/**
	 * Copies the raw list into a List<Object> so ads and topic lists can be inserted; an empty
	 * input returns null.
	 */
	private List<Object> toObjectList(List list) {
		List<Object> objects = null;
		if (CommonUtil.isEmpty(list)) {
			return objects;
		}
		objects = new ArrayList<Object>();
		for (Object obj : list) {
			objects.add(obj);
		}
		return objects;
	}
	
	private String getRequestUrl(){
		ParamBuilder pb = new ParamBuilder();
		pb.append("cid", mTopic == null ? "" : mTopic.cid);
		pb.append("size", ParamBuilder.PAGE_SIZE_BIG);
		// pos is the adapter count including inserted entries, while start comes from the previous
		// response; a request with no earlier response sends no start.
		pb.append("pos", mAdapter == null ? 0 :mAdapter.getCount());
		if (mVideosContent != null) {
			pb.append("start", mVideosContent.last_post);
		}
		return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://videoapp.example/v2.1/m/and/%s/rankings.json", PrefsUtil.getProfile()));
	}
}
