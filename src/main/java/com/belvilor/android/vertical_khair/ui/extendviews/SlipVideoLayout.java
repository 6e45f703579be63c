/*
 * A RelativeLayout that lets its header child be dragged between a full-width position at the top
 * and a shrunken position near the bottom, and sideways once it is shrunk, using a ViewDragHelper.
 * Touch events pass through onInterceptTouchEvent and onTouchEvent into the helper. The helper's
 * callback stores the header's top and left, recomputes both offsets, resizes the header and
 * requests a layout that places it from those stored values. When the helper goes idle, the
 * callback settles the expanded or collapsed state, notifies the listener, sets the activity's
 * orientation and may stop playback. setPlayFragment must be called before onTouchEvent or
 * minimize runs.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.os.Parcel;
import android.os.Parcelable;
import android.support.v4.view.MotionEventCompat;
import android.support.v4.view.ViewCompat;
import android.support.v4.widget.ViewDragHelper;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.widget.RelativeLayout;

import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.widget.PlayView;

public class SlipVideoLayout extends RelativeLayout{
	
	/**
	 * Last settled position of the header; isSmallStatus reports COLLAPSED.
	 */
	private enum SlideState {
        EXPANDED,
        COLLAPSED
    }

	/**
	* Listener for monitoring events about sliding panes.
	*/
	public interface PanelSlideListener {
	    /**
	     * Called when a sliding pane's position changes.
	     * @param panel The child view that was moved
	     * @param slideOffset The new offset of this sliding pane within its range, from 0-1
	     */
	    public void onPanelSlide(View panel, float slideOffset);
	
	    /**
	     * Called when a sliding pane becomes fully expanded.
	     * @param panel The expanded pane
	     */
	    public void onPanelExpanded(View panel);
	
	    /**
	     * Called when a sliding panel becomes anchored.
	     * @param panel The anchored pane
	     */
	    public void onPanelAnchored(View panel);
	
	    /**
	     * Called when a sliding panel becomes fully collapsed.
	     * @param panel The collapsed pane
	     */
	    public void onPanelCollapsed(View panel);
	}
	
	/**
	 * Coordinates of the last down event, recorded in onInterceptTouchEvent; onTouchEvent measures
	 * tap distance from them, and the idle handler compares the Y value to half the screen height.
	 */
	private float mInitialMotionX;
	
	private float mInitialMotionY;

	/**
     * The child view that can be dragged.
     */
	private RelativeLayout mHeaderView;

    /**
     * Supplies the play mode, aspect ratio and player used for drag permission, sizing and
     * stopping playback.
     */
    private PlayView mPlayFragment;
	
    /**
     * Layout height minus header height, recomputed on every onLayout; mVerticalDragOffset is the
     * header top divided by it.
     */
    private int mVerticalDragRange;

    /**
     * Layout width minus header width; mHorizontalDragOffset is the header left divided by it.
     */
    private int mHorizontalDragRange;
    /**
     * Vertical offset of the panel within its drag range, 0 expanded, 1 collapsed
     */
    private float mVerticalDragOffset;

    /**
     * When the header is fully collapsed and this is above 0.5, the idle handler stops playback.
     */
    private float mHorizontalDragOffset;
    
    /**
     * Set when a release falls within touch slop while fully expanded. The next down then cancels
     * the drag helper instead of hit-testing, until a move of more than 10 px right or down clears
     * it.
     */
    private boolean isTapTouch;
    
    /**
     * When false, touch handling falls back to RelativeLayout, and maximize and minimize do not
     * slide.
     */
    private boolean isEnable = true;

    /**
     * Sensitivity 0.5; drives both finger drags and the animated slides started by smoothSlideTo.
     */
    private final ViewDragHelper mDragHelper;

    /**
     * Stores whether or not the pane was expanded the last time it was slideable.
     * If expand/collapse operations are invoked this state is modified. Used by
     * instance state save/restore.
     */
    private SlideState mSlideState = SlideState.EXPANDED;
    
    private PanelSlideListener mSlideListener;

    private Activity mActivity;
    
    public boolean isSmallStatus(){
    	return mSlideState == SlideState.COLLAPSED;
    }
    
    public void enable(boolean enable){
    	isEnable = enable;
    }
    
    /**
     * Finger drags reach the drag helper only while the play mode equals 1; taps are still handled
     * in other modes.
     */
    public boolean enableDrag(){
    	return mPlayFragment.getPlayMode() == 1;
    }
    
    public RelativeLayout getHeaderLayout(){
    	return mHeaderView;
    }
    
    public void setPanelSlideListener(PanelSlideListener listener){
    	mSlideListener = listener;
    }
    
    public SlipVideoLayout(Context context){
        this (context, null);
    }

    public SlipVideoLayout(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }
    
    public SlipVideoLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        // The cast requires an Activity context; any other context throws ClassCastException here.
        mActivity = (Activity) context;
        mDragHelper = ViewDragHelper.create(this, 0.5f, new DragHelperCallback());
		mDragHelper.abort();
    }
    
    @Override
    protected void onAttachedToWindow() {
    	super.onAttachedToWindow();
    }
    
    @Override
    protected void onDetachedFromWindow() {
    	super.onDetachedFromWindow();
    }
    
    private void analyticsToSmallWin(int type){
    	// Logs under a fixed category with the label "slip:" plus the type; onViewReleased passes
    	// 1 when it settles toward the small position.
    	Analytics.getInstance().event("psw", "slip:"+type);
    }
    
    @Override
    protected Parcelable onSaveInstanceState() {
        // Only mSlideState is saved with the superclass state; drag offsets and header coordinates
        // are not.
        Parcelable superState = super.onSaveInstanceState();
        SavedState ss = new SavedState(superState);
        ss.mSlideState = mSlideState;
        return ss;
    }

    @Override
    protected void onRestoreInstanceState(Parcelable state) {
        // The cast assumes the state was produced by onSaveInstanceState above.
        SavedState ss = (SavedState) state;
        super.onRestoreInstanceState(ss.getSuperState());
        mSlideState = ss.mSlideState;
    }

    @Override
    protected void onFinishInflate() {
        // Find sliding panel
    	mHeaderView = (RelativeLayout)findViewById(R.id.v_video_header);
    }

    public void setPlayFragment(PlayView playFragment){
    	mPlayFragment = playFragment;
    }
    
    public void maximize(){
    	// The state becomes EXPANDED at once, so when the slide ends the idle handler finds it
    	// already EXPANDED and does not call onPanelExpanded.
    	if(isEnable) {
    		smoothSlideTo(0);
            mSlideState = SlipVideoLayout.SlideState.EXPANDED;
    	}
    }
    public void minimize() {
    	// After completion, only the orientation changes and the header stays where it is.
    	// Otherwise, when enabled, the header slides small, is marked COLLAPSED at once and
    	// portrait is forced.
    	if(mPlayFragment.isComplition()){
    		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    	}else{
    		if(isEnable){
    			smoothSlideTo(1);
	    		mSlideState = SlipVideoLayout.SlideState.COLLAPSED;
	    		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    		}	
    	}
    }

	/*slideOffset 为1时缩为小窗，为0时展开*/
    private boolean smoothSlideTo(float slideOffset) {
        final int topBound = getPaddingTop();
        int y = 0;
        // Collapsing leaves a fixed fraction of the full header height (aspect ratio × screen
        // width) above the bottom edge. With height 1920, ratio 0.5625 and width 1080:
        // 0.5454…×607.5 ≈ 331, so y = 1589.
        if (slideOffset == 1) {
                y = getHeight() - (int) (0.5454545454545454 * (mPlayFragment.getAspectRatio() * ScreenUtil.getScreenWidth(mActivity)));
        } else {
            // Other offsets map linearly over the vertical range from the top padding; maximize
            // passes 0, which gives y = paddingTop.
            y = (int) (topBound + mVerticalDragRange * slideOffset);
        }
        // Returns true while motion remains; the invalidate leads to computeScroll, which keeps
        // the animation stepping. Left is always 0.
        if (mDragHelper.smoothSlideViewTo(mHeaderView, 0, y)) {
            postInvalidateOnAnimation();
            return true;
        }
        return false;
    }
    
    @Override
    public void computeScroll() {
        // Moves the settle animation one frame per draw and reposts until it finishes; each step
        // fires onViewPositionChanged, so animated slides resize the header just as drags do.
        if (mDragHelper.continueSettling(true)) {
            postInvalidateOnAnimation();
        }
    }
    
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Intercepts when the superclass does, or when a down lands on the header, so the header's
        // children do not receive those gestures.
        boolean interceptTap = false;
        if(!isEnable){
    		return super.onInterceptTouchEvent(ev);
    	}
        
        final int action = MotionEventCompat.getActionMasked(ev);

        final float x = ev.getX();
        final float y = ev.getY();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mInitialMotionX = x;
                mInitialMotionY = y;
               
                if(!isTapTouch){
                	interceptTap = isDragViewUnder((int) x, (int) y);
                }else{
                	mDragHelper.cancel();
                }
                
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                float slopX = x - mInitialMotionX;
                float slopY = y - mInitialMotionY;
                // Only positive deltas count. A move over 10 px right or down ends tap mode and
                // hit-tests again; left or up moves never do.
                if((slopX > 10) || (slopY > 10)){
                	if(isTapTouch){
	                	isTapTouch = false;
	                	interceptTap = isDragViewUnder((int) x, (int) y);
	                }
                }
                break;
            }
        }
        return super.onInterceptTouchEvent(ev) || interceptTap;
    }
    
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
    	if(!isEnable){
    		return super.onTouchEvent(ev);
    	}
    	
        // The helper gets every event here, because interception does not consult it.
        if(enableDrag()){
        	mDragHelper.processTouchEvent(ev); 
        }
       
        final int action = ev.getAction();
        final float x = ev.getX();
        final float y = ev.getY();
        boolean wantTouchEvents = true;

        switch (action & MotionEvent.ACTION_MASK) {
            case MotionEvent.ACTION_DOWN: {
                //只处理按在mHeaderView上的事件
                wantTouchEvents = isDragViewUnder((int) x, (int) y);
                break;
            }

            case MotionEvent.ACTION_UP: {
                final float dx = x - mInitialMotionX;
                final float dy = y - mInitialMotionY;
                final int slop = mDragHelper.getTouchSlop();
                
                // A tap means the release is within slop of the down point: slop 8 with dx 3 and
                // dy 4 gives 25 < 64. At full expansion the tap goes to RelativeLayout; at any
                // other offset it stops playback.
                if(dx*dx + dy*dy < slop*slop){
                	if(mVerticalDragOffset == 0){		
                		isTapTouch = true;
                		wantTouchEvents =  super.onTouchEvent(ev);
                	}else{
                		mPlayFragment.getVideoView().getCurrentPosition();
                		mPlayFragment.getPlayer().stopPlayVideo(true);
                	}
                }
                break;
            }
        }

        return wantTouchEvents;
    }

    /**
     * Adds this layout's screen origin to the layout-relative point, then tests it against the
     * header's screen rectangle, excluding the right and bottom edges.
     */
    private boolean isDragViewUnder(int x, int y) {
        int[] viewLocation = new int[2];
        mHeaderView.getLocationOnScreen(viewLocation);
        int[] parentLocation = new int[2];
        getLocationOnScreen(parentLocation);
        int screenX = parentLocation[0] + x;
        int screenY = parentLocation[1] + y;
        return screenX >= viewLocation[0] && screenX < viewLocation[0] + mHeaderView.getMeasuredWidth() &&
                screenY >= viewLocation[1] && screenY < viewLocation[1] + mHeaderView.getMeasuredHeight();
    }

    /**
     * Takes screen coordinates directly and, unlike isDragViewUnder, includes the right and bottom
     * edges.
     */
    private boolean isViewUnder(View view, int x, int y) {
        int[] viewLocation = new int[2];
        view.getLocationOnScreen(viewLocation);
        return x >= viewLocation[0] && x <= viewLocation[0] + view.getMeasuredWidth() &&
                y >= viewLocation[1] && y <= viewLocation[1] + view.getMeasuredHeight();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int layoutHeight = 0;
        // Children are measured from their own layout params, and this layout takes the spec sizes
        // regardless of child sizes.
        measureChildren(widthMeasureSpec, heightMeasureSpec);
        int maxLayoutWidth = 0;
        maxLayoutWidth = MeasureSpec.getSize(widthMeasureSpec);
        layoutHeight = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(resolveSizeAndState(maxLayoutWidth, widthMeasureSpec, 0), resolveSizeAndState(layoutHeight, heightMeasureSpec, 0));
    }
    
    /**
     * UNSPECIFIED keeps size, AT_MOST caps it at the spec and flags it as too small (spec 500 with
     * size 600 gives 500 plus the flag), and EXACTLY takes the spec.
     */
    public static int resolveSizeAndState(int size, int measureSpec, int childMeasuredState) {
        int result = size;
        int specMode = MeasureSpec.getMode(measureSpec);
        int specSize =  MeasureSpec.getSize(measureSpec);
        switch (specMode) {
        case MeasureSpec.UNSPECIFIED:
            result = size;
            break;
        case MeasureSpec.AT_MOST:
            if (specSize < size) {
                result = specSize | MEASURED_STATE_TOO_SMALL; 	//0x01000000
            } else {
                result = size;
            }
            break;
        case MeasureSpec.EXACTLY:
            result = specSize;
            break;
        }
        return result | (childMeasuredState&MEASURED_STATE_MASK);	//0xff000000
    }
    
    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int paddingLeft = 0;
        int layoutHeight = getHeight();
        // Both ranges are recomputed from the current sizes, because each drag step changes the
        // header's size.
        mVerticalDragRange = layoutHeight - mHeaderView.getMeasuredHeight();
        mHorizontalDragRange = getWidth() - mHeaderView.getMeasuredWidth();

        // Unless the header is fully collapsed, it goes at the left edge at mTop. At offset 1 it
        // is pinned to the bottom at mLeft, so it can sit to the right.
        if(mVerticalDragOffset != 1){
            mHeaderView.layout(paddingLeft, mTop, paddingLeft + mHeaderView.getMeasuredWidth(), mTop + mHeaderView.getMeasuredHeight());
        }else{
            mHeaderView.layout(mLeft, layoutHeight-mHeaderView.getMeasuredHeight(), mLeft + mHeaderView.getMeasuredWidth(), layoutHeight);
        }

    }

    /**
     * Last header top and left reported by the drag callback, so each layout pass keeps the
     * dragged position.
     */
    private int mTop;

    private int mLeft;

    private void onPanelDragged(int newTop, int newLeft) {
        final int topBound = getPaddingTop();
        final int leftBound = getPaddingLeft();
        // With top padding 0, range 1200 and top 600, the offset is 0.5. A range of 0 yields
        // infinity or NaN, not an exception.
        mVerticalDragOffset = (float) (newTop-topBound) / mVerticalDragRange;
        mHorizontalDragOffset = (float) (newLeft-leftBound) / mHorizontalDragRange;
        dispatchOnPanelSlide(mHeaderView);
    }
    
    private void dispatchOnPanelSlide(View panel) {
        if (mSlideListener != null) {
            // Only the vertical offset is reported.
            mSlideListener.onPanelSlide(panel, mVerticalDragOffset);
        }
    }

    private void dispatchOnPanelExpanded(View panel) {
        if (mSlideListener != null) {
            mSlideListener.onPanelExpanded(panel);
        }
        // Sent even when no listener is set.
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    private void dispatchOnPanelCollapsed(View panel) {
        if (mSlideListener != null) {
            mSlideListener.onPanelCollapsed(panel);
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }

    private void dispatchOnPanelAnchored(View panel) {
        if (mSlideListener != null) {
            mSlideListener.onPanelAnchored(panel);
        }
        sendAccessibilityEvent(AccessibilityEvent.TYPE_WINDOW_STATE_CHANGED);
    }
    
    /**
     * Stores mSlideState in the parcel by its enum name; an unknown name on read falls back to
     * COLLAPSED.
     */
    private static class SavedState extends BaseSavedState {
        SlideState mSlideState;

        SavedState(Parcelable superState) {
            super(superState);
        }

        private SavedState(Parcel in) {
            super(in);
            try {
                mSlideState = Enum.valueOf(SlideState.class, in.readString());
            } catch (IllegalArgumentException e) {
                mSlideState = SlideState.COLLAPSED;
            }
        }

        @Override
        public void writeToParcel(Parcel out, int flags) {
            super.writeToParcel(out, flags);
            out.writeString(mSlideState.toString());
        }

        public static final Parcelable.Creator<SavedState> CREATOR = new Parcelable.Creator<SavedState>() {
            @Override
            public SavedState createFromParcel(Parcel in) {
                return new SavedState(in);
            }

            @Override
            public SavedState[] newArray(int size) {
                return new SavedState[size];
            }
        };
    }
    
    /**
     * Only the header can be captured, and both axes are clamped inside the layout. Each move
     * updates the offsets, the header size and the layout.
     */
    private class DragHelperCallback extends ViewDragHelper.Callback {

        @Override
        public boolean tryCaptureView(View child, int pointerId) {
									
        	return child == mHeaderView;
        }
        
        @Override
        public void onViewCaptured(View capturedChild, int activePointerId) {
        	super.onViewCaptured(capturedChild, activePointerId);
        }

        @Override
        public void onViewPositionChanged(View changedView, int left, int top,
        		int dx, int dy) {
        	mTop = top;
        	mLeft = left;
        	onPanelDragged(top, left);	
        	
        	// Scale is 1 − offset/2.2, so at offset 0.5 the header is about 0.773 of the screen
        	// width wide, and its height is the same fraction of width × aspect ratio. At exactly
        	// offset 1 the size is left unchanged.
        	if(CommonUtil.hasHoneycomb() && (mVerticalDragOffset!=1)){
        		LayoutParams lp = (LayoutParams) mHeaderView.getLayoutParams(); 
                lp.width = (int) ((1.0 - mVerticalDragOffset/2.2)*ScreenUtil.getScreenWidth(mActivity));
                lp.height = (int) ((1.0 - mVerticalDragOffset/2.2)*(mPlayFragment.getAspectRatio()*ScreenUtil.getScreenWidth(mActivity))); 
            	mHeaderView.setLayoutParams(lp);
        	}
            // Needed so onLayout places the header at the new mTop and mLeft with its new size.
            requestLayout();
        }

        @Override
        public void onViewReleased(View releasedChild, float xvel, float yvel) {
        	int top = getPaddingTop();
            int left = getPaddingLeft();
            
            	// Goes small when moving downward, or with no vertical velocity when past half the
            	// range; upward flings return to the top padding.
            	if (yvel > 0 || (yvel == 0 && mVerticalDragOffset > 0.5f)) {
                    top += getHeight() - (int) (0.5454545454545454 *(mPlayFragment.getAspectRatio()*ScreenUtil.getScreenWidth(mActivity)));
                    analyticsToSmallWin(1);
                }
            
        	// Left is used only when the header is already exactly collapsed; otherwise it settles
        	// at x 0.
        	if(xvel> 0 || (xvel == 0 && mHorizontalDragOffset >0.5f)){
        		left += mHorizontalDragRange;
        	}
        	mDragHelper.settleCapturedViewAt(mVerticalDragOffset == 1 ? left : 0, top);
            invalidate();
            
        }
        
        @Override
        public int getViewVerticalDragRange(View child) {
        	
            // The helper checks touch slop only on an axis whose range is above 0.
            return mVerticalDragRange;
        }
        
        @Override
        public int getViewHorizontalDragRange(View child) {
        	return mHorizontalDragRange;
        }

        @Override
        public int clampViewPositionVertical(View child, int top, int dy) {
            final int topBound = getPaddingTop();
            // Keeps the top between the top padding and the height minus the header height and the
            // header's own bottom padding.
            final int bottomBound = getHeight() - mHeaderView.getMeasuredHeight() - mHeaderView.getPaddingBottom();
            return Math.min(Math.max(top, topBound), bottomBound);
        }
        
        @Override
        public int clampViewPositionHorizontal(View child, int left, int dx){
        	final int leftBound = getPaddingLeft();
        	final int rightBound = getWidth() - mHeaderView.getMeasuredWidth();
        	// Keeps left between the left padding and the width left beside the header.
        	return Math.min(Math.max(left, leftBound), rightBound);
        }

        @Override
        public void onViewDragStateChanged(int state) {
            switch (state) {
                // Only the end of a drag or settle is handled.
                case ViewDragHelper.STATE_IDLE: 
                    // At offset exactly 0, a down below half the screen height unlocks sensor
                    // orientation. Expanded is dispatched once per change, while any other offset
                    // counts as collapsed and forces portrait.
                    if (mVerticalDragOffset == 0) {   
                    	if(mInitialMotionY>ScreenUtil.getScreenHeight(mActivity)/2){
                    		mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_SENSOR);
                    	}
                        if(mSlideState != SlideState.EXPANDED){
                        	 dispatchOnPanelExpanded(mHeaderView);
                             mSlideState = SlideState.EXPANDED;
                        }
                    } else {
                        if(mSlideState != SlideState.COLLAPSED){
                            mActivity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                            dispatchOnPanelCollapsed(mHeaderView);
                            mSlideState = SlideState.COLLAPSED;
                        }
                    }
                    // Collapsed and more than halfway right stops playback.
                    if(mVerticalDragOffset == 1 && SlipVideoLayout.this.mHorizontalDragOffset > 0.5f){
                		SlipVideoLayout.this.mPlayFragment.getPlayer().stopPlayVideo(true);
                	}
                    break;
            }
        }

        
    }

}
