/*
 * Shows the splash layout for 800 ms, then opens Guide_Activity when the SP_FIRST_LOGIN flag under
 * SP_OLD_NOBLE is false, and Login when it is true. The flag is read once in onCreate before the
 * delayed task is posted.
 */
package com.fentadex.oldnoble.userui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;

import com.fentadex.oldnoble.R;
import com.umeng.analytics.MobclickAgent;

public class SplashScreenActivity extends BaseActivity {
	private final int SPLASH_SCREEN_TIME = 800; // 启动画面停留的时间
	boolean flag = false;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.splash_activity);
		flag = this.getBooleanFromSP("SP_OLD_NOBLE", "SP_FIRST_LOGIN");
		Log.e("====================flag", flag+"");
		// The Handler is created on the thread running onCreate, so the delayed runnable runs on
		// the UI thread. The guide branch closes with finish() and the login branch with
		// finishActivity().
		new Handler().postDelayed(new Runnable() { 
			@Override
			public void run() {
				if (!flag) {
					Intent intent = new Intent(getApplicationContext(),
							Guide_Activity.class);
					startActivity(intent);
					finish();
				} else {
					Intent intent = new Intent(getApplicationContext(),
							Login.class);
					startActivity(intent);
					finishActivity();
				}
			}
		}, SPLASH_SCREEN_TIME);
	}

	/**
	 * Left empty because onCreate sets the layout directly.
	 */
	@Override
	protected void initWidget() {
		
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SplashScreenActivity");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SplashScreenActivity");
		MobclickAgent.onPause(this);
	}
}
