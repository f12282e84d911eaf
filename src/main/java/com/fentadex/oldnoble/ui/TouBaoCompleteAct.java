/*
 * Confirms a completed payment by showing a message built from the "title" and "money" extras. The
 * text from its first digit onward is coloured green. The back key is swallowed, so the screen
 * closes only through the submit button. The share button records an event and opens
 * ShareActDialog with shareFlag 3.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.style.ForegroundColorSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.umeng.analytics.MobclickAgent;

public class TouBaoCompleteAct extends BaseActivity implements View.OnClickListener{
	TextView contentText;
	Intent intent=new Intent();
	String title,content,money;
	int position;
	@Override
	protected void initWidget() {
		setContentView(R.layout.toubao_complete_layout);
		title=getIntent().getStringExtra("title");
		money=getIntent().getStringExtra("money");
		contentText=(TextView)findViewById(R.id.toubao_content);
		content="成功向"+title+"账户"+"\n投入"+"养老金"+money+"元";
		getFirstPosition();
		SpannableString s = new SpannableString(content);
		
		// The span ends at length-1, so the last character is left uncoloured. With money "100",
		// the first digit of 100 starts the span, and the green run stops before the trailing unit
		// character.
		s.setSpan(new ForegroundColorSpan(Color.GREEN), position, content.length()-1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
		((TextView) findViewById(R.id.home_menu_title_textview1)).setText("投保完成");
		contentText.setText(s);
		
	}
	/**
	 * Stores the index of the first digit in position. If the text has no digit, position ends at
	 * length-1 and the span above is empty.
	 */
	private void getFirstPosition(){
		for(int i=0;i<content.length();i++){
			if(Character.isDigit(content.charAt(i))){
				position=i;
				break;
			}else{
				position=content.length()-1;
			}
		}
	}
	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.sumbit_zhuanru:
			finishActivity();
			break;
		case R.id.head_share:
			MobclickAgent.onEvent(this, "pensionBuyShare");
			startActivity(new Intent(TouBaoCompleteAct.this, ShareActDialog.class).putExtra("shareStr", "").putExtra("shareFlag", 3));
			break;
		default:
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {			
		// Back is consumed and does nothing. All other keys return false without calling super.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			return true;
		}else{
			return false;
		}
	}
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("TouBaoCompleteAct");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("TouBaoCompleteAct");
		MobclickAgent.onPause(this);

	}

}
