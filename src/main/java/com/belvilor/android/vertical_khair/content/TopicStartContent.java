/*
 * Serializable model holding a tab name and its list of categories, both fields marked @Expose for
 * Gson.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;

import java.io.Serializable;
import java.util.List;

public class TopicStartContent implements Serializable {
	@Expose
	public String tabname;
	@Expose
	public List<TopicStartItemContent> categories;
}
