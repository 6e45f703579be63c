/*
 * Result of a topic request: a boolean outcome flag plus a list of Topic entries.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class TopicLikeContent {

	@Expose
	public boolean result;
	@Expose
	public List<Topic> topics;

}
