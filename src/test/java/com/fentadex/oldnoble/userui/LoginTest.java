/*
 * Drives Login against BackendStub. With a registered account, the session lands in SP_OLD_NOBLE,
 * Main opens and Login finishes. A wrong password shows the backend's message and leaves no
 * session. With the backend stopped the request fails, and with no active network the tap is
 * refused with its own message. logIn() starts a fresh Login, fills both fields and taps
 * login_btn, returning the screen for the caller to check.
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
import android.net.ConnectivityManager;
import android.widget.EditText;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** Login posts user.login and opens Main with the session stored; a wrong password, a failed request and
 *  no network are refused with their messages. */
public class LoginTest extends StubbedTest {

    private static SharedPreferences sp() {
        return RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE);
    }

    private static Login logIn(String account, String password) {
        Login login = start(Login.class, new Intent());
        ((EditText) login.findViewById(R.id.login_user)).setText(account);
        ((EditText) login.findViewById(R.id.login_pwd)).setText(password);
        login.findViewById(R.id.login_btn).performClick();
        return login;
    }

    @Test
    public void rightPasswordStoresSessionAndOpensMain() {
        String userId = BackendStub.addUser("13800138000", "123456");
        Login login = start(Login.class, new Intent());
        // Each tap toggles SP_REMEMBER_PWD; the opposite defaults in the two reads make each
        // assert fail if the key is missing.
        login.findViewById(R.id.login_remember_pwd).performClick();
        assertTrue(sp().getBoolean("SP_REMEMBER_PWD", false));
        login.findViewById(R.id.login_remember_pwd).performClick();
        assertFalse(sp().getBoolean("SP_REMEMBER_PWD", true));

        login = logIn("13800138000", "123456");
        // Login goes through the backend, so the start of Main is awaited.
        Intent main = waitForStarted(login);
        assertEquals(Main.class.getName(), main.getComponent().getClassName());
        assertEquals(userId, sp().getString("SP_USERID", ""));
        // SP_TOKEN must equal the token BackendStub holds for this user.
        assertEquals(BackendStub.user(userId).get("token").getAsString(), sp().getString("SP_TOKEN", ""));
        assertEquals("13800138000", sp().getString("SP_ACCOUNT", ""));
        // The password is stored as typed.
        assertEquals("123456", sp().getString("SP_PWD", ""));
        assertTrue(login.isFinishing());
    }

    @Test
    public void wrongPasswordShowsBackendMessageAndStays() {
        BackendStub.addUser("13800138000", "123456");
        Login login = logIn("13800138000", "654321");
        waitForToast("用户名或密码错误");
        assertNull(shadowOf(login).getNextStartedActivity());
        assertFalse(login.isFinishing());
        // Nothing is stored on failure, so SP_USERID is absent and reads as the default "".
        assertEquals("", sp().getString("SP_USERID", ""));
    }

    @Test
    public void failedRequestAndNoNetworkShowTheirMessages() {
        // With the backend stopped, every request fails, including the version check the screen
        // sends, hence two toasts.
        BackendStub.stop();
        Login login = logIn("13800138000", "123456");
        waitUntil(() -> ShadowToast.shownToastCount() == 2); // the version check and the login both fail
        assertEquals("请求失败!", lastToast());
        // With no active network, the next tap is refused with its own toast and nothing starts.
        shadowOf((ConnectivityManager) login.getSystemService(Context.CONNECTIVITY_SERVICE)).setActiveNetworkInfo(null);
        login.findViewById(R.id.login_btn).performClick();
        waitForToast("当前没有网络!");
        assertNull(shadowOf(login).getNextStartedActivity());
    }
}
