// Stand-in for the WeChat SDK's com.tencent.mm.sdk.openapi.BaseResp (common type of WeChat's answers).
package com.tencent.mm.sdk.openapi;

public abstract class BaseResp {
	public interface ErrCode {
		int ERR_OK = 0;
	}

	public int errCode;
}
