/*
 * Binds each Topic in the adapter's list to a recycled list row showing its icon, name, like count
 * and a like toggle, and records the cid of every topic it binds. Parent topics (hasChildren) show
 * a child count with total likes and a "more" icon in place of the like button. Leaf topics show
 * their own like count and the like button. Liked state is read from TopicDao on each bind and
 * again on each click, so rows follow the stored state rather than a cached flag. Callers read the
 * collected cids with getScanedCids and reset them with clearScanedCids.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.TopicsActivity;
import com.belvilor.android.vertical_khair.ui.widget.roundimage.CircularImage;

public class TopicsAdapter extends AbsListAdapter<Topic> {
		
	/**
	 * Cids of bound topics, each followed by "~"; binding cid 3 and then cid 7 gives "3~7~".
	 */
	private StringBuilder scanedCids = new StringBuilder();

	public TopicsAdapter(Context context) {
		super(context);
		
	}
	
	/**
	 * Child views of one row, stored as the row's tag so a recycled row skips the findViewById
	 * lookups.
	 */
	class ViewHolder{
		CircularImage topicImg;
		TextView topicName;
		TextView topicLikeCount;
		TextView topicLikeImg;
		ImageView topicMoreImg;
	}
	
	public void clearScanedCids(){
		// Empties the builder in place, so the next bind starts a fresh cid list.
		scanedCids.delete(0, scanedCids.length());
	}
	
	public String getScanedCids(){
		return scanedCids.toString();
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder mHolder;
		// Inflate and look up views only when the list has no recycled row to reuse.
		if (convertView == null) {
			convertView = mInflater.inflate(R.layout.list_item_topics, null);
			mHolder = new ViewHolder();
			mHolder.topicImg = (CircularImage) convertView.findViewById(R.id.img_topic);
			mHolder.topicName = (TextView)convertView.findViewById(R.id.tv_topic_name);
			mHolder.topicLikeCount = (TextView)convertView.findViewById(R.id.tv_like);
			mHolder.topicLikeImg = (TextView)convertView.findViewById(R.id.tv_action_like);
			mHolder.topicMoreImg = (ImageView)convertView.findViewById(R.id.img_more);
			convertView.setTag(mHolder);
		} else {
			mHolder = (ViewHolder) convertView.getTag();
		}
		final Topic mTopic = mList.get(position);
		mHolder.topicName.setText(mTopic.name);
		ImageUtil.loadImage(String.format("http://img.videoapp.example/topics/icon/%s.jpg", mTopic.cid), mHolder.topicImg);
		
		// For a parent, the format string is filled with the child count and the formatted total
		// likes of its children.
		if(mTopic.hasChildren){
			mHolder.topicLikeCount.setText(String.format(mContext.getString(R.string.topic_count_liked), 
					mTopic.childrenCount, CommonUtil.getTopicLikeCount(mTopic.totalLike)));
		}else{
			mHolder.topicLikeCount.setText(CommonUtil.getTopicLikeCount(mTopic.likeCount) + "人喜欢");
		}
		// The visibility set from liked is overwritten further down by the hasChildren branch, so
		// only text, background and colour actually depend on liked.
		boolean liked = TopicDao.getInstance().liked(mTopic.cid);
		mHolder.topicLikeImg.setVisibility(liked?View.VISIBLE:View.GONE);
		mHolder.topicLikeImg.setText(liked?R.string.topic_liked : R.string.action_like_topic);
		mHolder.topicLikeImg.setBackgroundResource(liked?R.drawable.bg_action_like_sel : R.drawable.bg_action_like_normal);
		mHolder.topicLikeImg.setTextColor(mContext.getResources().getColor(
				liked?R.color.text_color_gray : R.color.purple));
		
		if(mTopic.hasChildren){
			mHolder.topicMoreImg.setVisibility(View.VISIBLE);
			mHolder.topicLikeImg.setVisibility(View.GONE);
		}else{
			mHolder.topicMoreImg.setVisibility(View.GONE);
			mHolder.topicLikeImg.setVisibility(View.VISIBLE);
		}
		
		// A new listener is attached on every bind so it captures the topic for this position, not
		// the one a recycled row last showed.
		mHolder.topicLikeImg.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				((TopicsActivity)mContext).mTopicLiked = true;
				// The like state is re-read at click time because it may have changed since this
				// row was bound.
				boolean liked = TopicDao.getInstance().liked(mTopic.cid);
				if(liked) {//取消喜欢
					TopicLike.doUnlike(mTopic, true, ((BaseActivity)mContext).getRefer());
					// Rebinding all rows lets them pick up the new state from TopicDao.
					TopicsAdapter.this.notifyDataSetChanged();
					((TextView)v).setText(R.string.topic_liked);
					v.setBackgroundResource(R.drawable.bg_action_like_sel);
					((TextView)v).setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
				}else{
					TopicLike.doLike(mTopic, true, ((BaseActivity)mContext).getRefer());
					TopicsAdapter.this.notifyDataSetChanged();
					((TextView)v).setText(R.string.topic_liked);
					v.setBackgroundResource(R.drawable.bg_action_like_sel);
					((TextView)v).setTextColor(mContext.getResources().getColor(R.color.text_color_gray));
				}
			}
		});
		
		// The containment test stops a row that is bound again while scrolling from appending its
		// cid a second time.
		if(!scanedCids.toString().contains(mTopic.cid)){
			scanedCids.append(mTopic.cid).append("~");
		}
		
		return convertView;
	}
	
	public OnExpandListener mExpandListener;
	
	public interface OnExpandListener{
		/*
		 * 展开子topic列表
		 */
		public void onExpand(int parentPosition, Topic topic);
	}
	
	public void setOnExpandListener(OnExpandListener expandListener){
		this.mExpandListener = expandListener;
	}

}
