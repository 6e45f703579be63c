/*
 * Same paged shape as the other message holders, but datas carries FbMessageSession entries and
 * hasMore is an int, not a boolean.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.vertical_khair.feedback.FbMessageSession;

import java.util.ArrayList;

public class FbMessageSessionContent {

	@Expose
	public int hasMore;
	@Expose
	public int currentPage;
	@Expose
	public int totalPage;
	@Expose
	public ArrayList<FbMessageSession> datas;
}
