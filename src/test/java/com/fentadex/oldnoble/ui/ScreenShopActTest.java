/*
 * Types a name into ScreenShopAct, checks the search row it offers, and follows that row to
 * SreenResultAct, whose list is filled from the backend. A name held by three shops fills the
 * list, and opening the first shop passes its id to ShopDetailAct. A name with no match hides the
 * list and shows screen_no_result_layout in its place.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.adapter.ShopEnity;

import org.junit.Test;

/** The shop search offers the typed name and lists the shops whose names hold it. */
public class ScreenShopActTest extends StubbedTest {

    /**
     * result_layout turns visible as soon as the text is set, with no button press. The row text
     * wraps the name in quote marks with a space before the closing one, so any change to that
     * format in ScreenShopAct breaks the equality.
     */
    private SreenResultAct search(String name) {
        ScreenShopAct entry = start(ScreenShopAct.class, new Intent());
        ((EditText) entry.findViewById(R.id.relative_check_shop)).setText(name);
        TextView row = (TextView) entry.findViewById(R.id.gps_city_name);
        assertEquals(View.VISIBLE, entry.findViewById(R.id.result_layout).getVisibility());
        assertEquals("查找 “" + name + " ”", row.getText().toString());
        row.performClick();
        return start(SreenResultAct.class, shadowOf(entry).getNextStartedActivity());
    }

    @Test
    public void searchListsShopsByNameAndOpensOne() {
        signIn("13800000014");
        SreenResultAct result = search("老");
        ListView list = (ListView) result.findViewById(R.id.MyListview);
        // The count is read only once the adapter has rows; waitUntil keeps polling until then.
        waitUntil(() -> list.getAdapter().getCount() > 0);
        assertEquals(3, list.getAdapter().getCount());
        assertEquals("老北京涮肉坊", ((ShopEnity.MerchantInfo) list.getAdapter().getItem(0)).name);
        clickItem(list, 0);
        Intent shop = shadowOf(result).getNextStartedActivity();
        assertEquals(ShopDetailAct.class.getName(), shop.getComponent().getClassName());
        // shopId is a string and holds the shop's id, 2 here, not its position 0 in the list.
        assertEquals("2", shop.getStringExtra("shopId"));

        SreenResultAct none = search("火锅");
        View noResult = none.findViewById(R.id.screen_no_result_layout);
        waitUntil(() -> noResult.getVisibility() == View.VISIBLE);
        assertEquals(View.GONE, none.findViewById(R.id.MyListview).getVisibility());
        // Running the main looper lets layout happen, so the no-result view gets a measured
        // height; a view that has not been laid out reports a height of 0 even when visible.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(noResult.getHeight() > 0); // on screen, in the list's place
    }
}
