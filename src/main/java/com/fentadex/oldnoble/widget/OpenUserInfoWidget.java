/*
 * A row view that inflates open_item into itself and keeps its two text views, so both setters
 * work on any instance once the constructor has run.
 */
package com.fentadex.oldnoble.widget;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.oldnoble.R;

/**
 * 开通确认页的一行信息（open_item）：左边项目名，右边内容。
 */
public class OpenUserInfoWidget extends LinearLayout {
    private TextView nameTxt, accountTxt;

    public OpenUserInfoWidget(Context context) {
        super(context);
        // Passing this as root with attachToRoot true puts the inflated views inside this widget,
        // which is why the findViewById calls below find them.
        LayoutInflater.from(context).inflate(R.layout.open_item, this, true);
        nameTxt = (TextView) findViewById(R.id.open_item_text1);
        accountTxt = (TextView) findViewById(R.id.open_item_text2);
    }

    public void setNameTxt(String name) {
        nameTxt.setText(name);
    }

    public void setAccountTxt(String account) {
        accountTxt.setText(account);
    }
}
