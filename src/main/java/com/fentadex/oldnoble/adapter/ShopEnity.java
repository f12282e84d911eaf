/*
 * Plain data holders for a shop listing: ShopInfo wraps a ShopIndex, which carries commercial
 * entries, a page count, the current city and the merchant list that ShopAdapter renders. All
 * inner classes are non-static, so creating one needs an enclosing instance, e.g. new
 * ShopEnity().new MerchantInfo().
 */
package com.fentadex.oldnoble.adapter;

import java.util.Date;
import java.util.List;

public class ShopEnity {

	public class ShopInfo {
		public ShopIndex data;
	}

	public class ShopIndex {
		public List<CommercialInfo> commList;
		public int pageCount;
		public String currentCityName;
		public String currentCityId;
		public List<MerchantInfo> merchantList;
	}

	public class CommercialInfo {
		public String name;
		public String status;
		public int level;
		public int id;
		public String ctripTitle;
		public String picIdentification;
		public Date create_time;
		public String picUrl;
	}

	/**
	 * Every field here is a String, including numeric-looking ones such as distance, rebate and
	 * coordinates, so they are shown or parsed by the caller.
	 */
	public class MerchantInfo {
		public String navPic;
		public String contactPhone;
		public String shortDis;
		public String latitude;
		public String id;
		public String feature;
		public String distance;
		public String rate;
		public String streetAddress;
		public String longitude;
		public String name;
		public String busiTime;
		public String rebate;
	}
}
