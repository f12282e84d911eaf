/*
 * Starts ShareActDialog with shareFlag and shareStr extras and checks which text reaches the
 * intents it starts. sharedText() taps share_wei_friend, takes the ACTION_SEND intent out of the
 * chooser, checks its subject and that the dialog finished, and returns its text. SMS goes out as
 * ACTION_SENDTO carrying sms_body, and cancel finishes the dialog without starting anything.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.util.HelpClass;

import org.junit.Test;

/** The share dialog hands its text to Android's share intents; cancel closes it. */
public class ShareActDialogTest extends StubbedTest {

    /** The text the chooser offers after a tap on the WeChat friend entry. */
    private static String sharedText(Intent intent) {
        ShareActDialog dialog = start(ShareActDialog.class, intent);
        dialog.findViewById(R.id.share_wei_friend).performClick();
        Intent chooser = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        // The chooser carries the ACTION_SEND intent as its EXTRA_INTENT parcelable; the subject
        // and text are held by that inner intent.
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals(HelpClass.ShareTitle, send.getStringExtra(Intent.EXTRA_SUBJECT));
        assertTrue(dialog.isFinishing());
        return send.getStringExtra(Intent.EXTRA_TEXT);
    }

    @Test
    public void sharesTheTextForItsFlagOrTheGivenText() {
        // When shareStr is missing or empty, the flag picks the HelpClass text: 1 for the shop
        // text, 2 for SysMesShareContent, 3 for TouBaoSuccessContent. A non-empty shareStr wins
        // over the flag, as the last assertion shows with flag 1.
        assertEquals(HelpClass.ShopShareContent, sharedText(new Intent().putExtra("shareFlag", 1)));
        assertEquals(HelpClass.SysMesShareContent, sharedText(new Intent().putExtra("shareStr", "").putExtra("shareFlag", 2)));
        assertEquals(HelpClass.TouBaoSuccessContent, sharedText(new Intent().putExtra("shareStr", "").putExtra("shareFlag", 3)));
        assertEquals("好店推荐", sharedText(new Intent().putExtra("shareStr", "好店推荐").putExtra("shareFlag", 1)));
    }

    @Test
    public void smsCarriesTheTextAndCancelCloses() {
        ShareActDialog dialog = start(ShareActDialog.class, new Intent().putExtra("shareStr", "").putExtra("shareFlag", 2));
        dialog.findViewById(R.id.share_sms).performClick();
        Intent sms = shadowOf(dialog).getNextStartedActivity();
        assertEquals(Intent.ACTION_SENDTO, sms.getAction());
        // No recipient follows "smsto:"; only the body is filled.
        assertEquals("smsto:", sms.getDataString());
        assertEquals(HelpClass.SysMesShareContent, sms.getStringExtra("sms_body"));

        // With no extras at all, cancel must still only finish the dialog.
        ShareActDialog other = start(ShareActDialog.class, new Intent());
        other.findViewById(R.id.share_cancel).performClick();
        assertTrue(other.isFinishing());
        // A null result means cancel started nothing.
        assertNull(shadowOf(other).getNextStartedActivity());
    }
}
