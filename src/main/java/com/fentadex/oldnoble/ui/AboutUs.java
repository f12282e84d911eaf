/*
 * Shows the About screen with the installed version name read through UpdateVersion, and reports
 * page start and end to MobclickAgent on resume and pause.
 */
package com.fentadex.oldnoble.ui;

import android.view.View;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.UpdateVersion;
import com.umeng.analytics.MobclickAgent;

/**
 * 关于我们:版本号与公司信息
 */
public class AboutUs extends BaseActivity implements View.OnClickListener {

	@Override
	protected void initWidget() {
		setContentView(R.layout.about_us);
		((TextView) findViewById(R.id.head_text)).setText("关于我们");
		String versionName = "";
		try {
			// If reading the version fails, the label shows only its prefix ending in V, with
			// nothing after it.
			versionName = new UpdateVersion(this).getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		((TextView) findViewById(R.id.about_version_code)).setText("版本号：V" + versionName);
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
		MobclickAgent.onPageStart("AboutUs");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("AboutUs");
		MobclickAgent.onPause(this);
	}
}
