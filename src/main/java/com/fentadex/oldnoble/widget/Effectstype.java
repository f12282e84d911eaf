package com.fentadex.oldnoble.widget;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;

/**
 * NiftyDialogBuilder 显示时播放的效果，每种给出作用在对话框根视图上的动画。
 */
public enum Effectstype {
    /** 淡入 */
    Fadein {
        @Override
        protected Animator createAnimator(View target) {
            return ObjectAnimator.ofFloat(target, "alpha", 0f, 1f);
        }
    };

    protected abstract Animator createAnimator(View target);

    /** 在 duration 毫秒内播放的动画 */
    public Animator getAnimator(View target, long duration) {
        Animator animator = createAnimator(target);
        animator.setDuration(duration);
        return animator;
    }
}
