package com.fentadex.oldnoble.userui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ChangeStyleCallBack;
import com.fentadex.oldnoble.http.HttpConstant;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.ui.RigsterChooseStylePop;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一卡通注册(其他方式注册)
 */
public class OtherWay extends BaseActivity implements View.OnClickListener,
		ChangeStyleCallBack.StyleCallBack {
	/** Static: RigsterChooseStylePop calls doStyleCallback1 on a new OtherWay(). */
	public static TextView idStyleTxt;
	private EditText cardEdit, nameEdit, idNoEdit, phoneEdit, pwdEdit;
	RigsterChooseStylePop mChooseStylePop;
	String pwd = "", account = "";

	@Override
	protected void initWidget() {
		setContentView(R.layout.other);

		((TextView) findViewById(R.id.head_text)).setText("一卡通注册");
		findViewById(R.id.head_left).setOnClickListener(this);
		findViewById(R.id.regist_agreement).setOnClickListener(this);
		findViewById(R.id.regist_btn).setOnClickListener(this);

		mChooseStylePop = new RigsterChooseStylePop(this, height);
		idStyleTxt = (TextView) findViewById(R.id.regist_id_style);
		idStyleTxt.setOnClickListener(this);

		cardEdit = (EditText) findViewById(R.id.regist_card);
		nameEdit = (EditText) findViewById(R.id.regist_name);
		idNoEdit = (EditText) findViewById(R.id.regist_id);
		phoneEdit = (EditText) findViewById(R.id.regist_phone);
		pwdEdit = (EditText) findViewById(R.id.regist_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.regist_btn:// 提交信息
			checkInput();
			break;

		case R.id.regist_id_style:// 选择证件类型
			mChooseStylePop.showPopupWindow(findViewById(R.id.regist_other_id), 1);
			break;

		case R.id.head_left:// 取消
			finishActivity();
			break;

		case R.id.regist_agreement:// 跳转注册协议
			startActivity(new Intent(OtherWay.this, Regist_Agreement.class)
					.putExtra("agreement", "REGISTER").putExtra("url", ""));
			break;

		default:
			break;
		}
	}

	private void checkInput() {
		String idStyle = idStyleTxt.getText().toString().trim();
		String idNo = idNoEdit.getText().toString().trim();

		if (TextUtils.isEmpty(cardEdit.getText().toString().trim())) {
			showShortToast("一卡通卡号不能为空");
		} else if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			showShortToast("姓名不能为空");
		} else if (TextUtils.isEmpty(idStyle)) {
			showShortToast("请选择证件类型");
		} else if (TextUtils.isEmpty(idNo)) {
			showShortToast("证件号码不能为空");
		} else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.regist_check_phone_null));
		} else if (!Common.isMobileNO(phoneEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.regist_check_phone));
		} else if (TextUtils.isEmpty(pwdEdit.getText().toString().trim())) {
			showShortToast("密码不能为空");
		} else if (pwdEdit.getText().toString().length() < 6
				|| pwdEdit.getText().toString().length() > 20) {
			showShortToast("密码长度请控制在6-20位。");
		} else if (idStyle.equals("身份证")) {
			String errorStr = Common.IDCardValidate(idNo.toLowerCase());
			if (errorStr.equals("")) {
				httpForRegistInfo();
			} else {
				showShortToast(errorStr);
			}
		} else {
			httpForRegistInfo();
		}
	}

	private void httpForRegistInfo() {
		JSONObject phoneJsonObject = new JSONObject();

		pwd = pwdEdit.getText().toString().trim();
		account = phoneEdit.getText().toString().trim();

		try {
			phoneJsonObject.put("cardNo", cardEdit.getText().toString().trim());
			phoneJsonObject.put("name", nameEdit.getText().toString().trim());
			phoneJsonObject.put("identityType", Common.ChangeNameForInfo(
					idStyleTxt.getText().toString().trim(), 1, 1));
			phoneJsonObject.put("identityNo", idNoEdit.getText().toString().trim());
			phoneJsonObject.put("mobileNo", account);
			phoneJsonObject.put("password", pwd);
		} catch (Exception e) {
		}

		String objString = phoneJsonObject.toString() + "YOUR_SIGN_KEY";
		String strSigh = Common.toMD5(objString);

		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("appid", "YOUR_APP_ID");
		param.put("data", phoneJsonObject);
		param.put("sign", strSigh);
		showProgressDialog("正在加载数据");
		ThreadPoolUtils.execute(new JsonRunnable(OtherWay.this,
				handler, HttpConstant.RegistYktUrl, new JSONObject(
						param).toString(), 1));
	}

	/*-------------------------------------------------------------------------------------------------*/
	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:// 注册
			RegistForFree.RegisterData allData = gson.fromJson(msg.obj.toString(),
					new TypeToken<RegistForFree.RegisterData>() {
					}.getType());

			showShortToast("注册成功。");
			saveStringToSp("SP_OLD_NOBLE", "SP_ACCOUNT", account);
			saveStringToSp("SP_OLD_NOBLE", "SP_PWD", pwd);
			saveStringToSp("SP_OLD_NOBLE", "SP_PHONE", account);
			saveStringToSp("SP_OLD_NOBLE", "SP_TOKEN", allData.data.token);
			saveStringToSp("SP_OLD_NOBLE", "SP_USERID", allData.data.userId);

			Intent intent = new Intent(OtherWay.this, Main.class);
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			startActivity(intent);
			MyApplication.popFirstActivity();
			finishActivity();

			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	@Override
	public void doStyleCallback1() {
		idStyleTxt.setText(HelpClass.style[RigsterChooseStylePop.position]);
	}

	@Override
	public void doStyleCallback2() {
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("OtherWay");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OtherWay");
		MobclickAgent.onPause(this);
	}

}
