package com.fentadex.oldnoble.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.MyApplication;

/**
 * 首页的产品类别一行（main_item）：图标、类别名、默认产品名、资产；linear 是可点击的整行。
 */
public class MainWidget extends LinearLayout {
    public LinearLayout linear;
    private TextView nameTxt, accountTxt, qtyTxt;
    private ImageView logoImg;

    public MainWidget(Context context) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.main_item, this, true);
        linear = (LinearLayout) findViewById(R.id.main_layout);
        nameTxt = (TextView) findViewById(R.id.item_name);
        accountTxt = (TextView) findViewById(R.id.item_account);
        qtyTxt = (TextView) findViewById(R.id.item_qty);
        logoImg = (ImageView) findViewById(R.id.item_img);
    }

    public void setNameTxt(String name) {
        nameTxt.setText(name);
    }

    public void setAccountTxt(String account) {
        accountTxt.setText(account);
    }

    public void setQtyTxt(String qty) {
        qtyTxt.setText(qty);
    }

    public void setLogoImg(String url) {
        MyApplication.iLoader.displayImage(url, logoImg);
    }
}
