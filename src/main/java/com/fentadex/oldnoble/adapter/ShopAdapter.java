/*
 * Binds MerchantInfo records to rows of shop_item_layout, showing picture, name, distance, feature
 * text, rebate and phone. Rows are recycled through a ViewHolder kept in each row's tag, so views
 * are looked up only once per inflated row.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.MyApplication;

import java.util.List;

public class ShopAdapter extends BaseAdapter {
	Context context;
	List<ShopEnity.MerchantInfo> shop_list;

	public ShopAdapter(Context context, List<ShopEnity.MerchantInfo> shop_list) {
		this.context = context;
		this.shop_list = shop_list;
	}

	public int getCount() {
		return shop_list.size();
	}

	public Object getItem(int position) {
		return shop_list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder mViewHodler;
		// A null convertView means a new row: it is inflated, its six child views are cached in a
		// holder, and the holder is stored as the tag. A recycled row must come from this adapter,
		// or the cast of its tag fails.
		if (convertView == null) {
			mViewHodler=new ViewHolder();
			convertView=LayoutInflater.from(context).inflate(R.layout.shop_item_layout, null);
			mViewHodler.nameText=(TextView)convertView.findViewById(R.id.shop_item_name);
			mViewHodler.distanceText=(TextView)convertView.findViewById(R.id.shop_item_distance);
			mViewHodler.headImage=(ImageView)convertView.findViewById(R.id.shop_item_img);
			mViewHodler.introduceText=(TextView)convertView.findViewById(R.id.shop_item_introduce);
			mViewHodler.quShiText=(TextView)convertView.findViewById(R.id.shop_item_qushi);
			mViewHodler.telText=(TextView)convertView.findViewById(R.id.shop_item_tel);
			convertView.setTag(mViewHodler);
		}else{
			mViewHodler=(ViewHolder)convertView.getTag();
		}
		// Every field is rewritten on each call, so a recycled row never keeps text or an image
		// from its previous position.
		MyApplication.iLoader.displayImage(shop_list.get(position).navPic, mViewHodler.headImage);
		mViewHodler.nameText.setText(shop_list.get(position).name);
		mViewHodler.distanceText.setText(shop_list.get(position).distance);
		mViewHodler.introduceText.setText(shop_list.get(position).feature);
		// The rebate string gets a percent sign, e.g. "8" shows as "8%"; a null rebate shows as
		// "null%".
		mViewHodler.quShiText.setText(shop_list.get(position).rebate+"%");
		mViewHodler.telText.setText(shop_list.get(position).contactPhone);
		return convertView;
	}

	/**
	 * Caches the row's child views so binding skips findViewById after the first inflation.
	 */
	private class ViewHolder {
		TextView nameText;
		TextView distanceText;
		ImageView headImage;
		TextView introduceText;
		TextView quShiText;
		TextView telText;
	}
}
