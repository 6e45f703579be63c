/*
 * Stores LdwEvent rows and queries them by isSend and refer through a single lazily built
 * instance. saveCountOf writes one record and then lists the isSend 0 rows sharing its refer.
 * getBySendGroupByRefer keeps one isSend 0 row for each refer, and cleanBySend removes the rows
 * with isSend 1. On a SQLException the error goes to LogUtil.e and the queries return an empty
 * immutable list.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.Where;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class LdwEventDao extends AbstractDao<LdwEvent> {

	private LdwEventDao() {
		super(LdwEvent.class);
	}

	public static LdwEventDao getInstance() {
		return LdwEventDaoHolder.instance;
	}

	private static class LdwEventDaoHolder {
		private static LdwEventDao instance = new LdwEventDao();
	}

	/**
	 * The result is read after the write, so it counts the new record when its isSend is 0: one
	 * earlier isSend 0 row for the same refer plus this one gives a list of two.
	 */
	public List<LdwEvent> saveCountOf(LdwEvent ldw) {
		save(ldw);
		return getBySend(ldw.refer);
	}

	public List<LdwEvent> getBySend(String refer) {
		List<LdwEvent> ldwDatas;
		try {
			Dao<LdwEvent, String> dao = helper.getDao(LdwEvent.class);
			QueryBuilder<LdwEvent, String> qb = dao.queryBuilder();
			Where<LdwEvent, String> where = qb.where();
			where.eq("isSend", 0).and().eq("refer", refer);
			ldwDatas = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			ldwDatas = Collections.emptyList();
		}
		return ldwDatas;
	}

	public List<LdwEvent> getBySendGroupByRefer() {
		List<LdwEvent> ldwDatas;
		try {
			Dao<LdwEvent, String> dao = helper.getDao(LdwEvent.class);
			QueryBuilder<LdwEvent, String> qb = dao.queryBuilder();
			qb.where().eq("isSend", 0);
			// Grouping over a select of all columns makes SQLite return one arbitrary row from
			// each refer group, not a full list.
			qb.groupBy("refer");
			ldwDatas = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			ldwDatas = Collections.emptyList();
		}
		return ldwDatas;
	}

	public void cleanBySend() {

		try {
			Dao<LdwEvent, String> dao = helper.getDao(LdwEvent.class);
			DeleteBuilder<LdwEvent, String> deleteBuilder = dao
					.deleteBuilder();
			Where<LdwEvent, String> where = deleteBuilder.where();
			where.eq("isSend", 1);
			dao.delete(deleteBuilder.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}
}
