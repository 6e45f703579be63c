/*
 * Lets the user send one of their invite codes through QQ, WeChat or Sina Weibo. Each resume takes
 * a code off the list loaded in onCreate and shows it with the count still left. Tapping a channel
 * first posts an invite record, and only a reply containing "true" opens that channel's share. QQ
 * and Weibo results come back through onActivityResult, and an "action_share_success" broadcast
 * shows a toast and opens MainActivity while the activity exists.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.WaquApplication;
import com.belvilor.android.vertical_khair.share.sina.SinaAgent;
import com.belvilor.android.vertical_khair.share.tencent.TencentAgent;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.invite.handler.InviteCodeHandler;
import com.belvilor.android.vertical_khair.wxapi.WXAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class InviteShareActivity extends BaseActivity implements View.OnClickListener {
	private TextView mQQTv, mWXTv, mSNTv;
	/**
	 * Besides choosing the branch in share(), each id is written into the link's from parameter,
	 * so a WeChat share carries app_soft_invite_1.
	 */
	private static final int SHARE_WX = 1, SHARE_QQ = 2, SHARE_WB_SINA = 3;
	private static final String IMAGE_URL = "http://www.videoapp.example/screen-apk/%s/1.jpg";
	/**
	 * The first %s takes the invite code and the second the channel id.
	 */
	private static final String SHARE_APP_URL = "http://videoapp.example/appinfo.php?appname="
            + Config.CLIENT_TAG + "&code=%s&from=app_soft_invite_%s";
	private TextView mInviteCodeTv;
	private TextView mRemainCodeTv;
	private String mInviteCode;
	/**
	 * Codes not yet shown; initCode removes from the front, so its size, read after removal, is
	 * the remaining count on screen.
	 */
	private List<String> mInviteCodes;
	private String mInviteContent;

	private BroadcastReceiver mShareReceiver;
	private IntentFilter mIntentFilter;
	
	public static void invoke(Context context, String inviteContent) {
		Intent intent = new Intent(context, InviteShareActivity.class);
		intent.putExtra("content", inviteContent);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_share);
		mShareReceiver = new ShareReceiver();
		mIntentFilter = new IntentFilter("action_share_success");
		initData();
		registerReceiver(mShareReceiver, mIntentFilter);
	}

	@Override
	public void onResume() {
		super.onResume();
		// initCode must run before initView, which displays the code it picked. Because this runs
		// on every resume, coming back from a share app takes a new code: with three codes the
		// first resume shows the first with 2 left, the next shows the second with 1 left.
		initCode();
		initView();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		unregisterReceiver(mShareReceiver);
	}

	public void initData() {
		mInviteContent = getIntent().getStringExtra("content");
		mInviteCodes = InviteCodeHandler.getInviteCode();
	}

	public void initCode() {
		// With no codes left, the code shown before stays (null if none was ever taken).
		if (!CommonUtil.isEmpty(mInviteCodes)) {
			mInviteCode = mInviteCodes.get(0);
			mInviteCodes.remove(0);
		}
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("邀请好友");
		mQQTv = (TextView) findViewById(R.id.tv_qq_invite);// 分享到QQ的TextView
		mWXTv = (TextView) findViewById(R.id.tv_wx_invite);// 分享到微信的TextView
		mSNTv = (TextView) findViewById(R.id.tv_sn_invite);// 分享到新浪的TextView

		mInviteCodeTv = (TextView) findViewById(R.id.tv_code);
		mRemainCodeTv = (TextView) findViewById(R.id.tv_remain_code);
		mInviteCodeTv.setText(mInviteCode);
		mRemainCodeTv.setText(getString(R.string.invite_remain_code, mInviteCodes.size()));

		mQQTv.setOnClickListener(this);
		mWXTv.setOnClickListener(this);
		mSNTv.setOnClickListener(this);
	}

	private void share(int share) {
		String title = getString(R.string.invite_title, mInviteCode);
		String content = getString(R.string.invite_content);

		if(share == SHARE_QQ) {
		    // Only QQ receives a preview image URL, built from the client tag.
		    TencentAgent.getInstance().sendMsgToQQ(this, title, content, String.format(IMAGE_URL, Config.CLIENT_TAG), String.format(SHARE_APP_URL, mInviteCode, share));
		} else if(share == SHARE_WX){
			Bitmap bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.app_icon);
			// WeChat gets the bundled app icon decoded as its thumbnail.
			WXAgent.sendMsgToWx(title, bitmap, content, String.format(SHARE_APP_URL, mInviteCode, share), false);
		} else if(share == SHARE_WB_SINA) {
			// Weibo takes one text, so title, content and link are joined, with no separator
			// before the link.
			SinaAgent.getInstance().sendMsgToSinaWeibo(this, title + "," + content + String.format(SHARE_APP_URL, mInviteCode, share));
		}
	}
	
	private String shareMsg(int share){
		// Any unknown id falls back to the WeChat message.
		return share == SHARE_QQ ? "正在唤起qq分享" : share == SHARE_WX ? "正在唤起微信分享"
				: share == SHARE_WB_SINA ? "正在唤起微博分享" : "正在唤起微信分享";
	}

	@Override
	public void onClick(View item) {
		if (item == mQQTv) {
			sendInvite(SHARE_QQ);
		} else if (item == mWXTv) {
			sendInvite(SHARE_WX);
		} else if (item == mSNTv) {
			sendInvite(SHARE_WB_SINA);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// Both agents see every result before the base class does.
		TencentAgent.getInstance().onActivityResult(requestCode, resultCode, data);
		SinaAgent.getInstance().shareSsoHandler(requestCode, resultCode, data);
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public String getRefer() {
		return null;
	}

	/**
	 * 保存邀请信息
	 */
	private void sendInvite(final int share) {
		// The logged-in uid identifies the sender; if none is stored, the device MAC address is
		// used.
		String sid = PrefsUtil.getStringPrefs("login_uid", "");
		if (TextUtils.isEmpty(sid)) {
			sid = DeviceUtil.getMacAddress();
		}
		String ts = String.valueOf(System.currentTimeMillis());
		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("code", mInviteCode);
		map.put("topics", mInviteContent);
		map.put("ts", ts);
		// The hash covers package name, profile and the same ts sent in the request, so both must
		// come from this one timestamp.
		map.put("hash", Config.generalPbKey(Application.getInstance().getPackageName()
				+ PrefsUtil.getProfile() + ts));
		HttpRequester requester = new HttpRequester();
		requester.setParams(map);
		new AsyncTask<Void, Void, String>() {
			ProgressDialog pd = null;

			@Override
			protected void onPreExecute() {
				// Created either way but shown only if the activity is not finishing.
				pd = new ProgressDialog(mContext);
			    pd.setMessage(shareMsg(share));
				if (!mContext.isFinishing()) {
					pd.show();
				}
			}

			@Override
			protected String doInBackground(Void... params) {
				String res = ServiceManager.getNetworkService().post(
						String.format("http://videoapp.example/v2_1/m/and/%s/sendInvite.json", PrefsUtil.getProfile()), requester);
				// Runs after the post, still on the worker thread, whatever the post returned.
				InviteCodeHandler.refreshCodeSyc();
				return res;
			}

			@Override
			protected void onPostExecute(String str) {
				if (pd != null && !mContext.isFinishing()) {
					pd.dismiss();
					pd = null;
				}
				// A plain substring test: any reply containing "true" opens the share; null or
				// anything else shows the retry toast.
				if (str != null && str.contains("true")) {
					share(share);
				} else {
					Toast.makeText(mContext, "唤起失败，请重试", Toast.LENGTH_SHORT).show();
				}
			}
		}.execute();
	}

	private class ShareReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {

			if (intent.getAction().equals("action_share_success")) {
				CommonUtil.showToast(WaquApplication.getInstance(), "邀请成功", Toast.LENGTH_SHORT);
				mContext.startActivity(new Intent(context, MainActivity.class));
			}
		}

	}
}
