package com.fentadex.oldnoble.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * NiftyDialogBuilder 显示时在对话框根视图上播放的效果。
 */
public enum Effectstype {
    /** 淡入 */
    Fadein;

    /** 在 duration 毫秒内播放的动画 */
    public Animator getAnimator(View target, long duration) {
        return ObjectAnimator.ofFloat(target, "alpha", 0f, 1f).setDuration(duration);
    }
}
