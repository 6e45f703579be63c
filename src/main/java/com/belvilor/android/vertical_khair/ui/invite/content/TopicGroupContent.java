/*
 * Serializable Gson model for a named, categorised group of Topic objects, which
 * UserTopicGroupContent embeds alongside a used flag.
 */
package com.belvilor.android.vertical_khair.ui.invite.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.io.Serializable;
import java.util.List;

public class TopicGroupContent implements Serializable {
	
	@Expose
	public String name;
	
	@Expose
	public String category;
	
	@Expose
	public List<Topic> topics;
}
