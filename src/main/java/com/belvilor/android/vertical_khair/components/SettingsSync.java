/*
 * Fetches server-side preferences on a new thread and applies the mute flag to local preferences.
 * A second thread class posts a content string to the same profile-specific endpoint.
 */
package com.belvilor.android.vertical_khair.components;

import android.net.Uri;
import android.text.TextUtils;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;

import java.util.HashMap;
import java.util.Map;

/**
 * <p/>
 * 服务器配置同步
 */
public class SettingsSync {

    private static final String MUTE = "mute";
    private static final String EXPIRE = "expire";

    public static void fetchSettingsFromRemote() {
        FetchTask task = new FetchTask();
        task.start();
    }

    private static class FetchTask extends Thread {
        @Override
        public void run() {
            ParamBuilder pb = new ParamBuilder();
            String url = WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://video.example/v2/m/and/%s/upref.json", PrefsUtil.getProfile()));
            String result = ServiceManager.getNetworkService().getSync(url);
            // The response must contain "content=". The whole string is URL-decoded, and its first
            // eight characters (the length of "content=") are dropped, so the marker is expected
            // at the start.
            if (!TextUtils.isEmpty(result) && result.contains("content=")) {
                result = Uri.decode(result);
                // The pipe is escaped because split takes a regular expression. For example,
                // "content=mute:true|expire:7" gives the segments "mute:true" and "expire:7"; with
                // fewer than two segments nothing is applied.
                String[] segs = result.substring("content=".length()).split("\\|");
                if (segs == null || segs.length < 2) {
                    return;
                }

                for (String item : segs) {
                    String[] pairs = item.split(":");
                    if (pairs != null && pairs.length >= 2) {
                        // Only the mute key is applied. Boolean.valueOf yields true only for
                        // "true", ignoring case, so any other value saves false.
                        if (pairs[0].equals(MUTE)) {
                            PrefsUtil.saveBooleanPrefs("flag_pre_view_mute", Boolean.valueOf(pairs[1]));
                        }
                    }
                }
            }
        }
    }

    private static class SaveTask extends Thread {
        private String content;

        public SaveTask(String content) {
            super();
            this.content = content;
        }

        @Override
        public void run() {
            String url;
            Map<String, String> map = new HashMap<String, String>();
            // The content is sent as the POST form field named content, while the URL is built the
            // same way as for the fetch.
            map.put("content", content);
            HttpRequester requester = new HttpRequester();
            requester.setParams(map);// 数据post

            ParamBuilder pb = new ParamBuilder();
            url = WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://video.example/v2/m/and/%s/upref.json", PrefsUtil.getProfile()));

            ServiceManager.getNetworkService().post(url, requester);
        }
    }
}
