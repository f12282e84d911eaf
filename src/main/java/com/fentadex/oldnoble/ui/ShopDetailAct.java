/*
 * Shows one merchant's details and lets the user add it to or remove it from collections. Every
 * onResume calls postMerchant for the details. The reply fills the fields and records url,
 * collectFlag and the share text used by the share and more buttons. A collect tap calls
 * postMerchant on the collect address and flips collectFlag when the reply comes back. Both
 * requests send the same signed userId and merchantId, and their replies are told apart by what.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.HttpConstant;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 商户详情
 */
public class ShopDetailAct extends BaseActivity implements View.OnClickListener {
	/**
	 * These two codes are the what values given to JsonRunnable and matched in handleMessage. They
	 * must stay distinct from each other and from the negative failure codes.
	 */
	private static final int DetailFlag = 1;
	private static final int CollectFlag = 2;
	TextView nameTxt, addressTxt, telTxt, timeTxt, rebateTxt, featureTxt;
	Button collectBtn;
	/**
	 * Takes the collected state from each detail reply, and is toggled locally after each collect
	 * reply.
	 */
	boolean collectFlag;
	/**
	 * shareStr and url stay empty until the first detail reply arrives, so a share or more tap
	 * before then passes empty strings.
	 */
	String userId, shopId, shareStr = "", url = "";

	@Override
	protected void initWidget() {
		setContentView(R.layout.shop_detail_layout);
		userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
		shopId = getIntent().getStringExtra("shopId");
		((TextView) findViewById(R.id.head_text)).setText("商户详情");
		collectBtn = (Button) findViewById(R.id.head_collect);
		nameTxt = (TextView) findViewById(R.id.detail_name);
		rebateTxt = (TextView) findViewById(R.id.detail_shop_info);
		addressTxt = (TextView) findViewById(R.id.detail_address);
		telTxt = (TextView) findViewById(R.id.detail_tel);
		timeTxt = (TextView) findViewById(R.id.detail_time);
		featureTxt = (TextView) findViewById(R.id.detail_about_us);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finishActivity();
			break;
		case R.id.head_collect:
			// The request carries no add or remove flag, only userId and merchantId.
			postMerchant(HttpConstant.CollectShopUrl, CollectFlag);
			break;
		case R.id.head_share:
			startActivity(new Intent(this, ShareActDialog.class).putExtra("shareStr", shareStr).putExtra("shareFlag", 1));
			break;
		case R.id.detail_more_layout:
			startActivity(new Intent(this, MoreDetailAct.class).putExtra("url", url).putExtra("collectFlag", collectFlag)
					.putExtra("shopId", shopId).putExtra("shareStr", shareStr));
			break;
		default:
			break;
		}
	}

	/**
	 * 商户详情（DetailFlag）或收藏/取消收藏（CollectFlag）
	 */
	private void postMerchant(String url, int what) {
		JSONObject userIdObj;
		try {
			userIdObj = new JSONObject();
			userIdObj.put("userId", userId);
			userIdObj.put("merchantId", shopId);
			// The sign covers the data JSON text plus a fixed suffix, in the same way as the other
			// signed requests here.
			String objString = userIdObj.toString() + "YOUR_SIGN_KEY";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", userIdObj);
			param.put("sign", strSigh);
			// The token is read from preferences on every request instead of being kept in a
			// field.
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			showProgressDialog("");
			ThreadPoolUtils.execute(new JsonRunnable(ShopDetailAct.this, handler, url, new JSONObject(param).toString(), what));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case DetailFlag:
			DetailInfo mDetailInfo = gson.fromJson(msg.obj.toString(), new TypeToken<DetailInfo>() {
			}.getType());
			// For example, a data object with name "A" sets the header text to A and makes
			// shareStr 【A】 followed by the shop share text.
			DetailData detail = mDetailInfo.data;
			nameTxt.setText(detail.name);
			rebateTxt.setText("返点：" + detail.rebate);
			addressTxt.setText(detail.streetAddress);
			telTxt.setText(detail.contactPhone);
			timeTxt.setText("营业时间：" + detail.busiTime);
			featureTxt.setText(detail.feature);
			url = detail.url;
			collectFlag = detail.collectFlag;
			shareStr = "【" + detail.name + "】" + HelpClass.ShopShareContent;
			setCollectBtn();
			break;
		case CollectFlag:
			CollectIndex mCollectIndex = gson.fromJson(msg.obj.toString(), new TypeToken<CollectIndex>() {
			}.getType());
			// This branch only runs for retCode 0000, because JsonRunnable sends failures as
			// negative codes. Flipping here therefore follows an accepted request.
			collectFlag = !collectFlag;
			setCollectBtn();
			showShortToast(mCollectIndex.data.mes);
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	private void setCollectBtn() {
		if (collectFlag) {
			collectBtn.setBackgroundResource(R.drawable.ic_collect_yes);
		} else {
			collectBtn.setBackgroundResource(R.drawable.ic_collect);
		}
	}

	/**
	 * Parses the detail reply. Only the data object is read.
	 */
	public class DetailInfo {
		public DetailData data;
	}

	public class DetailData {
		public String name, contactPhone, streetAddress, busiTime, rebate, feature;
		// 详情页地址(MoreDetailAct 加载)
		public String url;
		// 是否已收藏
		public boolean collectFlag;
	}

	/**
	 * 收藏接口的返回(MoreDetailAct、MyCollectAct 也用它解析)
	 */
	public static class CollectIndex {
		public CollectData data;
	}

	public static class CollectData {
		public String mes;
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ShopDetailAct");
		MobclickAgent.onResume(this);
		// 从更多详情返回时收藏状态可能已变,每次回到本页都重新获取
		postMerchant(HttpConstant.GetShopDetailUrl, DetailFlag);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ShopDetailAct");
		MobclickAgent.onPause(this);
	}
}
