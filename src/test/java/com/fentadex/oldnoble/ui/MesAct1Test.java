/*
 * Covers pushed messages and MesAct1. Messages delivered through PushAgent while Main is paused
 * are stored in tb_mes and counted in SharedPreferences, and the home tab's message flag appears
 * on resume. Each push also posts a notification whose intent opens MesAct1, which lists system
 * messages and broadcasts on two tabs and marks a broadcast read when it is opened. The second
 * test seeds the database directly and pages the broadcast tab by pull-up.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.view.View;
import android.widget.ListView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.adapter.MesEnity;
import com.fentadex.oldnoble.db.DatabaseService;
import com.fentadex.oldnoble.userui.Main;
import com.umeng.message.PushAgent;
import com.umeng.message.UMessage;

import java.time.Duration;
import java.util.List;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;

/** Pushed messages are stored in tb_mes and counted; their notification opens MesAct1, which lists them,
 *  a page more on pull-up, and marks a broadcast read. */
@Config(shadows = StubbedTest.CityGeocoder.class)
public class MesAct1Test extends StubbedTest {

    /**
     * Builds a push message whose title, text and URL all derive from id. The extras carry the id,
     * the type that selects the tab, and a time whose day of the month is 10 + id % 10; for
     * example, id 102 gives day 12.
     */
    private static UMessage pushed(int id, String type) {
        UMessage m = new UMessage();
        m.title = "标题" + id;
        m.text = "内容" + id;
        m.url = "http://api.app.example/html/broadcast_" + id + ".html";
        m.extra.put("id", String.valueOf(id));
        m.extra.put("type", type);
        m.extra.put("time", "2016-03-" + (10 + id % 10));
        return m;
    }

    @Test
    public void pushedMessagesAreCountedAndTheirNotificationOpensMesAct1() {
        signIn("13800000020");
        locateDevice(31.23, 121.47, "上海市");
        ActivityController<Main> controller = Robolectric.buildActivity(Main.class).setup();
        Main main = controller.get();
        // The fragment is found by the "android:switcher:<container id>:<position>" tag that
        // FragmentPagerAdapter gives its pages.
        View home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":" + Main.TAB_MAIN)
                .getView();
        assertEquals(View.GONE, home.findViewById(R.id.main_mes_flag).getVisibility());

        // The three messages arrive while Main is paused, so the flag shown after resume comes
        // from the refresh on resume.
        controller.pause();
        PushAgent push = PushAgent.getInstance(main);
        push.deliver(main, pushed(1, "APP_SYS"));
        push.deliver(main, pushed(101, "APP_BROAD"));
        push.deliver(main, pushed(102, "APP_BROAD"));
        controller.resume();
        assertEquals(View.VISIBLE, home.findViewById(R.id.main_mes_flag).getVisibility());
        SharedPreferences sp = main.getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE);
        // Only the two APP_BROAD messages count as broadcasts; the APP_SYS one is counted
        // separately.
        assertEquals(2, sp.getInt("spBroadcastMesNum", -1));

        List<Notification> shown = shadowOf((NotificationManager) main.getSystemService(Context.NOTIFICATION_SERVICE))
                .getAllNotifications();
        // Each delivered message posts its own notification, and the first one belongs to the
        // APP_SYS message with id 1.
        assertEquals(3, shown.size());
        Intent open = shadowOf(shown.get(0).contentIntent).getSavedIntent();
        assertEquals(MesAct1.class.getName(), open.getComponent().getClassName());
        MesAct1 mes = start(MesAct1.class, open);
        ListView system = (ListView) mes.findViewById(R.id.MyListview1);
        assertEquals(1, system.getAdapter().getCount());
        assertEquals("内容1", ((MesEnity) system.getAdapter().getItem(0)).text);
        // Opening MesAct1 resets the system message count to 0.
        assertEquals(0, sp.getInt("spSystemMesNum", -1));

        mes.findViewById(R.id.activity_group_radioButton2).performClick();
        ListView broadcasts = (ListView) mes.findViewById(R.id.MyListview2);
        assertEquals(2, broadcasts.getAdapter().getCount());
        // Advancing the looper lets the list lay out its rows before a row's views are read.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, broadcasts.getChildAt(0).findViewById(R.id.mes_has_read).getVisibility());
        // Opening the first broadcast, id 101, starts its page, lowers the broadcast count from 2
        // to 1 and hides the unread marker.
        clickItem(broadcasts, 0);
        assertEquals("http://api.app.example/html/broadcast_101.html",
                shadowOf(mes).getNextStartedActivity().getStringExtra("url"));
        assertEquals(1, sp.getInt("spBroadcastMesNum", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, broadcasts.getChildAt(0).findViewById(R.id.mes_has_read).getVisibility());
        DatabaseService db = new DatabaseService(main).open();
        // In the stored row, hasReadFlag has changed from the unread "1" to "2". Flag "1" selects
        // broadcasts, and the query reads page 1 with 10 rows per page.
        assertEquals("2", db.getAllMesInfoFromTb("1", 1, 10).get(0).getHasReadFlag());
        db.close();
    }

    @Test
    public void broadcastTabPagesPastAShortSystemList() {
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication()).open();
        for (int i = 1; i <= 3; i++) {
            db.insertMesInfo(stored(i, "2"));
        }
        for (int i = 101; i <= 125; i++) {
            db.insertMesInfo(stored(i, "1"));
        }
        db.close();

        MesAct1 mes = start(MesAct1.class, new Intent());
        mes.findViewById(R.id.activity_group_radioButton2).performClick();
        ListView broadcasts = (ListView) mes.findViewById(R.id.MyListview2);
        // Pages hold 10 rows, so the count goes 10, 20, 25. Each pull-up happens with the last row
        // selected, and the final pull-up at 25 loads nothing more.
        for (int shown : new int[] {10, 20, 25}) {
            assertEquals(shown, broadcasts.getAdapter().getCount());
            broadcasts.setSelection(shown - 1);
            pullUp(mes.findViewById(R.id.main_pull_refresh_view));
        }
        assertEquals(25, broadcasts.getAdapter().getCount());
    }

    /**
     * Flag "2" stores a system message and "1" a broadcast. Every stored message starts unread
     * with hasReadFlag "1".
     */
    private static MesEnity stored(int id, String flag) {
        MesEnity m = new MesEnity();
        m.setId(String.valueOf(id));
        m.setText("内容" + id);
        m.setFlag(flag);
        m.setHasReadFlag("1");
        return m;
    }
}
