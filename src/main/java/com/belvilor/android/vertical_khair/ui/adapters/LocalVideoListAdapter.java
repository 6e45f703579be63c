/*
 * Binds each row of a big-card video list whose items are ZeromVideo records. It fills the cover,
 * title, duration, play count, source badge, offline status and topic chip, wires the row's click
 * handlers and logs the row as seen. Keep state comes from KeepVideoDao and file presence from
 * FileHelper, so each bind shows the stored and on-disk state at that moment. mContext must be a
 * MainActivity, which receives play requests, and mView an AutoPlayListView, which is stopped
 * before a new video starts and handles replay and tap-to-play. The listener casts throw
 * otherwise.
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
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.TopicVideosActivity;
import com.belvilor.android.vertical_khair.ui.extendviews.AutoPlayListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.ArrayList;

public class LocalVideoListAdapter extends VideoListBigModelAdapter<Object> {

    public LocalVideoListAdapter(Context context, String refer) {
        super(context, refer);
    }

    /**
     * Called for each visible row with its position and the Video to show. Because holder and
     * convertView are reused across positions, every view whose state varies is set explicitly on
     * each call. The listeners are replaced each time so they capture this row's video, index and
     * keep record.
     */
    @Override
    public void setViewInfo(final int index,
                               CustomViewHolder holder, View convertView, final Video video) {
        // The list entry is cast to ZeromVideo, so every item in getList() must be one. The first
        // bind flips scaned from 0 to 1 and writes it back; later binds skip the update.
        ZeromVideo zeromVideo = (ZeromVideo) getList().get(index);
        if (zeromVideo.scaned == 0) {
            zeromVideo.scaned = 1;
            ZeromVideoDao.getInstance().update(zeromVideo);
        }
        ImageUtil.loadVideoImg(video, holder.mCtrlAttr.mVideoImage);
        holder.mCtrlAttr.mVideoDesc.setText(Html.fromHtml(video.title));
        // duration is in seconds. Multiplying by 1000L gives milliseconds in long arithmetic, e.g.
        // 125 becomes 125000, with no int overflow for long videos.
        holder.mCtrlAttr.mDurationTv.setText(StringUtils.generateTime(video.duration * 1000L));
        holder.mCtrlAttr.mPlayCount.setText(String.format(mFormatStr, String.valueOf(video.watchCount),
                DateHelper.transTimeToString(video.createTime)));
        // Looked up once per bind and captured by the offline click listener, so a row keeps its
        // bind-time keep state until it is bound again.
        final KeepVideo kv = KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", video.wid);
        // sourceType 2, 3 and 4 pick the hot, new and mv badges. Any other value sets resource 0,
        // which clears a badge left over from a reused row.
        if (video.sourceType == 2) {
            holder.mCtrlAttr.mSourceTypeIv.setImageResource(R.drawable.bg_video_hot);
        } else if (video.sourceType == 3) {
            holder.mCtrlAttr.mSourceTypeIv.setImageResource(R.drawable.bg_video_new);
        } else if (video.sourceType == 4) {
            holder.mCtrlAttr.mSourceTypeIv.setImageResource(R.drawable.bg_video_mv);
        } else {
            holder.mCtrlAttr.mSourceTypeIv.setImageResource(0);
        }
        // Hidden on every bind so an animation image shown for an earlier row does not carry over.
        holder.mOfflineAniImg.setVisibility(View.GONE);
        // File on disk with a keep record: downloaded icon, plus the kept label when keepDownload
        // is 0 or the downloaded label with the file size otherwise. File on disk without a keep
        // record: a ZeromVideo keeps the offline icon set just above and shows the delete label,
        // while any other Video shows the downloaded label with size.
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
            } else {
                if (video instanceof ZeromVideo) {
                    holder.mOfflineTv.setText(R.string.video_offlined_delete);
                } else {
                    holder.mOfflineImg.setImageResource(R.drawable.ic_downloaded);
                    holder.mOfflineTv.setText(mContext.getString(R.string.video_downloaded,
                            FileHelper.formatFileSize(FileHelper.getVideoLength(video.wid))));
                }
            }
        } else {
            // Not on disk: the row offers the keep action whether or not a keep record exists.
            holder.mOfflineImg.setImageResource(R.drawable.ic_offline_keep);
            holder.mOfflineTv.setText(R.string.action_keep);
        }
        final Topic topic = video.getTopic();
        // Rows without a topic hide both topic views so a reused row does not show a stale topic.
        // Otherwise the icon is loaded from an image address built from topic.cid.
        if (topic == null) {
            holder.mTopicTv.setVisibility(View.GONE);
            holder.mTopicImg.setVisibility(View.GONE);
        } else {
            holder.mTopicTv.setVisibility(View.VISIBLE);
            holder.mTopicImg.setVisibility(View.VISIBLE);
            holder.mTopicTv.setText(topic.name);
            ImageUtil.loadImage(String.format("http://img.videoapp.example/topics/icon/%s.jpg", topic.cid), holder.mTopicImg);
        }
        //播放
        holder.mCtrlAttr.mVideoPlay.setOnClickListener(new View.OnClickListener() {

            // Stops the list's inline playback and records its play status for this wid before
            // handing the video and index to MainActivity.play.
            @Override
            public void onClick(View view) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((MainActivity) mContext).play(video, index, mRefer, "");
            }
        });
        // Tapping the card itself does the same as the play button.
        holder.mCtrlAttr.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View view) {
                ((AutoPlayListView) mView).stopPlayVideo();
                ((AutoPlayListView) mView).analyticsPlayStatus(video.wid);
                ((MainActivity) mContext).play(video, index, mRefer, "");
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
                // Starts a keep only when no record existed at bind time, passing false as the
                // final flag.
                if (kv == null) {
                    Keeper.keep(mContext, LocalVideoListAdapter.this, video, mRefer,
                            false);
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
                // Opens the topic page, then logs an litc event whose tid is the video's own cid
                // rather than topic.cid.
                TopicVideosActivity.invoke((Activity) mContext, topic, mRefer);
                Analytics.getInstance().event("litc",
                        "wid:" + video.wid,
                        "tid:" + video.cid,
                        "refer:" + mRefer);
            }
        });
        // Logs the row as seen with the topic cid or an empty string and the position. It passes 1
        // when a keep record exists and 2 otherwise, and 1 for ZeromVideo items and 2 for other
        // Videos.
        analyticsScanedWids(video, topic == null ? "" : topic.cid, mRefer, null, index, 1, kv == null ? 2 : 1,
                video instanceof ZeromVideo ? 1 : 2);
    }

    @Override
    public void setTopicInfo(int index, TopicsViewHolder holder,
                                View convertView, ArrayList<Topic> topics) {

    }
}
