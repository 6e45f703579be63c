/*
 * Persists LpwEvent rows and filters them on isSend and refer, using one instance held by a nested
 * holder class. saveCountOf saves an event and returns the isSend 0 rows for its refer.
 * getBySendGroupByRefer yields a single isSend 0 row for each refer, and cleanBySend deletes the
 * isSend 1 rows. SQL errors are passed to LogUtil.e, and the read methods then fall back to an
 * empty immutable list.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class LpwEventDao extends AbstractDao<LpwEvent> {

	private LpwEventDao() {
		super(LpwEvent.class);
	}

	public static LpwEventDao getInstance() {
		return LpwEventDaoHolder.instance;
	}

	private static class LpwEventDaoHolder {
		private static LpwEventDao instance = new LpwEventDao();
	}

	/**
	 * For example, with refer r holding three isSend 0 rows after the save, the caller gets those
	 * three rows back.
	 */
	public List<LpwEvent> saveCountOf(LpwEvent event) {
		save(event);
		return getBySend(event.refer);
	}

	public List<LpwEvent> getBySend(String refer) {
		List<LpwEvent> events;
		try {
			Dao<LpwEvent, String> dao = helper.getDao(LpwEvent.class);
			QueryBuilder<LpwEvent, String> qb = dao.queryBuilder();
			Where<LpwEvent, String> where = qb.where();
			where.eq("isSend", 0).and().eq("refer", refer);
			events = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			events = Collections.emptyList();
		}
		return events;
	}

	public List<LpwEvent> getBySendGroupByRefer() {
		List<LpwEvent> events;
		try {
			Dao<LpwEvent, String> dao = helper.getDao(LpwEvent.class);
			QueryBuilder<LpwEvent, String> qb = dao.queryBuilder();
			qb.where().eq("isSend", 0);
			// One row per distinct refer comes back; the other columns are taken from whichever
			// row SQLite picks in that group.
			qb.groupBy("refer");
			events = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			events = Collections.emptyList();
		}
		return events;
	}

	public void cleanBySend() {

		try {
			Dao<LpwEvent, String> dao = helper.getDao(LpwEvent.class);
			DeleteBuilder<LpwEvent, String> deleteBuilder = dao
					.deleteBuilder();
			Where<LpwEvent, String> where = deleteBuilder.where();
			where.eq("isSend", 1);
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}
}
