/*
 * Only forwards setListViewHeightBasedOnChildren to Common, so any change in behavior belongs in
 * Common.
 */
package com.fentadex.oldnoble.http;

import android.widget.ListView;

import com.fentadex.oldnoble.util.Common;

public class JsonParse {

    /** 按子项高度设置 ListView 的高度（与 Common 的同一实现） */
    public static void setListViewHeightBasedOnChildren(ListView listView) {
        Common.setListViewHeightBasedOnChildren(listView);
    }
}
