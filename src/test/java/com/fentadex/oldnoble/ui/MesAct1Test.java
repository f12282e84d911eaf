package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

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

import java.time.Duration;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Job 15: MesAct1 lists the messages stored in tb_mes, a page more on pull-up, and marks a broadcast read. */
public class MesAct1Test extends StubbedTest {

    private static MesEnity message(int id, String flag) {
        MesEnity m = new MesEnity();
        m.setId(String.valueOf(id));
        m.setTitle("标题" + id);
        m.setText("内容" + id);
        m.setTime("2016-03-" + (10 + id % 10));
        m.setFlag(flag);
        m.setHasReadFlag("1");
        m.setUrl("http://api.app.example/html/broadcast_" + id + ".html");
        return m;
    }

    @Test
    public void listsStoredMessagesPagesAndMarksBroadcastRead() {
        DatabaseService db = new DatabaseService(RuntimeEnvironment.getApplication()).open();
        for (int i = 1; i <= 12; i++) {
            db.insertMesInfo(message(i, "2"));
        }
        db.insertMesInfo(message(101, "1"));
        db.insertMesInfo(message(102, "1"));
        db.close();
        SharedPreferences sp = RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE);
        sp.edit().putInt("spBroadcastMesNum", 2).commit();

        MesAct1 mes = start(MesAct1.class, new Intent());
        ListView system = (ListView) mes.findViewById(R.id.MyListview1);
        assertEquals(10, system.getAdapter().getCount());
        system.setSelection(9);
        pullUp(mes.findViewById(R.id.main_pull_refresh_view));
        assertEquals(12, system.getAdapter().getCount());

        mes.findViewById(R.id.activity_group_radioButton2).performClick();
        ListView broadcasts = (ListView) mes.findViewById(R.id.MyListview2);
        assertEquals(2, broadcasts.getAdapter().getCount());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.VISIBLE, broadcasts.getChildAt(0).findViewById(R.id.mes_has_read).getVisibility());
        clickItem(broadcasts, 0);
        assertEquals("http://api.app.example/html/broadcast_101.html",
                shadowOf(mes).getNextStartedActivity().getStringExtra("url"));
        assertEquals(1, sp.getInt("spBroadcastMesNum", -1));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        assertEquals(View.GONE, broadcasts.getChildAt(0).findViewById(R.id.mes_has_read).getVisibility());
        db.open();
        assertEquals("2", db.getAllMesInfoFromTb("1", 1, 10).get(0).getHasReadFlag());
        db.close();
    }
}
