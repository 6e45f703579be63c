/*
 * Records a kept video, liked topic, kept playlist or watched video through RecordRecommDesc on
 * the IntentService worker thread, then hands the resulting file name to a service of the same
 * class path inside another package, read from the force_install_tag preference. The static invoke
 * overloads build the write intents. onHandleIntent routes on the recordFile extra: an intent
 * carrying it goes to writeRecord, and one without it, like those writeRecord sends, goes to
 * readRecord. readRecord passes the received file name to the matching RecordRecommDesc reader.
 */
package com.belvilor.android.vertical_khair.forcerecomm;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;
import android.text.TextUtils;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

import org.json.JSONObject;

public class ForceRecommRealImportService extends IntentService {
	/**
	 * Record type codes travel under the action_record_type extra; a missing extra reads as 0,
	 * which writeRecord rejects and readRecord matches to no case.
	 */
	public final static int TYPE_KEEP_VIDEO = 1;
	
	public final static int TYPE_LIKE_TOPIC = 2;
	
	public final static int TYPE_KEEP_PLAYLIST = 3;
	
	public final static int TYPE_HISTORY_VIDEO = 4;
	
	/**
	 * Same text as the extra key that the methods below spell out literally, so changing one
	 * without the other splits sender and receiver.
	 */
	public final static String ACTION_RECORD_TYPE = "action_record_type";

	public static void invoke(Context context, KeepVideo keepVideo) {
		// The intent is started only when the client tag is general_video or RecordRecommDesc
		// reports imported(); otherwise the call does nothing. The other three overloads use the
		// same gate and differ only in extra key and type code.
		if (Config.CLIENT_TAG.equals("general_video")
				|| RecordRecommDesc.getInstance().imported()) {
			Intent intent = new Intent(context, ForceRecommRealImportService.class);
			intent.putExtra("keepVideo", keepVideo);
			// Any non-empty recordFile value sends onHandleIntent to writeRecord; its content is
			// never read.
			intent.putExtra("recordFile", "recordFile");
			intent.putExtra("action_record_type", TYPE_KEEP_VIDEO);
			context.startService(intent);
		}
	}

	public static void invoke(Context context, HisVideo hisVideo) {
		if (Config.CLIENT_TAG.equals("general_video")
				|| RecordRecommDesc.getInstance().imported()) {
			Intent intent = new Intent(context, ForceRecommRealImportService.class);
			intent.putExtra("hisVideo", hisVideo);
			intent.putExtra("recordFile", "recordFile");
			intent.putExtra("action_record_type", TYPE_HISTORY_VIDEO);
			context.startService(intent);
		}
	}

	public static void invoke(Context context, Topic topic) {
		if (Config.CLIENT_TAG.equals("general_video")
				|| RecordRecommDesc.getInstance().imported()) {
			Intent intent = new Intent(context, ForceRecommRealImportService.class);
			intent.putExtra("topic", topic);
			intent.putExtra("recordFile", "recordFile");
			intent.putExtra("action_record_type", TYPE_LIKE_TOPIC);
			context.startService(intent);
		}
	}

	public static void invoke(Context context, Playlist playlist) {
		if (Config.CLIENT_TAG.equals("general_video")
				|| RecordRecommDesc.getInstance().imported()) {
			Intent intent = new Intent(context, ForceRecommRealImportService.class);
			intent.putExtra("playlist", playlist);
			intent.putExtra("recordFile", "recordFile");
			intent.putExtra("action_record_type", TYPE_KEEP_PLAYLIST);
			context.startService(intent);
		}
	}

	public ForceRecommRealImportService() {
		// IntentService queues started intents and handles them one at a time on a worker thread
		// named after this class.
		super(ForceRecommRealImportService.class.getSimpleName());
	}

	@Override
	public IBinder onBind(Intent intent) {
		// Works only as a started service; returning null refuses binding.
		return null;
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		// Intents from invoke always carry recordFile and are written; the intent writeRecord
		// builds carries fileName but no recordFile, so on the receiving side it is read.
		if (TextUtils.isEmpty(intent.getStringExtra("recordFile"))) {
			readRecord(intent);
		} else {
			writeRecord(intent);
		}
	}

	/**
	 * 读取内容描述文件
	 * 
	 * @param intent
	 */
	private void readRecord(Intent intent) {
		String fileName = intent.getStringExtra("fileName");
		if (TextUtils.isEmpty(fileName)) {
			return;
		}

		// A type of 0 or any unknown value matches no case, so nothing is read.
		switch (intent.getIntExtra("action_record_type", 0)) {
		case TYPE_KEEP_VIDEO:
			RecordRecommDesc.getInstance().readKeepVideo(fileName);
			break;
		case TYPE_LIKE_TOPIC:
			RecordRecommDesc.getInstance().readLikeTopic(fileName);
			break;
		case TYPE_HISTORY_VIDEO:
			RecordRecommDesc.getInstance().readHisVideo(fileName);
			break;
		case TYPE_KEEP_PLAYLIST:
			RecordRecommDesc.getInstance().readKeepPlaylist(fileName);
			break;
		}
	}

	private void writeRecord(Intent intent) {
		int type = intent.getIntExtra("action_record_type", 0);
		if (0 == type) {
			return;
		}
		// Without a stored force_install_tag nothing is recorded at all; the value is later parsed
		// as a JSON object holding pkg.
		String recommTag = PrefsUtil.getStringPrefs("force_install_tag", "");
		if (TextUtils.isEmpty(recommTag)) {
			return;
		}
		String fileName = null;
		switch (type) {
		case TYPE_KEEP_VIDEO:
			// A missing extra ends the call before anything is recorded, the same as in the other
			// three cases.
			KeepVideo keepVideo = (KeepVideo) intent.getSerializableExtra("keepVideo");
			if (keepVideo == null) {
				return;
			}
			fileName = RecordRecommDesc.getInstance().recordKeepVideo(keepVideo);
			break;
		case TYPE_LIKE_TOPIC:
			Topic t = (Topic) intent.getSerializableExtra("topic");
			if (t == null) {
				return;
			}
			fileName = RecordRecommDesc.getInstance().recordLikeTopic(t);
			break;
		case TYPE_HISTORY_VIDEO:
			HisVideo hisVideo = (HisVideo) intent.getSerializableExtra("hisVideo");
			if (hisVideo == null) {
				return;
			}
			fileName = RecordRecommDesc.getInstance().recordHisVideo(hisVideo);
			break;
		case TYPE_KEEP_PLAYLIST:
			Playlist playlist = (Playlist) intent.getSerializableExtra("playlist");
			if (playlist == null) {
				return;
			}
			fileName = RecordRecommDesc.getInstance().recordKeepPlaylist(playlist);
			break;
		}
		// A null or empty file name from RecordRecommDesc skips the hand-off.
		if (!TextUtils.isEmpty(fileName)) {
			try {
				// Malformed tag JSON or a failing startService lands in the catch and is only
				// logged.
				String packageName = new JSONObject(recommTag).optString("pkg");
				if (!TextUtils.isEmpty(packageName)) {
					Intent force = new Intent();
					force.putExtra("fileName", fileName);
					force.putExtra("action_record_type", type);
					// Example: pkg com.example.app gives the component
					// com.example.app.forcerecomm.ForceRecommRealImportService, this class's own
					// path under that package.
					force.setClassName(packageName, packageName
							+ ".forcerecomm.ForceRecommRealImportService");
					// The sender's package name goes along as refer, and no recordFile extra is
					// added, so the receiver takes the read path.
					force.putExtra("refer", Application.getInstance().getPackageName());
					startService(force);
				}
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
