/*
 * Lazy holder singleton DAO for FbMessageSession rows. getAll mirrors the message DAO: it asks the
 * shared helper for a Dao, orders by createTime ascending and returns an empty list if the query
 * throws SQLException.
 */
package com.belvilor.android.vertical_khair.feedback;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.dao.AbstractDao;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class FbMessageSessionDao extends AbstractDao<FbMessageSession> {
	
	public FbMessageSessionDao(){
		super(FbMessageSession.class);
	}
	
	public static FbMessageSessionDao getInstance() {
		return FbMessageSessionDaoHolder.instance;
	}

	private static class FbMessageSessionDaoHolder {
		private static FbMessageSessionDao instance = new FbMessageSessionDao();
	}
	
	public List<FbMessageSession> getAll() {
		List<FbMessageSession> messages = null;
		try {
			Dao<FbMessageSession, Integer> msgDao = helper.getDao(FbMessageSession.class);
			QueryBuilder<FbMessageSession, Integer> builder = msgDao.queryBuilder();
			// The string must match the createTime field, which ORMLite uses as the column name by
			// default.
			builder.orderBy("createTime", true);
			messages = msgDao.query(builder.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			messages = Collections.emptyList();
		}
		return messages;
	}
}
