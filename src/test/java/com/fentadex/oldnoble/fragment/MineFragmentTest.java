/*
 * Checks the mine tab's balance and its paged trade history. Twelve trades are recorded in the
 * stub and the tab is opened. Each pull-up on the refresh view adds a page, until a toast says
 * there is nothing more. Trades come back newest first, so 商户12 heads the list and 商户1 ends it.
 */
package com.fentadex.oldnoble.fragment;

import static org.junit.Assert.assertEquals;

import android.content.Intent;
import android.view.View;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.fentadex.oldnoble.userui.Main;

import org.junit.Test;
import org.robolectric.annotation.Config;

/** The mine tab shows the balance and the trade history, a page more on each pull-up until the last. */
@Config(shadows = StubbedTest.CityGeocoder.class)
public class MineFragmentTest extends StubbedTest {

    @Test
    public void showsBalanceAndPagesTradeHistory() {
        String userId = signIn("13800000017");
        // Twelve trades of 1.5 each give the balance 18.0, and with ten rows per page they fill
        // two pages: 10, then 2.
        for (int i = 1; i <= 12; i++) {
            BackendStub.addTrade(userId, "商户" + i, 30, 1.5);
        }
        locateDevice(39.9219, 116.4605, "北京市");
        Main main = start(Main.class, new Intent());
        ((RadioGroup) main.findViewById(R.id.tabs)).getChildAt(Main.TAB_MINE).performClick();
        View tab = main.getSupportFragmentManager()
                .findFragmentByTag("android:switcher:" + R.id.content + ":" + Main.TAB_MINE).getView();
        ListView trades = (ListView) tab.findViewById(R.id.MyListview);
        waitUntil(() -> trades.getAdapter().getCount() == 10);
        assertEquals("18.0", ((TextView) tab.findViewById(R.id.my_balance_num)).getText().toString());
        assertEquals("商户12", ((MineFragment.UserAccountHisList) trades.getAdapter().getItem(0)).getTrader());

        View pull = tab.findViewById(R.id.main_pull_refresh_view);
        pullUp(pull);
        waitUntil(() -> trades.getAdapter().getCount() == 12);
        assertEquals("商户1", ((MineFragment.UserAccountHisList) trades.getAdapter().getItem(11)).getTrader());
        // A third pull-up finds no further page: the list keeps twelve rows and a toast reports
        // it.
        pullUp(pull);
        assertEquals("没有更多交易记录。", lastToast());
        assertEquals(12, trades.getAdapter().getCount());
    }
}
