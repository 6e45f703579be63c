/*
 * Gives lazy, one-time access to a shared Song data object whose getAll returns every Song row
 * through the inherited getAll.
 */
package com.belvilor.android.framework.store.dao;

import com.belvilor.android.framework.store.model.Song;

import java.util.List;

public class SongDao extends AbstractDao<Song> {

	public static SongDao getInstance() {
		return SongDaoHolder.instance;
	}
	
	private SongDao() {
		super(Song.class);
	}
	
	private static class SongDaoHolder {
		private static SongDao instance = new SongDao();
	}

	public List<Song> getAll() {
		return getAll(Song.class);
	}
}
