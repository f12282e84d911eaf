/*
 * Reopens the guide pages later. The enter button just closes this screen, skipping the
 * first-launch record and the login screen.
 */
package com.fentadex.oldnoble.ui;

import com.fentadex.oldnoble.userui.Guide_Activity;

/**
 * 新手引导(设置页打开):与引导页相同的页面,进入按钮和返回键都关闭本页。
 */
public class UserLader extends Guide_Activity {

    @Override
    protected void enter() {
        finishActivity();
    }
}
