/*
 * Feeds a list in which each row shows two product slots, with each slot's image picked by that
 * slot's enabled flag. getView stamps both images with a tag and writes the same tag into the
 * row's ProductEnity. ProductOnClick later compares the clicked view's tag against the entities to
 * find the slot. An enabled slot opens BalanceDetail with that slot's id and name, and a disabled
 * one shows a long not-yet-available toast. The Context and list are held by reference, and
 * getView modifies the list's entities.
 */
package com.fentadex.oldnoble.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.ui.BalanceDetail;
import com.fentadex.oldnoble.userui.MyApplication;
import com.fentadex.oldnoble.util.HelpClass;
import com.fentadex.oldnoble.util.ProductEnity;
import com.fentadex.oldnoble.util.ToastUtil;

import java.util.ArrayList;

public class MyProductAdapter extends BaseAdapter {
	private Context context;
	private ArrayList<ProductEnity> list;
	private Intent intent;
	ImageView itemImg1,itemImg2;
	TextView itemTxt1,itemTxt2;
	
	public MyProductAdapter(Context context,ArrayList<ProductEnity> list){
		this.context=context;
		this.list=list;
	}

	public int getCount() {
		return list.size()==0?0:list.size();
	}

	public Object getItem(int position) {
		// An empty list gives null instead of an exception; otherwise an out-of-range position
		// still throws from ArrayList.get.
		return list.size()==0?null:list.get(position);
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		// A new row is inflated on every call and convertView is not reused, so tags and click
		// listeners are always attached to fresh views.
		View view=LayoutInflater.from(context).inflate(R.layout.myproduct_item, null);
		TextView itemTxt1=(TextView)view.findViewById(R.id.product_item_txt1);
		TextView itemTxt2=(TextView)view.findViewById(R.id.product_item_txt2);
		ImageView itemImg1=(ImageView)view.findViewById(R.id.product_item_img1);
		ImageView itemImg2=(ImageView)view.findViewById(R.id.product_item_img2);
		if(list.get(position).isEnable1()){
			MyApplication.iLoader.displayImage(list.get(position).getImg11(),itemImg1);
		}else{
			MyApplication.iLoader.displayImage(list.get(position).getImg12(),itemImg1);
		}
		
		if(list.get(position).isEnable2()){
			MyApplication.iLoader.displayImage(list.get(position).getImg21(),itemImg2);
		}else{
			MyApplication.iLoader.displayImage(list.get(position).getImg22(),itemImg2);
		}
		
		// The slot digit 1 or 2 is appended last, so the two images of one row get different tags.
		// The entity must receive identical strings below, because onClick matches them with
		// equals.
		itemImg1.setTag(HelpClass.ProductTagFirst+position+"1");
		itemImg2.setTag(HelpClass.ProductTagFirst+position+"2");
		
			itemImg2.setFocusable(true);
			itemImg1.setFocusable(true);
		
		list.get(position).setImgTag1(HelpClass.ProductTagFirst+position+"1");
		list.get(position).setImgTag2(HelpClass.ProductTagFirst+position+"2");
		itemImg2.setOnClickListener(new ProductOnClick());
		itemImg1.setOnClickListener(new ProductOnClick());
		return view;
	}

	public class ProductOnClick implements View.OnClickListener{

		public void onClick(View v) {
			// The scan does not stop at a match, so every entity whose tag equals the clicked one
			// is handled. Entities whose rows were never drawn still have null tags and cannot
			// match.
			for(int i=0;i<list.size();i++){
				if(v.getTag().equals(list.get(i).getImgTag1())){
					if(list.get(i).isEnable1()){
						intent=new Intent(context,BalanceDetail.class);
						intent.putExtra("productId", list.get(i).getId1()+"");
						intent.putExtra("name", list.get(i).getName1());
						context.startActivity(intent);
					}else{
						ToastUtil.showLongToast(context, "暂未开通，敬请期待！");
					}
				}else if(v.getTag().equals(list.get(i).getImgTag2())){
					if(list.get(i).isEnable2()){
						intent=new Intent(context,BalanceDetail.class);
						intent.putExtra("productId", list.get(i).getId2()+"");
						intent.putExtra("name", list.get(i).getName2());
						context.startActivity(intent);
					}else{
						ToastUtil.showLongToast(context, "暂未开通，敬请期待！");
					}
				}
			}
		}
		
	}
}
