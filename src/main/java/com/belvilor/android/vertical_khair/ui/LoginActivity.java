package com.belvilor.android.vertical_khair.ui;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.auth.AuthHandler;
import com.belvilor.android.vertical_khair.auth.AuthInfo;
import com.belvilor.android.vertical_khair.auth.OnLoginListener;
import com.belvilor.android.vertical_khair.auth.thirdparty.SinaAuth;
import com.belvilor.android.vertical_khair.auth.thirdparty.TencentAuth;
import com.belvilor.android.vertical_khair.ui.invite.handler.InviteCodeHandler;

/**
 * 第三方登陆界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener,OnLoginListener{
	
	public static void invoke(Context ctx) {
		Intent intent = new Intent(ctx, LoginActivity.class);
		ctx.startActivity(intent);
	}
	
	private TextView mQQTv;
	private TextView mWXTv;
	private TextView mSNTv;
	private AuthHandler mAuthHandler;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_login);
		mAuthHandler = new AuthHandler();
		initView();
	}

	public void initView(){
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(R.string.menu_login);
		mQQTv = (TextView) findViewById(R.id.tv_qq_login);
		mWXTv = (TextView) findViewById(R.id.tv_wx_login);
		mSNTv = (TextView) findViewById(R.id.tv_sn_login);
		mQQTv.setOnClickListener(this);
		mWXTv.setOnClickListener(this);
		mSNTv.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if(v == mQQTv) {
			mAuthHandler.login(this, AuthHandler.AuthType.QQ_AUTH, this);
		} else if(v == mWXTv){
			mAuthHandler.login(this, AuthHandler.AuthType.WX_AUTH, this);
		} else if(v == mSNTv){
			mAuthHandler.login(this, AuthHandler.AuthType.SINA_AUTH, this);
		}
	}

	@Override
	public void loginSuccess(AuthInfo info) {
		PrefsUtil.saveStringPrefs("login_uid", info.uid);
		PrefsUtil.saveStringPrefs("login_nickname", info.nickname);
		PrefsUtil.saveStringPrefs("login_sns", info.type);
		PrefsUtil.saveStringPrefs("login_logo", info.profileUrl);
		InviteCodeHandler.refreshCode();

		Toast.makeText(this,"登录成功", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public void loginFail() {
		Toast.makeText(this,"登录失败，请从新登录", Toast.LENGTH_SHORT).show();
		finish();
	}

	@Override
	public String getRefer() {
		return null;
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		//调用新浪sdk
		SinaAuth.getInstance(this).onActivityResult(requestCode, resultCode, data);

		//调用QQ sdk
		TencentAuth.getInstance(this).onActivityResult(requestCode, resultCode, data);

		super.onActivityResult(requestCode, resultCode, data);
	}
}
