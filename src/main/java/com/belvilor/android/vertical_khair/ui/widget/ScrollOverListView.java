/*
 * Adds a pull-down refresh header and a load-more footer to a ListView. Touch moves in
 * onTouchEvent drive a small state machine kept in mCurrentState, and changeHeaderViewByState
 * switches the header's parts and slides its top padding with UpdateSuccessAnimationRunnable,
 * posted repeatedly to the header's queue. A release past the threshold, or update2RefreshStatus,
 * opens the header and calls OnPullDownListener.onRefresh once; the caller then calls
 * refreshComplete to close it. Reaching the list end when scrolling goes idle, or clicking the
 * footer, calls onMore, guarded by mIsFetchMoreing until loadMoreComplete or loadCompleteMsg
 * clears it. Dragging only works after setShowHeader.
 */
package com.belvilor.android.vertical_khair.ui.widget;

import android.content.Context;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.AbsListView;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.animation.AnimationUtils;

import java.util.ArrayList;
import java.util.List;

public class ScrollOverListView extends ListView implements AbsListView.OnScrollListener {

    /**
     * Values held in mCurrentState: the header is hidden in DONE, follows the finger in
     * PULL_TO_REFRESH and RELEASE_TO_REFRESH, slides open in AUTO_FLING, stays open in REFRESHING
     * and shows the error layout in ERROR.
     */
    public static final int RELEASE_TO_REFRESH = 0;
    public static final int PULL_TO_REFRESH = 1;
    public static final int REFRESHING = 2;
    public static final int DONE = 3;
    public static final int LOADING = 4;
    public static final int ERROR = 5;
    public static final int AUTO_FLING = 6;
    // finger movement is divided by this before it moves the header
    private static final int RATIO = 2;
    /**
     * Milliseconds for the header to slide its full height; shorter slides get a proportional
     * share of this time.
     */
    private static final int UPDATE_SUCCESS_ANIMATION_DURATION = 350;

    /**
     * Rotates the arrow when the pull crosses the release threshold; reverseAnimation turns it
     * back when the finger retreats.
     */
    private RotateAnimation popAnimation;
    private RotateAnimation reverseAnimation;
    /**
     * Set once a drag start point has been recorded for the current gesture while the first row is
     * at the top; cleared on up or cancel.
     */
    private boolean isRecored;
    /**
     * Measured header height, used as the negative top padding that hides the header and as the
     * pull distance needed to reach RELEASE_TO_REFRESH.
     */
    private int headContentHeight;
    /**
     * Set on entering RELEASE_TO_REFRESH so that a later return to PULL_TO_REFRESH plays
     * reverseAnimation; consumed there.
     */
    private boolean isBack;
    /**
     * Local Y of the touch when dragging started; every move measures the pull as current Y minus
     * this.
     */
    private int startY;
    /**
     * First visible position from the last onScroll call; 0 means the pull header row is at the
     * top, the only time a drag start is recorded.
     */
    private int firstItemIndex;
    private RelativeLayout mFooterView;
    private ImageView arrowImageView;
    private ProgressBar progressBar;
    private TextView tipsTextview;
    private ViewGroup headView;
    // footer View
    private TextView mFooterTextView;
    private ProgressBar mFooterLoadingView;
    private OnScrollChangedListener mScrollChangedListener;
    private Context mContext;
    // error
    private TextView mHeadErrorContentTxtView;
    private View mHeadNormalLayout;
    private View mHeadErrorLayout;

    /**
     * True when the last visible item is the last item of the list
     */
    private boolean isScrollEnd;

    private AbsListView.OnScrollListener onScrollListener;

