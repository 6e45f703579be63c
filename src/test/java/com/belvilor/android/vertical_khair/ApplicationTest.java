package com.belvilor.android.vertical_khair;

import android.database.sqlite.SQLiteDatabase;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.vertical_khair.utils.UpdateUtil;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RuntimeEnvironment;

import java.io.File;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

@RunWith(AppTestRunner.class)
public class ApplicationTest {

	@Test
	public void applicationStartsWithBothAssetsRead() {
		assertTrue(RuntimeEnvironment.getApplication() instanceof WaquApplication);
		assertEquals("general_video", Config.CLIENT_TAG);
		assertEquals("general_video.db", Config.DEFAULT_DATABASE);
		assertEquals("1001", Config.PARTNER_ID);
		assertTrue(Config.LOG_URL.startsWith("http://"));
		assertEquals("com.belvilor.android.vertical_khair.feedback.FeedbackPolling", Config.ALARM_POLLING_HANDLER);
	}

	@Test
	public void upgradeListenerMigratesAnOlderDatabase() {
		File file = RuntimeEnvironment.getApplication().getDatabasePath("old.db");
		file.getParentFile().mkdirs();
		SQLiteDatabase old = SQLiteDatabase.openOrCreateDatabase(file, null);
		old.execSQL("CREATE TABLE v_his (wid VARCHAR PRIMARY KEY, title VARCHAR)");
		old.execSQL("CREATE TABLE ldw (id INTEGER PRIMARY KEY)");
		old.setVersion(1);
		old.close();

		String db = Config.DEFAULT_DATABASE;
		Config.DEFAULT_DATABASE = "old.db";
		try {
			UpdateUtil.updateBefore();
			SQLiteDatabase upgraded = ServiceManager.getDatabaseManager().openDatabase("old.db").getHelper().getWritableDatabase();
			assertEquals(460, upgraded.getVersion());
			assertTrue(columns(upgraded, "v_his").contains("playlist"));
			assertTrue(columns(upgraded, "ldw").contains("offlineable"));
		} finally {
			Config.DEFAULT_DATABASE = db;
		}
	}

	@Test
	public void everyDefinedResourceKeepsTheNumberRJavaGivesIt() throws Exception {
		android.content.res.Resources res = RuntimeEnvironment.getApplication().getResources();
		int defined = 0;
		for (Class<?> type : R.class.getClasses()) {
			if (type == R.styleable.class) {
				continue;
			}
			for (java.lang.reflect.Field f : type.getFields()) {
				int id = res.getIdentifier(f.getName(), type.getSimpleName(), "com.belvilor.android.vertical_khair");
				if (id != 0) {
					assertEquals(type.getSimpleName() + "/" + f.getName(), f.getInt(null), id);
					defined++;
				}
			}
		}
		assertTrue(defined > 600);
	}

	private static String columns(SQLiteDatabase db, String table) {
		android.database.Cursor c = db.rawQuery("PRAGMA table_info(" + table + ")", null);
		StringBuilder sb = new StringBuilder();
		while (c.moveToNext()) {
			sb.append(c.getString(1)).append(',');
		}
		c.close();
		return sb.toString();
	}
}
