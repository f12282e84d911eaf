/*
 * Shared picker screen that lists either document types or sexes and hands the tapped choice back
 * to the calling activity. The caller passes "style" as "1" for document types or "2" for sex.
 * That value picks both the list shown and the arrays read on tap. A tap returns a short code
 * under "simpleType" and the displayed text under "type" with RESULT_OK, then closes the screen.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

/**
 * 挑选证件类型或者性别的公用页面
 * @fileName ChooseIdStyleOrSex.java
 */
public class ChooseIdStyleOrSex extends BaseActivity{
	String type="";
	TextView headLeftTxt,headTopTxt,chooseTxt;
	ListView listView;
	/**
	 * One Intent is kept for the result; it is filled and returned by setResult inside the
	 * item-click listener.
	 */
	Intent intent = new Intent();
	int chooseFlag;

	@Override
	protected void initWidget() {
		//加载了一个listview布局
		setContentView(R.layout.choose_layout);
		//得到从上一个页面传进来的值,此参数若是"1"则挑选证件类型
		// 若是"2"则挑选性别
		type = getIntent().getStringExtra("style");

		//头部空间布局定义
		headLeftTxt = (TextView) findViewById(R.id.head_open_left);
		headTopTxt = (TextView) findViewById(R.id.head_open_text);
		//中间挑选信息的listview
		chooseTxt = (TextView) findViewById(R.id.choose_txt);
		listView = (ListView) findViewById(R.id.choose_list);
		chooseFlag = 10000;

		//返回事件的监听
		headLeftTxt.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});

		// For any value other than "1" or "2", no adapter is set, so the list stays empty and taps
		// do nothing.
		if (type.equals("1")) {//挑选证件类型
			chooseTxt.setText("请选择证件类型");
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text,
					R.id.tv_text,HelpClass.style));
		} else if(type.equals("2")) {//挑选性别
			chooseTxt.setText("请选择性别");
			listView.setAdapter(new ArrayAdapter<String>(this, R.layout.text,
					R.id.tv_text,HelpClass.sex));
		}

		listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1,int arg2, long arg3) {
				// The tapped position indexes parallel arrays, so HelpClass.simpleStyle must
				// follow HelpClass.style item for item. For example, position 0 returns
				// simpleStyle[0] together with style[0].
				if (type.equals("1")) {//此时可以挑选证件类型简称和类型全称
					intent.putExtra("simpleType", HelpClass.simpleStyle[arg2]);
					intent.putExtra("type", HelpClass.style[arg2]);
					setResult(RESULT_OK,intent);//把值传回上一个活动
					finishActivity();//结束当前活动状态
				} else if (type.equals("2")) {//此时是性别挑选
					// Same pairing for sex: sempleSex[i] must match sex[i], or the returned code
					// and text disagree.
					intent.putExtra("simpleType", HelpClass.sempleSex[arg2]);
					intent.putExtra("type", HelpClass.sex[arg2]);
					setResult(RESULT_OK,intent);
					finishActivity();
				}
			}
		});
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name matches the one in onPause so that start and end calls pair up.
		MobclickAgent.onPageStart("ChooseIdStyleOrSex");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseIdStyleOrSex");
		MobclickAgent.onPause(this);
	}
}
