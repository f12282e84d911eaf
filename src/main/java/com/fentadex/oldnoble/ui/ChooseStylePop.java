/*
 * Shows a centered popup list for picking either a document type (type 1) or a sex (type 2) from
 * HelpClass arrays, dimming the host activity while it is open. A pick records the index in the
 * static position field, closes the popup, and passes a new OpenAtOnce to ChangeStyleCallBack's
 * doIt1 or doIt2 according to type. The instance is built with a host activity and a height rather
 * than started as a screen.
 */
package com.fentadex.oldnoble.ui;

import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ChangeStyleCallBack;
import com.fentadex.oldnoble.adapter.MyListAdapter;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ChooseStylePop extends Activity {
	private PopupWindow popupWindow;
	private LinearLayout layout;

	ListView styleList;
	MyListAdapter adapter;

	TextView styleTxt;
	private Activity mActivity = null;
	/**
	 * Static, so the last picked index can be read anywhere once the popup has closed.
	 */
	public static int position;
	int currentID = 0;
	List<String> list = new ArrayList<String>();
	WindowManager.LayoutParams lp;
	int height;

	/**
	 * h sizes the type 1 popup, which takes two thirds of it.
	 */
	public ChooseStylePop(Activity activity, int h) {
		mActivity = activity;
		height = h;
	}

	public void showPopupWindow(View myView, final int type) {
		// Each call rebuilds the layout, list and popup; a type other than 1 or 2 leaves the list
		// empty and the height unset.
		list.clear();
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(R.layout.pop_style_layout, null);
		styleTxt = (TextView) layout.findViewById(R.id.style_choose_text);
		if (type == 1) {
			styleTxt.setText("证件类型");
			for (int i = 0; i < HelpClass.style.length; i++) {
				list.add(HelpClass.style[i]);
			}
		} else if (type == 2) {
			styleTxt.setText("性别");
			for (int i = 0; i < HelpClass.sex.length; i++) {
				list.add(HelpClass.sex[i]);
			}
		}
		adapter = new MyListAdapter(mActivity, list);
		styleList = (ListView) layout.findViewById(R.id.style_choose_list);

		styleList.setAdapter(adapter);
		styleList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// The highlight moves only when a different row is picked; currentID keeps the
				// last pick between calls on the same instance.
				if (arg2 != currentID) {
					adapter.setCurrentID(arg2);
					adapter.notifyDataSetChanged();
				}

				currentID = arg2;
				position = arg2;
				popupWindow.dismiss();

				OpenAtOnce openAtOnce = new OpenAtOnce();
				ChangeStyleCallBack styleCallBack = new ChangeStyleCallBack();
				if (type == 1) {
					styleCallBack.doIt1(openAtOnce);
				} else if (type == 2) {
					styleCallBack.doIt2(openAtOnce);
				}
			}
		});
		lp = mActivity.getWindow().getAttributes();
		popupWindow = new PopupWindow(layout);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Width is 9/10 of the display; the type 1 height is two thirds of h, so an h of 1200
		// gives 800.
		popupWindow.setWidth(mActivity.getWindowManager().getDefaultDisplay().getWidth() * 9 / 10);
		if (type == 1) {
			popupWindow.setHeight(height * 2 / 3);
		} else if (type == 2) {
			popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
		}
		popupWindow.setOutsideTouchable(true);
		popupWindow.setIgnoreCheekPress();
		popupWindow.setFocusable(true);
		styleList.setFocusable(true);

		popupWindow.setContentView(layout);
		popupWindow.setAnimationStyle(R.style.AnimationCenter);
		// Restores full opacity on close, undoing the 0.5 alpha set right after showing.
		popupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1.0f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
		popupWindow.showAtLocation(myView, Gravity.CENTER, 0, 0);
		lp.alpha = 0.5f;
		mActivity.getWindow().setAttributes(lp);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChooseStylePop"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseStylePop");
		MobclickAgent.onPause(this);
	}
}
