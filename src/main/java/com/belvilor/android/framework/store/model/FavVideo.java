/*
 * Favourite video row in the v_fav table, built either empty for ORMLite or by copying a Video's
 * fields, with favDownload as its one extra column.
 */
package com.belvilor.android.framework.store.model;

import com.j256.ormlite.field.DatabaseField;
import com.j256.ormlite.table.DatabaseTable;
import com.belvilor.android.framework.utils.CommonUtil;

/**
 * 收藏视频
 */
@DatabaseTable(tableName = "v_fav")
public class FavVideo extends Video {

    private static final long serialVersionUID = -1227939717518142102L;

    /**
     * 是否需要下载
     */
    @DatabaseField
    public int favDownload;

    public FavVideo(){
    }

    /**
     * Each field is assigned, not cloned, so the topics list and any other object fields are
     * shared with the source Video. playUrls comes from the source's getPlayUrls(). cid is taken
     * from the first topic when topics is non-empty, otherwise from video.cid, and updateTime is
     * the moment of construction.
     */
    public FavVideo(Video video){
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
        this.playlist = video.playlist;
        this.playUrls = video.getPlayUrls();
        this.cid = CommonUtil.isEmpty(video.topics)? video.cid: video.topics.get(0).cid;
        this.updateTime = System.currentTimeMillis();
    }
}
