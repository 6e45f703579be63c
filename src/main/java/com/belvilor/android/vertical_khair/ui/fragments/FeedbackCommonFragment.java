/*
 * Shows a FAQ web page in a WebView for the feedback center. onCreateView inflates the layout and
 * picks one of three pages from the build's client tag. reLoad then configures the WebView,
 * installs the link and download handlers, and loads the page. Links that do not start with http,
 * and all downloads, are handed to other apps through browsable intents, and any failure is only
 * logged. Entering and leaving the page are reported to analytics under one page name.
 */
package com.belvilor.android.vertical_khair.ui.fragments;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.DownloadListener;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import com.belvilor.android.framework.Config;
import com.belvilor.android.framework.analytics.Analytics;
import com.belvilor.android.framework.utils.LogUtil;
import com.belvilor.android.vertical_khair.R;
import com.belvilor.android.vertical_khair.ui.FeedbackCenterActivity;

public class FeedbackCommonFragment extends BaseFragment {

    private WebView mWebView;
    private FeedbackCenterActivity mContext;

    public static FeedbackCommonFragment getInstance() {
        FeedbackCommonFragment fragment = new FeedbackCommonFragment();
        return fragment;
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
        // The host must be a FeedbackCenterActivity; any other activity throws ClassCastException
        // here.
        mContext = (FeedbackCenterActivity) activity;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.layer_fb_my_common, null);

        mWebView = (WebView) view.findViewById(R.id.fb_common_webview);
        // A tag that matches neither literal falls through to the default page, and comparing on
        // the literal keeps a null tag from throwing.
        if ("general_video".equals(Config.CLIENT_TAG)) {
            reLoad("http://www.vendor.example/help/faq_general_video_1.2.2.html");
        } else if ("general_aged".equals(Config.CLIENT_TAG)) {
            reLoad("http://www.vendor.example/help/faq_general_aged_1.2.2.html");
        } else {
            reLoad("http://www.vendor.example/help/faq_vertical_3.3.2.html");
        }

        return view;
    }

    @Override
    public void onFragmentResume() {
        // Paired with onPageEnd in onFragmentPause under the same page name, so analytics can time
        // the visit.
        Analytics.getInstance().onPageStart("pfcommon");
    }

    @Override
    public void onFragmentPause() {
        Analytics.getInstance().onPageEnd("pfcommon");
    }

    /**
     * Settings, client and download listener are all set before loadUrl, so the first page already
     * uses them.
     */
    protected void reLoad(String url) {
        initWebSettings();
        mWebView.setWebViewClient(new MyWebViewClient());
        setDownloadListener();
        mWebView.loadUrl(url);
    }

    /**
     * 设置WebBrowser
     */
    @SuppressWarnings("deprecation")
    protected void initWebSettings() {
        WebSettings webSettings = mWebView.getSettings();
        webSettings.setSupportZoom(false);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setJavaScriptEnabled(true);
        webSettings.setDomStorageEnabled(true);
        webSettings.setBlockNetworkImage(false);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
    }

    protected void setDownloadListener() {
        // A download URL is opened as an ACTION_VIEW intent so another app handles it, and a
        // missing handler is logged rather than thrown.
        mWebView.setDownloadListener(new DownloadListener() {
            @Override
            public void onDownloadStart(String url, String userAgent, String contentDisposition,
                                        String mimetype, long contentLength) {
                try {
                    Uri uri = Uri.parse(url);
                    Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                    intent.addCategory(Intent.CATEGORY_BROWSABLE);
                    // Clearing the component keeps the intent implicit, so the system resolves it
                    // by action, data and category.
                    intent.setComponent(null);
                    startActivity(intent);
                } catch (Exception e) {
                    LogUtil.e(e);
                }
            }
        });
    }

    private class MyWebViewClient extends WebViewClient {
        @Override
        public boolean shouldOverrideUrlLoading(WebView view, String url) {
            // The prefix test matches both http and https, and those URLs go through the default
            // WebViewClient handling.
            if (url.startsWith("http")) {
                return super.shouldOverrideUrlLoading(view, url);
            } else {
                // Any other scheme is passed to an external activity, and the current load is
                // stopped.
                notifyOtherSchema(url);
                mWebView.stopLoading();
                return false;
            }
        }

        /**
         * The intent carries only data and the browsable category, so it resolves by URL scheme; a
         * failed start is logged.
         */
        private void notifyOtherSchema(String url) {
            try {
                Intent intent = new Intent();
                intent.setData(Uri.parse(url));
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                intent.setComponent(null);
                startActivity(intent);
            } catch (Exception e) {
                LogUtil.e(e);
            }
        }
    }
}
