/*
 * Shows the saved profile for confirmation and submits a request to open a product for the user.
 * initWidget reads the SP_OLD_NOBLE values that OpenAtOnce saved. When the stored identity type is
 * "SFZ", it sets flag and hides the birthday input. ChangeUi then builds one read-only row per
 * field. A click on regist_btn requires the checkbox before httpForOpenProduct posts a signed
 * request, and handleMessage answers success by opening BalanceDetail.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.widget.OpenUserInfoWidget;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class OpenUserinfo extends BaseActivity implements View.OnClickListener{
	
	CheckBox mCheckBox;
	LinearLayout linear;
	Button leftTxt,completeBtn;
	TextView rightTxt,topTxt,birthdayTxt;
	OpenUserInfoWidget nameLayout,idStyleLayout,idNoLayout,telLayout
						,emailLayout,sexLayout,birthdayLayout;
	String idStyleStr = "",telStr = "",nameStr = "",
			emailStr = "",idNoStr = "",sexStr = "",userId = "";
	/**
	 * When true, the birthday is derived from the identity number and the input is hidden. When
	 * false, it is typed into birthdayEdit and read on submit.
	 */
	boolean flag = false ;//判断是否是身份证。
	EditText birthdayEdit;
	String birthdayStr = "";

	@Override
	protected void initWidget() {
		setContentView(R.layout.open_user_info);
		mCheckBox = (CheckBox) findViewById(R.id.open_checkbox);
		linear = (LinearLayout) findViewById(R.id.open_linear);
		leftTxt = (Button) findViewById(R.id.head_left);
		rightTxt = (TextView) findViewById(R.id.head_rignt);
		topTxt = (TextView) findViewById(R.id.head_text);
		birthdayTxt = (TextView) findViewById(R.id.birthday_id);
		topTxt.setText("信息确认");
		rightTxt.setText("");
		leftTxt.setText("");
		leftTxt.setOnClickListener(this);
		idStyleStr = getStringFromSP("SP_OLD_NOBLE", "SP_IdentityType");
		emailStr = getStringFromSP("SP_OLD_NOBLE", "SP_EMMAIL");
		nameStr = getStringFromSP("SP_OLD_NOBLE", "SP_UserName");
		idNoStr = getStringFromSP("SP_OLD_NOBLE", "SP_IdentityNo");
		telStr = getStringFromSP("SP_OLD_NOBLE", "SP_PHONE");
		sexStr = getStringFromSP("SP_OLD_NOBLE", "SP_Sex");
		birthdayEdit = (EditText) findViewById(R.id.open_user_birthday);
		completeBtn = (Button) findViewById(R.id.regist_btn);
		
		// Compares the raw stored code, not the display label that ChangeUi shows.
		if (idStyleStr.equals("SFZ")) {
			birthdayEdit.setVisibility(View.GONE);
			birthdayTxt.setVisibility(View.GONE);
			flag = true;
		}else {
			flag = false;
		}
		ChangeUi();
	}
	
	/**
	 * Rows appear in the order of the addView calls: name, type, number, birthday (only when flag
	 * is set), sex, phone, email. Type and sex are converted with mode 2 for display, while the
	 * request sends the raw stored codes.
	 */
	private void ChangeUi() {
		nameLayout = new OpenUserInfoWidget(this);
		idStyleLayout = new OpenUserInfoWidget(this);
		idNoLayout = new OpenUserInfoWidget(this);
		sexLayout = new OpenUserInfoWidget(this);
		telLayout = new OpenUserInfoWidget(this);
		emailLayout = new OpenUserInfoWidget(this);
		
		nameLayout.setNameTxt("名字");
		nameLayout.setAccountTxt(nameStr);
		idStyleLayout.setNameTxt("证件类型");
		idStyleLayout.setAccountTxt(Common.ChangeNameForInfo(idStyleStr, 2, 1));
		idNoLayout.setNameTxt("证件号码");
		idNoLayout.setAccountTxt(idNoStr);
		sexLayout.setNameTxt("性别");
		sexLayout.setAccountTxt(Common.ChangeNameForInfo(sexStr, 2, 2));
		telLayout.setNameTxt("手机号码");
		telLayout.setAccountTxt(telStr);
		emailLayout.setNameTxt("邮箱");
		emailLayout.setAccountTxt(emailStr);
		
		linear.addView(nameLayout);
		linear.addView(idStyleLayout);
		linear.addView(idNoLayout);
		if (flag) {
			birthdayLayout = new OpenUserInfoWidget(this);
			birthdayLayout.setNameTxt("生日");
			// The birthdayStr set here is what httpForOpenProduct sends when flag is true.
			birthdayStr = Common.getBirthdayFromId(idNoStr);
			birthdayLayout.setAccountTxt(birthdayStr);
			linear.addView(birthdayLayout);
		}
		linear.addView(sexLayout);
		linear.addView(telLayout);
		linear.addView(emailLayout);
	}

	/**
	 * Uses the same signing as the profile request: an MD5 over the data JSON plus the salt, with
	 * appid, data, token and sign in the outer object. productId is read from SP_Product.
	 */
	private void httpForOpenProduct() {
		JSONObject phoneJsonObject = new JSONObject();
		try {
			phoneJsonObject.put("productId",getStringFromSP("SP_OLD_NOBLE", "SP_Product"));
			phoneJsonObject.put("userId", getStringFromSP("SP_OLD_NOBLE", "SP_USERID"));
			phoneJsonObject.put("name", nameStr);
			phoneJsonObject.put("identityType",idStyleStr);
			phoneJsonObject.put("identityNo",idNoStr);
			phoneJsonObject.put("birthday", birthdayStr);
			phoneJsonObject.put("mobileNo", telStr);
			phoneJsonObject.put("sex", sexStr);
			phoneJsonObject.put("email", emailStr);
		} catch (Exception e) {

		}
		// 签名：数据 JSON 加上签名盐后取 MD5
		String objString = phoneJsonObject.toString() + "YOUR_SIGN_SALT";
		String strSigh = Common.md5(objString);
		
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", phoneJsonObject);
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			param.put("sign", strSigh);
			showProgressDialog("正在加载数据");
			ThreadPoolUtils.execute(new JsonRunnable(OpenUserinfo.this,handler,
					"https://api.sample-service.example/useProduct",new JSONObject(param).toString(),1));
		} catch (Exception e) {
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_btn://-----------------开通
			if (!flag) {
				// When flag is false, the typed birthday overwrites birthdayStr and is sent as it
				// is, even if empty.
				birthdayStr = birthdayEdit.getText().toString().trim();
			}
					// The request is sent only when the checkbox is ticked; otherwise only a toast
					// is shown.
					if (mCheckBox.isChecked()){
						httpForOpenProduct();
					}else {
						Toast.makeText(OpenUserinfo.this, "您未勾选提示信息！", Toast.LENGTH_SHORT).show();
					}
			
			break;

		case R.id.head_left://-----------------返回
			finishActivity();
			break;
			
		default:
			break;
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is closed for every message before the code is checked.
		dismissProgressDialog(); // [将加载框隐藏]
		switch (msg.what) {
		case -3:
			showShortToast(getString(R.string.http_no_network));
			break;
			
		case 1:
			Toast.makeText(OpenUserinfo.this, "恭喜您开通成功。", Toast.LENGTH_SHORT).show();
			Log.e("开通成功。。。", "开通成功！");
			Intent intent = new Intent(this,BalanceDetail.class);
			// CLEAR_TOP removes the activities above an existing BalanceDetail in the task. Its
			// extras come from SP_Detail and SP_ProductName, not from the SP_Product key used in
			// the request.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("productId", getStringFromSP("SP_OLD_NOBLE", "SP_Detail"));
			intent.putExtra("name", getStringFromSP("SP_OLD_NOBLE", "SP_ProductName"));
			startActivity(intent);
			break;
		}
		// Returns false without calling super, unlike OpenAtOnce.
		return false;
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OpenUserinfo");
			  MobclickAgent.onResume(this);
	}
	
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OpenUserinfo");
			 MobclickAgent.onPause(this);
	}
	
	
}
