/*
 * Overlay on the video that turns drag gestures and hardware volume keys into changes of music
 * volume, window brightness and playback position, each shown in a short-lived indicator panel.
 * Touches go to CommonGestures, which calls mTouchListener. onGestureBegin captures baseline
 * brightness and volume, slides adjust relative to them, and onGestureEnd seeks once if a
 * horizontal slide set a new position. setPlayHelper must be called before any touch or key event
 * arrives, since both handlers read mPlayer. The show helpers make one panel visible and hide the
 * other two; delayed handler messages hide the volume and timing panels.
 */
package com.belvilor.android.vertical_khair.player;

import android.app.Activity;
import android.content.Context;
import android.media.AudioManager;
import android.os.Handler;
import android.os.Message;
import android.util.AttributeSet;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.player.mc.VideoController;

import io.vov.vitamio.utils.StringUtils;

import java.text.NumberFormat;

public class PlayController extends RelativeLayout {

    /**
     * what codes of the handler messages that hide each indicator panel.
     */
    private static final int MSG_HIDE_OPERATION_VOLLUM = 3000;
    private static final int MSG_HIDE_OPERATION_TIMING = 3001;
    private static final int MSG_HIDE_OPERATION_BRIGHTNESS = 3002;

    private TextView tv_drag_time;
    private ImageView iv_drag_forward;
    private ImageView iv_drag_back;
    private LinearLayout ll_timing;
    private TextView tv_brightness_percent;
    private ImageView iv_brightness;
    private LinearLayout ll_brightness;
    private TextView tv_volume_percent;
    private ImageView iv_volume;
    private LinearLayout ll_volume_center;

    private AudioManager mAM;
    private int mMaxVolume;
    private Activity mContext;
    private Player mPlayer;
    private long mNewPosition;
    private Handler mHandler;
    /**
     * Baseline volume; slides add their offset to it, so volume does not accumulate across move
     * events.
     */
    private int mVolume = 0;
    /**
     * Baseline brightness kept within 0.01 to 1 once a gesture has begun.
     */
    private float mBrightness = 0.01f;
    /**
     * Set by a horizontal slide and cleared in onGestureEnd, so each gesture seeks at most once.
     */
    private boolean mPositionChanged = false;

    private CommonGestures mGestures;

    public PlayController(Context context) {
        super(context);
        init(context);
    }

    public PlayController(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * 初始化视图按钮
     */
    private void init(Context context) {
        // The context must be an Activity, since brightness is changed through its window.
        mContext = (Activity) context;
        mHandler = new MHandler();
        LayoutInflater.from(mContext).inflate(R.layout.include_play_controller, this);

        tv_drag_time = (TextView) findViewById(R.id.tv_drag_time);
        iv_drag_forward = (ImageView) findViewById(R.id.iv_drag_forward);
        iv_drag_back = (ImageView) findViewById(R.id.iv_drag_back);
        ll_timing = (LinearLayout) findViewById(R.id.ll_timing);

        tv_brightness_percent = (TextView) findViewById(R.id.tv_brightness_percent);
        iv_brightness = (ImageView) findViewById(R.id.iv_brightness);
        ll_brightness = (LinearLayout) findViewById(R.id.ll_brightness);

        tv_volume_percent = (TextView) findViewById(R.id.tv_volume_percent);
        iv_volume = (ImageView) findViewById(R.id.iv_volume);
        ll_volume_center = (LinearLayout) findViewById(R.id.ll_volume_center);

        mAM = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        // Upper bound for volume clamping and the divisor for the volume percentage.
        mMaxVolume = mAM.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        mGestures = new CommonGestures(mContext);
        mGestures.setTouchListener(mTouchListener);
    }

    /**
     * 设置控制器
     *
     * @param player
     */
    public void setPlayHelper(Player player) {
        this.mPlayer = player;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // When locked or in listen mode every touch is consumed so nothing underneath reacts.
        if (mPlayer.getPlayView().isLocked() || mPlayer.getPlayType() == VideoController.Type.LISTEN) {
            return true;
        }

        if (mPlayer.getPlayView().getPlayMode() == 0) {
            // Stops ancestors from intercepting, so the whole drag sequence reaches the gesture
            // detector.
            getParent().requestDisallowInterceptTouchEvent(true);
            mGestures.onTouchEvent(event);
            return true;
        } else {
            return super.onTouchEvent(event);
        }
    }

    @Override
    public boolean dispatchKeyEvent(KeyEvent event) {
        // 当界面锁住时，禁止所有相应
        if (mPlayer.getPlayView().isLocked()) {
            return true;
        }

        //全屏状态下操作
        if (mPlayer.getPlayView().getPlayMode() == 1) {
            return super.dispatchKeyEvent(event);
        }

        int keyCode = event.getKeyCode();
        switch (keyCode) {
            case KeyEvent.KEYCODE_VOLUME_UP://音量上调
            case KeyEvent.KEYCODE_VOLUME_DOWN://音量下调
                // The step starts from the real system level; at 5 of 15, volume up sets 6 and
                // shows 40%.
                mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
                int durect = (keyCode == KeyEvent.KEYCODE_VOLUME_UP ? 1 : -1);
                setVolume(mVolume + durect);
                // Restarting the one-second hide keeps the panel visible while keys are pressed
                // repeatedly.
                mHandler.removeMessages(MSG_HIDE_OPERATION_VOLLUM);
                mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_VOLLUM, 1000);
                break;
            case KeyEvent.KEYCODE_MUTE://静音
                return super.dispatchKeyEvent(event);
            default:
                return super.dispatchKeyEvent(event);
        }
        return true;
    }

