/*
 * Lets the user transfer an amount into one product, named by Intent extras, and shows their
 * available balance. initWidget reads the product id, name and order, sets the amount hint, and
 * makes the submit button's look and clickability follow whether the field is empty. onResume
 * fetches the balance, and a submit click sends the transfer request. Both requests run on
 * ThreadPoolUtils through JsonRunnable and come back through handler to handleMessage. There they
 * are told apart by the what code each request passes: 1 for the transfer, 2 for the balance, and
 * -2 for a text that is toasted.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.graphics.Color;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.fragment.MineFragment;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class KaiTongAct extends BaseActivity implements View.OnClickListener {

	TextView balanceText;
	String myBalance;
	EditText kaiTongEdit;
	Button sumbitBtn;
	long userProductId;
	String title;
	int order;

	@Override
	protected void initWidget() {
		setContentView(R.layout.kaitong_layout);
		// Falls back to product id 1 when the extra is missing.
		userProductId = getIntent().getLongExtra("userProductId", 1);
		title=getIntent().getStringExtra("userProductName");
		order=getIntent().getIntExtra("order", 0);
		TextView headText = (TextView) findViewById(R.id.head_text);
		headText.setText(title);
		balanceText = (TextView) findViewById(R.id.my_balance_num);
		kaiTongEdit = (EditText) findViewById(R.id.kaitong_edit);
		sumbitBtn = (Button) findViewById(R.id.sumbit_zhuanru);
		
		// Order 0 shows a 20.00 minimum and 1 shows 100.00; any other value keeps the layout's
		// hint. The hint is display text only, and nothing here compares the typed amount with it.
		switch (order) { 
		case 0: 
			kaiTongEdit.setHint("单次转入金额不能低于20.00元");
			break; 
		case 1: 
			kaiTongEdit.setHint("单次转入金额不能低于100.00元");
			break; 
		default:
			
		} 
		// Empty text greys the button and makes it unclickable; any character restores it. Before
		// the first edit, the button's state comes from the layout.
		kaiTongEdit.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				if (s.length() != 0) {
					sumbitBtn.setBackgroundResource(R.drawable.bg_top);
					sumbitBtn.setTextColor(Color.WHITE);
					sumbitBtn.setClickable(true);
				} else {
					sumbitBtn.setBackgroundResource(R.drawable.bg_noedit);
					sumbitBtn.setTextColor(Color.GRAY);
					sumbitBtn.setClickable(false);
				}
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {

			}

			@Override
			public void afterTextChanged(Editable s) {

			}
		});
	}

	@Override
	protected void onResume() {
	    super.onResume();
	    MobclickAgent.onPageStart("KaiTongAct"); //统计页面
	    MobclickAgent.onResume(this);   
		// Runs on every resume, not only once, so the shown balance is fetched again each time the
		// screen returns.
		httpGetMyData();
	}

	/**
	 * Sends userId, the product id and the trimmed amount as "data". "sign" is Common.toMD5 over
	 * data's exact toString() followed by a fixed string, so a field put into phoneJsonObject
	 * after the signature line would not be covered by it.
	 */
	public void httpForTouBao() {
		showProgressDialog("");
		JSONObject phoneJsonObject = new JSONObject();
		try {
			phoneJsonObject.put("userId",
					getStringFromSP("SP_OLD_NOBLE", "SP_USERID"));
			// Sent as a string, e.g. id 1 becomes "1".
			phoneJsonObject.put("userProductId", userProductId + "");
			phoneJsonObject.put("amount", kaiTongEdit.getText().toString()
					.trim());
			String objString = phoneJsonObject.toString() + "YOUR_APP_SECRET";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			// 业务数据
			param.put("data", phoneJsonObject);
			// 签名
			param.put("sign", strSigh);
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			// 进行网络访问
			ThreadPoolUtils.execute(new JsonRunnable(this, handler,
					"https://api.service.example/userProduct.insure", new JSONObject(param)
							.toString(), 1));

		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Asks for page 1 of 10 items of account history. Only the userId object is signed, with
	 * Common.md5; "pager" sits outside "data" and outside the signature.
	 */
	void httpGetMyData() {
		try {
			JSONObject userIdObj = new JSONObject();
			userIdObj.put("userId", getStringFromSP("SP_OLD_NOBLE", "SP_USERID"));
			JSONObject pagerObj = new JSONObject();
			pagerObj.put("page", "1");
			pagerObj.put("limit", "10");
			String objString = userIdObj.toString() + "YOUR_APP_SECRET";
			String strSigh = Common.md5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			// 业务数据
			param.put("data", userIdObj);
			// 签名
			param.put("sign", strSigh);
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			param.put("pager", pagerObj);
			// 进行网络访问
			showProgressDialog("");
			ThreadPoolUtils.execute(new JsonRunnable(this, handler,
					"https://api.service.example/user.accountHis", new JSONObject(param)
							.toString(), 2));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finishActivity();
			break;
		case R.id.sumbit_zhuanru:
			 MobclickAgent.onEvent(this, "pensionBuySubmit");   
			httpForTouBao();
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// Dismissed first for every code, including ones not handled below, so the dialog shown by
		// either request is closed by any reply.
		dismissProgressDialog();
		switch (msg.what) {
		case -2: 
			showShortToast(msg.obj.toString()); 
			// Clearing the text also fires the watcher, which greys the button as well.
			kaiTongEdit.setText("");
			sumbitBtn.setBackgroundResource(R.drawable.bg_noedit);
			sumbitBtn.setTextColor(Color.GRAY);
			sumbitBtn.setClickable(false);
			break;
		case 1: 
			 MobclickAgent.onEvent(this, "pensionBuySuccess");   
			// The amount echoed in the reply's data, not the typed text, goes to TouBaoCompleteAct
			// with the product title. Finishing afterwards means Back skips this screen.
			KaiTongInfo mKaiTongInfo = gson.fromJson(msg.obj.toString(),
					new TypeToken<KaiTongInfo>() {
					}.getType());
			KaiTongAct.this.startActivity(new Intent(KaiTongAct.this,
					TouBaoCompleteAct.class).putExtra("title", title).putExtra(
					"money", mKaiTongInfo.data.amount));
			KaiTongAct.this.finishActivity();
			break;
		case 2:
			MineFragment.myBalance balanceInfo = gson.fromJson(msg.obj.toString(),
					new TypeToken<MineFragment.myBalance>() {
					}.getType());
			Log.i("availBalance", msg.obj.toString());
			// availBalance is turned into a string and kept in myBalance before Common.modifyStr
			// formats it for display.
			myBalance = balanceInfo.data.availBalance + "";
			balanceText.setText(Common.modifyStr(myBalance, 72, this));
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void onPause() {
	    super.onPause();
	    MobclickAgent.onPageEnd("KaiTongAct");
	    MobclickAgent.onPause(this);
	}
	/**
	 * Gson maps the reply's "data" object onto these fields by name, so they must match the JSON
	 * keys.
	 */
	private class Data {
		String userProductId;
		String amount;
		String minValue;

	}

	private class KaiTongInfo {
		Data data;

	}


}
