/*
 * Shows a paged list of merchants for the city passed in the starting intent, and lets the user
 * narrow it by district, domain or sort order. These choices come from a drop-down popup above the
 * list. Every filter change or footer pull builds a signed request in screenShop and runs it on
 * the thread pool. Replies arrive in handleMessage: what 2 fills the merchant list and what 1
 * fills the domain choices. The popup's single list is backed by hYInfo_list, which is refilled
 * from areaInfo_list, hangYeInfo_list or pX_list according to chooseFlag, so chooseFlag must be
 * set before showTopWindow runs and before a popup row is picked.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ShopAdapter;
import com.fentadex.oldnoble.adapter.ShopEnity;
import com.fentadex.oldnoble.db.DatabaseService;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.util.HelpClass;
import com.fentadex.oldnoble.widget.pullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class ChooseShopAct extends BaseActivity implements View.OnClickListener,
		pullToRefreshView.OnFooterRefreshListener {
	/**
	 * page starts at 1 and is reset to 1 on every filter change; pageCount comes from the last
	 * merchant reply and decides when footer loading stops; chooseStyle holds the intent's flag,
	 * with 4 as the default.
	 */
	int page = 1, limit = 10, chooseStyle, pageCount;
	pullToRefreshView mPullToRefreshView;
	RadioGroup mRadioGroup;
	RadioButton nearByBtn, zhiNengBtn, hangYeBtn;
	LinearLayout topWindow;
	LinearLayout layout;
	TextView allText;
	ListView myListView, popListView;
	WindowManager.LayoutParams lp;
	Intent intent;
	PopupWindow mPopupWindow = null;
	String city;
	long cityId;
	DatabaseService db;
	/**
	 * Which filter button opened the popup: 1 district, 2 domain, 3 sort order, 0 none yet; both
	 * click handlers read it to decide which request field to change.
	 */
	int chooseFlag = 0;
	List<ShopEnity.MerchantInfo> shop_list;
	ShopAdapter msAdapter;
	ChooseAdapter mchooseAdapter;
	/**
	 * Stays true until the district list has been read from the database once; hYFlag likewise
	 * stays true until a domain reply has been parsed, so later openings reuse the cached list.
	 */
	boolean areaFlag = true;
	boolean hYFlag = true;
	String radioHangYe;
	/**
	 * Rows currently shown by ChooseAdapter; the other three lists are sources that are copied
	 * into it.
	 */
	List<HangYeInfo> hYInfo_list = new ArrayList<HangYeInfo>();
	List<HangYeInfo> areaInfo_list = new ArrayList<HangYeInfo>();
	List<HangYeInfo> pX_list = new ArrayList<HangYeInfo>();
	List<HangYeInfo> hangYeInfo_list = new ArrayList<HangYeInfo>();

	/**
	 * Request filters sent by screenShop; an empty string means no filter for district, domain and
	 * order.
	 */
	String domainId = "";
	String areaStr;
	String areaId = "";
	String paXuId = "";
	String paiXuStr = "";

	@Override
	protected void initWidget() {
		setContentView(R.layout.shop_choose_layout);
		db = new DatabaseService(this);
		// Only the two HelpClass styles set a domain label; any other flag leaves radioHangYe null
		// and domainId empty.
		chooseStyle = getIntent().getIntExtra("flag", 4);
		city = getIntent().getStringExtra("cityName");
		shop_list = new ArrayList<ShopEnity.MerchantInfo>();
		mPullToRefreshView = (pullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		mRadioGroup = (RadioGroup) findViewById(R.id.activity_group_radioGroup);
		nearByBtn = (RadioButton) findViewById(R.id.activity_group_radioButton1);
		zhiNengBtn = (RadioButton) findViewById(R.id.activity_group_radioButton3);
		hangYeBtn = (RadioButton) findViewById(R.id.activity_group_radioButton2);
		layout = (LinearLayout) findViewById(R.id.choose_shop_layout);
		mRadioGroup.setFocusable(true);
		layout.setOnClickListener(this);
		// 行业
		switch (chooseStyle) {
		case HelpClass.ChooseShenghuofuwu:
			radioHangYe = "生活服务";
			domainId = "1";
			break;
		case HelpClass.ChooseDingCan:
			radioHangYe = "分类";
			domainId = "";
			break;
		default:
			break;
		}
		hangYeBtn.setText(radioHangYe);
		myListView = (ListView) findViewById(R.id.MyListview);
		msAdapter = new ShopAdapter(this, shop_list);
		myListView.setAdapter(msAdapter);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		// arg2 indexes shop_list directly, which holds because msAdapter is built on the same
		// list.
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				startActivity(new Intent(ChooseShopAct.this, ShopDetailAct.class).putExtra("shopId",
						shop_list.get(arg2).id));
			}
		});
		// Each checked button records its filter kind and opens the popup; clearCheck elsewhere
		// fires this listener with -1, which falls to default and does nothing.
		mRadioGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				switch (checkedId) {
				case R.id.activity_group_radioButton1:
					chooseFlag = 1;
					showTopWindow(chooseFlag);
					break;
				case R.id.activity_group_radioButton2:
					chooseFlag = 2;
					showTopWindow(chooseFlag);
					break;
				case R.id.activity_group_radioButton3:
					chooseFlag = 3;
					showTopWindow(chooseFlag);
					break;
				default:
					break;
				}
			}
		});
		// The city id must be looked up before the first request, since screenShop sends it as
		// cityId.
		getCityIdFromDB();
		screenShop();
	}

	/**
	 * Opens the database only around the single lookup that maps the city name to its id.
	 */
	private void getCityIdFromDB() {
		db.open();
		cityId = db.getCityIdFromDb(city);
		db.close();
	}

	/**
	 * 筛选商家
	 */
	private void screenShop() {
		// The sign is the MD5 of the data object's JSON text with a fixed suffix appended, so any
		// field added to userIdObj changes the sign, while the pager object and token stay outside
		// the signed part; the reply returns through handler with what 2.
		try {
			showProgressDialog("");
			JSONObject userIdObj = new JSONObject();
			userIdObj.put("cityId", cityId + "");
			userIdObj.put("districtId", areaId);
			userIdObj.put("domainId", domainId);
			userIdObj.put("merchantName", "");
			userIdObj.put("userLongitude", getStringFromSP("SP_OLD_NOBLE", "SP_LocationLon"));
			userIdObj.put("userLatitude", getStringFromSP("SP_OLD_NOBLE", "SP_LocationLat"));
			userIdObj.put("orderRole", paXuId);

			JSONObject pagerObj = new JSONObject();
			pagerObj.put("page", page);
			pagerObj.put("limit", limit);
			String objString = userIdObj.toString() + "YOUR_SIGN_SALT";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", userIdObj);
			param.put("sign", strSigh);
			param.put("pager", pagerObj);
			param.put("token", getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));

			JSONObject jsonObj = new JSONObject(param);
			ThreadPoolUtils.execute(new JsonRunnable(this, handler,
					"https://api.merchant-service.example/merchant.getMerchantList", jsonObj.toString(), 2));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	public void onClick(View v) {
		// The back arrow first closes an open popup and only leaves the screen when none is
		// showing, matching onBackPressed.
		switch (v.getId()) {
		case R.id.head_left:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mRadioGroup.clearCheck();
				mPopupWindow.dismiss();
			} else {
				finishActivity();
			}
			break;
		case R.id.head_collect:
			startActivity(new Intent(this, MyCollectAct.class));
			break;
		// The popup's header row clears only the filter that chooseFlag names, then resets to page
		// 1 and reloads; mPopupWindow is set here because this view exists only inside the popup.
		case R.id.text_listView:
			switch (chooseFlag) {// 分为三个弹出筛选条件
			case 1:
				areaId = "";
				nearByBtn.setText("全部");
				break;
			case 2:
				hangYeBtn.setText("全部");
				domainId = "";
				break;
			case 3:
				paXuId = "";
				zhiNengBtn.setText("智能");
				break;
			default:
				break;
			}
			mRadioGroup.clearCheck();
			mPopupWindow.dismiss();
			page = 1;
			mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);// 启用可以加载条目数据
			screenShop();
			break;
		// A click on the page layout just closes an open popup.
		case R.id.choose_shop_layout:
			if (mPopupWindow != null && mPopupWindow.isShowing()) {
				mRadioGroup.clearCheck();
				mPopupWindow.dismiss();
			}
			break;
		default:
			break;
		}
	}

	@Override
	public boolean handleMessage(Message msg) {
		// The dialog is dismissed for every reply, including ones this switch ignores.
		dismissProgressDialog();
		switch (msg.what) {
		// A domain reply replaces the cached domain list and the shown rows; mchooseAdapter exists
		// because getHYInfo is only reached from showTopWindow after inintTopWindow.
		case 1:// 获得行业信息
			hangYeInfo_list.clear();
			Index mIndex = gson.fromJson(msg.obj.toString(), new TypeToken<Index>() {
			}.getType());
			hangYeInfo_list.addAll(mIndex.data.domainList);
			hYInfo_list.clear();
			hYInfo_list.addAll(hangYeInfo_list);
			mchooseAdapter.notifyDataSetChanged();
			hYFlag = false;
			break;
		case 2:
			// Page 1 replaces the list and later pages append to it, so a filter change must reset
			// page before requesting.
			if (page == 1) {
				shop_list.clear();
			}
			ShopEnity.ShopInfo mShopInfo = gson.fromJson(msg.obj.toString(), new TypeToken<ShopEnity.ShopInfo>() {
			}.getType());
			shop_list.addAll(mShopInfo.data.merchantList);
			pageCount = mShopInfo.data.pageCount;
			// Footer loading is turned off here only when the server reports a single page; for
			// larger counts onFooterRefresh stops it after the last page.
			if (pageCount == 1) {
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
			} else {
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
			}
			msAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}

	// 显示顶部筛选层
	public void showTopWindow(int num) {
		// Builds the popup on first use, loads the source list for num into hYInfo_list, and shows
		// the popup under the radio group if it is not already up.
		if (mPopupWindow == null) {
			inintTopWindow();
		}
		switch (num) {
		case 1:// 区域
			allText.setText("全部");
			// The district list is read synchronously from the database, so it is ready before
			// being copied below.
			if (areaFlag) {
				getAreaArrayByCityId();
			}
			hYInfo_list.clear();
			hYInfo_list.addAll(areaInfo_list);
			mchooseAdapter.notifyDataSetChanged();
			break;
		case 2:// 行业
			allText.setText("全部");
			// The first domain request is asynchronous; its rows appear when handleMessage case 1
			// copies them in.
			if (hYFlag) {
				getHYInfo();
			} else {
				hYInfo_list.clear();
				hYInfo_list.addAll(hangYeInfo_list);
				mchooseAdapter.notifyDataSetChanged();
			}
			break;
		case 3:// 智能排序
			allText.setText("智能排序");
			// The two sort rows are rebuilt each time; when a row is picked, its position rather
			// than its id maps to distance or rate.
			HangYeInfo mHangYeInfo1 = new HangYeInfo();
			HangYeInfo mHangYeInfo2 = new HangYeInfo();
			mHangYeInfo1.setName("距离最近");
			mHangYeInfo1.setId(1);
			mHangYeInfo2.setId(2);
			mHangYeInfo2.setName("养老金最多");
			pX_list.clear();
			pX_list.add(mHangYeInfo1);
			pX_list.add(mHangYeInfo2);
			hYInfo_list.clear();
			hYInfo_list.addAll(pX_list);
			mchooseAdapter.notifyDataSetChanged();
			break;
		default:
			break;
		}
		if (!mPopupWindow.isShowing()) {
			mPopupWindow.showAsDropDown(findViewById(R.id.activity_group_radioGroup), 0, 0);
		}
	}

	/**
	 * Reads the city's districts as a JSON array of objects with id and name. A parse error keeps
	 * the rows read before it, and areaFlag is cleared either way, so the read is not retried.
	 */
	private void getAreaArrayByCityId() {
		db.open();
		areaInfo_list.clear();
		String areaJson = db.getCityInfoFromTb(cityId + "");
		JSONArray mArray;
		try {
			mArray = new JSONArray(areaJson);
			for (int i = 0; i < mArray.length(); i++) {
				HangYeInfo mHangYeInfo = new HangYeInfo();
				JSONObject obj = mArray.getJSONObject(i);
				mHangYeInfo.setId(obj.getInt("id"));
				mHangYeInfo.setName(obj.getString("name"));
				areaInfo_list.add(mHangYeInfo);
			}
		} catch (JSONException e) {
			e.printStackTrace();
		}
		db.close();
		areaFlag = false;
	}

	/**
	 * Creates the popup, its adapter and its click handlers once; showTopWindow relies on
	 * mPopupWindow, allText and mchooseAdapter all being set here. Width is the full display width
	 * and height is half of height.
	 */
	public void inintTopWindow() {
		topWindow = (LinearLayout) LayoutInflater.from(this).inflate(R.layout.screen_for_shop_layout, null);
		lp = getWindow().getAttributes();
		mPopupWindow = new PopupWindow(layout);
		mPopupWindow.setWidth(getWindowManager().getDefaultDisplay().getWidth());
		mPopupWindow.setHeight(height / 2);
		// A background drawable is set together with outside touch so that touches outside the
		// popup dismiss it.
		mPopupWindow.setBackgroundDrawable(new BitmapDrawable());
		mPopupWindow.setOutsideTouchable(true);
		mPopupWindow.setFocusable(true);
		mRadioGroup.setFocusable(true);
		mPopupWindow.setContentView(topWindow);
		mPopupWindow.setAnimationStyle(R.style.AnimationCenter);
		mchooseAdapter = new ChooseAdapter();
		allText = (TextView) topWindow.findViewById(R.id.text_listView);
		allText.setOnClickListener(this);
		popListView = (ListView) topWindow.findViewById(R.id.myListView);
		popListView.setFocusable(true);
		popListView.setAdapter(mchooseAdapter);
		// Any dismissal unchecks the radio buttons, so pressing the same button again fires a
		// check change and reopens the popup.
		mPopupWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
			@Override
			public void onDismiss() {
				mRadioGroup.clearCheck();
				if (mPopupWindow != null && mPopupWindow.isShowing()) {
					mPopupWindow.dismiss();
				}
			}
		});
		popListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// Labels are shortened to fit the buttons: a district keeps its first 3
				// characters, a domain its first 2 plus two dots, and a sort label its first 3
				// plus two dots; for example, a domain named ABCDE shows as AB..
				switch (chooseFlag) {// 分为三个弹出筛选条件
				case 1:
					areaStr = hYInfo_list.get(arg2).getName();
					areaId = hYInfo_list.get(arg2).getId() + "";
					if (areaStr.length() > 3) {
						areaStr = areaStr.substring(0, 3);
					}
					nearByBtn.setText(areaStr);
					break;
				case 2:
					radioHangYe = hYInfo_list.get(arg2).getName();
					domainId = hYInfo_list.get(arg2).getId() + "";
					if (radioHangYe.length() > 2) {
						radioHangYe = radioHangYe.substring(0, 2) + "..";
					}
					hangYeBtn.setText(radioHangYe);
					break;
				case 3:
					paiXuStr = hYInfo_list.get(arg2).getName();
					if (arg2 == 0) {
						paXuId = "distance";
					} else {
						paXuId = "rate";
					}
					if (paiXuStr.length() > 3) {
						paiXuStr = paiXuStr.substring(0, 3) + "..";
					}
					zhiNengBtn.setText(paiXuStr);
					break;
				default:
					break;
				}
				// Every pick resets to page 1 and re-enables footer loading before requesting the
				// filtered list.
				mRadioGroup.clearCheck();
				mPopupWindow.dismiss();
				page = 1;
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);// 启用可以加载条目数据
				screenShop();
			}
		});
	}

	/**
	 * Sends the domain request with a blank body and no sign; the reply is handled as what 1.
	 */
	private void getHYInfo() {
		showProgressDialog("");
		ThreadPoolUtils.execute(new JsonRunnable(this, handler,
				"https://api.merchant-service.example/merchant.getDomain", " ", 1));
	}

	/**
	 * Row type for all three popup lists (a district, a domain or a sort choice); Gson fills id
	 * and name from domain replies.
	 */
	public static class HangYeInfo {
		public int id;
		public String name;

		public int getId() {
			return id;
		}

		public void setId(int id) {
			this.id = id;
		}

		public String getName() {
			return name;
		}

		public void setName(String name) {
			this.name = name;
		}

	}

	class ChooseAdapter extends BaseAdapter {
		@Override
		public int getCount() {
			return hYInfo_list.size();
		}

		@Override
		public Object getItem(int position) {
			return hYInfo_list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.text_item, null);
			TextView nameText = (TextView) view.findViewById(R.id.item_name);
			nameText.setText(hYInfo_list.get(position).name);
			return view;
		}
	}

	/**
	 * Gson target for the domain reply, whose data object holds domainList.
	 */
	class Index {
		DomainList data;
	}

	class DomainList {
		List<HangYeInfo> domainList;
	}

	@Override
	public void onBackPressed() {
		if (mPopupWindow != null && mPopupWindow.isShowing()) {
			mRadioGroup.clearCheck();
			mPopupWindow.dismiss();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void onFooterRefresh(pullToRefreshView view) {
		// After a one-second delay the next page is requested. The condition is true only when
		// page exceeds pageCount, so with pageCount 3, pages 2 and 3 are fetched, and the pull
		// that raises page to 4 disables loading instead; page stays incremented in that case.
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page = page + 1;
				if (page >= pageCount && page != pageCount) {
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);// 禁用上拉加载更多数据
				} else {
					screenShop();
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}

	@Override
	protected void onResume() {
		// Page and session timing for Umeng analytics start here and end in onPause.
		super.onResume();
		MobclickAgent.onPageStart("ChooseShopAct");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ChooseShopAct");
		MobclickAgent.onPause(this);
	}
}
