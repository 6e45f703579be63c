/*
 * Paged response holder for Message records; the paging counters arrive as ints and the page items
 * arrive in datas.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Message;

import java.util.ArrayList;

public class MessageContent {

	@Expose
	public int hasMore;
	@Expose
	public int currentPage;
	@Expose
	public int totalPage;
	@Expose
	public ArrayList<Message> datas;
}
