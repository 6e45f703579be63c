/*
 * Keeps one SearchHistory row per keyword, with a use count and a last-use time. save looks the
 * keyword up, starts at frequency 0 if no row exists, then raises frequency and updateTime and
 * writes the row. delete removes the row found the same way, getAll lists rows most recently used
 * first, and like returns partial matches in SearchHistory's natural order.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

public class SearchHistoryDao extends AbstractDao<SearchHistory> {

	private SearchHistoryDao() {
		super(SearchHistory.class);
	}

	public static SearchHistoryDao getInstance() {
		return SearchHistoryDaoHolder.instance;
	}

	private static class SearchHistoryDaoHolder {
		private static SearchHistoryDao instance = new SearchHistoryDao();
	}

	public SearchHistory getByKeyword(String keyword) {
		// SelectArg binds the keyword as a query argument, so quotes inside it are not pasted into
		// the SQL text.
		return getForEq(SearchHistory.class, "keyword", new SelectArg(keyword));
	}

	public void save(String keyword) {

		SearchHistory his = getByKeyword(keyword);
		if (his == null) {
			his = new SearchHistory();
			his.frequency = 0;
		}
		his.keyword = keyword;
		his.updateTime = System.currentTimeMillis();
		// A first save gives frequency 1; saving a keyword again that already has frequency 3
		// gives 4.
		his.frequency = his.frequency + 1;

		saveOrUpdate(his);
	}

	public void delete(String keyword) {
		SearchHistory his = getByKeyword(keyword);
		if (his != null) {
			delete(his);
		}
	}

	public List<SearchHistory> getAll() {

		List<SearchHistory> datas;
		try {
			Dao<SearchHistory, String> dao = helper.getDao(SearchHistory.class);
			QueryBuilder<SearchHistory, String> qb = dao.queryBuilder();
			qb.orderBy("updateTime", false);
			datas = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			datas = Collections.emptyList();
		}
		return datas;
	}

	public List<SearchHistory> like(String keyword) {
		List<SearchHistory> datas = getForLike(SearchHistory.class, "keyword",
				keyword);
		Collections.sort(datas);
		return datas;
	}

}
