/*
 * Shares to QQ and Qzone through one Tencent SDK instance and logs in first when the expiry stored
 * by BaseUiListener has passed. While the token is not valid, each send method logs in with a
 * BaseUiListener whose doComplete calls the same method again with the same arguments. Because the
 * base class saves the new expiry before doComplete runs, the retry takes the share branch. The
 * hosting Activity must pass its results to onActivityResult so the SDK can deliver login and
 * share callbacks.
 */
package com.belvilor.android.vertical_khair.share.tencent;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;

import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;

import java.util.ArrayList;

import org.json.JSONObject;

public class TencentAgent {
	
	/**
	 * Comma-separated permission list requested at login.
	 */
	private static final String scope = "get_user_info," +
									"get_simple_userinfo," +
									"get_user_profile," +
									"get_app_friends," +
									"add_share," +
									"add_topic," +
									"list_album," +
									"upload_pic," +
									"add_album," +
									"set_user_face," +
									"get_vip_info," +
									"get_vip_rich_info," +
									"get_intimate_friends_weibo," +
									"match_nick_tips_weibo";

	
	private Tencent mTencent;
	private static TencentAgent instance;
	
	private TencentAgent() {
		if (mTencent == null) {
			// Created once per singleton from the app id resource and the application context.
			mTencent = Tencent.createInstance(Application.getInstance().getString(R.string.tencent_hl_appid), Application.getInstance());
		}
	}
	
    public static synchronized TencentAgent getInstance() {
        if (instance == null) {
            instance = new TencentAgent();
        }
        
        return instance;
    }
    
    public long getExpiresIn() {
		// Seconds left on the token, using integer division; it is 0 or negative when the token
		// has expired or was never stored.
		return (PrefsUtil.getLongPrefs("tencent_expires_in", 0) - System.currentTimeMillis()) / 1000;
	}
	
	private boolean isTokenValid() {
		long expiresIn = getExpiresIn();
		return expiresIn > 0;
	}
	
	private void login(final Activity activity, final IUiListener listener) {
		mTencent.login(activity, scope, listener);
	}
	
    public void sendMsgToQQ(final Activity activity, final String title, 
    		final String summary, final String imgUrl, final String targetUrl) {
		if (!isTokenValid()) {
			login(activity, new BaseUiListener() {
				
				@Override
				public void doComplete(JSONObject json) {
					// The retry depends on the expiry saved just before doComplete; an expires_in
					// of "0" stores now as the expiry, so getExpiresIn returns 0 and login starts
					// again.
					sendMsgToQQ(activity, title, summary, imgUrl, targetUrl); 
				}
			});
		} else {
	        final Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("targetUrl", targetUrl);
            params.putString("summary", summary);
            params.putString("appName", activity.getString(R.string.app_name));
            // imageUrl is left out when null or empty.
            if(!TextUtils.isEmpty(imgUrl)) {
            	params.putString("imageUrl", imgUrl);
            }
            // Overriding onComplete replaces the base logic, so a share response is not parsed as
            // a token; it only broadcasts success.
            mTencent.shareToQQ(activity, params, new BaseUiListener () {
            	@Override
            	public void onComplete(Object response) {
            		WaquApplication.getInstance().sendBroadcast(new Intent("action_share_success"));
            	}
            });
		}
    }
    
    public void sendMsgToQZone(final Activity activity, final String title, 
    		final String summary, final String imgUrl, final String targetUrl) {
		if (!isTokenValid()) {
			login(activity, new BaseUiListener() {
				@Override
				public void doComplete(JSONObject json) {
					sendMsgToQZone(activity, title, summary, imgUrl, targetUrl); 
				}
			});
		} else {
	        final Bundle params = new Bundle();
            params.putString("title", title);
            params.putString("targetUrl", targetUrl);
            params.putString("summary", summary);
            params.putInt("req_type", 1);
            ArrayList<String> list = new ArrayList<String>(1);
            list.add(imgUrl);
            // Qzone takes its images as a string list under imageUrl, here always one element.
            params.putStringArrayList("imageUrl", list);
            // The empty onComplete keeps the base class from reading the share result as a login
            // response.
            mTencent.shareToQzone(activity, params, new BaseUiListener() {
            	@Override
            	public void onComplete(Object response) {
            	}
            });
		}
    }
    
    public void onActivityResult(final int requestCode, final int resultCode, final Intent data) {
    	if (mTencent != null) {
    		// Results with this code go to handleLoginData with a plain BaseUiListener, which only
    		// saves the token fields; all other results go to the SDK's own handler.
    		if (resultCode == 10101) {
    			mTencent.handleLoginData(data, new BaseUiListener());
    		} else {
    			mTencent.onActivityResult(requestCode, resultCode, data);
    		}
    	}
    }
}
