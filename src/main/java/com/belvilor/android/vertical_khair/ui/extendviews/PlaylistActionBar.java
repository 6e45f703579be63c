/*
 * Action bar for the playlist screen, inflated from its own layout, showing an image, a title with
 * subtitle, a text button and a menu button.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.annotation.TargetApi;
import android.content.Context;
import android.os.Build;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;

/**
 * 播放页ActionBar.
 */
public class PlaylistActionBar extends RelativeLayout {

	/**
	 * Public and not wrapped, so callers reach these two buttons directly.
	 */
	public TextView mMoreBtn;
	public ImageButton mMoreMenu;

	private ImageView mActionImg;
	private TextView mTitle;
	private TextView mSubTitle;

	public PlaylistActionBar(Context context) {
		super(context);
		init();
	}

	public PlaylistActionBar(Context context, AttributeSet attrs) {
		super(context, attrs);
		init();
	}

	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	public PlaylistActionBar(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init();
	}

	private void init(){
		LayoutInflater.from(getContext()).inflate(R.layout.include_playlist_action_bar, this);
		mActionImg = (ImageView) findViewById(R.id.img_logo);
		mTitle = (TextView) findViewById(R.id.tv_main_title);
		mSubTitle = (TextView)findViewById(R.id.tv_sub_title);
		mMoreBtn = (TextView) findViewById(R.id.tv_action_btn);
		mMoreMenu = (ImageButton) findViewById(R.id.img_menu);
		// Every instance starts with the playlist-off image shown.
		setActionImg(R.drawable.ic_playlist_off);
	}

	public void setTitle(String title, String subTitle) {
		mTitle.setText(title);
		mSubTitle.setText(subTitle);
		// Setting a title also makes the text button visible.
		mMoreBtn.setVisibility(VISIBLE);
	}

	public void setActionImg(int resId){
		mActionImg.setVisibility(VISIBLE);
		mActionImg.setImageResource(resId);
	}

	/**
	 * Sets the button text with an arrow to its right: isArrowUp picks the hide icon, otherwise
	 * the open icon, with padding5 between text and icon.
	 */
	public void updateMoreText(String msg, boolean isArrowUp){
		mMoreBtn.setText(msg);
		mMoreBtn.setCompoundDrawablePadding(getResources().getDimensionPixelSize(R.dimen.padding5));
		if(isArrowUp){
			mMoreBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_hide, 0);
		}else{
			mMoreBtn.setCompoundDrawablesWithIntrinsicBounds(0, 0, R.drawable.ic_open, 0);
		}
	}
}
