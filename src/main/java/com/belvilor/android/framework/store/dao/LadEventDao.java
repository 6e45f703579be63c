/*
 * Writes LadEvent rows and reads them back by their isSend and refer columns through one shared
 * instance. saveCountOf stores an event and returns the isSend 0 rows with the same refer.
 * getBySendGroupByRefer returns one isSend 0 row per refer, and cleanBySend deletes the rows whose
 * isSend is 1. A SQLException is passed to LogUtil.e; the queries then return an empty immutable
 * list and the delete does nothing.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class LadEventDao extends AbstractDao<LadEvent> {

	private LadEventDao() {
		super(LadEvent.class);
	}

	/**
	 * The holder's static field is set when that class is first loaded, so the instance is built
	 * only once, on the first call.
	 */
	public static LadEventDao getInstance() {
		return LadEventDaoHolder.instance;
	}

	private static class LadEventDaoHolder {
		private static LadEventDao instance = new LadEventDao();
	}

	/**
	 * The saved event is in the result only if it was stored with isSend 0: with two such rows
	 * already stored for refer r, saving a third gives three rows.
	 */
	public List<LadEvent> saveCountOf(LadEvent event) {
		save(event);
		return getBySend(event.refer);
	}

	public List<LadEvent> getBySend(String refer) {
		List<LadEvent> events;
		try {
			Dao<LadEvent, String> dao = helper.getDao(LadEvent.class);
			QueryBuilder<LadEvent, String> qb = dao.queryBuilder();
			Where<LadEvent, String> where = qb.where();
			where.eq("isSend", 0).and().eq("refer", refer);
			events = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			events = Collections.emptyList();
		}
		return events;
	}

	public List<LadEvent> getBySendGroupByRefer() {
		List<LadEvent> events;
		try {
			Dao<LadEvent, String> dao = helper.getDao(LadEvent.class);
			QueryBuilder<LadEvent, String> qb = dao.queryBuilder();
			qb.where().eq("isSend", 0);
			// SQLite returns one row per distinct refer, and which row of each group comes back is
			// not fixed by the query.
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
			Dao<LadEvent, String> dao = helper.getDao(LadEvent.class);
			DeleteBuilder<LadEvent, String> deleteBuilder = dao
					.deleteBuilder();
			Where<LadEvent, String> where = deleteBuilder.where();
			where.eq("isSend", 1);
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}
}
