/*
 * launch builds the splash screen, advances the main looper 800 ms so its delayed start fires, and
 * returns the class name of the screen it opened. The test launches twice in one process. The
 * first launch must reach the guide. After the guide's open button is clicked, the second launch
 * must reach Login, so whatever the first run records has to persist between the two.
 */
package com.fentadex.oldnoble;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;

import com.fentadex.oldnoble.userui.Guide_Activity;
import com.fentadex.oldnoble.userui.Login;
import com.fentadex.oldnoble.userui.SplashScreenActivity;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** The README's start: the launcher leads to the guide on a first run, to Login after. */
public class LaunchTest extends StubbedTest {

    private String launch() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(800));
        Intent next = shadowOf(splash).getNextStartedActivity();
        if (next == null) {
            // A start made through the application context is recorded on the application's
            // shadow, not the activity's, so both are checked.
            next = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        }
        String screen = next.getComponent().getClassName();
        System.out.println("launched: " + screen);
        return screen;
    }

    @Test
    public void firstRunShowsGuideThenLogin() {
        assertEquals(Guide_Activity.class.getName(), launch());
        Guide_Activity guide = Robolectric.buildActivity(Guide_Activity.class).setup().get();
        guide.findViewById(R.id.open).performClick();
        assertEquals(Login.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        assertEquals(Login.class.getName(), launch());
    }
}
