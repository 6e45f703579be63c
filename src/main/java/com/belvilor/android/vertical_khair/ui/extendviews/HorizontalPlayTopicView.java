/*
 * A clickable topic card that shows a topic's round icon, its name and its like count, and opens
 * that topic's video list when tapped. setTopic fills the card's fields and stores the topic, and
 * the click listener reads that stored topic at tap time.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.widget.roundimage.CircularImage;

public class HorizontalPlayTopicView extends LinearLayout {

    /**
     * Child views are looked up once in init and exposed as public fields, so callers may change
     * them directly.
     */
    public CircularImage mTopicImg;
    public TextView mTopicName;
    public TextView mTopicLikeCount;

    /**
     * Read by the click handler, so it is null until setTopic receives a non-null topic.
     */
    public Topic mTopic;

    public HorizontalPlayTopicView(Context context) {
        super(context);
        init();
    }

    public HorizontalPlayTopicView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_horizontal_play_topic_view, this);
        mTopicImg = (CircularImage) findViewById(R.id.iv_topic_img);
        mTopicName = (TextView) findViewById(R.id.tv_topic_name);
        mTopicLikeCount = (TextView) findViewById(R.id.tv_topic_like);
        // The context is cast to Activity, so the card must be inflated with an Activity context.
        // The refer tag passed along is "pplayb".
        setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                TopicVideosActivity.invoke((Activity) getContext(), mTopic, "pplayb");
            }
        });
    }
	
	public void setTopicLike(boolean liked) {
	}

    public void setTopicName(String name) {
        mTopicName.setText(name);
    }

    public void setTopicLikeCount(int likeCount) {
        // The count is formatted by CommonUtil and followed by the Chinese suffix meaning "people
        // like".
        mTopicLikeCount.setText(CommonUtil.getTopicLikeCount(likeCount)+"人喜欢");
    }

    public void setTopic(Topic topic) {
        this.mTopic = topic;
        // A null topic clears mTopic but leaves the previous name, count and image on screen.
        if (mTopic != null) {
            setTopicName(topic.name);
            // The like state is read from TopicDao and passed to setTopicLike.
            setTopicLike(TopicDao.getInstance().liked(mTopic.cid));
            setTopicLikeCount(topic.likeCount);
            // The icon URL is built by inserting the topic's cid into a fixed image path.
            ImageUtil.loadImage(String.format("http://img.media-host.example/topics/icon/%s.jpg", topic.cid), mTopicImg);
        }
    }
}
