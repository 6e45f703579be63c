/*
 * Singleton DAO for Event rows keyed by a time value: it reads the latest time, lists events up to
 * a given time and deletes events up to a given time.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.DeleteBuilder;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class EventDao extends AbstractDao<Event> {

	private EventDao() {
		super(Event.class);
	}

	public static EventDao getInstance() {
		return EventDaoHolder.instance;
	}

	public List<Event> getBelowTime(long time) {
		List<Event> events = Collections.emptyList();
		try {
			Dao<Event, Object> dao = helper.getDao(Event.class);
			QueryBuilder<Event, Object> qb = dao.queryBuilder();
			// Inclusive bound: events whose time equals the argument are included.
			qb.where().le("time", time);
			events = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return events;
	}

	public long getMaxEventTime() {
		long time = -1;
		try {
			Dao<Event, Object> dao = helper.getDao(Event.class);
			QueryBuilder<Event, Object> qb = dao.queryBuilder();
			// Sorted descending by time so the first row carries the largest time; -1 is kept when
			// the table is empty or the query fails.
			qb.orderBy("time", false);
			Event event = dao.queryForFirst(qb.prepare());
			if (event != null) {
				time = event.time;
			}
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return time;
	}

	public int deleteEventsFromMaxTime(long time) {
		try {
			Dao<Event, Object> dao = helper.getDao(Event.class);
			DeleteBuilder<Event, Object> qb = dao.deleteBuilder();
			// Uses the same inclusive bound as getBelowTime, so deleting with a time used to list
			// events also removes those events; returns the rows deleted, or -1 on failure.
			qb.where().le("time", time);
			return dao.delete(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return -1;
	}

	private static class EventDaoHolder {
		private static EventDao instance = new EventDao();
	}
}
