/*
 * Binds big-card rows for a topic's video list inside TopicVideosActivity, plus a topic-switcher
 * header row, and wires play, replay, keep, menu and topic clicks. Offline status combines a
 * KeepVideoDao record, a ZeromVideoDao record and whether the file is on disk. Play requests first
 * stop the AutoPlayListView held in mView, then go to TopicVideosActivity.play. Each bound row is
 * logged with both the video's topic cid and the page's topic cid. mContext must be a
 * TopicVideosActivity and mView an AutoPlayListView, or the listener casts throw.
 */
package com.belvilor.android.vertical_khair.ui.adapters;

import android.app.Activity;
import android.content.Context;
import android.text.Html;
import android.view.View;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.ImageUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.components.DateHelper;
import com.belvilor.android.vertical_khair.components.Keeper;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;

public class TopicVideoListBigModelAdapter extends VideoListBigModelAdapter<Object> {

    /**
     * Topic whose page this list belongs to. It is handed to the header as the current topic. When
     * it is null, logging uses an empty cid.
     */
    private Topic mTopic;

    public TopicVideoListBigModelAdapter(Context context, String refer, Topic mTopic) {
        super(context, refer);
        this.mTopic = mTopic;
    }

    /**
     * Runs for each visible row. All row views and listeners are reset each time because holder
     * and convertView are reused.
     */
    @Override
    public void setViewInfo(final int index, CustomViewHolder holder,
                               View convertView, final Video video) {
        ImageUtil.loadVideoImg(video, holder.mCtrlAttr.mVideoImage);
        holder.mCtrlAttr.mVideoDesc.setText(Html.fromHtml(video.title));
        // duration is in seconds; times 1000L gives milliseconds, e.g. 60 becomes 60000.
        holder.mCtrlAttr.mDurationTv.setText(StringUtils.generateTime(video.duration * 1000L));
        // Source badges are hidden on every row of this list.
        holder.mCtrlAttr.mSourceTypeIv.setVisibility(View.GONE);
        holder.mCtrlAttr.mPlayCount.setText(String.format(mFormatStr, String.valueOf(video.watchCount),
                DateHelper.transTimeToString(video.createTime)));
        // Both records are fetched by wid on each bind. kv is captured by the keep listener, so a
        // click sees bind-time state until the row is rebound.
        final KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid);
        ZeromVideo zv = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", video.wid);
        // On disk with a keep record: downloaded icon, with the kept label when keepDownload is 0
        // or the downloaded label with file size otherwise. On disk with only a ZeromVideo record:
        // offline icon and delete label. On disk with neither: downloaded icon and label with
        // size.
        if (FileHelper.downloadVideo(video.wid)) {
            holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
            if (kv != null) {
                holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                if (kv.keepDownload == 0) {
                    holder.mOfflineTv.setText(R.string.video_keeped);
                } else {
                    holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded,
                            FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
                }
            } else if (zv != null) {
                holder.mOfflineTv.setText(R.string.video_offlined_delete);
            } else {
                holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded,
                        FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
            }
        } else {
            // Not on disk but kept: downloaded icon with the kept label. With no keep record, the
            // keep action is offered.
            if (kv != null) {
                holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                holder.mOfflineTv.setText(R.string.video_keeped);
            } else {
                holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
                holder.mOfflineTv.setText(R.string.action_keep);
            }
        }
        final Topic topic = video.getTopic();
        // Topic views are hidden or shown explicitly so reused rows never keep a previous topic.
        // The icon address is built from topic.cid.
        if (topic == null) {
            holder.mTopicTv.setVisibility(View.GONE);
            holder.mTopicImg.setVisibility(View.GONE);
        } else {
            holder.mTopicTv.setVisibility(View.VISIBLE);
            holder.mTopicImg.setVisibility(View.VISIBLE);
            holder.mTopicTv.setText(topic.name);
            ImageUtil.loadImage(String.format("http://img.videoapp.example/topics/icon/%s.jpg", topic.cid), holder.mTopicImg);
        }
        holder.mCtrlAttr.setOnClickListener(new View.OnClickListener() {

            // Tapping the card and tapping play both stop inline playback and record its status
            // for this wid, then start playback through TopicVideosActivity.
            @Override
            public void onClick(View view) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((TopicVideosActivity) mContext).play(video, index, mRefer);
            }
        });
        //播放
        holder.mCtrlAttr.mVideoPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((TopicVideosActivity) mContext).play(video, index, mRefer);
            }
        });
        //重播
        holder.mCtrlAttr.mVideoReplay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((AutoPlayListView) mView).replayCurrentVideo();
            }
        });
        //点击播放
        holder.mCtrlAttr.mVideoClickPlay.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((AutoPlayListView) mView).clickPlayCurrentVideo();
            }
        });
        //离线缓存
        holder.mOfflineImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Calls Keeper.keep only when no keep record existed at bind time, passing true as
                // the final flag.
                if (kv == null) {
                    Keeper.keep(mContext, TopicVideoListBigModelAdapter.this, video, mRefer,
                            true);
                }
            }
        });
        //其他操作
        holder.mActionImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                mItemMenuPopWindow.setVideo(video);
                mItemMenuPopWindow.setRefer(mRefer);
                mItemMenuPopWindow.show();
            }
        });
        //跳话题
        holder.mTopicImg.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                // Opens the tapped topic's page and logs litc with the video's own cid as tid.
                TopicVideosActivity.invoke((Activity) mContext, topic, mRefer);
                Analytics.getInstance().event("litc",
                        "wid:" + video.wid,
                        "tid:" + video.cid,
                        "refer:" + mRefer);
            }
        });
        // Logs the row with the video's topic cid, the page topic cid (empty when mTopic is null)
        // and the index. Then come two arguments that are each 1 when a keep record exists and 2
        // otherwise, and a final 0.
        analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer,
                mTopic == null ? "" : mTopic.cid,
                index, kv == null ? 2 : 1, kv == null ? 2 : 1, 0);
    }

    @Override
    public void setTopicInfo(int index, TopicsViewHolder holder,
                                View convertView, ArrayList<Topic> topics) {

        // The header receives the page topic as current, the refer with _re appended (e.g. list
        // becomes list_re), and the topics to show.
        holder.topicView.setCurTopic(mTopic);
        holder.topicView.setRefer(mRefer + "_re");
        holder.topicView.setTopics(topics);
    }

}
