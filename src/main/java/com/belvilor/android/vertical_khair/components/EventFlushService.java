/*
 * Started service that does one round of background upkeep per start and then stops itself. When a
 * network is connected it flushes queued analytics events. On Wi-Fi it starts the download queue
 * unless DownloadHelper reports it finished. onBind returns null, so it offers no binding.
 */
package com.belvilor.android.vertical_khair.components;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_khair.AnalyticsInfo;

public class EventFlushService extends Service{

	@Override
	public void onCreate() {
		super.onCreate();
		LogUtil.d("--------EventFlushService.onCreate");
	}
	
	private void flushEvnet(){
		// The analytics client info is set here only if it is still missing when a flush is about
		// to run.
		if(Analytics.getInstance().getClientInfo() == null){
			Analytics.getInstance().setClientInfo(new AnalyticsInfo(this));
		}
		Analytics.getInstance().flush();
	}
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId){
		if(NetworkUtil.isConnected(EventFlushService.this)){
			flushEvnet();
		}
		
		if(NetworkUtil.isWifiAvailable()){
			if(!DownloadHelper.getInstance().downloadEndZerom()){
				DownloadHelper.getInstance().start();
			}
		}
		stopService();
		return super.onStartCommand(intent, flags, startId);
	}
	
	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}


	private void stopService(){
		stopSelf();
	}
}
