package com.belvilor.android.vertical_khair.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.framework.Application;
import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.net.HttpRequester;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.DeviceUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.invite.adapter.InviteRecordAdapter;
import com.belvilor.android.vertical_khair.ui.invite.content.InvitesContent;

import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 未读成功名单
 */
public class InviteUnreadInfoActivity extends BaseActivity implements
		View.OnClickListener {
	private TextView mTvCount;
	private ListView mListView;
	private InviteRecordAdapter mRecordAdapter;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteUnreadInfoActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_invite_unread);
		initView();
		// Must run after initView, because it reads the list that initView put into the adapter.
		requestUnreadStatus();
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("邀请成功名单");
		mTitleBar.mBackView.setOnClickListener(this);
		mListView = (ListView) findViewById(R.id.v_list);
		mTvCount = (TextView) findViewById(R.id.tv_count);
		mRecordAdapter = new InviteRecordAdapter(this);
		mListView.setAdapter(mRecordAdapter);

		// The count and the list both come from a single read, because the read removes the stored
		// data.
		List<InvitesContent.InviteInfo> list = getUnreadInviteInfos();
		mTvCount.setText(getString(R.string.invite_accept_count,
				CommonUtil.isEmpty(list) ? 0 : list.size()));
		mRecordAdapter.setList(list);
		mRecordAdapter.notifyDataSetChanged();
	}

	/**
	 * Read-once: the data saved by InviteUnreadService is deleted as soon as it is read, so a
	 * later call no longer finds it. The returned datas may be null.
	 */
	public List<InvitesContent.InviteInfo> getUnreadInviteInfos() {
		String data = PrefsUtil.getStringPrefs("flag_unread_info_data", "");
		PrefsUtil.delete("flag_unread_info_data");
		InvitesContent content = JsonUtil.fromJson(data, InvitesContent.class);
		return content != null ? content.datas : Collections
				.<InvitesContent.InviteInfo> emptyList();
	}

	@Override
	public void onClick(View v) {
		// Back, whether from the title bar or the device, opens the summary screen and closes this
		// one.
		if (v == mTitleBar.mBackView) {
			InviteSummaryActivity.invoke(this);
			finish();
		}
	}
	
	@Override
	public void onBackPressed() {
		InviteSummaryActivity.invoke(this);
		finish();
	}

	@Override
	public String getRefer() {
		return null;
	}

	/**
	 * 更新未读状态
	 */
	public void requestUnreadStatus() {
		List<InvitesContent.InviteInfo> list = mRecordAdapter.getList();
		if (!CommonUtil.isEmpty(list)) {
			StringBuilder codes = new StringBuilder();
			for (InvitesContent.InviteInfo info : list) {
				// Codes are joined with a trailing comma, for example "a1,b2,".
				codes.append(info.code).append(",");
			}
			String sid = PrefsUtil.getStringPrefs("login_uid", "");
			if (TextUtils.isEmpty(sid)) {
				sid = DeviceUtil.getMacAddress();
			}
			String ts = String.valueOf(System.currentTimeMillis());
			Map<String, String> map = new HashMap<String, String>();
			map.put("sid", sid);
			map.put("codes", codes.toString());
			map.put("ts", ts);
			map.put("hash", Config.generalPbKey(Application.getInstance().getPackageName() + PrefsUtil.getProfile() + ts));
			HttpRequester requester = new HttpRequester();
			requester.setParams(map);
			// Fire-and-forget: the post runs on a plain thread and its reply is ignored.
			new Thread(new Runnable() {
				@Override
				public void run() {
					ServiceManager.getNetworkService().post(
							String.format("http://videoapp.example/v2_1/m/and/%s/unReadStauts.json", PrefsUtil.getProfile()), requester);
				}
			}).start();
		}
	}
}
