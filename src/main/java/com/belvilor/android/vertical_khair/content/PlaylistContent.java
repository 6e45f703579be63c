/*
 * Holds one playlist, its ScanVideo items, the tab names and three int positions. Because it is
 * Serializable, every field type must also be serializable for Java serialization to succeed.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Playlist;
import com.belvilor.android.framework.store.model.ScanVideo;

import java.io.Serializable;
import java.util.ArrayList;

public class PlaylistContent implements Serializable {
	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public int pos;
	@Expose
	public int posOfTab;
	@Expose
	public int currentTab;

	@Expose
	public ArrayList<String> tabs;
	@Expose
	public Playlist playlist;
	@Expose
	public ArrayList<ScanVideo> datas;
}
