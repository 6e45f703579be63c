/*
 * Reacts to broadcasts by re-registering periodic jobs. On connectivity changes it also
 * reschedules the video tip, restarts network-dependent services, and starts or stops downloads by
 * Wi-Fi state.
 */
package com.belvilor.android.vertical_khair.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;

import com.belvilor.android.framework.download.DownloadHelper;
import com.belvilor.android.framework.parser.VideoSiteParser;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.config.Settings;
import com.belvilor.android.vertical_khair.feedback.FeedbackTask;

/**
 * 监控网络变化,包括NETWORK_WIFI,NETWORK_MOBILE,NETWORK_NONE
 */
public class NetworkChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        String action = intent.getAction();
        LogUtil.d("---------------NetworkChangeReceiver.action: " + action);
        // Runs for every action received, not only for connectivity changes.
        Settings.registFlushEvents(context);
        Settings.registMessagePolling(context);
        if (ConnectivityManager.CONNECTIVITY_ACTION.equals(action)) {
            changeNet(context);
        }
    }

    private void changeNet(Context context) {
        // Scheduled first and regardless of connectivity, so the tip message is queued even when
        // the network has dropped.
        latestVideoTip();
        if(NetworkUtil.isConnected(context)) {
            VideoSiteParser.getInstance().init();
            FeedbackTask.getInstance().execute();
        }

        // Downloads run only on Wi-Fi and are stopped in any other state, including no network.
        if (NetworkUtil.isWifiAvailable()) {
            DownloadHelper.getInstance().start();
        } else {
            DownloadHelper.getInstance().stop();
        }
    }

    /**
     * 更换网络时,再次触发最新视频的通知展示
     */
    private void latestVideoTip()  {
        // Removing the pending message first means rapid network changes post only one message,
        // 60000 ms after the last change.
        WaquApplication.getInstance().mHandler.removeMessages(WaquApplication.WAHT_NETWORK_CHANGE_NOTIFY_DELAYED);
        WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(WaquApplication.WAHT_NETWORK_CHANGE_NOTIFY_DELAYED, 1 * 60 * 1000);
    }
}