    /**
     * 触摸监听器
     */
    private CommonGestures.TouchListener mTouchListener = new CommonGestures.TouchListener() {

        @Override
        public void onSingleTap() {
        }

        @Override
        public void onScale(float scale, int direction) {
        }

        @Override
        public void onRightSlide(float alpha) {
            // alpha is a fraction of the full range; with max 15, alpha 0.2 and baseline 7, the
            // target is 3 + 7 = 10. The local variable shadows the field, hence the qualified
            // read.
            int mVolume = (int) (mMaxVolume * alpha) + PlayController.this.mVolume;
            setVolume(mVolume);
        }

        @Override
        public void onMidVertical() {
        }

        /**
         * 手势开始
         */
        @Override
        public void onGestureBegin() {
            // A negative screenBrightness means the window follows the system setting, so a
            // midpoint of 0.5 is used as the baseline.
            mBrightness = mContext.getWindow().getAttributes().screenBrightness;
            mVolume = mAM.getStreamVolume(AudioManager.STREAM_MUSIC);
            // This value is only used for seeking if a horizontal slide in the same gesture
            // overwrote it and set mPositionChanged.
            mNewPosition = mPlayer.getPlayVideoView().getDuration();

            if (mBrightness <= 0)
                mBrightness = 0.5f;
            if (mBrightness < 0.01f)
                mBrightness = 0.01f;
            if (mVolume < 0)
                mVolume = 0;
        }

        /**
         * 手势结束
         */
        @Override
        public void onGestureEnd() {
            if (mPositionChanged) {
                mPlayer.seekToPos(mNewPosition);
            }
            mPositionChanged = false;
            // Brightness and volume panels vanish at once; the timing panel is left to its delayed
            // hide message.
            ll_brightness.setVisibility(View.GONE);
            ll_volume_center.setVisibility(View.GONE);
        }

        @Override
        public void onLongPress() {
        }

        @Override
        public void onDoubleTap() {
        }

        /**
         * 更新亮度
         */
        @Override
        public void onLeftSlide(float alpha) {
            // setBrightness clamps, and the percentage is read back from the window so the panel
            // shows the clamped value.
            setBrightness(mBrightness + alpha);
            setBrightnessScale(mContext.getWindow().getAttributes().screenBrightness);
        }

        /**
         * 更新播放进度
         */
        @Override
        public void onHorizontalSlide(float percent, boolean isFromLeft) {
            setTimlingScale(percent, isFromLeft);
        }
    };

