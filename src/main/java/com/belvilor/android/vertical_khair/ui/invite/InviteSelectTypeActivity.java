/*
 * Loads topic categories for the current profile into a grid and opens the sub-type screen for the
 * tapped category. RequestTask shows a spinning loading image, fetches the category list in the
 * background, hides the spinner, and hands any non-empty parsed list to the InviteTypeAdapter.
 * onItemClick then reads the tapped group back from that adapter's list and passes its name and
 * topics to InviteSelectSubTypeActivity.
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
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import com.google.gson.reflect.TypeToken;
import com.belvilor.android.framework.ServiceManager;
import com.belvilor.android.framework.utils.CommonUtil;
import com.belvilor.android.framework.utils.JsonUtil;
import com.belvilor.android.framework.utils.PrefsUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.config.ParamBuilder;
import com.belvilor.android.vertical_khair.config.WaquAPI;
import com.belvilor.android.vertical_khair.ui.BaseActivity;
import com.belvilor.android.vertical_khair.ui.invite.adapter.InviteTypeAdapter;
import com.belvilor.android.vertical_khair.ui.invite.content.TopicGroupContent;

import java.util.ArrayList;
import java.util.List;

public class InviteSelectTypeActivity extends BaseActivity implements AdapterView.OnItemClickListener{

	private GridView mGvTopics;
	private ImageView mLoadingBar;
	
	private Animation mLoadingAnim;
	
	private InviteTypeAdapter mAdapter;

	public static void invoke(Context context) {
		Intent intent = new Intent(context, InviteSelectTypeActivity.class);
		context.startActivity(intent);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.layer_invite_select_type);
		initView();
		requestData();
	}

	public void initView() {
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText("有奖邀请");

		mGvTopics = (GridView) findViewById(R.id.gv_topics);
		
		mLoadingBar = (ImageView) findViewById(R.id.iv_loading);
		mLoadingAnim = AnimationUtils.loadAnimation(this, R.anim.rotate_animation);
		// A linear interpolator keeps the rotation at a constant speed.
		mLoadingAnim.setInterpolator(new LinearInterpolator());

		mAdapter = new InviteTypeAdapter(this);
		mGvTopics.setAdapter(mAdapter);
		mGvTopics.setOnItemClickListener(this);
	}

	/**
	 * Showing makes the image visible with the rotation attached; hiding removes it from the
	 * layout and clears the animation.
	 */
	private void showLoading(boolean isShow) {
		mLoadingBar.setVisibility(isShow ? View.VISIBLE : View.GONE);
		mLoadingBar.setAnimation(isShow ? mLoadingAnim : null);
	}

	@Override
	public void onItemClick(AdapterView<?> adapterView, View view, int position, long id) {
		// The position indexes the same list that the adapter displays.
		TopicGroupContent group = mAdapter.getList().get(position);
		// The topics are copied into a new ArrayList because invoke takes an ArrayList and stores
		// it as a Serializable extra.
		InviteSelectSubTypeActivity.invoke(this, group.name, new ArrayList<>(group.topics));
	}
	
	private void requestData(){
		new RequestTask().execute();
	}

	@Override
	public String getRefer() {
		return null;
	}

	private class RequestTask extends AsyncTask<Void, Void, String>{

		@Override
		protected void onPreExecute(){
			showLoading(true);
		}
		
		@Override
		protected String doInBackground(Void... params){
			ParamBuilder pb = new ParamBuilder();
			// No parameters are appended, so the URL varies only with the current profile.
			String url = WaquAPI.parseGetUrl(pb.getParamList(), String.format("http://api.example/v2_1/m/and/%s/topicCategory.json",PrefsUtil.getProfile())); 
			return ServiceManager.getNetworkService().getSync(url);
		}
		
		@Override
		protected void onPostExecute(String result){
			// The spinner is hidden before parsing, so it stops even when the request returns
			// nothing usable.
			showLoading(false);
			List<TopicGroupContent> list = JsonUtil.fromJsonToList(result,new TypeToken<ArrayList<TopicGroupContent>>(){}.getType());
			// A null or empty parsed list leaves the grid as it was.
			if(!CommonUtil.isEmpty(list)){
				mAdapter.setList(list);
				mAdapter.notifyDataSetChanged();
			}
		}
	}
}
