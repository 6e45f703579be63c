/*
 * Top-level holder for one tab name and its categories, each a TopicStartItemContent.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;

import java.util.List;

public class TopicStartContent {
	@Expose
	public String tabname;
	@Expose
	public List<TopicStartItemContent> categories;
}
