package com.fentadex.oldnoble.util;

import android.content.Context;
import android.os.CountDownTimer;
import android.widget.Button;

/** 获取验证码按钮的倒计时：计时中按钮不可点并显示剩余秒数，结束后恢复 */
public class TimeCount extends CountDownTimer {
    private Button btn;

    public TimeCount(long millisInFuture, long countDownInterval, Button btn, Context context) {
        super(millisInFuture, countDownInterval);
        this.btn = btn;
    }

    @Override
    public void onTick(long millisUntilFinished) {
        btn.setEnabled(false);
        btn.setText(millisUntilFinished / 1000 + "秒后重新获取");
    }

    @Override
    public void onFinish() {
        btn.setText("重新获取验证码");
        btn.setEnabled(true);
    }
}
