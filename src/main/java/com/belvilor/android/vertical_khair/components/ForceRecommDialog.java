/*
 * Full-screen dialog with a message, a center button, a bottom link and a close control. The
 * constructor sizes the window to the screen and binds the views. Chainable setters fill or hide
 * those views, and setDialogListener wires the clicks that onClick routes to the listener. Taps do
 * nothing until setDialogListener is called, because click listeners are attached only there.
 */
package com.belvilor.android.vertical_khair.components;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.framework.utils.ScreenUtil;
import com.belvilor.android.vertical_khair.R;

/**
 * 推荐提示对话框
 */
@Deprecated
public class ForceRecommDialog extends Dialog implements View.OnClickListener {

	private DialogListener listener;
	private TextView mCloseClickTv;
	private Button mCenterClickBtn;
	private TextView mMessageTv;
	private TextView mBottomClickTv;

	/**
	 * 设置提示信息
	 */
	public ForceRecommDialog setMessage(String msg) {
		// An empty message hides the text view instead of leaving a blank space; the center and
		// bottom setters follow the same rule.
		if (TextUtils.isEmpty(msg)) {
			mMessageTv.setVisibility(View.GONE);
		} else {
			mMessageTv.setText(msg);
		}
		
		return this;
	}


	public ForceRecommDialog setCenterMsg(String msg) {
		if (TextUtils.isEmpty(msg)) {
			mCenterClickBtn.setVisibility(View.GONE);
		}else{
			mCenterClickBtn.setText(msg);
		}
		
		return this;
	}
	
	public ForceRecommDialog setBottomMsg(String msg) {
		if (TextUtils.isEmpty(msg)) {
			mBottomClickTv.setVisibility(View.GONE);
		}else{
			mBottomClickTv.setText(msg);
		}
		
		return this;
	}

	public ForceRecommDialog hideCloseView() {
		mCloseClickTv.setVisibility(View.GONE);
		return this;
	}

	/**
	 * 设置监听器
	 */
	public ForceRecommDialog setDialogListener(DialogListener listener) {
		this.listener = listener;
		// The message view is registered too, but onClick has no branch for it, so tapping it has
		// no effect.
		mMessageTv.setOnClickListener(this);
		mCloseClickTv.setOnClickListener(this);
		mBottomClickTv.setOnClickListener(this);
		mCenterClickBtn.setOnClickListener(this);
		return this;
	}

	public ForceRecommDialog(Context context) {
		super(context, R.style.dialog_force_recomm);
		setContentView(R.layout.dialog_force_recomm);
		WindowManager.LayoutParams lp = getWindow().getAttributes();
		// Width and height come from the screen size, so the dialog covers the whole display.
		lp.width = ScreenUtil.getScreenWidth(context);
		lp.height = ScreenUtil.getScreenHeight(context);

		getWindow().setAttributes(lp);
		mCloseClickTv = (TextView) findViewById(R.id.tv_close);
		mCenterClickBtn = (Button) findViewById(R.id.btn_center);
		mMessageTv = (TextView) findViewById(R.id.tv_dialog_message);
		mBottomClickTv = (TextView) findViewById(R.id.tv_bottom_title);
		ImageView iconIv = (ImageView) findViewById(R.id.iv_force_recomm_icon);
		// The icon depends on the active profile: one drawable for general_child, another for
		// every other profile.
		iconIv.setImageResource(PrefsUtil.getProfile().equals("general_child") ? R.drawable.ic_force_recomm_general_child : R.drawable.ic_force_recomm_general_video);
		// Tapping outside cancels the dialog without calling any listener method.
		setCanceledOnTouchOutside(true);
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onClick(View view) {
		// onClick does not dismiss the dialog; the listener has to do that itself.
		if (listener != null) {
			if (view == mCloseClickTv){
				listener.onClose();
			}else if (view == mCenterClickBtn){
				listener.onCenterClick();
			}else if (view == mBottomClickTv){
				listener.onBottomClick();
			}
			
		}
	}

	/**
	 * 监听接口
	 */
	public interface DialogListener {
		public void onClose();
		
		public void onCenterClick();
		
		public void onBottomClick();
	}


}
