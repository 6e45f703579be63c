/*
 * Writes ScanVideo rows together with their first topic and pages through them by updateTime,
 * newest first. Before each write, a missing cid is copied from the first entry of topics. That
 * topic is then passed to TopicDao.saveTopic, and the video is inserted only when no row with its
 * id exists. Both save overloads follow this path.
 */
package com.belvilor.android.framework.store.dao;

import android.text.TextUtils;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class ScanVideoDao extends AbstractDao<ScanVideo> {

    private ScanVideoDao() {
        super(ScanVideo.class);
    }

    public static ScanVideoDao getInstance() {
        return ScanVideoDaoHolder.instance;
    }

    private static class ScanVideoDaoHolder {
        private static ScanVideoDao instance = new ScanVideoDao();
    }

    /**
     * Returns the stored row. This is the existing row, unchanged, when the id is already present,
     * and null for null input or a SQLException.
     */
    public ScanVideo save(ScanVideo obj) {
        if (obj == null) {
            return null;
        }
        ScanVideo video = null;
        try {
            Dao<ScanVideo, String> dao = helper.getDao(ScanVideo.class);

            if (TextUtils.isEmpty(obj.cid) && !CommonUtil.isEmpty(obj.topics)) {
                obj.cid = obj.topics.get(0).cid;
            }
            TopicDao.getInstance().saveTopic(obj.topics);
            video = dao.createIfNotExists(obj);
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return video;
    }

    @Override
    public void save(List<ScanVideo> objs) {
        if (!CommonUtil.isEmpty(objs)) {
            try {
                Dao<ScanVideo, String> dao = helper.getDao(ScanVideo.class);
                for (ScanVideo obj : objs) {
                    if (TextUtils.isEmpty(obj.cid) && !CommonUtil.isEmpty(obj.topics)) {
                        obj.cid = obj.topics.get(0).cid;
                    }
                    TopicDao.getInstance().saveTopic(obj.topics);
                    dao.createIfNotExists(obj);
                }
            } catch (SQLException e) {
                LogUtil.e(e);
            }
        }
    }

    /**
     * Returns null, not an empty list, on a SQLException. For example, offset 20 with limit 10
     * gives the 21st to 30th most recently updated videos.
     */
    public List<ScanVideo> getForLimit(long offset, long limit) {
        List<ScanVideo> list = null;
        try {
            Dao<ScanVideo, String> dao = helper.getDao(ScanVideo.class);
            QueryBuilder<ScanVideo, String> qb = dao.queryBuilder();
            qb.orderBy("updateTime", false);
            qb.limit(limit);
            qb.offset(offset);
            list = dao.query(qb.prepare());
        } catch (SQLException e) {
            LogUtil.e(e);
        }
        return list;
    }

}
