/*
 * Shows the topics that came with an accepted invite code in a grid, all preselected, and lets the
 * user accept or refuse them. invoke passes the code, a category name and the topic list. initData
 * reads these back before initView builds the adapter from them, so that order matters. Either
 * button stores the code through InviteActivationHandler and reports the choice with the selected
 * topic ids on a background thread. Accept then opens MainActivity and refuse opens
 * InviteAcceptSelectActivity, and the back key is disabled so one of the two must be used.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.invite.adapter.InviteAcceptRecomAdapter;
import com.belvilor.android.vertical_khair.ui.invite.adapter.InviteBaseTypeAdapter;
import com.belvilor.android.vertical_khair.ui.invite.handler.InviteActivationHandler;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

public class InviteAcceptRecomActivity extends BaseActivity implements View.OnClickListener, InviteBaseTypeAdapter.OnSelectChangeListener {

	private GridView mGvTopics;
	private Button mBtnAccept;
	private Button mBtnRefuse;
	private TextView mTypeNameTv;
	private InviteAcceptRecomAdapter mAdapter;
	private String mCode;
	private ArrayList<Topic> mTopics;
	private String mTypeName;

	public static void invoke(Context cxt, String code, String typeName, ArrayList<Topic> topics) {
		Bundle bundle = new Bundle();
		bundle.putString("code", code);
		bundle.putString("typeName", typeName);
		bundle.putSerializable("topics", topics);
		Intent intent = new Intent(cxt, InviteAcceptRecomActivity.class);
		intent.putExtras(bundle);
		cxt.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_accept_recom);
		initData();
		initView();
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		mCode = bundle.getString("code");
		mTypeName = bundle.getString("typeName");
		// The list must have been put under "topics" by invoke, since initView iterates it without
		// a check.
		mTopics = (ArrayList<Topic>) bundle.getSerializable("topics");
	}

	private void initView() {

		mGvTopics = (GridView) findViewById(R.id.gv_topics);
		mBtnAccept = (Button) findViewById(R.id.btn_accept);
		mBtnRefuse = (Button) findViewById(R.id.btn_refuse);
		mTypeNameTv = (TextView) findViewById(R.id.tv_type_name);

		mAdapter = new InviteAcceptRecomAdapter(this);
		mAdapter.setList(mTopics);
		// Every topic starts selected: position i maps to that topic's cid. For example, cids 3
		// and 7 give entries 0→3 and 1→7.
		for (int i = 0; i < mTopics.size(); i++) {
			mAdapter.mSelectedCache.put(i, mTopics.get(i).cid);
		}
		mGvTopics.setAdapter(mAdapter);

		mTypeNameTv.setText(mTypeName);
		mBtnAccept.setOnClickListener(this);
		mBtnRefuse.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// 保存正在使用的激活码
		InviteActivationHandler.saveActivationCode(mCode);
		if (v == mBtnAccept) {
			// 选择分类
			if (mAdapter.mSelectedCache.size() < 1) {
				Toast.makeText(this, "请至少选择1个类型", Toast.LENGTH_SHORT).show();
			} else {
				// 直接进入首页
				startActivity(new Intent(mContext, MainActivity.class));
				// sendData only starts a thread, so finishing right after does not wait for the
				// report to be posted.
				sendData(1);
				finish();
			}
		} else if (v == mBtnRefuse) {
			InviteAcceptSelectActivity.invoke(mContext);
			sendData(0);
			finish();
		}
	}

	@Override
	public void selectChange() {
		// The men's drawable is the default. The women, aged and child profiles each pick their
		// own, and any other profile keeps the default. With no topic selected the accept button
		// turns gray whatever the profile.
		int res = R.drawable.bg_btn_men;
		String profile = PrefsUtil.getProfile();
		if ("general_women".equals(profile)) {
			res = R.drawable.bg_btn_women;
		} else if ("general_aged".equals(profile)) {
			res = R.drawable.bg_btn_aged;
		} else if ("general_child".equals(profile)) {
			res = R.drawable.bg_btn_child;
		}
		if (mAdapter.mSelectedCache.size() < 1) {
			mBtnAccept.setBackgroundResource(R.drawable.bg_btn_gray);
		} else {
			mBtnAccept.setBackgroundResource(res);
		}
	}

	@Override
	public String getRefer() {
		return null;
	}

	// 禁用返回键
	@Override
	public void onBackPressed() {
	}

	private void sendData(final int accepted) {
		// The logged-in uid identifies the sender. When none is stored, the device MAC address is
		// sent instead.
		String sid = PrefsUtil.getStringPrefs("login_uid", "");
		if (TextUtils.isEmpty(sid)) {
			sid = DeviceUtil.getMacAddress();
		}
		String ts = String.valueOf(System.currentTimeMillis());
		StringBuilder sb = new StringBuilder();
		// Joins the selected cids, each followed by a comma, so 3 and 7 become "3,7,". With
		// nothing selected the field is an empty string.
		for (int j = 0; j < mAdapter.mSelectedCache.size(); j++) {
			sb.append(mAdapter.mSelectedCache.valueAt(j)).append(",");
		}

		Map<String, String> map = new HashMap<String, String>();
		map.put("sid", sid);
		map.put("code", mCode);
		map.put("topics", sb.toString());
		map.put("ts", ts);
		map.put("accept", String.valueOf(accepted));
		// The hash is computed from the package name, the current profile and the same ts sent in
		// the request, so the two must come from one value.
		map.put("hash", Config.generalPbKey(Application.getInstance().getPackageName() + PrefsUtil.getProfile() + ts));
		final HttpRequester requester = new HttpRequester();
		requester.setParams(map);
		// The post runs on a plain thread with no result handling, so the screen never learns
		// whether it succeeded.
		new Thread(new Runnable() {

			@Override
			public void run() {
				ServiceManager.getNetworkService().post(
						String.format("http://api.videoapp.example/v2_1/m/and/%s/acceptInvite.json",
								PrefsUtil.getProfile()), requester);
			}
		}).start();
	}

}
