/*
 * Drives MyProductAdapter over ProductEnity rows that each hold up to two products, and checks
 * which image clicks start BalanceDetail and which show the not-yet-open toast. The rows are built
 * here and bound to a ListView inside a bare Activity. Each row is inflated through getView, and
 * its two image views are clicked in turn. After each click the test reads the next started intent
 * and the latest toast.
 */
package com.fentadex.oldnoble.adapter;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;
import android.widget.ListView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.ui.BalanceDetail;
import com.fentadex.oldnoble.util.ProductEnity;

import java.util.ArrayList;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.shadows.ShadowToast;

/** The product grid opens an enabled product's BalanceDetail and toasts for the others. */
public class MyProductAdapterTest extends StubbedTest {

    /**
     * Builds a row whose first slot is filled and enabled as asked and whose second slot is
     * disabled; both image URLs derive from the id, so id 3 gives 3_on.png and 3_off.png.
     */
    private static ProductEnity pair(long id, String name, boolean enabled) {
        ProductEnity pair = new ProductEnity();
        pair.setId1(id);
        pair.setName1(name);
        pair.setEnable1(enabled);
        pair.setImg11("http://api.app.example/img/product/" + id + "_on.png");
        pair.setImg12("http://api.app.example/img/product/" + id + "_off.png");
        pair.setEnable2(false);
        return pair;
    }

    @Test
    public void enabledProductOpensItsDetailOthersToast() {
        Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
        ArrayList<ProductEnity> pairs = new ArrayList<ProductEnity>();
        pairs.add(pair(1, "养老金", true));
        pairs.add(pair(3, "颐养保障", false));
        // Only the second row gets a second product, so the enabled slots fall on opposite sides:
        // row 0 slot 1 and row 1 slot 2 are enabled, row 0 slot 2 and row 1 slot 1 are not.
        pairs.get(1).setId2(4);
        pairs.get(1).setName2("稳健养老");
        pairs.get(1).setEnable2(true);
        ListView grid = new ListView(screen);
        MyProductAdapter adapter = new MyProductAdapter(screen, pairs);
        grid.setAdapter(adapter);
        // The count is the number of rows, two, not the four product slots.
        assertEquals(2, adapter.getCount());
        View first = adapter.getView(0, null, grid);
        View second = adapter.getView(1, null, grid);

        first.findViewById(R.id.product_item_img1).performClick();
        Intent detail = shadowOf(screen).getNextStartedActivity();
        assertEquals(BalanceDetail.class.getName(), detail.getComponent().getClassName());
        // The product id travels as a string extra, so the long 1 arrives as "1".
        assertEquals("1", detail.getStringExtra("productId"));
        assertEquals("养老金", detail.getStringExtra("name"));
        assertNull(lastToast());

        second.findViewById(R.id.product_item_img1).performClick();
        assertEquals("暂未开通，敬请期待！", lastToast());
        // Clearing the recorded toasts makes the next assertion prove that this click toasted
        // again, not that the previous toast is still the latest.
        ShadowToast.reset();
        first.findViewById(R.id.product_item_img2).performClick();
        assertEquals("暂未开通，敬请期待！", lastToast());
        // Neither disabled click queued an intent.
        assertNull(shadowOf(screen).getNextStartedActivity());

        second.findViewById(R.id.product_item_img2).performClick(); // an enabled second product opens too
        detail = shadowOf(screen).getNextStartedActivity();
        assertEquals("4", detail.getStringExtra("productId"));
        assertEquals("稳健养老", detail.getStringExtra("name"));
    }
}