    /**
     * 设置音量
     */
    private void setVolume(int vol) {
        // Clamps to 0..mMaxVolume; asking for 17 with a maximum of 15 sets 15 and shows 100%.
        if (vol > mMaxVolume) {
            vol = mMaxVolume;
        } else if (vol < 0) {
            vol = 0;
        }
        // Flag 0 changes the level without showing the system volume UI.
        mAM.setStreamVolume(AudioManager.STREAM_MUSIC, vol, 0);
        setVolumeScale((float) vol / mMaxVolume);
    }

    private void setVolumeScale(float alpha) {
        ll_timing.setVisibility(View.GONE);
        ll_brightness.setVisibility(View.GONE);
        ll_volume_center.setVisibility(View.VISIBLE);

        tv_volume_percent.setText(coverPercent(alpha));
        // Only an exact zero switches to the mute icon.
        if (alpha == 0) {
            iv_volume.setImageResource(R.drawable.bg_player_mute);
        } else {
            iv_volume.setImageResource(R.drawable.bg_player_volume);
        }
    }

    /**
     * 设置屏幕亮度
     */
    private void setBrightness(float brightness) {
        WindowManager.LayoutParams lp = mContext.getWindow().getAttributes();
        lp.screenBrightness = brightness;
        // Brightness is clamped to 0.01 through 1.0 before being applied to the window.
        if (lp.screenBrightness > 1.0f) {
            lp.screenBrightness = 1.0f;
        } else if (lp.screenBrightness < 0.01f) {
            lp.screenBrightness = 0.01f;
        }
        mContext.getWindow().setAttributes(lp);
    }

    private void setBrightnessScale(float alpha) {
        ll_timing.setVisibility(View.GONE);
        ll_volume_center.setVisibility(View.GONE);
        ll_brightness.setVisibility(View.VISIBLE);
        tv_brightness_percent.setText(coverPercent(alpha));
        // The darkness icon appears only at the clamped minimum.
        if (alpha <= 0.01f) {
            iv_brightness.setImageResource(R.drawable.bg_player_darkness);
        } else {
            iv_brightness.setImageResource(R.drawable.bg_player_brightness);
        }
    }

    /**
     * 设置时间轴
     */
    private void setTimlingScale(float alpha, boolean isFromLeft) {
        long duration = mPlayer.getPlayVideoView().getDuration();
        long current = mPlayer.getPlayVideoView().getCurrentPosition();
        // The offset is a fraction of the whole duration added to the current position; duration
        // 600000, current 100000, alpha 0.1 gives 160000. Targets past the end are ignored and the
        // last accepted target stays.
        long delta = (long) (duration * alpha);
        long newPosition = current + delta;
        if (newPosition <= duration) {
            mNewPosition = newPosition;
            mPositionChanged = true;

            ll_brightness.setVisibility(View.GONE);
            ll_volume_center.setVisibility(View.GONE);
            ll_timing.setVisibility(View.VISIBLE);

            // Shows zero while the current position is still zero, otherwise the pending target.
            tv_drag_time.setText(StringUtils.generateTime(Math.abs(current == 0 ? 0
                    : mNewPosition)));
            // A slide from the left shows the forward arrow, otherwise the back arrow.
            iv_drag_back.setVisibility(isFromLeft ? View.GONE : View.VISIBLE);
            iv_drag_forward.setVisibility(isFromLeft ? View.VISIBLE : View.GONE);

            mHandler.removeMessages(MSG_HIDE_OPERATION_TIMING);
            // Each accepted move pushes the timing panel's hide back by 500 ms.
            mHandler.sendEmptyMessageDelayed(MSG_HIDE_OPERATION_TIMING, 500);
        }
    }

    /**
     * Handler built with no looper argument, so it posts to the looper of the thread that
     * constructed this view.
     */
    private class MHandler extends Handler {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_HIDE_OPERATION_VOLLUM:
                    ll_volume_center.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_OPERATION_BRIGHTNESS:
                    ll_brightness.setVisibility(View.GONE);
                    break;
                case MSG_HIDE_OPERATION_TIMING:
                    ll_timing.setVisibility(View.GONE);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Formats a 0..1 fraction as a whole percent in the default locale, e.g. 0.456 becomes 46%.
     */
    private String coverPercent(float scale) {
        NumberFormat nf = NumberFormat.getPercentInstance();
        nf.setMaximumFractionDigits(0);
        return nf.format(scale);
    }
}
