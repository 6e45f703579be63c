/*
 * Decides on each broadcast whether to show one recommended-video notification, and picks the
 * video by network type. onReceive filters the broadcast, then checks the stored launch day, the
 * hour of day and a per-network marker read by checkCurrentTip. Only broadcasts carrying
 * EXTRAL_INTENT_DATA reach schedule; others post a delayed handler message instead. On Wi-Fi the
 * video comes from a one-item server request; otherwise it is a downloaded zero-traffic video not
 * yet in history. The fields isNoneWifi and mTipDay are set during onReceive and read later by
 * showNotification, which records the day marker after posting.
 */
package com.belvilor.android.vertical_khair.components;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.AsyncTask;
import android.os.Build;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.dao.ScanVideoDao;
import com.belvilor.android.framework.store.dao.ZeromVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.store.model.ZeromVideo;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DateUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.VideosContent;

import java.util.Calendar;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;

public class LatestVideoTipReceiver extends BroadcastReceiver {

    /**
     * 最新视频提示Action
     */
    public static final String ACTION_LATEST_VIDEO = "waqu_action_latest_video_tip";

    /**
     * Only the presence of this extra matters, not its value: with it, onReceive shows the tip at
     * once instead of deferring it.
     */
    public static final String EXTRAL_INTENT_DATA = "show_latest_tip_network";

    /**
     * Separate day markers for Wi-Fi and non-Wi-Fi tips let each network kind show at most one tip
     * per day. Each marker holds the DateUtil.getYearConcatDay() value from the day its tip was
     * posted.
     */
    private static final String PREF_FLAG_LATEST_VIDEO_WIFI = "pref_flag_latest_video_wif";
    private static final String PREF_FLAG_LATEST_VIDEO_NONE = "pref_flag_latest_video_none";

    /**
     * Set by checkCurrentTip before any notification path runs, then saved by showNotification as
     * the marker value.
     */
    private String mTipDay;
    private boolean isNoneWifi;

    @Override
    public void onReceive(Context context, Intent intent) {
        // Only the custom action is checked for origin: it must carry a package extra equal to
        // this app's package. Any other action passes straight through.
        if (ACTION_LATEST_VIDEO.equals(intent.getAction())) {
            String packageName = intent.getStringExtra("package");
            if (!context.getPackageName().equals(packageName)) {
                return;
            }
        }

        // Any network type other than TYPE_WIFI, mobile data included, counts as non-Wi-Fi here.
        // That selects the local-video path and the non-Wi-Fi marker.
        isNoneWifi = NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI ? false : true;

        //每天仅启动时提示一次(流量下每次启动都提示)
        Calendar innerCalendar = Calendar.getInstance();
        innerCalendar.setTimeInMillis(PrefsUtil.getLongPrefs("flag_latest_launch_date", 0));
        // Only the day of year is compared, so the stored time matters only by its calendar day.
        // On non-Wi-Fi this test is bypassed, and the hour window and the marker still decide.
        if (Calendar.getInstance().get(Calendar.DAY_OF_YEAR) != innerCalendar.get(Calendar.DAY_OF_YEAR) || isNoneWifi) {
            Calendar calendar = Calendar.getInstance();
            // The hour test includes both 8 and 22, so 22:59 passes and 23:00 fails.
            // checkCurrentTip runs only when the hour passes, and it must run before schedule
            // because it fills mTipDay.
            if (calendar.get(Calendar.HOUR_OF_DAY) >= 8 && calendar.get(Calendar.HOUR_OF_DAY) <= 22 && !checkCurrentTip()) {
                if (intent.hasExtra(EXTRAL_INTENT_DATA)) {
                    schedule(context);
                } else {
                    // Removing any pending message first collapses repeated broadcasts into one
                    // message, posted 60000 ms (one minute) later.
                    WaquApplication.getInstance().mHandler.removeMessages(WaquApplication.WAHT_LATEST_NOTIFY_DELAYED);
                    WaquApplication.getInstance().mHandler.sendEmptyMessageDelayed(WaquApplication.WAHT_LATEST_NOTIFY_DELAYED, 1 * 60 * 1000);
                }
            }
        }
    }

    /**
     * Returns true when the marker for the current network kind already equals today's value,
     * meaning a tip was already shown today on that kind of network. It also stores today's value
     * in mTipDay.
     */
    private boolean checkCurrentTip() {
        mTipDay = DateUtil.getYearConcatDay();
        String currentValue = !isNoneWifi ? PrefsUtil.getStringPrefs(PREF_FLAG_LATEST_VIDEO_WIFI, "") : PrefsUtil.getStringPrefs(PREF_FLAG_LATEST_VIDEO_NONE, "");
        return currentValue.equals(mTipDay);
    }

