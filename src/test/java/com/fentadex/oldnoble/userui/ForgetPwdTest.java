/*
 * Covers the forgotten-password path. ForgetPwd requests a FORGET_PASSWORD captcha for the typed
 * mobile, checks the typed code and opens SetNewPwd. SetNewPwd checks the two new passwords, posts
 * the reset and opens Login. The first test reads the real captcha from BackendStub and proves the
 * new password logs in; the second walks through the refusals in the order each screen checks
 * them.
 */
package com.fentadex.oldnoble.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.Button;
import android.widget.EditText;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;

import org.junit.Test;

/** ForgetPwd checks the FORGET_PASSWORD captcha and opens SetNewPwd, which posts user.password.forget. */
public class ForgetPwdTest extends StubbedTest {

    private static void type(android.app.Activity screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * The toast is read right after the tap, so every refusal here is shown without a wait; a null
     * next intent shows the screen stayed.
     */
    private static void refused(android.app.Activity screen, int button, String toast) {
        screen.findViewById(button).performClick();
        assertEquals(toast, lastToast());
        assertNull(shadowOf(screen).getNextStartedActivity());
    }

    /**
     * The captcha button turning disabled is taken as the sign the code was requested, so
     * BackendStub.lastCaptcha has a value only after this returns.
     */
    private static ForgetPwd forgetWithCaptcha(String mobile) {
        ForgetPwd forget = start(ForgetPwd.class, new Intent());
        type(forget, R.id.regist_phone, mobile);
        Button captchaBtn = (Button) forget.findViewById(R.id.getverfication_id);
        captchaBtn.performClick();
        waitUntil(() -> !captchaBtn.isEnabled());
        return forget;
    }

    @Test
    public void captchaThenEqualNewPasswordsResetItAndOpenLogin() {
        BackendStub.addUser("13700137000", "123456");
        ForgetPwd forget = forgetWithCaptcha("13700137000");
        type(forget, R.id.regist_verfication, BackendStub.lastCaptcha("13700137000", "FORGET_PASSWORD"));
        // The captcha check and the start of SetNewPwd happen without a wait, because the next
        // intent is read right away.
        forget.findViewById(R.id.regist_btn).performClick();
        Intent next = shadowOf(forget).getNextStartedActivity();
        assertEquals(SetNewPwd.class.getName(), next.getComponent().getClassName());

        SetNewPwd setNew = start(SetNewPwd.class, next);
        type(setNew, R.id.forget_first_pwd, "654321");
        type(setNew, R.id.forget_second_pwd, "654321");
        setNew.findViewById(R.id.regist_btn).performClick();
        // The reset goes to the backend, so the start of Login is awaited before the toast is
        // read.
        assertEquals(Login.class.getName(), waitForStarted(setNew).getComponent().getClassName());
        assertEquals("密码重置成功。", lastToast());

        Login login = start(Login.class, new Intent());
        type(login, R.id.login_user, "13700137000");
        type(login, R.id.login_pwd, "654321");
        login.findViewById(R.id.login_btn).performClick();
        // Reaching Main with the new password proves the backend changed the password.
        assertEquals(Main.class.getName(), waitForStarted(login).getComponent().getClassName());
    }

    @Test
    public void forgetPwdAndSetNewPwdRefuseBadInput() {
        ForgetPwd forget = start(ForgetPwd.class, new Intent());
        // With an empty phone, both the captcha button and submit give the same toast.
        refused(forget, R.id.getverfication_id, "手机号码不能为空");
        refused(forget, R.id.regist_btn, "手机号码不能为空");
        // An 11-digit number starting with 2 fails the format check, while the number typed next,
        // starting with 1, passes it.
        type(forget, R.id.regist_phone, "23700137000");
        refused(forget, R.id.regist_btn, "请输入正确的手机号码");
        type(forget, R.id.regist_phone, "13700137000");
        refused(forget, R.id.regist_btn, "验证码不能为空");
        type(forget, R.id.regist_verfication, "123456");
        // No captcha has been requested yet, so any code is refused.
        refused(forget, R.id.regist_btn, "输入的验证码错误");

        BackendStub.addUser("13700137000", "123456");
        forget = forgetWithCaptcha("13700137000");
        String captcha = BackendStub.lastCaptcha("13700137000", "FORGET_PASSWORD");
        // This picks a code that surely differs from the real one: 000001 if the captcha is
        // 000000, otherwise 000000.
        type(forget, R.id.regist_verfication, captcha.equals("000000") ? "000001" : "000000");
        // head_rignt runs the same check as regist_btn.
        refused(forget, R.id.head_rignt, "输入的验证码错误");

        // SetNewPwd is started directly with the phoneNo and captcha extras, so its checks run
        // without going through ForgetPwd.
        SetNewPwd setNew = start(SetNewPwd.class,
                new Intent().putExtra("phoneNo", "13700137000").putExtra("captcha", captcha));
        refused(setNew, R.id.regist_btn, "请输入新密码");
        type(setNew, R.id.forget_first_pwd, "12345");
        // 12345 has 5 characters, below the 6–20 range.
        refused(setNew, R.id.regist_btn, "密码长度请控制在6-20位。");
        type(setNew, R.id.forget_first_pwd, "654321");
        // head_rignt submits too; once the first password is valid, the next check is the empty
        // second one.
        refused(setNew, R.id.head_rignt, "请再次输入新密码");
        type(setNew, R.id.forget_second_pwd, "654322");
        refused(setNew, R.id.regist_btn, "两次输入的密码不一致");
        // None of the refused attempts requested a new captcha, so the last one is unchanged.
        assertTrue(captcha.equals(BackendStub.lastCaptcha("13700137000", "FORGET_PASSWORD")));
    }
}
