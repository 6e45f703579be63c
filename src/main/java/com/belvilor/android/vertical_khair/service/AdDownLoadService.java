/*
 * Runs only on Wi-Fi and chains ad asset downloads: it walks the stored ad list, fetches each ad's
 * preview video and then its promotional APK, and stops itself once the scan finds nothing left to
 * fetch. The two AsyncTask fields hold the current preview and APK downloads. Each task's
 * onPostExecute calls back into downLoadApk or loadPreAd, so the scan restarts after every
 * finished download until loadPreAd reaches stopService. An intent carrying "current_apk" drops
 * preview work and starts or reuses a notifying APK download, and "stop_ad_load_service" set to
 * true cancels both tasks and stops the service.
 */
package com.belvilor.android.vertical_khair.service;

import android.app.Service;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.IBinder;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.ad.AdApkDownloader;
import com.belvilor.android.vertical_khair.ad.AdPreviewDownloader;
import com.belvilor.android.vertical_khair.ad.SystemUtil;
import com.belvilor.android.vertical_khair.content.model.AdContentDao;
import com.belvilor.android.vertical_khair.content.model.Advertisement;

import java.util.List;

public class AdDownLoadService extends Service {

    /**
     * Preview video task, replaced each time loadPreAd picks an ad.
     */
    private DownloadAsyncTask mDownloadAsyncTask;
    /**
     * APK task; loadCurrentAdApk compares its URL with the requested one to decide whether to
     * reuse it.
     */
    private DownloadApkAsyncTask mDownloadApkAsyncTask;
    /**
     * Assigned on the APK task's worker thread inside doInBackground and read on the main thread
     * to show or cancel the notification; it keeps the last downloader after that task ends.
     */
    public AdApkDownloader mAdApkDownLoader;

    public AdDownLoadService() {
    }

    @Override
    public void onCreate() {
        super.onCreate();
    }


    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // The Wi-Fi check comes before the intent is read, so even a "current_apk" request is
        // dropped when Wi-Fi is off.
        if (!NetworkUtil.isWifiAvailable()) {
            stopService();
            return super.onStartCommand(intent, flags, startId);
        }

        // "current_apk" is checked before the stop flag; an ad with no download URL falls through
        // to the stop check and then to the preload scan.
        if (intent != null && intent.hasExtra("current_apk")) {
            Advertisement ad = (Advertisement) intent.getSerializableExtra("current_apk");
            if (ad != null && !StringUtil.isNull(ad.download_url)) {
                loadCurrentAdApk(ad);
                return super.onStartCommand(intent, flags, startId);
            }

        }

        if (intent != null && intent.hasExtra("stop_ad_load_service")) {
            if (intent.getBooleanExtra("stop_ad_load_service", false)) {
                stopService();
                return super.onStartCommand(intent, flags, startId);
            }
        }

        // Any other start, including a null intent, resumes the preload scan.
        loadPreAd();

