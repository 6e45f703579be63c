/*
 * Attaches a small floating overlay to an Activity's own window through its WindowManager,
 * anchored to the bottom-right corner. The constructor inflates the layout and adds it at once,
 * with its mute icon, count label and bubble icon all hidden. Callers reveal pieces with
 * showMuteIv, showBubbleIv and setCount, and toggle the whole overlay with setVisibility. The view
 * stays attached until remove detaches it.
 */
package com.belvilor.android.vertical_khair.feedback;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.view.WindowManager.LayoutParams;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.SettingsActivity;

public class FbFloatingWs {

	private RelativeLayout mFloatLayout;
	private ImageView mMuteIv;  
	private ImageView mBubbleIv;
	private TextView mTipSizeTv;
	private Activity mActivity = null;  
	private WindowManager mWindowManager;  
	/**
	 * Everything is built in the constructor, so the overlay is in the window as soon as the
	 * object exists.
	 */
	public FbFloatingWs(Activity activity) {  
		this.mActivity = activity;
		
		createView();
	}  
	
	private void createView() {
		// 获取WindowManager  
        mWindowManager = mActivity.getWindowManager();  
        WindowManager.LayoutParams wmParams = new WindowManager.LayoutParams();
        // An application-level window tied to the Activity; FLAG_NOT_FOCUSABLE lets key input keep
        // going to the Activity beneath.
        wmParams.type = LayoutParams.TYPE_APPLICATION;
        wmParams.format = PixelFormat.RGBA_8888;
        wmParams.flags = LayoutParams.FLAG_NOT_FOCUSABLE;
        wmParams.gravity = Gravity.RIGHT | Gravity.BOTTOM;
        wmParams.width = LayoutParams.WRAP_CONTENT;  
        wmParams.height = LayoutParams.WRAP_CONTENT;  
        // With right-bottom gravity, x and y are offsets from the right and bottom edges: 10dp in
        // from the right and 80dp up from the bottom.
        wmParams.x = ScreenUtil.dip2px(mActivity, 10);
        wmParams.y = ScreenUtil.dip2px(mActivity, 80);
        
        mFloatLayout = (RelativeLayout) LayoutInflater.from(mActivity).inflate(R.layout.include_fb_floating_ws, null);
        mTipSizeTv = (TextView) mFloatLayout.findViewById(R.id.tv_tip_size);
        mMuteIv = (ImageView) mFloatLayout.findViewById(R.id.iv_mute); 
        mBubbleIv = (ImageView) mFloatLayout.findViewById(R.id.iv_bubble); 
        // Sets the matching mute drawable before hiding it, so the icon is already correct when
        // showMuteIv later reveals it.
        refreshMuteIv();
        
        mMuteIv.setVisibility(View.GONE);
        mTipSizeTv.setVisibility(View.GONE);
        mBubbleIv.setVisibility(View.GONE);
        mWindowManager.addView(mFloatLayout, wmParams);
	}
	
	public void refreshMuteIv(){
		// The preference defaults to true when unset, which picks the unmute drawable.
		mMuteIv.setImageResource(PrefsUtil.getBooleanPrefs("flag_pre_view_mute", true)?R.drawable.ic_unmute:R.drawable.ic_mute);
	}

	public ImageView getMuteIv() {
		return mMuteIv;
	}
	
	public ImageView getBubbleIv() {
		return mBubbleIv;
	}

	/**
	 * Zero hides the badge; any other value, including negatives, is shown as its decimal text,
	 * e.g. 3 shows "3".
	 */
	public void setCount(int count){
		if(count == 0){
			mTipSizeTv.setVisibility(View.GONE);
		}else{
			mTipSizeTv.setVisibility(View.VISIBLE);
			mTipSizeTv.setText(String.valueOf(count));
		}
	}
	
	public void setVisibility(int visibility){
		mFloatLayout.setVisibility(visibility);
	}
	
	public void showMuteIv(){
		// The mute icon appears only when SettingsActivity.previewable() returns true; otherwise
		// it stays gone.
		mMuteIv.setVisibility(SettingsActivity.previewable()?View.VISIBLE:View.GONE);
	}
	
	public void showBubbleIv(){
		mBubbleIv.setVisibility(View.VISIBLE);
	}
	
	/**
	 * Errors from removeView are logged, not thrown, so calling remove a second time does not
	 * crash.
	 */
	public void remove(){
		if(mFloatLayout != null){
			try {
				mWindowManager.removeView(mFloatLayout);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
	}
}
