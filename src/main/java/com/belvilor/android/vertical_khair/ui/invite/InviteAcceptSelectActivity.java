/*
 * Shows recommended topics fetched from the server nine at a time. initView starts the first
 * request, the change button fetches the next batch, and the sure button opens MainActivity and
 * closes this screen. RequestTask shows a rotating loading image, runs a synchronous GET in the
 * background and passes non-empty results to the grid adapter. The last parsed response is kept in
 * mTopicContent, and its last_post becomes the start of the next request, so repeated change
 * clicks page through the list.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.content.TopicContent;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.MainActivity;
import com.belvilor.android.vertical_khair.ui.invite.adapter.InviteAcceptSelectAdapter;

public class InviteAcceptSelectActivity extends BaseActivity implements View.OnClickListener {

	private GridView mGvTopics;
	private Button mBtnChange;
	private Button mBtnSure;
	private InviteAcceptSelectAdapter mAdapter;
	private TopicContent mTopicContent;
	private RequestTask mTask;
	private ImageView mLoadingBar;
	private Animation mLoadingAnim;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteAcceptSelectActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_accept_select);
		initView();
	}

	public void initView() {
		mGvTopics = (GridView) findViewById(R.id.gv_topics);
		mBtnChange = (Button) findViewById(R.id.btn_change);
		mBtnSure = (Button) findViewById(R.id.btn_sure);
		mLoadingBar = (ImageView) findViewById(R.id.iv_loading);
		mAdapter = new InviteAcceptSelectAdapter(this);
		mGvTopics.setAdapter(mAdapter);

		mLoadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
		mLoadingAnim.setInterpolator(new LinearInterpolator());

		mBtnChange.setOnClickListener(this);
		mBtnSure.setOnClickListener(this);
		
		requestData();
	}

	private void showLoading(boolean isShow) {
		mLoadingBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mLoadingBar.setAnimation(isShow ? mLoadingAnim : null);
	}

	private void requestData() {
		// A change click does nothing while a request is pending or running. A finished AsyncTask
		// cannot be rerun, so a new one is created.
		if (mTask == null || mTask.getStatus() == AsyncTask.Status.FINISHED) {
			mTask = new RequestTask();
			mTask.execute();
		}
	}

	@Override
	public void onClick(View v) {
		if (v == mBtnChange) {
			requestData();
		} else if (v == mBtnSure) {
			Intent intent = new Intent(this, MainActivity.class);
			startActivity(intent);
			finish();
		}
	}

	@Override
	public String getRefer() {
		return null;
	}

	private class RequestTask extends AsyncTask<Void, Void, String> {

		@Override
		protected void onPreExecute() {
			showLoading(true);
		}

		@Override
		protected String doInBackground(Void... params) {
			System.out.println("topic url = " + getRequestUrl());
			return ServiceManager.getNetworkService().getSync(getRequestUrl());
		}

		public String getRequestUrl() {
			ParamBuilder pb = new ParamBuilder();
			pb.append("size", 9);
			// Without a previous response the start parameter is left out. The first request, or
			// one after a failed parse, therefore fetches from the beginning.
			if (mTopicContent != null) {
				pb.append("start", mTopicContent.last_post);
			}
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format(
					"http://api.videoapp.example/v2.1/m/and/%s/recommTopics.json", PrefsUtil.getProfile()));
		}

		@Override
		protected void onPostExecute(String result) {
			// This is assigned even when parsing fails, which resets paging. An empty or failed
			// result leaves the grid showing the previous batch.
			mTopicContent = JsonUtil.fromJson(result, TopicContent.class);
			showLoading(false);
			if (mTopicContent == null || CommonUtil.isEmpty(mTopicContent.datas)) {
				return;
			}

			mAdapter.setList(mTopicContent.datas);
			mAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * Back does nothing, so the sure button is the only way to leave this screen.
	 */
	@Override
	public void onBackPressed() {

	}
}
