/*
 * Shows a list of topic categories inside a TopicStartActivity. The content object is kept in a
 * field and also saved in the arguments bundle under "content", so initView can still find it when
 * the fragment is built through the no-argument constructor, as happens when Android restores it.
 * The root view is inflated once and reused on later onCreateView calls. getSelected reports on
 * the adapter, which exists only after the view is first created.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.content.TopicStartContent;
import com.belvilor.android.vertical_khair.ui.TopicStartActivity;
import com.belvilor.android.vertical_khair.ui.adapters.TopicGroupAdapter;

public class TopicStartFragment extends BaseFragment {

	private TopicStartActivity mContext;
	private TopicGroupAdapter mAdapter;
	private ListView mListView;
	private TopicStartContent mTopicStartContent;
	private View mRootView;

    public TopicStartFragment() {
    }

    public TopicStartFragment(TopicStartContent mTopicStartContent) {
		super();
		this.mTopicStartContent = mTopicStartContent;
		Bundle bundle = new Bundle();
		bundle.putSerializable("content", mTopicStartContent);
		setArguments(bundle);
	}

	public static TopicStartFragment getInstance(TopicStartContent mTopicStartContent){
        return new TopicStartFragment(mTopicStartContent);
    }

    public int getSelected(){
        // Returns 0 until initView has built the adapter; after that, it returns the number of
        // entries in the adapter's selection cache.
        return mAdapter == null ? 0 : mAdapter.mSelectCache.size();
    }

    public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException if the host is any other kind of activity.
		mContext = (TopicStartActivity)activity;
	}
    
    @Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
    	if(mRootView == null){
    		mRootView = inflater.inflate(R.layout.fragment_topic_start, null);
    		initView();
    	}
    	// The cached root may still be attached to the container it was given last time, so it is
    	// removed from that container before being returned, because Android cannot add a view
    	// that already has a parent.
    	ViewGroup parentView = (ViewGroup) mRootView.getParent();
        if (parentView != null) {
        	parentView.removeView(mRootView);
        }
    	return mRootView;
	}
	
	private void initView(){
		mListView = (ListView) mRootView.findViewById(R.id.list_topic_start);
		mAdapter = new TopicGroupAdapter(mContext);
		// The field is null when the fragment was built through the no-argument constructor, so
		// the content is read back from the arguments.
		if (mTopicStartContent == null) {
			mTopicStartContent = (TopicStartContent) getArguments().getSerializable("content");
		}
		// Without content, no adapter is set and the list stays empty.
		if(mTopicStartContent != null){
			mAdapter.setList(mTopicStartContent.categories);
			mListView.setAdapter(mAdapter);
		}
	}
}
