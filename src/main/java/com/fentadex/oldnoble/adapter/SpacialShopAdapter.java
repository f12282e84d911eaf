/*
 * Binds a list of merchant records to swipeable rows of a SwipeListView. Each row has a left part
 * showing the shop's picture, name, distance, feature text, rebate percent and phone, and a right
 * part of width mRightWidth. Rows are recycled through a ViewHolder kept as the view's tag.
 * Tapping the right part asks the list to hide it and, when a Handler was given, sends a message
 * with the row position 600 ms later. Tapping the delete layout asks the list to reveal that row's
 * right part, and setDeleteFlag decides whether both parts are shown at all.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.MyApplication;
import com.fentadex.oldnoble.widget.SwipeListView;

import java.util.List;

public class SpacialShopAdapter extends BaseAdapter{

	/**
	 * Width in pixels given to every row's right part, as LayoutParams take it; set once in the
	 * constructor.
	 */
	int mRightWidth = 0;
	Context context;
	Handler handler;
	/**
	 * When true, getView hides each row's delete layout and right part; when false it shows them.
	 */
	boolean flag = true;
	SwipeListView listview;
	List<ShopEnity.MerchantInfo> shop_list;
	public SpacialShopAdapter(Context context,List<ShopEnity.MerchantInfo> shop_list,int rightWidth,Handler handler,SwipeListView listview){
		this.listview = listview;
		this.handler = handler;
		this.context = context;
		this.shop_list = shop_list;
		this.mRightWidth = rightWidth;
	}
	
	/**
	 * Rows built or rebound by later getView calls follow the new flag; rows already on screen
	 * keep their state until they are rebound.
	 */
	public void setDeleteFlag(boolean flag,int RightWidth){
		this.flag = flag;
	}
	
	@Override
	public int getCount() {
		return shop_list.size();
	}

	@Override
	public Object getItem(int position) {
		return shop_list.get(position);
	}

	@Override
	public long getItemId(int position) {
		// Ids are list positions, so an item's id changes when items before it are added or
		// removed.
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vv = convertView;
		ViewHolder mViewHolder;
		// A new row is inflated and its views are looked up once; a recycled row takes them from
		// its tag instead.
		if(vv == null){
			mViewHolder = new ViewHolder();
			vv = LayoutInflater.from(context).inflate(R.layout.spacial_shop_item_layout, null);
			mViewHolder.nameText = (TextView)vv.findViewById(R.id.shop_item_name);
			mViewHolder.distanceText = (TextView)vv.findViewById(R.id.shop_item_distance);
			mViewHolder.headImage = (ImageView)vv.findViewById(R.id.shop_item_img);
			mViewHolder.introduceText = (TextView)vv.findViewById(R.id.shop_item_introduce);
			mViewHolder.quShiText = (TextView)vv.findViewById(R.id.shop_item_qushi);
			mViewHolder.telText = (TextView)vv.findViewById(R.id.shop_item_tel);
			mViewHolder.deleteReletive = (RelativeLayout)vv.findViewById(R.id.delete_btn_layout);
			mViewHolder.deleteReletive.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// the row's position now: a recycled view shows another row than the one it was made for
					listview.showRight(listview.getChildAt(listview.getPositionForView(v) - listview.getFirstVisiblePosition()));
				}
			});
			mViewHolder.itemLeft = (LinearLayout) vv.findViewById(R.id.item_left);
			mViewHolder.itemRight = (RelativeLayout) vv.findViewById(R.id.item_right);
			mViewHolder.itemRight.setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					// Read at tap time, so it names the row this recycled view shows now.
					int shown = listview.getPositionForView(v);
					listview.hiddenRight(listview.mPreItemView);
					if(handler != null){
						// The handler gets arg1 0 and arg2 the tapped position 600 ms later, after
						// hiddenRight has been called on the list's previously opened row.
						Message msg = handler.obtainMessage();
						msg.arg1 = 0;
						msg.arg2 = shown;
						handler.sendMessageDelayed(msg, 600);
					}
				}
			});
			vv.setTag(mViewHolder);
		}else{
			mViewHolder = (ViewHolder)vv.getTag();
		}
		// Clears any horizontal scroll left on a recycled row, so it starts unswiped and shows its
		// left edge.
		vv.scrollTo(0, 0);
		// The left part fills the row, while the right part gets exactly mRightWidth.
		LinearLayout.LayoutParams lp1 = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mViewHolder.itemLeft.setLayoutParams(lp1);
		LinearLayout.LayoutParams lp2 = new LinearLayout.LayoutParams(mRightWidth,
				LinearLayout.LayoutParams.MATCH_PARENT);
		mViewHolder.itemRight.setLayoutParams(lp2);
		if(flag){
			mViewHolder.deleteReletive.setVisibility(View.GONE);
			mViewHolder.itemRight.setVisibility(View.GONE);
		}else{
			mViewHolder.deleteReletive.setVisibility(View.VISIBLE);
			mViewHolder.itemRight.setVisibility(View.VISIBLE);
		}
		MyApplication.iLoader.displayImage(shop_list.get(position).navPic, mViewHolder.headImage);
		mViewHolder.nameText.setText(shop_list.get(position).name);
		mViewHolder.distanceText.setText(shop_list.get(position).distance);
		mViewHolder.introduceText.setText(shop_list.get(position).feature);
		// Adds a percent sign to the rebate, so 15 is shown as "15%".
		mViewHolder.quShiText.setText(shop_list.get(position).rebate+"%");
		mViewHolder.telText.setText(shop_list.get(position).contactPhone);
		return vv;
	}

	
/**
 * Holds a row's child views so that rebinding skips findViewById.
 */
private class ViewHolder{
		
		private LinearLayout itemLeft;
		private RelativeLayout itemRight;
		private RelativeLayout deleteReletive;
		
		ImageView headImage;
		TextView nameText,distanceText,introduceText,quShiText,telText;
	}
}
