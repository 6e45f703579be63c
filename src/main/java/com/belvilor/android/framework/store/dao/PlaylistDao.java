/*
 * Returns all Playlist rows, newest createTime first, through a single instance the holder class
 * builds on first use; on a SQLException the error goes to LogUtil.e and an empty immutable list
 * is returned.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class PlaylistDao extends AbstractDao<Playlist> {

    private PlaylistDao() {
        super(Playlist.class);
    }

    public static PlaylistDao getInstance() {
        return PlaylistDaoHolder.instance;
    }

    private static class PlaylistDaoHolder {
        private static PlaylistDao instance = new PlaylistDao();
    }

    public List<Playlist> getAllPlaylist() {

        List<Playlist> playlists;
        try {
            Dao<Playlist, String> dao = helper.getDao(Playlist.class);
            QueryBuilder<Playlist, String> qb = dao.queryBuilder();

            // false sorts descending, so a playlist created at 200 is listed before one created at
            // 100.
            qb.orderBy("createTime", false);
            playlists = dao.query(qb.prepare());

        } catch (SQLException e) {
            LogUtil.e(e);
            playlists = Collections.emptyList();
        }
        return playlists;
    }

}
