/*
 * Collects a user's name, identity type and number, phone, sex and email, submits them to the user
 * service, and stores the profile that comes back. initWidget loads values saved earlier under
 * SP_OLD_NOBLE, prefills and locks the matching fields, and wires the pickers. onClick runs
 * checkInput, which calls httpCompleteInfo to post a signed JSON request on a pool thread. The
 * reply arrives in handleMessage, which saves the profile through saveUserInfo and then either
 * closes the screen or moves on to OpenUserinfo. Picker choices come back from ChooseStylePop
 * through the two style callbacks.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ChangeStyleCallBack;
import com.fentadex.oldnoble.db.FileService;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.text.ParseException;
import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONObject;

public class OpenAtOnce extends BaseActivity implements View.OnClickListener,
Handler.Callback,ChangeStyleCallBack.StyleCallBack{
	
	Button idStyleBtn,sexBtn;
	Button completeBtn;
	TextView cancleTxt,topTxt;
	/**
	 * These are static, so each new instance of the screen overwrites them in initWidget. The
	 * style callbacks and checkInput read them.
	 */
	public static TextView idStyleTxt,sexTxt;
	EditText nameEdit,idNoEdit,emailEdit,phoneEdit;
	RelativeLayout idStyleLinear,sexLinear;
	/**
	 * Filled from the server reply in saveUserInfo. Each value is stored alongside its matching
	 * preference key.
	 */
	private String userId = "",name = "",mobileNo = "",
			identityType,balance,bankCardCount,yktCardCount,
			identityNo,avatar,email,userInfo = "",tokenStr = "";
	LinearLayout openLayout;
	FileService fileService;
	Intent intent = new Intent();
	ChooseStylePop mChooseStylePop;
	String personInfo;
	/**
	 * Filled by getDataFromSp. A non-empty value makes initWidget prefill the matching field and
	 * lock it.
	 */
	String nameStr = "",idStyleStr = "",idNoStr = "",
			emailStr = "",phoneStr = "",sexStyleStr = "",sexAbbreviation = "",
			styleAbbreviation = "";
	
	@Override
	protected void initWidget() {
		setContentView(R.layout.open_at_once);
		// Must run before the field lookups below, because every prefill and listener decision
		// reads the strings it sets.
		getDataFromSp();
		mChooseStylePop = new ChooseStylePop(this,height);
		fileService = new FileService(this);
		cancleTxt = (TextView) findViewById(R.id.head_left);
		topTxt = (TextView) findViewById(R.id.head_text);
		// getExtras() must return non-null here, so every caller must pass extras. The value
		// "setInfo" marks a launch from settings, which changes the left label here and the
		// navigation after saving in handleMessage.
		personInfo = (String) getIntent().getExtras().get("personInfo");
		if (personInfo != null && personInfo.equals("setInfo")){
			cancleTxt.setText("返回");
		}else {
			cancleTxt.setText("开通协议");
		}
		cancleTxt.setOnClickListener(this);
		topTxt.setText("完善个人信息");
		idStyleBtn = (Button) findViewById(R.id.open_card_style_button);
		completeBtn = (Button) findViewById(R.id.regist_btn);
		idStyleTxt = (TextView) findViewById(R.id.open_card_name_style);
		idStyleLinear = (RelativeLayout) findViewById(R.id.open_card_style_linear);
		
		// The picker listeners are attached only when idStyleStr is null. Any non-null value, an
		// empty one included, is shown as it is, and these views then get no click listener.
		if (idStyleStr == null) {
			idStyleLinear.setOnClickListener(this);
			idStyleBtn.setOnClickListener(this);
		}else {
			idStyleTxt.setText(idStyleStr);
		}
		sexTxt = (TextView) findViewById(R.id.open_card_sex);
		sexLinear = (RelativeLayout) findViewById(R.id.open_card_sex_linear);
		sexBtn = (Button) findViewById(R.id.bind_choose_btn);
		if (sexStyleStr == null) {
			sexLinear.setOnClickListener(this);
			sexBtn.setOnClickListener(this);
		}else {
			sexTxt.setText(sexStyleStr);
		}
		Log.e("性别。。。", sexStyleStr+"");
		nameEdit = (EditText) findViewById(R.id.open_card_name);
		// setFocusable(false) locks a field whose value was already saved, so it is submitted
		// unchanged.
		if (!nameStr.equals("")) {
			nameEdit.setText(nameStr);
			nameEdit.setFocusable(false);
		}
		idNoEdit = (EditText) findViewById(R.id.open_card_id_no);
		if (!idNoStr.equals("")) {
			idNoEdit.setText(idNoStr);
			idNoEdit.setFocusable(false);
		}
		phoneEdit = (EditText) findViewById(R.id.open_card_phone);
		if (!phoneStr.equals("")) {
			phoneEdit.setText(phoneStr);
			phoneEdit.setFocusable(false);
		}
		emailEdit = (EditText) findViewById(R.id.open_card_email);
		if (!emailStr.equals("")) {
			emailEdit.setText(emailStr);
			emailEdit.setFocusable(false);
		}
		completeBtn.setOnClickListener(this);
		
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left://-------------------返回
			finishActivity();
			break;

		// Both submit paths run the same validation. A ParseException is only printed, and the
		// screen stays as it is.
		case R.id.head_rignt://-----------下一步
			try {
				checkInput();
			} catch (ParseException e1) {
				e1.printStackTrace();
			}
			break;
			
		case R.id.regist_btn://-------------------------提交
			try {
				checkInput();
			} catch (ParseException e) {
				e.printStackTrace();
			}
			break;
			
		case R.id.open_card_style_linear:
			// The second argument selects which list ChooseStylePop shows. The identity-type row
			// and button pass 1, and the sex row and button pass 2.
			mChooseStylePop.showPopupWindow(findViewById(R.id.open_layout), 1);
			break;
			
		case R.id.open_card_style_button:
			mChooseStylePop.showPopupWindow(findViewById(R.id.open_layout), 1);
			break;
		case R.id.open_card_sex_linear:
			mChooseStylePop.showPopupWindow(findViewById(R.id.open_layout), 2);
			break;
			
		case R.id.bind_choose_btn:
			mChooseStylePop.showPopupWindow(findViewById(R.id.open_layout), 2);
			break;
		}
	}
	
	
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}
	
	private void getDataFromSp(){
		nameStr = getStringFromSP("SP_OLD_NOBLE", "SP_UserName");
		idStyleStr = getStringFromSP("SP_OLD_NOBLE", "SP_IdentityType");
		idNoStr = getStringFromSP("SP_OLD_NOBLE", "SP_IdentityNo");
		emailStr = getStringFromSP("SP_OLD_NOBLE", "SP_EMMAIL");
		phoneStr = getStringFromSP("SP_OLD_NOBLE", "SP_PHONE");
		sexStyleStr = getStringFromSP("SP_OLD_NOBLE", "SP_Sex");
		
		// Stored values go through ChangeNameForInfo with mode 2 before display. httpCompleteInfo
		// and handleMessage apply mode 1 to the displayed text before sending or saving it.
		idStyleStr = Common.ChangeNameForInfo(idStyleStr, 2, 1);
		sexStyleStr = Common.ChangeNameForInfo(sexStyleStr, 2, 2);
	}

	/**
	 * 检查输入的有效性
	 * @throws ParseException 
	 */
	void checkInput() throws ParseException{
		// Checks run in a fixed order and stop at the first empty field, showing one toast. For
		// example, a blank name and a blank phone report only the name.
		if (TextUtils.isEmpty(nameEdit.getText().toString().trim())) {
			Toast.makeText(this, "姓名不能为空。", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(idStyleTxt.getText().toString().trim())) {
			Toast.makeText(this, "身份证类型不能为空。", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(idNoEdit.getText().toString().trim())) {
			Toast.makeText(this, "证件号码不能为空。", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(phoneEdit.getText().toString().trim())) {
			Toast.makeText(this, "电话不能为空。", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(sexTxt.getText().toString().trim())) {
			Toast.makeText(this, "性别不能为空。", Toast.LENGTH_SHORT).show();
		}else if (TextUtils.isEmpty(emailEdit.getText().toString().trim())) {
			Toast.makeText(this, "邮箱不能为空。", Toast.LENGTH_SHORT).show();
		}else if (idStyleTxt.getText().toString().trim().equals("身份证")) {
			Log.e("*******************", idNoEdit.getText().toString().trim().toLowerCase());
			String errorStr = Common.IDCardValidate(idNoEdit.getText().toString().trim().toLowerCase());
			if (errorStr.equals("")) {
				httpCompleteInfo();
			}else {
				Toast.makeText(this, errorStr, Toast.LENGTH_SHORT).show();
			}
		}
		else {
			httpCompleteInfo();
		}
	}
	
	
	/**
	 * Builds the data object from the trimmed field values, signs it, and posts appid, data, sign
	 * and token. An exception while filling the object is swallowed, so the request still goes out
	 * with whatever keys were already set.
	 */
	private void httpCompleteInfo() {
		JSONObject phoneJsonObject = new JSONObject();
		try {
			phoneJsonObject.put("userId", getStringFromSP("SP_OLD_NOBLE", "SP_USERID"));
			phoneJsonObject.put("name", nameEdit.getText().toString().trim());
			phoneJsonObject.put("identityType",Common.ChangeNameForInfo(idStyleTxt.getText().toString().trim(), 1, 1));
			phoneJsonObject.put("identityNo",idNoEdit.getText().toString().trim());
			phoneJsonObject.put("mobileNo", phoneEdit.getText().toString().trim());
			phoneJsonObject.put("sex", Common.ChangeNameForInfo(sexTxt.getText().toString().trim(), 1, 2));
			phoneJsonObject.put("email", emailEdit.getText().toString().trim());
		} catch (Exception e) {

		}
		// 签名：数据 JSON 加上签名盐后取 MD5
		String objString = phoneJsonObject.toString() + "YOUR_SIGN_SALT";
		// The sign covers the exact JSON text of phoneJsonObject. The same object is put into
		// param below, so it must not change between these two steps.
		String strSigh = Common.md5(objString);
		
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", phoneJsonObject);
			param.put("sign", strSigh);
			// SP_TOKEN is rewritten by saveUserInfo after each successful reply, so later requests
			// use the newest token.
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			// The progress dialog opened here is closed at the top of handleMessage, whatever code
			// arrives.
			showProgressDialog("正在加载数据");
			ThreadPoolUtils.execute(new JsonRunnable(OpenAtOnce.this,handler,
					"https://api.sample-service.example/user",new JSONObject(param).toString(),1,2));
		} catch (Exception e) {
		}
	}
	
	
	
	@Override
	public boolean handleMessage(Message msg) {
		System.out.println("====allData====="+msg.toString());
		System.out.println("=======what==="+msg.what);
		System.out.println("=======obj===="+msg.obj);
		dismissProgressDialog(); // [将加载框隐藏]
		switch (msg.what) {
		case -3:
			showShortToast(getString(R.string.http_no_network));
			break;
			
		case 1:
			// The sex is saved from the screen, converted with mode 1, because saveUserInfo stores
			// no sex from the reply.
			saveStringToSp("SP_OLD_NOBLE", "SP_Sex", Common.ChangeNameForInfo(sexTxt.getText().toString().trim(), 1, 2));
			// Parses the reply into AllData. saveUserInfo then reads info.data directly, so the
			// reply must contain a data object.
			AllData allData = gson.fromJson(msg.obj.toString(), new TypeToken<AllData>() {
			}.getType());
			saveUserInfo(allData);
			try {
				// The raw reply is also written to loginInfo.txt. A write failure is only printed,
				// and navigation still happens.
				fileService.save("loginInfo.txt", msg.obj.toString());
			} catch (Exception e) {
				e.printStackTrace();
			}
			//-----------------判断是否来自设置界面--------------------
			if ("setInfo".equals(personInfo)) {
				finishActivity();
			}else {
				startActivity(new Intent(OpenAtOnce.this,OpenUserinfo.class));
			}
			break;
			
		case 2:
			Log.e("版本更新！", msg.obj.toString());
			
			break;

		}
		return super.handleMessage(msg);
	}
	
	
	
	//-----------保存返回的用户信息-----------
		private void saveUserInfo(AllData info) {
			userId = info.data.userId;
			mobileNo = info.data.mobileNo;
			saveStringToSp("SP_OLD_NOBLE", "SP_PHONE", mobileNo);
			saveStringToSp("SP_OLD_NOBLE", "SP_USERID", userId);
			
			identityType = info.data.identityType; 
			identityNo = info.data.identityNo;
			name = info.data.name;
			email = info.data.email;
			saveStringToSp("SP_OLD_NOBLE", "SP_EMMAIL", email);	saveStringToSp("SP_OLD_NOBLE", "SP_UserName", name); 
			saveStringToSp("SP_OLD_NOBLE", "SP_IdentityNo", identityNo);	saveStringToSp("SP_OLD_NOBLE", "SP_IdentityType", identityType);
			
			tokenStr = info.data.token;
			
			Log.e("dayin个人信息：",mobileNo+"+"+name+"+"+identityNo+"+"+identityType);
			
			saveStringToSp("SP_OLD_NOBLE", "SP_TOKEN", tokenStr);
		}
	
	
	@Override
	public void doStyleCallback1() {
		// ChooseStylePop.position is a static index set by the popup. The same index is used for
		// simpleStyle and style, so the abbreviation and the shown label stay matched.
		styleAbbreviation = HelpClass.simpleStyle[ChooseStylePop.position];
		idStyleTxt.setText(HelpClass.style[ChooseStylePop.position]);
		Log.e("身份类型。。。。",styleAbbreviation+HelpClass.style[ChooseStylePop.position]);
	}
	@Override
	public void doStyleCallback2() {
		// Same pattern as the identity type, with sempleSex and sex indexed by the same position.
		sexAbbreviation = HelpClass.sempleSex[ChooseStylePop.position];
		sexTxt.setText(HelpClass.sex[ChooseStylePop.position]);
		Log.e("身份类型。。。。",sexAbbreviation+HelpClass.sex[ChooseStylePop.position]);
	}
	
	
	
	
	
	/**
	 * Shape of the reply's data object as Gson maps it by field name. saveUserInfo reads only the
	 * identity, contact and token fields.
	 */
	public class Data1  implements Serializable{

		private static final long serialVersionUID = 1L;

		// 用户id
		String userId;
		int bankCardCount,yktCardCount;
		String token;
		double balance;
		String name;
		// 证件类型
		String identityType;
		// 证件号码
		String identityNo;
		// 手机号码
		String mobileNo;
		// 用户头像
		String avatar;
		// 电子邮箱
		String email;
		// 服务商品分类列表 
		public ArrayList<UserProductCategoryList> userProductCategoryList;
		
	}
	
	class UserProductCategoryList implements Serializable{

		private static final long serialVersionUID = 1L;

		// 服务商品分类id 
		String productCategoryId;
		// 服务商品分类名称 
		public String productCategoryName;
		// 服务商品分类LOGO 
		String servProdCategoryLogoUrl;
		// 默认产品ID 
		String defaultProductId;
		// 默认产品名称 
		String defaultProductName;
		// 默认产品资产
		double defaultProductAsset;
	}
	
	
	/**
	 * Top-level reply shape. Only data is read here; retCode and sign are parsed but not checked.
	 */
	class AllData {
		// 返回码
		String retCode;
		// 用户信息
		public Data1 data;
		String sign;
		
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPause, so the analytics page start and end bracket each period the screen
		// is visible.
		MobclickAgent.onPageStart("OpenAtOnce");
			  MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("OpenAtOnce");
			 MobclickAgent.onPause(this);
	}

}
