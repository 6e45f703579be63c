/*
 * Downloads the hardware-decoder whitelist text off the main thread, then stores it in preferences
 * back on the main thread.
 */
package com.belvilor.android.vertical_khair.components;

import android.os.AsyncTask;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;

public class FetchHardwaredecoderTask extends AsyncTask<Void, Void, String> {
	
	@Override
	protected void onPreExecute() {
		super.onPreExecute();
	}

	@Override
	protected String doInBackground(Void... params) {
		String result = null;
		try {
			result = ServiceManager.getNetworkService().getSync("http://vendor.example/m/hwinfo/hw_acc_white_list");
		} catch (Exception e) {
			LogUtil.e(e);
		}
		
		return result;
	}

	@Override
	protected void onPostExecute(String result) {
		super.onPostExecute(result);
		// Only a result that StringUtil.isNull rejects overwrites the saved preference.
		if(!StringUtil.isNull(result)){
			PrefsUtil.saveStringPrefs("hardware_decoder_white_list", result);
		}
	}
}
