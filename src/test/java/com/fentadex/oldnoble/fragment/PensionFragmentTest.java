/*
 * Checks the pension tab and BalanceDetail against the stubbed backend after the user opens
 * product 1, records a trade and deposits 30 into the held product. It waits for the product
 * gallery, reads the selected product's title, yield and records, then picks the second product
 * and follows its brief and open-button links. The open button also stores that product's id in
 * shared preferences. Last it starts BalanceDetail for product 1 and checks that the deposit
 * button passes the held product's user id and name to KaiTongAct. The started helper asserts the
 * next activity's class and returns its url extra.
 */
package com.fentadex.oldnoble.fragment;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.fentadex.oldnoble.ui.BalanceDetail;
import com.fentadex.oldnoble.ui.KaiTongAct;
import com.fentadex.oldnoble.ui.ProductDetail;
import com.fentadex.oldnoble.userui.Main;
import com.fentadex.oldnoble.userui.Regist_Agreement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;

/** The pension tab and BalanceDetail show a category's products; picking one switches the details. */
@Config(shadows = StubbedTest.CityGeocoder.class)
public class PensionFragmentTest extends StubbedTest {

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /**
     * Throws NullPointerException when no activity was started.
     */
    private static String started(android.app.Activity screen, Class<?> expected) {
        Intent next = shadowOf(screen).getNextStartedActivity();
        assertEquals(expected.getName(), next.getComponent().getClassName());
        return next.getStringExtra("url");
    }

    @Test
    public void productsFillTheTabAndDetailAndLeadToOpenAndDeposit() throws Exception {
        String userId = signIn("13800000009");
        JsonObject open = new JsonObject();
        open.addProperty("productId", "1");
        post("https://api.sample-service.example/useProduct", open);
        // Opening product 1 creates a holding; its userProductId is read from the stub's user
        // record, so the deposit and the final check use the same id.
        long held = BackendStub.user(userId).getAsJsonArray("holdings").get(0).getAsJsonObject().get("userProductId")
                .getAsLong();
        BackendStub.addTrade(userId, "超市", 500, 150);
        JsonObject insure = new JsonObject();
        insure.addProperty("userProductId", String.valueOf(held));
        insure.addProperty("amount", "30");
        // This deposit of 30 is what the first gallery card and the single record row show as
        // 30.00.
        post("https://api.service.example/userProduct.insure", insure);
        locateDevice(31.23, 121.47, "上海市");

        Main main = Robolectric.buildActivity(Main.class).setup().get();
        ((RadioGroup) main.findViewById(R.id.tabs)).getChildAt(Main.TAB_PENSION).performClick();
        Fragment tab = main.getSupportFragmentManager().findFragmentByTag("android:switcher:" + R.id.content + ":" + Main.TAB_PENSION);
        LinearLayout gallery = (LinearLayout) tab.getView().findViewById(R.id.mygallery);
        // The gallery fills asynchronously, so the test waits for three product cards.
        waitUntil(() -> gallery.getChildCount() == 3);
        View pension = tab.getView();
        assertEquals("稳健养老计划", text(pension, R.id.home_menu_title_textview1));
        assertEquals("七日年化收益率", text(pension, R.id.balance_name1));
        assertEquals("4.50%", text(pension, R.id.balance_qty1));
        assertEquals("30.00", text(gallery.getChildAt(0), R.id.product_qty));
        ListView records = (ListView) pension.findViewById(R.id.balance_list);
        assertEquals(1, records.getAdapter().getCount());
        assertEquals("30.00", text(records.getAdapter().getView(0, null, records), R.id.balance_item_text2));

        // picking the second product shows its details; its brief row and its open button lead on
        gallery.getChildAt(1).findViewById(R.id.product_img).performClick();
        assertEquals("进取养老计划", text(pension, R.id.home_menu_title_textview1));
        assertEquals("6.80%", text(pension, R.id.balance_qty1));
        assertEquals("适合长期持有的养老金计划，收益较高，有一定波动。", text(pension, R.id.balance_intrduce_text));
        pension.findViewById(R.id.balance_detail_introduce_text).performClick();
        assertEquals("http://api.app.example/html/product_2.html", started(main, ProductDetail.class));
        View openButton = gallery.getChildAt(1).findViewById(R.id.product_kaitong);
        assertEquals(View.VISIBLE, openButton.getVisibility());
        openButton.performClick();
        assertEquals("http://api.app.example/html/agreement_useproduct.html", started(main, Regist_Agreement.class));
        // The open button stored the picked product's id, 2, under SP_Product in SP_OLD_NOBLE.
        assertEquals("2", main.getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE).getString("SP_Product", ""));

        // BalanceDetail (over https) shows the held product, whose deposit button opens KaiTongAct
        BalanceDetail detail = start(BalanceDetail.class, new Intent().putExtra("productId", "1").putExtra("name", "养老金"));
        LinearLayout products = (LinearLayout) detail.findViewById(R.id.mygallery);
        waitUntil(() -> products.getChildCount() == 3);
        // head_text belongs to the activity's own layout, so it is read from the window's decor
        // view.
        assertEquals("稳健养老计划", text(detail.getWindow().getDecorView(), R.id.head_text));
        products.getChildAt(0).findViewById(R.id.product_toubao).performClick();
        Intent deposit = shadowOf(detail).getNextStartedActivity();
        assertEquals(KaiTongAct.class.getName(), deposit.getComponent().getClassName());
        // The id arrives as a long extra and matches the holding read from the stub at the start.
        assertEquals(held, deposit.getLongExtra("userProductId", 0));
        assertEquals("稳健养老计划", deposit.getStringExtra("userProductName"));
    }
}
