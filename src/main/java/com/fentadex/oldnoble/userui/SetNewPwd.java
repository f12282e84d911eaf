/*
 * Final step of a password reset. The phone number and captcha arrive as intent extras, and the
 * user types the new password twice. After local checks pass, a signed request is posted. Its
 * reply returns to handleMessage with what 1: on data.result true the saved password is cleared
 * and Login is opened, otherwise a failure toast appears.
 */
package com.fentadex.oldnoble.userui;

import android.content.Intent;
import android.os.Message;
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
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class SetNewPwd extends BaseActivity implements View.OnClickListener {
	private TextView titleTxt,completeTxt;
	private Button cancelTxt;
	private EditText newPwdEdit, confirmPwdEdit;
	String phoneNo = "",captcha="";
	Intent intent = new Intent();
	
	@Override
	protected void initWidget() {
		setContentView(R.layout.set_new_pwd_layout);
		
		phoneNo =this.getIntent().getStringExtra("phoneNo");
		captcha =this.getIntent().getStringExtra("captcha");
		
		completeTxt=(TextView)findViewById(R.id.head_rignt);
		completeTxt.setOnClickListener(this);
		cancelTxt=(Button)findViewById(R.id.head_left);
		cancelTxt.setOnClickListener(this);
		titleTxt=(TextView)findViewById(R.id.head_text);
		titleTxt.setText(getString(R.string.forget_top_text));
		
		newPwdEdit=(EditText)findViewById(R.id.forget_first_pwd);
		confirmPwdEdit=(EditText)findViewById(R.id.forget_second_pwd);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		// The header's right-hand text and regist_btn both submit through the same path.
		case R.id.regist_btn://提交信息
			sumbitInfor();
			break;
			
		case R.id.head_left://返回上级页面
			finishActivity();
			break;
			
		case R.id.head_rignt://提交信息
			sumbitInfor();
			break;

		default:
			break;
		}
		
	}
	
	private void sumbitInfor(){
		checkInput();
	}
	
	/**
	 * Checks in order: new password present, 6–20 trimmed characters, confirmation present,
	 * confirmation equal to the new password. For example, "abc123" against "abc124" passes the
	 * first three and fails only the last.
	 */
	private void checkInput() {
		if (TextUtils.isEmpty(newPwdEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.forget_pwd_first));
		} else if ((newPwdEdit.getText().toString().trim().length()<6)||(newPwdEdit.getText().toString().trim().length()>20)){
			Toast.makeText(this,"密码长度请控制在6-20位。",Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(confirmPwdEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.forget_pwd_second));
		} else if (!confirmPwdEdit.getText().toString().trim().equals(newPwdEdit.getText().toString().trim())) {
			showShortToast(getString(R.string.forget_pwd_same));
		} else {
			httpSumbitCaptcha();
		}
	}
	
	/**
	 * The sign is the MD5 of a separate map holding the same three fields plus the sign key. The
	 * confirmation field is sent, which checkInput has already shown equal to the new password.
	 */
	private void httpSumbitCaptcha(){
		JSONObject phoneJsonObject = new JSONObject();
		try {
			phoneJsonObject.put("captcha", captcha);
            phoneJsonObject.put("mobileNo", phoneNo);
            phoneJsonObject.put("newPassword", confirmPwdEdit.getText().toString().trim());
		} catch (Exception e) {
		}
		
		HashMap<String, String> phoneInfo = new HashMap<String, String>();
        phoneInfo.put("newPassword", confirmPwdEdit.getText().toString().trim());
        phoneInfo.put("mobileNo", phoneNo);
        phoneInfo.put("captcha",captcha);
		JSONObject obj = new JSONObject(phoneInfo);
		String objString = obj.toString() + "YOUR_SIGN_KEY";
		String strSigh = Common.toMD5(objString);

		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", phoneJsonObject);
			param.put("sign", strSigh);
			showProgressDialog("正在加载数据");
			ThreadPoolUtils.execute(new JsonRunnable(SetNewPwd.this,handler,"https://api.service.example/user.password.forget", 
					new JSONObject(param).toString(), 1));
		} catch (Exception e) {
		}
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			ResultTrue resultData = gson.fromJson(msg.obj.toString(),
					new TypeToken<ResultTrue>() {
					}.getType());
			if(resultData.data.result){
				// The stored password is blanked because it no longer matches. This screen isn't
				// finished here; CLEAR_TOP removes any activities above an existing Login in the
				// task.
				saveStringToSp("SP_OLD_NOBLE", "SP_PWD", "");
				showShortToast("密码重置成功。");
				intent.setClass(SetNewPwd.this, Login.class);
				intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
				startActivity(intent);
			}else{
				showShortToast("密码重置失败");
			}
			break;

		default:
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * Gson shape of the reset reply; data.result decides success, and the other fields are not
	 * read.
	 */
	public class ResultTrue{
		String retCode;
		String sign;
		public Result data;
	}
	
	public class Result{
		public boolean result;
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("SetNewPwd");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SetNewPwd");
		MobclickAgent.onPause(this);
	}
}
