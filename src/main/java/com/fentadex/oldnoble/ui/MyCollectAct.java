/*
 * Shows the user's collected merchants in a swipe list that loads one page at a time. screenShop
 * sends a paged request, and handleMessage merges its reply (what 1) into shop_list; onResume
 * resets to page 1, and onFooterRefresh moves to the next page. The edit button reveals a delete
 * area on the right of each row. The adapter reports a tapped row through myHandler, which sends a
 * request tagged CheckFlag, and that reply animates the row out and removes it from shop_list.
 * shop_list is shared by the adapter, the item click listener and both handlers, so every position
 * is an index into it.
 */
package com.fentadex.oldnoble.ui;

import android.content.Intent;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;

import com.google.gson.reflect.TypeToken;
import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.ShopEnity;
import com.fentadex.oldnoble.adapter.SpacialShopAdapter;
import com.fentadex.oldnoble.http.JsonRunnable;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.widget.SwipeListView;
import com.fentadex.oldnoble.widget.pullToRefreshView;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONException;
import org.json.JSONObject;

public class MyCollectAct extends BaseActivity implements View.OnClickListener,pullToRefreshView.OnFooterRefreshListener{
	/**
	 * Message what value for the delete reply; it must differ from 1, which marks list-page
	 * replies.
	 */
	public static final int CheckFlag = 2;
	SwipeListView myListView;
	SpacialShopAdapter msAdapter;
	LinearLayout mLinear;
	Button editBtn;
	Button compelteBtn;
	/**
	 * True while not in edit mode; onClick flips it on each press of the edit button.
	 */
	boolean editBtnFlag = true;
	/**
	 * Backing list given to the adapter; it is changed in place and then notifyDataSetChanged is
	 * called, so the adapter never needs rebuilding.
	 */
	List<ShopEnity.MerchantInfo> shop_list = new ArrayList<ShopEnity.MerchantInfo>();
	pullToRefreshView mPullToRefreshView;
	/**
	 * 1-based page that screenShop requests next.
	 */
	int page = 1;
	int limit = 10;
	/**
	 * Total page count from the most recent list reply.
	 */
	int pageCount;
	String userId;
	/**
	 * Keeps the list's original right-view width, because initWidget sets it to 0 and edit mode
	 * must restore it.
	 */
	int rightWidth =0;
	/**
	 * Position of the row whose delete request is pending; the CheckFlag reply reads it.
	 */
	int deleteNum;
	@Override
	protected void initWidget() {
		setContentView(R.layout.my_collect_layout);
		mLinear = (LinearLayout) findViewById(R.id.screen_no_result_layout);
		editBtn = (Button)findViewById(R.id.head_collect);
		myListView = (SwipeListView) findViewById(R.id.MyListview);
		mPullToRefreshView = (pullToRefreshView) findViewById(R.id.main_pull_refresh_view);
		// The adapter receives myHandler so row deletes come back here, and it gets the right-view
		// width before that width is zeroed.
		msAdapter = new SpacialShopAdapter(this,shop_list,myListView.getRightViewWidth(),myHandler,myListView);
		myListView.setAdapter(msAdapter);
		rightWidth = myListView.getRightViewWidth();
		myListView.setRightViewWidth(0);
		mPullToRefreshView.setOnFooterRefreshListener(this);
		myListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// arg2 is the adapter position and is used directly as an index into shop_list.
				startActivity(new Intent(MyCollectAct.this, ShopDetailAct.class).putExtra("shopId", shop_list.get(arg2).id));
			}
		});
	}
	
	@Override
	public void onFooterRefresh(pullToRefreshView view) {
		mPullToRefreshView.postDelayed(new Runnable() {  
            @Override  
            public void run() {  
            	page++;
        		// This equals page > pageCount: with pageCount 3, page 3 still loads, but page 4
        		// disables load-more and sends no request.
        		if(page >= pageCount && (page != pageCount)){
        			mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
        		}
        		else{
        			screenShop();
        		}
        		mPullToRefreshView.onFooterRefreshComplete();  
            }  
        }, 1000);  
	}
	
	@Override
	public boolean handleMessage(Message msg) {
		dismissProgressDialog();
		switch (msg.what) {
		case 1:
			ShopEnity.ShopInfo mShopInfo = gson.fromJson(msg.obj.toString(),new TypeToken<ShopEnity.ShopInfo>() {}.getType());
			// Page 1 replaces the list contents, and later pages append to them.
			if(page == 1){
				shop_list.clear();
			}
			shop_list.addAll(mShopInfo.data.merchantList);
			pageCount = mShopInfo.data.pageCount;
			// A single-page result turns off footer loading; any other count turns it on.
			if(pageCount == 1){
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(false);
			}else{
				mPullToRefreshView.setEnablePullLoadMoreDataStatus(true);
			}
			// An empty list hides the list and edit button and shows the no-result layout instead.
			if(shop_list.size() == 0){
				mPullToRefreshView.setVisibility(View.GONE);
				mLinear.setVisibility(View.VISIBLE);
				editBtn.setVisibility(View.GONE);
			}else{
				mPullToRefreshView.setVisibility(View.VISIBLE);
				mLinear.setVisibility(View.GONE);
				editBtn.setVisibility(View.VISIBLE);
				msAdapter.notifyDataSetChanged();
			}
			break;
		case CheckFlag:
			ShopDetailAct.CollectIndex mCollectIndex = gson.fromJson(msg.obj.toString(), new TypeToken<ShopDetailAct.CollectIndex>(){}.getType());
			// child views are indexed from the first visible row, not from the adapter start
			View v = myListView.getChildAt(deleteNum - myListView.getFirstVisiblePosition());
			// With deleteNum 5 and first visible position 3, the row view taken is child 2.
			removeListItem(v, deleteNum);
			showShortToast(mCollectIndex.data.mes);
		default:
			break;
		}
		return super.handleMessage(msg);
	}
	/**
	 * 创建请求参数
	 */
	private void screenShop() {
		try {
			showProgressDialog("");
			JSONObject userIdObj = new JSONObject();
			userIdObj.put("userId", getStringFromSP("SP_OLD_NOBLE","SP_USERID"));
			userIdObj.put("userLongitude", getStringFromSP("SP_OLD_NOBLE","SP_LocationLon"));
			userIdObj.put("userLatitude", getStringFromSP("SP_OLD_NOBLE","SP_LocationLat"));
			JSONObject pagerObj = new JSONObject();
			pagerObj.put("page", page);
			pagerObj.put("limit", limit);
			// The sign is the MD5 of the data JSON followed by a constant string, so pager is not
			// covered by it.
			String objString = userIdObj.toString() + "YOUR_SIGN_SECRET";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", userIdObj);
			param.put("sign", strSigh);
			param.put("pager", pagerObj);
			param.put("token", getStringFromSP("SP_OLD_NOBLE","SP_TOKEN"));
			// The reply comes back through handler with what 1 and is handled in handleMessage.
			ThreadPoolUtils.execute(new JsonRunnable(this, handler,
					"https://api.collect.example/merchant.getStoreMerchant", new JSONObject(
							param).toString(), 1));
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	
	private void collectShopForNet(int position){
		try {
			JSONObject userIdObj = new JSONObject();
			userIdObj.put("userId", getStringFromSP("SP_OLD_NOBLE","SP_USERID"));
			userIdObj.put("merchantId",shop_list.get(position).id);
			HashMap<String, String> phoneInfo = new HashMap<String, String>();
			phoneInfo.put("userId", getStringFromSP("SP_OLD_NOBLE","SP_USERID"));
			userIdObj.put("merchantId",shop_list.get(position).id);
			JSONObject obj = new JSONObject(phoneInfo);
			// This sign is computed over a JSON object that holds only userId.
			String objString = obj.toString() + "YOUR_SIGN_SECRET";
			String strSigh = Common.toMD5(objString);
			HashMap<String, Object> param = new HashMap<String, Object>();
			param.put("appid", "YOUR_APP_ID");
			param.put("data", userIdObj);
			param.put("sign", strSigh);
			param.put("token", getStringFromSP("SP_OLD_NOBLE","SP_TOKEN"));
			showProgressDialog("");
			// The reply comes back tagged CheckFlag, so handleMessage removes the row at
			// deleteNum.
			ThreadPoolUtils.execute(new JsonRunnable(this, handler,"https://api.collect.example/merchant.storeMerchant", new JSONObject(param).toString(), CheckFlag));
		} catch (JSONException e) {
			e.printStackTrace();
		}
	}
	

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.head_left:
			finishActivity();
			break;
		case R.id.head_collect:
			// Leaving edit mode zeroes the delete area and sets the adapter back to its normal
			// state.
			if(!editBtnFlag){
				myListView.setRightViewWidth(0);
				editBtnFlag = true;
				editBtn.setText("编辑");
				msAdapter.setDeleteFlag(true,0);
				msAdapter.notifyDataSetChanged();
				myListView.setEnabled(true);
			}else{
				myListView.setRightViewWidth(rightWidth);
			editBtnFlag = false;
			editBtn.setText("完成");
			// The adapter receives the restored width so it can lay out the delete area on each
			// row.
			msAdapter.setDeleteFlag(false,myListView.getRightViewWidth());
			msAdapter.notifyDataSetChanged();
			myListView.setEnabled(false);
			}
			break;
		default:
			break;
		}
		
	}
	
	protected void removeListItem(View rowView, final int positon) {
		Animation animation = AnimationUtils.loadAnimation(rowView.getContext(),
				R.anim.delete_list_item);
		animation.setAnimationListener(new Animation.AnimationListener() {

			@Override
			public void onAnimationStart(Animation animation) {

			}

			@Override
			public void onAnimationRepeat(Animation animation) {

			}

			@Override
			public void onAnimationEnd(Animation animation) {
				// on our task list remove the deleted item
				shop_list.remove(positon);
				msAdapter.notifyDataSetChanged();
				animation.cancel();
				// Repeats the empty-state switch from handleMessage for when the last item is
				// deleted.
				if(shop_list.size() == 0){
					mPullToRefreshView.setVisibility(View.GONE);
					mLinear.setVisibility(View.VISIBLE);
					editBtn.setVisibility(View.GONE);
				}
			}
		});
		rowView.startAnimation(animation);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("MyCollectAct"); // 统计页面
		MobclickAgent.onResume(this); // 统计时长
		page = 1; // reloaded from the first page, which clears the list
		// Reloading on every resume refreshes the list after the user returns from ShopDetailAct.
		screenShop();
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("MyCollectAct"); // 保证 onPageEnd 在onPause
													// 之前调用,因为 onPause
													// 中会保存信息.
		MobclickAgent.onPause(this);
	}
	
	public Handler myHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			// arg2 carries the row position from the adapter; deleteNum is set right after the
			// request is queued and is read only when the reply is handled.
			collectShopForNet(msg.arg2);
			deleteNum = msg.arg2;
		};
	};

}
