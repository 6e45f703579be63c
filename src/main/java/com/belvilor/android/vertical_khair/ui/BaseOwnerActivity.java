package com.belvilor.android.vertical_khair.ui;

import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;

/**
 * 我的视频列表基类(搜索框+顶部提示+列表)
 */
public abstract class BaseOwnerActivity extends BaseActivity {

	private static final int TOP_TIP_TIME = 3000;

	protected ListView mListView;
	protected EditText mSearchEt;
	protected TextView mTopTip;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_owner);
	}

	public void initView() {
		mTopTip = (TextView) findViewById(R.id.v_fav_tip);
		mSearchEt = (EditText) findViewById(R.id.et_search_fav);
		mListView = (ListView) findViewById(R.id.sov_favorite_list);
		mSearchEt.addTextChangedListener(new TextWatcher() {
			@Override
			public void beforeTextChanged(CharSequence s, int start, int count, int after) {
			}

			@Override
			public void onTextChanged(CharSequence s, int start, int before, int count) {
			}

			@Override
			public void afterTextChanged(Editable s) {
				loadData(s.toString().trim());
			}
		});
	}

	public abstract void loadData(String keyWord);

	public void showTopTip() {
		mTopTip.setVisibility(View.VISIBLE);
		mTopTip.postDelayed(new Runnable() {
			@Override
			public void run() {
				mTopTip.setVisibility(View.GONE);
			}
		}, TOP_TIP_TIME);
	}
}
