package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

/**
 * 应用下载广告
 */
public class Ad implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String adid;
	/**
	 * 包名后缀
	 */
	@Expose
	public String app;
	@Expose
	public String appName;
	@Expose
	public String apkUrl;
	@Expose
	public String bannerImage;
	/**
	 * 宽x高
	 */
	@Expose
	public String bannerImageSize;
	public long seq;
}
