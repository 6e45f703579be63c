/*
 * Vertical list of search history keywords built by hand as child views. Each row has a delete
 * button, and past three entries a toggle row switches between showing three and showing all.
 * layoutItems rebuilds every child from the stored list and the expand flag after each change.
 * Rows carry their list index as a tag, which onClick uses to run a search or delete the keyword
 * from the store and the list. OnSearchKeywordListener reports searches and the list becoming
 * empty.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.SearchHistoryDao;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;

import java.util.List;

/**
 * 搜索提示信息view
 * 
 */
public class SearchHistoryView extends LinearLayout implements View.OnClickListener {

	private List<SearchHistory> mSearchHistories;
	private OnSearchKeywordListener mSearchKeywordListener;

	/**
	 * Reset to collapsed whenever setHistoryKeywords supplies a new list.
	 */
	private boolean mExpandAll = false;
	private static final int SHOW_MAX_SIZE = 3;

	public SearchHistoryView(Context context) {
		super(context);
		setOrientation(VERTICAL);
	}

	public SearchHistoryView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
	}

	public void setOnSearchKeywordListener(OnSearchKeywordListener l) {
		mSearchKeywordListener = l;
	}

	public void setHistoryKeywords(List<SearchHistory> keywords) {
		this.mSearchHistories = keywords;
		this.mExpandAll = false;
		layoutItems();
	}

	private void layoutItems() {
		// Every call discards all children first, so row tags always match the current list
		// indices.
		removeAllViews();
		if (!isEmptyKeywords()) {
			int showSize = 0;
			if (mExpandAll) {
				showSize = mSearchHistories.size();
			} else if (mSearchHistories.size() > SHOW_MAX_SIZE) {
				showSize = SHOW_MAX_SIZE;
			} else {
				showSize = mSearchHistories.size();
			}
			View itemView = null;
			for (int i = 0; i < showSize; i++) {
				itemView = createItemView(i);
				// A separator goes before every row except the first.
				if ((showSize != 1) && (i > 0)) {
					addView(createLineView());
				}
				addView(itemView);
			}
			// The toggle row appears whenever there are more than three entries, expanded or not.
			// For example, five entries collapsed give three rows with two separators between
			// them, then a separator and the toggle.
			if (mSearchHistories.size() > SHOW_MAX_SIZE) {
				addView(createLineView());
				addView(createMoreItemView());
			}
		}
	}

	@Override
	public void onClick(View v) {
		int position = 0;
		switch (v.getId()) {
			case R.id.more_search_keyword:
				if (!mExpandAll) {
					mExpandAll = true;
					layoutItems();
				} else {
					mExpandAll = false;
					layoutItems();
				}
				break;
			case R.id.img_delete: {
				if (!CommonUtil.isEmpty(mSearchHistories)) {
					// The tag is the row's list index from the last rebuild.
					position = (Integer) v.getTag();
					String keyword = mSearchHistories.get(position).keyword;
					SearchHistoryDao.getInstance().delete(keyword);
					deleteLocal(keyword);
					layoutItems();
					// The listener hears about emptiness only after a delete leaves no entries.
					if (mSearchKeywordListener != null && isEmptyKeywords()) {
						mSearchKeywordListener.onDeleteEmpty(true);
					}
				}
				break;
			}
			// Any other clicked view is a keyword row, and its tag is its index in the list.
			default:
				position = (Integer) v.getTag();
				if (mSearchKeywordListener != null && !isEmptyKeywords()) {
					mSearchKeywordListener.onSearch(mSearchHistories.get(position).keyword);
					Analytics.getInstance().event("shisc", "kw:"+mSearchHistories.get(position).keyword, "p:"+position);
				}
				break;
		}
	}

	private void deleteLocal(String keyword) {
		if (!isEmptyKeywords()) {
			for (int i = 0; i < mSearchHistories.size(); i++) {
				if (mSearchHistories.get(i).keyword.equals(keyword)) {
					// Only the first matching entry is removed, and the list passed to
					// setHistoryKeywords is changed in place.
					mSearchHistories.remove(i);
					break;
				}
			}
		}
	}

	private boolean isEmptyKeywords() {
		return mSearchHistories == null || mSearchHistories.size() == 0 ? true : false;
	}

	private View createItemView(int position) {
		LayoutParams pm = new LayoutParams(LayoutParams.WRAP_CONTENT, ScreenUtil.dip2px(getContext(), 50));
		// The row is inflated without a parent, so its 50 dp height comes from the explicit layout
		// params.
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_history, null);
		view.setLayoutParams(pm);

		TextView historyKeyword = (TextView) view.findViewById(R.id.tv_history_keyword);
		ImageView deleteBtn = (ImageView) view.findViewById(R.id.img_delete);
		deleteBtn.setTag(position);
		view.setTag(position);
		historyKeyword.setText(mSearchHistories.get(position).keyword);
		view.setOnClickListener(this);
		deleteBtn.setOnClickListener(this);
		return view;
	}

	private View createLineView() {
		final int margin = (int) getResources().getDimension(R.dimen.global_padding);
		// Builds a 1 px line indented on the left by the global padding.
		LayoutParams paramsLine = new LayoutParams(LayoutParams.MATCH_PARENT, 1);
		paramsLine.setMargins(margin, 0, 0, 0);
		View view = new View(getContext());
		view.setBackgroundResource(R.color.gray_light);
		view.setLayoutParams(paramsLine);
		return view;
	}

	private View createMoreItemView() {
		View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_search_history, null);
		// This id routes the toggle row's clicks to the expand and collapse case in onClick.
		view.setId(R.id.more_search_keyword);

		TextView historyKeyword = (TextView) view.findViewById(R.id.tv_history_keyword);
		ImageView deleteBtn = (ImageView) view.findViewById(R.id.img_delete);
		deleteBtn.setVisibility(View.GONE);
		if (mExpandAll) {
			historyKeyword.setText(R.string.collapse_more);
		} else {
			historyKeyword.setText(R.string.expand_more);
		}
		view.setOnClickListener(this);
		return view;
	}

	public interface OnSearchKeywordListener {
		public void onSearch(String keyword);

		public void onDeleteEmpty(boolean empty);
	}

}
