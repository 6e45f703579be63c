/*
 * Search entry screen that takes a keyword from the edit box, the keyboard action, a suggestion
 * row, a history entry or voice recognition, saves it to history and opens SearchResultActivity.
 * Hot keywords are fetched once in onCreate by a background AsyncTask. History is reloaded on each
 * onResume so searches made before leaving appear on return. Whether the result screen reported a
 * topic change is passed back to the caller from finish.
 */
package com.belvilor.android.vertical_khair.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.speech.RecognizerIntent;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.Constants;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.ui.extendviews.SearchHistoryView;
import com.belvilor.android.vertical_khair.ui.extendviews.SearchHotsView;
import com.belvilor.android.vertical_khair.ui.extendviews.SearchTitleView;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;
import java.util.Map;

public class SearchActivity extends BaseActivity implements View.OnClickListener, 
														SearchHistoryView.OnSearchKeywordListener,
														AdapterView.OnItemClickListener{

	private SearchTitleView mSearchTitleView;

	private ViewGroup mSearchHotsArea;
	private SearchHotsView mSearchHotsView;

	private ViewGroup mSearchHistoryArea;
	private SearchHistoryView mSearchHistoryView;
	
	/**
	 * Copied from the result screen's reply; finish always returns it to the caller.
	 */
	private boolean topicChanged;

	/**
	 * The caller's refer, forwarded to the result screen; it is set in onCreate before any search
	 * can start.
	 */
	private String mRefer;
	
	public static void invoke(Activity context, String refer){
		Intent intent = new Intent(context, SearchActivity.class);
		intent.putExtra("refer", refer);
		context.startActivityForResult(intent, Constants.REQUEST_FLAG_SEARCH);
	}
	
	@Override
	public void onCreate(Bundle bundle) {
		super.onCreate(bundle);
		setContentView(R.layout.layer_global_search);
		
		initView();
		registerListeners();
		setSearchHots();
		
		mRefer = getIntent().getStringExtra("refer");
	}
	
	@Override
	public String getRefer() {
		return "psearch";
	}
	
	@Override
	public void onResume() {
		super.onResume();
		// Reloading here picks up keywords saved by handlerSearch before the result screen opened.
		setSearchHistory();
	}

	private void initView(){	
		mSearchTitleView = (SearchTitleView)findViewById(R.id.v_search_title);
		
		mSearchHistoryArea = (ViewGroup)findViewById(R.id.v_history_area);
		mSearchHistoryView = (SearchHistoryView)findViewById(R.id.v_search_history);
		
		mSearchHotsArea = (ViewGroup)findViewById(R.id.v_hot_area);
		mSearchHotsView = (SearchHotsView)findViewById(R.id.v_search_hot);
	}
	
	private void registerListeners(){
		mSearchTitleView.mBackImg.setOnClickListener(this);
		mSearchTitleView.mVoiceSearchBtn.setOnClickListener(this);
		mSearchTitleView.mSearchActionBtn.setOnClickListener(this);
		mSearchHistoryView.setOnSearchKeywordListener(this);
		mSearchTitleView.mSearchTipListView.setOnItemClickListener(this);
		mSearchTitleView.mKeywordEdit.setOnEditorActionListener(mEditorActionListener);
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("extra_topic_change_like", topicChanged);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		if (resultCode == Activity.RESULT_OK) {
			switch (requestCode) {
				// Recognizer results arrive as a list, and the first recognized phrase is
				// searched.
				case 1:
					ArrayList<String> list = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
					String keyword = list.get(0);
					handlerSearch(keyword);
					break;
				// A reply without data leaves the flag unchanged and returns without calling
				// super.
				case Constants.REQUEST_FLAG_SEARCH_RESULT:
					if (data != null) {
						topicChanged = data.getBooleanExtra("extra_topic_change_like", false);
					} else {
						return;
					}
			}
		}
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onClick(View v) {
		if(v == mSearchTitleView.mBackImg) {
			handlerBack();
		}else if(v == mSearchTitleView.mVoiceSearchBtn){
			CommonUtil.startVoiceRecognition(this);
			Analytics.getInstance().event("svc");
		}else if (v == mSearchTitleView.mSearchActionBtn) {
			String keyword = mSearchTitleView.mKeywordEdit.getText().toString();
			handlerSearch(keyword);
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		SearchHistory history = mSearchTitleView.mSearchAdapter.getItem(position);
		if (history != null) {
			handlerSearch(history.keyword);
		}
	}

	@Override
	public void onBackPressed() {
		handlerBack();
	}

	private void handlerBack(){
		// The first Back closes an open suggestion list; a Back with no list showing finishes the
		// screen.
		if(mSearchTitleView.mListArea.getVisibility() == View.VISIBLE){
			mSearchTitleView.mListArea.setVisibility(View.GONE);
		}else{
			finish();
		}
	}

	private void handlerSearch(String keyword) {
		// A null or empty keyword only shows a tip toast; nothing is saved or opened.
		if(TextUtils.isEmpty(keyword)){
			CommonUtil.showToast(SearchActivity.this, R.string.search_search_tips, 0);
		}else{
			// Saved before launching so the history list shows it when this screen resumes.
			mSearchTitleView.mSearchHistoryDao.save(keyword);
			SearchResultActivity.invoke(this, keyword, mRefer);
		}
	}
	
	private TextView.OnEditorActionListener mEditorActionListener = new TextView.OnEditorActionListener() {
		
		@Override
		public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
			String keyword = mSearchTitleView.mKeywordEdit.getText().toString();
			handlerSearch(keyword);
			// Every editor action runs the search and returning true consumes it, whatever the
			// actionId.
			return true;
		}
	};

	@Override
	public void onDeleteEmpty(boolean isEmpty) {
		// Hides the history area once the last entry is deleted; false changes nothing.
		if(isEmpty){
			mSearchHistoryArea.setVisibility(View.GONE);
		}
	}

	@Override
	public void onSearch(String keyword) {
		handlerSearch(keyword);
	}
	
	private void setSearchHistory(){
		List<SearchHistory> list = mSearchTitleView.mSearchHistoryDao.getAll();
		if(CommonUtil.isEmpty(list)){
			mSearchHistoryArea.setVisibility(View.GONE);
		}else{
			mSearchHistoryView.setHistoryKeywords(list);
			mSearchHistoryArea.setVisibility(View.VISIBLE);
		}
	}

	private void setSearchHots(){
		new HotsTask().execute();
	}
	
	/**
	 * The network call runs in doInBackground, and the view updates run in onPostExecute on the
	 * main thread.
	 */
	private class HotsTask extends AsyncTask<Void, Void, String>{

		@Override
		protected String doInBackground(Void... params) {
			ParamBuilder param = new ParamBuilder();
			String url = WaquAPI.parseGetUrl(param.getParamList(), String.format("http://video.example/v2/m/and/%s/hq.json", PrefsUtil.getProfile()));
			return ServiceManager.getNetworkService().getSync(url);
		}
		
		@Override
		protected void onPostExecute(String result) {
			// A null or empty response hides the hot keyword area.
			if(TextUtils.isEmpty(result)){
				mSearchHotsArea.setVisibility(View.GONE);
				return;
			}
			
			Map<String, String[]> map = JsonUtil.fromJson(result, new TypeToken<Map<String, String[]>>(){}.getType());
			List<String> hotKeywords = new ArrayList<String>();
			// Only the queryList key is read; a missing map or key leaves the list empty, which
			// hides the area.
			if(map != null && map.get("queryList") != null){
				hotKeywords.addAll(Arrays.asList(map.get("queryList")));
			}
			
			if(hotKeywords.size() != 0){
				mSearchHotsView.setHotKeywords(hotKeywords);
				mSearchHotsArea.setVisibility(View.VISIBLE);
			}else{
				mSearchHotsArea.setVisibility(View.GONE);
			}
		}
	}

}
