/*
 * Drives the RegistForFree screen under Robolectric against BackendStub by filling its four fields
 * and clicking the captcha and register buttons. Each test then checks the toasts, the next
 * started activity, the saved SharedPreferences and the user record BackendStub keeps. The captcha
 * code is read back with BackendStub.lastCaptcha, so a test can enter either the right code or one
 * it knows is wrong. Every test opens its own screen with the "key" extra set to "1". The start,
 * waitUntil, waitForStarted, waitForToast and lastToast helpers come from StubbedTest.
 */
package com.fentadex.oldnoble.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** RegistForFree's captcha countdown and user.register; Regist_Agreement (REGISTER) loads its url. */
public class RegistForFreeTest extends StubbedTest {

    /**
     * Each test assigns this before it calls fill or submitRefused, because both read it.
     */
    private RegistForFree regist;

    /**
     * All four fields are overwritten on every call, so a case sees exactly these values and
     * nothing left over from the case before; passing "" clears a field.
     */
    private void fill(String phone, String captcha, String pwd, String shop) {
        ((EditText) regist.findViewById(R.id.regist_phone)).setText(phone);
        ((EditText) regist.findViewById(R.id.regist_verfication)).setText(captcha);
        ((EditText) regist.findViewById(R.id.regist_pwd)).setText(pwd);
        ((EditText) regist.findViewById(R.id.regist_shop)).setText(shop);
    }

    /**
     * The toast is checked at once, without waiting, so this only suits refusals that are shown
     * during the click itself.
     */
    private void submitRefused(String toast) {
        regist.findViewById(R.id.regist_btn).performClick();
        assertEquals(toast, lastToast());
    }

    @Test
    public void captchaStartsCountdownAndRegisterStoresAccountAndOpensMain() {
        regist = start(RegistForFree.class, new Intent().putExtra("key", "1"));
        Button captchaBtn = (Button) regist.findViewById(R.id.getverfication_id);
        // Asking for a captcha needs only the phone, so the other three fields are left empty.
        fill("13900139000", "", "", "");
        captchaBtn.performClick();
        // The button being disabled shows that the countdown started; its text then ends with the
        // seconds-left suffix.
        waitUntil(() -> !captchaBtn.isEnabled());
        assertTrue(captchaBtn.getText().toString().endsWith("秒后重新获取"));
        // This is the code stored for this phone and the REGISTER type, which is the one the
        // register call must match.
        String captcha = BackendStub.lastCaptcha("13900139000", "REGISTER");

        // The shop field's "123" must come back as the user's agentCode, which is checked below.
        fill("13900139000", captcha, "abc123", "123");
        regist.findViewById(R.id.regist_btn).performClick();
        // waitForStarted waits for the screen to start its next activity, which must be Main after
        // a successful register.
        Intent main = waitForStarted(regist);
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals("注册成功。", lastToast());
        SharedPreferences sp = RuntimeEnvironment.getApplication()
                .getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE);
        // The user id the screen saved is used to fetch the server-side record, and that record's
        // token must equal the saved SP_TOKEN.
        JsonObject user = BackendStub.user(sp.getString("SP_USERID", ""));
        assertEquals("13900139000", user.get("account").getAsString());
        assertEquals("123", user.get("agentCode").getAsString());
        assertEquals(user.get("token").getAsString(), sp.getString("SP_TOKEN", ""));
        assertEquals("13900139000", sp.getString("SP_ACCOUNT", ""));

        // Sixty seconds of simulated main-looper time run the countdown out, so the button is
        // enabled again and shows the reset text.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(60));
        assertTrue(captchaBtn.isEnabled());
        assertEquals("重新获取验证码", captchaBtn.getText().toString());
    }

    @Test
    public void agreementLinkLoadsRegisterAgreementUrl() {
        regist = start(RegistForFree.class, new Intent().putExtra("key", "1"));
        regist.findViewById(R.id.regist_agreement).performClick();
        // getNextStartedActivity removes the intent it returns, so the intent is read once and
        // then passed to start to open Regist_Agreement.
        Intent next = shadowOf(regist).getNextStartedActivity();
        assertEquals("REGISTER", next.getStringExtra("agreement"));
        Regist_Agreement agreement = start(Regist_Agreement.class, next);
        WebView web = (WebView) agreement.findViewById(R.id.agreement_webview);
        // The WebView URL is loaded only after the agreement call returns, so the test waits for
        // it before comparing.
        waitUntil(() -> shadowOf(web).getLastLoadedUrl() != null);
        assertEquals("http://api.app.example/html/agreement_register.html", shadowOf(web).getLastLoadedUrl());
    }

    @Test
    public void inputChecksAndWrongCaptchaAreRefused() {
        regist = start(RegistForFree.class, new Intent().putExtra("key", "1"));
        // The captcha button checks for an empty phone first and then for the format; a ten-digit
        // number fails the format check.
        fill("", "", "", "");
        regist.findViewById(R.id.getverfication_id).performClick();
        assertEquals("手机号码不能为空", lastToast());
        fill("1390013900", "", "", "");
        regist.findViewById(R.id.getverfication_id).performClick();
        assertEquals("请输入正确的手机号码", lastToast());

        // Each register case passes every earlier check so that exactly one refusal fires: empty
        // phone, then a five-character password, then a 129 prefix, then a blank captcha, then a
        // two-character shop number.
        fill("", "", "123456", "");
        submitRefused("手机号码不能为空");
        fill("13900139000", "", "12345", "");
        submitRefused("密码长度请控制在6-20位。");
        fill("12900139000", "", "123456", "");
        submitRefused("请输入正确的手机号码");
        // A lone space counts as no captcha.
        fill("13900139000", " ", "123456", "");
        submitRefused("验证码不能为空");
        fill("13900139000", "111111", "123456", "12");
        submitRefused("服务商号不合法");
        // No REGISTER captcha exists yet for this number, which shows that none of the refused
        // submissions above requested one.
        assertNull(BackendStub.lastCaptcha("13900139000", "REGISTER"));

        regist.findViewById(R.id.getverfication_id).performClick();
        // Here the captcha request does reach the backend, so the test waits until a code is
        // stored.
        waitUntil(() -> BackendStub.lastCaptcha("13900139000", "REGISTER") != null);
        // The entered code is chosen to differ from the stored one (000001 when the stored code is
        // 000000, otherwise 000000), so the refusal comes from a mismatch and not from a missing
        // captcha.
        String wrong = BackendStub.lastCaptcha("13900139000", "REGISTER").equals("000000") ? "000001" : "000000";
        // An empty shop field passes the shop check, so the wrong captcha is the only fault in
        // this submission.
        fill("13900139000", wrong, "123456", "");
        regist.findViewById(R.id.regist_btn).performClick();
        // This refusal comes back from the backend after the click, so the test waits for the
        // toast instead of reading lastToast at once.
        waitForToast("验证码错误");
        // After a refusal the screen opens nothing and stays open.
        assertNull(shadowOf(regist).getNextStartedActivity());
        assertFalse(regist.isFinishing());
    }
}
