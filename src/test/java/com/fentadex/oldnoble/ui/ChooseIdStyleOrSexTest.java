/*
 * Opens ChooseIdStyleOrSex for a result from a plain host activity, clicks one list row and reads
 * back the result code and the intent it returns. The style extra selects the list: "1" lists ID
 * types and "2" lists sexes.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

/** ChooseIdStyleOrSex, started for a result, returns the picked ID type or sex. */
public class ChooseIdStyleOrSexTest extends StubbedTest {

    /** Starts the chooser for a result as an app screen would (only declared screens start) and picks a row. */
    private static Intent pick(String style, int row) {
        // With activity checking on, starting an activity that the manifest does not declare
        // fails, so the chooser must be declared to start.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        Activity host = Robolectric.buildActivity(Activity.class).setup().get();
        host.startActivityForResult(new Intent(host, ChooseIdStyleOrSex.class).putExtra("style", style), 1);
        // The chooser is started with the exact intent the host sent, so it sees the same style
        // extra.
        ChooseIdStyleOrSex chooser = start(ChooseIdStyleOrSex.class,
                shadowOf(host).getNextStartedActivityForResult().intent);
        clickItem((ListView) chooser.findViewById(R.id.choose_list), row);
        // The result code is checked before the intent is returned, so a cancelled pick fails here
        // rather than at a null extra.
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        return shadowOf(chooser).getResultIntent();
    }

    @Test
    public void returnsThePickedIdTypeOrSex() {
        // Row 1 is the second entry: the passport type "HZ" in the ID list and "FEMALE" in the sex
        // list.
        Intent idType = pick("1", 1);
        assertEquals("HZ", idType.getStringExtra("simpleType"));
        assertEquals("护照", idType.getStringExtra("type"));
        Intent sex = pick("2", 1);
        assertEquals("FEMALE", sex.getStringExtra("simpleType"));
        assertEquals("女", sex.getStringExtra("type"));
    }
}
