package com.belvilor.android.framework.net;

import android.os.Handler;
import android.os.Looper;

import com.belvilor.android.framework.lib.RequestListener;
import com.belvilor.android.framework.utils.LogUtil;

import org.apache.http.HttpResponse;
import org.apache.http.client.HttpClient;
import org.apache.http.client.methods.HttpGet;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.client.methods.HttpUriRequest;
import org.apache.http.impl.client.DefaultHttpClient;
import org.apache.http.params.BasicHttpParams;
import org.apache.http.params.HttpConnectionParams;
import org.apache.http.params.HttpParams;
import org.apache.http.util.EntityUtils;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public class NetworkService {

	private static final int TIMEOUT = 20 * 1000;
	private static NetworkService instance;

	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final ExecutorService mExecutor = Executors.newCachedThreadPool();

	public static synchronized NetworkService getInstance() {
		if (instance == null) {
			instance = new NetworkService();
		}
		return instance;
	}

	/**
	 * 每次一个新的 client, 用完由调用方 shutdown
	 */
	public HttpClient getHttpClient() {
		HttpParams params = new BasicHttpParams();
		HttpConnectionParams.setConnectionTimeout(params, TIMEOUT);
		HttpConnectionParams.setSoTimeout(params, TIMEOUT);
		return new DefaultHttpClient(params);
	}

	public String getSync(String url) {
		return bodyOf(execute(new HttpGet(url)));
	}

	public void get(String url, RequestListener listener) {
		executeAsync(new HttpGet(url), listener);
	}

	public String post(String url, HttpRequester requester) {
		return bodyOf(execute(newPost(url, requester)));
	}

	public int postSync(String url, HttpRequester requester) {
		return (Integer) execute(newPost(url, requester))[0];
	}

	public void post(String url, RequestListener listener, HttpRequester requester) {
		executeAsync(newPost(url, requester), listener);
	}

	public void post(String url, RequestListener listener, Object... params) {
		executeAsync(newPost(url, new HttpRequester()), listener);
	}

	private HttpPost newPost(String url, HttpRequester requester) {
		HttpPost post = new HttpPost(url);
		try {
			post.setEntity(requester.getEntity());
		} catch (Exception e) {
			LogUtil.e(e);
		}
		return post;
	}

	private String bodyOf(Object[] result) {
		return (Integer) result[0] == 200 ? (String) result[1] : null;
	}

	/**
	 * @return {状态码(失败为 -1), 响应内容}
	 */
	private Object[] execute(HttpUriRequest request) {
		HttpClient client = getHttpClient();
		try {
			HttpResponse response = client.execute(request);
			String body = response.getEntity() == null ? "" : EntityUtils.toString(response.getEntity(), "UTF-8");
			return new Object[] { response.getStatusLine().getStatusCode(), body };
		} catch (Exception e) {
			LogUtil.e(e);
			return new Object[] { -1, null };
		} finally {
			client.getConnectionManager().shutdown();
		}
	}

	private void executeAsync(final HttpUriRequest request, final RequestListener listener) {
		mExecutor.execute(new Runnable() {
			@Override
			public void run() {
				final Object[] result = execute(request);
				mHandler.post(new Runnable() {
					@Override
					public void run() {
						listener.onComplete((Integer) result[0], (String) result[1]);
					}
				});
			}
		});
	}
}
