/*
 * A two-state slide switch drawn from three bitmaps: an on background, an off background and a
 * slider painted over them. While a finger is down, mIsOnSlip is set and mCurrentX follows the
 * finger, so onDraw centres the slider under it. On release, the state comes from which half of
 * the track the finger left, and the listener hears only of a real change. setChecked sets the
 * state from code, and each touch ends in invalidate() so onDraw recomputes everything from these
 * fields.
 */
package com.belvilor.android.vertical_khair.ui.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.belvilor.android.vertical_khair.R;

public class SlipButton extends View implements View.OnTouchListener {

    private boolean mCurrentStats; // 开关的当前状态
    /**
     * True from an ACTION_DOWN inside the track until ACTION_UP or ACTION_CANCEL; while set,
     * onDraw follows mCurrentX instead of the stored state.
     */
    private boolean mIsOnSlip = false;
    private float mCurrentX; // 手指移动过程中所在的点
    /**
     * Set by setChecked(true); the next onDraw moves mCurrentX to the track middle once and clears
     * it.
     */
    private boolean flag;
    private Bitmap mBgOn, mBgOff, mBgSlip;
    /**
     * mOn sits at the left edge and is used when the state is false; mOff sits at the right end of
     * the off background and is used when it is true. Only their left edges are read.
     */
    private Rect mOn, mOff;
    private OnChangedListener mChangeListener;

    public SlipButton(Context context) {
        super(context);
        init();
    }

    public SlipButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    /**
     * The bitmaps must be decoded before the rectangles are built, because both rectangles take
     * the slider's size.
     */
    private void init() {
        // 加载开关图片
        mBgOn = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sb_on);
        mBgOff = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sb_off);
        mBgSlip = BitmapFactory.decodeResource(getResources(), R.drawable.bg_sb_alpha);

        mOn = new Rect(0, 0, mBgSlip.getWidth(), mBgSlip.getHeight());
        // E.g. an off background 100 wide and a slider 40 wide give a rectangle spanning 60 to
        // 100.
        mOff = new Rect(mBgOff.getWidth() - mBgSlip.getWidth(), 0, mBgOff.getWidth(), mBgSlip.getHeight());

        setOnTouchListener(this);
    }

    public boolean getCurrentState() {
        return mCurrentStats;
    }

    /**
     * Unlike a touch release, this notifies the listener even when the state does not change,
     * passing this view.
     */
    public void setChecked(boolean checked) {
        if (checked) {
            flag = true;
            mCurrentStats = true;
            // Half the track width puts mCurrentX on the on side of onDraw's midpoint test; 0 puts
            // it on the off side.
            mCurrentX = mBgOn.getWidth() / 2;

        } else {
            flag = false;
            mCurrentStats = false;
            mCurrentX = 0;
        }
        invalidate();
        if (mChangeListener != null) {
            mChangeListener.onChanged(SlipButton.this, mCurrentStats);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        Matrix matrix = new Matrix();
        Paint paint = new Paint();
        float left;

        // Applies a pending setChecked(true) once, so later touch positions are not overwritten.
        if (flag) {
            mCurrentX = mBgOn.getWidth() / 2;
            flag = false;
        }

        // 画出背景
        if (mCurrentX < (mBgOn.getWidth() / 2)) {
            // Off is drawn while mCurrentX is below the integer half width; e.g. width 100
            // switches to the on background at 50.
            canvas.drawBitmap(mBgOff, matrix, paint);
        } else {
            canvas.drawBitmap(mBgOn, matrix, paint);
        }

        // 画出手指停留的那块的值
        if (mIsOnSlip) { // 是否是在滑动状态,
            if (mCurrentX >= mBgOn.getWidth()) { // 是否划出指定范围,不能让滑块跑到外头,必须做这个判断
                // E.g. track 100 and slider 40 give 80 here; the clamp below then pulls it back to
                // 60.
                left = mBgOn.getWidth() - mBgSlip.getWidth() / 2;
            } else {
                left = mCurrentX - mBgSlip.getWidth() / 2;
            }
        } else {// 非滑动状态
            if (mCurrentStats) {// 根据当前的开关状态设置滑块的位置
                left = mOff.left;
            } else {
                left = mOn.left;
            }
        }
        // With track 100 and slider 40, left stays within 0 to 60: a finger at 10 (left -10) draws
        // at 0.
        if (left < 0) { // 对左边位置进行异常判断
            left = 0;
        } else if (left > mBgOn.getWidth() - mBgSlip.getWidth()) { // 对右边位置进行异常判断
            left = mBgOn.getWidth() - mBgSlip.getWidth();
        }
        canvas.drawBitmap(mBgSlip, left, 0, paint); // 画出滑块
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A press beyond the on bitmap's width or height returns false, so the listener
                // does not consume it and the switch stays as it was.
                if (event.getX() > mBgOn.getWidth() || event.getY() > mBgOn.getHeight()) {
                    return false;
                }
                mIsOnSlip = true;
                mCurrentX = event.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                mCurrentX = event.getX();
                break;
            case MotionEvent.ACTION_UP:
                mIsOnSlip = false;
                boolean lastChoose = mCurrentStats;
                // The new state comes from the release x, not mCurrentX: on a 100-wide track,
                // releasing at 50 or more turns it on.
                if (event.getX() >= (mBgOn.getWidth() / 2)) {
                    mCurrentStats = true;
                } else {
                    mCurrentStats = false;
                }
                // The listener gets the view that received the touch.
                if (lastChoose != mCurrentStats && mChangeListener != null) {
                    mChangeListener.onChanged(v, mCurrentStats);
                }
                break;
            case MotionEvent.ACTION_CANCEL:
                mIsOnSlip = false;
                // A cancelled gesture snaps back to the current state without notifying the
                // listener.
                mCurrentX = mCurrentStats ? mBgOn.getWidth() / 2 : 0;
                break;
            default:
                break;
        }
        // Every event that gets here, including ignored action types, triggers a redraw and is
        // consumed.
        invalidate();
        return true;
    }

    public void setOnChangedListener(OnChangedListener l) {
        this.mChangeListener = l;
    }

    /**
     * 对开关状态进行监听的接口
     */
    public interface OnChangedListener {
        public void onChanged(View sb, boolean state);
    }

}
