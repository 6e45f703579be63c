/*
 * Holds one page of topics and a string paging marker from a Gson-parsed response.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.Topic;

import java.util.List;

public class TopicContent {
	@Expose
	public List<Topic> datas;// 话题列表
	@Expose
	public String last_post;// 下一页最后一条视频的排序标记

}
