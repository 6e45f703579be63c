/*
 * Persists and queries ZeromVideo rows through ORMLite, as a lazily created singleton that uses
 * AbstractDao's helper. Saving fills an empty cid from the first topic, saves the topics through
 * TopicDao, then inserts the video only if its id is new. The read methods filter on the scaned,
 * tryCount, downloadStatus and updateTime columns, and several then keep or drop each row by the
 * result of FileHelper.downloadOfflineVideo(wid). Failures are logged through LogUtil and not
 * thrown: reads then return an empty list, and save(ZeromVideo) returns null.
 */
package com.belvilor.android.framework.store.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class ZeromVideoDao extends AbstractDao<ZeromVideo> {

    /**
     * Returns the one shared instance. The holder class below is loaded only on the first call,
     * and JVM class initialization makes that creation happen once, even across threads.
     */
    public static ZeromVideoDao getInstance() {
        return ZeromVideoDaoHolder.instance;
    }

    private static class ZeromVideoDaoHolder {
        private static ZeromVideoDao instance = new ZeromVideoDao();
    }

    /**
     * Private, so getInstance is the only way to obtain a ZeromVideoDao; passes the entity class
     * to AbstractDao.
     */
    private ZeromVideoDao() {
        super(ZeromVideo.class);
    }

    /**
     * 保存频道视频消息
     */
    public ZeromVideo save(ZeromVideo obj) {
        // Returns null for null input or when an SQLException is logged; otherwise it returns the
        // result of createIfNotExists.
        ZeromVideo video = null;
        if (obj == null) {
            return video;
        }
        Dao zeromvideoDao;
        try {
            zeromvideoDao = helper.getDao(ZeromVideo.class);
            // Fill cid before the insert so the stored row carries it: with cid empty and topics
            // [t1, t2], cid becomes t1.cid. A non-empty cid is kept.
            if (TextUtils.isEmpty(obj.cid) && !CommonUtil.isEmpty(obj.topics)) {
                obj.cid = obj.topics.get(0).cid;
            }
            // Topics are saved before the video row on every call, whether or not the video
            // already exists.
            TopicDao.getInstance().saveTopic(obj.topics);
            // ORMLite's createIfNotExists inserts only when no row has the same id, and returns
            // either the new object or the row already stored, so a repeat save does not update an
            // existing video.
            video = (ZeromVideo) zeromvideoDao.createIfNotExists(obj);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return video;
    }

    /**
     * 保存频道视频消息
     */
    @Override
    public void save(List<ZeromVideo> objs) {
        // Null or empty input does nothing. Each item gets the same cid fill, topic save and
        // insert-if-new as the single save. One SQLException ends the loop, so items after the
        // failing one are not saved.
        if (!CommonUtil.isEmpty(objs)) {
            Dao zeromvideoDao;
            try {
                zeromvideoDao = helper.getDao(ZeromVideo.class);
                for (ZeromVideo obj : objs) {
                    if (TextUtils.isEmpty(obj.cid) && !CommonUtil.isEmpty(obj.topics)) {
                        obj.cid = obj.topics.get(0).cid;
                    }
                    TopicDao.getInstance().saveTopic(obj.topics);
                    zeromvideoDao.createIfNotExists(obj);
                }
            } catch (SQLException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Rows come back in ascending scaned order. With ignoreDel false, rows whose scaned is 2 are
     * left out; with true, every row is read. Any Exception in the query is logged and leaves the
     * list empty. The result is a mutable ArrayList, which generalSyncList relies on when it
     * appends to it.
     */
    public List<ZeromVideo> getDownloadedList(boolean ignoreDel) {
        List<ZeromVideo> zVideos = new ArrayList<ZeromVideo>();
        try {
            Dao queryDao = helper.getDao(ZeromVideo.class);
            QueryBuilder qb = queryDao.queryBuilder();
            qb.orderBy("scaned", true);
            if (!ignoreDel) {
                qb.where().ne("scaned", 2);
            }
            zVideos.addAll(queryDao.query(qb.prepare()));
        } catch (Exception e) {
            LogUtil.e(e);
        }
        // Drops, in place, each row for which downloadOfflineVideo(wid) is false. The i-- makes
        // the next pass re-read the same index, which now holds the shifted element: for [a, b, c]
        // with b dropped at i = 1, i goes back to 0 and then up to 1, which is c.
        for (int i = 0; i < zVideos.size(); i++) {
            Video video = zVideos.get(i);
            if (!FileHelper.downloadOfflineVideo(video.wid)) {
                zVideos.remove(i);
                i--;
            }
        }
        return zVideos;
    }

    /**
     * Reads rows with tryCount of 3 or less and keeps those for which downloadOfflineVideo(wid) is
     * false, the opposite test to getDownloadedList. An empty query result yields the immutable
     * Collections.emptyList(); a failed query leaves the empty ArrayList created above.
     */
    public List<ZeromVideo> getDownloadableList() {
        List<ZeromVideo> downloads = new ArrayList<ZeromVideo>();
        try {
            Dao queryDao = helper.getDao(ZeromVideo.class);
            QueryBuilder qb = queryDao.queryBuilder();
            qb.where().le("tryCount", 3);
            List<ZeromVideo> videos = queryDao.query(qb.prepare());
            if (CommonUtil.isEmpty(videos)) {
                downloads = Collections.emptyList();
            } else {
                for (ZeromVideo video : videos) {
                    if (!FileHelper.downloadOfflineVideo(video.wid)) {
                        downloads.add(video);
                    }
                }
            }
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return downloads;
    }

    /**
     * Rows with scaned of 1 or more, highest scaned first, with no file check. A failed query
     * returns an immutable empty list instead of null.
     */
    public List<ZeromVideo> getDownloadDeleteableList() {
        List<ZeromVideo> list = null;
        try {
            Dao queryDao = helper.getDao(ZeromVideo.class);
            QueryBuilder qb = queryDao.queryBuilder();
            qb.where().ge("scaned",1);
            qb.orderBy("scaned", false);
            list = queryDao.query(qb.prepare());
        }catch (SQLException e) {
            LogUtil.e(e);
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * Takes getUnScanedList, ordered by updateTime descending, and keeps only rows whose
     * downloadOfflineVideo(wid) is true, so that order is preserved. Empty input gives an
     * immutable empty list.
     */
    public List<ZeromVideo> getDownloadUnScanedList() {
        List<ZeromVideo> videos = getUnScanedList();
        List<ZeromVideo> result;
        if (CommonUtil.isEmpty(videos)) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<ZeromVideo>();
            for (ZeromVideo video : videos) {
                if (FileHelper.downloadOfflineVideo(video.wid)) {
                    result.add(video);
                }
            }
        }

        return result;
    }

    /**
     * Same filter as getDownloadUnScanedList, applied to getScanedList instead.
     */
    public List<ZeromVideo> getDownloadScanedList() {
        List<ZeromVideo> videos = getScanedList();
        List<ZeromVideo> result;
        if (CommonUtil.isEmpty(videos)) {
            result = Collections.emptyList();
        } else {
            result = new ArrayList<ZeromVideo>();
            for (ZeromVideo video : videos) {
                if (FileHelper.downloadOfflineVideo(video.wid)) {
                    result.add(video);
                }
            }
        }

        return result;
    }

    /**
     * Rows whose scaned equals 1, newest updateTime first; getUnScanedList below is identical
     * except that it matches scaned equal to 0. Any Exception gives an immutable empty list.
     */
    public List<ZeromVideo> getScanedList() {
        List<ZeromVideo> list = null;
        try {
            Dao queryDao = helper.getDao(ZeromVideo.class);
            QueryBuilder qb = queryDao.queryBuilder();
            qb.orderBy("updateTime", false);
            qb.where().eq("scaned", 1);
            list = queryDao.query(qb.prepare());
        } catch (Exception e) {
            LogUtil.e(e);
            list = Collections.emptyList();
        }
        return list;
    }

    public List<ZeromVideo> getUnScanedList() {
        List<ZeromVideo> list = null;
        try {
            Dao queryDao = helper.getDao(ZeromVideo.class);
            QueryBuilder qb = queryDao.queryBuilder();
            qb.orderBy("updateTime", false);
            qb.where().eq("scaned", 0);
            list = queryDao.query(qb.prepare());
        } catch (Exception e) {
            LogUtil.e(e);
            list = Collections.emptyList();
        }
        return list;
    }

    /**
     * 获取断点前的离线视频
     */
    public List<Video> getBeforeVideos(long time) {
        List<Video> videos = new ArrayList<Video>();
        try {
            Dao queryDao = helper.getDao(ZeromVideo.class);
            QueryBuilder qb = queryDao.queryBuilder();
            // Strictly less than time, while getAfterVideos uses strictly greater, so a row whose
            // updateTime equals time is returned by neither. Results are ordered by ascending
            // scaned, then reduced to rows where downloadOfflineVideo(wid) is true, using the same
            // in-place removal as getDownloadedList.
            qb.where().lt("updateTime", time);
            qb.orderBy("scaned", true);
            videos.addAll(queryDao.query(qb.prepare()));
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        for (int i = 0; i < videos.size(); i++) {
            Video video = videos.get(i);
            if (!FileHelper.downloadOfflineVideo(video.wid)) {
                videos.remove(i);
                i--;
            }
        }
        return videos;
    }

    /**
     * 获取断点后的离线视频
     */
    public List<Video> getAfterVideos(long time) {
        List<Video> videos = new ArrayList<Video>();
        try {
            Dao queryDao = helper.getDao(ZeromVideo.class);
            QueryBuilder qb = queryDao.queryBuilder();
            qb.where().gt("updateTime", time);
            qb.orderBy("scaned", true);
            videos.addAll(queryDao.query(qb.prepare()));
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        for (int i = 0; i < videos.size(); i++) {
            Video video = videos.get(i);
            if (!FileHelper.downloadOfflineVideo(video.wid)) {
                videos.remove(i);
                i--;
            }
        }
        return videos;
    }

    /**
     * Joins two sets: the downloaded list with scaned 2 excluded, then rows whose tryCount exceeds
     * 3 and whose downloadStatus is not 3, the latter without any file check. The parts are not
     * merged, so a row meeting both conditions appears twice. An SQLException from the second
     * query discards the first part too and returns an immutable empty list.
     */
    public List<ZeromVideo> generalSyncList() {
        List<ZeromVideo> list = null;
        try {
            Dao queryDao = helper.getDao(ZeromVideo.class);
            QueryBuilder qb = queryDao.queryBuilder();
            qb.where().gt("tryCount", 3).and().ne("downloadStatus", 3);
            list = getDownloadedList(false);
            list.addAll(queryDao.query(qb.prepare()));
        } catch (SQLException e) {
            LogUtil.e(e);
            list = Collections.emptyList();
        }
        return list;
    }
}
