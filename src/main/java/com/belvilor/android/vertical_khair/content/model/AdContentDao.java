/*
 * Stores and reads Advertisement rows through ORMLite, using the helper inherited from
 * AbstractDao. Each method catches exceptions and logs them, so a failed write is silent and a
 * failed read returns an empty, immutable list.
 */
package com.belvilor.android.vertical_khair.content.model;

import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.store.dao.AbstractDao;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.util.Collections;
import java.util.List;

public class AdContentDao extends AbstractDao<Advertisement> {

	private AdContentDao() {
		super(Advertisement.class);
	}

	public static AdContentDao getInstance() {
		return AdContentDaoHolder.instance;
	}

	/**
	 * The JVM initializes this holder class only when getInstance first touches it, and only once,
	 * so every caller shares one DAO.
	 */
	private static class AdContentDaoHolder {
		private static AdContentDao instance = new AdContentDao();
	}

	public void save(Advertisement obj) {
		if (obj != null) {
			try {
				Dao<Advertisement, String> d = helper.getDao(Advertisement.class);
				// createOrUpdate matches on adid, the id column, so saving a known adid replaces
				// that row instead of adding one.
				d.createOrUpdate(obj);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}

	@Override
	public void save(List<Advertisement> list) {
		if (!CommonUtil.isEmpty(list)) {
			// Each element is saved on its own with no transaction, so a failing row is logged and
			// the rest are still written.
			for (Advertisement adcontent : list) {
				save(adcontent);
			}
		}
	}

	public List<Advertisement> getAdList() {
		List<Advertisement> adcontents = Collections.emptyList();
		try {
			Dao<Advertisement, String> d = helper.getDao(Advertisement.class);
			QueryBuilder<Advertisement, String> qb = d.queryBuilder();
			// false means descending, so the newest updateTime comes first.
			qb.orderBy("updateTime", false);
			adcontents = d.query(qb.prepare());
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return adcontents;
	}

	// 查询data_type
	public List<Advertisement> getAdsByDataType(String ad_data_type) {
		List<Advertisement> adcontents = Collections.emptyList();
		try {
			Dao<Advertisement, String> d = helper.getDao(Advertisement.class);
			QueryBuilder<Advertisement, String> qb = d.queryBuilder();
			qb.where().eq("ad_data_type", ad_data_type);
			adcontents = d.query(qb.prepare());
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return adcontents;
	}

	public List<Advertisement> getAdsByDataType(String ad_data_type, int of) {
		List<Advertisement> adcontents = Collections.emptyList();
		try {
			Dao<Advertisement, String> d = helper.getDao(Advertisement.class);
			QueryBuilder<Advertisement, String> qb = d.queryBuilder();
			// Both conditions must hold, and of is compared for exact equality.
			qb.where().eq("ad_data_type", ad_data_type).and().eq("of", of);
			adcontents = d.query(qb.prepare());
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return adcontents;
	}

	// 查询data_type, pos
	public List<Advertisement> getAdsByDataTypePos(String ad_data_type, int pos) {
		List<Advertisement> adcontents = Collections.emptyList();
		try {
			Dao<Advertisement, String> d = helper.getDao(Advertisement.class);
			QueryBuilder<Advertisement, String> qb = d.queryBuilder();
			// le keeps rows whose pos is at most the argument: pos 3 matches stored pos 1, 2 or 3
			// but not 4, in no set order.
			qb.where().eq("ad_data_type", ad_data_type).and().le("pos", pos);
			adcontents = d.query(qb.prepare());
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return adcontents;
	}
	
}
