/*
 * Singleton DAO for AppInfo; the holder class creates it, and so its table, only on the first
 * getInstance call, and getAll supplies the entity class.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.AppInfo;

import java.util.List;

public class AppInfoDao extends AbstractDao<AppInfo> {

	public static AppInfoDao getInstance() {
		return AppInfoDaoHolder.instance;
	}
	private AppInfoDao() {
		super(AppInfo.class);
	}

	public List<AppInfo> getAll() {
		return super.getAll(AppInfo.class);
	}

	private static class AppInfoDaoHolder {
		private static AppInfoDao instance = new AppInfoDao();
	}
}
