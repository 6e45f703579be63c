/*
 * Fetches the current profile's invite codes from the server and caches the raw response string in
 * preferences under login_user_code. The fetch runs either on the calling thread (refreshCodeSyc)
 * or on an AsyncTask (refreshCode). The getters parse that cached JSON into CodeContent on every
 * call, so they never touch the network and see only what the last refresh stored.
 */
package com.belvilor.android.vertical_khair.ui.invite.handler;

import android.os.AsyncTask;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.ui.invite.content.CodeContent;

import java.util.Collections;
import java.util.List;

public class InviteCodeHandler {
  
	private static String requestInviteCode() {
    	ParamBuilder builder = new ParamBuilder();
    	// The profile from PrefsUtil is inserted into the path, and WaquAPI.parseGetUrl attaches
    	// the ParamBuilder parameters.
    	String url = WaquAPI.parseGetUrl(builder.getParamList(), 
    			String.format("http://api.example/v2_1/m/and/%s/inviteCode.json", PrefsUtil.getProfile()));
    	// This is a synchronous request, which is why refreshCode moves it onto an AsyncTask
    	// background thread.
    	return ServiceManager.getNetworkService().getSync(url);
	}
	
	public static void refreshCodeSyc() {
		String codes = requestInviteCode();
		System.out.println("codes result = " + codes);
		PrefsUtil.saveStringPrefs("login_user_code", codes);
	}
	
	public static void refreshCode() {
        new RequestInviteCode().execute();
    }
	
	private static class RequestInviteCode extends AsyncTask<Void, Void, String> {
        
		@Override
        protected String doInBackground(Void... voids) {
			return requestInviteCode();
        }

        @Override
        protected void onPostExecute(String result) {
        	System.out.println("codes result = " + result);
        	// This runs on the main thread after doInBackground finishes, and it stores the
        	// response unchecked.
        	PrefsUtil.saveStringPrefs("login_user_code", result);
        }

    }
	
	public static List<String> getInviteCode() {
		String codeInfoStr = PrefsUtil.getStringPrefs("login_user_code", "");
    	CodeContent codeInfo = JsonUtil.fromJson(codeInfoStr, CodeContent.class);
    	if(codeInfo != null) {
    		// The code field itself can be null when the parsed JSON has no code entry, so callers
    		// should handle null as well as the empty list.
    		return codeInfo.code;
    	}
    	return Collections.emptyList();
	}
	
	public static int getInviteCodeCount() {
		String codeInfoStr = PrefsUtil.getStringPrefs("login_user_code", "");
    	CodeContent codeInfo = JsonUtil.fromJson(codeInfoStr, CodeContent.class);
    	if(codeInfo != null && codeInfo.code != null) {
    		return codeInfo.code.size();
    	}
    	return 0;
	}
}
