/*
 * Shows the web page named by a Message passed in the intent, inside an embedded WebView with
 * back, forward and refresh buttons and a progress bar. invoke packs the message, and onCreate
 * unpacks it, wires the views and calls reLoad, which sets up settings, clients and the download
 * listener before loading the URL. MyWebViewClient lets http and https URLs load in the view and
 * hands other schemes to the system, then recolors the navigation icons when each page finishes.
 * MyWebChromeClient drives the progress bar. Back first walks the page history; once none remains
 * and the intent carried a positive poll message id, LaunchActivity is started with that id before
 * the screen closes.
 */
package com.belvilor.android.vertical_khair.ui;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.webkit.DownloadListener;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;
import android.widget.ProgressBar;

import com.belvilor.android.framework.store.model.Message;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.framework.utils.StringUtil;
import com.belvilor.android.vertical_khair.R;

public class CommonWebviewActivity extends BaseActivity implements View.OnClickListener {

	private ImageView mForward, mBackward,mRefresh;
	private WebView mWebView;
	private ProgressBar mPBar;
	
	/**
	 * Read from the "poll_push_message" extra and 0 when it is absent; only a positive value makes
	 * onBackPressed start LaunchActivity.
	 */
	private long mPollMsgId;
	/**
	 * The Message travels as a Serializable extra under "extra_message", the key onCreate reads it
	 * back from.
	 */
	public static void invoke(Context context, Message msg){
		Intent it = new Intent(context, CommonWebviewActivity.class);
		it.putExtra("extra_message", msg);
		context.startActivity(it);
	}
	

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.layer_common_webview);
		
		Message msg = (Message) getIntent().getSerializableExtra("extra_message");
		// With no message or URL the method returns before any view is looked up, so the screen
		// stays blank and the view fields stay null; the null checks in onDestroy and
		// onBackPressed cover that state.
		if(msg == null || StringUtil.isNull(msg.url)) {
		    return;
		}
		
		mPollMsgId = getIntent().getLongExtra("poll_push_message", 0);
		mTitleBar.setNaviViewHide();
		mTitleBar.mTitleContent.setText(msg.title);
		mForward = (ImageView) findViewById(R.id.forward);
		mBackward = (ImageView) findViewById(R.id.backward);
		mRefresh = (ImageView) findViewById(R.id.refresh);
		mWebView = (WebView) findViewById(R.id.zhi_webview);
		mPBar = (ProgressBar) findViewById(R.id.progress_bar);
		mForward.setOnClickListener(this);
		mBackward.setOnClickListener(this);
		mRefresh.setOnClickListener(this);
		reLoad(msg.url);
	}

	/**
	 * Settings, both clients and the download listener are installed before loadUrl so the first
	 * load already uses them.
	 */
	protected void reLoad(String url) {
		initWebSettings();
		mWebView.setWebViewClient(new MyWebViewClient());
		mWebView.setWebChromeClient(new MyWebChromeClient());
		setDownloadListener();
		mWebView.loadUrl(url);
	}

	protected void initWebSettings() {
		// The scale is a percentage, so 70 starts the page at 70% of its size.
		mWebView.setInitialScale(70);
		WebSettings settings = mWebView.getSettings();
		settings.setSupportZoom(false);
		settings.setBuiltInZoomControls(true);
		settings.setJavaScriptEnabled(true);// 启用JavaScript
		settings.setDomStorageEnabled(true);// 启用本地存储
		settings.setBlockNetworkImage(false);
		settings.setCacheMode(WebSettings.LOAD_DEFAULT);
		settings.setRenderPriority(WebSettings.RenderPriority.HIGH);
	}

	@Override
	protected void onDestroy() {
		if (mWebView != null) {
			mWebView.cancelLongPress();
			mWebView.clearHistory();
		}
		super.onDestroy();
	}
	
	@Override
	public void onBackPressed() {
		// Hardware back steps through page history first, and the activity closes only when there
		// is no earlier page.
		if(mWebView != null && mWebView.canGoBack()){
			mWebView.goBack();
		}else {
			if(mPollMsgId > 0){
				Intent it = new Intent(CommonWebviewActivity.this, LaunchActivity.class);
				it.putExtra("extra_polling_msg", mPollMsgId);
				startActivity(it);
			}
			super.onBackPressed();
		}
	}

	/**
	 * 设置文件下载监听
	 */
	protected void setDownloadListener() {
		// A download the page starts is not fetched here; its URL is handed to the system as an
		// ACTION_VIEW intent. A parse failure or a missing handler app is caught and only logged.
		mWebView.setDownloadListener(new DownloadListener() {
                    public void onDownloadStart(String url, String userAgent,
                            String contentDisposition, String mimetype, long contentLength) {
                            Uri uri = null;
                            try{
                            	uri = Uri.parse(url);
                                Intent it = new Intent( Intent.ACTION_VIEW, uri );
                                startActivity(it);
                            }catch(Exception e){
                            	LogUtil.e(e);
                            }
                    }
		});
	}

	@Override
	public void onClick(View v) {
		// Back and forward move only when the history allows it; refresh reloads the current page.
		switch (v.getId()) {
			case R.id.backward:
				if(mWebView.canGoBack()){
					mWebView.goBack();
				}
				break;
			case R.id.forward:
				if(mWebView.canGoForward()){
					mWebView.goForward();
				}
				break;
			case R.id.refresh:
				mWebView.reload();
				break;
			default :
				break;
		}
	}

	private class MyWebViewClient extends WebViewClient {
		
		@Override
		public boolean shouldOverrideUrlLoading(WebView view, String url) {
			boolean isokLoading = false;
			// Any URL starting with "http" (so https too) gets the base class's handling. Any
			// other, such as "tel:123", goes to notifyOtherSchema and loading stops; the result is
			// then false.
			if(url.startsWith("http")){
				isokLoading = super.shouldOverrideUrlLoading(view, url);
			}else{
				notifyOtherSchema(url);
				mWebView.stopLoading();
			}
			return isokLoading;
		}
		
		/**
		 * 如果App配置了处理其他的Schema，在此将Schema发出
		 */
		private void notifyOtherSchema(String schema){
			try {
				Intent it = new Intent();
				it.setData(Uri.parse(schema));
				it.addCategory(Intent.CATEGORY_BROWSABLE);
				it.setComponent(null);
				startActivity(it);
			} catch (Exception e) {
				LogUtil.e(e);
			}
		}
		
		@Override
		public void onPageFinished(WebView view, String url) {
			
			// Run after every finished page, so each icon shows the colored image when a step is
			// possible and the gray one when it is not.
			if(mWebView.canGoForward()){
				mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward));
			}else{
				mForward.setImageDrawable(getResources().getDrawable(R.drawable.web_forward_gray));
			}
			
			if(mWebView.canGoBack()){
				mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward));
			}else{
				mBackward.setImageDrawable(getResources().getDrawable(R.drawable.web_backward_gray));
			}
			super.onPageFinished(view, url);
		}
	}
	
	private class MyWebChromeClient extends WebChromeClient {
		@Override
		public void onProgressChanged(WebView view, int newProgress) {
			// The bar is shown on every update and hidden once progress reaches 100.
			mPBar.setVisibility(View.VISIBLE);
			mPBar.setProgress(newProgress);
			if (newProgress == 100) {
				mPBar.setVisibility(View.GONE);
			}
		}
	}


    @Override
    public String getRefer() {
    	return "pcwv";
    }
}
