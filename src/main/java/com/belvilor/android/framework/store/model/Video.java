package com.belvilor.android.framework.store.model;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.annotations.Expose;
import com.google.gson.reflect.TypeToken;
import com.j256.ormlite.field.DatabaseField;
import com.belvilor.android.framework.store.dao.TopicDao;
import com.belvilor.android.framework.utils.CommonUtil;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class Video implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	private static final Type URLS_TYPE = new TypeToken<ArrayList<PlayUrl>>() {}.getType();

	@Expose
	@DatabaseField(id = true, canBeNull = false)
	public String wid;
	@Expose
	@DatabaseField
	public String title;
	@Expose
	@DatabaseField
	public String flashUrl;
	@Expose
	@DatabaseField
	public String imgUrl;
	@Expose
	@DatabaseField
	public String bigImgUrl;
	@Expose
	@DatabaseField
	public int watchCount;
	@Expose
	@DatabaseField
	public int favCount;
	/**
	 * 毫秒时间戳字符串
	 */
	@Expose
	@DatabaseField
	public String createTime;
	@Expose
	@DatabaseField
	public String uploadTime;
	@DatabaseField
	public long fileSize;
	@Expose
	@DatabaseField
	public String url;
	@Expose
	public ArrayList<PlayUrl> urls;
	@Expose
	public ArrayList<Topic> topics;
	/**
	 * 时长，单位秒
	 */
	@Expose
	@DatabaseField
	public long duration;
	@Expose
	@DatabaseField
	public String tags;
	@Expose
	@DatabaseField
	public float imdbScore;
	@Expose
	@DatabaseField
	public int sourceType;
	@Expose
	@DatabaseField
	public String preview;
	@Expose
	@DatabaseField
	public String videoSize;
	@Expose
	@DatabaseField
	public String ctag;
	@Expose
	@DatabaseField
	public boolean slow;
	@Expose
	@DatabaseField
	public boolean loop;
	@Expose
	@DatabaseField
	public String playlist;
	/**
	 * urls的json串，存库用
	 */
	@DatabaseField(useGetSet = true)
	public String playUrls;
	@Expose
	@DatabaseField
	public String cid;
	@DatabaseField
	public long updateTime;

	public long sequenceId;
	public String adUrl;

	public List<PlayUrl> getUrls() {
		if (CommonUtil.isEmpty(urls) && !TextUtils.isEmpty(playUrls)) {
			urls = new Gson().fromJson(playUrls, URLS_TYPE);
		}
		return urls;
	}

	public String getPlayUrls() {
		if (TextUtils.isEmpty(playUrls) && !CommonUtil.isEmpty(urls)) {
			playUrls = new Gson().toJson(urls, URLS_TYPE);
		}
		return playUrls;
	}

	public void setPlayUrls(String playUrls) {
		this.playUrls = playUrls;
		this.urls = null;
	}

	public Topic getTopic() {
		if (!CommonUtil.isEmpty(topics)) {
			return topics.get(0);
		}
		if (TextUtils.isEmpty(cid)) {
			return null;
		}
		return TopicDao.getInstance().getForEq(Topic.class, "cid", cid);
	}
}
