/*
 * Login screen: it fills the account and password fields from saved preferences, registers a push
 * alias for the stored user id in the background, and asks the server for the latest version.
 * Tapping login sends the account and a hashed password in a signed request. Both that reply (what
 * 1) and the version reply (what 2) come back through handler to handleMessage. A login reply
 * stores the user id and token, opens Main with the raw JSON and saves the account fields; a
 * version reply may show the update dialog. The remember toggle and the double-back exit keep
 * small flags that these steps read.
 */
package com.fentadex.oldnoble.userui;

import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Message;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.db.DatabaseService;
import com.fentadex.oldnoble.db.FileService;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.ui.MipcaActivityCapture;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.fentadex.oldnoble.util.UpdateVersion;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Timer;
import java.util.TimerTask;

import org.json.JSONObject;

public class Login extends BaseActivity implements View.OnClickListener {
    TextView registForFree_Txt, forgetPwd_Txt;
    EditText pwdEdit, accountEdit;
    ImageView rememberPwd_Btn;
    boolean rememberFlag, pwdFlag;
    private String pwdStr, accountStr;
    /**
     * Hides BaseActivity's progressDialog; the base class's showProgressDialog and
     * dismissProgressDialog always work on the base field, never on this one.
     */
    ProgressDialog progressDialog = null;
    public static final int REQUEST_CONNECT_TIMEOUT = 2500;
    public static final int REQUEST_READ_TIMEOUT = 2500;
    /**
     * Static, so the value is shared by every Login instance; true means a first back press
     * happened within the last 2000 ms.
     */
    private static Boolean isQuit = false;
    Intent intent = new Intent();
    UpdateVersion updateVersion;
    FileService fileService;
    MyApplication mMyApplication = new MyApplication();
    /**
     * Runs the task that resets isQuit; it is cancelled in onDestroy.
     */
    Timer timer = new Timer();
    DatabaseService db;

    @Override
    protected void initWidget() {
        setContentView(R.layout.login);
        // A missing user id reads as "", so the alias task below may run with an empty alias.
        Log.e("用户ID", getStringFromSP("SP_OLD_NOBLE", "SP_USERID")+"SINA_WEIBO");
        new AddAliasTask(getStringFromSP("SP_OLD_NOBLE", "SP_USERID")).execute();
        fileService = new FileService(this);
        pwdEdit = (EditText) findViewById(R.id.login_pwd);
        accountEdit = (EditText) findViewById(R.id.login_user);
        registForFree_Txt = (TextView) findViewById(R.id.login_regist_free);
        registForFree_Txt.setOnClickListener(this);
        forgetPwd_Txt = (TextView) findViewById(R.id.login_forget_pwd);
        forgetPwd_Txt.setOnClickListener(this);
        // Must run after pwdEdit and accountEdit are found, because it writes into them, and
        // before the drawable choice below, which reads pwdFlag.
        getInfoFromSp();// 取出sp中保存的信息
        rememberPwd_Btn = (ImageView) findViewById(R.id.login_remember_pwd);
        if (pwdFlag) {
            // pwdFlag true shows remember_pwd_selsect_no and false shows remember_pwd_selected;
            // onClick keeps the same pairing for rememberFlag.
            rememberPwd_Btn.setBackgroundResource(R.drawable.remember_pwd_selsect_no);
        } else {
            rememberPwd_Btn.setBackgroundResource(R.drawable.remember_pwd_selected);
        }
        rememberPwd_Btn.setOnClickListener(this);

        updateVersion = new UpdateVersion(this);
        // Needs updateVersion, created just above, for the version name in the URL.
        checkUpdateVersion();// 检查版本更新
    }

