/*
 * Shows an agreement page in a WebView, chosen by the "agreement" extra. For REGISTER the page
 * address is fetched from the server and loaded once handleMessage receives what 1. For USEPRODUCT
 * the "url" extra is loaded directly and a consent button appears in the header. The consent
 * button opens OpenUserinfo or OpenAtOnce, depending on a flag read from preferences at startup.
 * Links stay inside the WebView except video files, which go to an external viewer.
 */
package com.fentadex.oldnoble.userui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.ui.OpenAtOnce;
import com.fentadex.oldnoble.ui.OpenUserinfo;
import com.umeng.analytics.MobclickAgent;

public class Regist_Agreement extends BaseActivity {
	String agreementType, loadUrl;
	private TextView sumbitTxt, topTxt;
	Button cancelTxt;
	boolean OpenInfoFlag;
	ProgressBar mProgressBar;
	WebView mWebView;

	@Override
	protected void initWidget() {
		setContentView(R.layout.regist_agreement);
		agreementType = this.getIntent().getStringExtra("agreement");
		loadUrl = this.getIntent().getStringExtra("url");

		cancelTxt = (Button) findViewById(R.id.head_left);
		sumbitTxt = (TextView) findViewById(R.id.head_rignt);
		topTxt = (TextView) findViewById(R.id.head_text);

		// Any type other than these two leaves the title as laid out and, further down, loads no
		// page at all.
		if (agreementType.equals("REGISTER")) {
			topTxt.setText("老来宝会员注册协议");
			cancelTxt.setText("");
		} else if (agreementType.equals("USEPRODUCT")) {
			cancelTxt.setText("");
			topTxt.setText("老来宝开通产品协议");
			sumbitTxt.setText("同意");
			// Read only once here, so a change to the stored flag while this screen is open isn't
			// seen by the click handler.
			OpenInfoFlag = getBooleanFromSP("SP_OLD_NOBLE", "SP_OpenInfoFlag");
			sumbitTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View arg0) {
					if (OpenInfoFlag) {
						Intent intent = new Intent();
						intent.setClass(Regist_Agreement.this,
								OpenUserinfo.class);
						startActivity(intent);
					} else {
						Intent intent = new Intent();
						intent.putExtra("personInfo", "agree");
						intent.setClass(Regist_Agreement.this,
								OpenAtOnce.class);
						startActivity(intent);
					}

				}

			});
		}

		topTxt.setTextSize(17);

		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.agreement_webview);
		// Zoom is supported but the built-in controls stay hidden, and pages open at the FAR
		// (zoomed-out) density.
		mWebView.getSettings().setJavaScriptEnabled(true);
		mWebView.getSettings().setPluginsEnabled(true);
		// 优先使用缓存
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.getSettings().setBuiltInZoomControls(false);

		if (agreementType.equals("REGISTER")) {
			httpForAgreement(agreementType);
		} else if (agreementType.equals("USEPRODUCT")) {
			refreshWebView(this.loadUrl);
		}

		// 返回
		cancelTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishActivity();
			}

		});
	}

	private void refreshWebView(String url) {
		Log.e("===============", url);
		// The client is installed after loadUrl is called, and each call replaces the previous
		// client with a new one.
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {
			@Override
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The progress bar shows from page start until finish, and the error callback
				// hides it too, so a failed load doesn't leave it visible.
				mProgressBar.setVisibility(View.VISIBLE);
			}

			@Override
			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public void onReceivedError(WebView view, int errorCode,
					String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// A URL containing ".3gp", ".mp4" or ".flv" anywhere, such as "a.mp4?x=1", is
				// handed to ACTION_VIEW; all others load in this WebView. Returning true in both
				// cases means the WebView never follows a link on its own.
				if (url.indexOf(".3gp") == -1 && url.indexOf(".mp4") == -1
						&& url.indexOf(".flv") == -1) { // 判断是否为视频
					view.loadUrl(url);
				} else {
					Intent intent = new Intent("android.intent.action.VIEW",
							Uri.parse(url));
					view.getContext().startActivity(intent);
				}
				return true;
			}
		});
	}

	/*-------------------------------------------------------------------------------------------------*/
	private void httpForAgreement(String agreement) {
		try {
			// Sent with an empty body; the reply comes back to handleMessage as what 1.
			ThreadPoolUtils.execute(new JsonRunnable(Regist_Agreement.this,
					handler, "https://api.service.example/agreement/" + agreement, "",
					1));
		} catch (Exception e) {
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
		case 1:
			// Expects the reply to carry data.url, which becomes the page loaded.
			Info allData = gson.fromJson(msg.obj.toString(),
					new TypeToken<Info>() {
					}.getType());
			refreshWebView(allData.data.url);
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Gson shape of the agreement reply; only data.url is read.
	 */
	private class Info {
		String retCode;
		String sign;
		Data data;
	}

	private class Data {
		String url;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("Regist_Agreement");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Regist_Agreement");
		MobclickAgent.onPause(this);
	}
}
