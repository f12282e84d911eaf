/*
 * Base for app tests run under Robolectric. BackendStub starts before each test and stops after
 * it, once the app's own threads have ended and the pool has no task running; the test then fails
 * if any call reached BackendStub over plain HTTP. waitUntil alternates idling the main looper
 * with short sleeps so answers from pool threads get delivered. signIn and post talk to
 * BackendStub the way the app does, and locateDevice with CityGeocoder supplies a position and
 * city.
 */
package com.fentadex.oldnoble;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.location.Address;
import android.location.Geocoder;
import android.location.Location;
import android.location.LocationManager;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AbsListView;

import com.fentadex.oldnoble.http.HttpRequest;
import com.fentadex.oldnoble.http.ThreadPoolUtils;
import com.fentadex.oldnoble.stub.BackendStub;
import com.fentadex.oldnoble.userui.MyApplication;
import com.google.gson.JsonObject;
import com.google.gson.JsonParser;

import java.io.IOException;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Locale;
import java.util.concurrent.CyclicBarrier;
import java.util.concurrent.TimeUnit;
import java.util.function.BooleanSupplier;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowToast;

/** Runs each test under Robolectric with the backend stand-in up; helpers to wait for the app's answers. */
@RunWith(RobolectricTestRunner.class)
public abstract class StubbedTest {

    @Before
    public void startBackend() {
        BackendStub.start();
    }

    /** Lets the app's own threads (CommercialFragment's location wait) and its requests still running (all five
     *  pool threads free) end before the stand-in goes: a late request would reach the next test's screens.
     *  Every backend call goes over https. */
    @After
    public void stopBackend() throws Exception {
        // Joins every live thread whose class name starts with the app's package prefix, up to 10
        // s each; pool workers are left to the barrier below.
        for (Thread t : Thread.getAllStackTraces().keySet()) {
            if (t.getClass().getName().startsWith("com.fentadex.")) {
                t.join(10000);
            }
        }
        // The barrier has six parties: five tasks plus this thread. It trips only when five pool
        // threads run these tasks at once, which with five threads means every earlier request has
        // finished.
        CyclicBarrier idle = new CyclicBarrier(6);
        for (int i = 0; i < 5; i++) {
            ThreadPoolUtils.execute(() -> {
                try {
                    idle.await();
                } catch (Exception e) {
                    // the test's wait below failed
                }
            });
        }
        // If a request holds a thread past 20 s, await throws and the test fails; the waiting
        // tasks then see a broken barrier and end.
        idle.await(20, TimeUnit.SECONDS);
        BackendStub.stop();
        // This is checked after stopping, so late calls from this test are counted too.
        assertEquals("calls sent in plain HTTP", Collections.emptySet(), BackendStub.cleartextCalls());
    }

