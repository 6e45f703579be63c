/*
 * A panel that lists topics in a ListView backed by a TopicsAdapter, with a bottom bar that holds
 * a search button and a feedback button. setListData replaces the adapter's list and redraws it.
 * showBottom shows the bar for a keyword: search opens the search results for that keyword, and
 * the feedback button appears only when no listed topic name matches the keyword. showBottom scans
 * the adapter's current list, so setListData should run first.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.feedback.Feedback;
import com.belvilor.android.vertical_khair.feedback.FeedbackDao;
import com.belvilor.android.vertical_khair.feedback.FeedbackTask;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.SearchResultActivity;
import com.belvilor.android.vertical_khair.ui.adapters.TopicsAdapter;

import java.util.List;

public class TopicsView extends RelativeLayout {

	private Button mGoSearchBtn;

	private Button mFeedbackBtn;

	private LinearLayout mBottomBtns;

	/**
	 * Created once in init; setListData replaces its contents instead of the adapter itself.
	 */
	public TopicsAdapter mAdapter;

	public ListView mListView;

	public TopicsView(Context context) {
		super(context);
		init();
	}

	public TopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		setBackgroundColor(getResources().getColor(R.color.bg_main));
		LayoutInflater.from(getContext()).inflate(R.layout.include_topics, this);
		mGoSearchBtn = (Button) findViewById(R.id.btn_go_search);
		mFeedbackBtn = (Button) findViewById(R.id.btn_new_topic);
		mBottomBtns = (LinearLayout) findViewById(R.id.ll_bottom_btn);
		mListView = (ListView) findViewById(R.id.topis_list);

		mAdapter = new TopicsAdapter(getContext());
		mListView.setAdapter(mAdapter);
	}

	/**
	 * notifyDataSetChanged is needed after setList so the ListView redraws with the new items.
	 */
	public void setListData(List<Topic> items) {
		mAdapter.setList(items);
		mAdapter.notifyDataSetChanged();
	}

	public void hiddenBottom() {
		mBottomBtns.setVisibility(View.GONE);
	}

	/**
	 * Each call replaces both click listeners with new ones that capture this keyword.
	 */
	public void showBottom(final String keyword) {
		mBottomBtns.setVisibility(View.VISIBLE);
		mGoSearchBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The context must be a BaseActivity, or the tap throws ClassCastException.
				BaseActivity ba = (BaseActivity)getContext();
				SearchResultActivity.invoke(ba, keyword, ba.getRefer());
			}
		});
		// The loop assumes getList() is not null, and a topic with a null name would throw.
		List<Topic> list = mAdapter.getList();
		boolean flag = false;
		for (Topic topic : list) {
			// A match is counted in either direction. Keyword "cat" matches topic "cats", and
			// keyword "cat videos" matches topic "cat". An empty keyword matches every topic.
			if (topic.name.contains(keyword) || keyword.contains(topic.name)) {
				flag = true;
				break;
			}
		}
		// Feedback is offered only when the search found no matching topic.
		mFeedbackBtn.setVisibility(flag ? View.GONE : View.VISIBLE);
		mFeedbackBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A type 1 feedback record holds the keyword. Each tap saves a new record and
				// starts FeedbackTask again.
				Feedback feedback = new Feedback();
				feedback.info = keyword;
				feedback.feedbackType = 1;
				FeedbackDao.getInstance().save(feedback);
				FeedbackTask.getInstance().execute();
				CommonUtil.showToast(getContext(), "多谢您的反馈!", Toast.LENGTH_SHORT);
			}
		});
	}
}
