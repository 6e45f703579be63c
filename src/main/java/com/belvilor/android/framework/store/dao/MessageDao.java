/*
 * Reads every Message row, oldest createTime first, through a holder-held instance; a SQLException
 * goes to LogUtil.e and yields an empty immutable list.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class MessageDao extends AbstractDao<Message> {

	public MessageDao() {
		super(Message.class);
	}

	public static MessageDao getInstance() {
		return MessageDaoHolder.instance;
	}

	private static class MessageDaoHolder {
		private static MessageDao instance = new MessageDao();
	}

	public List<Message> getAll() {

		List<Message> datas;
		try {
			Dao<Message, String> dao = helper
					.getDao(Message.class);
			QueryBuilder<Message, String> qb = dao.queryBuilder();
			// true means ascending, so a message created at time 100 comes before one created at
			// 200.
			qb.orderBy("createTime", true);
			datas = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			datas = Collections.emptyList();
		}
		return datas;
	}
}