    /** Idles the main looper until the condition holds: the app's requests run on pool threads. */
    protected static void waitUntil(BooleanSupplier condition) {
        // The 20 s deadline is wall-clock time, because idle() runs only tasks already due and
        // never advances the looper's clock.
        long end = System.currentTimeMillis() + 20000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                fail("timed out waiting");
            }
            shadowOf(Looper.getMainLooper()).idle();
            try {
                // The sleep gives pool threads time to post their answers before the next check.
                Thread.sleep(20);
            } catch (InterruptedException e) {
                Thread.currentThread().interrupt();
            }
        }
    }

    protected static String lastToast() {
        return ShadowToast.getTextOfLatestToast();
    }

    protected static void waitForToast(String text) {
        waitUntil(() -> text.equals(lastToast()));
    }

    protected static Intent waitForStarted(Activity activity) {
        Intent[] next = new Intent[1];
        // getNextStartedActivity consumes the intent it returns, so the array keeps the one found
        // by the successful check.
        waitUntil(() -> (next[0] = shadowOf(activity).getNextStartedActivity()) != null);
        return next[0];
    }

    /** Registers a user on the stand-in and stores the session the way Login does. */
    protected static String signIn(String mobile) {
        // Every user gets the password 123456. The id BackendStub returns keys both the stored
        // session and the token lookup.
        String userId = BackendStub.addUser(mobile, "123456");
        JsonObject user = BackendStub.user(userId);
        // commit writes synchronously, so a screen started right afterwards reads the session.
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE).edit()
                .putString("SP_USERID", userId).putString("SP_TOKEN", user.get("token").getAsString())
                .putString("SP_ACCOUNT", mobile).commit();
        return userId;
    }

    protected static <T extends Activity> T start(Class<T> screen, Intent intent) {
        return Robolectric.buildActivity(screen, intent.setClass(RuntimeEnvironment.getApplication(), screen))
                .setup().get();
    }

    /** Clicks a list or grid row as a tap would (on its view when it is laid out). */
    protected static void clickItem(AbsListView list, int position) {
        // The index among laid-out children is the position minus the first visible one, e.g.
        // position 7 with 5 first visible is child 2.
        list.performItemClick(list.getChildAt(position - list.getFirstVisiblePosition()), position,
                list.getItemIdAtPosition(position));
    }

    /** Drags a finger up over a pull-to-refresh view and lets go; then runs its delayed load. */
    protected static void pullUp(View view) {
        // Idling first gives the view its laid-out size before its width and height are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        int x = view.getWidth() / 2, y = view.getHeight() - 10;
        long t = SystemClock.uptimeMillis();
        view.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, x, y, 0));
        for (int i = 1; i <= 10; i++) {
            // Ten steps of 40 px take the finger 400 px up over 100 ms, passing the touch slop on
            // the very first step.
            view.dispatchTouchEvent(MotionEvent.obtain(t, t + i * 10, MotionEvent.ACTION_MOVE, x, y - i * 40, 0));
        }
        view.dispatchTouchEvent(MotionEvent.obtain(t, t + 110, MotionEvent.ACTION_UP, x, y - 400, 0));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    /** Posts a call with the stored token the way the app does (HttpRequest.doPost); returns the answer's data. */
    protected static JsonObject post(String url, JsonObject data) throws IOException {
        JsonObject body = new JsonObject();
        body.addProperty("appid", "YOUR_APP_ID");
        body.add("data", data);
        body.addProperty("token", RuntimeEnvironment.getApplication()
                .getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE).getString("SP_TOKEN", ""));
        JsonObject answer = JsonParser.parseString(HttpRequest.doPost(url, body.toString())).getAsJsonObject();
        // Any retCode other than 0000 fails the test with the whole answer as the message.
        if (!"0000".equals(answer.get("retCode").getAsString())) {
            fail(answer.toString());
        }
        return answer.getAsJsonObject("data");
    }

    /** Gives the device a GPS fix in city (read by the location stand-in; the test needs
     *  {@code @Config(shadows = StubbedTest.CityGeocoder.class)}), MyApplication's location fields as at launch. */
    protected static void locateDevice(double lat, double lon, String city) {
        Location fix = new Location(LocationManager.GPS_PROVIDER);
        fix.setLatitude(lat);
        fix.setLongitude(lon);
        shadowOf((LocationManager) RuntimeEnvironment.getApplication().getSystemService(Context.LOCATION_SERVICE))
                .setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
        // A static on CityGeocoder, so the city stays for later tests in the same process until it
        // is set again.
        CityGeocoder.city = city;
        MyApplication.lat = 0;
        MyApplication.lon = 0;
        MyApplication.city = "";
        MyApplication.isAvaiLocate = "ENABLE";
    }

    /** Geocoder answering every place with the city locateDevice gave. */
    @Implements(Geocoder.class)
    public static class CityGeocoder {
        static volatile String city;

        @Implementation
        protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
            List<Address> found = new ArrayList<Address>();
            // With no city set, the geocoder returns an empty list, as it does for a place it
            // cannot name.
            if (city != null) {
                Address address = new Address(Locale.CHINA);
                address.setLocality(city);
                found.add(address);
            }
            return found;
        }
    }
}
