/*
 * Lets the user pick topics within one chosen type and passes the choice on to the share screen.
 * invoke packs the type name and topic list into the intent, and initData unpacks them. The
 * InviteSubTypeAdapter displays the topics and records selections in its mSelectedCache.
 * selectChange restyles the commit button as the selection changes, and onClick requires at least
 * three selections before it builds the share text.
 */
package com.belvilor.android.vertical_khair.ui.invite;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import com.belvilor.android.framework.store.model.Topic;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.invite.adapter.InviteBaseTypeAdapter;
import com.belvilor.android.vertical_khair.ui.invite.adapter.InviteSubTypeAdapter;

import java.util.ArrayList;

public class InviteSelectSubTypeActivity extends BaseActivity implements View.OnClickListener ,InviteBaseTypeAdapter.OnSelectChangeListener{

	private Button mCommitBtn;
	
	private GridView mGvTopics;

	private ArrayList<Topic> mTopics;
	
	private InviteSubTypeAdapter mAdapter;
	
	private String mTypeName;
	
	private TextView mTypeNameTv;

	/**
	 * topics is stored as a Serializable, so its Topic elements must be serializable for the
	 * intent to be delivered.
	 */
	public static void invoke(Context context, String typeName,ArrayList<Topic> topics) {
		Bundle bundle = new Bundle();
		bundle.putString("typeName", typeName);
		bundle.putSerializable("topics", topics);
		Intent intent = new Intent(context, InviteSelectSubTypeActivity.class);
		intent.putExtras(bundle);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_invite_select_sub_type);
		initData();
		initView();
	}

	public void initData() {
		Bundle bundle = getIntent().getExtras();
		mTypeName  = bundle.getString("typeName");
		mTopics = (ArrayList<Topic>) bundle.getSerializable("topics");
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("有奖邀请");

		mCommitBtn = (Button) findViewById(R.id.btn_invite_commit);
		mGvTopics = (GridView) findViewById(R.id.gv_topics);
		mTypeNameTv = (TextView) findViewById(R.id.tv_type_name);
		
		mAdapter = new InviteSubTypeAdapter(this);
		// Lets the adapter call selectChange whenever the selection changes.
		mAdapter.mChangeListener = this;
		mAdapter.setList(mTopics);
		
		mGvTopics.setAdapter(mAdapter);
		
		mTypeNameTv.setText(mTypeName);

		mCommitBtn.setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Fewer than three selections only shows a toast; the button is never disabled, only
		// styled grey by selectChange.
		if(mAdapter.mSelectedCache.size() < 3){
			Toast.makeText(this, "请至少选择3个类型", Toast.LENGTH_SHORT).show();
		}else{
			StringBuilder sb = new StringBuilder();
			sb.append(mTypeName).append(":");
			for(int i = 0; i < mAdapter.mSelectedCache.size(); i++){
				// Example: type "Sports" with selections a, b and c builds "Sports:a,b,c,", and
				// the trailing comma is removed below.
				sb.append(mAdapter.mSelectedCache.valueAt(i)).append(",");
			}
			if(sb.length() > 0){
				sb.delete(sb.length() - 1, sb.length());
			}
			InviteShareActivity.invoke(this,sb.toString());
		}
	}

	@Override
	public void selectChange() {
		// The active colour depends on the profile: the women, aged and child profiles each get
		// their own drawable, and any other profile keeps the men style.
		int res = R.drawable.bg_btn_men;
		String profile = PrefsUtil.getProfile();
		if ("general_women".equals(profile)) {
			res = R.drawable.bg_btn_women;
		} else if ("general_aged".equals(profile)) {
			res = R.drawable.bg_btn_aged;
		} else if ("general_child".equals(profile)) {
			res = R.drawable.bg_btn_child;
		}
		// Uses the same three-selection threshold as onClick, so the grey style marks exactly the
		// cases that onClick rejects.
		if (mAdapter.mSelectedCache.size() < 3) {
			mCommitBtn.setBackgroundResource(R.drawable.bg_btn_gray);
		} else {
			mCommitBtn.setBackgroundResource(res);
		}
	}

	@Override
	public String getRefer() {
		return null;
	}

}
