/*
 * Drives the free sign-up screen with two requests. The verification button checks the phone
 * number and posts a signed SMS-captcha request. The submit button checks the phone, password,
 * captcha and optional shop number, then posts a signed registration request. Both run through
 * ThreadPoolUtils and JsonRunnable and come back to handleMessage with what 1 or 2. A 1 starts the
 * resend countdown; a 2 stores the new credentials and opens Main. The launching intent's "key"
 * extra decides whether the shop number is typed in or prefilled and locked.
 */
package com.fentadex.oldnoble.userui;

import android.content.Context;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.fentadex.oldnoble.util.TimeCount;
import com.fentadex.oldnoble.util.UpdateVersion;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.UUID;

import org.json.JSONObject;

public class RegistForFree extends BaseActivity implements View.OnClickListener {
	private TextView topTxt, agreementTxt, cancelTxt;
	private Button btn;
	private EditText phoneEdit, verificationEdit, pwdEdit, shopEdit;
	private TimeCount time;
	Intent intent = new Intent();
	/**
	 * pwd and account are set just before the register request is built, so handleMessage later
	 * saves exactly the values that were sent; key comes from the launching intent.
	 */
	String shopNo = "", pwd = "", account = "", key, result;

	@Override
	protected void initWidget() {
		setContentView(R.layout.regist_layout);

		MobclickAgent.onEvent(RegistForFree.this, "enterReg");

		key = this.getIntent().getStringExtra("key");

		topTxt = (TextView) findViewById(R.id.head_text);
		topTxt.setText(getString(R.string.regist_head_txt));

		cancelTxt = (TextView) findViewById(R.id.head_left);
		cancelTxt.setOnClickListener(this);

		agreementTxt = (TextView) findViewById(R.id.regist_agreement);
		agreementTxt.setOnClickListener(this);

		phoneEdit = (EditText) findViewById(R.id.regist_phone);
		verificationEdit = (EditText) findViewById(R.id.regist_verfication);
		pwdEdit = (EditText) findViewById(R.id.regist_pwd);
		btn = (Button) findViewById(R.id.getverfication_id);
		shopEdit = (EditText) findViewById(R.id.regist_shop);
		// Sixty-second countdown ticking every second on the verification button; it is started
		// only in handleMessage case 1, after the SMS request has answered.
		time = new TimeCount(60000, 1000, btn, RegistForFree.this);

		// From the login screen the shop number is free input. From the other entry point it is
		// filled from the "result" extra and disabled so it can't be edited. Any other key leaves
		// the field as the layout defines it.
		if (key.equals(HelpClass.FromLoginKey)) {
			shopEdit.setEnabled(true);
		} else if (key.equals(HelpClass.FromMipcaKey)) {
			shopEdit.setEnabled(false);
			shopEdit.setText(this.getIntent().getStringExtra("result"));
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.getverfication_id:// 获取验证码
			MobclickAgent.onEvent(RegistForFree.this, "regSendSMS");
			checkPhoneNum();
			break;

		case R.id.regist_btn:// 提交信息
			sumbitInfor();
			break;

		case R.id.head_left:// 取消
			finishActivity();
			break;

		case R.id.regist_agreement:// 跳转注册协议
			// The agreement screen fetches the register text's address itself for type REGISTER,
			// so url is left empty here.
			intent.putExtra("agreement", "REGISTER");
			intent.putExtra("url", "");
			startActivity(intent.setClass(RegistForFree.this,
					Regist_Agreement.class));
			break;

		default:
			break;
		}

	}

	private void sumbitInfor() {
		checkInput();
	}

