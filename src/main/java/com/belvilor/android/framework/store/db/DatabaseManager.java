/*
 * Keeps one process-wide manager and hands out Database objects by name, creating each on first
 * request and returning the cached object afterwards.
 */
package com.belvilor.android.framework.store.db;

import android.content.Context;

import java.util.HashMap;
import java.util.Map;

public class DatabaseManager {
    private static DatabaseManager instance = null;
    private Map<String, Database> dbCache;
    private Context context;

    /**
     * Synchronized lazy creation. Only the context from the first call is kept; context arguments
     * on later calls are ignored.
     */
    public static synchronized DatabaseManager getInstance(Context context) {
        if (instance == null) {
            instance = new DatabaseManager(context);
        }
        return instance;
    }

    private DatabaseManager(Context context) {
        this.context = context;
        dbCache = new HashMap<String, Database>();
    }

    public Database openDatabase(String dbName) {
        Database db;
        if (dbCache.containsKey(dbName)) {
            db = dbCache.get(dbName);
        } else {
            db = new Database(context, dbName);
            dbCache.put(dbName, db);
        }
        return db;
    }
}
