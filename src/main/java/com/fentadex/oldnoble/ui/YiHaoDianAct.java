/*
 * Shows the page given by the "url" extra in a WebView under a title bar. initWidget configures
 * the WebView and installs a WebChromeClient that asks the user before sharing location.
 * refreshWebView installs a WebViewClient that injects a page-hiding script for URLs containing
 * certain host substrings. The page itself is loaded by the handler one second after setup. An
 * optional right button opens another instance of this activity on a help page chosen from the
 * title. Back steps through web history before leaving.
 */
package com.fentadex.oldnoble.ui;

import android.annotation.SuppressLint;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.Button;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.BaseActivity;

public class YiHaoDianAct extends BaseActivity implements View.OnClickListener{
	String title,url,fanDianUrl,uId;
	WebView mWebView;
	TextView titleView;
	Button close;
	Button myticket;
	ProgressBar mProgressBar;
	boolean rightButtonEnable=false;
	/**
	 * Performs the only load of url, from the single delayed message sent at the end of
	 * initWidget. This Handler's handleMessage is separate from the activity's handleMessage
	 * further down.
	 */
	Handler handler=new Handler(){
		public void handleMessage(Message msg) {
			mWebView.loadUrl(url);
		};
	};
	@SuppressLint({ "SetJavaScriptEnabled", "NewApi" })
	@Override
	protected void initWidget() {
		url=getIntent().getStringExtra("url");
		title=getIntent().getStringExtra("title");
		// Defaults to false, which hides the right button.
		rightButtonEnable=getIntent().getBooleanExtra("rightButtonEnable", false);
		setContentView(R.layout.dianping_layout);
		myticket=(Button)findViewById(R.id.dp_myticket);
		if(!rightButtonEnable)
			myticket.setVisibility(View.GONE);
		// Computed even when the button is hidden; it is an empty string when the title matches
		// none of the known titles.
		fanDianUrl=getFanDianUrl(title);
		close = (Button) findViewById(R.id.head_close);
		titleView = (TextView) findViewById(R.id.head_text);
		titleView.setText(title);
		mProgressBar = (ProgressBar) findViewById(R.id.progressBar);
		mWebView = (WebView) findViewById(R.id.agreement_webview);
		mWebView.getSettings().setPluginState(WebSettings.PluginState.ON);
		mWebView.getSettings().setJavaScriptEnabled(true);// 启用js
		mWebView.getSettings().setCacheMode(WebSettings.LOAD_NO_CACHE);// 设置缓存模式
		// Low density maps to CLOSE and high density to FAR. Medium density and any other density,
		// for example xhdpi, keep the MEDIUM default.
		int screenDensity = getResources().getDisplayMetrics().densityDpi;
		WebSettings.ZoomDensity zoomDensity = WebSettings.ZoomDensity.MEDIUM;
		switch (screenDensity) {
		case DisplayMetrics.DENSITY_LOW:
			zoomDensity = WebSettings.ZoomDensity.CLOSE;
			break;
		case DisplayMetrics.DENSITY_MEDIUM:
			zoomDensity = WebSettings.ZoomDensity.MEDIUM;
			break;
		case DisplayMetrics.DENSITY_HIGH:
			zoomDensity = WebSettings.ZoomDensity.FAR;
			break;
		}
		// Starts the page at 150 percent scale.
		mWebView.setInitialScale(150);
		mWebView.getSettings().setDefaultZoom(zoomDensity);// 设置显示比例
		mWebView.getSettings().setSupportZoom(true);
		mWebView.getSettings().setBuiltInZoomControls(false);
		mWebView.getSettings().setDatabaseEnabled(true);
		// Geolocation permission data is kept in the app-private "database" directory.
		String dir = this.getApplicationContext().getDir("database", Context.MODE_PRIVATE).getPath();
		mWebView.getSettings().setGeolocationEnabled(true);
		mWebView.getSettings().setGeolocationDatabasePath(dir);
		mWebView.getSettings().setSaveFormData(true);
		mWebView.getSettings().setDomStorageEnabled(true);
		mWebView.setLayerType(View.LAYER_TYPE_SOFTWARE, null);
		mWebView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onGeolocationPermissionsShowPrompt(final String origin,
					final GeolocationPermissions.Callback callback) {
				// the page gets the location only when the user allows it, and only this once
				new AlertDialog.Builder(YiHaoDianAct.this).setMessage(origin + " 请求获取您的位置")
						.setPositiveButton(R.string.sure, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								// The third argument false means the answer is not retained, so
								// the dialog appears again on the next request.
								callback.invoke(origin, true, false);
							}
						}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								callback.invoke(origin, false, false);
							}
						}).show();
				super.onGeolocationPermissionsShowPrompt(origin, callback);
			}
		});
		// The parameter shadows the field but receives the same value.
		refreshWebView(url);
		handler.sendEmptyMessageDelayed(0, 1000);
	}
	private  void refreshWebView(String  url){
		mWebView.setWebViewClient(new WebViewClient() {
			public void onPageStarted(WebView view, String url,
					Bitmap favicon) {
				super.onPageStarted(view, url, favicon);
				// The branches are tried in order and the first substring match wins. The match is
				// against the whole URL, query string included. Each script passes
				// window.handler.show the result of setting display to none on the first element
				// with a given class.
				if(url.contains("nuomi")){
					view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByClassName('flag-fixed')[0].style.display='none');");
				}else if(url.contains("sfbest")){
					view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByClassName('ad_upload')[0].style.display='none');");
				}else if(url.contains("suning")){
					view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByClassName('click')[0].style.display='none');");
				}else if(url.contains("vip")){
					view.loadUrl("javascript:window.handler.show("
							+ "document.getElementsByClassName('modal ui-modal-advertiseBottom')[0].style.display='none');");
					// This branch runs a second script that targets the first div of the document.
					view.loadUrl("javascript:window.handler.show("
							+ "document.getElementsByTagName('div')[0].style.display='none');");
				}else if(url.contains("yhd")){
					view.loadUrl("javascript:window.handler.show("
							+ "document.getElementsByClassName('mod_popup')[0].style.display='none');");
				}
				mProgressBar.setVisibility(View.VISIBLE);
			}

			// The same injection runs on every resource load, so it repeats many times while a
			// page loads and can reach elements added after the page started.
			public void onLoadResource(WebView view, String url) {
				super.onLoadResource(view, url);
				if(url.contains("nuomi")){
					view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByClassName('flag-fixed')[0].style.display='none');");
				}else if(url.contains("sfbest")){
					view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByClassName('ad_upload')[0].style.display='none');");
				}else if(url.contains("suning")){
					view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByClassName('click')[0].style.display='none');");
				}else if(url.contains("vip")){
					view.loadUrl("javascript:window.handler.show("
							+ "document.getElementsByClassName('modal ui-modal-advertiseBottom')[0].style.display='none');");
					view.loadUrl("javascript:window.handler.show("
							+ "document.getElementsByTagName('div')[0].style.display='none');");
				}else if(url.contains("yhd")){
					view.loadUrl("javascript:window.handler.show("
							+ "document.getElementsByClassName('mod_popup')[0].style.display='none');");
				}
			}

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

			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				super.shouldOverrideUrlLoading(view, url);
				// video links are handed to an external player
				if (url.indexOf(".3gp") != -1 || url.indexOf(".mp4") !=-1||url.indexOf(".flv") !=-1) {
					Intent intent = new Intent(Intent.ACTION_VIEW,
							Uri.parse(url));
					view.getContext().startActivity(intent);
					return true;
				}else{
					if(url.contains("nuomi")){
						view.loadUrl("javascript:window.handler.show("
									+ "document.getElementsByClassName('flag-fixed')[0].style.display='none');");
					}else if(url.contains("sfbest")){
						view.loadUrl("javascript:window.handler.show("
									+ "document.getElementsByClassName('ad_upload')[0].style.display='none');");
					}else if(url.contains("suning")){
						view.loadUrl("javascript:window.handler.show("
									+ "document.getElementsByClassName('click')[0].style.display='none');");
					}else if(url.contains("vip")){
						view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByClassName('modal ui-modal-advertiseBottom')[0].style.display='none');");
						view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByTagName('div')[0].style.display='none');");
					}else if(url.contains("yhd")){
						view.loadUrl("javascript:window.handler.show("
								+ "document.getElementsByClassName('mod_popup')[0].style.display='none');");
					}
				}
				// Returning false lets the WebView load the URL itself. The script injected just
				// above runs against the page being left.
				return false;
			}
		});
	}
	/**
	 * obj is cast to String, so a message with what -2 must carry a String or null.
	 */
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			showShortToast("提交成功");
			break;
		case -2:
			if (msg.obj != null) {
				showShortToast((String) msg.obj);
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			// After going back, the close button is shown so the user can leave in one tap instead
			// of unwinding the history.
			if (mWebView.canGoBack()) {
				mWebView.goBack();
				close.setVisibility(View.VISIBLE);
			} else {
				finishActivity();
			}
			break;
		case R.id.head_close:
			finishActivity();
			break;
		case R.id.dp_myticket:
			// The help page opens with rightButtonEnable false, so it cannot open a further help
			// page.
			startActivity(new Intent(YiHaoDianAct.this, YiHaoDianAct.class)
			.putExtra("url", fanDianUrl)
			.putExtra("title", title+"返点说明")
			.putExtra("rightButtonEnable", false));
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back goes through the web history first. With no history left, finishActivity runs, and
		// every key then still reaches super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK && mWebView.canGoBack()) {
			mWebView.goBack();// 返回前一个页面
			return true;
		}else if (keyCode == KeyEvent.KEYCODE_BACK) {
			finishActivity();
		}
			return super.onKeyDown(keyCode, event);
	}
	/**
	 * Maps six fixed titles to help-page URLs. Calling equals on the literal means a null title
	 * matches nothing and yields an empty string.
	 */
	private String getFanDianUrl(String title){
		String url="";
		if("携程".equals(title)){
			url="http://m.shop-service.example/webview/onlineHelp/ctrip";
		}else if("一号店".equals(title)){
			url="http://m.shop-service.example/webview/onlineHelp/yihaodian";
		}else if("名品特卖".equals(title)){
			url="http://m.shop-service.example/webview/onlineHelp/vipshop";
		}else if("生鲜食品".equals(title)){
			url="http://m.shop-service.example/webview/onlineHelp/sfbest";
		}else if("苏宁易购".equals(title)){
			url="http://m.shop-service.example/webview/onlineHelp/suning";
		}else if("糯米团购".equals(title)){
			url="http://m.shop-service.example/webview/onlineHelp/nuomi";
		}
		return url;
	}
}
