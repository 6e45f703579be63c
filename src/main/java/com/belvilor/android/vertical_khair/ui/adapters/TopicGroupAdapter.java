package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_khair.content.TopicStartItemContent;
import com.belvilor.android.vertical_khair.ui.extendviews.TopicGroupView;

import java.util.HashMap;
import java.util.Map;

/**
 * 启动选择频道分类适配器
 */
public class TopicGroupAdapter extends AbsListAdapter<TopicStartItemContent> {

	public Map<String, Topic> mSelectCache = new HashMap<String, Topic>();

	public TopicGroupAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = new TopicGroupView(mContext);
		}
		((TopicGroupView) convertView).setTopicGroup(mList.get(position), mSelectCache);
		return convertView;
	}
}
