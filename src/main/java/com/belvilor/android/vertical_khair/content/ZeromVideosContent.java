/*
 * Holds a page of ZeromVideo items and the string marker last_post for paging.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.ZeromVideo;

import java.util.ArrayList;

public class ZeromVideosContent {

	@Expose
	public ArrayList<ZeromVideo> datas;
	@Expose
	public String last_post;

}
