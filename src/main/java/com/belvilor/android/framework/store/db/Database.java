package com.belvilor.android.framework.store.db;

import android.content.Context;
import android.database.sqlite.SQLiteDatabase;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.store.model.AppInfo;
import com.belvilor.android.framework.store.model.Channel;
import com.belvilor.android.framework.store.model.DownloadSplitter;
import com.belvilor.android.framework.store.model.Event;
import com.belvilor.android.framework.store.model.FavVideo;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.LadEvent;
import com.belvilor.android.framework.store.model.LdwEvent;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.SearchHistory;
import com.belvilor.android.framework.store.model.Song;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.TransportVideo;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.LogUtil;

import java.sql.SQLException;

/**
 * 数据库，版本号即客户端versionCode，升级时回调DatabaseOnUpgradeListener
 */
public class Database {

	private static final Class<?>[] TABLES = {ScanVideo.class, ZeromVideo.class, KeepVideo.class, HisVideo.class,
			FavVideo.class, TransportVideo.class, Topic.class, Playlist.class, SearchHistory.class, Event.class,
			LdwEvent.class, LpwEvent.class, LadEvent.class, DownloadSplitter.class, Message.class, Channel.class,
			AppInfo.class, Song.class};

	private OrmLiteSqliteOpenHelper helper;
	private DatabaseOnUpgradeListener onUpgradeListener;

	public Database(Context context, String dbName) {
		helper = new OrmLiteSqliteOpenHelper(context, dbName, null, Application.getInstance().getVersionCode()) {
			@Override
			public void onCreate(SQLiteDatabase database, ConnectionSource connectionSource) {
				createTables(connectionSource);
			}

			@Override
			public void onUpgrade(SQLiteDatabase database, ConnectionSource connectionSource, int oldVersion, int newVersion) {
				if (onUpgradeListener != null) {
					onUpgradeListener.onUpgrade(connectionSource, database);
				}
				createTables(connectionSource);
			}
		};
	}

	private void createTables(ConnectionSource connectionSource) {
		for (Class<?> table : TABLES) {
			try {
				TableUtils.createTableIfNotExists(connectionSource, table);
			} catch (SQLException e) {
				LogUtil.e(e);
			}
		}
	}

	public OrmLiteSqliteOpenHelper getHelper() {
		return helper;
	}

	public void setOnUpgradeListener(DatabaseOnUpgradeListener onUpgradeListener) {
		this.onUpgradeListener = onUpgradeListener;
	}

	public interface DatabaseOnUpgradeListener {
		void onUpgrade(ConnectionSource connectionSource, SQLiteDatabase sqLiteDatabase);
	}
}
