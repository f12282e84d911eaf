/*
 * Lets the user pick one of sixteen preset avatar image URLs from two grids and saves it to the
 * server. A tap in either grid overwrites the shared imgUrl, so the last tap wins; if nothing is
 * tapped, the stored avatar is sent unchanged. Both the header's right text and the bottom button
 * send a signed request as request code 1. On success, the avatar value from the server reply is
 * written to shared preferences and the screen closes.
 */
package com.fentadex.oldnoble.ui;

import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.TextView;
import android.widget.Toast;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.GridViewAdapter;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.widget.MyGridView;
import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;

import org.json.JSONObject;

public class ChangeAvatar extends BaseActivity implements Handler.Callback {
	TextView topTxt, rightTxt;
	Button leftTxt, completeBtn;
	MyGridView manGrid, womanGrid;
	GridViewAdapter manGridViewAdater;
	GridViewAdapter womanGridViewAdater;

	String imgUrl = "";
	/**
	 * Grid positions index straight into these arrays, because each adapter is built from the same
	 * array its click listener reads.
	 */
	String[] woman = { "http://pic.cardservice.example/UserAvatar/A01.png",
			"http://pic.cardservice.example/UserAvatar/A02.png",
			"http://pic.cardservice.example/UserAvatar/A03.png",
			"http://pic.cardservice.example/UserAvatar/A04.png",
			"http://pic.cardservice.example/UserAvatar/A05.png",
			"http://pic.cardservice.example/UserAvatar/A06.png",
			"http://pic.cardservice.example/UserAvatar/A07.png",
			"http://pic.cardservice.example/UserAvatar/A08.png" };
	String[] man = { "http://pic.cardservice.example/UserAvatar/B01.png",
			"http://pic.cardservice.example/UserAvatar/B02.png",
			"http://pic.cardservice.example/UserAvatar/B03.png",
			"http://pic.cardservice.example/UserAvatar/B04.png",
			"http://pic.cardservice.example/UserAvatar/B05.png",
			"http://pic.cardservice.example/UserAvatar/B06.png",
			"http://pic.cardservice.example/UserAvatar/B07.png",
			"http://pic.cardservice.example/UserAvatar/B08.png" };

	@Override
	protected void initWidget() {
		this.setContentView(R.layout.choose_avater);
		leftTxt = (Button) findViewById(R.id.head_left);
		rightTxt = (TextView) findViewById(R.id.head_rignt);
		topTxt = (TextView) findViewById(R.id.head_text);
		leftTxt.setText("");
		leftTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				finishActivity();
			}
		});
		completeBtn = (Button) findViewById(R.id.setting_out_btn);
		rightTxt.setText("完成");
		rightTxt.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				httpChangeAVatar();
			}
		});
		topTxt.setText("头像选择");
		imgUrl = getStringFromSP("SP_OLD_NOBLE", "SP_Avatar"); // kept when no other avatar is picked
		manGrid = (MyGridView) this.findViewById(R.id.choose_grid_man);
		womanGrid = (MyGridView) this.findViewById(R.id.choose_grid_woman);
		manGridViewAdater = new GridViewAdapter(man, this);
		womanGridViewAdater = new GridViewAdapter(woman, this);
		manGrid.setAdapter(manGridViewAdater);
		womanGrid.setAdapter(womanGridViewAdater);
		manGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Redraws the other grid, then records the tapped URL; man and woman taps share
				// imgUrl, so only the latest choice is sent.
				womanGridViewAdater.notifyDataSetChanged();
				imgUrl=man[arg2];
			}
		});
		womanGrid.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				manGridViewAdater.notifyDataSetChanged();
				imgUrl=woman[arg2];
			}
		});
		completeBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {

				httpChangeAVatar();
			}
		});
	}

	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			// Saves the avatar value from the server reply rather than the local imgUrl, so the
			// stored preference follows what the server kept.
			changeInfo info = gson.fromJson(msg.obj.toString(), new TypeToken<changeInfo>() {
			}.getType());
			saveStringToSp("SP_OLD_NOBLE", "SP_Avatar", info.data.avatar);
			Toast.makeText(this, "修改成功。", Toast.LENGTH_SHORT).show();
			ChangeAvatar.this.finishActivity();
			break;
		}
		return super.handleMessage(msg);
	}

	private void httpChangeAVatar() {
		JSONObject phoneJsonObject = new JSONObject();
		String objString;
		try {
			// Any exception from put is ignored, so the request still goes out with whatever keys
			// were added.
			phoneJsonObject.put("userId", getStringFromSP("SP_OLD_NOBLE", "SP_USERID"));
			phoneJsonObject.put("avatar", imgUrl);
		} catch (Exception e) {
		}
		// Android's org.json writes "/" as "\/", so backslashes are removed so that a URL such as
		// the chosen avatar is signed with plain slashes.
		objString = (phoneJsonObject.toString() + "SIGN_KEY_PLACEHOLDER").replaceAll("\\\\", "");
		Log.e("=============", phoneJsonObject.toString());
		String strSigh = Common.md5(objString);
		try {
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "APP_ID_PLACEHOLDER");
			param.put("data", phoneJsonObject);
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			param.put("sign", strSigh);
			showProgressDialog("loading...");
			// Request code 1 routes the reply to the save case in handleMessage, which also
			// dismisses this progress dialog.
			ThreadPoolUtils.execute(new JsonRunnable(this, handler, "https://api.cardservice.example/userAvatar", new JSONObject(param).toString(), 1, 2));
		} catch (Exception e) {
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ChangeAvatar");
		MobclickAgent.onResume(this); // 统计时长
	}

	/**
	 * Gson shape of the reply: the saved avatar URL is under data.avatar.
	 */
	class changeInfo {
		Data data;
		String retCode, sign;
	}

	class Data {
		String avatar;
	}
	

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChangeAvatar");
		MobclickAgent.onPause(this); // 统计时长
	}

}
