package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.Button;
import android.widget.ListView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.adapter.ShopEnity;
import com.fentadex.oldnoble.stub.BackendStub;

import java.time.Duration;

import org.junit.Test;

/** Job 12: shops collected on the more-detail page are listed in MyCollectAct, which removes one. */
public class MyCollectActTest extends StubbedTest {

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
        assertEquals("安心家政服务", ((ShopEnity.MerchantInfo) list.getAdapter().getItem(0)).name);

        Button edit = (Button) collections.findViewById(R.id.head_collect);
        edit.performClick();
        assertEquals("完成", edit.getText().toString());
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100));
        list.getChildAt(0).findViewById(R.id.delete_btn_layout).performClick();
        list.getChildAt(0).findViewById(R.id.item_right).performClick();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(600));
        waitForToast("已取消收藏");
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("福寿堂养生馆", ((ShopEnity.MerchantInfo) list.getAdapter().getItem(0)).name);
        assertEquals("[\"1\"]", BackendStub.user(userId).get("collections").toString());
    }
}