    /**
     * Whether the list can be pulled down to refresh
     */
    private boolean mIsRefreshable = false;
    private OnPullDownListener mOnPullDownListener;
    private boolean mIsFetchMoreing;
    /**
     * Set when a move was used to drag the header, so that after the header collapses to DONE the
     * rest of the gesture is still swallowed; reset on down, up and cancel.
     */
    private boolean mIsOnInterceptTouchEvent;
    /**
     * Arms the onRefresh callback that runs when the REFRESHING slide finishes; set by a release
     * past the threshold or by update2RefreshStatus, and cleared when the callback fires.
     */
    private boolean mCanRefleashAtTime = false;

    /**
     * One of the state constants. Transitions to DONE and REFRESHING are stored only when their
     * slide finishes, so during the slide the old state is still read.
     */
    private volatile int mCurrentState;

    /**
     * Raw screen Y of the last handled touch event.
     */
    private int mLastY;

    /**
     * Every header added through either addHeaderView overload, including the pull header itself;
     * its size turns list positions into data positions in the returnTop methods.
     */
    private List<View> mHeaderViewList = new ArrayList<View>();

    /**
     * The application context is kept for resource lookups, while inflation in init uses the
     * context passed in.
     */
    public ScrollOverListView(Context context) {
        super(context);
        mContext = context.getApplicationContext();
        init(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mContext = context.getApplicationContext();
        init(context);
    }

    public ScrollOverListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        mContext = context.getApplicationContext();
        init(context);

    }

    /**
     * Gives callers the inflated pull header so they can adjust it.
     */
    public View getPullHeaderView() {
        return headView;
    }

    /**
     * Builds the pull header, hides it above the first row, prepares the arrow animations and adds
     * the footer. Because field initialisers run before the constructor body, mHeaderViewList
     * already exists when addHeaderView is called here.
     */
    private void init(Context context) {
        setCacheColorHint(0);
        setFadingEdgeLength(0);
        setVerticalFadingEdgeEnabled(false);
        setHorizontalFadingEdgeEnabled(false);
        setScrollingCacheEnabled(false);
        headView = (ViewGroup) LayoutInflater.from(context).inflate(
                R.layout.pull_down_header, null);

        mHeadNormalLayout = headView.findViewById(R.id.head_contentLayout);
        arrowImageView = (ImageView) headView.findViewById(R.id.head_arrowImageView);
        arrowImageView.setMinimumWidth(70);
        arrowImageView.setMinimumHeight(50);
        mHeadErrorLayout = headView.findViewById(R.id.head_error_layout);
        mHeadErrorContentTxtView = (TextView) headView.findViewById(R.id.head_errorTipsTextView);
        progressBar = (ProgressBar) headView.findViewById(R.id.head_progressBar);
        tipsTextview = (TextView) headView.findViewById(R.id.head_tipsTextView);
        // The header is not laid out yet, so it is measured by hand to learn its height before
        // that height is used to hide it.
        measureView(headView);
        headContentHeight = headView.getMeasuredHeight();
        // A top padding of minus its own height pushes the header content out of view; the touch
        // code and the slide animation move this padding between that value and 0 or beyond.
        headView.setPadding(0, -1 * headContentHeight, 0, 0);
        headView.invalidate();
        // Added as non-selectable, and also recorded in mHeaderViewList through the overridden
        // method.
        addHeaderView(headView, null, false);

        // The list listens to its own scroll to keep firstItemIndex and isScrollEnd current; a
        // later setOnScrollListener call replaces this listener, and those fields would then stop
        // updating.
        setOnScrollListener(this);
        popAnimation = AnimationUtils.createPopAnimation();
        popAnimation.setInterpolator(new LinearInterpolator());
        popAnimation.setDuration(250);
        popAnimation.setFillAfter(true);

        reverseAnimation = AnimationUtils.createReverseAnimation();
        reverseAnimation.setInterpolator(new LinearInterpolator());
        reverseAnimation.setDuration(200);
        reverseAnimation.setFillAfter(true);

        // init FooterView
        initFooterViewAndListView(context);
        // Starts at rest with the header hidden.
        mCurrentState = DONE;
    }

