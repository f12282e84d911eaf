/*
 * Settings screen that shows the stored user profile and opens the related screens. initWidget
 * builds the views and listeners. onResume calls changeUi, which fills the fields from the
 * "SP_OLD_NOBLE" store. Tapping version runs checkUpdateVersion, which sends a request on a thread
 * pool. handleMessage then reads the JSON reply and shows a toast or an update dialog. The out
 * button opens PopOutApp over the setting layout.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.Uri;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.userui.Login;
import com.fentadex.oldnoble.userui.MyApplication;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.StringUtil;
import com.fentadex.oldnoble.util.UpdateVersion;
import com.umeng.analytics.MobclickAgent;

public class Setting extends BaseActivity implements OnClickListener {
	private RelativeLayout callLayout;
	private TextView completeTxt;
	private TextView topTxt;
	private RelativeLayout perfectInformation;
	private TextView nameTxt;
	private TextView idStyleTxt;
	private TextView idNoTxt;
	private TextView idPhoneTxt;
	private TextView telTxt;
	private RelativeLayout versionLayout;
	private RelativeLayout aboutLayout;
	private RelativeLayout changePwdLayout;
	private ImageView imgLogo;
	private Button outBtn;
	RelativeLayout changeLogoLayout;
	PopOutApp mPopOutApp;
	UpdateVersion updateVersion;
	MyApplication mMyApplication;
	private TextView version_text;
	ScrollView myScrollView;
	RelativeLayout setting_newuser_lader;

	@Override
	protected void initWidget() {
		// If reading the version name throws, the label shows the prefix with an empty version.
		String strVersion_text = "";
		try {
			strVersion_text = new UpdateVersion(this).getVersionName();
		} catch (Exception e) {
			e.printStackTrace();
		}
		setContentView(R.layout.setting);
		updateVersion = new UpdateVersion(this);
		mMyApplication = new MyApplication();
		// The popup is built with the inherited height, so it takes a quarter of that height.
		mPopOutApp = new PopOutApp(this, height, mMyApplication);
		callLayout = (RelativeLayout) findViewById(R.id.setting_call);
		callLayout.setOnClickListener(this);
		imgLogo = (ImageView) findViewById(R.id.setting_img);
		myScrollView = (ScrollView) findViewById(R.id.setting_scrollview);
		completeTxt = (TextView) findViewById(R.id.head_rignt);
		topTxt = (TextView) findViewById(R.id.head_text);
		completeTxt.setText("");		
		topTxt.setText((getString(R.string.setting_top)));
		nameTxt = (TextView) findViewById(R.id.setting_name);
		idStyleTxt = (TextView) findViewById(R.id.setting_id_style);
		idNoTxt = (TextView) findViewById(R.id.setting_id_no);
		idPhoneTxt = (TextView) findViewById(R.id.setting_phone);
		telTxt = (TextView) findViewById(R.id.setting_tel);
		versionLayout = (RelativeLayout) findViewById(R.id.setting_version);
		version_text = (TextView) findViewById(R.id.version_text);
		aboutLayout = (RelativeLayout) findViewById(R.id.setting_about);
		changePwdLayout = (RelativeLayout) findViewById(R.id.setting_linear_changePwd);
		changeLogoLayout = (RelativeLayout) findViewById(R.id.setting_img_bg);
		outBtn = (Button) findViewById(R.id.setting_out_btn);
		
		version_text.setText("当前版本号:"+strVersion_text);
		changePwdLayout.setOnClickListener(this);
		changeLogoLayout.setOnClickListener(this);
		aboutLayout.setOnClickListener(this);
		outBtn.setOnClickListener(this);
		versionLayout.setOnClickListener(this);
		setting_newuser_lader = (RelativeLayout) findViewById(R.id.setting_newuser_lader);
		perfectInformation = (RelativeLayout) findViewById(R.id.setting_linear_perfectInformation);
		setting_newuser_lader.setOnClickListener(this);
		perfectInformation.setOnClickListener(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		changeUi();
		MobclickAgent.onPageStart("Setting");
		MobclickAgent.onResume(this);
	}

	/**
	 * Runs on every resume so changes made on the avatar, info or password screens show up on
	 * return.
	 */
	private void changeUi() {
		// An empty avatar value shows the bundled default image; otherwise the stored value is
		// given to the image loader.
		if(getStringFromSP("SP_OLD_NOBLE","SP_Avatar").equals("")){
			Bitmap	bitmap = BitmapFactory.decodeResource(getResources(), R.drawable.img_default);		
			imgLogo.setImageBitmap(bitmap);
		}else{
			MyApplication.iLoader.displayImage(
					getStringFromSP("SP_OLD_NOBLE", "SP_Avatar"), imgLogo);
		}
		
		// Name, id number and phone are all passed through StringUtil hide helpers before display.
		nameTxt.setText(StringUtil.hideUserName(getStringFromSP("SP_OLD_NOBLE",
				"SP_UserName")));

		// The stored identity type is turned into display text by Common.ChangeNameForInfo with
		// arguments 2 and 1.
		idStyleTxt.setText(Common.ChangeNameForInfo(getStringFromSP(
				"SP_OLD_NOBLE", "SP_IdentityType"), 2, 1));

		String idNo = getStringFromSP("SP_OLD_NOBLE", "SP_IdentityNo");
		idNoTxt.setText(StringUtil.hideIdNumber(idNo));
		String telNo = getStringFromSP("SP_OLD_NOBLE", "SP_PHONE");
		idPhoneTxt.setText(StringUtil.hidePhoneNumber(telNo));
	}

	private void checkUpdateVersion() {
		try {
			// The current version name is appended to the request path, and the reply comes back
			// through handler. Its last argument, 2, is the value handleMessage switches on.
			ThreadPoolUtils.execute(new JsonRunnable(
					Setting.this,
					handler,
					"https://api.app.example/version/ANDROID/"
							+ updateVersion.getVersionName(), "", 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.setting_out_btn:
			mPopOutApp.showPopupWindow(findViewById(R.id.setting_layout));
			break;
		case R.id.head_left:
			finishActivity();
			break;
		case R.id.setting_img_bg:
			startActivity(new Intent(this, ChangeAvatar.class));
			break;
		case R.id.setting_call:
			// The number is read from telTxt's current text and dialed directly with ACTION_CALL.
			String phoneNum = telTxt.getText().toString().trim();
			Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"
					+ phoneNum));
			startActivity(intent);
			break;
		case R.id.setting_about:
			startActivity(new Intent(this, AboutUs.class));
			break;
		case R.id.setting_version:
			checkUpdateVersion();
			break;		
		case R.id.setting_linear_perfectInformation:
			Intent intent1 = new Intent(this,OpenAtOnce.class);
			// The "personInfo" extra is set to "setInfo" for OpenAtOnce.
			intent1.putExtra("personInfo","setInfo");
			startActivity(intent1);
			break;
		case R.id.setting_linear_changePwd:
			startActivity(new Intent(this, ChangePwd.class));
			break;
		case R.id.setting_newuser_lader:		
			startActivity(new Intent(this, UserLader.class));
			break;
		}

	}

	@Override
	public boolean handleMessage(Message msg) {
		// The progress dialog is dismissed for every message, whatever its what value.
		dismissProgressDialog();
		switch (msg.what) {
		case 2:
			Login.VersionInfo mVersionInfo = gson.fromJson(msg.obj.toString(),
					new TypeToken<Login.VersionInfo>() {
					}.getType());
			// "NEWEST" shows a toast. "NECESSARY" and "OPTIONAL" both show the update dialog. Any
			// other flag does nothing.
			if (mVersionInfo.data.flag.equals("NEWEST")) {
				showShortToast("您已是最新版本了");
			} else if (mVersionInfo.data.flag.equals("NECESSARY")
					|| mVersionInfo.data.flag.equals("OPTIONAL")) {
				// "&" separates items in the notes, so "a&b" is shown as two lines.
				String str = mVersionInfo.data.function.replace("&", "\n");
				updateVersion.showUpdataDialog(Setting.this, "老来宝"
						+ mVersionInfo.data.version + "版，更新说明\n" + str,
						"有新版本可用", mVersionInfo.data.url);
			}
			break;
		}

		// Every message is also passed on to the base class after this handling.
		return super.handleMessage(msg);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("Setting");
		MobclickAgent.onPause(this);
	}
}
