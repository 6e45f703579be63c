// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseReq (common type of the requests handed to WeChat).
package com.tencent.mm.sdk.openapi;

public abstract class BaseReq {
	public String transaction;
}
