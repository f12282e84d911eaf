/*
 * One product card: the constructor inflates product_item_widget into this LinearLayout and keeps
 * its views. Callers set the name and amount through the setters, load the icon through the
 * application's shared image loader, and choose the visible action with setVisible. The icon,
 * kaitongTxt and touBaoBtn are public so callers can attach click handlers to them directly.
 */
package com.fentadex.oldnoble.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.userui.MyApplication;

/**
 * 养老产品画廊中的一项（product_item_widget）：图标、名称、资产，以及“开通”和“投保”按钮。
 */
public class ProductItemWidget extends LinearLayout {
    public ImageView logoImg;
    public TextView kaitongTxt;
    public Button touBaoBtn;
    private TextView nameTxt, qtyTxt;

    /** type：调用方都传 1，此处不区分 */
    public ProductItemWidget(Context context, int type) {
        super(context);
        LayoutInflater.from(context).inflate(R.layout.product_item_widget, this, true);
        logoImg = (ImageView) findViewById(R.id.product_img);
        nameTxt = (TextView) findViewById(R.id.product_name);
        qtyTxt = (TextView) findViewById(R.id.product_qty);
        kaitongTxt = (TextView) findViewById(R.id.product_kaitong);
        touBaoBtn = (Button) findViewById(R.id.product_toubao);
    }

    public void setNameTxt(String name) {
        nameTxt.setText(name);
    }

    public void setQtyTxt(CharSequence qty) {
        qtyTxt.setText(qty);
    }

    public void setLogoImg(String url) {
        // MyApplication.iLoader is a static used here with no check, so it must be set up before
        // any card loads an icon.
        MyApplication.iLoader.displayImage(url, logoImg);
    }

    /**
     * 0：已开通，显示投保按钮；1：可开通，显示开通按钮；2：两者都不显示。
     */
    public void setVisible(int state) {
        // Each view tests its own state, so any value besides 0 and 1, not only 2, hides both
        // actions.
        touBaoBtn.setVisibility(state == 0 ? View.VISIBLE : View.GONE);
        kaitongTxt.setVisibility(state == 1 ? View.VISIBLE : View.GONE);
    }
}
