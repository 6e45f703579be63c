/*
 * Posts a text status to Sina Weibo and runs SSO authorization first whenever the stored expiry
 * has passed. sendMsgToSinaWeibo checks the expiry timestamp in preferences. If it has expired, it
 * starts an SsoHandler whose AuthListener saves the returned token and expiry and then calls
 * doSend. The hosting Activity must forward onActivityResult to shareSsoHandler so the handler can
 * finish that authorization. doSend posts the token and status as form fields on an AsyncTask, and
 * SendListener broadcasts "action_share_success" when the reply looks like a created status.
 */
package com.belvilor.android.vertical_khair.share.sina;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.Toast;

import com.sina.weibo.sdk.auth.Oauth2AccessToken;
import com.sina.weibo.sdk.auth.WeiboAuth;
import com.sina.weibo.sdk.auth.WeiboAuthListener;
import com.sina.weibo.sdk.auth.sso.SsoHandler;
import com.sina.weibo.sdk.exception.WeiboException;
import com.sina.weibo.sdk.net.RequestListener;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.auth.SimpleHttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.HttpResponse;
import org.apache.http.NameValuePair;
import org.apache.http.client.HttpClient;
import org.apache.http.client.entity.UrlEncodedFormEntity;
import org.apache.http.client.methods.HttpPost;
import org.apache.http.message.BasicNameValuePair;
import org.apache.http.util.EntityUtils;

public class SinaAgent {

	/**
	 * 应用的回调页
	 */
	private static final String REDIRECT_URI = "http://www.vendor.example";
	
	/**
	 * Comma-separated permissions handed to WeiboAuth and requested during authorization.
	 */
	public static final String SCOPE = 
			"email,direct_messages_read,direct_messages_write,"
			+ "friendships_groups_read,friendships_groups_write,statuses_to_me_read,"
			+ "invitation_write,follow_app_official_microblog";

	/**
	 * Preference key for the raw access_token string from the last successful authorization.
	 */
	private static final String SAVE_TOKEN = "sinawb_access_token";

	/**
	 * Despite the key name, this preference holds an absolute epoch time in milliseconds, not a
	 * duration.
	 */
	private static final String SAVE_EXPIRE = "sinawb_expires_in";
	
	private static SinaAgent instance;
	
	/**
	 * Static so that shareSsoHandler reaches the handler made by the latest sendMsgToSinaWeibo
	 * call; each new authorization replaces it.
	 */
	private static SsoHandler mSsoHandler; 

	private SinaAgent() {}
	
	private boolean isTokenValid() {
		// Converts the remaining time to whole seconds, so 999 ms left gives 0 and counts as
		// expired; a missing preference defaults to 0, which makes the result hugely negative.
		long expiresIn = (PrefsUtil.getLongPrefs(SAVE_EXPIRE, 0) - System.currentTimeMillis()) / 1000;
		return expiresIn > 0;
	}
	
    public static synchronized SinaAgent getInstance() {
        if (instance == null) {
            instance = new SinaAgent();
        }
        
        return instance;
    }
    
    /**
     * Does nothing until an authorization has been started, so it is harmless for unrelated
     * activity results.
     */
    public void shareSsoHandler(int requestCode, int resultCode, Intent data) {
		if (mSsoHandler != null) {
			mSsoHandler.authorizeCallBack(requestCode, resultCode, data);
		}
    }
    
    
	public void sendMsgToSinaWeibo(Activity context, String content) {
		if (!isTokenValid()) {
			WeiboAuth mWeiboAuth = new WeiboAuth(context, 
					context.getString(R.string.sina_wb_appkey), REDIRECT_URI, SCOPE);
	       mSsoHandler = new SsoHandler(context, mWeiboAuth);
	       // The listener carries the content so the same post can be sent once authorization
	       // succeeds.
	       mSsoHandler.authorize(new AuthListener(content));
		} else {
			doSend(content);
		}
	}
	
	private void doSend(String content) {
		final HttpClient client = new SimpleHttpClient().prepare();
		final HttpPost post = new HttpPost(SHARE_TEXT_URL);
		List<NameValuePair> nvps = new ArrayList<NameValuePair>();
		// The token is read on the calling thread; an empty string is sent if none was ever saved.
		nvps.add(new BasicNameValuePair("access_token", PrefsUtil.getStringPrefs(SAVE_TOKEN, "")));
		nvps.add(new BasicNameValuePair("status", content));
		
		AsyncTask<Void, Void, String> sendTask = new AsyncTask<Void, Void, String>() {
			@Override
			protected String doInBackground(Void... params) {
				try {
					// The entity is built inside the try because the UrlEncodedFormEntity
					// constructor can throw, and the catch-all absorbs that.
					post.setEntity(new UrlEncodedFormEntity(nvps, "UTF-8"));
					HttpResponse rsp = client.execute(post);
    				return EntityUtils.toString(rsp.getEntity());
				} catch (Exception e) {
					e.printStackTrace();
				} finally {
	                // Runs after success and failure alike; the client is made fresh in each
	                // doSend, so shutting it down here is its only cleanup.
	                client.getConnectionManager().shutdown();
	            }
				// Null on any failure, which SendListener treats as not shared.
				return null;
			}
			
			@Override
			protected void onPostExecute(String result) {
				// The listener is called directly on the UI thread with the raw body rather than
				// through the SDK.
				SendListener l = new SendListener();
				l.onComplete(result);
			}
		};
		sendTask.execute();
	}
	
	private class AuthListener implements WeiboAuthListener {

		private String mContent;
		public AuthListener(String content) {
			mContent = content;
		}
		
		public void send() {
			doSend(mContent);
		}
		
		@Override
		public void onComplete(Bundle values) {
			// 从 Bundle 中解析 Token
			Oauth2AccessToken mAccessToken = Oauth2AccessToken.parseAccessToken(values);
			if (mAccessToken.isSessionValid()) {
				// 保存 Token 到 SharedPreferences
				PrefsUtil.saveStringPrefs(SAVE_TOKEN, values.getString("access_token"));
				// expires_in is in seconds, so "86400" becomes now plus 86,400,000 ms;
				// Long.parseLong throws NumberFormatException if the value is missing or not
				// numeric.
				long expire = System.currentTimeMillis() + Long.parseLong(values.getString("expires_in")) * 1000;
				PrefsUtil.saveLongPrefs(SAVE_EXPIRE, expire);
				
				send();
			} else {
                // Uses the application context, so the toast does not depend on the Activity still
                // being alive.
                CommonUtil.showToast(WaquApplication.getInstance(), "授权失败", Toast.LENGTH_SHORT);
			}
		}

		@Override
		public void onCancel() {
			
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	
	private class SendListener implements RequestListener {

		@Override
		public void onComplete(String response) {
			// Success is judged by the substring "created_at" in the raw text; the JSON is not
			// parsed.
			if (response != null && response.indexOf("created_at") >= 0) {
				Intent i = new Intent("action_share_success");
				WaquApplication.getInstance().sendBroadcast(i);
			}
		}

		@Override
		public void onWeiboException(WeiboException e) {
		}
	}
	
	private static final String SHARE_TEXT_URL = "https://api.weibo.com/2/statuses/update.json";
	private static final String SHARE_LOCAL_IMAGE_URL = "https://api.weibo.com/2/statuses/upload.json";
}
