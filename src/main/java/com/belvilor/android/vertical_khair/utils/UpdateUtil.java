/*
 * Asks a server whether a newer client build exists and, if one does, shows a dialog whose confirm
 * button starts the download; updateBefore separately registers the schema migrations run when the
 * default database is upgraded. checkBackgroundDate builds the query from the client tag, version
 * code, launch count and, on API 9 and up, install and update times, then hands a status-200 body
 * to checkUpdate. checkUpdate parses that body through the update service and treats a null result
 * as "no update". The migration blocks are keyed on the stored database version and run in
 * ascending order, so an old database passes through each later block.
 */
package com.belvilor.android.vertical_khair.utils;

import android.annotation.TargetApi;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.DialogInterface.OnClickListener;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.util.TypedValue;
import android.view.ViewGroup.LayoutParams;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.Toast;

import com.j256.ormlite.support.ConnectionSource;
import com.j256.ormlite.table.TableUtils;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.db.Database;
import com.belvilor.android.framework.store.model.DownloadSplitter;
import com.belvilor.android.framework.store.model.LpwEvent;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.update.PartnerVertion;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.feedback.Feedback;

import java.sql.SQLException;
import java.util.List;

public class UpdateUtil {

	/**
	 * 基础数据检查更新
	 */
	public static void checkBackgroundDate(final Activity context, final boolean fromSettings) {
		ParamBuilder param = new ParamBuilder();
		param.append("app", Config.CLIENT_TAG);
		param.append("versionCode", Application.getInstance().getVersionCode());
		param.append("launchCount", PrefsUtil.getIntPrefs("flag_app_launch_count", 0));
		// firstInstallTime and lastUpdateTime exist on PackageInfo only from API 9, so older
		// devices send the request without them.
		if(Build.VERSION.SDK_INT >= 9){
			addInstallTime(param, context);
		}

		// Only status 200 reaches checkUpdate; any other status is dropped silently, so a manual
		// check from settings then shows neither a dialog nor a toast.
		ServiceManager.getNetworkService().get(WaquAPI.parseGetUrl(param.getParamList(), "https://update.example/m/and"), new RequestListener() {
			@Override
			public void onComplete(int statusCode, String resultStr) {
				if (statusCode == 200) {
					checkUpdate(context, resultStr, fromSettings);
				}
			}
		});
	}
	
	/**
	 * 添加安装时间与更新时间参数
	 */
	@TargetApi(Build.VERSION_CODES.GINGERBREAD)
	private static void addInstallTime(ParamBuilder param, Activity context) {
		try {
			// If the package is not found this is only logged, and the request still goes out
			// without the two time parameters.
			PackageInfo packageInfo = Application.getInstance().getPackageManager().getPackageInfo(context.getPackageName(), 0);
			param.append("firstInstallTime", packageInfo.firstInstallTime);
			param.append("lastUpdateTime",  packageInfo.lastUpdateTime);
		} catch (PackageManager.NameNotFoundException e) {
			LogUtil.e(e);
		}
	}

