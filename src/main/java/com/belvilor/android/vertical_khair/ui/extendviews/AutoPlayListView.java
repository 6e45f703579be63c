/*
 * Picks one row's video preview to play in a scrolling list and drives it. When scrolling stops,
 * getPlayVisibleVideoTag compares the screen positions of the first two visible rows and picks
 * one. The row's tag becomes mCurrentVideoTag, and every per-row view is looked up with that tag.
 * playVideo resolves the adapter item into mCurVideo and puts a PreVideoView into that row's
 * container. This list is the view's listener, so onPrepared starts a countdown of at most 30
 * seconds on mHandler, and reaching zero, completion or an error tears the preview down.
 * mVideoStatus records the last preview's state for analyticsPlayStatus.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.media.MediaPlayer;
import android.net.ConnectivityManager;
import android.os.Build;
import android.os.Environment;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.download.PreviewDownloader;
import com.belvilor.android.framework.store.dao.HisVideoDao;
import com.belvilor.android.framework.store.model.HisVideo;
import com.belvilor.android.framework.store.model.ScanVideo;
import com.belvilor.android.framework.store.model.Video;
import com.belvilor.android.framework.utils.FileHelper;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.NetworkUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.content.model.Advertisement;
import com.belvilor.android.vertical_khair.player.PlayPreviewAd;
import com.belvilor.android.vertical_khair.player.ws.VideoFloatingManager;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.SettingsActivity;
import com.belvilor.android.vertical_khair.ui.widget.ScrollOverListView;

import io.vov.vitamio.utils.StringUtils;

import java.util.AbstractMap;

public class AutoPlayListView extends ScrollOverListView implements
        MediaPlayer.OnPreparedListener, MediaPlayer.OnCompletionListener,MediaPlayer.OnErrorListener {

    /**
     * Screen y of the list's top, computed as screen height minus list height, which takes the
     * list's bottom to be the screen's bottom; for example 1920 − 1700 = 220.
     */
    private int mTop;
    private int mHeight;
    private int mScreenHeight;
    /**
     * List position of the current preview row and the suffix of the vd_* view tags; -1 means no
     * row, which is set while scrolling so that the next idle pick differs from it.
     */
    private int mCurrentVideoTag;
    /**
     * True when the current item is an Advertisement; generalPlayVideo sets it and the callbacks
     * read it to choose ad or video analytics events.
     */
    private volatile boolean isPlayAd;
    /**
     * Time at which createVideoView opened the video; onPrepared reports the time elapsed since
     * then as the load time.
     */
    private long mStartLoadPre;

    /**
     * Item of the current row, or a ScanVideo built from an ad; null when the row has nothing
     * playable.
     */
    private volatile Video mCurVideo;

    /**
     * Created lazily in previewable; its messages use what 0 and carry the remaining seconds as
     * obj.
     */
    private Handler mHandler;
    private ViewGroup mVideoContainer;
    /**
     * Last wid that reached a player state, paired with that state: 1 means prepared and 2 means
     * completed.
     */
    private AbstractMap.SimpleEntry<String, Integer> mVideoStatus;

    public AutoPlayListView(Context context) {
        super(context);
        init();

    }

    public AutoPlayListView(Context context,  AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    private void init() {
        mScreenHeight = getResources().getDisplayMetrics().heightPixels;
        // Starts at the first row after the headers, so an idle stop on that row does not autoplay
        // until the tag changes or one of the public play methods runs.
        mCurrentVideoTag = getHeaderViewsCount();
    }

    /**
     * Also creates the countdown handler on its first call, so any path that passes through here
     * has the handler ready. Returns true only when external storage is mounted, the setting
     * allows previews, no floating video window is showing and flag_auto_play_next (default true)
     * is set.
     */
    private boolean previewable() {
        if (mHandler == null) {
            // counts down the remaining preview seconds once per second
            mHandler = new Handler() {
                @Override
                public void handleMessage(Message msg) {
                    int count = (Integer) msg.obj;
                    VideoCtrlAttribute videoCtrl = getVideoCtrlAttr(mCurrentVideoTag);
                    if (videoCtrl != null) {
                        videoCtrl.setPreviewTimeCount(String.valueOf(count));
                    }
                    // Reposts itself every second with count − 1; from 30 the row shows 30, 29,
                    // and so on down to 0, where the preview ends.
                    if (count != 0) {
                        mHandler.sendMessageDelayed(mHandler.obtainMessage(0, Integer.valueOf(count - 1)), 1 * 1000);
                    } else {
                        // At zero the preview is cut off as if it had finished: the view is
                        // released and the row's play button shows the full duration.
                        releaseCurrentVideoView();
                        if (mCurVideo != null) {
                            if (videoCtrl != null) {
                                videoCtrl.previewCompletion();
                                videoCtrl.setPlayBtnText(StringUtils.generateTime(mCurVideo.duration * 1000L));
                                videoCtrl.setPreviewCompletion();
                            }
                        }
                    }
                }
            };
        }
        return Environment.MEDIA_MOUNTED.equals(Environment.getExternalStorageState()) && SettingsActivity.previewable() && !VideoFloatingManager.isWindowShowing() && PrefsUtil.getBooleanPrefs("flag_auto_play_next", true);
    }
    @Override
    public void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mHeight = h;
        // Recomputed on every resize so that the row selection uses the list's current top.
        mTop = mScreenHeight - mHeight;
    }

    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        super.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);

        // While the full player is hidden, the preview stops as soon as a different row becomes
        // the best pick; setting the tag to -1 lets readyToPlayVideoByTag start a new preview once
        // scrolling settles.
        if (previewable() && !isPlayerShow()) {
            int playingTag = getPlayVisibleVideoTag(firstVisibleItem, view);
            if (playingTag != mCurrentVideoTag) {
                stopAllPayingVideo();
                mCurrentVideoTag = -1;
            }
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        super.onScrollStateChanged(view, scrollState);

        if (previewable() &&  !isPlayerShow()) {
            int firstVisibleItem = this.getFirstVisiblePosition();
            int playingTag = getPlayVisibleVideoTag(firstVisibleItem, view);
            // Previews start only after the list is idle, never during a fling.
            if (scrollState == AbsListView.OnScrollListener.SCROLL_STATE_IDLE) {
                readyToPlayVideoByTag(playingTag);
            }
        }
    }

    /**
     * Looks up the wrappers of the first two visible rows by the tags vd_wrap_tag plus position
     * and compares their screen positions with mTop and mScreenHeight. Returns -1 when neither row
     * has a wrapper, and the row that has one when only one does.
     */
    private int getPlayVisibleVideoTag(int firstVisibleItem, AbsListView view) {
        int videoTag = -1;
        int firstTag = firstVisibleItem;
        int secondTag = firstVisibleItem + 1;

        ViewGroup firstView = (ViewGroup) view.findViewWithTag("vd_wrap_tag" + firstTag);
        ViewGroup secondView = (ViewGroup) view.findViewWithTag("vd_wrap_tag" + secondTag);

        if (firstView == null && secondView == null) {
            videoTag = -1;
        } else if (firstView != null && secondView != null) {
            int[] one = new int[2];
            int[] two = new int[2];
            firstView.getLocationOnScreen(one);
            secondView.getLocationOnScreen(two);
            /**First、两个view都完全在屏幕里显示，比较两端的留白来选择*/
            if ((one[1] >= mTop) && (two[1]+secondView.getHeight() <= mScreenHeight)) {
                if ((one[1] - mTop) > (mScreenHeight-(two[1]+secondView.getHeight()))) {
                    videoTag = firstTag;
                } else {
                    videoTag = secondTag;
                }
            }else if ((one[1] >= mTop) && (two[1]+secondView.getHeight() >= mScreenHeight)) {
                /**Second、第一个view完全显示在屏幕里，第二个view超出屏幕底部，就选第一个*/
                videoTag = firstTag;
            }else if ((one[1] <= mTop) && (two[1]+secondView.getHeight() <= mScreenHeight)) {
                /**Third、第一个已经快要被移动屏幕外面，发现第二个view已经显示在屏幕里面，就要选第二个*/
                videoTag = secondTag;
            }else if ((one[1] <= mTop) && (two[1]+secondView.getHeight() >= mScreenHeight)){
                /**Four、两个都部分显示在屏幕里，选择显示最多的那一个*/
                if (Math.abs(one[1] - mTop) < Math.abs((mScreenHeight-(two[1]+secondView.getHeight())))) {
                    // The first row wins only when its top is closer to mTop than the second row's
                    // bottom is to the screen bottom; a first top at 100 (120 off) against a
                    // second bottom at 2000 (80 off) picks the second row.
                    videoTag = firstTag;
                } else {
                    videoTag = secondTag;
                }
            }else {
                videoTag = -1;
            }
        } else if (firstView != null){
            videoTag = firstTag;
        } else if (secondView != null){
            videoTag = secondTag;
        }
        return videoTag;
    }

    /*MediaPlayer.OnErrorListener*/
    @Override
    public boolean onError(MediaPlayer mp, int what, int extra) {
        // Any playback error stops the preview and its countdown; returning true reports the error
        // as handled.
        stopAllPayingVideo();
        return true;
    }

    /*MediaPlayer.OnPreparedListener*/
    @TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
    public void onPrepared(MediaPlayer mp) {
        try {
            // Clears any countdown left from an earlier preview before this one starts its own.
            mHandler.removeMessages(0);
            mp.start();
            // State 1 marks this wid as started for analyticsPlayStatus.
            mVideoStatus = new AbstractMap.SimpleEntry<String, Integer>(mCurVideo.wid, 1);
            if (isPlayAd) {
                Analytics.getInstance().event("adstp", "adid:" + mCurVideo.wid, "type:" + PlayPreviewAd.AdType.INFO_VIDEO.toString(),
                        "refer:" + ((BaseActivity) getContext()).getRefer());
            } else {
                Analytics.getInstance().event("pstp", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag,
                        "refer:" + ((BaseActivity) getContext()).getRefer(), "time:" + (System.currentTimeMillis() - mStartLoadPre));
            }
            // The countdown length is the clip's duration in whole seconds, capped at 30: a 45000
            // ms clip counts from 30, and a 12500 ms clip counts from 12.
            int duration = mp.getDuration()/1000;
            if (duration > 30) duration = 30;
            VideoCtrlAttribute videoCtrl = getVideoCtrlAttr(mCurrentVideoTag);
            if (videoCtrl != null) {
                videoCtrl.previewPrepared();
                videoCtrl.setPreviewTimeCount(String.valueOf(duration));
            }
            // The first tick, one second later, shows duration − 1.
            mHandler.sendMessageDelayed(mHandler.obtainMessage(0, Integer.valueOf(duration - 1)), 1*1000);
        } catch (Exception e) {
            // Exceptions are only logged, so the preview keeps whatever state it had reached.
            LogUtil.e(e);
        }
    }

    /*MediaPlayer.OnCompletionListener*/
    @TargetApi(Build.VERSION_CODES.GINGERBREAD) @Override
    public void onCompletion(MediaPlayer mp) {
        // On a natural end the pending countdown is cancelled, the view is released and the row
        // shows its full duration.
        mHandler.removeMessages(0);
        releaseCurrentVideoView();
        VideoCtrlAttribute videoCtrl = getVideoCtrlAttr(mCurrentVideoTag);
        if (videoCtrl != null) {
            videoCtrl.previewCompletion();
            if (mCurVideo != null) {
                videoCtrl.setPlayBtnText(StringUtils.generateTime(mCurVideo.duration * 1000L));
                videoCtrl.setPreviewCompletion();
                // State 2 marks this wid as played to the end.
                mVideoStatus = new AbstractMap.SimpleEntry<String, Integer>(mCurVideo.wid, 2);
                if (isPlayAd) {
                    Analytics.getInstance().event("adst", "sd:" + mCurVideo.duration * 1000L, "adid:" + mCurVideo.wid,
                            "refer:" + ((BaseActivity) getContext()).getRefer(), "r:1", "type:" + PlayPreviewAd.AdType.INFO_VIDEO.toString());
                } else {
                    Analytics.getInstance().event("psp", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag, "refer:" + ((BaseActivity) getContext()).getRefer());
                }
            }
        }
    }

    /**
     * Does nothing when the idle pick is already the current row, so repeated idle events do not
     * restart a preview.
     */
    private void readyToPlayVideoByTag(int tag) {
        if (tag != mCurrentVideoTag) {
            stopAllPayingVideo();
            mCurrentVideoTag = tag;
            playVideo(false);
        }
    }

    /**
     * Cancels the countdown, tears down the current row's player and resets its controls; it
     * checks the handler for null, so it also works before previewable has created it.
     */
    private void stopAllPayingVideo() {
        if (mHandler != null) mHandler.removeMessages(0);
        releaseCurrentVideoView();
        VideoCtrlAttribute videoCtrl = getVideoCtrlAttr(mCurrentVideoTag);
        if (videoCtrl != null) {
            videoCtrl.previewStop();
        }
    }

    /**
     * Resolves mCurrentVideoTag to an adapter item. A Video is used as it is. An Advertisement
     * with a video URL becomes a ScanVideo whose wid is the ad id and whose preview and adUrl are
     * the ad's video. Anything else, including an ad without a video, gives null.
     */
    private Video generalPlayVideo() {
        isPlayAd = false;
        Object obj = getAdapter().getItem(mCurrentVideoTag);
        if (obj instanceof Video) {
            mCurVideo = (Video) obj;
        } else if (obj instanceof Advertisement) {
            isPlayAd = true;
            mCurVideo = null;
            Advertisement ad = (Advertisement)obj;
            if (!TextUtils.isEmpty(ad.video)) {
                mCurVideo = new ScanVideo();
                mCurVideo.wid = ad.adid;
                mCurVideo.adUrl = ad.video;
                mCurVideo.preview = ad.video;
                mCurVideo.duration = ad.duration;
            }
        } else {
            mCurVideo = null;
        }
        return mCurVideo;
    }

    /**
     * Empties the current row's container, resolves its item, and then either adds a new
     * PreVideoView or, when the autoplay checks fail, switches the row to its click-to-play
     * button. isForce skips those checks. A row without a container, item or preview URL is left
     * empty.
     */
    private void playVideo(boolean isForce) {
        try {
            mVideoContainer = getVideoContainer(mCurrentVideoTag);
            if (mVideoContainer != null) {
                mVideoContainer.removeAllViews();
                generalPlayVideo();
                if (mCurVideo == null) return;
                if (!TextUtils.isEmpty(mCurVideo.preview)) {
                    // auto play only unwatched videos, on wifi or when the preview is downloadable
                    if (isForce || (PrefsUtil.getBooleanPrefs("flag_auto_play_next", true)
                            && HisVideoDao.getInstance().getForEq(HisVideo.class, "wid", mCurVideo.wid) == null
                            && (NetworkUtil.getNetType() == ConnectivityManager.TYPE_WIFI || FileHelper.downloadPreviewVideo(mCurVideo.wid)))) {
                        // Ads log a preload event, tagged with the INFO_IMAGE type, before their
                        // view is built.
                        if (isPlayAd) {
                            Analytics.getInstance().event("adpre", "adid:" + mCurVideo.wid, "refer:" + ((BaseActivity) getContext()).getRefer(), "type:" + PlayPreviewAd.AdType.INFO_IMAGE.toString());
                        }
                        mVideoContainer.addView(createVideoView(mCurVideo));
                    } else {
                        VideoCtrlAttribute videoCtrl = getVideoCtrlAttr(mCurrentVideoTag);
                        if (videoCtrl != null) {
                            videoCtrl.setClickPlayBtn();
                        }
                    }
                }
            }
        } catch (Exception e) {
            // Errors while the preview is being built are logged and swallowed.
            LogUtil.e(e);
        }
    }

    /**
     * Restarts the current row's preview under the normal autoplay checks.
     */
    public void playCurrentVideo() {
        if (previewable()) {
            stopAllPayingVideo();
            playVideo(false);
        }
    }

    /**
     * Same as playCurrentVideo, and also logs an lpp event for items that are not ads.
     */
    public void replayCurrentVideo() {
        if (previewable()) {
            stopAllPayingVideo();
            playVideo(false);
            if (mCurVideo != null) {
                if (!isPlayAd) {
                    Analytics.getInstance().event("lpp", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag,
                            "refer:" + ((BaseActivity) getContext()).getRefer());
                }
            }
        }
    }

    /**
     * Play for a user tap: it skips the preference, watch-history and network checks, then logs
     * cpsp for items that are not ads.
     */
    public void clickPlayCurrentVideo() {
        if (previewable()) {
            stopAllPayingVideo();
            playVideo(true);
            if (mCurVideo != null) {
                if (!isPlayAd) {
                    Analytics.getInstance().event("cpsp", "wid:" + mCurVideo.wid, "ctag:" + mCurVideo.ctag,
                            "refer:" + ((BaseActivity) getContext()).getRefer());
                }
            }
        }
    }

    /**
     * Returns the recorded state for wid, or 0 when nothing is recorded or the record belongs to
     * another wid.
     */
    @TargetApi(Build.VERSION_CODES.GINGERBREAD) private int getPlayStatus(String wid) {
        return mVideoStatus != null && mVideoStatus.getKey().equals(wid) ? mVideoStatus.getValue() : 0;
    }

    /**
     * Logs ptpu, ptpi or ptpe for wid, depending on whether its preview never started here,
     * started, or finished.
     */
    public void analyticsPlayStatus(String wid) {
        if (previewable()) {
            switch (getPlayStatus(wid)) {
                case 0:
                    Analytics.getInstance().event("ptpu", "wid:" + wid, "refer:" + ((BaseActivity) getContext()).getRefer());
                    break;
                case 1:
                    Analytics.getInstance().event("ptpi", "wid:" + wid, "refer:" + ((BaseActivity) getContext()).getRefer());
                    break;
                case 2:
                    Analytics.getInstance().event("ptpe", "wid:" + wid, "refer:" + ((BaseActivity) getContext()).getRefer());
                    break;
            }
        }
    }

    /**
     * Stops the current preview only when previews are enabled at all.
     */
    public void stopPlayVideo() {
        if (previewable()) {
            stopAllPayingVideo();
        }
    }

    /**
     * Stores the choice, logs the change as from/to flags (1 is muted, 0 is not), and applies it
     * to the playing view, which is the container's first child.
     */
    private void setVideoMute(boolean mute) {
        PrefsUtil.saveBooleanPrefs("flag_pre_view_mute", mute);
        Analytics.getInstance().event("prem", "from:" + (mute ? 0 : 1), "to:" + (mute ? 1 : 0), "refer:" + ((BaseActivity) getContext()).getRefer());
        if (mVideoContainer != null) {
            PreVideoView videoView = (PreVideoView) mVideoContainer.getChildAt(0);
            if (videoView != null) {
                videoView.mute(mute);
            }
        }
    }

    /**
     * Flips the stored mute flag, which defaults to true: when the flag is set it shows ic_mute
     * and unmutes; otherwise it shows ic_unmute and mutes.
     */
    public void toggleMute(ImageView iv) {
        if (PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true)) {
            iv.setImageResource(R.drawable.ic_mute);
            setVideoMute(false);
        } else {
            iv.setImageResource(R.drawable.ic_unmute);
            setVideoMute(true);
        }
    }

    /**
     * Stops the view's preview download and playback before taking it out of the container; a
     * container without children is left alone.
     */
    private void releaseCurrentVideoView() {
        ViewGroup container = getVideoContainer(mCurrentVideoTag);
        if (container != null && container.getChildCount() > 0) {
            PreVideoView videoView = (PreVideoView) container.getChildAt(0);
            if (videoView != null) {
                videoView.stopDownload();
                videoView.stopPlayback();
            }
            container.removeAllViews();
        }
    }

    /**
     * Controls and containers are found by tags built from the row position, so a lookup finds
     * them only while that row is laid out.
     */
    private VideoCtrlAttribute getVideoCtrlAttr(int tag) {
        return (VideoCtrlAttribute) findViewWithTag("vd_ctrl_attr_tag" + tag);
    }

    private synchronized ViewGroup getVideoContainer(int tag) {
        return (ViewGroup) findViewWithTag("vd_container_tag" + tag);
    }

    /**
     * True when the hosting BaseActivity shows a visible play_controller view; the scroll
     * callbacks skip autoplay while it does.
     */
    public boolean isPlayerShow() {
        ViewGroup container = (ViewGroup) ((BaseActivity)getContext()).findViewById(android.R.id.content);
        View player = container.findViewById(R.id.play_controller);
        if (player != null &&  player.getVisibility() == View.VISIBLE) {
            return true;
        }
        return false;
    }

    /**
     * Builds a full-size, centered PreVideoView with this list as its error, prepared and
     * completion listener. It marks the row's controls as loading, forwards download progress to
     * them and starts opening the video.
     */
    private View createVideoView(final Video video) {
        RelativeLayout.LayoutParams vp = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        vp.addRule(RelativeLayout.CENTER_IN_PARENT);
        PreVideoView videoView = new PreVideoView(getContext());
        videoView.setLayoutParams(vp);
        videoView.setOnErrorListener(this);
        videoView.setOnPreparedListener(this);
        videoView.setOnCompletionListener(this);
        final VideoCtrlAttribute videoCtrl = getVideoCtrlAttr(mCurrentVideoTag);
        if (videoCtrl != null) {
            videoCtrl.setPlayAd(isPlayAd);
            videoCtrl.previewBegin();
        }
        videoView.setOnReceiveProgress(new PreviewDownloader.OnRreviewDownloadProgress() {
            @Override
            public void onProgress(int progress) {
                if (videoCtrl != null)
                    videoCtrl.updateLoadingProgress(progress);
            }
        });
        // Set just before openVideo so that onPrepared measures the load time.
        mStartLoadPre = System.currentTimeMillis();
        videoView.openVideo(video);
        return videoView;
    }
}
