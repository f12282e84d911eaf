package com.fentadex.oldnoble.widget;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.oldnoble.R;

/**
 * 带显示效果的对话框（dialog_layout）：标题、可选图标、内容、两个按钮。
 * 用 getInstance 取得，链式设置后 show()；显示时在 withDuration 毫秒内播放 withEffect 的效果。
 */
public class NiftyDialogBuilder extends Dialog implements DialogInterface.OnShowListener {
    private static NiftyDialogBuilder instance;
    private static Context tmpContext;

    private Effectstype type = null;
    private int mDuration = 700;
    private LinearLayout mLinearLayoutView;
    private TextView mTitle;
    private TextView mMessage;
    private ImageView mIcon;
    private Button mButton1;
    private Button mButton2;

    public NiftyDialogBuilder(Context context) {
        super(context);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        View mDialogView = LayoutInflater.from(context).inflate(R.layout.dialog_layout, null);
        mLinearLayoutView = (LinearLayout) mDialogView.findViewById(R.id.parentPanel);
        mTitle = (TextView) mDialogView.findViewById(R.id.alertTitle);
        mMessage = (TextView) mDialogView.findViewById(R.id.message);
        mIcon = (ImageView) mDialogView.findViewById(R.id.icon);
        mButton1 = (Button) mDialogView.findViewById(R.id.button1);
        mButton2 = (Button) mDialogView.findViewById(R.id.button2);
        setContentView(mDialogView);
        getWindow().setBackgroundDrawable(new ColorDrawable(0x00000000));
        setOnShowListener(this);
    }

    /** 同一个 Context 复用同一个对话框 */
    public static NiftyDialogBuilder getInstance(Context context) {
        if (instance == null || !context.equals(tmpContext)) {
            instance = new NiftyDialogBuilder(context);
            tmpContext = context;
        }
        return instance;
    }

    public NiftyDialogBuilder withTitle(CharSequence title) {
        mTitle.setText(title);
        return this;
    }

    public NiftyDialogBuilder withMessage(CharSequence msg) {
        mMessage.setText(msg);
        return this;
    }

    /** 没有图标时传 null */
    public NiftyDialogBuilder withIcon(Drawable icon) {
        mIcon.setImageDrawable(icon);
        mIcon.setVisibility(icon == null ? View.GONE : View.VISIBLE);
        return this;
    }

    public NiftyDialogBuilder withDuration(int duration) {
        this.mDuration = duration;
        return this;
    }

    public NiftyDialogBuilder withEffect(Effectstype type) {
        this.type = type;
        return this;
    }

    public NiftyDialogBuilder withButton1Text(CharSequence text) {
        mButton1.setVisibility(View.VISIBLE);
        mButton1.setText(text);
        return this;
    }

    public NiftyDialogBuilder withButton2Text(CharSequence text) {
        mButton2.setVisibility(View.VISIBLE);
        mButton2.setText(text);
        return this;
    }

    public NiftyDialogBuilder setButton1Click(View.OnClickListener click) {
        mButton1.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder setButton2Click(View.OnClickListener click) {
        mButton2.setOnClickListener(click);
        return this;
    }

    public NiftyDialogBuilder isCancelableOnTouchOutside(boolean cancelable) {
        setCanceledOnTouchOutside(cancelable);
        return this;
    }

    @Override
    public void onShow(DialogInterface dialogInterface) {
        if (type == null) {
            type = Effectstype.Fadein;
        }
        type.getAnimator(mLinearLayoutView, mDuration).start();
    }
}
