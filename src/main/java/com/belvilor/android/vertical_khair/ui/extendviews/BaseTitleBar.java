/*
 * Inflates include_base_title_bar into itself and exposes the child views as public fields so
 * screens can configure the title bar. A click on the back view finishes the hosting Activity
 * unless the back view has been disabled.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;

public class BaseTitleBar extends LinearLayout implements View.OnClickListener {

	public View mTitleBarView;
	public View mBackView;
	public TextView mTitleContent;
	public View mNaviView;
	public ImageView mImageLogo;
	public ImageButton mImageSearch;
	public ImageButton mImageMenu;
	
	public TextView mTopicLike;
	public Button mAction;

	public BaseTitleBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	public BaseTitleBar(Context context) {
		super(context);
		init();
	}

	/**
	 * Both constructors run this, so the fields are set before any setter is called; only the back
	 * view gets a click listener.
	 */
	private void init() {
		LayoutInflater.from(this.getContext()).inflate(R.layout.include_base_title_bar, this);
		mTitleBarView = this.findViewById(R.id.v_title_bar);
		mBackView = (View)this.findViewById(R.id.v_back);
		mImageLogo = (ImageView) findViewById(R.id.img_logo);
		mTitleContent = (TextView) this.findViewById(R.id.tv_title_content);
		mNaviView = (View)this.findViewById(R.id.v_navi_area);
		mImageSearch = (ImageButton) this.findViewById(R.id.img_search);
		mImageMenu = (ImageButton) this.findViewById(R.id.img_menu);

		mTopicLike = (TextView) this.findViewById(R.id.tv_action_like);
		mAction = (Button) this.findViewById(R.id.btn_action);

		mBackView.setOnClickListener(this);
	}
	
	public void setTitleBgResource(int resid){
		mTitleBarView.setBackgroundResource(resid);
	}

	@Override
	public void onClick(View v) {
		// Only mBackView is registered, so every click here is a back press; nothing happens when
		// it is disabled or when the context is not an Activity.
		if(mBackView.isEnabled() && getContext() instanceof Activity) {
			((Activity) getContext()).finish();
		}
	}

	public void setTitleBackInvalid() {
		// The back view stays visible, but onClick ignores it from now on.
		mBackView.setEnabled(false);
	}
	
	public void setNaviViewHide() {
		// GONE also removes the navigation area from the layout.
		mNaviView.setVisibility(View.GONE);
	}

	public void setActionVisible(boolean visible) {
		if (visible) {
			mAction.setVisibility(View.VISIBLE);
		}else {
			mAction.setVisibility(View.GONE);
		}
	}
}