    public boolean isFetchMoreing() {
        return mIsFetchMoreing;
    }

    /**
     * Drives the header from touches. Down records where a drag starts; moves change the state and
     * the header padding; up or cancel either collapses the header or starts the refresh. Drag
     * distance uses the view-relative getY, and mLastY uses getRawY.
     */
    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        final int action = ev.getAction();
        final int y = (int) ev.getRawY();
        cancelLongPress();

        switch (action) {
            case MotionEvent.ACTION_DOWN:
                // A drag start is only recorded when the first row is at the top, so pulling
                // cannot begin from the middle of the list.
                if (firstItemIndex == 0 && !isRecored) {
                    isRecored = true;
                    startY = (int) ev.getY();
                }
                mIsOnInterceptTouchEvent = false;
                mLastY = y;
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // On lift, a partial pull slides the header closed, and a pull past the threshold
                // starts AUTO_FLING and arms the refresh callback. DONE is stored only after its
                // slide, so the second check does not also run in that case.
                if (mCurrentState != REFRESHING && mCurrentState != LOADING) {
                    if (mCurrentState == PULL_TO_REFRESH) {
                        changeHeaderViewByState(DONE);
                    }

                    if (mCurrentState == RELEASE_TO_REFRESH) {
                        changeHeaderViewByState(AUTO_FLING);
                        mCanRefleashAtTime = true;
                    }
                }
                mIsOnInterceptTouchEvent = false;
                isRecored = false;
                isBack = false;

                break;

            // Example with headContentHeight 60 and startY 100: a finger at Y 180 gives 80 / 2 =
            // 40, under 60, so the state stays PULL_TO_REFRESH with padding -60 + 40 = -20; at Y
            // 230, 130 / 2 = 65 reaches 60, giving RELEASE_TO_REFRESH with padding 65 - 60 = 5.
            case MotionEvent.ACTION_MOVE:
                int tempY = (int) ev.getY();
                if (mIsRefreshable) {
                    if (!isRecored && firstItemIndex == 0) {
                        isRecored = true;
                        startY = tempY;
                    }

                    // The checks below run one after another, so a single move can go from DONE to
                    // PULL_TO_REFRESH and move the header in the same event.
                    if (mCurrentState != REFRESHING && mCurrentState != ERROR && mCurrentState != AUTO_FLING
                            && isRecored &&
                            mCurrentState != LOADING) {

                        if (mCurrentState == RELEASE_TO_REFRESH) {
                            setSelection(0);
                            // pushed back up, but the header is still partly shown
                            if (((tempY - startY) / RATIO < headContentHeight)
                                    && (tempY - startY) > 0) {
                                changeHeaderViewByState(PULL_TO_REFRESH);
                            }
                            else if (tempY - startY <= 0) {
                                mCurrentState = DONE;
                                changeHeaderViewByState(DONE);
                            }
                        }

                        if (mCurrentState == PULL_TO_REFRESH) {
                            setSelection(0);

                            // pulled far enough to release for refresh
                            if ((tempY - startY) / RATIO >= headContentHeight) {
                                isBack = true;
                                changeHeaderViewByState(RELEASE_TO_REFRESH);
                            }// pushed back to the top
                            else if (tempY - startY <= 0) {
                                mCurrentState = DONE;
                                changeHeaderViewByState(DONE);
                            }
                        }

                        // start pulling from the resting state
                        if (mCurrentState == DONE) {
                            if (tempY - startY > 0) {
                                changeHeaderViewByState(PULL_TO_REFRESH);
                            }
                        }

                        // move the header with the finger
                        if (mCurrentState == PULL_TO_REFRESH) {
                            mIsOnInterceptTouchEvent = true;
                            headView.setPadding(0, -1 * headContentHeight
                                    + (tempY - startY) / RATIO, 0, 0);
                            // let ListView treat this move as cancelled
                            ev.setAction(MotionEvent.ACTION_CANCEL);
                            return super.onTouchEvent(ev);
                        }

                        if (mCurrentState == RELEASE_TO_REFRESH) {
                            mIsOnInterceptTouchEvent = true;
                            headView
                                    .setPadding(0, (tempY - startY) / RATIO
                                            - headContentHeight, 0, 0);
                            // The move is consumed here without reaching ListView, so the rows
                            // stay still while the header is stretched past its height.
                            return true;
                        }

                        // After a drag pushes the header back to DONE, later moves of the same
                        // gesture are still swallowed so the list does not jump.
                        if (mIsOnInterceptTouchEvent && mCurrentState == DONE) {
                            return true;
                        }
                    }
                }

                // With no child rows the event goes straight to ListView and mLastY is not
                // updated.
                int childCount = getChildCount();
                if (childCount == 0)
                    return super.onTouchEvent(ev);

                break;
        }
        mLastY = y;
        return super.onTouchEvent(ev);
    }

    public boolean isScrollEnd() {
        return isScrollEnd;
    }

    /**
     * Records the first row for drag detection and whether the last row is visible. Example: first
     * 5, visible 10, total 15 gives true; the counts include the header and footer rows.
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem,
                         int visibleItemCount, int totalItemCount) {
        firstItemIndex = firstVisibleItem;
        isScrollEnd = firstVisibleItem + visibleItemCount == totalItemCount;
    }

    /**
     * When scrolling settles at the end a load-more starts, if none is running; the scroll-changed
     * listener is told of every settle.
     */
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && isScrollEnd) {
            onListViewBottomMore();
        }

        if (scrollState == OnScrollListener.SCROLL_STATE_IDLE && mScrollChangedListener != null) {
            mScrollChangedListener.onChanged();
        }
    }

    /**
     * Measures a view that is not attached yet. The width spec comes from an empty unspecified
     * parent spec; the height is exact when the layout params give a positive height, otherwise
     * unspecified so the content decides.
     */
    private void measureView(View child) {
        ViewGroup.LayoutParams p = child.getLayoutParams();
        if (p == null) {
            p = new ViewGroup.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        }
        int childWidthSpec = getChildMeasureSpec(0,
                0, p.width);
        int lpHeight = p.height;
        int childHeightSpec;
        if (lpHeight > 0) {
            childHeightSpec = MeasureSpec.makeMeasureSpec(lpHeight,
                    MeasureSpec.EXACTLY);
        } else {
            childHeightSpec = MeasureSpec.makeMeasureSpec(0,
                    MeasureSpec.UNSPECIFIED);
        }
        child.measure(childWidthSpec, childHeightSpec);
    }

    /**
     * Slides the header closed after a refresh.
     */
    private void onRefreshComplete() {
        changeHeaderViewByState(DONE);
    }

    /**
     * Only place that switches the header between its error and normal layouts, arrow, spinner and
     * tip text. RELEASE_TO_REFRESH, PULL_TO_REFRESH, ERROR and AUTO_FLING store the new state at
     * once; DONE and REFRESHING store it when their slide ends.
     */
    private void changeHeaderViewByState(int targetState) {
        switch (targetState) {
            case RELEASE_TO_REFRESH:
                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);
                arrowImageView.setVisibility(View.VISIBLE);
                progressBar.setVisibility(View.INVISIBLE);
                tipsTextview.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.startAnimation(popAnimation);
                tipsTextview.setText(mContext.getResources().getString(
                        R.string.pull_to_refresh_release_label));

                mCurrentState = targetState;

                break;
            case DONE:
                // Slides from the current padding to the hidden position, for example from 0 to
                // -60, and sets DONE only at the end.
                UpdateSuccessAnimationRunnable animationRunnableDone = new UpdateSuccessAnimationRunnable();
                animationRunnableDone.setAnimationPosition(headView.getPaddingTop(),
                        -headContentHeight);
                animationRunnableDone.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        mHeadErrorLayout.setVisibility(View.INVISIBLE);
                        mHeadNormalLayout.setVisibility(View.VISIBLE);
                        mCurrentState = targetState;
                    }
                });
                headView.post(animationRunnableDone);

                break;
            // Opens the header at once with no slide and shows the error layout.
            case ERROR:
                headView.setPadding(0, 0, 0, 0);
                mHeadErrorLayout.setVisibility(View.VISIBLE);
                mHeadNormalLayout.setVisibility(View.INVISIBLE);
                mCurrentState = targetState;
                break;
            // clearAnimation leaves the arrow unrotated, unless the pull came back from
            // RELEASE_TO_REFRESH, when reverseAnimation plays instead.
            case PULL_TO_REFRESH:
                progressBar.setVisibility(View.INVISIBLE);
                tipsTextview.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.VISIBLE);
                // coming back from release state: turn the arrow back
                if (isBack) {
                    isBack = false;
                    arrowImageView.clearAnimation();
                    arrowImageView.startAnimation(reverseAnimation);
                }
                tipsTextview.setText(mContext.getResources().getString(
                        R.string.pull_to_refresh_pull_label));

                mCurrentState = targetState;
                break;
            // The state is stored before the slide so onTouchEvent ignores moves while the header
            // opens; the slide ends at padding 0 and then enters REFRESHING.
            case AUTO_FLING:
                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.INVISIBLE);
                tipsTextview.setText(mContext.getResources().getString(
                        R.string.pull_to_refresh_refreshing_label));
                mCurrentState = targetState;
                // slide the header fully open, then enter refreshing
                UpdateSuccessAnimationRunnable animationRunnable = new UpdateSuccessAnimationRunnable();
                animationRunnable.setAnimationPosition(headView.getPaddingTop(),
                        0);
                animationRunnable.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        changeHeaderViewByState(REFRESHING);
                    }
                });
                headView.post(animationRunnable);
                break;
            // Slides to padding 0, which after AUTO_FLING is usually reached already and so takes
            // zero time, then fixes the padding and fires onRefresh once if it was armed.
            case REFRESHING:
                mHeadErrorLayout.setVisibility(View.INVISIBLE);
                mHeadNormalLayout.setVisibility(View.VISIBLE);

                progressBar.setVisibility(View.VISIBLE);
                arrowImageView.clearAnimation();
                arrowImageView.setVisibility(View.INVISIBLE);
                tipsTextview.setText(mContext.getResources().getString(
                        R.string.pull_to_refresh_refreshing_label));

                UpdateSuccessAnimationRunnable animationRunnableRefreshing = new UpdateSuccessAnimationRunnable();
                animationRunnableRefreshing.setAnimationPosition(headView.getPaddingTop(), 0);
                animationRunnableRefreshing.setFinishAction(new Runnable() {
                    @Override
                    public void run() {
                        headView.setPadding(0, 0, 0, 0);
                        mCurrentState = targetState;
                        if (mCanRefleashAtTime) {
                            mCanRefleashAtTime = false;
                            if(mOnPullDownListener != null){
                                mOnPullDownListener.onRefresh();
                            }
                        }
                    }
                });
                headView.post(animationRunnableRefreshing);

                break;
        }
    }

    /**
     * Starts a refresh from code, with the same slide as a release. It is ignored while refreshing
     * or showing an error; otherwise it scrolls to the first row and arms the callback.
     */
    public void update2RefreshStatus()
    {
        if (mCurrentState != REFRESHING && mCurrentState != ERROR) {
            setSelection(0);
            mCanRefleashAtTime = true;
            changeHeaderViewByState(AUTO_FLING);
        }
    }

    /**
     * Ends a load-more and leaves a message in the footer in place of the spinner.
     */
    public void loadCompleteMsg(String msg) {
        mIsFetchMoreing = false;
        mFooterView.setVisibility(VISIBLE);
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterLoadingView.setVisibility(INVISIBLE);

        mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
        mFooterTextView.setText(msg);
    }

    /**
     * Shows the error layout with a message for 2000 ms, then slides the header closed.
     */
    private void onRefreshMsg(String msg) {
        changeHeaderViewByState(ERROR);
        mHeadErrorContentTxtView.setText(msg);

        postDelayed(new Runnable() {
            @Override
            public void run() {
                changeHeaderViewByState(DONE);
            }
        }, 2000);

    }

    /**
     * Ends a load-more and restores the footer prompt, hiding the spinner.
     */
    public void loadMoreComplete() {
        mIsFetchMoreing = false;
        mFooterTextView.setVisibility(View.VISIBLE);
        mFooterTextView.setTextColor(mContext.getResources().getColor(R.color.gray));
        mFooterTextView.setText(mContext.getResources().getString(R.string.pull_or_click_load_more));
        mFooterLoadingView.setVisibility(GONE);

    }

    /**
     * Invoke this method when refresh complete
     */
    public void refreshComplete() {
        // The header closes 500 ms later, unless an error message is showing by then, which closes
        // on its own timer.
        postDelayed(new Runnable() {
            @Override
            public void run() {
                if (mCurrentState != ERROR) {
                    onRefreshComplete();
                }
            }
        }, 500);
    }

    /**
     * Set onPullDownListener for onListView callback
     *
     * @param onPullDownListener
     */
    public void setOnPullDownListener(OnPullDownListener onPullDownListener) {
        mOnPullDownListener = onPullDownListener;
    }

    public void setOnScrollChanged(OnScrollChangedListener onScrollChanged){
        mScrollChangedListener = onScrollChanged;
    }

    /**
     * Init footerView
     */
    private void initFooterViewAndListView(Context context) {
        // Builds the footer. A click starts a load-more only when none is running and a listener
        // is set, switching the footer to its spinner; the footer starts hidden.
        mFooterView = (RelativeLayout) LayoutInflater.from(context)
                .inflate(R.layout.pull_down_footer, null);
        mFooterTextView = (TextView) mFooterView
                .findViewById(R.id.pulldown_footer_text);
        mFooterLoadingView = (ProgressBar) mFooterView
                .findViewById(R.id.pulldown_footer_loading);

        mFooterView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mIsFetchMoreing && mOnPullDownListener != null) {
                    mIsFetchMoreing = true;
                    mFooterTextView.setVisibility(View.INVISIBLE);
                    mFooterLoadingView.setVisibility(View.VISIBLE);
                    mOnPullDownListener.onMore();
                }

            }
        });

        addFooterView(mFooterView);

        setHideFooter();
    }

    /**
     * True when fewer data rows are visible than exist. Example: positions 0 to 9 visible, one
     * footer, count 21: last becomes 8, visible 9, total 20, so true.
     */
    private boolean isFillScreenItem() {
        int firstVisiblePosition = getFirstVisiblePosition();
        int lastVisiblePostion = getLastVisiblePosition() - getFooterViewsCount();
        int visibleItemCount = lastVisiblePostion - firstVisiblePosition + 1;
        int totalItemCount = getCount() - getFooterViewsCount();

        return visibleItemCount < totalItemCount;
    }

    /**
     * When scrolled to the end, load more.
     * Returns true if a load was started.
     */
    public boolean onListViewBottomMore() {
        boolean patchFetchMore = false;

        if (!mIsFetchMoreing && mOnPullDownListener != null) {
            mIsFetchMoreing = true;
            mOnPullDownListener.onMore();
            patchFetchMore = true;
        }

        return patchFetchMore;
    }

    /**
     * These toggles only gate dragging in onTouchEvent; update2RefreshStatus still opens the
     * header either way.
     */
    public void setHideHeader() {
        mIsRefreshable = false;
    }

    public void setShowHeader() {
        mIsRefreshable = true;
    }

    /**
     * Besides GONE, a very large negative top padding pushes the footer content out of view.
     */
    public void setHideFooter() {
        mFooterView.setVisibility(View.GONE);
        mFooterTextView.setVisibility(View.INVISIBLE);
        mFooterLoadingView.setVisibility(View.GONE);
        mFooterView.setPadding(0, -10000, 0, 0);
    }

    /**
     * Shows the footer in its loading look, with spinner visible and text hidden.
     */
    public void setShowFooter() {
        mFooterView.setVisibility(View.VISIBLE);
        mFooterView.setPadding(0, 0, 0, 0);
        mFooterTextView.setVisibility(View.INVISIBLE);
        mFooterLoadingView.setVisibility(View.VISIBLE);
    }


    /**
     * Sends the one-argument form through the three-argument override so each header is recorded
     * in mHeaderViewList.
     */
    @Override
    public void addHeaderView(View v) {
        addHeaderView(v, null, true);
    }

    @Override
    public void addHeaderView(View v, Object data, boolean isSelectable) {
        mHeaderViewList.add(v);
        super.addHeaderView(v, data, isSelectable);
    }


    /**
     * Called each time scrolling settles.
     */
    public interface OnScrollChangedListener{
        public void onChanged();
    }

    public interface OnPullDownListener {
        /**
         * call when the dragging is over
         */
        void onRefresh();

        /**
         * call when load more is invoked
         */
        void onMore();
    }

    /**
     * Returns the stored state, which lags the visible header while a DONE or REFRESHING slide
     * runs.
     */
    public int getCurrentState() {
        return mCurrentState;
    }

    /**
     * A copy is kept so dispatchTouchEvent can call the current listener directly.
     */
    @Override
    public void setOnScrollListener(AbsListView.OnScrollListener l) {
        super.setOnScrollListener(l);
        onScrollListener = l;
    }

    /**
     * A real ACTION_CANCEL (not one of the synthetic ones at 0, 0) reports
     * the scroll state as idle to the scroll listener.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        int action = ev.getAction();

        // The synthetic events sent by the returnTop methods sit at (0, 0) and are skipped here,
        // so only real cancels report idle and can start a load-more.
        if (action == MotionEvent.ACTION_CANCEL
                && (ev.getX() != 0 || ev.getY() != 0)) {
            if (onScrollListener != null) {
                onScrollListener.onScrollStateChanged(this, OnScrollListener.SCROLL_STATE_IDLE);
            }

        }

        return super.dispatchTouchEvent(ev);
    }

    /**
     * Smooth to position when scroll over
     *
     * @param scrollOffsetMost
     * @param duration         scroll time
     */
    public void returnTopByPosition(int scrollOffsetMost, int duration, int durationOffset) {
        int headerSize = mHeaderViewList.size();
        int firstVisiblePosition = getFirstVisiblePosition() - headerSize;
        if (firstVisiblePosition + 1 >= 0) {
            final int setSelcetTarget = 0;
            int smoothScrollTarget = firstVisiblePosition > scrollOffsetMost ? firstVisiblePosition - scrollOffsetMost : 0;
            final int scrollDuration = duration;
            smoothScrollToPosition(smoothScrollTarget);

            postDelayed(new Runnable() {

                @Override
                public void run() {
                    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0F, 0F, 0));
                    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0F, 0F, 0));
                    setSelection(setSelcetTarget);
                }
            }, scrollDuration);

            postDelayed(new Runnable() {

                @Override
                public void run() {
                    int offsetPosition = getFirstVisiblePosition() - headerSize;
                    // to make sure that first item in viewport
                    if (offsetPosition > 0) {
                        setSelection(setSelcetTarget);
                    }
                }
            }, scrollDuration + durationOffset);
        }
    }

    /**
     * Uses a 100 ms gap before the second check.
     */
    public void returnTopByPosition(int scrollOffsetMost, int duration) {
        returnTopByPosition(scrollOffsetMost, duration, 100);
    }

    /**
     * Smooth to position with animation
     *
     * @param distance
     * @param duration scroll time
     */
    public void returnTopByDistance(int distance, int duration, int durationOffset) {
        if (distance != 0) {
            int headerSize = mHeaderViewList.size();

            final int setSelcetTarget = 0;
            final int scrollDuration = duration;
            int smoothScrollByDistance = 0 - distance;

            smoothScrollBy(smoothScrollByDistance, scrollDuration);

            postDelayed(new Runnable() {

                @Override
                public void run() {
                    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_CANCEL, 0F, 0F, 0));
                    dispatchTouchEvent(MotionEvent.obtain(SystemClock.uptimeMillis(), SystemClock.uptimeMillis(),
                            MotionEvent.ACTION_UP, 0F, 0F, 0));
                    setSelection(setSelcetTarget);
                }
            }, scrollDuration / 2);

            postDelayed(new Runnable() {

                @Override
                public void run() {

                    int offsetPosition = getFirstVisiblePosition() - headerSize;
                    // to make sure that first item in viewport
                    if (offsetPosition > 0) {
                        setSelection(setSelcetTarget);
                    }
                }
            }, scrollDuration / 2 + durationOffset);
        }
    }

    /**
     * Return to top with animation
     *
     * @param distance offset with crurent location relative to top
     * @param duration scroll time
     */
    public void returnTopByDistance(int distance, int duration) {
        returnTopByDistance(distance, duration, 100);
    }

    /**
     * Animates the header's top padding frame by frame by re-posting itself to the header's queue,
     * then posts a finish action. mIsStart is never reset, so each transition needs a new
     * instance.
     */
    private class UpdateSuccessAnimationRunnable implements Runnable {
        int mStartHeight, mEndHeight;

        int mDuration;
        Runnable mFinishAction;
        boolean mIsStart;
        long mStartTime;

        DecelerateInterpolator mInterpolator = new DecelerateInterpolator(1);

        /**
         * Example with headContentHeight 60: from 0 to -60 takes 350 ms, from -20 to -60 takes 40
         * * 350 / 60 = 233 ms, and from 40 to -60 gives 583, capped to 350. A header height of 0
         * would make this division throw.
         */
        public void setAnimationPosition(int startHeight, int endHeight) {
            mStartHeight = startHeight;
            mEndHeight = endHeight;
            // duration scales with the distance, capped at the full-height duration
            mDuration = Math.abs(mStartHeight - mEndHeight) * UPDATE_SUCCESS_ANIMATION_DURATION / headContentHeight;
            mDuration = mDuration <= UPDATE_SUCCESS_ANIMATION_DURATION ? mDuration : UPDATE_SUCCESS_ANIMATION_DURATION;
        }

        public void setFinishAction(Runnable finishAction) {
            mFinishAction = finishAction;
        }

        /**
         * The first run stamps the start time. Later runs set padding from the decelerating
         * fraction, 1 - (1 - t)^2, so halfway from 0 to -60 gives 0.75 and padding -45. Once the
         * duration has passed, the exact end padding is set and the finish action is posted.
         */
        @Override
        public void run() {
            if (!mIsStart) {
                mStartTime = System.currentTimeMillis();
                mIsStart = true;
            }

            long delta = System.currentTimeMillis() - mStartTime;

            if (delta < mDuration) {
                float interpolatoryDelta = mInterpolator.getInterpolation(delta / (float) mDuration);

                if (interpolatoryDelta != 0) {
                    headView.setPadding(0, mStartHeight - (int) ((mStartHeight - mEndHeight) * interpolatoryDelta), 0, 0);
                }

                headView.post(this);

            } else {
                headView.setPadding(0, mEndHeight, 0, 0);

                // finish
                if (mFinishAction != null) {
                    post(mFinishAction);
                }
            }
        }
    }
}
