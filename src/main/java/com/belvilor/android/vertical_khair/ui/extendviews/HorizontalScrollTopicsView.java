/*
 * A panel of recommended topics, shown as a horizontal list of cards with their own like and
 * unlike buttons. setTopics builds every card through ScrollTopicAdapter, which also records an
 * impression event for each card and sends the stored events in a batch to Analytics. Tapping a
 * card opens that topic's videos; the close text asks the hosting activity to hide the panel.
 * mRefer is passed along with every like, navigation and analytics event, so it should be set
 * before setTopics.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.LpwEventDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.TopicLike;
import com.belvilor.android.vertical_khair.ui.PlayActivity;
import com.belvilor.android.vertical_khair.ui.SearchResultActivity;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;

import java.util.List;

public class HorizontalScrollTopicsView extends RelativeLayout implements LinearListView.OnItemClickListener {
	
	private TextView mTitleTv;
	private TextView mCloseTv;
	private LinearListView mLinearLv;
	private Topic mCurTopic;
	private List<Topic> mTopics;
	private ScrollTopicAdapter mAdapter;
	/**
	 * The refer tag given to analytics, like actions and TopicVideosActivity.
	 */
	private String mRefer;
	
	public HorizontalScrollTopicsView(Context context) {
		super(context);
		init();
	}

	public HorizontalScrollTopicsView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}
	
	@TargetApi(11)
	public HorizontalScrollTopicsView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}
	
	public void setRefer(String refer) {
		this.mRefer = refer;
	}
	
	private void init() {
		LayoutInflater.from(getContext()).inflate(R.layout.include_horizontalscroll_topics, this);
		mTitleTv = (TextView) findViewById(R.id.tv_like_topic_title);
		mCloseTv = (TextView) findViewById(R.id.tv_like_topic_close);
		mLinearLv = (LinearListView) findViewById(R.id.ll_recom_topics);
		// Must be registered before any setAdapter call, because LinearListView only wires item
		// clicks if a listener already exists.
		mLinearLv.setOnItemClickListener(this);
		
		mCloseTv.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View v) {
				// Closing is handled by the host activity; in any other context a tap does
				// nothing.
				if(getContext() instanceof TopicVideosActivity) {
					((TopicVideosActivity)getContext()).hideRecomTopics();
				} else if(getContext() instanceof PlayActivity) {
					((PlayActivity)getContext()).hideRecomTopics();
				} else if(getContext() instanceof SearchResultActivity) {
					((SearchResultActivity)getContext()).hideRecomTopics();
				}
			}
		});
	}
	
	/**
	 * All cards are built immediately, so each call logs a fresh impression for every topic.
	 */
	public void setTopics(List<Topic> topics) {
		mTopics = topics;
		mAdapter = new ScrollTopicAdapter(getContext());
		mAdapter.addAll(mTopics);
		mLinearLv.setAdapter(mAdapter);
	}
	
	public void setCurTopic(Topic topic) {
		mCurTopic = topic;
		// With no current topic the generic recommendation title is used; otherwise the topic's
		// name fills the topic_recomm format string.
		mTitleTv.setText(mCurTopic == null ? getResources().getString(R.string.app_recom) : String.format(getContext().getString(R.string.topic_recomm), mCurTopic.name));
	}
	
	public void setColseable(int visibility) {
		mCloseTv.setVisibility(visibility);
	}
	
	@Override
	public void onItemClick(View parentView, View itemView, int position) {
		// The position indexes mTopics, which matches adapter order since the adapter was filled
		// from that same list. The current topic's cid, or null, is passed as context.
		TopicVideosActivity.invoke((Activity)getContext(), mTopics.get(position), mRefer, mCurTopic == null ? null : mCurTopic.cid);
	}
	
	class ScrollTopicAdapter extends AbsListAdapter<Topic> {

		public ScrollTopicAdapter(Context context) {
			super(context);
		}

		/**
		 * Saves one impression for this topic and position. When the DAO returns five or more
		 * events, each one is marked sent and updated, then all are joined as "cid#attr~" segments
		 * into a single "ldc" event. Five events, for example, give five such segments.
		 */
		protected void analyticsScanedCids(Topic topic, int position) {
			LpwEvent le = new LpwEvent(topic.cid, topic.hashCode(), mRefer);
			le.position = position;
			List<LpwEvent> lpws = LpwEventDao.getInstance().saveCountOf(le);

			// report the stored events once enough have accumulated
			if (lpws.size() >= 5) {
				StringBuilder sb = new StringBuilder();
				for (LpwEvent lpw : lpws) {
					lpw.isSend = 1;
					LpwEventDao.getInstance().update(lpw);
					sb.append(lpw.cid).append("#").append(CommonUtil.generalVideoAttr(lpw.position, 0, 0, 0)).append("~");
				}
				Analytics.getInstance().event("ldc", "cids:" + sb.toString(), "refer:" + mRefer);
			}
		}
		
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			final Topic topic = mList.get(position); 
			View view = mInflater.inflate(R.layout.list_item_grid_topc, null);
			TextView topicTv = (TextView) view.findViewById(R.id.tv_name);
			final TextView likeActionTv = (TextView) view.findViewById(R.id.tv_action_like);
			ImageView imageIv = (ImageView) view.findViewById(R.id.img_share);
			topicTv.setText(topic.name);
			ImageUtil.loadImage(String.format("http://img.media-host.example/topics/icon/%s.jpg", topic.cid), imageIv);
			// The like button's text, color and background start from the stored like state.
			boolean flag = TopicDao.getInstance().liked(topic.cid);
			likeActionTv.setText(flag ? R.string.topic_liked : R.string.action_like_topic);
			likeActionTv.setTextColor(getResources().getColor(flag ? R.color.text_color_gray : R.color.purple));
			likeActionTv.setBackgroundResource(flag ? R.drawable.bg_action_like_sel : R.drawable.bg_action_like_normal);
			
			likeActionTv.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The like state is read again at tap time rather than from flag, so repeated
					// taps keep toggling correctly.
					boolean liked = TopicDao.getInstance().liked(topic.cid);
					if(liked) {
						TopicLike.doUnlike(topic, false, mRefer);
						likeActionTv.setText(R.string.action_like_topic);
						likeActionTv.setBackgroundResource(R.drawable.bg_action_like_normal);
						likeActionTv.setTextColor(getResources().getColor(R.color.purple));
					} else {
						TopicLike.doLike(topic, false, mRefer);
						likeActionTv.setText(R.string.topic_liked);
						likeActionTv.setBackgroundResource(R.drawable.bg_action_like_sel);
						likeActionTv.setTextColor(getResources().getColor(R.color.text_color_gray));
					}
					// Only TopicVideosActivity is told to refresh its other lists after a like
					// change.
					if(getContext() instanceof TopicVideosActivity) {
						((TopicVideosActivity)getContext()).refreshOtherAdapter();
					}
				}
			});
			// Logged on every getView call, so rebuilding the list records the impressions again.
			analyticsScanedCids(topic, position);
			return view;
		}
	}
}
