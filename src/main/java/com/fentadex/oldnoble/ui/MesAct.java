/*
 * Shows two message lists: system messages and broadcasts. A RadioGroup switches between them, and
 * each has its own ListView, adapter and backing list. initWidget zeroes the stored unread counts
 * and loads system messages. The first switch to broadcasts fetches them; after that, switching
 * only shows the list already loaded or the empty layout. Both fetches return to handleMessage
 * with what 1 (system) or 2 (broadcast), which appends to the matching list and picks what is
 * visible. Tapping a broadcast opens BroadCastDetailAct with that row's url.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.widget.pullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 我的留言.
 */

public class MesAct extends BaseActivity implements View.OnClickListener {
	pullToRefreshView mpullToRefreshViewx;
	ListView list1;
	ListView list2;
	ImageView mesDivierImage;
	LinearLayout noContentLayout;
	TextView noMesText;
	RadioGroup mRadioGroup;
	BroadcastAdapter broadAdapter;
	SystemMessageAdapter systemAdapter;
	/**
	 * These record the selected tab. The system request reads mesType (declared further down), not
	 * MesType.
	 */
	int chooseFlag = 1;
	String MesType = "APP_SYS";
	String userId = "";
	/**
	 * Both flags mean "fetch on selecting the tab" only while they equal 1. System starts at 2
	 * because initWidget already loads it. Broadcast starts at 1 and becomes 2 after its first
	 * selection. Trace: open (system fetched), tap broadcast (fetched, flag 2), tap system (cached
	 * list shown), tap broadcast (cached list shown).
	 */
	int systemPage = 2;
	int broadcastPage = 1;
	int size = 10;
	/**
	 * Replies are only ever appended with addAll and never cleared. Each list therefore holds
	 * everything fetched during this activity's life, and the adapters read them directly.
	 */
	List<MesInfo> mes_list_system = new ArrayList<MesInfo>();
	List<MesInfo> mes_list_broadcast = new ArrayList<MesInfo>();

