package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.vertical_khair.R;

/**
 * 搜索结果频道标签适配器
 */
public class TopicAdapter extends AbsListAdapter<Topic> {

	public TopicAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_play_tag, parent, false);
		}
		((TextView) convertView.findViewById(R.id.tv_tag)).setText(mList.get(position).name);
		return convertView;
	}
}
