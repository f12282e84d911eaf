/*
 * Shows the signed-in user's bound bank cards, lets them filter the list by card type, unbind a
 * card after confirming, or open BindCard to add one. Every resume refetches the list with a
 * signed request, and the JSON reply comes back through handleMessage under request code 1.
 * userCardList holds the full reply and userCardChoose holds the subset shown for the current tab,
 * and the adapter reads only userCardChoose. The three flags name the tab, and getCheckBtn
 * reapplies its filter after each fetch. An unbind goes out as request code 2, and a successful
 * reply triggers another fetch.
 */
package com.fentadex.oldnoble.ui;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonParse;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.userui.MyApplication;
import com.fentadex.oldnoble.userui.SetNewPwd;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/***
 * 银行卡设置
 * 
 */
public class CardManagerAct extends BaseActivity implements View.OnClickListener {

	/**
	 * Tab buttons for all cards, "YLYKT" cards and other cards; each tab switch repaints all three
	 * so only the active one shows its selected drawable.
	 */
	public Button allRadio, oldNobleRadio, otherCadrRadio;
	/**
	 * Maps a card's bank code to the display name that getView puts in the row.
	 */
	HashMap<String, String> map = new HashMap<String, String>();

	String userId = "";
	String token = "";

	MyCardAdapter myCardAdater;
	ListView cardList;
	private Button addBtn;
	private LinearLayout mRadioGroup;

	/**
	 * Full card list from the last fetch; the filtered view is rebuilt from it, so it must be
	 * refilled before any tab filter runs.
	 */
	ArrayList<UserCardList> userCardList = new ArrayList<UserCardList>();
	/**
	 * Exactly one of these three flags is true at a time; every branch that sets them sets all
	 * three, and the all-cards tab is the default.
	 */
	private boolean oldFlag = false;
	private boolean otherFlag = false;
	private boolean allFlag = true;
	/**
	 * Rows the adapter shows; positions in the list and listPosition are indexes into this list,
	 * not into userCardList.
	 */
	private ArrayList<UserCardList> userCardChoose = new ArrayList<UserCardList>();

	@Override
	protected void initWidget() {
		setContentView(R.layout.home_bind);

		map = Common.getHashMap();
		// Wires this activity as the handler callback so JsonRunnable results arrive in
		// handleMessage.
		handler = new Handler(this);
		userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
		token = getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN");

		cardList = (ListView) this.findViewById(R.id.MyListView);
		myCardAdater = new MyCardAdapter();
		cardList.setAdapter(myCardAdater);

		addBtn = (Button) this.findViewById(R.id.bind_add_card);
		addBtn.setOnClickListener(this);

		mRadioGroup = (LinearLayout) findViewById(R.id.mycard_radio_group);
		allRadio = (Button) findViewById(R.id.mycard_all_btn);
		oldNobleRadio = (Button) findViewById(R.id.mycard_only_btn);
		otherCadrRadio = (Button) findViewById(R.id.mycard_other_btn);
		((TextView) this.findViewById(R.id.head_text)).setText("我的银行卡");

		allRadio.setOnClickListener(this);
		oldNobleRadio.setOnClickListener(this);
		otherCadrRadio.setOnClickListener(this);

		// The cardStyle extra picks the starting tab; a value matching neither HelpClass constant
		// leaves the all-cards tab selected.
		chooseStyle = this.getIntent().getStringExtra("cardStyle");

		if (chooseStyle.equals(HelpClass.ChooseOldCard)) {
			oldFlag = true;
			otherFlag = false;
			allFlag = false;
		} else if (chooseStyle.equals(HelpClass.ChooseNormalCard)) {
			oldFlag = false;
			otherFlag = true;
			allFlag = false;
		}
		// Only paints the tab backgrounds; the rows are filtered later, when the first fetch
		// result reaches getCheckBtn.
		initBtn();
	}

