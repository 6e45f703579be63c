/*
 * Singleton DAO for Channel rows that adds queries selecting rows whose like value is above zero,
 * and a lookup of several channels from a comma-separated wid list.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.Channel;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.sql.SQLException;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;

public class ChannelDao extends AbstractDao<Channel> {
	public static final String SPLIT_FLAG = ",";
	
	private ChannelDao() {
		super(Channel.class);
	}
	
	public static ChannelDao getInstance() {
		return ChannelDaoHolder.instance;
	}

	public Channel getLike(String key, Object value) {
		Channel obj = null;
		try {
			Dao<Channel, Object> dao = helper.getDao(Channel.class);
			QueryBuilder<Channel, Object> cqb = dao.queryBuilder();
			// Matches only channels with like above zero whose key column equals value; returns
			// null if none does.
			cqb.where().gt("like", 0).and().eq(key, value);
			obj = dao.queryForFirst(cqb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return obj;
	}
	
	public List<Channel> getLikes() {
		List<Channel> objs = Collections.emptyList();
		try {
			Dao<Channel, Object> dao = helper.getDao(Channel.class);
			QueryBuilder<Channel, Object> cqb = dao.queryBuilder();
            cqb.where().gt("like", 0);
            // Sorted ascending by like, so smaller positive values come first.
            cqb.orderBy("like", true);
            objs = dao.query(cqb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return objs;
	}
	
	public synchronized List<Channel> getForWids(String wids) {
		// When StringUtil.isNull accepts wids the result is null, while a query failure gives an
		// empty list.
		if(StringUtil.isNull(wids)) {
			return null;
		}
		List<Channel> objs = Collections.emptyList();
		try {
			// "a,b" splits into a and b and becomes wid IN ('a','b'); any spaces around the commas
			// stay part of each wid.
			String[] ws = wids.split(SPLIT_FLAG);
			Dao<Channel, Object> dao = helper.getDao(Channel.class);
			QueryBuilder<Channel, Object> cqb = dao.queryBuilder();
			cqb.where().in("wid", Arrays.asList(ws));
			objs = dao.query(cqb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return objs;
	}
	
	private static class ChannelDaoHolder {
		private static ChannelDao instance = new ChannelDao();
	}
}
