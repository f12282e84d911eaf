/*
 * Search screen for shops. While the box holds text, a tappable row shows the prompt "查找 “text ”".
 * Tapping that row opens SreenResultAct with the last text typed. Clearing the box hides the row.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class ScreenShopAct extends BaseActivity implements OnClickListener {
	LinearLayout resultLayout;
	TextView screenText;
	EditText sreenEdit;
	/**
	 * Keeps the last non-empty text; it is not reset when the box is cleared, but the row that
	 * uses it is hidden then.
	 */
	String findStr="";
	@Override
	protected void initWidget() {
		setContentView(R.layout.screen_shop_layout);
		resultLayout = (LinearLayout) findViewById(R.id.result_layout);
		((TextView) this.findViewById(R.id.text_location_id))
				.setOnClickListener(this);
		screenText = (TextView) findViewById(R.id.gps_city_name);
		screenText.setOnClickListener(this);
		sreenEdit = (EditText) findViewById(R.id.relative_check_shop);
		sreenEdit.addTextChangedListener(new TextWatcher() {
					@Override
					public void onTextChanged(CharSequence s, int start,
							int before, int count) {
						// Empty text only hides the result row; findStr is left as it was.
						if(s.toString().equals("")){
							resultLayout.setVisibility(View.GONE);
						}else{
							findStr=s.toString();
							resultLayout.setVisibility(View.VISIBLE);
							screenText.setText("查找 “"+s.toString()+" ”");
						}
					}

					@Override
					public void beforeTextChanged(CharSequence s, int start,
							int count, int after) {
					}

					@Override
					public void afterTextChanged(Editable s) {
					}
				});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_location_id:
			finishActivity();
			break;
		case R.id.gps_city_name:
			// The search text goes to the next screen under the key "findStr".
			startActivity(new Intent(this,SreenResultAct.class).putExtra("findStr",findStr));
			break;
		}
	}
	
	
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ScreenShopAct");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScreenShopAct");
		MobclickAgent.onPause(this);
	}
}