	private void initBtn() {
		if (allFlag) {
			allRadio.setBackgroundResource(R.drawable.mycard_all_selected);
			oldNobleRadio.setBackgroundResource(R.drawable.mycard_only);
			otherCadrRadio.setBackgroundResource(R.drawable.mycard_other);
		} else if (oldFlag) {
			allRadio.setBackgroundResource(R.drawable.mycard_all);
			oldNobleRadio.setBackgroundResource(R.drawable.mycard_only_selected);
			otherCadrRadio.setBackgroundResource(R.drawable.mycard_other);
		} else if (otherFlag) {
			allRadio.setBackgroundResource(R.drawable.mycard_all);
			oldNobleRadio.setBackgroundResource(R.drawable.mycard_only);
			otherCadrRadio.setBackgroundResource(R.drawable.mycard_other_selected);
		}

	}


	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finishActivity();
			break;
		case R.id.main_plus_btn1:
			MobclickAgent.onEvent(this, "addCard0");
			startActivity(new Intent(CardManagerAct.this, BindCard.class));
			break;
		case R.id.mycard_all_btn:
			allFlag = true;
			otherFlag = false;
			oldFlag = false;
			allRadio.setBackgroundResource(R.drawable.mycard_all_selected);
			oldNobleRadio.setBackgroundResource(R.drawable.mycard_only);
			otherCadrRadio.setBackgroundResource(R.drawable.mycard_other);
			// Rebuilds the shown rows from the full list, so switching tabs never loses cards
			// hidden by an earlier filter.
			userCardChoose.clear();
			userCardChoose.addAll(userCardList);
			JsonParse.setListViewHeightBasedOnChildren(cardList);
			cardList.setAdapter(this.myCardAdater);
			myCardAdater.notifyDataSetChanged();
			break;
		case R.id.mycard_only_btn:
			allFlag = false;
			otherFlag = false;
			oldFlag = true;
			allRadio.setBackgroundResource(R.drawable.mycard_all);
			oldNobleRadio.setBackgroundResource(R.drawable.mycard_only_selected);
			otherCadrRadio.setBackgroundResource(R.drawable.mycard_other);
			userCardChoose.clear();
			for (int i = 0; i < userCardList.size(); i++) {
				// Equality is tested on the literal, so a card with a null type never matches here
				// and falls under the other-cards tab instead.
				if ("YLYKT".equals(userCardList.get(i).type)) {
					userCardChoose.add(userCardList.get(i));
					Log.e("银行卡类型。。。。", userCardList.get(i).type);
				} 
			}
			JsonParse.setListViewHeightBasedOnChildren(cardList);
			cardList.setAdapter(this.myCardAdater);
			myCardAdater.notifyDataSetChanged();
			break;
		case R.id.mycard_other_btn:
			allFlag = false;
			otherFlag = true;
			oldFlag = false;
			allRadio.setBackgroundResource(R.drawable.mycard_all);
			oldNobleRadio.setBackgroundResource(R.drawable.mycard_only);
			otherCadrRadio.setBackgroundResource(R.drawable.mycard_other_selected);
			userCardChoose.clear();
			for (int i = 0; i < userCardList.size(); i++) {
				if (!"YLYKT".equals(userCardList.get(i).type)) {
					userCardChoose.add(userCardList.get(i));
					Log.e("银行卡类型。。。。", userCardList.get(i).type);
				}
			}
			JsonParse.setListViewHeightBasedOnChildren(cardList);
			cardList.setAdapter(this.myCardAdater);
			myCardAdater.notifyDataSetChanged();
			break;
		// Logs a different analytics event for each active tab, then opens BindCard; the new card
		// shows on return because onResume refetches.
		case R.id.bind_add_card:
			if (oldFlag) { 
				MobclickAgent.onEvent(this, "addCard0");
			}else if(otherFlag){
				MobclickAgent.onEvent(this, "addCard1");
				}else if(allFlag){
					MobclickAgent.onEvent(this, "addCard2");
					}
			startActivity(new Intent(CardManagerAct.this, BindCard.class));
			break;
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("CardManagerAct");
		MobclickAgent.onResume(this);
		// Refetches on every resume, which also picks up cards bound in BindCard.
		httpForData();

	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			dismissProgressDialog();
			// Request code 1: replaces both lists with the server's cards, then getCheckBtn
			// filters for the current tab, so a refresh keeps the user's tab.
			JsonData jsonData = gson.fromJson(msg.obj.toString(), new TypeToken<JsonData>() {
			}.getType());
			userCardList.clear();
			userCardChoose.clear();
			userCardList.addAll(jsonData.data.UserCardList);
			userCardChoose.addAll(userCardList);
			getCheckBtn();