        return super.onStartCommand(intent, flags, startId);
    }

    /**
     * Tasks are cancelled before stopSelf because a cancelled AsyncTask skips onPostExecute, so no
     * callback can start the next download after the service stops.
     */
    public void stopService() {
        if (isPreDownloading()) {
            stopPreDownload();
        }

        if (isApkDownloading()) {
            stopApkDownload();
        }

        stopSelf();
    }

    private void loadCurrentAdApk(Advertisement ad) {
        stopPreDownload();
        // When the same URL is already downloading, the task is kept and a notification is added
        // only if that task was started without one. Otherwise the old notification and download
        // are dropped and a fresh task with showNotify set to true starts.
        if (isApkDownloading() && ad.download_url.equals(mDownloadApkAsyncTask.getDownloadUrl())) {
            if (mAdApkDownLoader != null && !mDownloadApkAsyncTask.isShowNotify) {
                mAdApkDownLoader.showNotifyLoading();
            }
        } else {
            if (mAdApkDownLoader != null) {
                mAdApkDownLoader.cancleNotify();
            }
            stopApkDownload();
            mDownloadApkAsyncTask = new DownloadApkAsyncTask(ad, true);
            mDownloadApkAsyncTask.execute();
        }
    }

    /**
     * The first ad whose preview check reports false is chosen for a preview download. Ads whose
     * preview is present are checked for their APK, which is skipped if the package is installed
     * and started at once if the file is missing. Ads with no video are skipped, APK included.
     * Example: with [A (preview present, APK missing), B (preview missing)], A's APK starts now
     * and B waits until that task's onPostExecute calls loadPreAd again.
     */
    public void loadPreAd() {
        List<Advertisement> adList = AdContentDao.getInstance().getAdList();
        if (CommonUtil.isEmpty(adList)) {
            stopService();
            return;
        }

        Advertisement advertisement = null;

        for (Advertisement ad : adList) {
            if (StringUtil.isNull(ad.video)) {
                continue;
            }

            if (!FileHelper.downloadAdPreviewVideo(CommonUtil.getMd5String(ad.video))) {
                advertisement = ad;
                break;
            }
            if (!StringUtil.isNull(getApkName(ad))) {
                if (!StringUtil.isNull(ad.download_pkgname) && SystemUtil.checkApkExist(WaquApplication.getInstance(), ad.download_pkgname)) {
                    continue;
                }
                if (!FileHelper.downloadApk(getApkName(ad))) {
                    downLoadApk(ad);
                    return;
                }
            }
        }
        // Reached with no chosen ad only when every ad was skipped or already complete.
        if (advertisement == null) {
            stopService();
        } else {
            mDownloadAsyncTask = new DownloadAsyncTask(advertisement);
            mDownloadAsyncTask.execute();
        }
    }

    /**
     * The name is the MD5 of the download URL plus "_prom.apk". The empty result for a missing ad
     * or URL is what loadPreAd treats as "no APK".
     */
    public String getApkName(Advertisement ad) {
        if (ad == null || StringUtil.isNull(ad.download_url)) {
            return "";
        }
        return CommonUtil.getMd5String(ad.download_url) + "_prom.apk";
    }


    /**
     * AsyncTask status stays RUNNING until onPostExecute returns, so a task still counts as
     * running inside its own completion callback.
     */
    public boolean isPreDownloading() {
        return mDownloadAsyncTask != null && mDownloadAsyncTask.isRunning();
    }

    public void stopPreDownload() {
        if (isPreDownloading()) {
            // cancel(true) interrupts the worker and suppresses onPostExecute, which also stops
            // the chain back into loadPreAd.
            mDownloadAsyncTask.cancel(true);
        }
    }

    public boolean isApkDownloading() {
        return mDownloadApkAsyncTask != null && mDownloadApkAsyncTask.isRunning();
    }

    public void stopApkDownload() {
        if (isApkDownloading()) {
            mDownloadApkAsyncTask.cancel(true);
        }
    }

    /**
     * 下载app
     */
    public void downLoadApk(Advertisement ad) {
        if (ad == null || StringUtil.isNull(ad.download_url) || FileHelper.downloadApk(getApkName(ad))) {
            loadPreAd();
            return;
        }
        if (!StringUtil.isNull(ad.download_pkgname) && SystemUtil.checkApkExist(WaquApplication.getInstance(), ad.download_pkgname)) {
            loadPreAd();
        } else {
            stopApkDownload();
            mDownloadApkAsyncTask = new DownloadApkAsyncTask(ad);
            mDownloadApkAsyncTask.execute();
        }
    }

    /**
     * 下载apk
     */
    private class DownloadApkAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        private Advertisement advertisement;
        /**
         * True only for APK downloads requested through "current_apk"; loadCurrentAdApk reads it
         * to avoid showing a second notification.
         */
        public boolean isShowNotify;

        public DownloadApkAsyncTask(Advertisement ad) {
            advertisement = ad;
        }

        public DownloadApkAsyncTask(Advertisement ad, boolean showNotify) {
            advertisement = ad;
            isShowNotify = showNotify;
        }

        public String getDownloadUrl() {
            return advertisement.download_url;
        }

        public boolean isRunning() {
            return this.getStatus() == Status.RUNNING;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // Cancelling here, before the background step, means onPostExecute is not called, so
            // this path does not re-enter loadPreAd.
            if (advertisement == null || StringUtil.isNull(advertisement.download_url)) {
                this.cancel(true);
                return;
            }

            LogUtil.d("----------apk start----------" + getApkName(advertisement));
        }

        @SuppressWarnings("deprecation")
        @Override
        protected Boolean doInBackground(Void... params) {
            // The notification is started from the worker thread, right after the downloader is
            // published to the service field.
            mAdApkDownLoader = new AdApkDownloader(advertisement);
            if (isShowNotify) {
                mAdApkDownLoader.showNotifyLoading();
            }
            return mAdApkDownLoader.downloadApk();
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            LogUtil.d("----------apk start----------" + success + ", id = " + advertisement.adid);
            // The scan resumes whether or not the download succeeded.
            loadPreAd();
            this.cancel(true);
        }
    }

    /**
     * 下载宣传片
     *
     */
    private class DownloadAsyncTask extends AsyncTask<Void, Integer, Boolean> {
        private Advertisement advertisement;

        public DownloadAsyncTask(Advertisement ad) {
            advertisement = ad;
        }

        public String getDownloadUrl() {
            return advertisement.video;
        }

        public boolean isRunning() {
            return this.getStatus() == Status.RUNNING;
        }

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            // A missing video URL ends the task here without the onPostExecute chaining.
            if (advertisement == null || StringUtil.isNull(advertisement.video)) {
                this.cancel(true);
                return;
            }
            LogUtil.d("----------pre start----------" + advertisement.adid);
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            // The result of downloadPreview, called with a null second argument, becomes the task
            // result checked in onPostExecute.
            return AdPreviewDownloader.getInstance().downloadPreview(advertisement, null);
        }

        @Override
        protected void onPostExecute(Boolean success) {
            super.onPostExecute(success);
            LogUtil.d("----------pre start----------" + success + ", id = " + advertisement.adid);
            // A false or null result stops the whole service instead of moving on to the next ad.
            if (!Boolean.TRUE.equals(success)) {
                stopService();
                return;
            }
            // On success the same ad's APK is handled next; downLoadApk returns to loadPreAd when
            // there is no APK to fetch.
            downLoadApk(advertisement);
            this.cancel(true);
        }
    }
}
