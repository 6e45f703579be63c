/*
 * Generic ORMLite data-access base for one entity type, sharing the helper of the default database
 * that each subclass constructor opens while making sure its table exists. Every method fetches a
 * Dao from that helper on each call and catches the error, logging it and returning a fallback of
 * null, an empty list, -1 or 0, so callers cannot tell a failure from an empty result. Several
 * methods declare their own type parameter T, which hides the class's T and lets them work on any
 * mapped class.
 */
package com.belvilor.android.framework.store.dao;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.QueryBuilder;
import com.j256.ormlite.stmt.SelectArg;
import com.j256.ormlite.stmt.UpdateBuilder;
import com.j256.ormlite.table.TableUtils;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;
import java.util.Collections;
import java.util.List;
import java.util.Map;

public abstract class AbstractDao<T> {
	protected OrmLiteSqliteOpenHelper helper;

	/**
	 * Runs once per subclass instance; if opening the database or creating the table throws
	 * SQLException, the error is only logged and construction still completes.
	 */
	public AbstractDao(Class<T> t) {
		try {
			helper = ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE).getHelper();
			TableUtils.createTableIfNotExists(helper.getConnectionSource(), t);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public <T> T save(T obj) {
        try {
        	// The Dao is chosen by the object's runtime class; createIfNotExists returns the
        	// stored row when one with the same id already exists, leaving that row unchanged.
        	Dao<T, Boolean> dao = helper.getDao((Class<T>)obj.getClass());
        	return dao.createIfNotExists(obj);
        } catch (SQLException e) {
        	LogUtil.e(e);
        }
        return null;
	}

	public void save(List<T> objs) {
    	if (CommonUtil.isEmpty(objs)) {
    		return;
    	}
        try {
        	// All items are saved with the Dao of the first element's class; an exception mid-loop
        	// leaves earlier items saved and skips the rest.
        	Dao<T, Boolean> dao = helper.getDao((Class<T>)objs.get(0).getClass());
        	for (T obj : objs) {
	        	dao.createIfNotExists(obj);
        	}
        } catch (SQLException e) {
        	LogUtil.e(e);
        }
	}

	public void saveOrUpdate(T obj) {
        try {
        	Dao<T, Boolean> dao = helper.getDao((Class<T>)obj.getClass());
	   		dao.createOrUpdate(obj);
        } catch (Exception e) {
        	e.printStackTrace();
        }
	}

    public boolean exists(T obj, Map<String, Object> query) {
    	try {
    		Dao<T, Boolean> dao = helper.getDao((Class<T>)obj.getClass());
    		// True when at least one row matches every column-value pair in query; obj only
    		// selects the Dao.
    		if (dao.queryForFieldValues(query).size() > 0) {
    			return true;
    		}
	    } catch (SQLException e) {
	    	LogUtil.e(e);
	    }
    	return false;
    }

	public synchronized <T> T getForEq(Class<T> t, String columnName, Object value) {
		T obj = null;
		try {
			Dao<T, Boolean> dao = helper.getDao(t);
			QueryBuilder<T, Boolean> qb = dao.queryBuilder();
			qb.where().eq(columnName, value);
			// Returns the first row whose column equals value, or null when none matches.
			obj = dao.queryForFirst(qb.prepare());
		} catch(SQLException e) {
			LogUtil.e(e);
		}
		return obj;
	}

	public synchronized <T> List<T> getListForEq(Class<T> t, String columnName,
			Object value) {
		List<T> objs = Collections.emptyList();
		try {
			Dao<T, Object> dao = helper.getDao(t);
			QueryBuilder<T, Object> qb = dao.queryBuilder();
			qb.where().eq(columnName, value);
			objs = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return objs;
	}

	public synchronized <T> List<T> getForLike(Class<T> t, String columnName,
			Object value) {
		List<T> objs = Collections.emptyList();
		try {
			Dao<T, Object> dao = helper.getDao(t);
			QueryBuilder<T, Object> qb = dao.queryBuilder();
			// Prefix match: value "ab" becomes the bound argument "ab%", which matches "abc" but
			// not "cab".
			qb.where().like(columnName, new SelectArg(value + "%"));
			objs = dao.query(qb.prepare());
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return objs;
	}

	public synchronized List<T> getAll(Class<T> t) {
		List<T> objs = Collections.emptyList();
    	try {
    		Dao<T, Boolean> dao = helper.getDao(t);
    		objs = dao.queryForAll();
    	} catch (SQLException e) {
    		LogUtil.e(e);
    	}
    	return objs;
    }

    public int delete(T obj) {
    	try {
    		Dao<T, Boolean> dao = helper.getDao((Class<T>)obj.getClass());
    		// Returns the number of rows deleted, or -1 on failure.
    		return dao.delete(obj);
    	} catch (SQLException e) {
    		LogUtil.e(e);
    	}
    	return -1;
    }

	public int deleteAll(Class<T> t) {
		try {
			TableUtils.clearTable(helper.getConnectionSource(), t);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		// Returns -1 even after a successful clear.
		return -1;
	}

	public int update(Class<T> t, Map<String, Object> updateParams,
			String columnName, Object value) {
		try {
			Dao<T, Long> dao = helper.getDao(t);
			UpdateBuilder<T, Long> updateBuilder = dao.updateBuilder();
			updateBuilder.where().eq(columnName, value);
			// Each map entry becomes one SET column = value, applied to every row where columnName
			// equals value; the result is the count of updated rows.
			for (String field : updateParams.keySet()) {
				updateBuilder.updateColumnValue(field, updateParams.get(field));
			}
			return updateBuilder.update();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return -1;
	}

	public int update(T obj) {
		try {
			Dao<T, Object> dao = helper.getDao((Class<T>)obj.getClass());
			return dao.update(obj);
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		return -1;
	}

	public void update(List<T> objs) {
		if (CommonUtil.isEmpty(objs)) {
			return;
		}
		try {
			Dao<T, Object> dao = helper.getDao((Class<T>)objs.get(0).getClass());
			for (T obj : objs) {
				dao.update(obj);
			}
		} catch (SQLException e) {
			LogUtil.e(e);
		}
	}

	public long countOf(Class<T> c) {
		try {
			Dao<T, Object> dao = helper.getDao(c);
			return dao.countOf();
		} catch (SQLException e) {
			LogUtil.e(e);
		}
		// Zero is returned both on failure and for an empty table.
		return 0;
	}
}
