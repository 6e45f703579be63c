/*
 * Renders topics in a rearrangeable grid where the user toggles likes and drags items into a new
 * order. Both kinds of change set the hosting TopicsEditActivity's mTopicsChanged flag. The grid
 * widget drives reordering through OnRearrangeListener: reorderItems moves a topic inside the
 * backing list, and setHideItem marks the dragged slot so getView draws a placeholder there. The
 * topic with cid "0" gets a fixed drawable and no like button.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.TopicsEditActivity;
import com.belvilor.android.vertical_khair.ui.widget.grid.OnRearrangeListener;

public class TopicsEditAdapter extends AbsListAdapter<Topic> implements OnRearrangeListener {

	/**
	 * -1 hides no slot, because grid positions start at 0.
	 */
	private int mHidePosition = -1;
	
	public TopicsEditAdapter(Context context) {
		super(context);
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final Topic topic = getList().get(position);
		// A fresh view is inflated on every call and convertView is ignored, so visibility set for
		// the hidden slot never carries over to another position.
		View view = mInflater.inflate(R.layout.list_item_move_grid_topc, null);
		TextView name = (TextView) view.findViewById(R.id.tv_name);
		final TextView likeAction = (TextView) view.findViewById(R.id.tv_action_like);
		ImageView icon = (ImageView) view.findViewById(R.id.img_share);
		name.setText(topic.name);
		boolean liked = TopicDao.getInstance().liked(topic.cid);
		// INVISIBLE rather than GONE keeps the button's space, so this cell lines up with the
		// others.
		if(topic.cid.equals("0")){//焦点
			likeAction.setVisibility(View.INVISIBLE);
		}else{
			likeAction.setVisibility(View.VISIBLE);
			likeAction.setText(liked?R.string.topic_cancel_liked : R.string.action_like_topic);
			likeAction.setTextColor(mContext.getResources().getColor(
					liked?R.color.text_color_gray : R.color.purple));
			likeAction.setBackgroundResource(liked?R.drawable.bg_action_like_sel : R.drawable.bg_action_like_normal);
		}
		
		if(topic.cid.equals("0")){
			icon.setImageResource(R.drawable.ic_headline);
		}else{
			ImageUtil.loadImage(String.format("http://img.videoapp.example/topics/icon/%s.jpg", topic.cid), icon);
		}
		
		likeAction.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TopicsEditActivity)mContext).mTopicsChanged = true;
				boolean liked = TopicDao.getInstance().liked(topic.cid);
				if(liked) {//取消喜欢
					// A size of 1 means this topic is the only liked one, so the unlike is refused
					// with a toast and at least one liked topic stays.
					if(TopicDao.getInstance().getLikedTopics().size() == 1){
						CommonUtil.showToast(mContext, "至少保留一个喜欢的频道", Toast.LENGTH_SHORT);
					}else{
						// Only this button is restyled; the rest of the grid is not redrawn.
						TopicLike.doUnlike(topic, true, false, null, ((BaseActivity)mContext).getRefer());
						likeAction.setText(R.string.action_like_topic);
						likeAction.setBackgroundResource(R.drawable.bg_action_like_normal);
						likeAction.setTextColor(mContext.getResources().getColor(R.color.purple));
					}
				}else{
					TopicLike.doLike(topic, true, false, ((BaseActivity)mContext).getRefer());
					likeAction.setText(R.string.topic_cancel_liked);
					likeAction.setBackgroundResource(R.drawable.bg_action_like_sel);
					likeAction.setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
				}
			}
		});
		// In the dragged slot the content is hidden and a background placeholder is shown in its
		// place.
		if (position == mHidePosition) {
			view.findViewById(R.id.rl_grid_topic).setVisibility(View.GONE);
			view.findViewById(R.id.iv_grid_topic_bg).setVisibility(View.VISIBLE);
		} else {
			view.findViewById(R.id.rl_grid_topic).setVisibility(View.VISIBLE);
			view.findViewById(R.id.iv_grid_topic_bg).setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * 排序动作执行的过程调用此方法
	 * 
	 * @param oldPosition
	 * @param newPosition
	 */
	@Override
	public void reorderItems(int oldPosition, int newPosition) {
		try {
			// The item is removed first and then inserted at newPosition in the shortened list:
			// moving 0 to 2 in A,B,C,D gives B,C,A,D. Exceptions such as an out-of-range index are
			// logged, not thrown.
			Topic topic = mList.remove(oldPosition);
			mList.add(newPosition, topic);
			((TopicsEditActivity)mContext).mTopicsChanged = true;
		} catch (Exception e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 设置某个item隐藏
	 * 
	 * @param hidePosition
	 */
	@Override
	public void setHideItem(int hidePosition) {
		this.mHidePosition = hidePosition;
		// Redraws the grid so the placeholder moves to the new hidden slot.
		notifyDataSetChanged();
	}
}
