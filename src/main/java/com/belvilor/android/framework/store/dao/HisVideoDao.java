/*
 * Singleton DAO for HisVideo rows that, like FavVideoDao, fills a missing cid from the first topic
 * and saves topics through TopicDao before each video, but stores with createOrUpdate so repeat
 * saves overwrite the row. Reads return rows newest first by updateTime: all rows, rows after a
 * time, rows marked localWatch, or rows whose title contains a key, optionally narrowed to videos
 * for which FileHelper.downloadVideo returns true.
 */
package com.belvilor.android.framework.store.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class HisVideoDao extends AbstractDao<HisVideo> {

    private HisVideoDao() {
        super(HisVideo.class);
    }

    public static HisVideoDao getInstance() {
        return HisVideoDaoHolder.instance;
    }

    public void save(HisVideo obj) {
        try {
            // A null video is ignored; nothing is saved or reported.
            if (obj != null) {
                Dao<HisVideo, Object> dao = helper.getDao(HisVideo.class);
                if (TextUtils.isEmpty(obj.cid) && !CommonUtil.isEmpty(obj.topics)) {
                    obj.cid = obj.topics.get(0).cid;
                }
                TopicDao.getInstance().saveTopic(obj.topics);
                // createOrUpdate replaces any existing row with the same id, so the latest save of
                // a video wins.
                dao.createOrUpdate(obj);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    @Override
    public void save(List<HisVideo> videos) {
        if (CommonUtil.isEmpty(videos)) {
            return;
        }
        try {
            Dao<HisVideo, Object> dao = helper.getDao(HisVideo.class);
            // Each video's topics are saved before the video; a SQLException from the Dao stops
            // the loop with earlier videos already stored.
            for (HisVideo video : videos) {
                if (TextUtils.isEmpty(video.cid) && !CommonUtil.isEmpty(video.topics)) {
                    video.cid = video.topics.get(0).cid;
                }
                TopicDao.getInstance().saveTopic(video.topics);
                dao.createOrUpdate(video);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    public List<HisVideo> getVideos() {
        // A failure gives this empty list rather than null.
        List<HisVideo> videos = Collections.emptyList();
        try {
            Dao<HisVideo, Object> dao = helper.getDao(HisVideo.class);
            QueryBuilder<HisVideo, Object> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            videos = dao.query(qb.prepare());
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return videos;
    }

    public List<HisVideo> getAfterVideos(long time) {
        List<HisVideo> videos = Collections.emptyList();
        try {
            Dao<HisVideo, Object> dao = helper.getDao(HisVideo.class);
            QueryBuilder<HisVideo, Object> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            // Strictly later than time; rows with an equal updateTime are excluded.
            qb.where().gt("updateTime", time);
            videos = dao.query(qb.prepare());
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return videos;
    }

    public List<HisVideo> getLocalWatchVideos() {
        List<HisVideo> videos = Collections.emptyList();
        try {
            Dao<HisVideo, Object> dao = helper.getDao(HisVideo.class);
            QueryBuilder<HisVideo, Object> qb = dao.queryBuilder();
            // Only rows whose localWatch equals 1 are returned; any other value, including other
            // nonzero values, is excluded.
            qb.where().eq("localWatch", 1);
            qb.orderBy("updateTime", false);
            videos = dao.query(qb.prepare());
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return videos;
    }

    /**
     * @param isDownload 是否是离线视频列表，是则只保留已下载的视频
     * */
    public List<HisVideo> getVideosForTitleLike(String key, boolean isDownload) {
        List<HisVideo> videos = Collections.emptyList();
        try {
            Dao<HisVideo, Object> dao = helper.getDao(HisVideo.class);
            QueryBuilder<HisVideo, Object> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            // No key means no title filter, so every history row is considered.
            if(!StringUtil.isNull(key)) {
                qb.where().like("title", new SelectArg("%" + key + "%"));
            }
            videos = dao.query(qb.prepare());
            // The download filter runs in memory after the query, calling FileHelper.downloadVideo
            // once per row with its wid and keeping the rows in their original order.
            if(isDownload) {
                List<HisVideo> hisDownloadVideos = new ArrayList<HisVideo>();
                for (HisVideo f : videos) {
                    if (FileHelper.downloadVideo(f.wid)) {
                        hisDownloadVideos.add(f);
                    }
                }
                // The query result list is emptied, and the filtered ArrayList becomes the
                // returned list whenever isDownload is set.
                videos.clear();
                videos = hisDownloadVideos;
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return videos;
    }

    private static class HisVideoDaoHolder {
        private static HisVideoDao instance = new HisVideoDao();
    }
}
