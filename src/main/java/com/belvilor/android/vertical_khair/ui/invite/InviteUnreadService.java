/*
 * Fetches the user's unread invite info on the IntentService worker thread and saves the raw
 * response in preferences under "flag_unread_info_data" for other code to read. When no user is
 * logged in nothing is fetched or stored, so any earlier value stays.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.app.IntentService;
import android.content.Intent;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.auth.AuthHandler;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;

public class InviteUnreadService extends IntentService{

	public InviteUnreadService() {
		super("InviteUnreadService");
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		if (AuthHandler.isLogin()) {
			ParamBuilder pb = new ParamBuilder();
			String url = WaquAPI.parseGetUrl(pb.getParamList(), String.format(
					"http://videoapp.example/v2_1/m/and/%s/unReadInfo.json", PrefsUtil.getProfile()));
			String result = ServiceManager.getNetworkService().getSync(url);
			System.out.println("unread result = " + result);
			PrefsUtil.saveStringPrefs("flag_unread_info_data", result);
		}
	}

}
