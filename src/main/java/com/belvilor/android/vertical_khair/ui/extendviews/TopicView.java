/*
 * A list row for one topic that shows its icon, its name and a like button, and lets the user like
 * or unlike the topic. setTopic stores the topic and fills the views through initView, and refresh
 * repaints them from the stored topic. Tapping the row opens the topic's video list. Tapping the
 * button asks TopicDao whether the topic is liked, then calls TopicLike to like it, or to unlike
 * it after a confirmation dialog. Both click handlers cast the context to an Activity and a
 * BaseActivity and read mTopic, so the view must live in such an activity and have a topic set
 * before it is tapped.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.dialog.MAlertDialog;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.widget.roundimage.CircularImage;

public class TopicView extends LinearLayout {
	
	/**
	 * Null until setTopic is called; neither click handler checks it for null.
	 */
	public Topic mTopic;

	/**
	 * Set to true on every tap of the like button, even if the unlike dialog is then dismissed,
	 * and never cleared in this class.
	 */
	public boolean hasLikeAction;
	
	public CircularImage mTopicImg;
	
	public TextView mTopicName;
	
	private TextView mLikeAction;
	
	public TextView mMoreTv;
	
	/**
	 * Filled by initView with either the last-update date, when the topic is liked, or the like
	 * count, when it is not.
	 */
	public TextView mTopicLikeCount;//lastUpdate
	
	/**
	 * Passed to TopicLike on both like and unlike; whether it is null also decides the second
	 * argument of doLike.
	 */
	private OnTopicLikedListener mListener;
	
	public void setOnTopicLikedFeedbackRecomTopics(OnTopicLikedListener l){
		this.mListener = l;
	}
	
	public TopicView(Context context) {
		super(context);
		init();
	}
	
	public TopicView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	private void init(){
	     // The layout is inflated with this view as its root, so the findViewById calls below find
	     // its children; they must come after this call.
	     LayoutInflater.from(getContext()).inflate(R.layout.include_topic_view, this);
	     mTopicImg =(CircularImage) findViewById(R.id.img_topic);
	     mTopicName  = (TextView) findViewById(R.id.tv_topic_name);
		 mTopicLikeCount = (TextView) findViewById(R.id.tv_like);
		 mLikeAction = (TextView) findViewById(R.id.tv_action_like);
		 mMoreTv = (TextView) findViewById(R.id.iv_topic_more);
	     
		 setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				TopicVideosActivity.invoke((Activity)getContext(), mTopic, ((BaseActivity)getContext()).getRefer());
			}
		});
		mLikeAction.setOnClickListener(new OnClickListener(){
			public void onClick(View v){
				hasLikeAction = true;
				String cid = mTopic.cid;
				// The like state is read from TopicDao on each tap rather than cached, so a change
				// made elsewhere is picked up.
				boolean liked = TopicDao.getInstance().liked(cid);
				if(liked){
					// The unlike runs inside the dialog's button callback, so nothing changes
					// until the user answers.
					MAlertDialog.showAlert(getContext(), "", R.string.app_cancel_unlike_topic, new DialogInterface.OnClickListener(){
						public void onClick(DialogInterface dialog, int which) {
							 int topicSize = TopicDao.getInstance().getLikedTopics().size();
							 // A liked-topic count of 1 means this is the last liked topic, so the
							 // unlike is refused with a toast. With liked topics [A], tapping A
							 // shows the toast; with [A, B], A is unliked.
							 if(topicSize==1){
								 CommonUtil.showToast(com.belvilor.android.framework.Application.getInstance(), 
										 "至少保留一个喜欢的频道", Toast.LENGTH_SHORT);
							 }else{
								 TopicLike.doUnlike(mTopic, true, mListener, ((BaseActivity)getContext()).getRefer());
								 // Only the button is restyled here; mTopicLikeCount keeps its old
								 // text until refresh or setTopic runs initView again.
								 mLikeAction.setText(R.string.action_like_topic);
								 mLikeAction.setBackgroundResource(R.drawable.bg_action_like_normal);
								 mLikeAction.setTextColor(getResources().getColor(R.color.purple));
							 }
						}
					});
				}else{
					// The second argument is true only when no listener has been set.
					TopicLike.doLike(mTopic, mListener == null, true, mListener, ((BaseActivity)getContext()).getRefer());
					mLikeAction.setText(R.string.topic_liked);
					mLikeAction.setBackgroundResource(R.drawable.bg_action_like_sel);
					mLikeAction.setTextColor(getResources().getColor(R.color.text_color_gray));
				}
			}
		});
	}

	/**
	 * A null topic is stored, but the views keep whatever they last showed.
	 */
	public void setTopic(Topic topic) {
		this.mTopic = topic;
		if(mTopic!=null){
			initView();
		}
	}

	public void refresh() {
		if(mTopic!=null){
			initView();
		}
	}

	private void initView() {
		mTopicName.setText(mTopic.name);
		ImageUtil.loadImage(String.format("http://img.media-site.example/topics/icon/%s.jpg", mTopic.cid), mTopicImg);
	    String cid = mTopic.cid;
	    boolean liked = TopicDao.getInstance().liked(cid);
	    String date = DateUtil.formatDate(mTopic.lastUpdate, "yyyy-MM-dd")+"更新";
	    String count = CommonUtil.getTopicLikeCount(mTopic.likeCount) +"人喜欢";
	    // A liked topic shows its lastUpdate as yyyy-MM-dd plus a suffix; any other topic shows
	    // the text from CommonUtil.getTopicLikeCount plus a suffix.
	    mTopicLikeCount.setText(liked?date:count);
	    mLikeAction.setText(liked?R.string.topic_liked:R.string.action_like_topic);
	    mLikeAction.setTextColor(getResources().getColor(liked?R.color.text_color_gray : R.color.purple));
	    mLikeAction.setBackgroundResource(liked?R.drawable.bg_action_like_sel:R.drawable.bg_action_like_normal);
	}
}
