/*
 * Renders feedback sessions as list rows showing the month-day creation date, the session message
 * as title, the selected presets and an unread badge. Rows are recycled through a ViewHolder kept
 * in the view tag, so findViewById runs only when a row is first inflated.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.feedback.FbMessageSession;

public class FbSessionAdapter extends AbsListAdapter<FbMessageSession> {

	public FbSessionAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		FbMessageSession ms = getList().get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_session, null);
			vh.dataTv = (TextView) convertView.findViewById(R.id.tv_date);
			vh.titleTv = (TextView) convertView.findViewById(R.id.tv_title);
			vh.msgInfoTv = (TextView) convertView.findViewById(R.id.tv_msg_info);
			vh.tipCountTv = (TextView) convertView.findViewById(R.id.tv_tip_size);

			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.dataTv.setText(DateUtil.formatDate(ms.createTime, "MM-dd"));
		vh.titleTv.setText(ms.message);
		vh.msgInfoTv.setText(ms.selectedPresets);
		// The badge is hidden again when newCount is zero or negative, otherwise a recycled row
		// could keep showing the count of the session it last displayed; newCount 3 shows "3".
		if (ms.newCount > 0) {
			vh.tipCountTv.setText(String.valueOf(ms.newCount));
			vh.tipCountTv.setVisibility(View.VISIBLE);
		} else {
			vh.tipCountTv.setVisibility(View.GONE);
		}
		return convertView;
	}
	
	class ViewHolder {
		TextView dataTv;
		TextView titleTv;
		TextView msgInfoTv;
		TextView tipCountTv;
	}

}
