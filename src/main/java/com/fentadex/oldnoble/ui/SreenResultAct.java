/*
 * Shows a paged list of merchants whose name matches the search text passed in the "findStr"
 * extra. initWidget binds the adapter to shop_list and calls screenShop, which posts a signed JSON
 * request for the current page to a thread pool, handing it this activity's handler and the
 * CheckFlag tag. handleMessage parses msg.obj when what equals CheckFlag. It replaces shop_list on
 * page 1, appends on later pages, and stores pageCount. onFooterRefresh then uses pageCount to
 * decide whether to request another page.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ShopAdapter;
import com.fentadex.oldnoble.adapter.ShopEnity;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.userui.Main;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.widget.pullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class SreenResultAct  extends BaseActivity implements View.OnClickListener,pullToRefreshView.OnFooterRefreshListener{
	/**
	 * Tags the request sent by screenShop; handleMessage matches it to recognise the merchant-list
	 * reply.
	 */
	public static final int CheckFlag=1;
	pullToRefreshView mPullToRefreshView;
	ListView myListView;
	TextView checkText;
	Intent intent;
	/**
	 * page is 1-based and is raised only by onFooterRefresh; pageCount holds the total reported by
	 * the latest non-empty reply.
	 */
	int page=1,limit=10,pageCount;
	ShopAdapter msAdapter;
	String findStr;
	/**
	 * The adapter's backing list: handleMessage changes it in place and then calls
	 * notifyDataSetChanged, so it must not be reassigned after the adapter is built.
	 */
	List<ShopEnity.MerchantInfo> shop_list;
	LinearLayout screenNoResultLayout;

	@Override
	protected void initWidget() {
		setContentView(R.layout.screen_result_layout);
		shop_list = new ArrayList<ShopEnity.MerchantInfo>();
		mPullToRefreshView = (pullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		msAdapter = new ShopAdapter(SreenResultAct.this, shop_list);
		findStr = getIntent().getStringExtra("findStr");
		checkText =(TextView)findViewById(R.id.relative_check_shop);
		myListView = (ListView)findViewById(R.id.MyListview);
		checkText.setText(findStr);
		checkText.setOnClickListener(this);
		screenNoResultLayout=(LinearLayout)findViewById(R.id.screen_no_result_layout);
		
		myListView.setAdapter(msAdapter);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		screenShop();
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
				// arg2 is the clicked row's position and is used directly as an index into
				// shop_list; this holds because the list has no header views added here.
				startActivity(new Intent(SreenResultAct.this,ShopDetailAct.class).putExtra("shopId", shop_list.get(arg2).id));

			}
		});
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_location_id:
			intent=new Intent(SreenResultAct.this, Main.class);
			// CLEAR_TOP removes any activities above an existing Main in the task, and key 1 is
			// passed to Main.
			intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
			intent.putExtra("key", 1);
			startActivity(intent);
			break;
		case R.id.relative_check_shop:
			finishActivity();
			break;
		}
	}
	private void screenShop(){
		try {
			showProgressDialog("");
			JSONObject userIdObj = new JSONObject();
			userIdObj.put("cityId","");
			userIdObj.put("districtId","");
			userIdObj.put("domainId","");
			userIdObj.put("merchantName",findStr);
			userIdObj.put("userLongitude",getStringFromSP("SP_OLD_NOBLE", "SP_LocationLon"));
			userIdObj.put("userLatitude",getStringFromSP("SP_OLD_NOBLE", "SP_LocationLat"));
			userIdObj.put("orderRole","");
			JSONObject pagerObj = new JSONObject();
			pagerObj.put("page",page);
			pagerObj.put("limit",limit);
			// The sign is the MD5 of the data object's JSON text with the sign key appended; pager
			// and token sit outside the signed object, so changing the page leaves the sign
			// unchanged.
			String objString=userIdObj.toString()+"YOUR_SIGN_KEY";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", userIdObj);
			param.put("sign", strSigh);
			param.put("pager",pagerObj);
			param.put("token",getStringFromSP("SP_OLD_NOBLE", "SP_TOKEN"));
			ThreadPoolUtils.execute(new JsonRunnable(this,handler,"https://api.shop-service.example/merchant.getMerchantList",new JSONObject(param).toString(),CheckFlag));
		} catch (Exception e) {
			e.printStackTrace();
		}

	}


	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case CheckFlag:
			ShopEnity.ShopInfo mShopInfo =gson.fromJson(msg.obj.toString(), new TypeToken<ShopEnity.ShopInfo>(){}.getType());
			// An empty merchantList on any page hides the list and shows the no-result layout;
			// shop_list keeps what it already holds.
			if(mShopInfo.data.merchantList.size()==0){
				screenNoResultLayout.setVisibility(View.VISIBLE);
				myListView.setVisibility(View.GONE);
			}else{
				// Only page 1 clears the list, so a fresh search replaces the old results while
				// footer pulls append.
				if(page==1){
					shop_list.clear();
				}
				myListView.setVisibility(View.VISIBLE);
				screenNoResultLayout.setVisibility(View.GONE);
				shop_list.addAll(mShopInfo.data.merchantList);
				pageCount=mShopInfo.data.pageCount;
				// With a single page, pulling the footer for more is switched off.
				if(pageCount==1){
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
				}else{
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
				}
				msAdapter.notifyDataSetChanged();
			}
			break;
		default:
			break;
		}
		return super.handleMessage(msg);
	}
	@Override
	public void onFooterRefresh(pullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {
			@Override
			public void run() {
				page++;
				// Same as page <= pageCount. With pageCount 3, the first two pulls fetch pages 2
				// and 3; the third makes page 4 and disables loading. The footer is marked
				// complete after the 1 s delay, before the reply arrives.
				if ((page< pageCount)||page==pageCount) {
					screenShop();
				}else{
					mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
				}
				mPullToRefreshView.onFooterRefreshComplete();
			}
		}, 1000);
	}
	@Override
	public void onBackPressed() {
		intent = new Intent(SreenResultAct.this, Main.class);
		intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.putExtra("key", 1);
		startActivity(intent);
	}
	@Override
	protected void onResume() {
		super.onResume();
		// Paired with onPageEnd in onPause so that MobclickAgent times this page.
		MobclickAgent.onPageStart("SreenResultAct");
		MobclickAgent.onResume(this);
	}
	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("SreenResultAct");
		MobclickAgent.onPause(this);

	}
}
