/*
 * Fills OtherWay's card registration form: the ID type is picked in RigsterChooseStylePop, opened
 * by tapping regist_id_style, and the rest is typed into text fields. Submitting registers through
 * the backend and opens Main. The new user's id is then read back from SP_USERID to check the
 * record BackendStub stored, including the card.
 */
package com.fentadex.oldnoble.userui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** OtherWay registers a pension card holder (user.registerykt), the ID type picked in RigsterChooseStylePop. */
public class OtherWayTest extends StubbedTest {

    private static void type(OtherWay screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    @Test
    public void pickedIdTypeAndCardRegisterOpensMain() {
        OtherWay other = start(OtherWay.class, new Intent());
        other.findViewById(R.id.regist_id_style).performClick();
        PopupWindow pop = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
        ListView list = (ListView) pop.getContentView().findViewById(R.id.style_choose_list);
        // The item click is given no row view; position 0 alone selects 身份证, which is sent as SFZ.
        list.performItemClick(null, 0, 0);
        // Picking an entry closes the popup and writes its label into regist_id_style.
        assertFalse(pop.isShowing());
        assertEquals("身份证", ((TextView) other.findViewById(R.id.regist_id_style)).getText().toString());

        type(other, R.id.regist_card, "8860001234567890");
        type(other, R.id.regist_name, "王秀英");
        // A lower-case x at the end is accepted and stored unchanged, as the identityNo assertion
        // shows.
        type(other, R.id.regist_id, "11010519491231002x");
        type(other, R.id.regist_phone, "13600136000");
        type(other, R.id.regist_pwd, "123456");
        other.findViewById(R.id.regist_btn).performClick();
        assertEquals(Main.class.getName(), waitForStarted(other).getComponent().getClassName());

        // Registration creates the user, so its id is not known beforehand and is read from the
        // session OtherWay stored.
        String userId = RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE)
                .getString("SP_USERID", "");
        JsonObject user = BackendStub.user(userId);
        assertEquals("13600136000", user.get("account").getAsString());
        assertEquals("王秀英", user.get("name").getAsString());
        assertEquals("SFZ", user.get("identityType").getAsString());
        assertEquals("11010519491231002x", user.get("identityNo").getAsString());
        JsonObject card = user.getAsJsonArray("cards").get(0).getAsJsonObject();
        assertEquals("8860001234567890", card.get("cardNo").getAsString());
        // A card registered this way is stored with type YLYKT.
        assertEquals("YLYKT", card.get("type").getAsString());
    }
}
