/*
 * Video feed page with ScanVideo items, topic tabs, a string paging marker and inline ads that
 * reuse the AdContent shape.
 */
package com.belvilor.android.vertical_khair.content;

import com.google.gson.annotations.Expose;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Topic;

import java.util.ArrayList;

public class VideosContent {
	@Expose
	public ArrayList<ScanVideo> datas;// 视频列表
	@Expose
	public ArrayList<Topic> recomm_topics;// 推荐视频Tab
	@Expose
	public Topic topic;// 当前Tab
	@Expose
	public String last_post;
	@Expose
	public ArrayList<AdContent> flow_ads;// 广告

}
