/*
 * Shows a full-width popup pinned to the bottom of a host activity, with a cancel button and an
 * out button, and dims the host window while it is open. showPopupWindow inflates the layout,
 * sizes and shows the popup. onClick handles the two buttons. The window attributes read into lp
 * are shared with the dismiss listener, which restores full opacity.
 */
package com.fentadex.oldnoble.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.Login;
import com.fentadex.oldnoble.userui.MyApplication;
import com.umeng.analytics.MobclickAgent;

@SuppressLint("InflateParams")
public class PopOutApp extends Activity implements OnClickListener {
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private Activity mActivity = null;
	WindowManager.LayoutParams lp;
	int height;
	MyApplication mMyApplication;
	/**
	 * height is used only to size the popup. activity supplies the inflater, window and display.
	 * mMyApplication is called when the out button is pressed.
	 */
	public PopOutApp(Activity activity, int height,MyApplication mMyApplication) {
		mActivity = activity;
		this.height = height;
		this.mMyApplication=mMyApplication;
	}

	Button cancelBtn, outBtn;

	@SuppressWarnings("deprecation")
	public void showPopupWindow(View myView) {
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.pop_out_layout, null);
		cancelBtn = (Button) layout.findViewById(R.id.pop_cancel_btn);
		outBtn = (Button) layout.findViewById(R.id.pop_out_btn);
		cancelBtn.setOnClickListener(this);
		outBtn.setOnClickListener(this);
		lp = mActivity.getWindow().getAttributes();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(layout);
		// An empty background drawable, together with outside-touchable and focusable, lets
		// outside touches and the back key dismiss the popup.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setWidth(mActivity.getWindowManager().getDefaultDisplay()
				.getWidth());
		// One quarter of the given height, e.g. 1920 gives 480 pixels.
		popupWindow.setHeight(height / 4);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setIgnoreCheekPress();
		// 使其聚集
		popupWindow.setFocusable(true);
		popupWindow.setContentView(layout);
		popupWindow.setAnimationStyle(R.style.AnimationPreview);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1.0f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAtLocation(myView, Gravity.BOTTOM | Gravity.LEFT, 0, 0);
		// The dim is applied after the popup is shown; the dismiss listener sets alpha back to 1.0
		// on this same lp.
		lp.alpha = 0.5f;
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// Login is started first, then popOneTwoActivity runs on the stored application object,
		// then dismissing the popup undims the window.
		case R.id.pop_out_btn:
			Intent intent = new Intent(mActivity,
					Login.class);
			mActivity.startActivity(intent);
			mMyApplication.popOneTwoActivity(); 
			popupWindow.dismiss();
			break;
		case R.id.pop_cancel_btn:
			popupWindow.dismiss();
			break;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("PopOutApp");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("PopOutApp");
		MobclickAgent.onPause(this);
	}
}
