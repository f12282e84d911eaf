/*
 * A Dialog subclass that only passes its Context to Dialog and adds no behaviour.
 */
package com.fentadex.oldnoble.widget;

import android.app.Dialog;
import android.content.Context;

/**
 * UpdateVersion 只把它用作字段类型，从不创建。
 */
public class NiftyDialogBuilder1 extends Dialog {

    public NiftyDialogBuilder1(Context context) {
        super(context);
    }
}
