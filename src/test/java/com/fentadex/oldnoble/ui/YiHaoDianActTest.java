/*
 * Checks YiHaoDianAct, a WebView screen set up by its url, title and rightButtonEnable extras.
 * loaded() moves the main looper's clock forward one second before reading the WebView's last
 * loaded url. The first test follows dp_myticket to a second YiHaoDianAct that shows the rebate
 * explanation with the button hidden. The second test answers the geolocation prompt through its
 * AlertDialog and checks that only the back key finishes the screen.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.KeyEvent;
import android.view.View;
import android.webkit.GeolocationPermissions;
import android.webkit.WebView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;

import java.time.Duration;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

/** A partner page loads its url; its rebate button opens the partner's rebate explanation. */
public class YiHaoDianActTest extends StubbedTest {

    private static String loaded(YiHaoDianAct page) {
        // idleFor advances the looper clock so that a task posted up to a second ahead runs;
        // idle() alone runs only the tasks already due.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1)); // the page loads a second after start
        return shadowOf((WebView) page.findViewById(R.id.agreement_webview)).getLastLoadedUrl();
    }

    @Test
    public void loadsThePartnerAndOpensItsRebateExplanation() {
        // The url is compared exactly as given, so the page must load it unchanged.
        String url = "http://m.yhd.com/?tracker_u=YOUR_TRACKER_ID&uid=10001";
        // rightButtonEnable true shows dp_myticket; the intent it starts carries false, so the
        // explanation screen hides the button and cannot open another explanation.
        YiHaoDianAct page = start(YiHaoDianAct.class, new Intent().putExtra("url", url).putExtra("title", "一号店")
                .putExtra("rightButtonEnable", true));
        assertEquals("一号店", ((TextView) page.findViewById(R.id.head_text)).getText().toString());
        assertEquals(url, loaded(page));

        page.findViewById(R.id.dp_myticket).performClick();
        Intent rebate = shadowOf(page).getNextStartedActivity();
        assertEquals(YiHaoDianAct.class.getName(), rebate.getComponent().getClassName());
        // The rebate intent is started, not only read, so its own extras set the title and url
        // checked next.
        YiHaoDianAct explanation = start(YiHaoDianAct.class, rebate);
        assertEquals("一号店返点说明", ((TextView) explanation.findViewById(R.id.head_text)).getText().toString());
        assertEquals("http://m.shop-service.example/webview/onlineHelp/yihaodian", loaded(explanation));
        assertEquals(View.GONE, explanation.findViewById(R.id.dp_myticket).getVisibility());
        assertFalse(rebate.getBooleanExtra("rightButtonEnable", true));
    }

    @Test
    public void asksBeforeAPageGetsTheLocationAndOnlyBackLeaves() {
        YiHaoDianAct page = start(YiHaoDianAct.class, new Intent().putExtra("url", "http://m.yhd.com/")
                .putExtra("title", "一号店"));
        WebView web = page.findViewById(R.id.agreement_webview);
        // A one-element array lets the lambda record the answer; null means no answer has been
        // given yet.
        Boolean[] allowed = new Boolean[1];
        GeolocationPermissions.Callback answer = (origin, allow, retain) -> {
            // A false retain means the choice is not kept beyond the page.
            assertFalse(retain);
            allowed[0] = allow;
        };
        // Calling the WebChromeClient the activity set on the WebView simulates a page asking for
        // the location.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://m.yhd.com/", answer);
        assertNull(allowed[0]); // nothing granted before the user answers
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        // Idling lets the button's handler run before the recorded answer is read.
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(allowed[0]);
        // A second prompt opens a new dialog, so an answer is not cached between prompts.
        shadowOf(web).getWebChromeClient().onGeolocationPermissionsShowPrompt("http://m.yhd.com/", answer);
        ((AlertDialog) ShadowAlertDialog.getLatestDialog()).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(allowed[0]);

        // Keys other than back leave the page open.
        page.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        assertFalse(page.isFinishing());
        page.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        assertTrue(page.isFinishing());
    }
}
