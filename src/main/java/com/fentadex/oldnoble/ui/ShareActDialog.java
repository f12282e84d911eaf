/*
 * Builds the text to share from the shareStr extra or, when that is empty, from a fixed text
 * chosen by shareFlag. It then hands the text to the system share chooser or the SMS app and
 * closes. All five platform buttons lead to the same plain-text chooser.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;
import android.view.View;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

/**
 * 分享(对话框样式):shareFlag 1 商户,2 消息,3 投保;shareStr 不为空时分享它。
 */
public class ShareActDialog extends BaseActivity implements View.OnClickListener {
	String shareStr;
	int shareFlag;

	@Override
	protected void initWidget() {
		setContentView(R.layout.share_layout);
		shareStr = getIntent().getStringExtra("shareStr");
		// A missing flag reads as 1, and any value other than 2 or 3, for example 1 or 7, falls to
		// the shop text.
		shareFlag = getIntent().getIntExtra("shareFlag", 1);
		if (TextUtils.isEmpty(shareStr)) {
			switch (shareFlag) {
			case 2:
				shareStr = HelpClass.SysMesShareContent;
				break;
			case 3:
				shareStr = HelpClass.TouBaoSuccessContent;
				break;
			default:
				shareStr = HelpClass.ShopShareContent;
				break;
			}
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.share_wei_friend:
		case R.id.share_wei_circle:
		case R.id.share_sina:
		case R.id.share_qq:
		case R.id.share_tencent:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, HelpClass.ShareTitle);
			intent.putExtra(Intent.EXTRA_TEXT, shareStr);
			startActivity(Intent.createChooser(intent, HelpClass.ShareTitle));
			// Finishing right after the chooser starts closes the dialog whether or not the user
			// completes the share.
			finishActivity();
			break;
		case R.id.share_sms:
			// The empty smsto address opens the messaging app with no recipient and the text in
			// sms_body.
			Intent smsIntent = new Intent(Intent.ACTION_SENDTO, Uri.parse("smsto:"));
			smsIntent.putExtra("sms_body", shareStr);
			startActivity(smsIntent);
			finishActivity();
			break;
		case R.id.share_cancel:
			finishActivity();
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShareActDialog");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShareActDialog");
		MobclickAgent.onPause(this);
	}
}
