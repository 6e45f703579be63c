/*
 * Lets the user type an invite code and checks it against the server before moving on to topic
 * recommendations. A click with a non-empty code starts RequestTask, which shows a blocking
 * progress dialog, fetches the code's topic group synchronously on a background thread and parses
 * it in onPostExecute. A response moves on only if it parses, is not marked used and carries a
 * topic category. In that case the code, the category name and its topics go to
 * InviteAcceptRecomActivity and this screen closes. Every other outcome shows a toast and leaves
 * the user here to retry.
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
import android.widget.EditText;
import android.widget.Toast;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.invite.content.UserTopicGroupContent;

import java.util.ArrayList;

public class InviteAcceptCodeActivity extends BaseActivity implements View.OnClickListener {

	private EditText mCodeText;
	private Button mBtnCommit;
	private RequestTask mTask;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteAcceptCodeActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_accept_code);
		initView();
	}

	private void initView() {
		mCodeText = (EditText) findViewById(R.id.et_code);
		mBtnCommit = (Button) findViewById(R.id.btn_commit);
		mBtnCommit.setOnClickListener(this);
	}

	@Override
	public String getRefer() {
		return null;
	}

	@Override
	public void onClick(View v) {

		if (TextUtils.isEmpty(mCodeText.getText().toString())) {
			Toast.makeText(this, "请输入邀请码", Toast.LENGTH_SHORT).show();
		} else {
			// Only one lookup runs at a time, so clicks while a task is pending or running are
			// ignored. A finished task is replaced because an AsyncTask can execute only once.
			if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
				mTask = new RequestTask();
				mTask.execute();
			}
		}
	}

	private class RequestTask extends AsyncTask<Void, Void, String> {

		private ProgressDialog dialog = null;

		@Override
		protected void onPreExecute() {
			showPro();
		}

		@Override
		protected String doInBackground(Void... params) {
			return ServiceManager.getNetworkService().getSync(getUrl());
		}

		@Override
		protected void onPostExecute(String result) {
			System.out.println("result = " + result);
			hidePro();
			// Checks run in a fixed order: unparsed response, then a used code, then a missing
			// category. For example, a response with isUsed true is reported as used even if it
			// also carries a category.
			UserTopicGroupContent ut = JsonUtil.fromJson(result, UserTopicGroupContent.class);
			if (ut == null) {
				Toast.makeText(mContext, "网络异常，请重试", Toast.LENGTH_SHORT).show();
			} else {
				if (ut.isUsed) {
					Toast.makeText(mContext, "邀请码已经被使用过了", Toast.LENGTH_SHORT).show();
				} else {
					if (ut.topiceCategory == null) {
						Toast.makeText(mContext, "验证码输入错误", Toast.LENGTH_SHORT).show();
					} else {
						// The topics are copied into an ArrayList because invoke puts them in the
						// bundle as a Serializable extra.
						InviteAcceptRecomActivity.invoke(mContext, mCodeText.getText().toString(), ut
								.topiceCategory.name, new ArrayList<Topic>(ut.topiceCategory.topics));
						finish();
					}
				}
			}
		}

		public String getUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("code", mCodeText.getText().toString());

			// The code goes in as a query parameter and the stored profile fills the path segment,
			// so each lookup is made for the current profile.
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format(
					"http://api.videoapp.example/v2_1/m/and/%s/topsicsByCode.json", PrefsUtil.getProfile()));
		}

		private void hidePro() {
			if (dialog != null && !mContext.isFinishing()) {
				dialog.dismiss();
			}
		}

		private void showPro() {
			dialog = new ProgressDialog(mContext);
			dialog.setMessage("正在获取信息，请稍后。");
			// The dialog cannot be cancelled, so the user cannot act while the lookup is in
			// flight. The finishing check keeps it from showing on a closing activity.
			dialog.setCancelable(false);
			if (!mContext.isFinishing()) {
				dialog.show();
			}
		}
	}
}
