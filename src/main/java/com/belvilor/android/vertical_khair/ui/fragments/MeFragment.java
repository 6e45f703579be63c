/*
 * Builds a menu screen of five tappable rows plus a version label, and turns each tap into a
 * launch of the matching activity through its static invoke helper, passing the hosting
 * MainActivity. The host is captured in onAttach, so it is set before any click can arrive;
 * analytics page start and end calls bracket the time the fragment is shown.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.BlutoothShareActivity;
import com.belvilor.android.vertical_khair.ui.FeedbackCenterActivity;
import com.belvilor.android.vertical_khair.ui.HistoryActivity;
import com.belvilor.android.vertical_khair.ui.KeepedActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.SettingsActivity;

public class MeFragment extends BaseFragment implements View.OnClickListener{

	private MainActivity mContext;
	public ViewGroup mViewHistory, mViewSettings, mViewFeedback, mViewKeeped, mViewShare;
	
	public static MeFragment getInstance(){
		MeFragment meFragment = new MeFragment();
		return meFragment;
	}
	
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast assumes this fragment is only hosted by MainActivity; any other host throws
		// ClassCastException here.
		mContext = (MainActivity) activity;
	}
	
	@Override
	public void onFragmentResume() {
		Analytics.getInstance().onPageStart("pme");
	}

	@Override
	public void onFragmentPause() {
		Analytics.getInstance().onPageEnd("pme");
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// Inflated without a parent, so the root's layout params are not resolved against the
		// container.
		View view = inflater.inflate(R.layout.include_popup_menu, null);
		mViewHistory = (ViewGroup) view.findViewById(R.id.v_history);
		mViewSettings = (ViewGroup) view.findViewById(R.id.v_settings);
		mViewFeedback = (ViewGroup) view.findViewById(R.id.v_feedback);
		mViewKeeped = (ViewGroup) view.findViewById(R.id.v_keeped);
		mViewShare = (ViewGroup) view.findViewById(R.id.v_share);
		((TextView)view.findViewById(R.id.tv_version)).setText("V" + Application.getInstance().getVersionName());
		mViewHistory.setOnClickListener(this);
		mViewSettings.setOnClickListener(this);
		mViewFeedback.setOnClickListener(this);
		mViewKeeped.setOnClickListener(this);
		mViewFeedback.setOnClickListener(this);
		mViewShare.setOnClickListener(this);
		return view;
	}

	@Override
	public void onClick(View v) {
		// Rows are matched by reference against the fields set in onCreateView; a click on any
		// other view falls through and does nothing.
		if(v == mViewHistory){
			HistoryActivity.invoke(mContext);	
		}else if(v == mViewSettings){
			SettingsActivity.invoke(mContext);
		}else if(v == mViewFeedback){
			FeedbackCenterActivity.invoke(mContext);
		}else if(v == mViewKeeped){
			KeepedActivity.invoke(mContext);
		}else if(v == mViewShare){
			BlutoothShareActivity.invoke(mContext);
		}
	}
}
