/*
 * Drives CardManagerAct against the backend stub. The test binds two cards of different kinds
 * through BindCard while the list screen is paused, then resumes it as if returning from BindCard.
 * It checks the reloaded list, the all and other filters, and an unbind that must be confirmed in
 * a dialog. Rows are read only after the main looper has laid them out.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;

/** Cards bound through BindCard are listed, filtered by kind and unbound after a confirmation. */
public class CardManagerActTest extends StubbedTest {

    /**
     * Follows the add button into BindCard and picks the card kind by clicking the radio button
     * whose view id is passed as kind. It types the number, submits, and waits until BindCard
     * finishes and shows its success toast. It also asserts that the started intent really targets
     * BindCard.
     */
    private void bind(CardManagerAct cards, String cardNo, int kind) {
        cards.findViewById(R.id.bind_add_card).performClick();
        Intent add = shadowOf(cards).getNextStartedActivity();
        assertEquals(BindCard.class.getName(), add.getComponent().getClassName());
        BindCard bind = start(BindCard.class, add);
        bind.findViewById(kind).performClick();
        ((EditText) bind.findViewById(R.id.et_card_num)).setText(cardNo);
        bind.findViewById(R.id.bind_sumbit_btn).performClick();
        waitUntil(bind::isFinishing);
        assertEquals("绑定成功", lastToast());
    }

    /** A shown row's view (after the layout pass that places the rows). */
    private static View row(ListView list, int position, int id) {
        // Without this idle the ListView may not have created its child views yet, and getChildAt
        // would return null.
        shadowOf(Looper.getMainLooper()).idle();
        return list.getChildAt(position).findViewById(id);
    }

    private static String rowText(ListView list, int position, int id) {
        return ((TextView) row(list, position, id)).getText().toString();
    }

    @Test
    public void bindsListsFiltersAndUnbindsCards() {
        String userId = signIn("13800138003");
        ActivityController<CardManagerAct> controller = Robolectric.buildActivity(CardManagerAct.class,
                new Intent(RuntimeEnvironment.getApplication(), CardManagerAct.class).putExtra("cardStyle", "1")).setup();
        CardManagerAct cards = controller.get();
        ListView list = cards.findViewById(R.id.MyListView);

        // Binding happens while the list screen is paused, so the resume below reproduces the
        // reload that runs on return.
        controller.pause();
        bind(cards, "9100000000000001", R.id.activity_group_radioButton1);
        bind(cards, "6222600000000002", R.id.activity_group_radioButton2);
        controller.resume(); // back from BindCard: the list reloads
        waitUntil(() -> list.getAdapter().getCount() == 1); // pension cards only (cardStyle 1)
        // The 16-digit number 9100000000000001 is shown as 12 asterisks followed by its last four
        // digits.
        assertEquals("************0001", rowText(list, 0, R.id.my_card_cardno));
        assertEquals("养老一卡通", rowText(list, 0, R.id.my_card_bank));

        // The all filter shows both bound cards. The other filter then leaves only the second
        // card, the one bound with radioButton2.
        cards.findViewById(R.id.mycard_all_btn).performClick();
        assertEquals(2, list.getAdapter().getCount());
        cards.findViewById(R.id.mycard_other_btn).performClick();
        assertEquals(1, list.getAdapter().getCount());
        assertEquals("交通银行", rowText(list, 0, R.id.my_card_bank));

        // The unbind button on the only shown row opens an AlertDialog, and nothing is removed
        // until its positive button is clicked.
        row(list, 0, R.id.my_card_relieve).performClick();
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        confirm.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // The wait is on the backend first, then on the list, because the row disappears only
        // after the unbind call returns and the list reloads.
        waitUntil(() -> BackendStub.user(userId).getAsJsonArray("cards").size() == 1);
        waitUntil(() -> list.getAdapter().getCount() == 0);
        // The card left on the backend is the one bound with radioButton1, which the current
        // filter hides.
        assertEquals("YLYKT", BackendStub.user(userId).getAsJsonArray("cards").get(0).getAsJsonObject()
                .get("type").getAsString());
    }
}