	/**
	 * Checks run in a fixed order and stop at the first failure with a toast: phone present,
	 * password 6–20 trimmed characters, phone format, captcha present, then shop number shape.
	 * Only when all pass is the register request sent. For example, a 5-character password shows
	 * the length toast even if the phone number is also malformed.
	 */
	private void checkInput() {
		shopNo = shopEdit.getText().toString().trim();

		if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.regist_check_phone_null));
		} else if (pwdEdit.getText().toString().trim().length() < 6
				|| pwdEdit.getText().toString().trim().length() > 20) {
			showShortToast("密码长度请控制在6-20位。");
		} else if (!Common.isMobileNO(phoneEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.regist_check_phone));
		} else if (TextUtils.isEmpty(verificationEdit.getText().toString()
				.trim())) {

			showShortToast(getString(R.string.regist_check_verfication_null));
		} else if (!chekShopNo(shopNo)) {
			showShortToast("服务商号不合法");
		} else {
			httpForRegistInfo(shopNo);
		}
	}

	/**
	 * Accepts an empty shop number, since the field is optional, or one of exactly 3, 6 or 10
	 * characters; "1234" fails. Only the length is checked, not the characters.
	 */
	private boolean chekShopNo(String no) {
		if (no.equals("") || no.length() == 3 || no.length() == 6
				|| no.length() == 10) {
			return true;
		} else {
			return false;
		}
	}

	/**
	 * The sent data object and the signed map carry the same two fields. The sign is the MD5 of
	 * the map's JSON with the sign key appended, so a field added only to phoneJsonObject would
	 * not be covered by the sign.
	 */
	private void httpForVerification() {
		JSONObject phoneJsonObject = new JSONObject();
		try {
			phoneJsonObject.put("mobileNo", phoneEdit.getText().toString()
					.trim());
			phoneJsonObject.put("type", "REGISTER");
		} catch (Exception e) {
		}

		HashMap<String, String> phoneInfo = new HashMap<String, String>();
		phoneInfo.put("type", "REGISTER");
		phoneInfo.put("mobileNo", phoneEdit.getText().toString().trim());
		JSONObject obj = new JSONObject(phoneInfo);
		String objString = obj.toString() + "YOUR_SIGN_KEY";
		String strSigh = Common.toMD5(objString);

		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", phoneJsonObject);
			param.put("sign", strSigh);
			showProgressDialog("正在加载数据");
			// The reply reaches handleMessage with what 1.
			ThreadPoolUtils.execute(new JsonRunnable(RegistForFree.this,
					handler, "https://api.service.example/captcha.sms", new JSONObject(
							param).toString(), 1));
		} catch (Exception e) {
		}
	}

	/**
	 * Builds the registration payload: account, password, captcha, the shop number as agentCode, a
	 * fixed source, the UMENG_CHANNEL manifest meta-data as sourcetype, and a nested info object
	 * carrying the app version. Unlike the SMS request, the sign here is taken over the same JSON
	 * object that is sent.
	 */
	private void httpForRegistInfo(String no) {

		// Stays "unKnow" when package info can't be read.
		String umChannel = "unKnow";
		String strVersion = "";
		String udid = "";
		String ifa = "";
		String oid = "";
		String ip = "";

		try {
			strVersion = new UpdateVersion(RegistForFree.this).getVersionName();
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

		// Kept in fields rather than locals so the success branch of handleMessage can store them.
		pwd = pwdEdit.getText().toString().trim();
		account = phoneEdit.getText().toString().trim();

		try {
			info.put("udid", udid);
			info.put("ifa", ifa);
			info.put("oid", oid);
			info.put("ip", ip);
			info.put("appVersion", strVersion);

			phoneJsonObject.put("account", account);
			phoneJsonObject.put("password", pwd);
			phoneJsonObject.put("captcha", verificationEdit.getText()
					.toString().trim());
			phoneJsonObject.put("agentCode", no);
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
			ThreadPoolUtils.execute(new JsonRunnable(RegistForFree.this,
					handler, "https://api.service.example/user.register", new JSONObject(
							param).toString(), 2));
		} catch (Exception e) {
		}
	}

	/*-------------------------------------------------------------------------------------------------*/
	@Override
	public boolean handleMessage(Message msg) {
		// The progress dialog is dismissed for every message, whichever of the two requests it
		// answers.
		dismissProgressDialog();
		switch (msg.what) {
		case 1:// 获取验证码
			time.start();
			break;

		case 2:// 注册
			MobclickAgent.onEvent(RegistForFree.this, "regSuccess");
			// Parses the reply into RegisterData. It saves account, password, phone (the same
			// account value), token and userId under SP_OLD_NOBLE. It then opens Main with
			// CLEAR_TOP, calls MyApplication.popFirstActivity and closes this screen.
			RegisterData allData = gson.fromJson(msg.obj.toString(),
					new TypeToken<RegisterData>() {
					}.getType());

			Toast.makeText(RegistForFree.this, "注册成功。", Toast.LENGTH_SHORT)
					.show();
			saveStringToSp("SP_OLD_NOBLE", "SP_ACCOUNT", account);
			saveStringToSp("SP_OLD_NOBLE", "SP_PWD", pwd);
			saveStringToSp("SP_OLD_NOBLE", "SP_PHONE", account);
			saveStringToSp("SP_OLD_NOBLE", "SP_TOKEN", allData.data.token);
			saveStringToSp("SP_OLD_NOBLE", "SP_USERID", allData.data.userId);

			Intent intent = new Intent();
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.setClass(RegistForFree.this, Main.class);
			startActivity(intent);
			MyApplication.popFirstActivity();
			finishActivity();

			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	private void checkPhoneNum() {
		if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.regist_check_phone_null));
		} else if (!Common.isMobileNO(phoneEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.regist_check_phone));
		} else {
			httpForVerification();
		}
	}

	/**
	 * Gson target for the reply's data object; field names must match the JSON keys token and
	 * userId.
	 */
	public class Data {
		String token;
		String userId;
	}

	/**
	 * Top-level shape of the register reply as Gson reads it; only data is used.
	 */
	public class RegisterData {
		String retCode;
		String sign;
		Data data;
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Pairs with onPageEnd in onPause so the analytics library times this page.
		MobclickAgent.onPageStart("RegistForFree");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("RegistForFree");
		MobclickAgent.onPause(this);
	}

	/**
	 * 得到设备的唯一识别码
	 */
	protected String getDeviceUUID() {
		// Builds a UUID whose high 64 bits are the hash of ANDROID_ID. The low bits are the
		// device-id hash shifted into the top 32 bits, OR'd with the SIM serial hash. Prefixing ""
		// turns a null value into the text "null" rather than throwing.
		final TelephonyManager tm = (TelephonyManager) getBaseContext()
				.getSystemService(Context.TELEPHONY_SERVICE);

		final String tmDevice = "" + tm.getDeviceId();
		final String tmSerial = "" + tm.getSimSerialNumber();
		final String androidId = ""
				+ Settings.Secure.getString(getContentResolver(),
						Settings.Secure.ANDROID_ID);
		UUID deviceUuid = new UUID(androidId.hashCode(),
				((long) tmDevice.hashCode() << 32) | tmSerial.hashCode());
		return deviceUuid.toString();
	}

}
