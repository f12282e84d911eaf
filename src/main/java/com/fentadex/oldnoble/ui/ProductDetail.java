/*
 * Reuses the broadcast detail WebView screen, with the product title as its header.
 */
package com.fentadex.oldnoble.ui;

/**
 * 产品介绍:在 WebView 中打开 "url",与广播详情同一页面。
 */
public class ProductDetail extends BroadCastDetailAct {

	@Override
	protected String getHeadText() {
		return "产品介绍";
	}
}
