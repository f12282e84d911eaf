/*
 * Lets the user pick a city from the database table, with a search box that filters the list as
 * the user types. initWidget loads every city into cityList and copies them into the static
 * cityList1. filterData always searches cityList1 and swaps the matches into cityList, which the
 * adapter displays. A tap returns the chosen row's name and id to the caller as the result.
 */
package com.fentadex.oldnoble.ui;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.adapter.CityEnity.CityDBInfo;
import com.fentadex.oldnoble.db.DatabaseService;
import com.fentadex.oldnoble.fragment.CommercialFragment;
import com.fentadex.oldnoble.userui.BaseActivity;
import com.fentadex.oldnoble.util.Common;
import com.fentadex.oldnoble.widget.CharacterParser;
import com.fentadex.oldnoble.widget.ClearEditText;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class ScreenCity_Act extends BaseActivity implements OnClickListener {
	/**
	 * Full, unfiltered city list; filterData reads only this, so clearing the search restores
	 * every city.
	 */
	static List<CityDBInfo> cityList1 = new ArrayList<CityDBInfo>();
	private CharacterParser characterParser;
	Intent intent = new Intent();
	/**
	 * Rows currently shown; replaced by each filterData call.
	 */
	List<CityDBInfo> cityList = new ArrayList<CityDBInfo>();
	CityAdapter mCityAdapter;
	ListView mListView;
	TextView gpsText;
	DatabaseService db;

	@SuppressLint("NewApi")
	@Override
	protected void initWidget() {
		setContentView(R.layout.screen_city_layout);
		((TextView) this.findViewById(R.id.text_location_id))
				.setOnClickListener(this);

		db = new DatabaseService(this);
		characterParser = CharacterParser.getInstance();
		db.open();
		cityList = db.getAllCityInfoFromTb();
		// Cleared before filling so a second initWidget does not double the entries in the static
		// list.
		cityList1.clear();
		cityList1.addAll(cityList);
		db.close();

		mListView = (ListView) findViewById(R.id.myListView);
		gpsText = (TextView) findViewById(R.id.gps_city_name);
		// The city name passed in by the caller under "gpsCity" is shown as is.
		gpsText.setText(getIntent().getStringExtra("gpsCity"));
		mCityAdapter = new CityAdapter();
		mListView.setAdapter(mCityAdapter);

		mClearEditText = (ClearEditText) findViewById(R.id.relative_check_shop);
		/**
		 * 根据输入框输入值的改变来过滤搜索
		 */
		mClearEditText.addTextChangedListener(new TextWatcher() {

			@Override
			public void onTextChanged(CharSequence s, int start, int before,
					int count) {
				Log.e("到底有没有进来", "到底有没有进来" + cityList1.size());
				// 当输入框里面的值为空，更新为原来的列表，否则为过滤数据列表
				filterData(s.toString());
			}

			@Override
			public void beforeTextChanged(CharSequence s, int start, int count,
					int after) {
			}

			@Override
			public void afterTextChanged(Editable s) {
			}
		});
		Common.setListViewHeightBasedOnChildren(mListView);

		mListView.setOnItemClickListener(new OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {

				// arg2 indexes the filtered cityList, so the returned city is the one shown on the
				// tapped row.
				intent.putExtra("name", cityList.get(arg2).name);
				intent.putExtra("id", cityList.get(arg2).id);
				// The result carries the picked city's name and id under CommercialFragment.ResultCode.
				setResult(CommercialFragment.ResultCode, intent);
				finishActivity();

			}
		});
	}

	private ClearEditText mClearEditText;

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.text_location_id:
			finishActivity();
			break;
		}
	}

	/**
	 * 根据输入框中的值来过滤数据并更新ListView
	 * 
	 * @param filterStr
	 */
	private void filterData(String filterStr) {
		List<CityDBInfo> filterDateList = new ArrayList<CityDBInfo>();

		// An empty search shows every city again.
		if (TextUtils.isEmpty(filterStr)) {
			filterDateList.clear();
			filterDateList.addAll(cityList1);
		} else {
			filterDateList.clear();
			for (CityDBInfo cityInfo : cityList1) {
				// 相当于数据适配器里面的Item
				String name = cityInfo.getName();
				// A city matches if its name contains the text, or if getSpelling of the name
				// starts with the lowercased text.
				if (name.indexOf(filterStr.toString()) != -1
						|| characterParser.getSpelling(name).startsWith(
								filterStr.toString().toLowerCase())) {
					filterDateList.add(cityInfo);
				}
			}
		}
		// The old list object is emptied, then cityList points at the new list, which is what
		// getCount and getView read.
		cityList.clear();
		cityList = filterDateList;
		mCityAdapter.notifyDataSetChanged();
	}

	/**
	 * Reads the field cityList on each call, so it follows whatever filterData last assigned.
	 */
	private class CityAdapter extends BaseAdapter {

		@Override
		public int getCount() {
			return cityList.size();

		}

		@Override
		public Object getItem(int position) {
			return cityList.get(position);
		}

		@Override
		public long getItemId(int position) {

			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view = getLayoutInflater().inflate(R.layout.city_text_item,
					null);
			TextView nameText = (TextView) view.findViewById(R.id.item_name);
			nameText.setText(cityList.get(position).name);
			return view;
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onPageStart("ScreenCity_Act");
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		MobclickAgent.onPageEnd("ScreenCity_Act");
		MobclickAgent.onPause(this);
	}
}
