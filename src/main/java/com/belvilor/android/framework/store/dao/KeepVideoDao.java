package com.belvilor.android.framework.store.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.Where;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * DAO for KeepVideo rows. Every read is ordered by updateTime, newest first, and several reads
 * filter on what FileHelper.downloadRealDownVideo reports for the row's wid.
 */
public class KeepVideoDao extends AbstractDao<KeepVideo> {

    private KeepVideoDao() {
        super(KeepVideo.class);
    }

    public static KeepVideoDao getInstance() {
        return KeepVideoDaoHolder.instance;
    }

    /**
     * The holder class delays creating the single instance until getInstance is first called. JVM
     * class initialization runs that creation once.
     */
    private static class KeepVideoDaoHolder {
        private static KeepVideoDao instance = new KeepVideoDao();
    }

    /**
     * Returns null for null input or on any exception. createIfNotExists returns the row already
     * stored under the same id without updating it.
     */
    public KeepVideo save(KeepVideo obj) {

        if (obj == null) {
            return null;
        }
        KeepVideo video = null;
        try {
            Dao<KeepVideo, String> dao = helper.getDao(KeepVideo.class);
            // An empty cid is filled from the first topic before the insert, so the stored row
            // carries it.
            if (TextUtils.isEmpty(obj.cid) && !CommonUtil.isEmpty(obj.topics)) {
                obj.cid = obj.topics.get(0).cid;
            }
            video = dao.createIfNotExists(obj);
            // This runs after the video insert, so if saving the topic throws, the video row stays
            // stored but null is returned.
            TopicDao.getInstance().saveTopic(obj.topics);
        } catch (Exception e) {
            LogUtil.e(e);
        }
        return video;
    }

    @Override
    public void save(List<KeepVideo> objs) {
        // An exception ends the loop: earlier items stay saved and later ones are skipped. Null or
        // empty input does nothing.
        if (!CommonUtil.isEmpty(objs)) {
            try {
                Dao<KeepVideo, String> dao = helper.getDao(KeepVideo.class);
                for (KeepVideo obj : objs) {
                    if (TextUtils.isEmpty(obj.cid) && !CommonUtil.isEmpty(obj.topics)) {
                        obj.cid = obj.topics.get(0).cid;
                    }
                    dao.createIfNotExists(obj);
                    TopicDao.getInstance().saveTopic(obj.topics);
                }
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Returns newest first. An SQL failure gives an empty immutable list.
     */
    public List<KeepVideo> getVideos() {

        List<KeepVideo> videos;
        try {
            Dao<KeepVideo, String> dao = helper.getDao(KeepVideo.class);
            QueryBuilder<KeepVideo, String> qb = dao.queryBuilder();

            qb.orderBy("updateTime", false);
            videos = dao.query(qb.prepare());

        } catch (SQLException e) {
            LogUtil.e(e);
            videos = Collections.emptyList();
        }
        return videos;
    }

    /**
     * Returns newest first. When isDownload is set, only rows confirmed by downloadRealDownVideo
     * are kept.
     */
    public List<KeepVideo> getVideosForTitleLike(String titleKey, boolean isDownload) {

        List<KeepVideo> videos;
        try {
            Dao<KeepVideo, String> dao = helper.getDao(KeepVideo.class);
            QueryBuilder<KeepVideo, String> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            if (!StringUtil.isNull(titleKey)) {
                // The pattern is bound as a parameter, so "cat" becomes "%cat%". A % or _ inside
                // titleKey still acts as a wildcard.
                qb.where().like("title", new SelectArg("%" + titleKey + "%"));
            }
            videos = dao.query(qb.prepare());
            if (isDownload) {
                ArrayList<KeepVideo> kDownloadVideos = new ArrayList<KeepVideo>();
                for (KeepVideo k : videos) {
                    if (FileHelper.downloadRealDownVideo(k.wid)) {
                        kDownloadVideos.add(k);
                    }
                }
                videos.clear();
                videos = kDownloadVideos;
            }
        } catch (SQLException e) {
            LogUtil.e(e);
            videos = Collections.emptyList();
        }
        return videos;
    }

    /**
     * Selects rows with keepDownload of at least 2 and tryCount of at most 3 (3 passes, 4 does
     * not) that downloadRealDownVideo does not yet confirm.
     */
    public List<KeepVideo> getDownloadableVideos() {
        List<KeepVideo> list;
        try {
            Dao<KeepVideo, String> dao = helper.getDao(KeepVideo.class);
            QueryBuilder<KeepVideo, String> qb = dao.queryBuilder();
            Where<KeepVideo, String> where = qb.where();
            where.ge("keepDownload", 2)
                    .and().le("tryCount", 3);
            qb.orderBy("updateTime", false);
            List<KeepVideo> temp = dao.query(qb.prepare());
            if (CommonUtil.isEmpty(temp)) {
                list = Collections.emptyList();
            } else {
                list = new ArrayList<KeepVideo>();
                for (KeepVideo k : temp) {
                    if (!FileHelper.downloadRealDownVideo(k.wid)) {
                        list.add(k);
                    }
                }
            }
        } catch (SQLException e) {
            LogUtil.e(e);
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Filters getVideos, so it keeps the newest-first order and gives an empty list when that
     * query fails.
     */
    public List<KeepVideo> getDownloadedList() {
        List<KeepVideo> downloaded;
        List<KeepVideo> videos = getVideos();
        if (CommonUtil.isEmpty(videos)) {
            downloaded = Collections.emptyList();
        } else {
            downloaded = new ArrayList<KeepVideo>(videos.size());
            for (KeepVideo video : videos) {
                if (FileHelper.downloadRealDownVideo(video.wid)) {
                    downloaded.add(video);
                }
            }
        }
        return downloaded;
    }

    /**
     * Takes rows strictly earlier than updateTime, so a row with exactly that time appears in
     * neither this list nor getAfterVideos. An SQL failure gives an empty list.
     */
    public List<Video> getBeforeVideos(long updateTime) {
        List<Video> videos = new ArrayList<Video>();
        try {
            Dao<KeepVideo, String> dao = helper.getDao(KeepVideo.class);
            QueryBuilder<KeepVideo, String> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            qb.where().lt("updateTime", updateTime);
            List<KeepVideo> temp = dao.query(qb.prepare());
            videos.addAll(temp);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        for (int i = 0; i < videos.size(); i++) {
            Video video = videos.get(i);
            if (!FileHelper.downloadRealDownVideo(video.wid)) {
                // After a remove, the next element shifts into index i, so i is stepped back to
                // check it.
                videos.remove(i);
                i--;
            }
        }
        return videos;
    }

    /**
     * Takes rows strictly later than updateTime, newest first, keeping only those
     * downloadRealDownVideo confirms.
     */
    public List<Video> getAfterVideos(long updateTime) {
        List<Video> videos = new ArrayList<Video>();
        try {
            Dao<KeepVideo, String> dao = helper.getDao(KeepVideo.class);
            QueryBuilder<KeepVideo, String> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            Where<KeepVideo, String> where = qb.where();
            where.gt("updateTime", updateTime);
            List<KeepVideo> temp = dao.query(qb.prepare());
            videos.addAll(temp);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        for (int i = 0; i < videos.size(); i++) {
            Video video = videos.get(i);
            if (!FileHelper.downloadRealDownVideo(video.wid)) {
                videos.remove(i);
                i--;
            }
        }
        return videos;
    }

}
