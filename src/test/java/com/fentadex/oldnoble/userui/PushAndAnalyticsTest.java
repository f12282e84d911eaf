/*
 * Builds Login through an ActivityController so its lifecycle can be driven, then inspects its
 * PushAgent. The agent must be enabled and registered once setup() returns, and bound to the
 * signed-in user through a private aliases map read by reflection. A tap on the free-registration
 * link and a pause/resume cycle then check that the analytics calls made alongside them do not
 * stop the screen's own work.
 */
package com.fentadex.oldnoble.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.umeng.message.PushAgent;

import java.lang.reflect.Field;
import java.util.Map;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;

/** A screen's start turns push on, Login binds the stored user as alias, analytics leave the flow alone. */
public class PushAndAnalyticsTest extends StubbedTest {

    @Test
    public void loginRegistersPushWithTheUserAliasAndAnalyticsLeaveTheFlow() throws Exception {
        String userId = signIn("13800138006");
        // setup() runs create, start and resume, so push is already on when the asserts read it.
        ActivityController<Login> controller = Robolectric.buildActivity(Login.class).setup();
        Login login = controller.get();
        assertTrue(login.mPushAgent.isEnabled());
        assertTrue(login.mPushAgent.isRegistered());
        Field field = PushAgent.class.getDeclaredField("aliases");
        field.setAccessible(true);
        // The map is read by reflection and polled with waitUntil, because the alias may be set
        // after setup() returns.
        Map<?, ?> aliases = (Map<?, ?>) field.get(login.mPushAgent);
        waitUntil(() -> userId.equals(aliases.get("SINA_WEIBO")));

        login.findViewById(R.id.login_regist_free).performClick(); // MobclickAgent.onEvent, then the start
        Intent next = shadowOf(login).getNextStartedActivity();
        assertEquals(RegistForFree.class.getName(), next.getComponent().getClassName());
        // Login passes key "1" to RegistForFree.
        assertEquals("1", next.getStringExtra("key"));
        controller.pause().resume(); // onPageEnd / onPause, onPageStart / onResume
        // Login stays open through the pause and resume.
        assertFalse(login.isFinishing());
    }
}
