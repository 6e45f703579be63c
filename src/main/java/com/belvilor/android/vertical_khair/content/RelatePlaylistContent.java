/*
 * Deserialized list of Playlist records under the datas key, with no paging fields.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Playlist;

import java.util.ArrayList;

public class RelatePlaylistContent {
	@Expose
	public ArrayList<Playlist> datas;
}
