package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;

import java.time.Duration;

import org.junit.Test;

/** Job 18: a partner page loads its url; its rebate button opens the partner's rebate explanation. */
public class YiHaoDianActTest extends StubbedTest {

    private static String loaded(YiHaoDianAct page) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page loads a second after start
        return shadowOf((WebView) page.findViewById(R.id.agreement_webview)).getLastLoadedUrl();
    }

    @Test
    public void loadsThePartnerAndOpensItsRebateExplanation() {
        String url = "http://m.yhd.com/?tracker_u=YOUR_TRACKER_ID&uid=10001";
        YiHaoDianAct page = start(YiHaoDianAct.class, new Intent().putExtra("url", url).putExtra("title", "一号店")
                .putExtra("rightButtonEnable", true));
        assertEquals("一号店", ((TextView) page.findViewById(R.id.head_text)).getText().toString());
        assertEquals(url, loaded(page));

        page.findViewById(R.id.dp_myticket).performClick();
        Intent rebate = shadowOf(page).getNextStartedActivity();
        assertEquals(YiHaoDianAct.class.getName(), rebate.getComponent().getClassName());
        YiHaoDianAct explanation = start(YiHaoDianAct.class, rebate);
        assertEquals("一号店返点说明", ((TextView) explanation.findViewById(R.id.head_text)).getText().toString());
        assertEquals("http://m.shop-service.example/webview/onlineHelp/yihaodian", loaded(explanation));
        assertEquals(View.GONE, explanation.findViewById(R.id.dp_myticket).getVisibility());
        assertFalse(rebate.getBooleanExtra("rightButtonEnable", true));
    }
}
