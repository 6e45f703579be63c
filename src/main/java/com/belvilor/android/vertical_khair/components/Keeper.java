/*
 * Saves ("keeps") playlists and videos locally and mirrors playlist keeps to the server. Playlists
 * are written through PlaylistDao, and their server state is synced by doAction inside background
 * tasks. keep either saves a video file at once or asks the user whether to keep only the playback
 * link. The file path records the video in KeepVideoDao and runs KeepTask, which copies an offline
 * file that is already present or else queues a download. Each new keep also invokes
 * ForceRecommRealImportService.
 */
package com.belvilor.android.vertical_khair.components;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.text.TextUtils;
import android.widget.BaseAdapter;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.download.VideoDownloader;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.dao.KeepVideoDao;
import com.belvilor.android.framework.store.dao.PlaylistDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.KeepVideo;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.PlaylistContent;
import com.belvilor.android.vertical_khair.forcerecomm.ForceRecommRealImportService;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Keeper {

	/**
	 * 保存列表
	 */
	public static void keepPlaylist(Context context, Playlist p, String refer) {
		// Existence is checked by playlist id only. A repeat save shows the already-saved toast
		// and skips the import and the event.
		PlaylistDao pl = PlaylistDao.getInstance();
		Map<String, Object> params = new HashMap<String, Object>();
		params.put("id", p.id);
		if (pl.exists(p, params)) {// 已经存在
			CommonUtil.showToast(context,"趣单已经保存", Toast.LENGTH_SHORT);
		} else {
			pl.saveOrUpdate(p);
			ForceRecommRealImportService.invoke(context, p);
			CommonUtil.showToast(context,"趣单保存成功", Toast.LENGTH_SHORT);
			Analytics.getInstance().event("bkpl", "pid:" + p.id, "refer:" + refer);
		}
	}
	
	public static void deletePlaylist(Context context, Playlist p, String refer) {
		// The server unkeep starts in the background before the local row is deleted and does not
		// affect the toast. The toast depends only on the row count that delete returns.
		doUnKeepPlaylist(p, refer);
		int result = PlaylistDao.getInstance().delete(p);
		
		if (result > 0) {
			CommonUtil.showToast(context, "趣单删除成功", Toast.LENGTH_SHORT);
		} else {
			CommonUtil.showToast(context, "趣单删除失败", Toast.LENGTH_SHORT);
		}
	}

	/**
	 * Each video goes through the file path with no per-video toast or adapter refresh; one toast
	 * follows for the whole list. vList must not be empty, because deleteCharAt(0) strips the
	 * leading "~" from the joined wids: wids 5 and 7 give "5~7".
	 */
	public static void keepList(Context context, List<? extends Video> vList, String refer, String pid) {
		StringBuilder wids = new StringBuilder();
		for (Video v : vList) {
			doKeepVideo(context, null, v, false, false);
			wids.append("~").append(v.wid);
		}
		CommonUtil.showToast(context,NetworkUtil.isWifiAvailable() ? "立即下载" : "现在网络不畅,稍后下载", Toast.LENGTH_SHORT);
		Analytics.getInstance().event("bkpl", "pid:" + pid, "wids:" + wids.deleteCharAt(0).toString(), "refer:" + refer);
	}

	/**
	 * 转存
	 */
	public static void keep(Context context, BaseAdapter baseAdapter, Video v, String refer, boolean isRemove) {
		// 已经存在
		if (KeepVideoDao.getInstance().getForEq(KeepVideo.class, "wid", v.wid) != null) {
			CommonUtil.showToast(context,"已保存", Toast.LENGTH_SHORT);
		} else {
			// The type field marks the path taken: 0 here, 1 for the link choice and 2 for the
			// file choice in tipKeep.
			Analytics.getInstance().event("likv", "wid:" + v.wid, "refer:" + refer, "ctag:" + v.ctag, "type:0");
			// When FileHelper.downloadVideo returns true the file is kept at once; otherwise the
			// user chooses between link and file.
			if (FileHelper.downloadVideo(v.wid)) {
				doKeepVideo(context, baseAdapter, v, isRemove, true);
			} else {
				tipKeep(context, baseAdapter, v, refer, isRemove);
			}
		}
	}

	/**
	 * 提示保存
	 */
	private static void tipKeep(final Context mContext, final BaseAdapter baseAdapter, final Video v, final String refer,
			final boolean isRemove) {
		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setMessage("您可以选择");
		builder.setNegativeButton("保存播放地址", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				doKeepLinkVideo(mContext, baseAdapter, v, isRemove);
				Analytics.getInstance().event("likv", "wid:" + v.wid, "refer:" + refer, "ctag:" + v.ctag, "type:1");
			}
		});

		builder.setPositiveButton("保存视频文件", new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int i) {
				doKeepVideo(mContext, baseAdapter, v, isRemove, true);
				Analytics.getInstance().event("likv", "wid:" + v.wid, "refer:" + refer, "ctag:" + v.ctag, "type:2");
			}
		});

		builder.show();
	}

	private static void doKeepLinkVideo(Context mActivity, BaseAdapter baseAdapter, Video v, boolean isRemove) {
		KeepVideo kv = new KeepVideo(v);
		// keepDownload 0 marks the link-only choice, against 2 in doKeepVideo.
		kv.keepDownload = 0;
		KeepVideoDao.getInstance().save(kv);
		ForceRecommRealImportService.invoke(Application.getInstance(), kv);
		// Same cleanup as KeepTask.onPreExecute: drop any ZeromVideo row for this wid and, when
		// isRemove is set, broadcast ACTION_LOCAL_TO_REDUCE with the video.
		ZeromVideo zeromVideo = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", v.wid);
		if (zeromVideo != null) {
			ZeromVideoDao.getInstance().delete(zeromVideo);
		}
		if (isRemove) {
			Intent intent = new Intent(VideoDownloader.ACTION_LOCAL_TO_REDUCE);
			intent.putExtra("video", v);
			Application.getInstance().sendBroadcast(intent);
		}
		CommonUtil.showToast(mActivity, "已保存", Toast.LENGTH_SHORT);
		if (baseAdapter != null) {
			baseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 保存到转存
	 */
	private static void doKeepVideo(final Context context, final BaseAdapter baseAdapter, Video video, boolean isRemove, boolean isTip) {
		KeepVideo kv = new KeepVideo(video);
		kv.keepDownload = 2;
		KeepVideoDao.getInstance().save(kv);
		ForceRecommRealImportService.invoke(Application.getInstance(), kv);
		// The task handles the ZeromVideo cleanup and the copy or download. The adapter below is
		// refreshed right away, not when the task ends.
		KeepTask task = new KeepTask(context, kv, isRemove, isTip);
		task.execute();

		if (baseAdapter != null) {
			baseAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 转存任务
	 */
	private static class KeepTask extends AsyncTask<Void, Void, Boolean> {
		private KeepVideo video;
		private Context context;
		/**
		 * Holds the caller's isRemove flag.
		 */
		private boolean isClean;
		private boolean showTip;

		public KeepTask(Context context, KeepVideo video, boolean isClean, boolean showTip) {
			this.video = video;
			this.context = context;
			this.isClean = isClean;
			this.showTip = showTip;
		}

		@Override
		protected void onPreExecute() {
			super.onPreExecute();

			// onPreExecute runs on the calling thread before any background work, so these
			// database and broadcast steps happen synchronously.
			ZeromVideo zeromVideo = ZeromVideoDao.getInstance().getForEq(ZeromVideo.class, "wid", video.wid);
			if (zeromVideo != null) {
				ZeromVideoDao.getInstance().delete(zeromVideo);
			}

			if (isClean) {
				Intent intent = new Intent(VideoDownloader.ACTION_LOCAL_TO_REDUCE);
				intent.putExtra("video", video);
				Application.getInstance().sendBroadcast(intent);
			}

			// With no offline file for this wid, a download is queued and the task is cancelled
			// before doInBackground runs, so nothing is copied.
			if (!FileHelper.downloadOfflineVideo(video.wid)) {
				DownloadHelper.getInstance().download(video);
				if (showTip) {
					CommonUtil.showToast(context, NetworkUtil.isWifiAvailable() ? "立即下载" : "现在网络不畅,稍后下载", Toast.LENGTH_SHORT);
				}
				this.cancel(true);
			} else {
				if (showTip) {
					CommonUtil.showToast(context, "已保存", Toast.LENGTH_SHORT);
				}
			}

		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Reached only when an offline file exists; it copies that file for this wid from the
			// offline directory into the downloads directory.
			FileHelper.copyVideoFile(FileHelper.getOfflineDir(), FileHelper.getRealDownloadsDir(), video.wid, true);
			return null;
		}

	}

	/**
	 * 保存列表
	 */
	public static void doKeepPlaylist(final PlaylistContent content, String refer) {
		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				// Flag 1 keeps the playlist on the server. The response counts as success only
				// when it is non-empty and contains "true".
				String result = doAction(1, content.playlist.id);
				if (!TextUtils.isEmpty(result) && result.contains("true")) {
					return true;
				}

				return false;
			}
		};

		task.execute();
	}

	/**
	 * 取消保存列表
	 */
	public static void doUnKeepPlaylist(final Playlist p, String refer) {

		// The unkeep event is logged before the request is sent, whatever its outcome.
		Analytics.getInstance().event("ukpl", "pid:" + p.id, "refer:" + refer);

		AsyncTask<Void, Void, Boolean> task = new AsyncTask<Void, Void, Boolean>() {

			@Override
			protected Boolean doInBackground(Void... params) {

				// Flag 0 removes the server-side keep.
				String result = doAction(0, p.id);
				if (!TextUtils.isEmpty(result) && result.contains("true")) {
					return true;
				}

				return false;
			}
		};

		task.execute();
	}

	/**
	 * Posts the playlist id and flag as form parameters to the favplaylist endpoint for the
	 * current profile, with ParamBuilder's common parameters added to the URL query. Returns the
	 * network service's response text. Because it makes a network call, the callers here run it
	 * inside doInBackground.
	 */
	public static String doAction(int action, String playlistId) {

		Map<String, String> params = new HashMap<String, String>();
		params.put("playlist", playlistId);
		params.put("flag", String.valueOf(action));

		HttpRequester hr = new HttpRequester();
		hr.setParams(params);

		ParamBuilder pb = new ParamBuilder();

		String url = WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://vendor.example/v2_1/m/and/%s/favplaylist", PrefsUtil.getProfile()));

		return ServiceManager.getNetworkService().post(url, hr);
	}
}
