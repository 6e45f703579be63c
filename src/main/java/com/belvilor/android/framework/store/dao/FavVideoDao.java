/*
 * Singleton DAO for FavVideo rows that, on every save, fills a missing cid from the first topic
 * and stores the video's topics through TopicDao before the video itself. Queries return rows
 * newest first by updateTime, either those after a given time or those filtered by a title
 * substring.
 */
package com.belvilor.android.framework.store.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class FavVideoDao extends AbstractDao<FavVideo> {

    private FavVideoDao() {
        super(FavVideo.class);
    }

    public static FavVideoDao getInstance() {
        return FavVideoDaoHolder.instance;
    }

    public FavVideo save(FavVideo obj) {
        try {
            // A null video is not saved and null is returned.
            if (obj == null) {
                return null;
            }
            Dao<FavVideo, Object> dao = helper.getDao(FavVideo.class);
            // For example, an empty cid with topics [t1, t2] takes t1's cid; with no topics the
            // cid stays empty.
            if (TextUtils.isEmpty(obj.cid) && !CommonUtil.isEmpty(obj.topics)) {
                obj.cid = obj.topics.get(0).cid;
            }
            TopicDao.getInstance().saveTopic(obj.topics);
            // createIfNotExists keeps any row with the same id unchanged, so saving an
            // already-favorited video does not refresh it.
            return dao.createIfNotExists(obj);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return null;
    }

    @Override
    public void save(List<FavVideo> videos) {
        if (CommonUtil.isEmpty(videos)) {
            return;
        }
        try {
            Dao<FavVideo, Object> dao = helper.getDao(FavVideo.class);
            // A SQLException from the Dao ends the loop, leaving earlier videos and their topics
            // saved.
            for (FavVideo video : videos) {
                if (TextUtils.isEmpty(video.cid) && !CommonUtil.isEmpty(video.topics)) {
                    video.cid = video.topics.get(0).cid;
                }
                TopicDao.getInstance().saveTopic(video.topics);
                dao.createIfNotExists(video);
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
    }

    public List<FavVideo> getAfterVideos(long time) {
        List<FavVideo> videos = Collections.emptyList();
        try {
            Dao<FavVideo, Object> dao = helper.getDao(FavVideo.class);
            QueryBuilder<FavVideo, Object> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            // Strictly later: a video whose updateTime equals time is left out.
            qb.where().gt("updateTime", time);
            videos = dao.query(qb.prepare());
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return videos;
    }

    public List<FavVideo> getVideosForTitleLike(String key) {
        List<FavVideo> videos = Collections.emptyList();
        try {
            Dao<FavVideo, Object> dao = helper.getDao(FavVideo.class);
            QueryBuilder<FavVideo, Object> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            // With no key there is no where clause, so every favorite is returned; a key such as
            // "cat" matches titles that contain it anywhere.
            if(!StringUtil.isNull(key)) {
                qb.where().like("title", new SelectArg("%" + key + "%"));
            }
            videos = dao.query(qb.prepare());
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return videos;
    }

    private static class FavVideoDaoHolder {
        private static FavVideoDao instance = new FavVideoDao();
    }
}
