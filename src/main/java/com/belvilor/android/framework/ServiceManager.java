/*
 * Static registry that holds the context and the network, database and update service instances
 * obtained when init() runs. Each getter returns null if called before init().
 */
package com.belvilor.android.framework;

import android.content.Context;

import com.belvilor.android.framework.net.NetworkService;
import com.belvilor.android.framework.store.db.DatabaseManager;
import com.belvilor.android.framework.update.UpdateService;

public class ServiceManager {

	private static Context context;
	private static NetworkService networkService;
	private static DatabaseManager databaseManager;
	private static UpdateService updateService;

	public static void init(Context ctx) {
		context = ctx;
		networkService = NetworkService.getInstance();
		// Of the three services, only the database manager is obtained with the context.
		databaseManager = DatabaseManager.getInstance(ctx);
		updateService = UpdateService.getInstance();
	}

	public static DatabaseManager getDatabaseManager() {
		return databaseManager;
	}

	public static NetworkService getNetworkService() {
		return networkService;
	}

	public static UpdateService getUpdateService() {
		return updateService;
	}
}
