/*
 * Password-recovery screen: the user enters a phone number, asks for a verification code, then
 * types it to move on to SetNewPwd. checkPhoneNum validates the number, and httpForVerification
 * sends a signed request whose reply reaches handleMessage as what 1, where the returned captcha
 * is stored and the TimeCount started. checkInput later compares the typed code with that stored
 * captcha on the device and, only on a match, starts SetNewPwd with the phone number and captcha.
 * Error codes from the request are left to BaseActivity.handleMessage.
 */
package com.fentadex.oldnoble.userui;

import android.content.Intent;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.TimeCount;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

public class ForgetPwd extends BaseActivity implements View.OnClickListener {

    private Button btn;
    private TextView completeTxt, cancelTxt, titleTxt;
    private EditText phoneEdit, verificationEdit;
    /**
     * Reused for the navigation in checkInput, so a repeated submit sets the same class and
     * overwrites the same two extras.
     */
    Intent intent = new Intent();
    private TimeCount time;
    /**
     * Set only from the captcha reply in handleMessage; it stays null until then, which makes
     * checkInput reject any typed code.
     */
    String  captcha; // 验证码
    @Override
    protected void initWidget() {
        setContentView(R.layout.find_pwd_back_layout);
        completeTxt = (TextView) findViewById(R.id.head_rignt);
        completeTxt.setOnClickListener(this);
        cancelTxt = (TextView) findViewById(R.id.head_left);
        cancelTxt.setOnClickListener(this);
        titleTxt = (TextView) findViewById(R.id.head_text);
        titleTxt.setText(getString(R.string.forget_top_text));
        phoneEdit = (EditText) findViewById(R.id.regist_phone);
        verificationEdit = (EditText) findViewById(R.id.regist_verfication);
        btn = (Button) findViewById(R.id.getverfication_id);
        // 60000, 1000 and the button are passed to TimeCount; the counter is started only in
        // handleMessage after a captcha arrives.
        time = new TimeCount(60000, 1000,btn,this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.head_left:
            finishActivity();
            break;
        case R.id.head_rignt:
            sumbitInfor();
            break;
        case R.id.regist_btn:
            sumbitInfor();
            break;
        case R.id.getverfication_id:
            checkPhoneNum();
            break;
        default:
            break;
        }
    }
    
    private void sumbitInfor(){
        checkInput();
    }
    
    /**
     * 检查输入信息
     */
    private void checkInput(){
        // Checks run in order and stop at the first failure: empty phone, format rejected by
        // Common.isMobileNO, empty code, then code mismatch.
        if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
           showShortToast(getString(R.string.regist_check_phone_null));
        }else if(!Common.isMobileNO(phoneEdit.getText().toString().trim())){
            showShortToast(getString(R.string.regist_check_phone));
        }else if(TextUtils.isEmpty(verificationEdit.getText().toString().trim())){
           showShortToast(getString(R.string.regist_check_verfication_null));
        }else if(captcha == null || !captcha.equals(verificationEdit.getText().toString())){
            showShortToast("输入的验证码错误");
        }else{
            intent.setClass(this, SetNewPwd.class);
            // SetNewPwd receives the trimmed phone number and the stored captcha, which at this
            // point equals the typed code.
            intent.putExtra("phoneNo", phoneEdit.getText().toString().trim());
            intent.putExtra("captcha", captcha);
            startActivity(intent);
        }
    }
    
    /**
     * 点击获取验证码后先进行合法性验证
     */
    private void checkPhoneNum(){
        if(TextUtils.isEmpty(phoneEdit.getText().toString().trim())){
            showShortToast(getString(R.string.regist_check_phone_null));
         }else if(!Common.isMobileNO(phoneEdit.getText().toString().trim())){
             showShortToast(getString(R.string.regist_check_phone));
         }else{
             httpForVerification();
         } 
    }
    
    /**
     * 获取验证码
     */
    private void httpForVerification(){
        // Two objects carry the same type and mobileNo: phoneJsonObject is sent as data, while
        // obj, built from the HashMap, is used only to derive the sign.
        JSONObject phoneJsonObject = new JSONObject();
        try {
            phoneJsonObject.put("mobileNo", phoneEdit.getText().toString().trim());
            phoneJsonObject.put("type",  "FORGET_PASSWORD");
        } catch (Exception e) {}
        HashMap<String, String> phoneInfo = new HashMap<String, String>();
        phoneInfo.put("type", "FORGET_PASSWORD");
        phoneInfo.put("mobileNo", phoneEdit.getText().toString().trim());
        JSONObject obj = new JSONObject(phoneInfo);
        // The sign is Common.toMD5 over obj's JSON text with the key string appended directly
        // after it.
        String objString = obj.toString() + "YOUR_SIGN_KEY";
        String strSigh = Common.toMD5(objString);
        try {
            HashMap<String, Object> param = new HashMap<String, Object>();
            param.put("appid", "YOUR_APP_ID");
            param.put("data",  phoneJsonObject);
            param.put("sign", strSigh);
            // Shown before the request is queued; handleMessage closes it on any reply message.
            showProgressDialog("正在加载数据");
            // The last argument, 1, matches the case 1 branch in handleMessage that reads the
            // captcha.
            ThreadPoolUtils.execute(new JsonRunnable(this, handler,
                    "https://api.service.example/captcha.sms",
                    new JSONObject(param).toString(), 1));
        } catch (Exception e) {}
    }
    
    @Override
    public boolean handleMessage(Message msg) {
        // Closed first so the dialog goes away whatever the message code.
        dismissProgressDialog();
        switch (msg.what) {
        case 1:
            try {
                // The data field is read as text and parsed again: for
                // {"data":{"captcha":"1234"}}, getString returns the inner object's JSON text and
                // captcha becomes "1234".
                JSONObject oJsonObject = new JSONObject(msg.obj.toString());
                String data = oJsonObject.getString("data");
                oJsonObject = new JSONObject(data);
                captcha = oJsonObject.getString("captcha");
                time.start();
            } catch (JSONException e) {
                // On a parse failure captcha keeps its earlier value and the counter is not
                // started.
                e.printStackTrace();
            }
            break;
        default:
            break;
        }
        // super shows the toasts for -3, -2 and -1.
        return super.handleMessage(msg);
    }
    
    @Override
    protected void onResume() {
        super.onResume();
        // The start and end calls use the same page name and must stay paired between onResume and
        // onPause.
        MobclickAgent.onPageStart("ForgetPwd");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("ForgetPwd");
        MobclickAgent.onPause(this);
    }

}
