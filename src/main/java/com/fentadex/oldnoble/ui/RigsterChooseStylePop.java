/*
 * Shows a centered list popup whose rows come from HelpClass.style (type 1) or HelpClass.sex (type
 * 2), dimming the host window while open. Tapping a row marks it in the adapter, stores its index
 * in the static position, closes the popup and hands a new OtherWay to ChangeStyleCallBack.doIt1.
 * Other code can read the pick from position. currentID keeps the last pick between calls, so the
 * adapter is only updated when the choice changes.
 */
package com.fentadex.oldnoble.ui;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.graphics.drawable.BitmapDrawable;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.PopupWindow.OnDismissListener;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ChangeStyleCallBack;
import com.fentadex.oldnoble.adapter.MyListAdapter;
import com.fentadex.oldnoble.userui.OtherWay;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("InflateParams")
public class RigsterChooseStylePop extends Activity{
	private PopupWindow popupWindow;
	private LinearLayout layout;
	private Activity mActivity = null;
	WindowManager.LayoutParams lp;
	int height;
	TextView styleTxt;
	ListView styleList;
	/**
	 * Starts at 0, so tapping row 0 first skips the adapter update.
	 */
	int currentID = 0;
	public static int position;
	MyListAdapter adapter;
	public RigsterChooseStylePop(Activity activity, int height) {
		mActivity = activity;
		this.height = height;
	}

	List<String> list=new ArrayList<String>();
	@SuppressWarnings("deprecation")
	public void showPopupWindow(View myView,int type) {
		// Cleared on each show so repeated calls do not append the entries twice; any type other
		// than 1 or 2 leaves the list empty.
		list.clear();
		layout = (LinearLayout) LayoutInflater.from(mActivity).inflate(
				R.layout.pop_style_layout, null);
		if(type==1){
			for (int i = 0; i < HelpClass.style.length; i++) {
				list.add(HelpClass.style[i]);
			}
		}else if(type==2){
			for (int i = 0; i < HelpClass.sex.length; i++) {
				list.add(HelpClass.sex[i]);
			}
		}
		adapter = new MyListAdapter(mActivity, list);
		styleTxt = (TextView) layout.findViewById(R.id.style_choose_text);
		// The title is the same text for both types.
		styleTxt.setText("证件类型");

		styleList = (ListView) layout.findViewById(R.id.style_choose_list);
		styleList.setAdapter(adapter);
		styleList.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 position
				if (arg2 != currentID) {
					adapter.setCurrentID(arg2);
					adapter.notifyDataSetChanged();
				}
				currentID = arg2;
				// Static, so the last pick outlives this popup and is shared by every instance.
				position = arg2;
				popupWindow.dismiss();
				OtherWay otherWay=new OtherWay();
				ChangeStyleCallBack styleCallBack=new ChangeStyleCallBack();
				styleCallBack.doIt1(otherWay);
			}
		});
		lp = mActivity.getWindow().getAttributes();
		// 创建一个PopuWidow对象
		popupWindow = new PopupWindow(layout);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// 9/10 of the display width and 2/3 of the given height, e.g. 1080 by 1920 gives 972 by
		// 1280 pixels.
		popupWindow.setWidth(mActivity.getWindowManager().getDefaultDisplay()
				.getWidth() * 9 / 10);
		popupWindow.setHeight(height * 2 / 3);
		popupWindow.setOutsideTouchable(true);
		popupWindow.setIgnoreCheekPress();
		// 使其聚集
		popupWindow.setFocusable(true);
		styleList.setFocusable(true);

		popupWindow.setContentView(layout);
		popupWindow.setAnimationStyle(R.style.AnimationCenter);
		popupWindow.setOnDismissListener(new OnDismissListener() {
			@Override
			public void onDismiss() {
				lp.alpha = 1.0f;
				mActivity.getWindow().setAttributes(lp);
			}
		});
		// The dim is applied after the popup is shown; the dismiss listener resets alpha to 1.0 on
		// the same lp.
		popupWindow.showAtLocation(myView, Gravity.CENTER, 0, 0);
		lp.alpha = 0.5f;
		mActivity.getWindow().setAttributes(lp);

	}


	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("RigsterChooseStylePop");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RigsterChooseStylePop");
		MobclickAgent.onPause(this);
	}
}
