/*
 * Checks Main's home tab against the stubbed backend after a card is bound and a trade is
 * recorded. It waits for the balance to load, then reads the balance, the card count, the category
 * rows and the banners. It clicks each link to see which screen and extras it starts, and lets the
 * looper run to see the banner flow advance. Last it checks that the balance row and a category
 * row switch Main's pager to other tabs. The helpers read a TextView's text, or click a view and
 * return the next intent Main started.
 */
package com.fentadex.oldnoble.fragment;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.adapter.ViewFlow;
import com.fentadex.oldnoble.http.HttpConstant;
import com.fentadex.oldnoble.stub.BackendStub;
import com.fentadex.oldnoble.ui.CardManagerAct;
import com.fentadex.oldnoble.ui.MesAct;
import com.fentadex.oldnoble.ui.Setting;
import com.fentadex.oldnoble.ui.YiHaoDianAct;
import com.fentadex.oldnoble.userui.Main;
import com.google.gson.JsonObject;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

/** The home tab shows the user's balance, cards, banners and categories, and its links lead on. */
@Config(shadows = StubbedTest.CityGeocoder.class)
public class MainFragmentTest extends StubbedTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Returns null when the click started nothing, so a following getComponent call would throw.
     */
    private static Intent click(Main main, View root, int id) {
        root.findViewById(id).performClick();
        return shadowOf(main).getNextStartedActivity();
    }

    @Test
    public void homeShowsTheUserAndLinksOn() throws Exception {
        String userId = signIn("13800000008");
        JsonObject card = new JsonObject();
        card.addProperty("cardNo", "6228480000000001");
        card.addProperty("type", "YLYKT");
        // Binding one card before Main starts gives the card count 1 read below.
        post(HttpConstant.CardBind, card);
        // The trade's last figure, 150, reappears as the balance 150.0元.
        BackendStub.addTrade(userId, "超市", 500, 150);
        locateDevice(31.23, 121.47, "上海市");
        Main main = Robolectric.buildActivity(Main.class).setup().get();
        View home = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":" + Main.TAB_MAIN)
                .getView();
        // The balance text stays empty until the home data returns, so its length marks the load.
        waitUntil(() -> text(home, R.id.main_balance_txt1).length() > 0);

        assertEquals("150.0元", text(home, R.id.main_balance_txt1));
        assertEquals("1", text(home, R.id.main_onecard_txt));
        assertEquals("张", text(home, R.id.zhang_id1));
        assertEquals("添加银行卡", text(home, R.id.zhang_id2));
        LinearLayout rows = (LinearLayout) home.findViewById(R.id.main_linear);
        assertEquals(2, rows.getChildCount());
        assertEquals("养老金", text(rows.getChildAt(0), R.id.item_name));
        assertEquals("稳健养老", text(rows.getChildAt(0), R.id.item_account));
        assertEquals("养老服务", text(rows.getChildAt(1), R.id.item_name));

        // three banners, flowing on by themselves every 4.5 s; a banner opens its link
        ViewFlow flow = (ViewFlow) home.findViewById(R.id.viewflow);
        assertEquals(View.VISIBLE, home.findViewById(R.id.viewflowindic).getVisibility());
        // The flow's position starts at 3000, and one 4.5 s tick of looper time moves it to 3001;
        // the banner shown there opens banner_2.
        assertEquals(3000, flow.getSelectedItemPosition());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4500));
        assertEquals(3001, flow.getSelectedItemPosition());
        flow.getSelectedView().performClick();
        // The banner click starts through the application, not Main, so its intent is read from
        // the application's shadow.
        Intent banner = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals(YiHaoDianAct.class.getName(), banner.getComponent().getClassName());
        assertEquals("http://api.app.example/html/banner_2.html", banner.getStringExtra("url"));
        assertEquals("稳健养老计划", banner.getStringExtra("title"));

        assertEquals(MesAct.class.getName(), click(main, home, R.id.mes_layout).getComponent().getClassName());
        assertEquals(Setting.class.getName(), click(main, home, R.id.main_setting_btn1).getComponent().getClassName());
        Intent cards = click(main, home, R.id.main_bg_old);
        assertEquals(CardManagerAct.class.getName(), cards.getComponent().getClassName());
        // The two card areas differ only in cardStyle: "1" for main_bg_old, "2" for main_bg_other.
        assertEquals("1", cards.getStringExtra("cardStyle"));
        assertEquals("2", click(main, home, R.id.main_bg_other).getStringExtra("cardStyle"));
        Intent shop = click(main, home, R.id.yihaodian_layout);
        assertEquals(YiHaoDianAct.class.getName(), shop.getComponent().getClassName());
        // The shop link has the user id appended as its last query parameter.
        assertTrue(shop.getStringExtra("url").endsWith("&uid=" + userId));
        assertEquals("糯米团购", click(main, home, R.id.dianping_layout).getStringExtra("title"));

        // the balance row shows the Mine tab, a category row the Pension tab
        ViewPager pager = (ViewPager) main.findViewById(R.id.content);
        home.findViewById(R.id.main_balance_layout).performClick();
        assertEquals(Main.TAB_MINE, pager.getCurrentItem());
        rows.getChildAt(0).findViewById(R.id.main_layout).performClick();
        assertEquals(Main.TAB_PENSION, pager.getCurrentItem());
    }
}
