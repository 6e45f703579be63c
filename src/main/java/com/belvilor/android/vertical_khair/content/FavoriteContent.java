/*
 * Holds one deserialized list of FavVideo records under the JSON key datas.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.FavVideo;

import java.util.ArrayList;

public class FavoriteContent {
	@Expose
	public ArrayList<FavVideo> datas;
}
