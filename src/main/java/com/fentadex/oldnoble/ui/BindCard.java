/*
 * Lets the user enter a card number and pick a card type, sends a signed bind request through
 * JsonRunnable, and closes itself when the reply reports success. initWidget loads the saved user
 * id and token, onClick validates the number and calls httpForBind, and the pool thread's reply
 * comes back to handleMessage with what 1.
 */
package com.fentadex.oldnoble.ui;

import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.HttpConstant;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.userui.SetNewPwd;
import com.fentadex.oldnoble.util.Common;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 绑定卡:养老一卡通(YLYKT)或银行卡。成功后关闭,CardManagerAct 回到前台时重新加载。
 */
public class BindCard extends BaseActivity implements View.OnClickListener {
	EditText cardNoEdit;
	RadioGroup typeGroup;
	String userId = "";
	String token = "";

	@Override
	protected void initWidget() {
		setContentView(R.layout.bind_card_layout);
		userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
		token = getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN");
		((TextView) findViewById(R.id.head_text)).setText("添加卡");
		cardNoEdit = (EditText) findViewById(R.id.et_card_num);
		typeGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finishActivity();
			break;
		case R.id.bind_sumbit_btn:
			// Only blank input is rejected here. The number is trimmed again in the same way when
			// it is put into the request.
			if (TextUtils.isEmpty(cardNoEdit.getText().toString().trim())) {
				showShortToast("卡号不能为空。");
			} else {
				httpForBind();
			}
			break;
		default:
			break;
		}
	}

	/**
	 * http 绑定卡
	 */
	private void httpForBind() {
		try {
			// Only the second radio button means BANK. Any other choice, including none checked,
			// sends YLYKT.
			String type = typeGroup.getCheckedRadioButtonId() == R.id.activity_group_radioButton2 ? "BANK" : "YLYKT";
			JSONObject userIdObj = new JSONObject();
			userIdObj.put("userId", userId);
			userIdObj.put("cardNo", cardNoEdit.getText().toString().trim());
			userIdObj.put("type", type);
			// The sign is the MD5 of the data object's JSON text with a fixed suffix appended. The
			// same object is serialized again inside param at the execute call, so it must not
			// change between the two.
			String objString = userIdObj.toString() + "YOUR_SIGN_KEY";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", userIdObj);
			param.put("sign", strSigh);
			param.put("token", token);
			showProgressDialog("正在加载数据");
			// The progress dialog shown just before is dismissed in handleMessage for every reply,
			// including the failure codes.
			ThreadPoolUtils.execute(new JsonRunnable(BindCard.this, handler, HttpConstant.CardBind, new JSONObject(param).toString(), 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			// Reaching case 1 only means retCode was 0000. The bind outcome itself is the boolean
			// data.result, parsed with the SetNewPwd.ResultTrue shape.
			SetNewPwd.ResultTrue resultData = gson.fromJson(msg.obj.toString(), new TypeToken<SetNewPwd.ResultTrue>() {
			}.getType());
			if (resultData.data.result) {
				showShortToast("绑定成功");
				finishActivity();
			} else {
				showShortToast("绑定失败");
			}
			break;
		default:
			break;
		}
		// Every message, including -1, -2 and -3, is also passed on to the base handler.
		return super.handleMessage(msg);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("BindCard");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("BindCard");
		MobclickAgent.onPause(this);
	}
}
