/*
 * A title bar with a blurred background and an optional horizontally scrolling row of page tabs.
 * setPageList shows the tab row only when there are two or more pages, resizes the blur view to
 * fit, and builds one tab per page through PageAdapter. mSelectPage is shared by setPage, the
 * adapter's highlighting and the tab clicks, and setSelection scrolls a tab into view after
 * layout.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.HorizontalScrollView;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.adapters.AbsListAdapter;
import com.belvilor.android.vertical_khair.ui.widget.blur.BlurImageView;

import java.util.List;

public class HorizontalScrollPageView extends LinearLayout {

    private TextView mMainTitle;
    private TextView mSubTitle;
    private HorizontalScrollView mHScrollView;
    /**
     * Lives inside mHScrollView. Each tab from PageAdapter becomes one child of it.
     */
    private LinearListView mPageListView;
    private OnItemClickListener mListener;
    public ImageButton mMoreImgBtn;
    public RelativeLayout mTitleLayout;

    private PageAdapter mAdapter;

    public BlurImageView mBlur;
    /**
     * The selected tab index. Highlighting is applied only when PageAdapter.getView builds a tab,
     * so changing this value does not restyle tabs that already exist.
     */
    public int mSelectPage;

    public HorizontalScrollPageView(Context context) {
        super(context);
        init();
    }

    public HorizontalScrollPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init();
    }

    @TargetApi(11)
    public HorizontalScrollPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init();
    }

    private void init() {
        LayoutInflater.from(getContext()).inflate(R.layout.include_scroll_page_view, this);
        mBlur = (BlurImageView) findViewById(R.id.blur_title_view);
        mBlur.doBlur(0);
        mMainTitle = (TextView) findViewById(R.id.tv_main_title);
        mSubTitle = (TextView) findViewById(R.id.tv_sub_title);
        mMoreImgBtn = (ImageButton) findViewById(R.id.img_menu);
        mHScrollView = (HorizontalScrollView) findViewById(R.id.hsl_tabs);
        mPageListView = (LinearListView) findViewById(R.id.ll_list_view);
        mTitleLayout = (RelativeLayout) findViewById(R.id.v_include_title_bar);
    }

    /**
     * Posting delays the scroll until the tabs have been laid out, because getXByEvery needs their
     * measured screen positions.
     */
    public void setSelection(final int pos) {
        mHScrollView.post(new Runnable() {

            @Override
            public void run() {
                mHScrollView.smoothScrollTo(getXByEvery(pos), 0);
            }
        });
    }

    /**
     * Converts a tab's on-screen x into a scroll offset within the content. Example: tab at screen
     * x 500, scroll view at screen x 20, current scrollX 100 gives 500 - 20 + 100 = 580. A pos
     * with no matching tab returns 0, which scrolls to the start.
     */
    private int getXByEvery(int pos) {
        int xPos = 0;
        int[] location = new int[2];

        if (mPageListView.getChildCount() > pos) {
            // Assumes each tab is a LinearLayout and measures its first child.
            LinearLayout ll = (LinearLayout) mPageListView.getChildAt(pos);
            View child = ll.getChildAt(0);
            child.getLocationOnScreen(location);
            int[] scrollLocation = new int[2];
            mHScrollView.getLocationOnScreen(scrollLocation);

            xPos = location[0] - scrollLocation[0] + mHScrollView.getScrollX();
        }
        LogUtil.d("x pos ------> " + xPos);
        return xPos;
    }

    /**
     * Switches the bar to playlist mode: shows the name and the more button, hides the subtitle
     * and logo, and clears the back view's background.
     */
    public void setPlaylistName(String name) {
        mMainTitle.setText(name);
        mMoreImgBtn.setVisibility(View.VISIBLE);
        mSubTitle.setVisibility(View.GONE);
        findViewById(R.id.img_logo).setVisibility(View.GONE);
        findViewById(R.id.v_back).setBackgroundResource(R.drawable.transparent);
    }

    /**
     * Makes both titles and the logo visible again, undoing setPlaylistName; the more button is
     * shown only when hasMore is true.
     */
    public void setTitle(String mainTitle, String subTitle, boolean hasMore) {
        mMainTitle.setVisibility(View.VISIBLE);
        mSubTitle.setVisibility(View.VISIBLE);
        findViewById(R.id.img_logo).setVisibility(View.VISIBLE);

        mMainTitle.setText(mainTitle);
        mSubTitle.setText(subTitle);
        mMoreImgBtn.setVisibility(hasMore ? View.VISIBLE : View.GONE);
    }

    public void setPage(int page) {
        mSelectPage = page;
    }

    /**
     * Chooses the blur height from two facts, namely whether tabs are shown and whether the title
     * bar is visible. With tabs it uses the sub-title height if the title bar is gone and the mode
     * height otherwise. Without tabs it uses 0 if the title bar is gone and the title bar height
     * otherwise.
     */
    public void setPageList(List<String> pageList) {
        final ViewGroup.LayoutParams params = mBlur.getLayoutParams();
        // A null, empty or one-item list hides the tab row.
        if (!CommonUtil.isEmpty(pageList) && pageList.size() > 1) {
            mHScrollView.setVisibility(View.VISIBLE);

            if (mTitleLayout.getVisibility() == View.GONE) {
                params.height = getResources().getDimensionPixelSize(R.dimen.title_bar_sub_title_height);
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.mode_title_bar_height);
            }
        } else {
            mHScrollView.setVisibility(View.GONE);
            if (mTitleLayout.getVisibility() == View.GONE) {
                params.height = 0;
            } else {
                params.height = getResources().getDimensionPixelSize(R.dimen.title_bar_height);
            }
        }

        // A new adapter is created on every call, and the tabs take their highlight from the
        // current mSelectPage.
        mAdapter = new PageAdapter(getContext());
        mAdapter.setList(pageList);
        mPageListView.setAdapter(mAdapter);

        // The new height and the re-blur are applied on a later message, after the current layout
        // pass.
        post(new Runnable() {

            @Override
            public void run() {
                mBlur.setLayoutParams(params);
                mBlur.doBlur(0);
            }
        });
    }

    /**
     * Returns null until setPageList has been called.
     */
    public List<String> getPageList() {
        return mAdapter != null ? mAdapter.getList() : null;
    }

    public void notifyDataSetChanged() {
        if (mAdapter != null) {
            mAdapter.notifyDataSetChanged();
        }
    }

    public void setOnPageSelectedListener(OnItemClickListener listener) {
        this.mListener = listener;
    }

    public void setOnBackListener(OnClickListener onClickListener) {
        findViewById(R.id.v_back).setOnClickListener(onClickListener);
    }

    public void setOnMoreClickListener(OnClickListener onClickListener) {
        mMoreImgBtn.setOnClickListener(onClickListener);
    }

    public interface OnItemClickListener {

        void onItemClickListener(int item);
    }

    class PageAdapter extends AbsListAdapter<String> {

        public PageAdapter(Context context) {
            super(context);
        }

        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Every call inflates a fresh tab view, and convertView is ignored.
            View view = LayoutInflater.from(getContext()).inflate(R.layout.list_item_page, null);

            TextView tv = (TextView) view.findViewById(R.id.tv_page);
            tv.setText((String) getItem(position));
            tv.setSelected(mSelectPage == position);
            if (mSelectPage == position) {
                tv.setTextColor(getResources().getColor(R.color.white));
            } else {
                tv.setTextColor(getResources().getColor(R.color.text_trans_white));
            }
            tv.setOnClickListener(new OnClickListener() {

                @Override
                public void onClick(View v) {
                    // The stored selection is updated before the listener runs, so mSelectPage
                    // already holds the new index inside the callback.
                    mSelectPage = position;
                    if (mListener != null) {
                        mListener.onItemClickListener(position);
                    }
                }
            });
            return view;
        }
    }

}
