/*
 * Singleton DAO for FbMessage rows, created lazily through a holder class on the first getInstance
 * call. getAll returns every stored message ordered by createTime ascending, oldest first, and
 * returns an empty list instead of throwing when the query fails.
 */
package com.belvilor.android.vertical_khair.feedback;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.dao.AbstractDao;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class FbMessageDao extends AbstractDao<FbMessage> {
	
	public FbMessageDao(){
		super(FbMessage.class);
	}
	
	public static FbMessageDao getInstance() {
		return MessageDaoHolder.instance;
	}

	private static class MessageDaoHolder {
		private static FbMessageDao instance = new FbMessageDao();
	}
	
	public List<FbMessage> getAll() {
		List<FbMessage> messages = null;
		try {
			Dao<FbMessage, Integer> msgDao = helper.getDao(FbMessage.class);
			QueryBuilder<FbMessage, Integer> builder = msgDao.queryBuilder();
			builder.orderBy("createTime", true);
			messages = msgDao.query(builder.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			// Collections.emptyList is immutable, so callers must not add to the result of a
			// failed query.
			messages = Collections.emptyList();
		}
		return messages;
	}
}
