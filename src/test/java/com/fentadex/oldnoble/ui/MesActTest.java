/*
 * Opens MesAct for a signed-in user and checks the system message list and its share button. It
 * then switches to the broadcast tab, opens the first broadcast in BroadCastDetailAct and checks
 * the URL its WebView loaded. The lists come from the backend stub, so each read waits for the
 * adapter count.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.ListView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** MesAct lists the system messages and the broadcasts; a broadcast opens its page, a message shares. */
public class MesActTest extends StubbedTest {

    @Test
    public void listsMessagesAndBroadcasts() {
        signIn("13800000018");
        // A preset count of 3 shows that opening MesAct resets spSystemMesNum to 0, as the next
        // assertion checks.
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE).edit()
                .putInt("spSystemMesNum", 3).commit();
        MesAct mes = start(MesAct.class, new Intent());
        assertEquals(0, mes.getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE).getInt("spSystemMesNum", -1));
        ListView system = (ListView) mes.findViewById(R.id.MyListview1);
        waitUntil(() -> system.getAdapter().getCount() == 3);
        // The idle lets the ListView create its row views, so getChildAt(0) is not null.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        View first = system.getChildAt(0);
        assertEquals("3月12日凌晨2点至4点系统维护，期间暂停转入。", ((TextView) first.findViewById(R.id.mes_text)).getText().toString());
        first.findViewById(R.id.mes_share).performClick();
        // The share screen is started through the application context, so it is read from the
        // application shadow, not the activity's.
        Intent share = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(ShareActDialog.class.getName(), share.getComponent().getClassName());
        // The share row passes shareFlag 2; the default 0 would mean the extra was missing.
        assertEquals(2, share.getIntExtra("shareFlag", 0));

        mes.findViewById(R.id.activity_group_radioButton2).performClick();
        ListView broadcasts = (ListView) mes.findViewById(R.id.MyListview2);
        waitUntil(() -> broadcasts.getAdapter().getCount() == 2);
        assertEquals(View.VISIBLE, broadcasts.getVisibility());
        // Switching tabs shows the broadcast list and hides the system list.
        assertEquals(View.GONE, system.getVisibility());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, broadcasts.getChildAt(0).findViewById(R.id.mes_has_read).getVisibility());
        clickItem(broadcasts, 0);
        Intent open = shadowOf(mes).getNextStartedActivity();
        assertEquals("http://api.app.example/html/broadcast_2.html", open.getStringExtra("url"));
        // The detail screen is started with the same intent, so its WebView must load the URL from
        // the url extra.
        BroadCastDetailAct detail = start(BroadCastDetailAct.class, open);
        assertEquals("http://api.app.example/html/broadcast_2.html",
                shadowOf((WebView) detail.findViewById(R.id.agreement_webview)).getLastLoadedUrl());
    }
}
