/*
 * Shows locally stored messages in two tabs, system messages (rows of type "2") and broadcasts
 * (rows of type "1"), each in its own ListView whose inner adapter reads a shared list. initWidget
 * loads the first page of system messages from DatabaseService, the radio group swaps tabs by
 * reloading page 1 into the chosen list, and the footer refresh appends the next page for
 * whichever tab chooseFlag names. The single page counter is shared by both tabs and reset on
 * every switch, and every database read is wrapped in open and close. Tapping an unread broadcast
 * marks it read in memory, in the database and in a stored unread counter before its detail screen
 * opens.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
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

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.MesEnity;
import com.fentadex.oldnoble.db.DatabaseService;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.widget.pullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class MesAct1 extends BaseActivity implements View.OnClickListener, pullToRefreshView.OnFooterRefreshListener {

	SystemMessageAdapter systemAdapter;
	BroadcastAdapter broadAdapter;
	ListView list1, list2;
	RadioGroup mRadioGroup;
	TextView noMesText;
	/**
	 * chooseFlag is 1 for the system tab and 2 for the broadcast tab; onFooterRefresh uses it to
	 * decide which list to grow.
	 */
	int bradcastMesNum, chooseFlag = 1;
	String MesType = "APP_SYS", userId = "";
	/**
	 * size is the number of rows asked for per database read; a read returning fewer rows than
	 * this ends paging.
	 */
	int systemPage = 1, broadcastPage = 1, size = 10;
	pullToRefreshView mpullToRefreshView;
	DatabaseService db;
	List<MesEnity> mes_list_system = new ArrayList<MesEnity>();
	List<MesEnity> mes_list_broadcast = new ArrayList<MesEnity>();
	LinearLayout noContentLayout;
	/**
	 * These hold only the most recently fetched page, so its length can be compared with size
	 * after a footer load.
	 */
	List<MesEnity> mes_list_system1 = new ArrayList<MesEnity>();
	List<MesEnity> mes_list_broadcast1 = new ArrayList<MesEnity>();
	/**
	 * One 1-based page counter serves both tabs, which is why each tab switch sets it back to 1
	 * before reloading.
	 */
	int page=1;
	@Override
	protected void initWidget() {
		userId = getStringFromSP("SP_OLD_NOBLE", "SP_USERID");
		setContentView(R.layout.mes_layout);
		db = new DatabaseService(this);
		systemAdapter = new SystemMessageAdapter();
		broadAdapter = new BroadcastAdapter();
		list1 = (ListView) findViewById(R.id.MyListview1);
		list2 = (ListView) findViewById(R.id.MyListview2);
		list1.setAdapter(systemAdapter);
		list2.setAdapter(broadAdapter);
		// The system tab is shown first, so the broadcast list starts hidden.
		list2.setVisibility(View.GONE);
		noMesText = (TextView) findViewById(R.id.no_mes_text);
		((TextView) findViewById(R.id.head_text)).setText("系统消息");
		noContentLayout = (LinearLayout) findViewById(R.id.screen_no_result_layout);
		mpullToRefreshView = (pullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mpullToRefreshView.setOnFooterRefreshListener(this);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.activity_group_radioButton1:
					chooseFlag = 1;
					MesType = "APP_SYS";
					page=1;
					// The list is cleared before page 1 is reloaded, so switching back to a tab
					// does not duplicate rows.
					mes_list_system.clear();
					db.open();
					mes_list_system.addAll(db.getAllMesInfoFromTb("2", page, size));
					db.close();
					// With no rows, the pull-to-refresh container is hidden and the placeholder
					// shows "No system messages yet".
					if (mes_list_system.size() == 0) {
						mpullToRefreshView.setVisibility(View.GONE);
						noContentLayout.setVisibility(View.VISIBLE);
						noMesText.setText("暂无系统消息");
					} else {
						mpullToRefreshView.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						list1.setVisibility(View.VISIBLE);
						list2.setVisibility(View.GONE);
						// Load-more is turned back on because a short page on the earlier tab may
						// have turned it off.
						mpullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						systemAdapter.notifyDataSetChanged();
					}
					break;
				case R.id.activity_group_radioButton2:
					page=1;
					mes_list_broadcast.clear();
					chooseFlag = 2;
					MesType = "APP_USER";
					db.open();
					// The broadcast tab reads type "1" rows, the system tab type "2".
					mes_list_broadcast.addAll(db.getAllMesInfoFromTb("1", page, size));
					db.close();
					if (mes_list_broadcast.size() == 0) {
						mpullToRefreshView.setVisibility(View.GONE);
						noContentLayout.setVisibility(View.VISIBLE);
						noMesText.setText("暂无广播");
					} else {
						mpullToRefreshView.setVisibility(View.VISIBLE);
						noContentLayout.setVisibility(View.GONE);
						list2.setVisibility(View.VISIBLE);
						list1.setVisibility(View.GONE);
						mpullToRefreshView.setEnablePullLoadMoreDataStatus(true);
						broadAdapter.notifyDataSetChanged();
						
					}
					break;
				default:
					break;
				}
			}
		});
		// The system list is disabled; only the broadcast list gets an item-click listener.
		list1.setEnabled(false);
		list2.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// A flag of "1" marks an unread broadcast. For example, with a stored counter of
				// 3, tapping an unread row stores 2 and sets the flag to "2"; tapping it again
				// leaves the counter alone.
				if (mes_list_broadcast.get(arg2).getHasReadFlag().equals("1")) {
					bradcastMesNum = getIntFromSP("SP_OLD_NOBLE", "spBroadcastMesNum");
					bradcastMesNum--;
					saveIntToSp("SP_OLD_NOBLE", "spBroadcastMesNum", bradcastMesNum);
					mes_list_broadcast.get(arg2).setHasReadFlag("2");
					db.open();
					db.updateIsReadFromMesDb(mes_list_broadcast.get(arg2).getId(), "2");
					db.close();
				}
				// The detail screen gets the message's url extra whether or not the row was
				// unread.
				startActivity(new Intent(MesAct1.this, BroadCastDetailAct.class).putExtra("url", mes_list_broadcast.get(arg2).getUrl()));

				// Redraws so the row's unread label, shown only for flag "1", disappears.
				broadAdapter.notifyDataSetChanged();
			}
		});
		db.open();
		mes_list_system.addAll(db.getAllMesInfoFromTb("2", page, size));
		db.close();
		// The system unread count is set to 0 on entering, since the system tab is the one shown
		// first.
		saveIntToSp("SP_OLD_NOBLE", "spSystemMesNum", 0);
		// Unlike the tab handler, this path leaves the placeholder text as the layout sets it.
		if (mes_list_system.size() > 0) {
			mpullToRefreshView.setVisibility(View.VISIBLE);
			noContentLayout.setVisibility(View.GONE);
			systemAdapter.notifyDataSetChanged();
		} else {
			mpullToRefreshView.setVisibility(View.GONE);
			noContentLayout.setVisibility(View.VISIBLE);
		}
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
		// Starts analytics page timing; onPause ends it under the same page name.
		MobclickAgent.onPageStart("MesAct");
		MobclickAgent.onResume(this); // 统计时长
	}

	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MesAct");
		MobclickAgent.onPause(this);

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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				// A row layout is inflated only when no recycled view is passed in.
				convertView = getLayoutInflater().inflate(R.layout.system_mes_item, null);
			}
			TextView textText = (TextView) convertView.findViewById(R.id.mes_text);
			TextView timeText = (TextView) convertView.findViewById(R.id.mes_time);
			textText.setText(mes_list_system.get(position).text);
			timeText.setText(mes_list_system.get(position).getTime());
			ImageView shareLogo = (ImageView) convertView.findViewById(R.id.mes_share);
			// A new share listener is set on each bind; it opens the share dialog with an empty
			// share text and shareFlag 2.
			shareLogo.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					startActivity(new Intent(getApplicationContext(), ShareActDialog.class).putExtra("shareStr", "").putExtra("shareFlag", 2));
				}
			});
			return convertView;
		}

	}

	@Override
	public void onFooterRefresh(pullToRefreshView view) {
		// The load runs on the UI thread after a 1000 ms delay, so the footer animation stays
		// visible at least that long.
		mpullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
					// page is raised before the read, so the first footer load after a reset
					// fetches page 2.
					page++;
					db.open();
					switch (chooseFlag) {
					case 1:
						mes_list_system1.clear();
						// The variable is replaced by the list the database returns; the clear
						// above only empties the previous page's list.
						mes_list_system1 = db.getAllMesInfoFromTb("2", page,
								size);
						mes_list_system.addAll(mes_list_system1);
						systemAdapter.notifyDataSetChanged();
						break;
					case 2:
						mes_list_broadcast1.clear();
						mes_list_broadcast1 = db.getAllMesInfoFromTb("1", page,
								size);
						mes_list_broadcast.addAll(mes_list_broadcast1);

						Log.e("mes_list_broadcast的长度",
								mes_list_broadcast.size() + "");
						broadAdapter.notifyDataSetChanged();
						break;
					default:
						break;
				
				}
				db.close();
				// Example with size 10: a page of 4 rows turns load-more off; a full page of 10
				// keeps it on, and if the next read returns 0 rows it turns off then.
				if((chooseFlag == 2 ? mes_list_broadcast1 : mes_list_system1).size()<size){
					mpullToRefreshView.setEnablePullLoadMoreDataStatus(false);
				}
				// The footer animation is always ended, whether or not load-more was turned off.
				mpullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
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

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = getLayoutInflater().inflate(R.layout.broadcast_mes_item, null);
			}
			TextView titleText = (TextView) convertView.findViewById(R.id.mes_title);
			TextView contentText = (TextView) convertView.findViewById(R.id.mes_content);
			TextView timeText = (TextView) convertView.findViewById(R.id.mes_time);
			TextView hasReadText = (TextView) convertView.findViewById(R.id.mes_has_read);
			// The unread label shows only for flag "1" and is hidden otherwise, which matters
			// because row views are recycled.
			if (mes_list_broadcast.get(position).hasReadFlag.equals("1")) {
				hasReadText.setVisibility(View.VISIBLE);
			} else {
				hasReadText.setVisibility(View.GONE);
			}

			titleText.setText(mes_list_broadcast.get(position).title);
			contentText.setText(mes_list_broadcast.get(position).text);
			timeText.setText(mes_list_broadcast.get(position).getTime());

			return convertView;
		}

	}

	/**
	 * Builds a request whose data is an empty JSON object, signs it with the MD5 of that JSON text
	 * followed by a fixed suffix, adds the app id and the stored token, and posts it on the thread
	 * pool; the reply goes to handler with code 1.
	 */
	public void getSistemMes() {
		showProgressDialog("");
		JSONObject phoneJsonObject = new JSONObject();
		String objString = phoneJsonObject.toString() + "YOUR_SIGN_SECRET";
		String strSigh = Common.toMD5(objString);
		HashMap<String, Object> param = new HashMap<String, Object>();
		param.put("appid", "YOUR_APP_ID");
		param.put("data", phoneJsonObject);
		param.put("sign", strSigh);
		param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
		ThreadPoolUtils.execute(new JsonRunnable(MesAct1.this, handler, "https://api.service.example/user.getUserMess", new JSONObject(param).toString(), 1));
	}
}
