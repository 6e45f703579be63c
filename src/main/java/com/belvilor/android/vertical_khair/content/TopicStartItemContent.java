/*
 * Serializable model for one category: a name and its list of Topic objects, both fields marked
 * @Expose for Gson.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.io.Serializable;
import java.util.List;

public class TopicStartItemContent implements Serializable {
	@Expose
	public String name;
	@Expose
	public List<Topic> topics;

}
