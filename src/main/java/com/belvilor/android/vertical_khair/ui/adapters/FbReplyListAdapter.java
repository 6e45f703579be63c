/*
 * Renders the messages of one feedback session as a chat-like list, placing each FbMessage on the
 * right or left side of a row. The session passed to the constructor supplies fallback text for
 * owner-1 messages that have no body. Row views are looked up once per inflated row and cached in
 * a ViewHolder stored as the view's tag, so later binds only reassign text and visibility.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.feedback.FbMessage;
import com.belvilor.android.vertical_khair.feedback.FbMessageSession;

public class FbReplyListAdapter extends AbsListAdapter<FbMessage> {

	/**
	 * Read only for its selectedPresets when an owner-1 message is empty.
	 */
	private FbMessageSession mMessageSession;

	public FbReplyListAdapter(Context context, FbMessageSession messageSession) {
		super(context);
		mMessageSession = messageSession;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup arg2) {
		FbMessage msg = getList().get(position);
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = LayoutInflater.from(mContext).inflate(R.layout.list_item_fb_his, null);
			vh.replyDate = (TextView) convertView.findViewById(R.id.tv_fb_reply_date);
			vh.leftRl = (RelativeLayout) convertView.findViewById(R.id.rl_left_msg);
			vh.rightRl = (RelativeLayout) convertView.findViewById(R.id.rl_right_msg);
			vh.leftContent = (TextView) convertView.findViewById(R.id.tv_left_fb_reply_content);
			vh.rightContent = (TextView) convertView.findViewById(R.id.tv_right_fb_reply_content);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		vh.replyDate.setText(DateUtil.formatDate(msg.createTime, "MM月dd日"));

		// Both branches set the visibility of both sides because a recycled row may still show the
		// other side; owner 1 goes right, any other value goes left.
		if (msg.owner == 1) {
			vh.leftRl.setVisibility(View.GONE);
			vh.rightRl.setVisibility(View.VISIBLE);
			vh.rightContent.setText(StringUtil.isNull(msg.message) ? mMessageSession.selectedPresets : msg.message);
		} else {
			vh.rightRl.setVisibility(View.GONE);
			vh.leftRl.setVisibility(View.VISIBLE);
			vh.leftContent.setText(msg.message);
		}
		return convertView;
	}

	class ViewHolder {
		TextView replyDate;
		RelativeLayout leftRl;
		RelativeLayout rightRl;
		TextView leftContent;
		TextView rightContent;
	}
}
