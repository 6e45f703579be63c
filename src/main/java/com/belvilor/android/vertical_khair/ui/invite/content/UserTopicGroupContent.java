/*
 * Gson model pairing a TopicGroupContent under topiceCategory with a boolean isUsed flag.
 */
package com.belvilor.android.vertical_khair.ui.invite.content;

import com.google.gson.annotations.Expose;

public class UserTopicGroupContent {

	@Expose
	public TopicGroupContent topiceCategory;
	
	@Expose
	public boolean isUsed;
}
