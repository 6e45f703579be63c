package com.belvilor.android.framework.update;

/**
 * 服务器上的版本信息
 */
public class PartnerVertion {
	public String id;
	public String appName;
	public String downloadUrl;
	public int remoteVersionCode;
	public int remoteMinVersionCode;
	public String description;
	public boolean mustUpdate;
}
