package com.fentadex.oldnoble.userui;

import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ChangeStyleCallBack;
import com.fentadex.oldnoble.http.HttpConstant;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.ui.RigsterChooseStylePop;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.fentadex.oldnoble.util.UpdateVersion;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 一卡通注册(其他方式注册)
 */
public class OtherWay extends BaseActivity implements View.OnClickListener,
		ChangeStyleCallBack.StyleCallBack {
	private TextView topTxt, agreementTxt, cancelTxt;
	/** Static: RigsterChooseStylePop calls doStyleCallback1 on a new OtherWay(). */
	public static TextView idStyleTxt;
	private Button btn;
	private EditText cardEdit, nameEdit, idNoEdit, phoneEdit, pwdEdit;
	RigsterChooseStylePop mChooseStylePop;
	Intent intent = new Intent();
	String pwd = "", account = "";

	@Override
	protected void initWidget() {
		setContentView(R.layout.other);

		topTxt = (TextView) findViewById(R.id.head_text);
		topTxt.setText("一卡通注册");

		cancelTxt = (TextView) findViewById(R.id.head_left);
		cancelTxt.setOnClickListener(this);

		agreementTxt = (TextView) findViewById(R.id.regist_agreement);
		agreementTxt.setOnClickListener(this);

		mChooseStylePop = new RigsterChooseStylePop(this, height);
		idStyleTxt = (TextView) findViewById(R.id.regist_id_style);
		idStyleTxt.setOnClickListener(this);

		cardEdit = (EditText) findViewById(R.id.regist_card);
		nameEdit = (EditText) findViewById(R.id.regist_name);
		idNoEdit = (EditText) findViewById(R.id.regist_id);
		phoneEdit = (EditText) findViewById(R.id.regist_phone);
		pwdEdit = (EditText) findViewById(R.id.regist_pwd);
		btn = (Button) findViewById(R.id.regist_btn);
		btn.setOnClickListener(this);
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
			intent.putExtra("agreement", "REGISTER");
			intent.putExtra("url", "");
			startActivity(intent.setClass(OtherWay.this,
					Regist_Agreement.class));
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

		String umChannel = "unKnow";
		String strVersion = "";
		String udid = "";
		String ifa = "";
		String oid = "";
		String ip = "";

		try {
			strVersion = new UpdateVersion(OtherWay.this).getVersionName();
		} catch (Exception e1) {
			e1.printStackTrace();
		}

		ApplicationInfo appInfo = null;
		try {
			appInfo = getPackageManager().getApplicationInfo(getPackageName(),
					PackageManager.GET_META_DATA);
		} catch (PackageManager.NameNotFoundException e1) {
			e1.printStackTrace();
		}

		if (appInfo != null) {
			umChannel = appInfo.metaData.get("UMENG_CHANNEL").toString();
		}

		JSONObject info = new JSONObject();
		JSONObject phoneJsonObject = new JSONObject();

		pwd = pwdEdit.getText().toString().trim();
		account = phoneEdit.getText().toString().trim();

		try {
			info.put("udid", udid);
			info.put("ifa", ifa);
			info.put("oid", oid);
			info.put("ip", ip);
			info.put("appVersion", strVersion);

			phoneJsonObject.put("cardNo", cardEdit.getText().toString().trim());
			phoneJsonObject.put("name", nameEdit.getText().toString().trim());
			phoneJsonObject.put("identityType", Common.ChangeNameForInfo(
					idStyleTxt.getText().toString().trim(), 1, 1));
			phoneJsonObject.put("identityNo", idNoEdit.getText().toString().trim());
			phoneJsonObject.put("mobileNo", account);
			phoneJsonObject.put("password", pwd);
			phoneJsonObject.put("source", "ANDROID");
			phoneJsonObject.put("sourcetype", umChannel);
			phoneJsonObject.put("info", info);
		} catch (Exception e) {
		}

		String objString = phoneJsonObject.toString() + "YOUR_SIGN_KEY";
		String strSigh = Common.toMD5(objString);

		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", phoneJsonObject);
			param.put("sign", strSigh);
			showProgressDialog("正在加载数据");
			ThreadPoolUtils.execute(new JsonRunnable(OtherWay.this,
					handler, HttpConstant.RegistYktUrl, new JSONObject(
							param).toString(), 1));
		} catch (Exception e) {
		}
	}

	/*-------------------------------------------------------------------------------------------------*/
	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:// 注册
			RegisterData allData = gson.fromJson(msg.obj.toString(),
					new TypeToken<RegisterData>() {
					}.getType());

			Toast.makeText(OtherWay.this, "注册成功。", Toast.LENGTH_SHORT)
					.show();
			saveStringToSp("SP_OLD_NOBLE", "SP_ACCOUNT", account);
			saveStringToSp("SP_OLD_NOBLE", "SP_PWD", pwd);
			saveStringToSp("SP_OLD_NOBLE", "SP_PHONE", account);
			saveStringToSp("SP_OLD_NOBLE", "SP_TOKEN", allData.data.token);
			saveStringToSp("SP_OLD_NOBLE", "SP_USERID", allData.data.userId);

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(OtherWay.this, Main.class);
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

	public class Data {
		String token;
		String userId;
	}

	public class RegisterData {
		String retCode;
		String sign;
		Data data;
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