	/**
	 * 客户端版本检查更新
	 */
	public static void checkUpdate(final Activity context, String resultStr, boolean fromSettings) {
		// A null result leads to the else branch, which shows a toast only for checks started from
		// settings; automatic checks stay silent.
		final PartnerVertion result = ServiceManager.getUpdateService().checkVersionSync(resultStr);
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		if (result != null) {
			// The dialog is non-cancelable, so the back key cannot dismiss it and one of the two
			// buttons must be pressed, which matters when mustUpdate closes the activity.
			builder.setCancelable(false).setTitle("升级提示");
			LinearLayout fLayout = new LinearLayout(context);
			fLayout.setOrientation(LinearLayout.VERTICAL);
			// The text sits in a ScrollView so a long description scrolls instead of stretching
			// the dialog.
			ScrollView sv = new ScrollView(context);
			android.view.ViewGroup.LayoutParams layoutParamSv = new android.view.ViewGroup.LayoutParams(
					android.view.ViewGroup.LayoutParams.MATCH_PARENT, android.view.ViewGroup.LayoutParams.MATCH_PARENT);

			sv.setLayoutParams(layoutParamSv);
			TextView tv = new TextView(context);
			// The server text carries literal backslash-n pairs; each becomes a real line break,
			// so "a\nb" as received shows as two lines.
			String text = result.description.replace("\\n", "\n");
			tv.setText(text);
			tv.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16f);
			tv.setTextColor(Color.BLACK);
			tv.setPadding(20, 20, 20, 20);
			LayoutParams layoutParams = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
			tv.setLayoutParams(layoutParams);
			sv.addView(tv);
			fLayout.addView(sv);

			builder.setView(fLayout);
			builder.setPositiveButton(R.string.action_confirm, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					// Hands preDownload the layout and view ids for the download notification, the
					// icons, the failure, success and downloading strings, and the current
					// activity class.
					ServiceManager.getUpdateService().preDownload(context, R.layout.download_notification, R.id.down_pb, R.id.down_tv, R.id.down_img, R.drawable.app_icon,  context.getString(R.string.update_failure), context.getString(R.string.update_success),  context.getString(R.string.downloading), R.drawable.app_icon, context.getClass());
					// Both buttons finish the activity when mustUpdate is set, so a mandatory
					// update ends this screen whichever button is pressed.
					if(result.mustUpdate){
						context.finish();
					}
				}
			});

			builder.setNegativeButton(R.string.action_cancel, new OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					dialog.dismiss();
					if(result.mustUpdate){
						context.finish();
					}
				}
			});
			// The response arrives asynchronously; showing a dialog attached to an activity that
			// is already finishing can throw, so it is skipped.
			if (!context.isFinishing()) {
				builder.create().show();
			}
		} else {
			if (fromSettings) {
				CommonUtil.showToast(context, "当前已经是最新版本", Toast.LENGTH_LONG);
			}
		}
	}
	
	/**
	 * 启动前更新
	 */
	public static void updateBefore() {
		ServiceManager.getDatabaseManager().openDatabase(Config.DEFAULT_DATABASE).setOnUpgradeListener(new Database.DatabaseOnUpgradeListener() {
			@Override
			public void onUpgrade(ConnectionSource connectionSource, SQLiteDatabase sqLiteDatabase) {
				// Every database upgrade deletes the stored launch count, so the launchCount sent
				// to the update server restarts from 0.
				PrefsUtil.delete("flag_app_launch_count");

				// This block uses == and runs only for a database at exactly version 1, while
				// later blocks use <. All four ALTERs share one try, so if one fails, for example
				// because the column exists, the rest of this block is skipped.
				if(sqLiteDatabase.getVersion() == 1){
					try {
						String sql = "ALTER TABLE ldw ADD position INTEGER";
						sqLiteDatabase.execSQL(sql);
						sql = "ALTER TABLE ldw ADD offlineable INTEGER";
						sqLiteDatabase.execSQL(sql);
						sql = "ALTER TABLE ldw ADD keepable INTEGER";
						sqLiteDatabase.execSQL(sql);
						sql = "ALTER TABLE ldw ADD autoOffline INTEGER";
						sqLiteDatabase.execSQL(sql);
						} catch (Exception e) {
						LogUtil.e(e);
					}
				}

				if(sqLiteDatabase.getVersion() < 11){
					try {
						String sql = "ALTER TABLE v_topic ADD headline BOOLEAN";
						sqLiteDatabase.execSQL(sql);
						sql = "ALTER TABLE my_topic ADD headline BOOLEAN";
						sqLiteDatabase.execSQL(sql);
					} catch (Exception e) {
						LogUtil.e(e);
					}
				}

                // Below 60 the Topic table is dropped and not recreated here, and cid columns are
                // added to five video tables.
                if(sqLiteDatabase.getVersion() < 60){
                    dropTable(connectionSource, Topic.class);
                    addTableColumn(sqLiteDatabase, "s_video", "cid");
                    addTableColumn(sqLiteDatabase, "v_his", "cid");
                    addTableColumn(sqLiteDatabase, "z_video", "cid");
                    addTableColumn(sqLiteDatabase, "ol_video", "cid");
                    addTableColumn(sqLiteDatabase, "v_keep", "cid");

                    // Each downloadable ZeromVideo is saved again with tryCount set to 4; when the
                    // list is empty the loop is skipped.
                    List<ZeromVideo> zvs = ZeromVideoDao.getInstance().getDownloadableList();
                    if(!CommonUtil.isEmpty(zvs)){
                        for (ZeromVideo zv : zvs) {
                            zv.tryCount = 4;
                            ZeromVideoDao.getInstance().update(zv);
                        }
                    }
                }

                // Thresholds stack: a database at version 445 skips this block but runs the <447,
                // <448 and <453 blocks.
                if(sqLiteDatabase.getVersion() < 444){
                    addTableColumn(sqLiteDatabase, "ldw", "cid");
                    addTableColumn(sqLiteDatabase, "s_video", "playlist");
                    addTableColumn(sqLiteDatabase, "v_his", "playlist");
                    addTableColumn(sqLiteDatabase, "z_video", "playlist");
                    addTableColumn(sqLiteDatabase, "ol_video", "playlist");
                    addTableColumn(sqLiteDatabase, "v_keep", "playlist");
                }

                if(sqLiteDatabase.getVersion() < 447){
                    addTableColumn(sqLiteDatabase, "s_video", "playUrls");
                    addTableColumn(sqLiteDatabase, "v_his", "playUrls");
                    addTableColumn(sqLiteDatabase, "z_video", "playUrls");
                    addTableColumn(sqLiteDatabase, "ol_video", "playUrls");
                    addTableColumn(sqLiteDatabase, "v_keep", "playUrls");
                    addTableColumn(sqLiteDatabase, "d_splitter", "resoluType");
                    addTableColumn(sqLiteDatabase, "v_his", "msec");
                    addTableColumn(sqLiteDatabase, "playlist", "lastVideoWid");
                    addTableColumn(sqLiteDatabase, "ldw", "query");
                    addTableColumn(sqLiteDatabase, "ldw", "referWid");

                    dropTable(connectionSource, Feedback.class);
                    dropTable(connectionSource, LpwEvent.class);
                }

                if(sqLiteDatabase.getVersion() < 448){
                    // No schema change here; databases below 448 just clear a stored preference
                    // during the same upgrade.
                    PrefsUtil.delete("force_install_tag");
                }

                if(sqLiteDatabase.getVersion() < 453){
                    addTableColumn(sqLiteDatabase, "v_topic", "cf");
                    addTableColumn(sqLiteDatabase, "z_video", "zeromPl");
                    addTableColumn(sqLiteDatabase, "v_keep", "favtime");
                    addTableColumn(sqLiteDatabase, "v_his", "favtime");
                    // Tables dropped in these blocks are not recreated by this listener.
                    dropTable(connectionSource,DownloadSplitter.class);
                }
			}

			// The third argument makes TableUtils ignore drop errors; a SQLException that still
			// escapes is logged so one failed drop does not stop the remaining steps.
			private void dropTable(ConnectionSource connectionSource, Class clazz) {
				try {
					TableUtils.dropTable(connectionSource, clazz, true);
				} catch (SQLException e) {
					LogUtil.e(e);
				}
			}
			// Every column added this way is TEXT whatever its name; a failing ALTER, such as one
			// for a column that already exists, is logged and skipped, so a block can run again on
			// a partly upgraded table.
			private void addTableColumn(SQLiteDatabase sqLiteDatabase, String tableName, String column) {
				try {
					String sql = "ALTER TABLE " + tableName + " ADD " + column+ " TEXT";
					sqLiteDatabase.execSQL(sql);
				} catch (Exception e) {
					LogUtil.e(e);
				}
			}
		});
	}
}
