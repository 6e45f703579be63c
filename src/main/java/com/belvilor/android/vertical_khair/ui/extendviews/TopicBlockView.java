/*
 * Lays out a list of topics as a vertical stack of rows, three cells per row, and pads the last
 * row with blank 105dp views so it stays three cells wide. setTopics rebuilds every row, and
 * getItemView inflates and binds each cell. A cell shows a loading indicator if its topic is
 * flagged hasRecommd; otherwise it binds the name, the icon and, in recommendation mode, a like
 * button. Icon taps and new likes go out through OnTopicItemClickListener. setRecomTopics must be
 * called before setTopics, because each cell reads isRecomTopics when it is built.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;

import java.util.List;

/**
 * 推荐页面分类数据显示
 * 
 */
public class TopicBlockView extends LinearLayout {
	/**
	 * Cells per row; it also sets how many rows setTopics builds.
	 */
	private static final int MAX_CELL = 3;
	private LayoutInflater mInflater;
	private OnTopicItemClickListener mItemClickListener;
	/**
	 * Passed to TopicLike.doUnlike and read at tap time, so it may be set after setTopics.
	 */
	private String mRefer;
	/**
	 * Set only by setRecomTopics and never cleared; it turns on the like button and its click
	 * handling.
	 */
	private boolean isRecomTopics;

	public TopicBlockView(Context context) {
		super(context);
		init();
	}

	public TopicBlockView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public TopicBlockView(Context context, AttributeSet attrs, int defStyle){
		super(context, attrs, defStyle);
		init();
	}

	/**
	 * All three constructors call this, and vertical orientation stacks the row layouts that
	 * setTopics adds.
	 */
	private void init(){
		setOrientation(VERTICAL);
		mInflater = LayoutInflater.from(getContext());
	}

	/**
	 * 分类点击监听
	 */
	public void setOnTopicItemClickListener(OnTopicItemClickListener l){
		this.mItemClickListener = l;
	}

	public void setRecomTopics(){
		this.isRecomTopics = true;
	}
	
	public void setRefer(String refer){
		this.mRefer = refer;
	}
	
	/**
	 * 设置数据并添加
	 */
	public void setTopics(List<Topic> topics){
		// Old rows are dropped first, so repeated calls replace the grid instead of appending, and
		// an empty list leaves the view blank.
		removeAllViews();
		if(CommonUtil.isEmpty(topics)){
			return;
		}
		int size = topics.size();
		// Ceiling division: 7 topics give 7/3 = 2 with remainder 1, so 3 rows, while 6 topics give
		// exactly 2.
		int line = size % MAX_CELL == 0 ? size / MAX_CELL : size / MAX_CELL + 1;
		int n = 0;
		for(int i=0; i<line; i++){
			LinearLayout lv = gridLineView();
			for(int j=0;j<MAX_CELL;j++){
				View view = null;
				// n keeps counting past size, so with 7 topics cells 7 and 8 of the last row
				// become blank fillers.
				if(n < size){
					// The overall position n is passed along so topicLikedAction can report which
					// topic was liked.
					view = getItemView(topics.get(n), n);
				} else {
					view = getEmptyItemView();
				}
				lv.addView(view);
				n++;
			}
			addView(lv);
		}
	}
	