    private void schedule(Context context) {
        if (isNoneWifi) {
            showLocalUnPlayVideo(context);
        } else {
            showOnlineVideo(context);
        }
    }

    private void showNotification(Video video, Context context) {
        if (video == null) {
            return;
        }

        Notification notification;
        // API 16 and later get the expandable big-picture form; older versions get the custom
        // content view only.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification = NotificationHelp.getBigViewNotification(context, video);
        } else {
            notification = NotificationHelp.getCustomNotification(context, video);
        }

        long ctime = System.currentTimeMillis();
        NotificationManager mgr = (NotificationManager) Application.getInstance().getSystemService(
                Context.NOTIFICATION_SERVICE);
        // The id is the current millisecond time with its first four digits dropped: 1700000000123
        // becomes "000000123", which parses to 123. Nine digits fit in an int, and different post
        // times give different ids, so a new tip does not replace an earlier one.
        mgr.notify(Integer.parseInt(String.valueOf(ctime).substring(4, String.valueOf(ctime).length())), notification);
        Analytics.getInstance().event("slv", "wid:" + video.wid, "from:pnlv");
        // Written only after a notification is posted. A run that finds no video leaves the marker
        // unset, so a later broadcast can try again.
        PrefsUtil.saveStringPrefs(!isNoneWifi ? PREF_FLAG_LATEST_VIDEO_WIFI : PREF_FLAG_LATEST_VIDEO_NONE, mTipDay);
    }

    /**
     * 本地未看的0流量视频
     */
    private void showLocalUnPlayVideo(Context context) {
        //0流量视频
        List<ZeromVideo> localVideos = ZeromVideoDao.getInstance().getDownloadedList(true);
        // Nothing is shown when no zero-traffic video has been downloaded.
        if (!CommonUtil.isEmpty(localVideos)) {
            List<HisVideo> hisVideos = HisVideoDao.getInstance().getVideos();
            if (!CommonUtil.isEmpty(hisVideos)) {
                // History entries are keyed by wid, so each downloaded video is checked with one
                // map lookup.
                HashMap<String, Video> hisVideoMap = new HashMap<String, Video>(hisVideos.size());
                for (Video hisVideo : hisVideos) {
                    hisVideoMap.put(hisVideo.wid, hisVideo);
                }

                // Shows the first downloaded video not in history, then saves it to history so the
                // next tip picks a different one. If every video is already in history, nothing is
                // shown.
                for (ZeromVideo video : localVideos) {
                    if (hisVideoMap.get(video.wid) != null) {
                        continue;
                    }
                    showNotification(video, context);
                    HisVideoDao.getInstance().save(new HisVideo(video));
                    break;
                }
            } else {
                // With empty history the first downloaded video is shown, and unlike the branch
                // above it is not saved to history.
                showNotification(localVideos.get(0), context);
            }
        }
    }

    /**
     * 最新视频
     */
    private void showOnlineVideo(final Context context) {
        AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {

            private String geRequestUrl() {
                ParamBuilder pb = new ParamBuilder();
                // Asks the server for a single video, since only one is shown.
                pb.append("size", 1);
                return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://video.example/v2.1/m/and/v/%s/pv.json", PrefsUtil.getProfile()));
            }

            @Override
            protected String doInBackground(Void... params) {
                String url = geRequestUrl();
                // A blocking call on the background thread; its string result is handed to
                // onPostExecute.
                return ServiceManager.getNetworkService().getSync(url);
            }

            @Override
            protected void onPostExecute(String s) {
                // Runs on the main thread. A null or empty response, a null parse result or an
                // empty list shows nothing and leaves the marker unset.
                if (!StringUtil.isNull(s)) {
                    VideosContent content = JsonUtil.fromJson(s, VideosContent.class);
                    if (content != null && !CommonUtil.isEmpty(content.datas)) {
                        ScanVideo video = content.datas.get(0);
                        showNotification(video, context);
                        //清除旧数据,保证只有一个视频
                        ScanVideoDao.getInstance().deleteAll(ScanVideo.class);
                        ScanVideoDao.getInstance().save(video);
                    }
                }
            }
        };
        task.execute();
    }
}
