/*
 * A placeholder that shows exactly one of three load states (a spinner, an empty-data message or a
 * network-error button) or none of them. setStatus hides all three before showing the one
 * requested. Tapping the empty message or the error button calls the registered
 * OnLoadErrorListener, which can be used to retry.
 */
package com.belvilor.android.vertical_khair.ui.extendviews;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageButton;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.belvilor.android.vertical_khair.R;

/**
 * 网络加载请求状态视图
 */
public class LoadStatusView extends RelativeLayout implements View.OnClickListener {

	private TextView mEmptyTv;
	private ImageButton mErrorIv;
	private OnLoadErrorListener mLoadErrorListener;
	private ProgressBar mLoadingBar;

	public LoadStatusView(Context context) {
		super(context);
		init(context);
	}

	public LoadStatusView(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context);
	}

	private void init(Context context) {
		LayoutInflater.from(context).inflate(R.layout.include_load_status, this);
		mEmptyTv = (TextView) findViewById(R.id.tv_no_data);
		mErrorIv = (ImageButton) findViewById(R.id.iv_error_view);
		mLoadingBar = (ProgressBar) findViewById(R.id.pb_loading);
		
		// Both the empty text and the error button report through the same onError callback.
		mEmptyTv.setOnClickListener(this);
		mErrorIv.setOnClickListener(this);
	}

	public enum Status {
		STATUS_LOADING, STATUS_EMPTY, STATUS_NET_ERROR,STATUS_COMPLETION;
	}

	/**
	 * Hiding everything first guarantees that at most one indicator is visible; STATUS_COMPLETION
	 * leaves all three hidden.
	 */
	public void setStatus(Status status) {
		loadCompletion();

		switch (status) {
		case STATUS_LOADING:
			mLoadingBar.setVisibility(View.VISIBLE);
			break;
		case STATUS_EMPTY:
			mEmptyTv.setVisibility(View.VISIBLE);
			break;
		case STATUS_NET_ERROR:
			mErrorIv.setVisibility(View.VISIBLE);
			break;
		case STATUS_COMPLETION:
			loadCompletion();
			break;
		}
	}
	
	public void loadCompletion() {
		mEmptyTv.setVisibility(View.GONE);
		mErrorIv.setVisibility(View.GONE);
		mLoadingBar.setVisibility(View.GONE);
	}

	@Override
	public void onClick(View v) {
		// With no listener registered, taps are ignored.
		if (mLoadErrorListener != null) {
			mLoadErrorListener.onError();
		}
	}

	public interface OnLoadErrorListener {

		/**
		 * 网络请求失败错误事件回调
		 */
		void onError();
	}

	/**
	 * 设置网络错误监听器.
	 */
	public void setLoadErrorListener(OnLoadErrorListener loadErroListener) {
		this.mLoadErrorListener = loadErroListener;
	}

}
