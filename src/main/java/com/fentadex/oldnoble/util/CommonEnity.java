/*
 * Declares public-field holder types in which allData wraps a Data alongside retCode and sign.
 */
package com.fentadex.oldnoble.util;

/**
 * 通用实体
 */
public class CommonEnity {

	public class allData {
		public Data data;

		public String retCode;
		public String sign;
	}

	public class Data {

		public  String captcha;

	}
}
