/*
 * Bottom navigation bar of four tabs that stays in step with a ViewPager in both directions. A tap
 * on a tab moves the pager to that tab's index, and the pager's page-selected callback then
 * repaints the tabs, so the highlight follows the pager rather than the tap. The view registers
 * itself as the pager's page-change listener and forwards every event to one optional outside
 * listener. Selected icons and the highlight colour are picked once at construction from the
 * stored profile, and a separate dot shows a numeric count.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.SparseArray;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;

public class NaviTab extends LinearLayout implements View.OnClickListener, ViewPager.OnPageChangeListener{
	private TextView mTvRecom;
	private TextView mTvTopic;
	private TextView mTvMe;
	private TextView mTvOffline;
	private TextView mTipDot;
	/**
	 * Index of the last tapped or selected page; tabs use the indices 0 to 3 set as view tags in
	 * init.
	 */
	private int mSelectedTab;
	private ViewPager mViewPager;
	/**
	 * Maps a tab index (0 to 3) back to its TextView, so setSelectTab can turn a pager position
	 * into a tab.
	 */
	private SparseArray<TextView> mTabCache;
	/**
	 * The single outside listener that receives forwarded pager events, since this view itself
	 * fills the pager's listener slot.
	 */
	private ViewPager.OnPageChangeListener mPageChangeListener;
	/**
	 * Holds a colour resource id, not a colour value; it is resolved with getColor each time a tab
	 * is painted as selected.
	 */
	private int mSelectColor;
	
	private int mTabRecomRes;
	private int mTabTopicRes;
	private int mTabOfflineRes;
	private int mTabMeRes;

	public NaviTab(Context context) {
		super(context);
		init();
	}

	public NaviTab(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public NaviTab(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	public void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_tab, this);
		mTvRecom = (TextView) findViewById(R.id.tv_tab_recom);
		mTvTopic = (TextView) findViewById(R.id.tv_tab_topic);
		mTvOffline = (TextView) findViewById(R.id.tv_tab_offline);
		mTvMe = (TextView) findViewById(R.id.tv_tab_me);
		mTipDot = (TextView)findViewById(R.id.tv_tip_dot);
		
		mTvMe.setOnClickListener(this);
		mTvOffline.setOnClickListener(this);
		mTvTopic.setOnClickListener(this);
		mTvRecom.setOnClickListener(this);
		
		// The tags give each tab its pager index and onClick reads them back, so this order must
		// match the pager's page order.
		mSelectedTab = 0;
		mTvRecom.setTag(Integer.valueOf(0));
		mTvTopic.setTag(Integer.valueOf(1));
		mTvOffline.setTag(Integer.valueOf(2));
		mTvMe.setTag(Integer.valueOf(3));
		mTabCache = new SparseArray<TextView>();
		mTabCache.put((Integer) mTvRecom.getTag(), mTvRecom);
		mTabCache.put((Integer) mTvTopic.getTag(), mTvTopic);
		mTabCache.put((Integer) mTvOffline.getTag(), mTvOffline);
		mTabCache.put((Integer) mTvMe.getTag(), mTvMe);
		mTabRecomRes = R.drawable.ic_tab_home_sel;
		mTabTopicRes = R.drawable.ic_tab_channel_sel;
		mTabOfflineRes = R.drawable.ic_tab_offline_sel;
		mTabMeRes = R.drawable.ic_tab_me_sel;
		mSelectColor = R.color.blue_normal;
		// The profile picks the selection style: general_women swaps all four selected icons and
		// uses red, general_aged uses yellow, general_child uses green, and any other value keeps
		// the blue defaults. It is read only here, so a later profile change needs a new view.
		String profile = PrefsUtil.getProfile();
		if("general_women".equals(profile)){
			mTabRecomRes = R.drawable.ic_tab_home_sel_wm;
			mTabTopicRes = R.drawable.ic_tab_channel_sel_wm;
			mTabOfflineRes = R.drawable.ic_tab_offline_sel_wm;
			mTabMeRes = R.drawable.ic_tab_me_sel_wm;
			mSelectColor = R.color.red_normal;
		}else if("general_aged".equals(profile)){
			mSelectColor = R.color.yellow_normal;
		}else if("general_child".equals(profile)){
			mSelectColor = R.color.green_normal;
		}
	}
	
	/**
	 * When selected, the tab shows its profile-dependent icon and colour; otherwise it shows the
	 * plain icon in gray. The other three setters follow the same pattern.
	 */
	private void setRecomSelected(boolean selected){
		if (selected) {
			mTvRecom.setCompoundDrawablesWithIntrinsicBounds(0, mTabRecomRes, 0, 0);
			mTvRecom.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvRecom.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_home, 0, 0);
			mTvRecom.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}
	
	private void setTopicSelected(boolean selected){
		if (selected) {
			mTvTopic.setCompoundDrawablesWithIntrinsicBounds(0, mTabTopicRes, 0, 0);
			mTvTopic.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvTopic.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_channel, 0, 0);
			mTvTopic.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}
	
	private void setOfflineSelected(boolean selected){
		if (selected) {
			mTvOffline.setCompoundDrawablesWithIntrinsicBounds(0, mTabOfflineRes, 0, 0);
			mTvOffline.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvOffline.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_offline, 0, 0);
			mTvOffline.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}
	
	private void setMeSelected(boolean selected){
		if (selected) {
			mTvMe.setCompoundDrawablesWithIntrinsicBounds(0, mTabMeRes, 0, 0);
			mTvMe.setTextColor(getResources().getColor(mSelectColor));
		} else {
			mTvMe.setCompoundDrawablesWithIntrinsicBounds(0, R.drawable.ic_tab_me, 0, 0);
			mTvMe.setTextColor(getResources().getColor(R.color.text_color_gray));
		}
	}
	
	/**
	 * Takes the pager's listener slot and replaces any listener set on the pager directly, so
	 * callers should pass theirs to setOnPageChangeListener here instead. A null pager only clears
	 * the reference.
	 */
	public void setViewPager(ViewPager vp){
		mViewPager = vp;
		if(mViewPager != null){
			mViewPager.setOnPageChangeListener(this);
		}
	}
	
	/**
	 * Jumps without animation and also repaints directly, so the highlight is right even when no
	 * pager is attached.
	 */
	public void setCurrentTab(int tab){
		if(mViewPager != null){
			mViewPager.setCurrentItem(tab, false);
		}
		setSelectTab(tab);
	}
	
	/**
	 * A positive count shows the dot with its number, e.g. 5 shows "5"; zero or a negative count
	 * hides the dot and clears its text, which getTipCount then returns.
	 */
	public void setTipDotCount(int count){
		if(count > 0){
			mTipDot.setVisibility(View.VISIBLE);
			mTipDot.setText(count + "");
		}else{
			mTipDot.setVisibility(View.GONE);
			mTipDot.setText("");
		}
	}
	
	public CharSequence getTipCount(){
		return mTipDot.getText();
	}
	
	public void setOnPageChangeListener(ViewPager.OnPageChangeListener ls){
		mPageChangeListener = ls;
	}

	/**
	 * Looks up the TextView for the index, highlights it and dims the other three; e.g. 2 selects
	 * the offline tab. An index outside 0 to 3 gives null, matches no branch and leaves every tab
	 * as it was.
	 */
	private void setSelectTab(int tab) {
		if (mTabCache.get(tab) == mTvRecom) {
			setRecomSelected(true);
			setTopicSelected(false);
			setOfflineSelected(false);
			setMeSelected(false);
		} else if (mTabCache.get(tab) == mTvTopic) {
			setRecomSelected(false);
			setTopicSelected(true);
			setOfflineSelected(false);
			setMeSelected(false);
		} else if (mTabCache.get(tab) == mTvOffline) {
			setRecomSelected(false);
			setTopicSelected(false);
			setOfflineSelected(true);
			setMeSelected(false);
		} else if (mTabCache.get(tab) == mTvMe) {
			setRecomSelected(false);
			setTopicSelected(false);
			setOfflineSelected(false);
			setMeSelected(true);
		}
	}

	@Override
	public void onClick(View view) {
		// Only moves the pager, and the repaint comes from onPageSelected, so with no pager
		// attached a tap records the index but changes nothing on screen.
		mSelectedTab = (Integer) view.getTag();
		if(mViewPager != null){
			mViewPager.setCurrentItem(mSelectedTab, false);
		}
	}

	@Override
	public void onPageScrolled(int position, float positionOffset,
			int positionOffsetPixels) {
		if(mPageChangeListener != null){
			mPageChangeListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
		}
	}

	@Override
	public void onPageSelected(int position) {
		// Repaints before forwarding, so the outside listener sees the tabs already updated.
		mSelectedTab = position;
		setSelectTab(mSelectedTab);
		if(mPageChangeListener != null){
			mPageChangeListener.onPageSelected(position);
		}
	}

	@Override
	public void onPageScrollStateChanged(int state) {
		if(mPageChangeListener != null){
			mPageChangeListener.onPageScrollStateChanged(state);
		}
	}
}
