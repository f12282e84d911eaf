/*
 * Reads the installed version name and drives the in-app update prompt. showUpdataDialog builds a
 * fade-in dialog on the constructor's context: the confirm button logs an analytics event and
 * passes the download URL to AppUpgradeService, and the other button logs a cancel event.
 * installApk hands a downloaded file to the system package installer.
 */
package com.fentadex.oldnoble.util;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.view.View;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.widget.Effectstype;
import com.fentadex.oldnoble.widget.NiftyDialogBuilder;
import com.fentadex.oldnoble.widget.NiftyDialogBuilder1;
import com.umeng.analytics.MobclickAgent;

import java.io.File;

public class UpdateVersion {


	Context context;

	public UpdateVersion(Context mContext) {
		this.context = mContext;
	}

	/**
	 * 获取当前客户端版本信息
	 */
	public String getVersionName() throws Exception {
		// 获取packagemanager的实例
		PackageManager packageManager = context.getPackageManager();
		// getPackageName()是当前应用的包名，0表示不附加标志
		PackageInfo packInfo = packageManager.getPackageInfo(context.getPackageName(),
				0);
		// The package's own name is always installed, so a lookup failure propagates to the caller
		// as an Exception.
		return packInfo.versionName;
	}
	/**
	 * Held in a field so the anonymous click listeners can cancel the same dialog they belong to.
	 */
	NiftyDialogBuilder dialogBuilder;
	NiftyDialogBuilder1 dialogBuilder1;
	public void showUpdataDialog(Context activity,String msg,String title,final String url){
		dialogBuilder = NiftyDialogBuilder.getInstance(context);
		Effectstype effect = Effectstype.Fadein;
		dialogBuilder
				.withTitle(title)
				.withMessage(msg)
				.withIcon(null)
				.isCancelableOnTouchOutside(true)
				.withDuration(700)
				.withEffect(effect)
				.withButton1Text(context.getResources().getString(R.string.update_now))
				.withButton2Text(context.getResources().getString(R.string.update_later))
				.setButton1Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "SumbitUpdateKey");
						// Starts the download before the dialog closes; the service does the work,
						// so the click returns at once.
						UpdateVersion.this.downLoadApk(url);
						dialogBuilder.cancel();
					}
				})
				.setButton2Click(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						MobclickAgent.onEvent(context, "CancelUpdateKey");
						dialogBuilder.cancel();
					}
				})
				.show();
	}

	/**
	 * 下载apk
	 *
	 */
	private void downLoadApk(String url) {
		final Intent updateIntent = new Intent(context,
				AppUpgradeService.class);
		// The service receives a string resource id for the title, not the text itself.
		updateIntent.putExtra("titleId", R.string.app_name);
		updateIntent.putExtra("url", url);
		context.startService(updateIntent);
	}

	/**
	 * 安装apk
	 *
	 */
	protected void installApk(File file) {
		// FLAG_ACTIVITY_NEW_TASK lets startActivity succeed when context is not an Activity; the
		// MIME type routes the file to the package installer.
		Intent intent = new Intent();
		// 执行动作
		intent.setAction(Intent.ACTION_VIEW);
		// 在新任务中启动
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		intent.setDataAndType(Uri.fromFile(file),
				"application/vnd.android.package-archive");
		context.startActivity(intent);
	}

}
