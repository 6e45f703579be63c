/*
 * Runs in the background to pull data left in the .waqu folder on external storage into this app.
 * A per-profile record file there holds a serialized set of colon-separated records. Each record
 * not yet marked ':imported' names a database file and a download folder: its history, kept
 * videos, topics and playlists are saved through the app's DAOs, and its downloaded files are
 * copied over. Records that import are marked and the set is written back, then liked topics are
 * synced and a toast is posted through the handler. A static helper separately reads a one-shot
 * launch-video record from the same folder.
 */
package com.belvilor.android.vertical_khair.forcerecomm;

import android.content.Intent;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;

import com.j256.ormlite.android.apptools.OrmLiteSqliteOpenHelper;
import com.j256.ormlite.dao.Dao;
import com.j256.ormlite.stmt.PreparedQuery;
import com.j256.ormlite.stmt.QueryBuilder;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.store.db.Database;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.components.TopicLike;

import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InvalidClassException;
import java.io.ObjectInputStream;
import java.io.ObjectOutputStream;
import java.io.ObjectStreamClass;
import java.util.HashSet;
import java.util.LinkedHashSet;
import java.util.List;

import org.apache.commons.io.FileUtils;

/**
 * Calling start() runs importOtherFile once on a new thread.
 */
public class ForceRecommImport extends Thread {

	/**
	 * Broadcast after topics read from an imported database have been liked.
	 */
	public static final String ACTION_FORCE_TOPIC = "action_force_topic";

