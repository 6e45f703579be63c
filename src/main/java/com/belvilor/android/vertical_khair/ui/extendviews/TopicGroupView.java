/*
 * Shows one named group of topics as rows of up to three toggleable labels, with selected labels
 * highlighted by a background chosen from the stored profile. setTopicGroup rebuilds the rows and
 * keeps the map the caller passes in, keyed by cid, as the record of which topics are selected.
 * The labels both read and change that map: a tap adds or removes the topic and calls
 * TopicLike.doLike or doUnlike. A topic flagged defaultLike is liked and added the first time its
 * label is built. The context must be a BaseActivity, because the refer value is read from it.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.content.TopicStartItemContent;
import com.belvilor.android.vertical_khair.ui.BaseActivity;

import java.util.Map;

/**
 * 分类块
 * 
 */
public class TopicGroupView extends LinearLayout {
	private static final int MAX_CELL = 3;
	/**
	 * Holds the caller's map by reference, so selections made here are visible to whoever passed
	 * it in.
	 */
	public Map<String, Topic> mSelectedCache;
	private TextView mTopicName;
	private LinearLayout mTopicsContent;
	/**
	 * Left at 0 if the profile matches none of the checks in init.
	 */
	private int mSelectResource;

	public TopicGroupView(Context context) {
		super(context);
		init();
	}

	public TopicGroupView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopicGroupView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		// Inflated with this view as its root, so the lookups below find the included children.
		LayoutInflater.from(getContext()).inflate(R.layout.include_topic_group_view, this);
		mTopicName = (TextView) findViewById(R.id.tv_topic_name);
		mTopicsContent = (LinearLayout) findViewById(R.id.v_topics_content);	
		// The highlight background is chosen once per view from the profile at construction time.
		String curProfile = PrefsUtil.getProfile();
		if("general_and".equals(curProfile) || "general_men".equals(curProfile)){
			mSelectResource = R.drawable.bg_btn_men;
		}else if("general_women".equals(curProfile)){
			mSelectResource = R.drawable.bg_btn_women;
		}else if("general_aged".equals(curProfile)){
			mSelectResource = R.drawable.bg_btn_aged;
		}else if("general_child".equals(curProfile)){
			mSelectResource = R.drawable.bg_btn_child;
		}
	}
	
	/**
	 * 设置数据
	 */
	public void setTopicGroup(TopicStartItemContent topicGroup, Map<String, Topic> cache){
		// Rows are removed before the null or empty check, so an empty group clears the labels but
		// keeps the old title and map.
		mTopicsContent.removeAllViews();
		if(topicGroup == null || CommonUtil.isEmpty(topicGroup.topics)){
			return;
		}
		mSelectedCache = cache;
		mTopicName.setText(topicGroup.name);
		int size = topicGroup.topics.size();
		// Ceiling division: 5 topics give 5/3 = 1 with remainder 2, so 2 rows.
		int line = size % MAX_CELL == 0 ? size / MAX_CELL : size / MAX_CELL + 1;
		int n = 0;
		for(int i=0; i<line; i++){
			LinearLayout lv = topicLineView();
			for(int j=0;j<MAX_CELL;j++){
				// Leftover slots are left unfilled rather than padded, so with 5 topics the second
				// row holds two labels.
				if(n < size){
					TextView tv = topicTextView(topicGroup.topics.get(n));
					lv.addView(tv);
				} 
				n++;
			}
			mTopicsContent.addView(lv);
		}
	}

	/**
	 * 生成单个分类视图
	 */
	private TextView topicTextView(final Topic topic){
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		// The 10dp left margin spaces the labels within a row; the padding is 15dp horizontal and
		// 5dp vertical.
		pm.setMargins(ScreenUtil.dip2px(getContext(), 10f), 0, 0, 0);
		TextView tv = new TextView(getContext());
		tv.setLayoutParams(pm);
		// getDimension returns pixels, so the unit passed is PX.
		tv.setTextSize(TypedValue.COMPLEX_UNIT_PX,getResources().getDimension(R.dimen.text_size_16));
		tv.setGravity(Gravity.CENTER);
		tv.setPadding(ScreenUtil.dip2px(getContext(), 15f), ScreenUtil.dip2px(getContext(), 5f), ScreenUtil.dip2px(getContext(), 15f), ScreenUtil.dip2px(getContext(), 5f));
		tv.setText(topic.name);
		// The click handler uses this cid tag as the map key.
		tv.setTag(topic.cid);
		tv.setLines(1);
		// The flag is cleared before liking, so a later rebuild does not repeat the like call.
		if(topic.defaultLike){
			topic.defaultLike = false;
			mSelectedCache.put(topic.cid, topic);
			TopicLike.doLike(topic, false, ((BaseActivity)getContext()).getRefer());
		}
		// The first look follows the map, including an entry added just above.
		if(mSelectedCache != null && mSelectedCache.containsKey(topic.cid)){
			tv.setBackgroundResource(mSelectResource);
			tv.setTextColor(getResources().getColor(R.color.white));
		}else{
			tv.setBackgroundResource(R.drawable.bg_stroke_round_sharp);
			tv.setTextColor(getResources().getColor(R.color.text_color_gray));
		}

		tv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TextView mtv = (TextView)v;
				String cid = (String)mtv.getTag();
				// Toggle: a cid already in the map is restyled plain, removed and unliked;
				// otherwise it is highlighted, liked and added.
				if(mSelectedCache != null && mSelectedCache.containsKey(cid)){
					mtv.setBackgroundResource(R.drawable.bg_stroke_round_sharp);
					mtv.setTextColor(getResources().getColor(R.color.text_color_gray));
					mSelectedCache.remove(cid);
					TopicLike.doUnlike(topic, false, ((BaseActivity)getContext()).getRefer());
				}else{
					mtv.setBackgroundResource(mSelectResource);
					mtv.setTextColor(getResources().getColor(R.color.white));
					TopicLike.doLike(topic, false, ((BaseActivity)getContext()).getRefer());
					if(mSelectedCache != null){
						mSelectedCache.put(cid, topic);
					}
				}
			}
		});
		return tv;
	}
	
	/**
	 * 生成线性列装布局
	 */
	private LinearLayout topicLineView(){
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pm.setMargins(0, 0, 0, ScreenUtil.dip2px(getContext(), 10f));
		LinearLayout line = new LinearLayout(getContext());
		line.setLayoutParams(pm);
		return line;
	}
}