	@Override
	protected void initWidget() {
		userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
		setContentView(R.layout.mes_layout);
		systemAdapter = new SystemMessageAdapter();
		broadAdapter = new BroadcastAdapter();
		list1 = (ListView) findViewById(R.id.MyListview1);
		list2 = (ListView) findViewById(R.id.MyListview2);
		list1.setAdapter(systemAdapter);
		list2.setAdapter(broadAdapter);
		list2.setVisibility(View.GONE);
		mesDivierImage = (ImageView) findViewById(R.id.mes_divier);
		noMesText = (TextView) findViewById(R.id.no_mes_text);
		TextView headText = (TextView) findViewById(R.id.head_text);
		headText.setText("系统消息");
		noContentLayout = (LinearLayout) findViewById(R.id.screen_no_result_layout);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);
		// Opening this screen resets both unread counters stored under these keys to 0.
		saveIntToSp("SP_OLD_NOBLE", "spSystemMesNum", 0);
		saveIntToSp("SP_OLD_NOBLE", "spBroadcastMesNum", 0);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.activity_group_radioButton1:
					chooseFlag = 1;
					MesType = "APP_SYS";
					if (systemPage == 1) {
						getSistemMes();
					} else {
						// With no new fetch, visibility is chosen from what is already loaded: the
						// empty layout if nothing is there, otherwise the list and divider.
						if (mes_list_system.size() == 0) {
							noContentLayout.setVisibility(View.VISIBLE);
							list1.setVisibility(View.GONE);
							list2.setVisibility(View.GONE);
							mesDivierImage.setVisibility(View.GONE);
						} else {
							noContentLayout.setVisibility(View.GONE);
							list1.setVisibility(View.VISIBLE);
							list2.setVisibility(View.GONE);
							mesDivierImage.setVisibility(View.VISIBLE);
							
						}
					}
					systemPage = 2;
					break;
				case R.id.activity_group_radioButton2:
					chooseFlag = 2;
					MesType = "APP_BROAD";
					if (broadcastPage == 1) {
						getBroadCastMes();
					} else {
						if (mes_list_broadcast.size() == 0) {
							noContentLayout.setVisibility(View.VISIBLE);
							list1.setVisibility(View.GONE);
							list2.setVisibility(View.GONE);
							mesDivierImage.setVisibility(View.GONE);
						} else {
							noContentLayout.setVisibility(View.GONE);
							list2.setVisibility(View.VISIBLE);
							list1.setVisibility(View.GONE);
							mesDivierImage.setVisibility(View.VISIBLE);
						}
					}
					broadcastPage = 2;
					break;
				}
			}
		});
		// System rows take no item clicks; only broadcast rows open a detail screen.
		list1.setEnabled(false);
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The position indexes mes_list_broadcast directly, which matches because the
				// adapter's ids equal positions and the list has no header rows.
				MesAct.this.startActivity(new Intent(MesAct.this,
						BroadCastDetailAct.class).putExtra("url",
						mes_list_broadcast.get(arg2).url));
			}
		});
		getSistemMes();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finishActivity();
			break;
		default:
			break;
		}

	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MesAct");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MesAct");
		MobclickAgent.onPause(this);
	}

	String mesType = "APP_SYS";

	/**
	 * Signs only the data object (userId and messType) with Common.toMD5 over its text followed by
	 * a fixed string. The pager, page 1 with a limit of 20, and the token travel unsigned beside
	 * it. The reply arrives with what 1.
	 */
	public void getSistemMes() {

		showProgressDialog("");
		JSONObject phoneJsonObject = new JSONObject();
		try {
			phoneJsonObject.put("userId",
					getStringFromSP("SP_OLD_NOBLE", "SP_USERID"));
			phoneJsonObject.put("messType", mesType);
			String objString = phoneJsonObject.toString() + "YOUR_APP_SECRET";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			// 业务数据
			param.put("data", phoneJsonObject);
			// 签名
			param.put("sign", strSigh);
			JSONObject pagerObj = new JSONObject();
			pagerObj.put("page", "1");
			pagerObj.put("limit", "20");
			param.put("pager", pagerObj);
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			// 进行网络访问
			ThreadPoolUtils.execute(new JsonRunnable(this, handler,
					"https://api.service.example/user.getUserMess", new JSONObject(param)
							.toString(), 1));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}

	/**
	 * Posts an empty body, with no data, signature or token. The reply arrives with what 2.
	 */
	public void getBroadCastMes() {
		showProgressDialog("");
		ThreadPoolUtils.execute(new JsonRunnable(this, handler,
				"https://api.service.example/user.getBroadcast", "", 2));
	}

	class SystemMessageAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mes_list_system.size();
		}

		@Override
		public Object getItem(int position) {
			return mes_list_system.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Recycled rows are rebound on every call, so content and time always follow the current
		 * position. The share icon gets a fresh listener each time. It opens ShareActDialog with
		 * an empty shareStr and shareFlag 2 for every row alike.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.system_mes_item, null);
			}

			TextView textText = (TextView) convertView
					.findViewById(R.id.mes_text);
			TextView timeText = (TextView) convertView
					.findViewById(R.id.mes_time);
			textText.setText(mes_list_system.get(position).content);
			timeText.setText(mes_list_system.get(position).time);
			ImageView shareLogo = (ImageView) convertView
					.findViewById(R.id.mes_share);
			shareLogo.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					MesAct.this
							.startActivity(new Intent(getApplicationContext(),
									ShareActDialog.class).putExtra("shareStr",
									"").putExtra("shareFlag", 2));
				}
			});

			return convertView;
		}

	}

	class BroadcastAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return mes_list_broadcast.size();
		}

		@Override
		public Object getItem(int position) {
			return mes_list_broadcast.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Rebinds title, content and time from the broadcast list on every call, whether or not
		 * the row was recycled.
		 */
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(
						R.layout.broadcast_mes_item, null);
			}

			TextView titleText = (TextView) convertView
					.findViewById(R.id.mes_title);
			TextView contentText = (TextView) convertView
					.findViewById(R.id.mes_content);
			TextView timeText = (TextView) convertView
					.findViewById(R.id.mes_time);
			TextView view = (TextView) convertView
					.findViewById(R.id.mes_has_read);
			titleText.setText(mes_list_broadcast.get(position).title);
			contentText.setText(mes_list_broadcast.get(position).content);
			timeText.setText(mes_list_broadcast.get(position).time);
			return convertView;
		}

	}

	/**
	 * Gson models for both replies: MesIndex wraps retCode and data, and data.messList holds
	 * MesInfo entries. Field names must match the JSON keys.
	 */
	private class Data {
		List<MesInfo> messList;

	}

	private class MesInfo {
		String content;
		String url;
		String title;
		String type;
		String priType;
		String id;
		String time;

	}

	private class MesIndex {
		String retCode;
		Data data;

	}

	@Override
	public boolean handleMessage(Message msg) {
		// Closes the dialog from either fetch before the reply is dispatched.
		dismissProgressDialog();
		switch (msg.what) {

		case 1:
			MesIndex systemMesIndex = gson.fromJson(msg.obj.toString(),
					new TypeToken<MesIndex>() {
					}.getType());
			// Assumes the reply contains data.messList; a reply without it would throw a
			// NullPointerException here.
			mes_list_system.addAll(systemMesIndex.data.messList);
			// The list is tested after appending, so the empty layout shows only when no system
			// message has ever arrived.
			if (mes_list_system.size() == 0) {
				noContentLayout.setVisibility(View.VISIBLE);
				list1.setVisibility(View.GONE);
				list2.setVisibility(View.GONE);
				mesDivierImage.setVisibility(View.GONE);
			} else {
				noContentLayout.setVisibility(View.GONE);
				list1.setVisibility(View.VISIBLE);
				list2.setVisibility(View.GONE);
				mesDivierImage.setVisibility(View.VISIBLE);
				systemAdapter.notifyDataSetChanged();
			}
			break;
		// Mirrors case 1 for broadcasts. broadAdapter is refreshed after the branch whether or not
		// the list is empty.
		case 2:
			MesIndex broadcastMesIndex = gson.fromJson(msg.obj.toString(),
					new TypeToken<MesIndex>() {
					}.getType());
			Log.e("XXXXXXXXXXXXXXXX", "YYYYYYYYYYYYYYYYYYY");
			mes_list_broadcast.addAll(broadcastMesIndex.data.messList);
			if (mes_list_broadcast.size() == 0) {
				noContentLayout.setVisibility(View.VISIBLE);
				list1.setVisibility(View.GONE);
				list2.setVisibility(View.GONE);
				mesDivierImage.setVisibility(View.GONE);
			} else {
				noContentLayout.setVisibility(View.GONE);
				list1.setVisibility(View.GONE);
				list2.setVisibility(View.VISIBLE);
				mesDivierImage.setVisibility(View.VISIBLE);
				systemAdapter.notifyDataSetChanged();
			}
			broadAdapter.notifyDataSetChanged();
			break;
		}
		// Every code, handled or not, is passed on to BaseActivity's handler afterwards.
		return super.handleMessage(msg);
	}

}
