/*
 * Tests ChangePwd against the backend stub. A signed-in user's remembered password is written to
 * SP_PWD before the screen starts. Each test then either requests a MODIFY_PASSWORD SMS captcha
 * and submits a change, or walks the input checks in the order the screen applies them. The screen
 * and the mobile number are shared by the helpers.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.widget.Button;
import android.widget.EditText;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** ChangePwd gets a MODIFY_PASSWORD captcha and changes the password; its input checks refuse. */
public class ChangePwdTest extends StubbedTest {
    private static final String MOBILE = "13800138002";

    private ChangePwd screen;

    private SharedPreferences prefs() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE);
    }

    private void open(String remembered) {
        signIn(MOBILE);
        // commit() writes synchronously, so the value is in place before ChangePwd reads it when
        // it starts.
        prefs().edit().putString("SP_PWD", remembered).commit(); // as Login stores it ("" when not remembered)
        screen = start(ChangePwd.class, new Intent());
    }

    private void type(int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The field ids reuse registration names: regist_name holds the new password, regist_id the
     * repeat and regist_pwd the captcha. The toast is returned so each check's message can be
     * compared.
     */
    private String submit(String old, String pwd, String again, String captcha) {
        type(R.id.old_pwd, old);
        type(R.id.regist_name, pwd);
        type(R.id.regist_id, again);
        type(R.id.regist_pwd, captcha);
        screen.findViewById(R.id.regist_btn).performClick();
        return lastToast();
    }

    private void changeWithCaptcha() {
        type(R.id.regist_phone, MOBILE);
        Button getCaptcha = screen.findViewById(R.id.getverfication_id);
        getCaptcha.performClick();
        // The disabled button marks that the captcha request has completed, so the stub has a
        // captcha to read back.
        waitUntil(() -> !getCaptcha.isEnabled()); // the countdown starts once the captcha is sent
        String captcha = BackendStub.lastCaptcha(MOBILE, "MODIFY_PASSWORD");

        submit("123456", "654321", "654321", captcha);
        waitForToast("密码修改成功.");
        // The captcha can be read only once, so a second change would need a new one.
        assertNull(BackendStub.lastCaptcha(MOBILE, "MODIFY_PASSWORD")); // used up by the change
    }

    @Test
    public void changesThePasswordWithTheSmsCaptcha() {
        open("123456");
        changeWithCaptcha();
        // When the old password was remembered, the stored value is updated to the new one.
        assertEquals("654321", prefs().getString("SP_PWD", ""));
    }

    @Test
    public void changesAPasswordLoginDoesNotRemember() {
        open("");
        changeWithCaptcha(); // the backend checks the old password
        assertEquals("", prefs().getString("SP_PWD", ""));
    }

    @Test
    public void inputChecksRefuse() {
        open("123456");
        // An empty phone field gives the missing-phone message, and the five-digit "12345" gives
        // the wrong-format message.
        screen.findViewById(R.id.getverfication_id).performClick();
        assertEquals(screen.getString(R.string.regist_check_phone_null), lastToast());
        type(R.id.regist_phone, "12345");
        screen.findViewById(R.id.getverfication_id).performClick();
        assertEquals(screen.getString(R.string.regist_check_phone), lastToast());

        // Each submit fills just enough fields to pass the earlier checks, so it trips exactly the
        // next one. A wrong old password is caught against the SP_PWD value, and lengths of 5 and
        // 21 fall outside the allowed 6 to 20.
        assertEquals("请输入修改之前的密码。", submit("", "", "", ""));
        assertEquals("原始密码输入错误。", submit("111111", "", "", ""));
        assertEquals("请输入新密码。", submit("123456", "", "", ""));
        assertEquals("密码长度请控制在6-20位。", submit("123456", "12345", "", ""));
        assertEquals("密码长度请控制在6-20位。", submit("123456", "123456789012345678901", "", ""));
        assertEquals("请再次输入新密码。", submit("123456", "654321", "", ""));
        assertEquals("两次密码输入不匹配。", submit("123456", "654321", "654322", ""));
        assertEquals("请输入短信验证码。", submit("123456", "654321", "654321", ""));
    }
}
