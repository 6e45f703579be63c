/*
 * Reads TransportVideo rows, either all of them or, sorted newest updateTime first, those whose
 * title contains a key. A SQLException goes to LogUtil.e and gives an empty immutable list.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.model.TransportVideo;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;

@Deprecated
public class TransportDao extends AbstractDao<TransportVideo> {

	private TransportDao() {
		super(TransportVideo.class);
	}
	
	public static TransportDao getInstance() {
		return TransportDaoHolder.instance;
	}
	
	private static class TransportDaoHolder {
		private static TransportDao instance = new TransportDao();
	}
	
	public List<TransportVideo> getAllTransportVideos() {
		return getAll(TransportVideo.class);
	}
	
	public List<TransportVideo> getTransportVideosForTitleLike(String titleKey) {
		
		List<TransportVideo> videos;
		try {
			Dao<TransportVideo, String> dao = helper.getDao(TransportVideo.class);
			QueryBuilder<TransportVideo, String> qb = dao.queryBuilder();
			qb.orderBy("updateTime", false);
			// If StringUtil.isNull is true for titleKey, the WHERE clause is left out and all rows
			// come back. Otherwise the key is wrapped in %, so the key cat matches the title
			// Concatenate, and any % or _ inside the key also acts as a LIKE wildcard.
			if (!StringUtil.isNull(titleKey)) {
				qb.where().like("title", "%" + titleKey + "%");
			}
			videos = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
			videos = Collections.emptyList();
		}
		return videos;
	}
	
	
}
