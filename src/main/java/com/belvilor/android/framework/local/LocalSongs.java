package com.belvilor.android.framework.local;

import android.content.Context;

import com.belvilor.android.framework.store.dao.SongDao;
import com.belvilor.android.framework.store.model.Song;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.SongUtil;

import java.util.List;

/**
 * 上传本地歌曲, 只上传尚未上传过的
 */
public class LocalSongs {

	public static void uploadLocalSongs(Context context) {
		final Context ctx = context.getApplicationContext();
		new Thread(new Runnable() {
			@Override
			public void run() {
				List<Song> songs = SongUtil.getDeltaSongList(ctx);
				if (!CommonUtil.isEmpty(songs) && LocalApps.upload("uploadSongs.json", "songs", SongUtil.sendSongStr(songs))) {
					SongDao.getInstance().save(songs);
				}
			}
		}).start();
	}
}
