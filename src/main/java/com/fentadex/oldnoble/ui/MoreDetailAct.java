/*
 * Shows a merchant's web page in a WebView, with header buttons to toggle whether the merchant is
 * collected and to open the share dialog. initWidget reads the collect state, shopId, share text
 * and a relative url from the intent, then loads the page from the base address plus that url. A
 * collect click posts a signed request on the thread pool, and the reply reaches handleMessage
 * with code 3, which flips collectFlag and the button icon and shows the server's message. Links
 * stay inside the WebView, except video links, which go to an external viewer.
 */
package com.fentadex.oldnoble.ui;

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

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class MoreDetailAct extends BaseActivity implements View.OnClickListener {
	WebView mWebView;
	ProgressBar mProgressBar;
	Button collectBtn;
	/**
	 * Local copy of the collected state: it starts from the intent extra (default false) and is
	 * flipped on each code-3 reply.
	 */
	boolean collectFlag;
	String userId, shopId, shareStr, url;

	@Override
	protected void initWidget() {
		setContentView(R.layout.more_detail_layout);
		userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
		collectFlag = getIntent().getBooleanExtra("collectFlag", false);
		shopId = getIntent().getStringExtra("shopId");
		shareStr = getIntent().getStringExtra("shareStr");
		url = getIntent().getStringExtra("url");
		collectBtn = (Button) findViewById(R.id.head_collect);
		if (collectFlag) {
			collectBtn.setBackgroundResource(R.drawable.ic_collect_yes);
		} else {
			collectBtn.setBackgroundResource(R.drawable.ic_collect);
		}
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.agreement_webview);
		mWebView.getSettings().setJavaScriptEnabled(true);// 设置webview支持javascript脚本
		mWebView.getSettings().setPluginsEnabled(true);
		// Cached pages are used when present, and the network only otherwise.
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_CACHE_ELSE_NETWORK);
		mWebView.getSettings().setTextSize(WebSettings.TextSize.NORMAL);
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setDefaultZoom(WebSettings.ZoomDensity.FAR);
		mWebView.getSettings().setBuiltInZoomControls(false);

		refreshWebView("http://api.service.example/" + url);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finishActivity();
			break;
		case R.id.head_collect:
			collectShopForNet();
			break;
		case R.id.head_share:
			startActivity(new Intent(this, ShareActDialog.class).putExtra("shareStr", shareStr).putExtra("shareFlag", 1));
			break;
		default:
			break;
		}
	}

	/**
	 * The request data carries userId and merchantId, while the sign is the MD5 of a JSON object
	 * holding only userId, followed by a fixed suffix; the reply comes back with code 3.
	 */
	private void collectShopForNet() {
		JSONObject userIdObj;
		try {
			userIdObj = new JSONObject();
			userIdObj.put("userId", userId);
			userIdObj.put("merchantId", shopId);
			HashMap<String, String> phoneInfo = new HashMap<String, String>();
			phoneInfo.put("userId", userId);
			userIdObj.put("merchantId", shopId);
			JSONObject obj = new JSONObject(phoneInfo);
			String objString = obj.toString() + "YOUR_SIGN_SECRET";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", userIdObj);
			param.put("sign", strSigh);
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			// The progress dialog is shown just before dispatch and dismissed in handleMessage.
			showProgressDialog("");
			ThreadPoolUtils.execute(new JsonRunnable(MoreDetailAct.this, handler, "https://api.service.example/merchant.storeMerchant", new JSONObject(param).toString(), 3));
		} catch (JSONException e) {

			e.printStackTrace();
		}
	}

	public boolean handleMessage(Message msg) {
		// The dialog is dismissed for every message code, not only code 3.
		dismissProgressDialog();
		switch (msg.what) {
		case 3:
			ShopDetailAct.CollectIndex mCollectIndex = gson.fromJson(msg.obj.toString(), new TypeToken<ShopDetailAct.CollectIndex>() {
			}.getType());
			// The icon and flag flip on any code-3 reply; the toast text comes from the reply's
			// data.mes field.
			if (collectFlag) {
				collectFlag = false;
				collectBtn.setBackgroundResource(R.drawable.ic_collect);
			} else {
				collectFlag = true;
				collectBtn.setBackgroundResource(R.drawable.ic_collect_yes);
			}
			showShortToast(mCollectIndex.data.mes);
			break;
		default:
			break;
		}
		// Passes every message on to the base class after local handling.
		return super.handleMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MoreDetailAct");
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MoreDetailAct");
		MobclickAgent.onPause(this);

	}

	private void refreshWebView(String url) {
		Log.e("===============", url);
		mWebView.loadUrl(url);
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url, Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				mProgressBar.setVisibility(View.VISIBLE);
			}

			public void onPageFinished(WebView view, String url) {
				super.onPageFinished(view, url);
				mProgressBar.setVisibility(View.GONE);
			}

			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				mProgressBar.setVisibility(View.GONE);
			}

			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// This is a substring test anywhere in the url, so for example "a/clip.mp4?x=1"
				// matches and goes to an external viewer via ACTION_VIEW.
				if ((url.indexOf(".3gp") != -1) || (url.indexOf(".mp4") != -1) || (url.indexOf(".flv") != -1)) {
					Intent intent = new Intent(android.content.Intent.ACTION_VIEW, Uri.parse(url));
					view.getContext().startActivity(intent);
				} else {
					view.loadUrl(url);
				}
				// Returning true stops the WebView's own handling; non-video links are loaded by
				// the explicit loadUrl above.
				return true;
			}
		});

	}

}
