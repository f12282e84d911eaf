/*
 * Opens ShopDetailAct for shop 1, waits for its name to arrive, then checks the formatted fields.
 * head_collect toggles the shop in the user's collections on BackendStub: the first tap adds "1"
 * with a success toast and the second tap removes it. Between the two taps, the more-detail intent
 * and the share intent must both carry the same share text, and the more-detail intent must also
 * carry the collected state.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.fentadex.oldnoble.util.HelpClass;

import org.junit.Test;

/** A shop's detail page shows it, collects it on the stand-in, opens more detail and share. */
public class ShopDetailActTest extends StubbedTest {

    private static String text(ShopDetailAct detail, int id) {
        return ((TextView) detail.findViewById(id)).getText().toString();
    }

    @Test
    public void detailCollectsAndOpensMoreAndShare() {
        String userId = signIn("13800000015");
        ShopDetailAct detail = start(ShopDetailAct.class, new Intent().putExtra("shopId", "1"));
        // The fields are filled only after the detail loads, so the name is polled before the
        // others are read.
        waitUntil(() -> "福寿堂养生馆".equals(text(detail, R.id.detail_name)));
        // The activity adds labels: a rebate of 5 shows as "返点：5", and the hours get the 营业时间
        // prefix.
        assertEquals("返点：5", text(detail, R.id.detail_shop_info));
        assertEquals("北京市朝阳区工体北路8号", text(detail, R.id.detail_address));
        assertEquals("010-65001001", text(detail, R.id.detail_tel));
        assertEquals("营业时间：09:00-21:00", text(detail, R.id.detail_time));

        detail.findViewById(R.id.head_collect).performClick();
        waitForToast("收藏成功");
        // collections is a JSON array of id strings, so toString of the Gson array gives ["1"].
        assertEquals("[\"1\"]", BackendStub.user(userId).get("collections").toString());

        // The share text is the shop name in 【】 followed by ShopShareContent; both intents below
        // must carry exactly this string.
        String shareStr = "【福寿堂养生馆】" + HelpClass.ShopShareContent;
        detail.findViewById(R.id.detail_more_layout).performClick();
        Intent more = shadowOf(detail).getNextStartedActivity();
        assertEquals(MoreDetailAct.class.getName(), more.getComponent().getClassName());
        // The url is relative and built from the shop id.
        assertEquals("merchant/detail/1.html", more.getStringExtra("url"));
        // collectFlag is true because of the collect tap above.
        assertTrue(more.getBooleanExtra("collectFlag", false));
        assertEquals("1", more.getStringExtra("shopId"));
        assertEquals(shareStr, more.getStringExtra("shareStr"));

        detail.findViewById(R.id.head_share).performClick();
        Intent share = shadowOf(detail).getNextStartedActivity();
        assertEquals(ShareActDialog.class.getName(), share.getComponent().getClassName());
        // Flag 1 is the shop flag, but because shareStr is non-empty, ShareActDialog shares
        // shareStr itself.
        assertEquals(1, share.getIntExtra("shareFlag", 0));
        assertEquals(shareStr, share.getStringExtra("shareStr"));

        // A second tap on the same button removes the collection.
        detail.findViewById(R.id.head_collect).performClick();
        waitForToast("已取消收藏");
        assertEquals("[]", BackendStub.user(userId).get("collections").toString());
    }
}
