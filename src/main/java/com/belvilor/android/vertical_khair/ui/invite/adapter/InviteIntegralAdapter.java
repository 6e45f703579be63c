/*
 * Shows the list of integral records: each row gets the record's creation date as year-month-day,
 * a fixed description that is the same for every row, and the increase after a plus sign. Rows are
 * recycled through convertView with their TextViews cached in a ViewHolder tag.
 */
package com.belvilor.android.vertical_khair.ui.invite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_khair.ui.invite.content.IntegralContent;

public class InviteIntegralAdapter extends AbsListAdapter<IntegralContent.Integral> {

	public InviteIntegralAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		// A null convertView means a fresh row; otherwise the holder stored here as the tag is
		// reused, so that tag must stay a ViewHolder.
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_invite_integral, null);
			holder.createDate = (TextView) convertView.findViewById(R.id.tv_create_date);
			holder.integralDesc = (TextView) convertView.findViewById(R.id.tv_integral_desc);
			holder.addIntegral = (TextView) convertView.findViewById(R.id.tv_add_integral);
			convertView.setTag(holder);
		}else{
			//已经初始化过，就直接取出
			holder = (ViewHolder) convertView.getTag();
		}
		final IntegralContent.Integral obj = mList.get(position);
		holder.createDate.setText(DateUtil.formatDate(obj.created, "yyyy-MM-dd"));
		holder.integralDesc.setText("推荐成功，兴趣命中率100%");
		// Concatenation turns the increase into text, so an increase of 20 shows as "+20".
		holder.addIntegral.setText("+" + obj.increase);
		return convertView;
	}
	
	private class ViewHolder {
		TextView createDate,integralDesc,addIntegral;
	}
}
