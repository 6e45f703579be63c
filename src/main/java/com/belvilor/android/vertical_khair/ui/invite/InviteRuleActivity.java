/*
 * Shows the invite rules and a button that leads to topic-type selection. The button is enabled
 * with the active style only when InviteCodeHandler reports at least one invite code; otherwise it
 * is greyed out and disabled.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.invite.handler.InviteCodeHandler;

public class InviteRuleActivity extends BaseActivity implements View.OnClickListener {

	private Button mInviteBtn;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteRuleActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_invite_rule);
		initView();
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("有奖邀请");

		mInviteBtn = (Button) findViewById(R.id.btn_invite);

		// The count is read once in initView, so the button state is not refreshed while this
		// screen stays open.
		int count = InviteCodeHandler.getInviteCodeCount();
		if (count > 0) {
			mInviteBtn.setBackgroundResource(R.drawable.bg_btn_men);
			mInviteBtn.setEnabled(true);
		} else {
			mInviteBtn.setEnabled(false);
			mInviteBtn.setBackgroundResource(R.drawable.bg_btn_gray);
		}
		mInviteBtn.setOnClickListener(this);

	}

	/**
	 * The invite button is the only view registered with this listener, so every click opens
	 * InviteSelectTypeActivity.
	 */
	@Override
	public void onClick(View v) {
		InviteSelectTypeActivity.invoke(this);
	}

	@Override
	public String getRefer() {
		return null;
	}

}