    private void checkUpdateVersion() {
        try {
            // The empty string is the request body; the reply is expected as what 2 and handled in
            // the version branch of handleMessage.
            ThreadPoolUtils.execute(new JsonRunnable(this, handler, "https://api.service.example/version/ANDROID/" + updateVersion.getVersionName(), "", 2));
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
        case R.id.login_remember_pwd:
            // Flips rememberFlag, persists it under SP_REMEMBER_PWD and swaps the icon; pwdFlag is
            // not updated here.
            if (rememberFlag) {
                rememberFlag = false;
                saveBooleanToSp("SP_OLD_NOBLE", "SP_REMEMBER_PWD", false);
                rememberPwd_Btn.setBackgroundResource(R.drawable.remember_pwd_selected);
            } else {
                rememberFlag = true;
                saveBooleanToSp("SP_OLD_NOBLE", "SP_REMEMBER_PWD", true);
                rememberPwd_Btn.setBackgroundResource(R.drawable.remember_pwd_selsect_no);
            }
            break;
        case R.id.login_other_way_btn:
            MobclickAgent.onEvent(this, "cardRegEntrance");
            intent.setClass(this, OtherWay.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        case R.id.login_btn:
            showProgressDialog("");
            JSONObject phoneJsonObject = new JSONObject();
            try {
                phoneJsonObject.put("account", accountEdit.getText().toString().trim());
                // The password is sent only as Common.toMD5 of its trimmed text, never as typed.
                phoneJsonObject.put("password", Common.toMD5(pwdEdit.getText().toString().trim()));
            } catch (Exception e) {
            }
            HashMap<String, String> phoneInfo = new HashMap<String, String>();
            phoneInfo.put("password", Common.toMD5(pwdEdit.getText().toString().trim()));
            phoneInfo.put("account", accountEdit.getText().toString().trim());
            JSONObject obj = new JSONObject(phoneInfo);
            String objString = obj.toString() + "YOUR_SIGN_KEY";
            // Signed like the captcha request: Common.toMD5 of the HashMap-based JSON text with
            // the key string appended, while phoneJsonObject, holding the same two values, goes
            // out as data.
            String strSigh = Common.toMD5(objString);
            try {
                HashMap<String, Object> param = new HashMap<String, Object>();
                param.put("appid", "YOUR_APP_ID");
                param.put("data", phoneJsonObject);
                param.put("sign", strSigh);
                // The success reply returns as what 1, and handleMessage closes the dialog shown
                // above.
                ThreadPoolUtils.execute(new JsonRunnable(this, handler, "https://api.service.example/user.login", new JSONObject(param).toString(), 1));
            } catch (Exception e) {
            }
            break;
        case R.id.login_regist_free:
            MobclickAgent.onEvent(this, "regEntrance0");
            startActivity(new Intent(this, RegistForFree.class).putExtra("key", HelpClass.FromLoginKey));
            break;
        case R.id.login_forget_pwd:
            startActivity(new Intent(this, ForgetPwd.class));
            break;
        case R.id.register_code:
            MobclickAgent.onEvent(this, "regEntrance1");
            intent.setClass(this, MipcaActivityCapture.class);
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
            break;
        default:
            break;
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            // The first press sets isQuit and schedules a reset after 2000 ms; a second press
            // before the reset calls finishActivity. Presses at 0 ms and 1500 ms exit; presses at
            // 0 ms and 2500 ms only show the toast twice.
            if (!isQuit) {
                isQuit = true;
                Toast.makeText(getBaseContext(), "再按一次返回键退出老来宝", Toast.LENGTH_SHORT).show();
                TimerTask task = new TimerTask() {
                    @Override
                    public void run() {
                        isQuit = false;
                    }
                };
                timer.schedule(task, 2000);
            } else {
                finishActivity();
            }
        }
        // Always returns false, for the back key as well as for any other key.
        return false;
    }

    @Override
    public boolean handleMessage(Message msg) {
        dismissProgressDialog();
        switch (msg.what) {
        case 1:
            // Gson fills AllData, Data1 and UserProductCategoryList by matching JSON keys to field
            // names, so renaming those fields changes what is read.
            AllData allData = gson.fromJson(msg.obj.toString(),
                    new TypeToken<AllData>() {
                    }.getType());
            // Stored before Main starts, so the user id and token are already in preferences when
            // the next screen runs.
            saveStringToSp("SP_OLD_NOBLE", "SP_USERID", allData.data.userId);
            saveStringToSp("SP_OLD_NOBLE", "SP_TOKEN", allData.data.token);
            Intent login_Intent = new Intent(this, Main.class);
            login_Intent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            // Main receives the whole reply as text under "userInfo", not the parsed object.
            login_Intent.putExtra("userInfo", msg.obj.toString());
            startActivity(login_Intent);
            // Reads the edit fields, which still hold the values that were submitted.
            saveInfoIntoSp();// 保存到sp
            finishActivity();
            break;
        case 2:
            VersionInfo mVersionInfo = gson.fromJson(msg.obj.toString(),
                    new TypeToken<VersionInfo>() {
                    }.getType());
            // NEWEST does nothing, NECESSARY and OPTIONAL show the same dialog, and any other flag
            // is ignored.
            if (mVersionInfo.data.flag.equals("NEWEST")) {// 版本最新
            }else{
                if (mVersionInfo.data.flag.equals("NECESSARY")
                        || mVersionInfo.data.flag.equals("OPTIONAL")) {
                    // Each & in the change notes becomes a line break, e.g. "Faster&Fewer bugs" is
                    // shown as two lines.
                    String str = mVersionInfo.data.function.replace("&", "\n");
                    updateVersion.showUpdataDialog(this, "老来宝"
                            + mVersionInfo.data.version + "版，更新说明:\n" + str,
                            "有新版本可用", mVersionInfo.data.url);
                }
            }
            break;
        default:
            break;
        }
        return super.handleMessage(msg);
    }

    /**
     * 取出sp中的默认值
     */
    void getInfoFromSp() {
        // Both flags start from SP_REMEMBER_PWD, which reads as false when it was never saved.
        pwdFlag = getBooleanFromSP("SP_OLD_NOBLE", "SP_REMEMBER_PWD");
        rememberFlag = pwdFlag;
        accountStr = getStringFromSP("SP_OLD_NOBLE", "SP_ACCOUNT");
        pwdStr = getStringFromSP("SP_OLD_NOBLE", "SP_PWD");
        // Absent values read as "", which leaves the fields empty.
        accountEdit.setText(accountStr);
        pwdEdit.setText(pwdStr);
    }

    /**
     * 保存默认值到sp
     */
    void saveInfoIntoSp() {
        // The account is always saved after a successful login.
        saveStringToSp("SP_OLD_NOBLE", "SP_ACCOUNT", accountEdit.getText().toString().trim());
        // By the code, the password is written when rememberFlag is false and cleared to "" when
        // it is true.
        if (!rememberFlag) {// 记住密码
            saveStringToSp("SP_OLD_NOBLE", "SP_PWD", pwdEdit.getText().toString().trim());
        } else {// 不记住密码
            saveStringToSp("SP_OLD_NOBLE", "SP_PWD", "");
        }
    }

    /**
     * Shape of the login reply; only data.userId and data.token are read in this file.
     */
    class AllData {
        public Data1 data;
        String retCode;
        String sign;
    }

    public class Data1 implements Serializable {
        private static final long serialVersionUID = 1L;
        public ArrayList<UserProductCategoryList> userProductCategoryList;
        String token;
        String name;
        String sex;
        String userId;
        String mobileNo;
        String avatar;// 头像图片URL
        String identityNo;
        String identityType;
        int yktCardCount;
        int bankCardCount;
        String email;
        double balance;
    }

    class UserProductCategoryList implements Serializable {
        private static final long serialVersionUID = 1L;
        String productCategoryId;
        public String productCategoryName;
        String defaultProductId;
        String defaultProductName;
        double defaultProductAsset;
        String servProdCategoryLogoUrl;
    }

    /**
     * Shape of the version reply; data.flag, function, version and url drive the update dialog.
     */
    public class VersionInfo {
        public VersionData data;
        public String retCode;
        public String sign;
    }

    public class VersionData {
        public String flag;
        public String function;
        public String url;
        public String version;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onPageStart("Login");
        MobclickAgent.onResume(this);
    }
    
    @Override
    public void onPause() {
        super.onPause();
        MobclickAgent.onPageEnd("Login");
        MobclickAgent.onPause(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Stops the Timer's thread and drops any pending isQuit reset.
        timer.cancel();
    }
    
    /**
     * Runs mPushAgent.addAlias off the main thread with the alias type "SINA_WEIBO".
     */
    class AddAliasTask extends AsyncTask<Void,Void,Boolean>{

         String alias;

        public AddAliasTask(String aliasString){
            alias = aliasString;
        }

        @Override
        protected Boolean doInBackground(Void... params) {
            Boolean b;
            try {
                b = mPushAgent.addAlias(alias, "SINA_WEIBO");
            } catch (Exception e) {
                b = false;
                e.printStackTrace();
            }
            return b;
        }
        
        @Override
        protected void onPostExecute(Boolean result) {
            Boolean.TRUE.equals(result);
        }
    }
    
    /**
     * Builds JSON text with "mac" and "device_id", where device_id falls back first to the MAC
     * address and then to ANDROID_ID when empty; returns null if any step throws.
     */
    public static String getDeviceInfo(Context context) {
        try{
          JSONObject json = new JSONObject();
          TelephonyManager tm = (TelephonyManager) context
              .getSystemService(Context.TELEPHONY_SERVICE);
          String device_id = tm.getDeviceId();
          WifiManager wifi = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
          String mac = wifi.getConnectionInfo().getMacAddress();
          json.put("mac", mac);
          if( TextUtils.isEmpty(device_id) ){
            device_id = mac;
          }
          if( TextUtils.isEmpty(device_id) ){
            device_id = Settings.Secure.getString(context.getContentResolver(),Settings.Secure.ANDROID_ID);
        }
          json.put("device_id", device_id);
          return json.toString();
        }catch(Exception e){
          e.printStackTrace();
        }
        return null;
      }
    
}
