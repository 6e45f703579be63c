/*
 * Singleton DAO for DownloadSplitter rows, listing them newest first by updateTime and fetching
 * one by an id built from a wid and a position.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.DownloadSplitter;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.List;

public class DownloadSplitterDao extends AbstractDao<DownloadSplitter> {

	private DownloadSplitterDao() {
		super(DownloadSplitter.class);
	}

	public static DownloadSplitterDao getInstance() {
		return DownloadSplitterDaoHolder.instance;
	}

	public List<DownloadSplitter> getAll() {
		// Starts as null, so a query failure returns null rather than an empty list.
		List<DownloadSplitter> splitters = null;
		try {
			Dao<DownloadSplitter, Object> dao = helper
					.getDao(DownloadSplitter.class);
			QueryBuilder<DownloadSplitter, Object> qb = dao.queryBuilder();
			qb.orderBy("updateTime", false);
			splitters = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return splitters;
	}

	public DownloadSplitter getDSForPos(String wid, int pos) {
		// The id is the wid with the position appended, e.g. wid "ab" and pos 3 give "ab3".
		return this.getForEq(DownloadSplitter.class, "id", wid + pos);
	}

	private static class DownloadSplitterDaoHolder {
		private static DownloadSplitterDao instance = new DownloadSplitterDao();
	}
}
