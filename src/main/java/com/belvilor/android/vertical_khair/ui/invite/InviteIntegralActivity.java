/*
 * Shows the point history for the current profile in a list. onCreate connects an
 * InviteIntegralAdapter to the list view, then RequestTask loads the entries in the background and
 * passes them to the adapter on the main thread.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.widget.ListView;

import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.invite.adapter.InviteIntegralAdapter;
import com.belvilor.android.vertical_khair.ui.invite.content.IntegralContent;

public class InviteIntegralActivity extends BaseActivity {

	private ListView mListView;
	private InviteIntegralAdapter mIntegralAdapter;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteIntegralActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_invite_integral);
		initView();
		requestData();
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("积分明细");
		mListView = (ListView) findViewById(R.id.v_list);
		mIntegralAdapter = new InviteIntegralAdapter(this);
		mListView.setAdapter(mIntegralAdapter);
	}

	public void requestData() {
		new RequestTask().execute();
	}

	@Override
	public String getRefer() {
		return null;
	}

	private class RequestTask extends AsyncTask<Void, Void, String> {
		private String getUrl() {
			ParamBuilder pb = new ParamBuilder();
			// Requests offset 0 and up to 50 entries, and no further pages are requested.
			pb.append("start", 0);
			pb.append("size", 50);
			return WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://api.example/v2_1/m/and/%s/integralHistory.json", PrefsUtil.getProfile()));
		}

		@Override
		protected String doInBackground(Void... params) {
			// Runs on a background thread; the synchronous GET result is parsed in onPostExecute.
			return ServiceManager.getNetworkService().getSync(getUrl());
		}

		@Override
		protected void onPostExecute(String result) {
			IntegralContent integrals = JsonUtil.fromJson(result, IntegralContent.class);
			// A failed parse or an empty datas list is skipped, so the adapter keeps whatever it
			// already held.
			if (integrals != null && !CommonUtil.isEmpty(integrals.datas)) {
				mIntegralAdapter.setList(integrals.datas);
				mIntegralAdapter.notifyDataSetChanged();
			}
		}
	}
}