	/**
	 * Built in a field initializer, so it binds to the looper of the thread that constructs this
	 * object, not to the worker thread. The toast shows on that thread, which must have a looper.
	 */
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			CommonUtil.showToast(Application.getInstance(),
					"已经给你导入测试版中的视频", 0);
		};
	};

	@Override
	public void run() {
		importOtherFile();
	}

	/**
	 * Does nothing unless the network is connected, external storage is mounted, and both .waqu
	 * and its recomm_<profile> file exist. Read and write failures are logged and swallowed.
	 */
	private void importOtherFile() {
		//导入另外一个文件夹的缓存
		if (NetworkUtil.isConnected(Application.getInstance())
				&& Environment.MEDIA_MOUNTED.equals(Environment
						.getExternalStorageState())) {
			File sdCardDir = Environment.getExternalStorageDirectory();
			String targetPath = sdCardDir.getAbsolutePath() + File.separator
					+ ".waqu";
			File rootFile = new File(targetPath);
			if (!rootFile.exists()) {
				return;
			} else {
				File targetFile = new File(targetPath, "recomm_"
						+ PrefsUtil.getProfile());
				if (!targetFile.exists()) {
					return;
				}

				FileInputStream fileInput = null;
				ObjectInputStream objectIn = null;

				try {
					fileInput = new FileInputStream(targetFile);
					objectIn = openFilteredStream(fileInput);
					@SuppressWarnings("unchecked")
					LinkedHashSet<String> recordList = (LinkedHashSet<String>) objectIn
							.readObject();
					// A null or empty set imports nothing and leaves the file untouched.
					if (recordList != null && recordList.size() != 0) {
						boolean importSuccess = false;
						// Every record is copied into newSet in its original order, so records
						// that failed stay unmarked and are retried on the next run; only
						// successes gain the suffix.
						LinkedHashSet<String> newSet = new LinkedHashSet<String>(
								recordList.size());
						for (String str : recordList) {
							// For example, "src:/sdcard/x:db1" imports and becomes
							// "src:/sdcard/x:db1:imported", which later runs skip.
							if (!str.endsWith(":imported")) {
								if (importData(str)) {
									importSuccess = true;
									str += ":imported";
								}
							}
							newSet.add(str);
						}

						// The file is rewritten, likes synced and the toast sent only if at least
						// one record imported this run.
						if (importSuccess) {
							//写回去
							writeObject(targetFile, newSet);
							TopicLike.syncLikeTopics();
							mHandler.sendEmptyMessage(0);
						}
					}
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					if (null != objectIn) {
						try {
							objectIn.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (null != fileInput) {
						try {
							fileInput.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}

			}
		}

	}

	/**
	 * 只读出记录文件所存的字符串与集合
	 */
	static ObjectInputStream openFilteredStream(FileInputStream in) throws IOException {
		// Any class descriptor other than LinkedHashSet or HashSet is rejected with
		// InvalidClassException before an instance is built. Strings are separate stream records
		// that do not pass through resolveClass, so the set's String elements and the launch-video
		// string still read.
		return new ObjectInputStream(in) {
			@Override
			protected Class<?> resolveClass(ObjectStreamClass desc) throws IOException, ClassNotFoundException {
				if (!LinkedHashSet.class.getName().equals(desc.getName()) && !HashSet.class.getName().equals(desc.getName())) {
					throw new InvalidClassException(desc.getName(), "unexpected class");
				}
				return super.resolveClass(desc);
			}
		};
	}

	/**
	 * Replaces the whole file content with the serialized set.
	 */
	private void writeObject(File f, LinkedHashSet<String> newSet)
			throws Exception {
		FileOutputStream fos = new FileOutputStream(f);
		ObjectOutputStream oos = new ObjectOutputStream(fos);
		oos.writeObject(newSet);
		oos.flush();
		oos.close();
	}

	/**
	 * The record is split on ':'. Index 0 is a source tag used only in analytics, index 1 a
	 * directory holding real_downloads, and index 2 a database file name inside .waqu. The method
	 * returns true only if copying, opening and copying downloads finish without exception;
	 * per-table read failures are logged and do not change the result.
	 */
	private boolean importData(String str) {

		int hisSize = 0;
		int keepSize = 0;

		int playlistSize = 0;

		int keepFileSize = 0;
		long tempTime = System.currentTimeMillis();
		String[] pkgFile = str.split(":");

		boolean suc = false;
		
		StringBuilder tids = new StringBuilder();
		try {
			File searchDbFile = new File(Environment.getExternalStorageDirectory(),
					"/.waqu/" + pkgFile[2]);
			// The canonical parent must be .waqu itself, so names such as "../x" or "sub/db" throw
			// and the record fails.
			if (!searchDbFile.getCanonicalFile().getParentFile().equals(new File(Environment.getExternalStorageDirectory(), ".waqu").getCanonicalFile())) {
				throw new IOException("record database outside .waqu: " + pkgFile[2]);
			}
			// Copied beside the app's default database so the database manager can open it by its
			// bare name.
			FileUtils.copyFileToDirectory(searchDbFile, Application
					.getInstance().getDatabasePath(Config.DEFAULT_DATABASE)
					.getParentFile());
			Database db = ServiceManager.getDatabaseManager().openDatabase(
					pkgFile[2]);

			OrmLiteSqliteOpenHelper dbhelper = db.getHelper();
			Dao<HisVideo, Integer> dao = null;
			try {
				dao = dbhelper.getDao(HisVideo.class);
				QueryBuilder<HisVideo, Integer> queryBuilder = dao
						.queryBuilder();
				PreparedQuery<HisVideo> preparedQuery = queryBuilder.prepare();
				List<HisVideo> hisList = dao.query(preparedQuery);

				// The per-table sizes only feed the analytics events.
				if (CommonUtil.isEmpty(hisList)) {
					hisSize = 0;
				} else {
					hisSize = hisList.size();
				}

				HisVideoDao.getInstance().save(hisList);
			} catch (Exception e) {
				LogUtil.e(e);
			}

			try {
				Dao<KeepVideo, Integer> dao1 = dbhelper.getDao(KeepVideo.class);
				QueryBuilder<KeepVideo, Integer> queryBuilder1 = dao1
						.queryBuilder();
				PreparedQuery<KeepVideo> preparedQuery1 = queryBuilder1
						.prepare();
				List<KeepVideo> keepList = dao1.query(preparedQuery1);

				if (CommonUtil.isEmpty(keepList)) {
					keepSize = 0;
				} else {
					keepSize = keepList.size();
				}

				KeepVideoDao.getInstance().save(keepList);
			} catch (Exception e) {
				LogUtil.e(e);
			}

			try {
				Dao<Topic, Integer> dao2 = dbhelper.getDao(Topic.class);
				QueryBuilder<Topic, Integer> queryBuilder2 = dao2
						.queryBuilder();
				PreparedQuery<Topic> preparedQuery2 = queryBuilder2.prepare();
				List<Topic> topicList = dao2.query(preparedQuery2);
				// Topics with status 1 collect their cids joined by '~'. For example, cids 11 and
				// 42 give "11~42", later sent as "11,42".
				for (int i = 0;!CommonUtil.isEmpty(topicList)&&i<topicList.size();i++) {
					if(topicList.get(i).status==1){
						if(tids.length()>0){
							tids.append("~");
						}
						tids.append(topicList.get(i).cid);
					}
				}
				TopicDao.getInstance().save(topicList);
			} catch (Exception e) {
				LogUtil.e(e);
			}

			try {
				Dao<Playlist, Integer> dao3 = dbhelper.getDao(Playlist.class);
				QueryBuilder<Playlist, Integer> queryBuilder3 = dao3
						.queryBuilder();
				PreparedQuery<Playlist> preparedQuery3 = queryBuilder3.prepare();
				List<Playlist> playlist = dao3.query(preparedQuery3);

				if (CommonUtil.isEmpty(playlist)) {
					playlistSize = 0;
				} else {
					playlistSize = playlist.size();
				}

				PlaylistDao.getInstance().save(playlist);
			} catch (Exception e) {
				LogUtil.e(e);
			}

			// listFiles returns null when the directory is missing or not a directory, which
			// counts as 0.
			File file = new File(pkgFile[1] + "/real_downloads/");
			File[] allRealFiles = file.listFiles();
			if (allRealFiles == null) {
				keepFileSize = 0;
			} else {
				keepFileSize = allRealFiles.length;
			}

			// The "fris" event reports counts after the tables are read, before any files are
			// copied.
			Analytics.getInstance().event("fris", "src:" + pkgFile[0],
					"his:" + hisSize, "keep:" + keepSize,
					"playlist:" + playlistSize, "keepFile:" + keepFileSize,"tids:"+tids.toString());		

			// The helper is closed before the downloads are copied and the source database file in
			// .waqu is deleted.
			dbhelper.getConnectionSource().close();
			dbhelper.close();

			// 把已经下载完的文件夹和文件都拷贝
			FileUtils.copyDirectory(new File(pkgFile[1] + "/real_downloads/"),
					new File(FileHelper.getRealDownloadsDir()));
			// Reset so that on success "frie" reports keepFile:0; if the copy fails after
			// counting, the count stays.
			keepFileSize = 0;
			searchDbFile.delete();
			suc = true;
		} catch (Exception e) {
			LogUtil.e(e);
		}

		// The end event carries r:1 or r:0 and the milliseconds elapsed since tempTime.
		Analytics.getInstance().event("frie", "r:"+(suc?"1":"0"),"tm:" + (System.currentTimeMillis() - tempTime), "src:" + pkgFile[0],
				"his:" + hisSize, "keep:" + keepSize,
				"playlist:" + playlistSize, "keepFile:" + keepFileSize,"tids:"+tids.toString());
		
		// Likes and the broadcast fire whenever any status-1 topic was read, even when the import
		// returns false.
		if(tids.length()>0){
			TopicLike.doAction(TopicLike.ACTION_LIKE,tids.toString().replaceAll("~", ","));
			Intent intent = new Intent(ACTION_FORCE_TOPIC);
			Application.getInstance().sendBroadcast(intent);
		}
		
		return suc;
	}

	/**
	 * Reads a '~'-separated string from recomm_launch_video<profile>. Returns null when the folder
	 * or file is missing. Otherwise it returns a ScanVideo that stays unfilled unless the string
	 * has exactly 9 fields and the file was modified less than 2*60*1000 = 120000 ms ago.
	 */
	public static Video getLaunchVideo() {

		Video video = null;
		File sdCardDir = Environment.getExternalStorageDirectory();
		String targetPath = sdCardDir.getAbsolutePath() + File.separator
				+ ".waqu";
		File rootFile = new File(targetPath);
		if (rootFile.exists()) {
			File targetFile = new File(targetPath, "recomm_launch_video"
					+ PrefsUtil.getProfile());
			if (targetFile.exists()) {

				FileInputStream fileInput = null;
				ObjectInputStream objectIn = null;

				try {
					// The object is created before reading, so a read or parse exception still
					// returns it, with whatever fields were set before the failure.
					video = new ScanVideo();
					fileInput = new FileInputStream(targetFile);
					objectIn = openFilteredStream(fileInput);
					String videoStr = (String) objectIn.readObject();
					String[] videoClume = videoStr.split("~");

					// 只接受两分钟内写入的记录
					if (videoClume.length == 9
							&& System.currentTimeMillis()
									- targetFile.lastModified() < 2 * 60
									* 1000) {
						video.wid = videoClume[0];
						video.title = videoClume[1];
						video.duration = Long.parseLong(videoClume[2]);
						video.setPlayUrls(videoClume[3]);
						video.bigImgUrl = videoClume[4];
						video.createTime = videoClume[5];
						video.watchCount = Integer.parseInt(videoClume[6]);
						video.sourceType = Integer.parseInt(videoClume[7]);
						video.cid = videoClume[8];
					}
				} catch (Exception e) {
					LogUtil.e(e);
				} finally {
					// Deleted in finally, so each record is used at most once, whether accepted,
					// stale or unreadable.
					targetFile.delete();

					if (null != objectIn) {
						try {
							objectIn.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
					if (null != fileInput) {
						try {
							fileInput.close();
						} catch (Exception e) {
							e.printStackTrace();
						}
					}
				}
			}
		}
		return video;
	}

}