			break;
		case 2:
			SetNewPwd.ResultTrue resultData = gson.fromJson(msg.obj.toString(), new TypeToken<SetNewPwd.ResultTrue>() {
			}.getType());
			// Request code 2: the confirmed row is dropped locally at listPosition at once, and a
			// refetch follows to reload the list from the server.
			if (resultData.data.result) {
				userCardChoose.remove(listPosition);
				JsonParse.setListViewHeightBasedOnChildren(cardList);
				cardList.setAdapter(this.myCardAdater);
				myCardAdater.notifyDataSetChanged();
				httpForData();
			} else {
				showShortToast("解除绑定失败");
			}
			break;
		case -2:
			// Code -2 carries an error text in msg.obj, which is shown only when present.
			if (null != msg.obj)
				showShortToast((String) msg.obj);
			break;
		}
		return super.handleMessage(msg);
	}

	/**
	 * http 获取我的银行卡列表
	 */
	private void httpForData() {
		try {
			// The progress dialog is dismissed at the top of handleMessage when the reply arrives.
			showProgressDialog("正在加载数据");
			JSONObject userIdObj = new JSONObject();
			userIdObj.put("userId", userId);
			
			// The signature is taken over a second JSON object with the same single userId key, so
			// its text matches the data object sent; a fixed suffix is appended before hashing.
			HashMap<String,String> phoneInfo = new HashMap<String, String>();
			phoneInfo.put("userId",userId);
			JSONObject obj = new JSONObject(phoneInfo);
			
			String objString = obj.toString() + "SIGN_KEY_PLACEHOLDER";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String,Object>();
			param.put("appid", "APP_ID_PLACEHOLDER");
			param.put("data", userIdObj);
			param.put("sign", strSigh);
			param.put("token", token);
			// Request code 1 routes the reply to the list-loading case in handleMessage.
			ThreadPoolUtils.execute(new JsonRunnable(CardManagerAct.this, handler, "https://api.cardservice.example/card.user", new JSONObject(param).toString(), 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Reapplies the active tab's filter to a freshly fetched userCardList; with the "YLYKT" tab
	 * and three cards of which one has that type, one row is shown.
	 */
	void getCheckBtn() {
		if (allFlag) {
			userCardChoose.clear();
			userCardChoose.addAll(userCardList);
			JsonParse.setListViewHeightBasedOnChildren(cardList);
			cardList.setAdapter(this.myCardAdater);
			myCardAdater.notifyDataSetChanged();
		} else if (oldFlag) {
			userCardChoose.clear();
			for (int i = 0; i < userCardList.size(); i++) {
				if ("YLYKT".equals(userCardList.get(i).type)) {
					userCardChoose.add(userCardList.get(i));
					Log.e("银行卡类型。。。。", userCardList.get(i).type);
				} 
			}
			JsonParse.setListViewHeightBasedOnChildren(cardList);
			cardList.setAdapter(this.myCardAdater);
			myCardAdater.notifyDataSetChanged();
		} else if (otherFlag) {
			userCardChoose.clear();
			for (int i = 0; i < userCardList.size(); i++) {
				if (!"YLYKT".equals(userCardList.get(i).type)) {
					userCardChoose.add(userCardList.get(i));
					Log.e("银行卡类型。。。。", userCardList.get(i).type);
				}
			}
			JsonParse.setListViewHeightBasedOnChildren(cardList);
			cardList.setAdapter(this.myCardAdater);
			myCardAdater.notifyDataSetChanged();
		}
	}

	/**
	 * Gson shape of the list reply: the cards sit under data.UserCardList.
	 */
	public class JsonData {
		public BindData data;
		String retCode, sign;

	}

	public class BindData {
		public ArrayList<UserCardList> UserCardList;
	}

	public class UserCardList {
		public String bankLogoUrl, cardNo, bank, userCardId, type;
	}

	/**
	 * Row index in userCardChoose chosen for unbinding; set when the unbind text is tapped and
	 * read when the dialog is confirmed and when the success reply removes the row.
	 */
	int listPosition;
	String chooseStyle;

	/**
	 * 我的银行卡适配器
	 */
	public class MyCardAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			// Row count is the size of the filtered list, so an empty filter shows no rows.
			return userCardChoose.size() == 0 ? 0 : userCardChoose.size();
		}

		@Override
		public Object getItem(int position) {
			return userCardChoose.size() == 0 ? null : userCardChoose.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		TextView bankName, bankNO, relieveTxt;
		ImageView bankImg;

		@Override
		public View getView(final int position, View convertView, ViewGroup parent) {
			if (null == convertView) {
				convertView = getLayoutInflater().inflate(R.layout.mycard_item, null);
			}
			// looked up in the row being bound: a recycled row is not the one inflated last
			bankName = (TextView) convertView.findViewById(R.id.my_card_bank);
			bankNO = (TextView) convertView.findViewById(R.id.my_card_cardno);
			bankImg = (ImageView) convertView.findViewById(R.id.my_card_img);
			relieveTxt = (TextView) convertView.findViewById(R.id.my_card_relieve);
			relieveTxt.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The dialog's buttons run later on the main thread, so listPosition is
					// already set when the user confirms.
					showDialog(CardManagerAct.this, "您确定解除绑定吗？", "提示：");
					listPosition = position;
				}
			});
			MyApplication.iLoader.displayImage(userCardChoose.get(position).bankLogoUrl, bankImg);
			bankName.setText(map.get(userCardChoose.get(position).bank));
			String maskStr = "";
			// Masks all but the last four digits, e.g. a 16-digit number becomes twelve asterisks
			// followed by its last four digits.
			for (int i = 0; i < String.valueOf(userCardChoose.get(position).cardNo).length() - 4; i++) {
				maskStr += "*";
			}
			String no = maskStr +
					String.valueOf(userCardChoose.get(position).cardNo).substring(
							String.valueOf(userCardChoose.get(position).cardNo).length() - 4,
							String.valueOf(userCardChoose.get(position).cardNo).length());
			bankNO.setText(no);
			return convertView;
		}

		/**
		 * Signs the same object it sends (userId and userCardId) and posts it as request code 2.
		 */
		void relieveCard(String id) {
			try {
				JSONObject userIdObj = new JSONObject();
				userIdObj.put("userId", userId);
				userIdObj.put("userCardId", id);
				String objString = userIdObj.toString() + "SIGN_KEY_PLACEHOLDER";
				String strSigh = Common.toMD5(objString);
				HashMap<String, Object> param = new HashMap<String, Object>();
				param.put("appid", "APP_ID_PLACEHOLDER");
				param.put("data", userIdObj);
				param.put("sign", strSigh);
				param.put("token", token);
				ThreadPoolUtils.execute(new JsonRunnable(CardManagerAct.this, handler, "https://api.cardservice.example/card.unbind", new JSONObject(param).toString(), 2));
			} catch (JSONException e) {
				e.printStackTrace();
			}
		}

		public void showDialog(Activity act, String msg, String title) {
			AlertDialog.Builder builder = new AlertDialog.Builder(act);
			builder.setMessage(msg).setTitle(title).setCancelable(true).setPositiveButton(
					act.getResources().getString(com.fentadex.oldnoble.R.string.sure), new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int whichButton) {
							// Uses listPosition as it stands when the user confirms, not the
							// position at the time the dialog was built.
							relieveCard(userCardChoose.get(listPosition).userCardId);
						}
					}).setNegativeButton(act.getResources().getString(com.fentadex.oldnoble.R.string.cancel), new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int whichButton) {
					dialog.dismiss();
				}

			});
			AlertDialog alert = builder.create();
			alert.show();
		}
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("CardManagerAct");
		MobclickAgent.onPause(this);
	}
}
