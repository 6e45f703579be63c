/*
 * One page of FbMessage records from a paged response, with hasMore, currentPage and totalPage
 * kept as plain ints.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.vertical_khair.feedback.FbMessage;

import java.util.ArrayList;

public class FbMessageContent {
	@Expose
	public int hasMore;
	@Expose
	public int currentPage;
	@Expose
	public int totalPage;
	@Expose
	public ArrayList<FbMessage> datas;
}
