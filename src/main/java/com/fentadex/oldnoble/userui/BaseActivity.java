/*
 * Base for the app's screens: onCreate sets up push, screen size, a Handler that calls back into
 * this activity, a Gson instance and a progress dialog, and registers the activity with
 * MyApplication. It then calls the subclass's initWidget and registers a broadcast receiver.
 * Background work posts Messages to handler; handleMessage here turns what values -3, -2 and -1
 * into toasts and closes the dialog, and subclasses handle their own codes first and then call
 * super. The preference, toast and dialog helpers are shared by every subclass, and the receiver
 * registered in onCreate is unregistered in onDestroy.
 */
package com.fentadex.oldnoble.userui;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.ImageView;
import android.widget.Toast;

import com.google.gson.Gson;
import com.fentadex.oldnoble.R;
import com.umeng.message.PushAgent;

import org.json.JSONException;
import org.json.JSONObject;

public abstract class BaseActivity extends Activity implements Handler.Callback {
    /**
     * Created in onCreate with this activity as its Callback, so every message posted to it is
     * delivered to handleMessage on the thread that ran onCreate, the main thread.
     */
    protected Handler handler;
    public SharedPreferences userInfo;
    public int width;
    public int height;
    protected Gson gson;
    protected Dialog progressDialog;
    public PushAgent mPushAgent;
    protected MyApplication myApplication;
    public static int themeId;
    public Bitmap loadBit;
    private SDKReceiver mReceiver;  //广播接受者，接收SDK验证和网络连接错误时的广播
    public static int ii;
    // 调试开关
    private boolean mIsDebugMode = true;
    /**
     * Filled by showLog with class, method, line, file and message, e.g. "com.a.Foo.bar()  Line:42
     * (Foo.java)  hi".
     */
    private final String CLASS_METHOD_LINE_FORMAT = "%s.%s()  Line:%d  (%s)  %s";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPushAgent = PushAgent.getInstance(this);
        mPushAgent.onAppStart();
        mPushAgent.enable();
        myApplication = (MyApplication) getApplication();
        // Read once at creation, in pixels; they keep these values for the activity's lifetime
        // unless reassigned.
        width = getWindow().getWindowManager().getDefaultDisplay().getWidth();
        height = getWindow().getWindowManager().getDefaultDisplay().getHeight();
        handler = new Handler(this);
        gson = new Gson();
        progressDialog = new ProgressDialog(this);
        myApplication.pullActivity(this);
        // Runs only after mPushAgent, myApplication, handler, gson and progressDialog are
        // assigned, so subclasses may use all of them inside initWidget; moving this call earlier
        // would leave them null there.
        initWidget();       
      //注册广播接受者
        IntentFilter iFilter = new IntentFilter();
        iFilter.addAction("permission check error");
        iFilter.addAction("network error");
        mReceiver = new SDKReceiver();
        // Only "network error" produces a visible reaction in SDKReceiver; "permission check
        // error" is received and ignored. The matching unregisterReceiver call is in onDestroy.
        registerReceiver(mReceiver, iFilter);
       
    }

    @Override
    public boolean handleMessage(Message msg) {
        // -3 shows a fixed no-network text, -2 shows msg.obj as the text when it is non-null, and
        // -1 shows a fixed failure text; each also closes the dialog. Any other value falls
        // through with no effect.
        switch (msg.what) {
        case -3:
            this.showShortToast("当前没有网络!");
            dismissProgressDialog();
            break;
        case -2:
            if (msg.obj != null) {
                this.showShortToast((String) msg.obj);
            }
            dismissProgressDialog();
            break;
        case -1:
            this.showShortToast("请求失败!");
            dismissProgressDialog();
            break;
        default:
            break;
        }
        // Returning false lets Handler.dispatchMessage go on to the Handler's own handleMessage,
        // which does nothing for a plain Handler.
        return false;
    }

    /**
     * Called from onCreate; subclasses set their content view and look up their views here.
     */
    protected abstract void initWidget();

    // 从SharedPreferences读取String类型值
    protected String getStringFromSP(String spName, String parameter) {
        // Each getter reads the private preferences file named spName and returns the type's
        // default ("", 0 or false) when the key is absent.
        return getSharePre(spName).getString(parameter, "");
    }

    // 从SharedPreferences读取Long类型值
    protected Long getLongFromSP(String spName, String parameter) {
        return getSharePre(spName).getLong(parameter, 0);
    }

    // 从SharedPreferences读取int类型值
    protected int getIntFromSP(String spName, String parameter) {
        return getSharePre(spName).getInt(parameter, 0);
    }

    // 从SharedPreferences读取boolean类型值
    protected boolean getBooleanFromSP(String spName, String parameter) {
        return getSharePre(spName).getBoolean(parameter, false);
    }

    // 保存String类型值到SharedPreferences
    protected boolean saveStringToSp(String spName, String key, String value) {

        // commit writes synchronously, and its success flag is what each save helper returns.
        return getSharePre(spName).edit().putString(key, value).commit();
    }

    // 保存int类型值到SharedPreferences
    protected boolean saveIntToSp(String spName, String key, int value) {

        return getSharePre(spName).edit().putInt(key, value).commit();
    }

    // 保存Boolean类型值到SharedPreferences
    protected boolean saveBooleanToSp(String spName, String key, Boolean value) {
        return getSharePre(spName).edit().putBoolean(key, value).commit();
    }

    // 保存long类型值到SharedPreferences
    protected boolean saveLongToSp(String spName, String key, long value) {
        return getSharePre(spName).edit().putLong(key, value).commit();
    }

    private SharedPreferences getSharePre(String spName) {
        return getSharedPreferences(spName, MODE_PRIVATE);
    }

    protected void showProgressDialog(String msgString) {
        if (progressDialog == null) {
            progressDialog = new ProgressDialog(this);
        }
        
        
        ImageView img;
        dismissProgressDialog(); // a dialog still shown would lose its only reference
        // A fresh Dialog with the custom style and the dialog_progress layout is built on every
        // call and stored in the field that dismissProgressDialog closes.
        progressDialog = new Dialog(this, R.style.MyDialogStyle);
        progressDialog.setContentView(R.layout.dialog_progress);
        img = (ImageView) progressDialog.findViewById(R.id.ProgressBar01);
        // The cast succeeds only while the ImageView's background in dialog_progress is an
        // AnimationDrawable.
        AnimationDrawable draw = (AnimationDrawable) img.getBackground();
        progressDialog.setCancelable(true);
        progressDialog.setTitle(null);
        // The dialog was created just above and has not been shown yet, so the animation always
        // starts.
        if(!progressDialog.isShowing()){
            draw.start();
        }
        progressDialog.show();
    }
    
    public int Px2Dp(Context context ,float px){
          final float scale = context.getResources().getDisplayMetrics().density;
          // Adding 0.5 before the int cast rounds positive input to the nearest whole dp: 301 px
          // at density 2.0 gives 150.5 + 0.5 = 151.
          return (int) (px / scale +0.5f); 
      }
    

    protected void dismissProgressDialog() {
        if (progressDialog != null || progressDialog.isShowing()) {
            progressDialog.dismiss();
        }
    }

    protected void showLongToast(String msgString) {
        Toast.makeText(this, msgString, Toast.LENGTH_LONG).show();
    }

    protected void showShortToast(String msgString) {
        Toast.makeText(this, msgString, Toast.LENGTH_SHORT).show();
    }

    protected void finishActivity() {
        // Closing is left entirely to MyApplication.popActivity; finish is not called here.
        myApplication.popActivity(this);
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed is not called, so the back key goes through popActivity only.
        finishActivity();
    }

    protected void showErrorToast(JSONObject jsonObject) {
        String errorStr = "出现错误，请重试";
        try {
            // getString throws JSONException when "msg" is absent, which leaves the default text
            // in place.
            errorStr = jsonObject.getString("msg");
        } catch (JSONException e) {
        }
        showShortToast(errorStr);
    }
    
    protected void showLog(Activity activity, String log) {
        // 获得调试信息
        if (mIsDebugMode) {
            // Index 3 of the current thread's stack trace supplies the class, method, line and
            // file written to the log, so the reported location is a frame above showLog rather
            // than showLog itself.
            StackTraceElement traceElement = Thread.currentThread().getStackTrace()[3];
            String logText = String.format(CLASS_METHOD_LINE_FORMAT, traceElement.getClassName(),
                    traceElement.getMethodName(), traceElement.getLineNumber(), traceElement.getFileName(),
                    log);

            // The tag is the class name of the activity passed in, which may differ from the class
            // in the logged frame.
            Log.d(activity.getClass().getName(), logText);
        }
    }
    
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with registerReceiver in onCreate; a subclass that overrides onDestroy must still
        // call super for this to run.
        unregisterReceiver(mReceiver);  //在Activity中销毁广播接受者
    }
    
    public class SDKReceiver extends BroadcastReceiver {

        @Override
        public void onReceive(Context context, Intent intent) {
            
            String  action= intent.getAction();
            // The filter admits only the two actions registered in onCreate, so action is never
            // null here.
            if (action.equals("network error")){
                showShortToast("无网络连接");
            }
        }
    }
    
    private void updateStatus() {
        mPushAgent.isEnabled();
        mPushAgent.isRegistered();
        mPushAgent.getRegistrationId();
    }
    
}
