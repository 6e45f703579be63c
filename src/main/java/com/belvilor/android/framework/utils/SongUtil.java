/*
 * Reads audio entries in the three MIME types allowed by the query from the external MediaStore
 * and maps each row to a Song. readDataFromSD hands a non-empty cursor to getSongList, which reads
 * and then closes it. getDeltaSongList drops songs whose file name matches one from SongDao, and
 * sendSongStr flattens a list into text. A null or empty query result yields null, not an empty
 * list.
 */
package com.belvilor.android.framework.utils;

import android.content.ContentResolver;
import android.content.Context;
import android.database.Cursor;
import android.provider.MediaStore.Audio.Media;
import android.text.TextUtils;

import com.belvilor.android.framework.store.dao.SongDao;
import com.belvilor.android.framework.store.model.Song;

import java.util.ArrayList;
import java.util.List;

/**
 * 扫描本地mp3文件等。
 */
@Deprecated
public class SongUtil {
	
	public static List<Song> getFileInfo(Context context) {
		return readDataFromSD(context);
	}
	
	public static List<Song> readDataFromSD(Context context) {
		ContentResolver musicResolver = context.getContentResolver();
		// 过滤出扩展名为mp3、wma和AAC的文件
		Cursor mediaAudio = musicResolver.query(Media.EXTERNAL_CONTENT_URI,
				new String[] { Media._ID, Media.DISPLAY_NAME, Media.TITLE,
						Media.DURATION, Media.ARTIST, Media.ALBUM, Media.YEAR,
						Media.MIME_TYPE, Media.SIZE, Media.DATA },
				"mime_type= ? or mime_type= ? or mime_type= ? ",
				new String[] { "audio/mpeg", "audio/x-ms-wma", "audio/aac-adts" }, null);

		List<Song> songList = null;
		if (mediaAudio != null && mediaAudio.moveToFirst()) {
			songList = getSongList(mediaAudio);
		}
		return songList;
	}


	/**
	 * 从游标中读取歌曲列表，读取完毕后关闭游标
	 * 
	 * @param mediaAudio
	 * @return
	 */
	public static List<Song> getSongList(Cursor mediaAudio) {
		List<Song> songList = new ArrayList<Song>();
		// A do-while reads the current row before moving, so the cursor must already sit on a
		// valid row; readDataFromSD ensures this through moveToFirst.
		do {
			// 跳过第0列(_id)
			int index = 1;
			// Column indexes follow the projection order in readDataFromSD (1 name, 2 title, 3
			// duration, 4 artist, 5 album, 6 year, 7 MIME type, 8 size, 9 path), so reordering
			// that projection shifts every field read below.
			Song sinfo = new Song();

			// 获取文件名称
			sinfo.fileName = mediaAudio.getString(index++);

			// 获取音乐名称
			sinfo.fileTitle = mediaAudio.getString(index++);

			// 获取播放时长,单位为毫秒
			sinfo.duration = mediaAudio.getFloat(index++);

			// 获取歌手名字
			sinfo.singer = mediaAudio.getString(index++);

			// 获取专辑名称
			sinfo.album = mediaAudio.getString(index++);

			// 获取专辑发行的年份
			String year = mediaAudio.getString(index++);
			if (year != null) {
				sinfo.year = mediaAudio.getString(index-1);
			} else {
				sinfo.year = "undefine";
			}

			// 获取后缀
			if ("audio/mpeg".equals(mediaAudio.getString(index++).trim())) {
				sinfo.fileType = "mp3";
			} else if ("audio/x-ms-wma".equals(mediaAudio.getString(index - 1)
					.trim())) {
				sinfo.fileType = "wma";
			} else if ("audio/aac-adts".equals(mediaAudio.getString(index - 1)
					.trim())) {
				sinfo.fileType = "acc";
			}

			// 获取文件大小
			String size = mediaAudio.getString(index++);
			if (size != null) {
				// Converts bytes to megabytes and truncates the text to four characters: 3,500,000
				// bytes gives 3.3378… and is shown as "3.33M", while 12,345,678 bytes gives 11.77…
				// and is shown as "11.7M".
				float temp = mediaAudio.getInt(index-1) / 1024f / 1024f;
				String str = temp + "";
				str = str.substring(0, Math.min(4, str.length()));
				sinfo.fileSize = str + "M";
			} else {
				sinfo.fileSize = "undefine";
			}

			// 获取文件路径
			String url = mediaAudio.getString(index++);
			if (url != null) {
				sinfo.filePath = mediaAudio.getString(index-1);
			}
			songList.add(sinfo);
		} while (mediaAudio.moveToNext());
		mediaAudio.close();
		return songList;
	}
	
	/**
	 * 获得增量的歌曲，通过歌曲名比对
	 * @param context 获得list作比较
	 * @return 增量的歌曲
	 */
	public static List<Song> getDeltaSongList(Context context) {
		List<Song> list = readDataFromSD(context);
		List<Song> saveList = SongDao.getInstance().getAll();
		// If either list is null or empty, the scanned list is returned unchanged.
		if (!CommonUtil.isEmpty(saveList) && !CommonUtil.isEmpty(list)) {
			for (int i = 0; i < list.size(); i++) {
				Song s = list.get(i);
				for(int j = 0; j < saveList.size(); j++) {
					Song s2 = saveList.get(j);
					if (s2.fileName.equalsIgnoreCase(s.fileName)) {
						list.remove(i);
						// Removing at i shifts the next song into slot i, so i-- makes the outer
						// loop check that slot again. For list [A, B] and saved [a], A is dropped
						// because the match ignores case, and B is then checked at index 0.
						i--;
						break;
					}
				}
			}
		}
		return list;
	}
	
	public static String sendSongStr(List<Song> music) {
		// name:abc;title:abc;singer:abc;album:abc|name:abc;title:abc;singer:abc;album:abc
		StringBuilder sb_sendSong = new StringBuilder();
		for (int i = 0; music != null && i < music.size(); i++) {
			Song s = music.get(i);
			// replace strips ';' from each field so a value cannot break the "key:value;" layout;
			// a null field is appended as "null" by StringBuilder.
			sb_sendSong.append("name:").append(replace(s.fileName, ";"));
			sb_sendSong.append(";");
			sb_sendSong.append("title:").append(replace(s.fileTitle, ";"));
			sb_sendSong.append(";");
			sb_sendSong.append("singer:").append(replace(s.singer, ";"));
			sb_sendSong.append(";");
			sb_sendSong.append("album:").append(replace(s.album, ";"));
			if (i < music.size() - 1) {
				sb_sendSong.append("|");
			}
		}
		return sb_sendSong.toString();
	}
	
	private static String replace(String source, String from) {
		String result = source;
		if (!TextUtils.isEmpty(result)) {
			// replaceAll treats from as a regular expression, and ';' has no special meaning
			// there, so it is removed literally; null or empty input is returned as is.
			result = result.replaceAll(from, "");
		}
		return result;
	}
}
