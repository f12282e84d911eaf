/*
 * Clears MyApplication's static activityStack by reflection, starts AboutUs beneath Setting, and
 * writes an account into SP_OLD_NOBLE. The test then checks how Setting masks the stored name, ID
 * number and phone. opened() taps a row and reports either the class it started or, for an intent
 * without a component, its action and data. Tapping logout opens a popup whose button starts Login
 * and finishes both Setting and the activity beneath it.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.userui.Login;
import com.fentadex.oldnoble.userui.MyApplication;

import java.lang.reflect.Field;
import java.util.List;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Setting shows the stored account masked, its rows open their screens, logout returns to Login. */
public class SettingTest extends StubbedTest {

    private static String text(Setting setting, int id) {
        return ((TextView) setting.findViewById(id)).getText().toString();
    }

    /**
     * getComponent() is null for an implicit intent such as the call row's ACTION_CALL, so that
     * branch reports "action data", which is compared with the ACTION_CALL plus "tel:" plus
     * setting_tel string built in the test.
     */
    private static String opened(Setting setting, int row) {
        setting.findViewById(row).performClick();
        Intent next = shadowOf(setting).getNextStartedActivity();
        return next.getComponent() == null ? next.getAction() + " " + next.getData() : next.getComponent().getClassName();
    }

    @Test
    public void showsMaskedAccountRowsOpenTheirScreensAndLogoutClosesTheStack() throws Exception {
        // get(null) reads the field as a static; the cast to List is needed only for clear().
        Field stack = MyApplication.class.getDeclaredField("activityStack");
        stack.setAccessible(true);
        ((List<?>) stack.get(null)).clear(); // screens left open by earlier tests in this process
        AboutUs below = start(AboutUs.class, new Intent()); // stands for Main beneath Setting
        signIn("13800138000");
        // These are written after signIn, so if signIn stores any of these keys its values are
        // overwritten before Setting reads them.
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE).edit()
                .putString("SP_UserName", "张三丰").putString("SP_IdentityType", "SFZ")
                .putString("SP_IdentityNo", "110101199003074514").putString("SP_PHONE", "13800138000").commit();
        Setting setting = start(Setting.class, new Intent());
        // Masking keeps the first character of the name and stars the rest (张三丰 becomes 张**). The
        // 18-character ID keeps its first 3 and last 4 characters with 11 stars between them. The
        // 11-digit phone keeps 3 and 4 digits around 4 stars.
        assertEquals("张**", text(setting, R.id.setting_name));
        assertEquals("身份证", text(setting, R.id.setting_id_style));
        assertEquals("110***********4514", text(setting, R.id.setting_id_no));
        assertEquals("138****8000", text(setting, R.id.setting_phone));

        assertEquals(ChangeAvatar.class.getName(), opened(setting, R.id.setting_img_bg));
        assertEquals(ChangePwd.class.getName(), opened(setting, R.id.setting_linear_changePwd));
        // This row is not passed to opened() because its personInfo extra must be checked: it is
        // "setInfo" here, not the "agree" used when opening a product.
        setting.findViewById(R.id.setting_linear_perfectInformation).performClick();
        Intent info = shadowOf(setting).getNextStartedActivity();
        assertEquals(OpenAtOnce.class.getName(), info.getComponent().getClassName());
        assertEquals("setInfo", info.getStringExtra("personInfo"));
        assertEquals(AboutUs.class.getName(), opened(setting, R.id.setting_about));
        assertEquals(UserLader.class.getName(), opened(setting, R.id.setting_newuser_lader));
        assertEquals(Intent.ACTION_CALL + " tel:" + text(setting, R.id.setting_tel), opened(setting, R.id.setting_call));

        setting.findViewById(R.id.setting_out_btn).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        assertTrue(pop.isShowing());
        // The popup's confirm button performs the logout.
        pop.getContentView().findViewById(R.id.pop_out_btn).performClick();
        assertEquals(Login.class.getName(), shadowOf(setting).getNextStartedActivity().getComponent().getClassName());
        // Both activities finishing shows that logout ends every screen left open, not only
        // Setting.
        assertTrue(below.isFinishing());
        assertTrue(setting.isFinishing());
        assertFalse(pop.isShowing());
    }
}
