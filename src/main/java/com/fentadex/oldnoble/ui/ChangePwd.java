/*
 * Lets a signed-in user change the login password, confirmed by an SMS code. Tapping the code
 * button checks the phone number and posts a request tagged 1; the submit button or header confirm
 * runs checkEdit, which posts a request tagged 2 once every field passes. Both requests run on
 * ThreadPoolUtils, and their replies come back through the shared handler into handleMessage,
 * dispatched by that tag. The user id, token and any remembered password are read from the
 * "SP_OLD_NOBLE" SharedPreferences.
 */
package com.fentadex.oldnoble.ui;

import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.userui.SetNewPwd;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.TimeCount;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

/**
 * 修改登录密码
 * @fileName ChangePwd.java
 */
public class ChangePwd  extends BaseActivity implements View.OnClickListener {
	EditText oldPwdTxt,newPwdTxt,newPwdAgainTxt,phoneTxt,varficationTxt;
	TextView cancalTxt,determineTxt,topTxt;
	Button getVarficationBtn,sumbitBtn;
	/**
	 * Countdown for the code button, built in initWidget and only started once a code request has
	 * returned.
	 */
	private TimeCount time;
	String userId;

	@Override
	protected void initWidget() {
		setContentView(R.layout.change_pwd);
		//获得SharedPreferences里的数据值
		userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");

		//获取头部基本控件
		cancalTxt = (TextView) findViewById(R.id.head_left);
		topTxt = (TextView) findViewById(R.id.head_text);
		topTxt.setText("修改密码");
		determineTxt = (TextView) findViewById(R.id.head_rignt);

		//获得输入数据控件
		oldPwdTxt = (EditText) findViewById(R.id.old_pwd);
		newPwdTxt = (EditText) findViewById(R.id.regist_name);
		newPwdAgainTxt = (EditText) findViewById(R.id.regist_id);
		phoneTxt = (EditText) findViewById(R.id.regist_phone);
		varficationTxt = (EditText) findViewById(R.id.regist_pwd);
		getVarficationBtn = (Button) findViewById(R.id.getverfication_id);
		sumbitBtn = (Button) findViewById(R.id.regist_btn);

		//按钮监听绑定
		getVarficationBtn.setOnClickListener(this);
		sumbitBtn.setOnClickListener(this);
		cancalTxt.setOnClickListener(this);
		determineTxt.setOnClickListener(this);

		//计时器控制获取按钮点击状压
		time = new TimeCount(60000, 1000, getVarficationBtn,this);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.getverfication_id:
			{//获取验证码的点击事件
				checkPhoneNum();
			}break;

			case R.id.regist_btn:
			{//提交的点击事件
				checkEdit();
			}break;

			case R.id.head_left:
			{//返回按钮
				finishActivity();
			}break;

			// The header confirm runs the same validation as the submit button, so both paths post
			// the same request.
			case R.id.head_rignt:
			{//头部的确定键
				checkEdit();
			}break;
		}
	}
	//判断手机号码的输入是否正确，正确就获取验证码
	private void checkPhoneNum(){
		if(TextUtils.isEmpty(phoneTxt.getText().toString().trim())){
			showShortToast(getString(R.string.regist_check_phone_null));
		}
		else if(!Common.isMobileNO(phoneTxt.getText().toString().trim())){
			showShortToast(getString(R.string.regist_check_phone));
		}else{
			//短信验证的接口
			httpForVerification();
		}
	}

	private void httpForVerification(){//获取验证码的接口
		// If a put throws, the empty catch drops that key and the request still goes out without
		// it.
		JSONObject phoneJsonObject = new JSONObject();
		try {
			phoneJsonObject.put("mobileNo", phoneTxt.getText().toString().trim());
			phoneJsonObject.put("type", "MODIFY_PASSWORD");
			phoneJsonObject.put("userId", userId);
		} catch (Exception e) {}
		// The sign is the MD5 of the data object's JSON text with a constant appended; the same
		// object goes in as "data", so sign and payload describe the same fields.
		String objString = phoneJsonObject.toString() + "YOUR_API_SECRET";
		String strSigh = Common.toMD5(objString);
		try {//设置参数
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", phoneJsonObject);//参数
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			param.put("sign", strSigh);
			//获取验证码网址的接口
			ThreadPoolUtils.execute(new JsonRunnable(this, handler, "https://api.service.example/captcha.sms",new JSONObject(param).toString(),1));
		} catch (Exception e) {}
	}

	/**
	 * 检查输入框数据
	 */
	private void checkEdit() {
		// Checks run in a fixed order and stop at the first failure, so only one toast shows per
		// tap.
		if (TextUtils.isEmpty(oldPwdTxt.getText().toString().trim())) {
			Toast.makeText(this, "请输入修改之前的密码。", Toast.LENGTH_SHORT).show();
		}else if (!getStringFromSP("SP_OLD_NOBLE", "SP_PWD").equals("") // none kept when Login does not remember it
				&& !oldPwdTxt.getText().toString().trim().equals(getStringFromSP("SP_OLD_NOBLE", "SP_PWD"))) {
			Toast.makeText(this, "原始密码输入错误。", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(newPwdTxt.getText().toString().trim())) {
			Toast.makeText(this, "请输入新密码。", Toast.LENGTH_SHORT).show();
		}else if (newPwdTxt.getText().toString().trim().length() >= 6 && newPwdTxt.getText().toString().trim().length() <= 20) {
			if (TextUtils.isEmpty(newPwdAgainTxt.getText().toString().trim())) {
				Toast.makeText(this, "请再次输入新密码。", Toast.LENGTH_SHORT).show();
			}else if (!newPwdTxt.getText().toString().trim().equals(newPwdAgainTxt.getText().toString().trim())) {
				Toast.makeText(this, "两次密码输入不匹配。", Toast.LENGTH_SHORT).show();
			}else if (TextUtils.isEmpty(varficationTxt.getText().toString().trim())) {
				Toast.makeText(this, "请输入短信验证码。", Toast.LENGTH_SHORT).show();
			}else if(!TextUtils.isEmpty(newPwdTxt.getText().toString().trim())){
				//修改登录密码的接口
				httpForChangePwd();
			}
		}else {
			Toast.makeText(this, "密码长度请控制在6-20位。", Toast.LENGTH_SHORT).show();
		}
	}

	//这是修改用户密码的接口
	private void httpForChangePwd(){
		JSONObject phoneJsonObject = new JSONObject();
		try {
			phoneJsonObject.put("userId", userId);
			// The old password goes through Common.md5, while newPassword is sent as the trimmed
			// text.
			phoneJsonObject.put("password", Common.md5(oldPwdTxt.getText().toString().trim()));
			phoneJsonObject.put("newPassword", newPwdTxt.getText().toString().trim());
			phoneJsonObject.put("captcha", varficationTxt.getText().toString().trim());
		} catch (Exception e) {}
		String objString = phoneJsonObject.toString() + "YOUR_API_SECRET";
		String strSigh = Common.toMD5(objString);

		try {//设置要传的参数
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", phoneJsonObject);//参数
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			param.put("sign", strSigh);
			//进行获取网络数据并进行解析；传过去的值是链接网址、请求参数、消息类型
			ThreadPoolUtils.execute(new JsonRunnable(this, handler, "https://api.service.example/user.password",new JSONObject(param).toString(),2));
		} catch (Exception e) {}
	}

	@Override
	public boolean handleMessage(Message msg) {
		switch (msg.what) {
			case 1:
			{
				Log.e("===============", msg.obj.toString());
				// The countdown starts on any reply to the code request; the body is only logged,
				// not inspected.
				time.start();// 开始计时
			}break;

			case 2:
			{
				// The reply is parsed into SetNewPwd.ResultTrue, and success is read from
				// data.result.
				SetNewPwd.ResultTrue resultData = gson.fromJson(msg.obj.toString(),
						new TypeToken<SetNewPwd.ResultTrue>(){}.getType());
				if(resultData.data.result){
					Toast.makeText(this, "密码修改成功.", Toast.LENGTH_LONG).show();
					// The stored password is overwritten only when one was already kept, so a
					// login that did not remember it still stores nothing.
					if (!getStringFromSP("SP_OLD_NOBLE", "SP_PWD").equals("")) {
						saveStringToSp("SP_OLD_NOBLE", "SP_PWD", newPwdTxt.getText().toString().trim());
					}
				}else{
					showShortToast("密码修改失败");
				}
			}break;
		}
		// Both branches fall through to BaseActivity's handler, which receives every message too.
		return super.handleMessage(msg);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The page name must match the one in onPause so the analytics session pairs up.
		MobclickAgent.onPageStart("ChangePwd");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangePwd");
		MobclickAgent.onPause(this);
	}
}
