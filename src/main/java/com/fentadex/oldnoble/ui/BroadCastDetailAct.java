/*
 * Loads the page given by the url extra into a WebView with JavaScript on, and shows a progress
 * bar from page start until page finish. Subclasses change only the header, through getHeadText.
 * Page statistics use the runtime class name, so each subclass is counted under its own name.
 */
package com.fentadex.oldnoble.ui;

import android.graphics.Bitmap;
import android.view.View;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

/**
 * 广播详情:在 WebView 中打开 "url"。ProductDetail(产品介绍)使用同一页面。
 */
public class BroadCastDetailAct extends BaseActivity implements View.OnClickListener {
	WebView mWebView;
	ProgressBar mProgressBar;

	@Override
	protected void initWidget() {
		setContentView(R.layout.broadcast_detail);
		((TextView) findViewById(R.id.head_text)).setText(getHeadText());
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.agreement_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// Every navigation inside the page, such as a followed link, shows the bar again
				// until that page finishes.
				mProgressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}
		});
		mWebView.loadUrl(getIntent().getStringExtra("url"));
	}

	/**
	 * Called once from initWidget, before the page loads. Override it to change the title.
	 */
	protected String getHeadText() {
		return "消息详情";
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart(getClass().getSimpleName());
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd(getClass().getSimpleName());
		MobclickAgent.onPause(this);
	}
}
