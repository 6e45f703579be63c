package com.belvilor.android.vertical_khair.auth;

import com.belvilor.android.framework.utils.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.params.HttpProtocolParams;
import org.apache.http.util.EntityUtils;

/**
 * 访问第三方开放平台接口的HttpClient
 */
public class SimpleHttpClient {

	private static final int TIMEOUT = 20 * 1000;

	public HttpClient prepare() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		HttpProtocolParams.setContentCharset(params, "UTF-8");
		return new DefaultHttpClient(params);
	}

	public String get(String url) {
		HttpClient client = prepare();
		try {
			HttpResponse rsp = client.execute(new HttpGet(url));
			return EntityUtils.toString(rsp.getEntity(), "UTF-8");
		} catch (Exception e) {
			LogUtil.e(e);
			return null;
		} finally {
			client.getConnectionManager().shutdown();
		}
	}
}
