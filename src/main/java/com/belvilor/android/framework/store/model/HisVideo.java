/*
 * Watch-history row in the v_his table: a copy of a Video's fields plus favtime, the played
 * position msec, maxWatchDuration and a localWatch value. Unlike FavVideo's, this copy constructor
 * also carries slow and loop.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;

/**
 * 观看历史视频
 */
@DatabaseTable(tableName = "v_his")
public class HisVideo extends Video {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 视频收藏时间戳
     */
    @DatabaseField
    public long favtime;

    /*
     * 视频已播放的时长
     */
    @DatabaseField
    public long msec;

    /*
     * 视频播放至最大处的时长
     */
    @DatabaseField
    public long maxWatchDuration;

    public HisVideo() {
    }

    /**
     * Fields are assigned from the source, so object fields such as topics are shared. cid comes
     * from the first topic when there is one, and updateTime is the construction time. favtime,
     * msec and maxWatchDuration start at 0.
     */
    public HisVideo(Video video) {
        this.wid = video.wid;
        this.title = video.title;
        this.flashUrl = video.flashUrl;
        this.imgUrl = video.imgUrl;
        this.bigImgUrl = video.bigImgUrl;
        this.watchCount = video.watchCount;
        this.favCount = video.favCount;
        this.createTime = video.createTime;
        this.uploadTime = video.uploadTime;
        this.fileSize = video.fileSize;
        this.url = video.url;
        this.urls = video.urls;
        this.topics = video.topics;
        this.duration = video.duration;
        this.tags = video.tags;
        this.imdbScore = video.imdbScore;
        this.sourceType = video.sourceType;
        this.preview = video.preview;
        this.videoSize = video.videoSize;
        this.ctag = video.ctag;
        this.slow = video.slow;
        this.loop = video.loop;
        this.playlist = video.playlist;
        this.playUrls = video.getPlayUrls();
        this.cid = CommonUtil.isEmpty(video.topics) ? video.cid : video.topics.get(0).cid;
        this.updateTime = System.currentTimeMillis();
    }

    /**
     * With useGetSet, ORMLite reads this column through getLocalWatch when writing, so the stored
     * value is 1 if FileHelper.downloadVideo(wid) returns true at that moment and 0 otherwise. The
     * setter stores a loaded value in the field, but the getter never returns that value and
     * recomputes it instead.
     */
    @DatabaseField(useGetSet = true)
    public int localWatch;

    public int getLocalWatch() {
        return FileHelper.downloadVideo(wid) ? 1 : 0;
    }

    public void setLocalWatch(int localWatch) {
        this.localWatch = localWatch;
    }
}
