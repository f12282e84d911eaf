/*
 * Tests MyCollectAct against the backend stub. Shops are collected either through MoreDetailAct's
 * collect button or by posting to the stub directly. The collection list is then checked for
 * paging, for reloading on resume without duplicates, and for deleting in edit mode, which needs a
 * reveal click and a confirm click before the main looper is advanced.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.Button;
import android.widget.ListView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.adapter.ShopEnity;
import com.fentadex.oldnoble.stub.BackendStub;
import com.google.gson.JsonObject;

import java.io.IOException;
import java.time.Duration;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

/** Shops collected on the more-detail page are listed in MyCollectAct, which removes one. */
public class MyCollectActTest extends StubbedTest {

    /**
     * collectFlag false opens the detail page as not yet collected, so the header click adds the
     * shop, and the toast confirms it.
     */
    private static void collect(String shopId) {
        MoreDetailAct more = start(MoreDetailAct.class, new Intent().putExtra("shopId", shopId)
                .putExtra("url", "merchant/detail/" + shopId + ".html").putExtra("collectFlag", false));
        more.findViewById(R.id.head_collect).performClick();
        waitForToast("收藏成功");
    }

    @Test
    public void listsCollectedShopsAndRemovesOne() {
        String userId = signIn("13800000016");
        collect("1");
        collect("6");
        MyCollectAct collections = start(MyCollectAct.class, new Intent());
        ListView list = (ListView) collections.findViewById(R.id.MyListview);
        waitUntil(() -> list.getAdapter().getCount() == 2);
        // Row 0 is shop 6, the one collected last, because deleting it below leaves only "1" on
        // the backend.
        assertEquals("安心家政服务", ((ShopEnity.MerchantInfo) list.getAdapter().getItem(0)).name);

        Button edit = (Button) collections.findViewById(R.id.head_collect);
        // The header button toggles edit mode, and its text changes to "完成".
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        // The first click reveals the row's delete control and the second confirms it. The looper
        // is then advanced so the delayed steps run.
        list.getChildAt(0).findViewById(R.id.delete_btn_layout).performClick();
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForToast("已取消收藏");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("福寿堂养生馆", ((ShopEnity.MerchantInfo) list.getAdapter().getItem(0)).name);
        // Comparing the whole JSON array checks that exactly shop 1 remains.
        assertEquals("[\"1\"]", BackendStub.user(userId).get("collections").toString());
    }

    @Test
    public void reloadsOnReturnAndRemovesTheShopOfAScrolledRow() throws IOException {
        String userId = signIn("13800000017");
        // Eleven shops are stored straight on the stub, one more than a page of ten.
        for (int id = 1; id <= 11; id++) {
            JsonObject shop = new JsonObject();
            shop.addProperty("userId", userId);
            shop.addProperty("merchantId", String.valueOf(id));
            post("https://api.collect.example/merchant.storeMerchant", shop);
        }
        ActivityController<MyCollectAct> controller = Robolectric.buildActivity(MyCollectAct.class,
                new Intent(RuntimeEnvironment.getApplication(), MyCollectAct.class)).setup();
        MyCollectAct collections = controller.get();
        ListView list = (ListView) collections.findViewById(R.id.MyListview);
        waitUntil(() -> list.getAdapter().getCount() == 10);
        // Selecting row 9, the last of the first page, puts the list at its end so the pull-up
        // loads the second page.
        list.setSelection(9); // pulled up at the list's end
        pullUp(collections.findViewById(R.id.main_pull_refresh_view));
        waitUntil(() -> list.getAdapter().getCount() == 11);
        controller.pause().resume(); // back from a shop's page: the first page again, no shop twice
        // The test waits for the count to leave 11, then requires exactly 10: a reload that
        // appended would give 21.
        waitUntil(() -> list.getAdapter().getCount() != 11);
        assertEquals(10, list.getAdapter().getCount());

        collections.findViewById(R.id.head_collect).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.setSelection(0);
        shadowOf(Looper.getMainLooper()).idle();
        // Scrolling four row heights makes the ListView recycle row views for other positions, so
        // a stale row-to-shop binding would delete the wrong shop.
        for (int i = 0; i < 4; i++) { // rows scrolled off come back for other shops
            list.scrollListBy(list.getChildAt(0).getHeight());
            shadowOf(Looper.getMainLooper()).idle();
        }
        int last = list.getLastVisiblePosition();
        String shopId = ((ShopEnity.MerchantInfo) list.getAdapter().getItem(last)).id;
        // The row view is found by its offset from the first visible position, and the shop id is
        // taken from the same adapter position.
        View row = list.getChildAt(last - list.getFirstVisiblePosition());
        row.findViewById(R.id.delete_btn_layout).performClick();
        row.findViewById(R.id.item_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForToast("已取消收藏");
        // Removing one of 11 collections leaves 10.
        assertEquals(10, BackendStub.user(userId).getAsJsonArray("collections").size());
        // Quoting the id keeps, for example, "1" from matching inside "11".
        assertFalse(BackendStub.user(userId).get("collections").toString().contains("\"" + shopId + "\""));
    }
}
