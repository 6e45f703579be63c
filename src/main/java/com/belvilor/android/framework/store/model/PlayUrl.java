package com.belvilor.android.framework.store.model;

import com.google.gson.annotations.Expose;

import java.io.Serializable;

public class PlayUrl implements Serializable {

	private static final long serialVersionUID = -1227939717518142102L;
	@Expose
	public String url;
	/**
	 * 8: 需站点解析, 其他: 第三方cdn
	 */
	@Expose
	public int type;
}
