/*
 * Saves Topic rows and queries them by their status column. saveTopic writes only the first topic
 * of a list, and getLikedTopics returns the status 1 rows in ascending seq order. getActionTopics
 * returns every row whose status is not 0, and liked tells whether a cid has a status 1 row. A
 * SQLException goes to LogUtil.e and yields an empty immutable list or false.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class TopicDao extends AbstractDao<Topic> {

	public static TopicDao getInstance() {
		return TopicDaoHolder.instance;
	}
	
	public TopicDao() {
		super(Topic.class);
	}

	private static class TopicDaoHolder {
		private static TopicDao instance = new TopicDao();
	}

	/**
	 * Null or empty lists are skipped, and elements after the first are never saved.
	 */
	public void saveTopic(List<Topic> list) {
		if (!CommonUtil.isEmpty(list)) {
			save(list.get(0));
		}
	}

	public List<Topic> getLikedTopics() {

		List<Topic> topics;

		try {
			Dao<Topic, String> dao = helper.getDao(Topic.class);
			QueryBuilder<Topic, String> queryBuilder = dao.queryBuilder();
			queryBuilder.orderBy("seq", true);
			queryBuilder.where().eq("status", 1);
			topics = queryBuilder.query();

		} catch (SQLException e) {
			LogUtil.e(e);
			topics = Collections.emptyList();
		}
		return topics;
	}

	public List<Topic> getActionTopics() {

		List<Topic> topics;

		try {
			Dao<Topic, String> dao = helper.getDao(Topic.class);
			QueryBuilder<Topic, String> queryBuilder = dao.queryBuilder();
			queryBuilder.where().ne("status", 0);
			topics = queryBuilder.query();

		} catch (SQLException e) {
			LogUtil.e(e);
			topics = Collections.emptyList();
		}
		return topics;
	}

	public boolean liked(String cid) {

		try {
			Dao<Topic, String> dao = helper.getDao(Topic.class);
			Map<String, Object> params = new HashMap<String, Object>(2);
			params.put("cid", cid);
			params.put("status", 1);
			List<Topic> datas = dao.queryForFieldValues(params);
			// cid and status 1 must match on the same row, so a row with that cid but status 2
			// gives false.
			return datas.size() > 0 ? true : false;
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return false;
	}
}
