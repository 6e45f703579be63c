/*
 * Provides a search title bar whose keyword box shows matching suggestions while the user types.
 * Each text change toggles the clear and voice buttons. It then fills the tip list with local
 * history entries that match the keyword, and starts a background request for server suggestions.
 * When that request finishes, server suggestions that are not already listed are appended, and the
 * list area is shown only if there is something to show. setKeyword fills the box without
 * triggering the lookup. setShowSearchResult can hide the list for the request in flight.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.speech.RecognizerIntent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class SearchTitleView extends LinearLayout implements View.OnClickListener {

	public LinearLayout mBackImg;
	public EditText mKeywordEdit;
	private ImageButton mDeleteImg;
	public ImageButton mVoiceSearchBtn;
	public ListView mSearchTipListView;
	/**
	 * listview 区域容器
	 */
	public ViewGroup mListArea;
	public SearchHistoryDao mSearchHistoryDao;
	public SearchAdapter mSearchAdapter;
	public ImageButton mSearchActionBtn;
	private SearchTipTask mSearchTipTask;
	/**
	 * Set to false once at init when no speech recognizer activity exists. The text watcher then
	 * never shows the voice button again.
	 */
	public boolean mVoiceSearchAvailable = true;
	/**
	 * setKeyword clears this flag so that its own setText skips the lookup. The watcher restores
	 * the flag after skipping once.
	 */
	private boolean mInvokeListener = true;
	/**
	 * Read when a suggestion request finishes. getHistory resets it to true, so a false value only
	 * hides the list for the request already running.
	 */
	private boolean mShowSearchResult = true;

	public SearchTitleView(Context context) {
		super(context);
		init();
	}

	public SearchTitleView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	private void init() {
		mSearchHistoryDao = SearchHistoryDao.getInstance();
		mSearchAdapter = new SearchAdapter(getContext());
		
		LayoutInflater.from(getContext()).inflate(R.layout.include_search_title_view, this);
		mBackImg = (LinearLayout) findViewById(R.id.ll_back);
		mKeywordEdit = (EditText) findViewById(R.id.et_search_keyword);
		mVoiceSearchBtn = (ImageButton) findViewById(R.id.btn_voice_search);
		mSearchTipListView = (ListView)findViewById(R.id.lv_search_tips);
		mListArea = (ViewGroup) findViewById(R.id.v_list_area);
		mDeleteImg = (ImageButton) findViewById(R.id.img_clear);
		mSearchActionBtn = (ImageButton) findViewById(R.id.btn_search_action);
		mSearchTipListView.setAdapter(mSearchAdapter);
		mKeywordEdit.addTextChangedListener(mTextWatcher);
		mDeleteImg.setOnClickListener(this);
		
		// 检测语音搜索入口
		final Intent intent = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
		// The voice entry is hidden when no installed app handles speech recognition intents.
		if (intent.resolveActivity(getContext().getPackageManager()) == null) {
			mVoiceSearchAvailable = false;
			mVoiceSearchBtn.setVisibility(View.GONE);
		}
	}
	
	private TextWatcher mTextWatcher = new TextWatcher() {
		@Override
		public void onTextChanged(CharSequence s, int start, int before, int count) {
		}

		@Override
		public void beforeTextChanged(CharSequence s, int start, int count, int after) {
		}

		@Override
		public void afterTextChanged(Editable editable) {
			// The clear button and the voice button swap places: the clear button shows while
			// there is text, and the voice button shows only when the box is empty.
			if (editable.length() > 0) {
				mDeleteImg.setVisibility(View.VISIBLE);
				if (mVoiceSearchAvailable) {
					mVoiceSearchBtn.setVisibility(View.GONE);
				}
			} else {
				mDeleteImg.setVisibility(View.GONE);
				if (mVoiceSearchAvailable) {
					mVoiceSearchBtn.setVisibility(View.VISIBLE);
				}
			}
			if (mInvokeListener) {
				getHistory(editable.toString());
			} else {
				mInvokeListener = true;
			}
		}
	};

	private void getHistory(String keyword) {
		// An empty keyword clears the list and hides its area. A task is still started, but its
		// doInBackground returns null for empty input.
		if (TextUtils.isEmpty(keyword)) {
			mSearchAdapter.clean();
			mSearchAdapter.notifyDataSetChanged();
			mListArea.setVisibility(View.GONE);
		}
		else {
			List<SearchHistory> result = mSearchHistoryDao.like(keyword);
			mSearchAdapter.setList(result);
			mSearchAdapter.notifyDataSetChanged();
		}
		// An unfinished earlier request is cancelled. A cancelled AsyncTask does not run
		// onPostExecute, so suggestions for stale text do not reach the list.
		if (mSearchTipTask != null && mSearchTipTask.getStatus() != AsyncTask.Status.FINISHED) {
			mSearchTipTask.cancel(true);
		}

		mShowSearchResult = true;
		mSearchTipTask = new SearchTipTask();
		mSearchTipTask.execute(keyword);
	}
	
	public void setKeyword(String keyword) {
		mInvokeListener = false;
		mKeywordEdit.setText(keyword);
		// The cursor is placed after the last character of the text that was set.
		mKeywordEdit.setSelection(keyword.length());
        mKeywordEdit.requestFocus();
	}
	
	public void setShowSearchResult(boolean showResult) {
		mShowSearchResult = showResult;
	}

	private class SearchTipTask extends AsyncTask<String, Void, String> {

		@Override
		protected String doInBackground(String... params) {
			String keyword = params[0];
			String jsonStr = null;
			// The server is only queried for non-empty keywords, asking for up to 10 suggestions
			// under the current profile path.
			if(!TextUtils.isEmpty(keyword)) {
				ParamBuilder pb = new ParamBuilder();
				pb.append("q", keyword);
				pb.append("size", 10);
				jsonStr = ServiceManager.getNetworkService().getSync(
						WaquAPI.parseGetUrl(pb.getParamList(), 
								String.format("http://belvilor.com/v2/m/and/%s/ss.json", PrefsUtil.getProfile())));
			}
			return jsonStr;
		}

		@Override
		protected void onPostExecute(String result) {
			// The response is expected as a JSON object mapping names to string lists; only the
			// "suggestion" list is used.
			Type type = new TypeToken<Map<String, List<String>>>() {}.getType();
			Map<String, List<String>> data = (Map<String, List<String>>) JsonUtil.fromJson(result, type);
			if (data != null) {
				List<SearchHistory> results = toSearchHistories(data.get("suggestion"));
				addResults(mSearchAdapter.getList(), results);
				mSearchAdapter.notifyDataSetChanged();
			}
			// Even when suggestions were merged, the area stays hidden if showing was turned off.
			// Otherwise it is visible only when the list is non-empty.
			if (!mShowSearchResult) {
				mListArea.setVisibility(View.GONE);
			} else {
				if (CommonUtil.isEmpty(mSearchAdapter.getList())) {
					mListArea.setVisibility(View.GONE);
				} else {
					mListArea.setVisibility(View.VISIBLE);
				}
			}
		}
		
		private List<SearchHistory> toSearchHistories(List<String> suggestions) {
			List<SearchHistory> results = null;
			// A missing "suggestion" key yields null, which addResults treats as nothing to add.
			if (suggestions != null) {
				results = new ArrayList<SearchHistory>();
				for (String keyword : suggestions) {
					results.add(new SearchHistory(keyword));
				}
			}
			return results;
		}
		
		/**
		 * For each entry already in the adapter, the first incoming suggestion with the same
		 * keyword is dropped, and the rest are appended in order. For example, history [a, b] and
		 * suggestions [b, c] give [a, b, c]. Nothing is added if either list is null.
		 */
		private void addResults(List<SearchHistory> out, List<SearchHistory> income) {
			if (out != null && income != null) {
				for(int i = 0; i < out.size(); i++) {
					SearchHistory outObj = out.get(i);
					for (int j = 0; j < income.size(); j++) {
						if (income.get(j).keyword.equals(outObj.keyword)) {
							income.remove(j);
							break;
						}
					}
				}
				out.addAll(income);
			}
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mDeleteImg) {
			mKeywordEdit.setText("");
		}
	}

	public class SearchAdapter extends AbsListAdapter<SearchHistory> {

		public SearchAdapter(Context context) {
			super(context);
		}

		@Override
		public SearchHistory getItem(int position) {
			// Returns null for an empty list; getView then leaves the keyword text unset.
			return CommonUtil.isEmpty(mList) ? null : mList.get(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new row is inflated for every position, and the delete button is always hidden for
			// these tip rows.
			convertView = mInflater.inflate(R.layout.list_item_search_history, null);
			TextView keyword = (TextView) convertView.findViewById(R.id.tv_history_keyword);
			View deleteBtn = convertView.findViewById(R.id.img_delete);
			deleteBtn.setVisibility(View.GONE);
			SearchHistory his = getItem(position);
			if(his != null) {
				keyword.setText(his.keyword);
			}
			return convertView;
		}
	}
}
