/*
 * Shows the user's reward points as a money figure, loads a payout account, and submits an
 * exchange request. The Summary passed through invoke supplies the point total. getPayInfo fills
 * the account field from the server in the background. Tapping that field opens
 * InviteAccountInfoActivity, and onActivityResult copies any returned "account" extra into the
 * field. The submit button runs ExchangeTask, which posts the displayed point total with a
 * timestamp and a hash, then closes the screen on success or shows a toast on failure.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.invite.content.InviteSummaryContent;
import com.belvilor.android.vertical_khair.ui.invite.content.PayInfoContent;

import java.util.HashMap;
import java.util.Map;

public class InviteExchangeIntegralActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvMoney;
	private TextView mTvIntegral;
	private TextView mTvPayAccount;

	private Button mSubmitBtn;

	/**
	 * Read once in initData from the "summary" extra; initView reads its fields directly, so the
	 * extra must be present when the activity starts.
	 */
	private InviteSummaryContent.Summary mSummary;

	/**
	 * Kept so exchangeIntegral can tell whether a submission is still running.
	 */
	private ExchangeTask mExchangeTask;

	public static void invoke(Context context, InviteSummaryContent.Summary summary) {
		Intent intent = new Intent(context, InviteExchangeIntegralActivity.class);
		intent.putExtra("summary", summary);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_invite_itegral_get);
		initData();
		initView();
		// initData must run before initView, because initView reads mSummary.
		getPayInfo();
	}

	public void initData() {
		mSummary = (InviteSummaryContent.Summary) getIntent().getSerializableExtra("summary");
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("提取奖励");
		mTvMoney = (TextView) findViewById(R.id.tv_money);
		mTvIntegral = (TextView) findViewById(R.id.tv_integral);
		mTvPayAccount = (TextView) findViewById(R.id.tv_pay_account);
		mSubmitBtn = (Button) findViewById(R.id.btn_submit);
		int totalIntegral = mSummary.hitIntegral + mSummary.instalIntegral;
		mTvIntegral.setText(String.valueOf(totalIntegral));
		// Example: 120 hit points plus 130 install points give 250, shown as the point text and as
		// ￥2, since integer division drops the remainder.
		mTvMoney.setText("￥" + totalIntegral / 100);
		mTvPayAccount.setOnClickListener(this);
		mSubmitBtn.setOnClickListener(this);
	}

	/**
	 * Checks neither the request code nor the result code; any returned data replaces the account
	 * text with its "account" extra, and null data leaves the text unchanged.
	 */
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		System.out.println("result code = " + requestCode);
		if (data != null) {
			String account = data.getStringExtra("account");
			mTvPayAccount.setText(account);
		}
	}

	@Override
	public void onClick(View v) {

		if (mTvPayAccount == v) {
			InviteAccountInfoActivity.invoke(this);
		} else if (mSubmitBtn == v) {
			exchangeIntegral();
		}
	}

	@Override
	public String getRefer() {
		return null;
	}

	/**
	 * 获取账号信息
	 */
	private void getPayInfo() {
		// No parameters are appended to this builder.
		final ParamBuilder pb = new ParamBuilder();
		AsyncTask<Void, Void, String> task = new AsyncTask<Void, Void, String>() {
			protected void onPreExecute() {
				super.onPreExecute();
			};

			@Override
			protected String doInBackground(Void... params) {
				final String url = WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://api.example/v2_1/m/and/v/%s/topicwithvideo.json", PrefsUtil.getProfile()));
				System.out.println("pay url = " + url);
				return ServiceManager.getNetworkService().getSync(url);
			}

			@Override
			protected void onPostExecute(String result) {
				PayInfoContent content = JsonUtil.fromJson(result, PayInfoContent.class);
				// Only the first entry of the response list is used; a failed parse or an empty
				// list leaves the account text as it was.
				if (content != null && !CommonUtil.isEmpty(content.datas)) {
					PayInfoContent.PayInfo info = content.datas.get(0);
					mTvPayAccount.setText(info.account);
				}
			};
		};
		task.execute();
	}

	private void exchangeIntegral() {
		// A new task starts only when none exists or the previous one has finished, so repeated
		// taps while a request is pending are dropped.
		if (mExchangeTask == null || mExchangeTask.getStatus() == AsyncTask.Status.FINISHED) {
			mExchangeTask = new ExchangeTask();
			mExchangeTask.execute();
		}
	}

	private class ExchangeTask extends AsyncTask<Void, Void, String> {

		ProgressDialog pd = null;

		@Override
		protected void onPreExecute() {
			pd = new ProgressDialog(mContext);
			pd.setMessage("正在兑换积分");
			// The dialog is shown only while the activity is not finishing, and onPostExecute
			// checks the same flag before dismissing it.
			if (!mContext.isFinishing()) {
				pd.show();
			}
		}

		@Override
		protected String doInBackground(Void... params) {
			String url = String.format("http://api.example/v2_1/m/and/%s/exIntegral.json", PrefsUtil.getProfile());
			return ServiceManager.getNetworkService().post(url, getRequester());
		}


		private HttpRequester getRequester() {
			// The stored login uid is sent as the sid; when it is empty, the device MAC address is
			// sent instead.
			String sid = PrefsUtil.getStringPrefs("login_uid", "");
			if (TextUtils.isEmpty(sid)) {
				sid = DeviceUtil.getMacAddress();
			}
			String ts = String.valueOf(System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			// The point total sent is read back from the on-screen text set in initView, not from
			// mSummary.
			map.put("integral", mTvIntegral.getText().toString());
			map.put("ts", ts);
			// The hash covers the package name, the current profile and the same ts value sent
			// alongside it, so ts is computed once and reused for both.
			map.put("hash", Config.generalPbKey(Application.getInstance().getPackageName() + PrefsUtil.getProfile() + ts));
			HttpRequester requester = new HttpRequester();
			requester.setParams(map);
			return requester;
		}

		@Override
		protected void onPostExecute(String result) {
			if (pd != null && !mContext.isFinishing()) {
				pd.dismiss();
				pd = null;
			}
			// Any response containing the text "true" counts as success and closes the screen; a
			// null or any other response shows a retry toast and keeps the screen open.
			if (result != null && result.contains("true")) {
				finish();
			} else {
				Toast.makeText(mContext, "网络错误，请重试", Toast.LENGTH_LONG).show();
			}
		}

	}

}
