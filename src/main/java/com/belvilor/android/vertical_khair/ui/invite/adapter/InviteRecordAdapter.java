/*
 * Shows invite history rows: each InviteInfo supplies a creation date, a line with how many were
 * invited and accepted, the points gained, the relation text from body, and a familiarity
 * percentage drawn both as text and in a ProgressCircleView. Rows are recycled through a
 * ViewHolder kept in the view tag.
 */
package com.belvilor.android.vertical_khair.ui.invite.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_khair.ui.extendviews.ProgressCircleView;
import com.belvilor.android.vertical_khair.ui.invite.content.InvitesContent;

public class InviteRecordAdapter extends AbsListAdapter<InvitesContent.InviteInfo> {

	public InviteRecordAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder;
		if(convertView == null){
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.list_item_invite_record, null);
			holder.createDate = (TextView) convertView.findViewById(R.id.tv_create_date);
			holder.inviteDesc = (TextView) convertView.findViewById(R.id.tv_invite_desc);
			holder.addIntegral = (TextView) convertView.findViewById(R.id.tv_add_integral);
			holder.relation = (TextView) convertView.findViewById(R.id.tv_relation);
			holder.friendShip = (TextView) convertView.findViewById(R.id.tv_friendship);
			holder.progress = (ProgressCircleView) convertView.findViewById(R.id.v_pcircle);
			convertView.setTag(holder);
		}else{
			//已经初始化过，就直接取出
			holder = (ViewHolder) convertView.getTag();
		}
		final InvitesContent.InviteInfo obj = mList.get(position);
		holder.createDate.setText(DateUtil.formatDate(obj.created, "yyyy-MM-dd"));
		// The two counts are joined on one line around a " | " separator, each after its own fixed
		// label.
		holder.inviteDesc.setText("邀请" + obj.recomNum + " | 接受" + obj.acceptNum);
		holder.addIntegral.setText("+" + obj.integral);
		holder.relation.setText(obj.body);
		// rate arrives as a decimal fraction in a string; scaling by 100 and casting truncates, so
		// "0.756" gives 75.6 and then 75. A non-numeric string throws NumberFormatException and
		// null throws NullPointerException, so getView fails for that row.
		int rate = (int) (Float.parseFloat(obj.rate) * 100);
		holder.friendShip.setText(rate + "%\n了解度");
		// The same truncated rate feeds the circle together with the fixed value 100, so circle
		// and label show one number.
		holder.progress.setProgress(100, rate);
		
		return convertView;
	}
	
	private class ViewHolder {
		TextView createDate,inviteDesc,addIntegral,relation,friendShip;
		ProgressCircleView progress;
	}
}
