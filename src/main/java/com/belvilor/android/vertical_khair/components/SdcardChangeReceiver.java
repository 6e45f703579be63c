/*
 * On media unmount, stores the current external storage root as root_file_path in preferences;
 * every other action is only logged.
 */
package com.belvilor.android.vertical_khair.components;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Environment;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;

public class SdcardChangeReceiver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        LogUtil.d("----------- SdcardChangeReceiver: " + intent.getAction());
        // The intent's own path data is not used; the path comes from Environment at the time of
        // the broadcast.
        if(Intent.ACTION_MEDIA_UNMOUNTED.equals(intent.getAction())) {
            PrefsUtil.saveStringPrefs("root_file_path", Environment.getExternalStorageDirectory().getAbsolutePath());
        }
    }
}