	/**
	 * 生成单个分类视图
	 */
	private View getItemView(final Topic topic, final int index){
		// Inflated with no parent, so the row LinearLayout supplies default wrap-content params
		// when it is added.
		final View view =  mInflater.inflate(R.layout.list_item_grid_topc, null);
		final TextView name = (TextView) view.findViewById(R.id.tv_name);
		final ImageView icon = (ImageView) view.findViewById(R.id.img_share);
		final TextView likeAction = (TextView) view.findViewById(R.id.tv_action_like);
		// hasRecommd is set when the like animation starts, so a rebuilt grid shows such a cell in
		// its loading state again.
		if(topic.hasRecommd){
			name.setVisibility(View.INVISIBLE);
			icon.setVisibility(View.INVISIBLE);
			likeAction.setVisibility(View.INVISIBLE);
			view.findViewById(R.id.topic_loading).setVisibility(View.VISIBLE);
		}else{
			// The click listener reads the topic back from this tag on the tapped icon.
			icon.setTag(topic);
			name.setText(topic.name);
			// A cid of "0" gets no like button and uses the fixed headline icon instead of a
			// downloaded one.
			if(isRecomTopics && !topic.cid.equals("0")){
				if(isRecomTopics){
					// The button's first state comes from the stored like record: gray text on the
					// selected background if liked, otherwise purple text on the normal
					// background.
					boolean liked = TopicDao.getInstance().liked(topic.cid);
					likeAction.setVisibility(View.VISIBLE);
					likeAction.setText(liked ? R.string.topic_liked : R.string.action_like_topic);
					likeAction.setTextColor(getResources().getColor(liked ? R.color.text_color_gray : R.color.purple));
					likeAction.setBackgroundResource(liked ? R.drawable.bg_action_like_sel : R.drawable.bg_action_like_normal);
				}
			}else{
				likeAction.setVisibility(View.GONE);
			}
			if(topic.cid.equals("0")){
				icon.setImageResource(R.drawable.ic_headline);
			}else{
				ImageUtil.loadImage(String.format("http://img.videoapp.example/topics/icon/%s.jpg", topic.cid), icon);
			}
	
			icon.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					if(mItemClickListener != null){
						mItemClickListener.topicItemClick(TopicBlockView.this, v, (Topic)v.getTag());
					}
				}
	
			});
			
			likeAction.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The liked state is read again from TopicDao on every tap, so the toggle
					// follows the stored state rather than the button's look.
					if(isRecomTopics){
						boolean liked = TopicDao.getInstance().liked(topic.cid);
						if(liked){
							// Unliking only restyles the button, and the cell stays visible.
							TopicLike.doUnlike(topic, true, mRefer);
							likeAction.setText(R.string.action_like_topic);
							likeAction.setBackgroundResource(R.drawable.bg_action_like_normal);
							likeAction.setTextColor(getResources().getColor(R.color.purple));
						}else{
							// Liking plays push_up_out on the icon: at its start the topic is
							// flagged and the name and button are hidden, and at its end the icon
							// gives way to the loading indicator.
							Animation anim = AnimationUtils.loadAnimation(getContext(), R.anim.push_up_out);
							anim.setAnimationListener(new Animation.AnimationListener() {
								
								@Override
								public void onAnimationStart(Animation animation) {
									topic.hasRecommd = true;
									name.setVisibility(View.INVISIBLE);
									likeAction.setVisibility(View.INVISIBLE);
								}
								
								@Override
								public void onAnimationRepeat(Animation animation) {
									
								}
								
								@Override
								public void onAnimationEnd(Animation animation) {
									icon.setVisibility(View.INVISIBLE);
									view.findViewById(R.id.topic_loading).setVisibility(View.VISIBLE);								
								}
							});
							icon.startAnimation(anim);
							// The listener is told right after the animation starts, without
							// waiting for it to finish.
							mItemClickListener.topicLikedAction(TopicBlockView.this, topic, index);
						}
					}
				}
			});
		}
		return view;
	}

	private View getEmptyItemView(){
		// A fixed 105dp square with no content fills the unused slots of the last row.
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ScreenUtil.dip2px(getContext(), 105f), ScreenUtil.dip2px(getContext(), 105f));
		pm.setMargins(0, 0, 0, 0);
		View v = new View(getContext());
		v.setLayoutParams(pm);
		return v;
	}
	
	/**
	 * 生成线性列装布局
	 */
	private LinearLayout gridLineView(){
		// Each row wraps its content and is centred horizontally in this vertical layout.
		LinearLayout.LayoutParams pm = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		pm.setMargins(0, 0, 0, 0);
		pm.gravity = Gravity.CENTER_HORIZONTAL;
		LinearLayout line = new LinearLayout(getContext());
		line.setLayoutParams(pm);
		return line;
	}

	/*****************************************************************************
	 *                      interface define									 *
	 ****************************************************************************/
	public interface OnTopicItemClickListener {
		/**
		 * Fired on an icon tap, with this view, the tapped icon and the topic tagged on that icon.
		 */
		void topicItemClick(View parent, View v, Topic topic);
		/**
		 * Fired when a not-yet-liked topic's button is tapped; index is the topic's position in
		 * the list given to setTopics.
		 */
		void topicLikedAction(View parent, Topic topic, int index);
	}
}
