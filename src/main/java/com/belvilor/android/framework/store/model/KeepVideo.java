/*
 * Watch-later row in the v_keep table, copying a Video's fields the way HisVideo does. As a
 * DownloadableVideo it also has downloadStatus, tryCount and scaned columns, plus favtime and
 * keepDownload.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * 稍后再看搜藏的视频
 */
@DatabaseTable(tableName = "v_keep")
public class KeepVideo extends DownloadableVideo {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 视频收藏时间戳
     */
    @DatabaseField
    public long favtime;

    /**
     * 是否需要下载
     */
    @DatabaseField
    public int keepDownload;

    public KeepVideo() {
    }

    /**
     * cid comes from the first topic when topics is non-empty, otherwise from video.cid, and
     * updateTime is the construction time. favtime, keepDownload and the three inherited download
     * columns are not set here and start at 0. Object fields such as topics are shared with the
     * source, not copied.
     */
    public KeepVideo(Video video) {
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
}
