/*
 * Drives the product-opening flow under Robolectric. agree() stores product keys in the
 * SP_OLD_NOBLE preferences, starts Regist_Agreement, taps its head button and returns the Intent
 * the agreement screen started. The first test fills OpenAtOnce through type() and pick(), submits
 * it, checks the user record BackendStub keeps, then confirms on OpenUserinfo and lands on
 * BalanceDetail. The second test walks through each refusal toast in the order OpenAtOnce checks
 * its fields. Every helper acts on views of an activity that start() already returned, so start()
 * has to come first.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.fentadex.oldnoble.userui.Regist_Agreement;
import com.google.gson.JsonObject;

import org.junit.Test;
import org.robolectric.RuntimeEnvironment;

/** Opening a product (agreement, personal info, confirmation), and OpenAtOnce's input checks. */
public class OpenAtOnceTest extends StubbedTest {

    /**
     * ID_NO has to pass OpenAtOnce's 身份证 check, and the birthday asserted on the confirmation and
     * in the backend record is the one it holds, so the two must change together.
     */
    private static final String ID_NO = "11010519491231002X";

    /**
     * The flag is stored as SP_OpenInfoFlag and decides where agreeing leads: false gives
     * OpenAtOnce and true gives OpenUserinfo, as the first test asserts. commit() returns only
     * after the values are written.
     */
    private static Intent agree(boolean infoComplete) {
        RuntimeEnvironment.getApplication().getSharedPreferences("SP_OLD_NOBLE", Context.MODE_PRIVATE).edit()
                .putString("SP_Product", "1").putString("SP_Detail", "1").putString("SP_ProductName", "养老金")
                .putBoolean("SP_OpenInfoFlag", infoComplete).commit();
        Regist_Agreement agreement = start(Regist_Agreement.class, new Intent().putExtra("agreement", "USEPRODUCT")
                .putExtra("url", "http://api.app.example/html/agreement_useproduct.html"));
        // Tapping head_rignt is the agree action; getNextStartedActivity removes the intent it
        // reads, so each call to agree() consumes exactly one started intent.
        agreement.findViewById(R.id.head_rignt).performClick();
        return shadowOf(agreement).getNextStartedActivity();
    }

    /** Taps a choice row of OpenAtOnce, then the item-th entry of the ChooseStylePop it opens. */
    private static void pick(OpenAtOnce screen, int row, int item) {
        screen.findViewById(row).performClick();
        // The popup is taken as the application's latest popup window, so pick() relies on the row
        // click having just opened it.
        ListView list = (ListView) shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow()
                .getContentView().findViewById(R.id.style_choose_list);
        // getView builds the item-th row so that the click listener receives a real row, with item
        // passed as both position and id. On the ID type row entry 0 is sent as SFZ and entry 1 as
        // HZ; on the sex row 0 is MALE and 1 is FEMALE, as the assertions show.
        list.performItemClick(list.getAdapter().getView(item, null, list), item, item);
    }

    private static void type(OpenAtOnce screen, int id, String text) {
        ((EditText) screen.findViewById(id)).setText(text);
    }

    /**
     * Returns the latest toast after the tap, which is where OpenAtOnce reports the first failing
     * field.
     */
    private static String submit(OpenAtOnce screen) {
        screen.findViewById(R.id.regist_btn).performClick();
        return lastToast();
    }

    @Test
    public void agreeingOpensTheProductAfterTheInfoIsCompleted() {
        String userId = signIn("13800000010");
        // The info is not complete yet, so agreeing must lead to the info form.
        Intent complete = agree(false);
        assertEquals(OpenAtOnce.class.getName(), complete.getComponent().getClassName());
        OpenAtOnce info = start(OpenAtOnce.class, complete);
        type(info, R.id.open_card_name, "张三");
        pick(info, R.id.open_card_style_linear, 0);
        type(info, R.id.open_card_id_no, ID_NO);
        type(info, R.id.open_card_phone, "13800000010");
        pick(info, R.id.open_card_sex_linear, 0);
        type(info, R.id.open_card_email, "zhang@example.com");
        // This does not use submit(), because a valid form posts to the backend and the start of
        // the confirmation is awaited instead of a toast being read.
        info.findViewById(R.id.regist_btn).performClick();
        Intent confirm = waitForStarted(info);
        assertEquals(OpenUserinfo.class.getName(), confirm.getComponent().getClassName());
        // The backend record already holds the submitted info before confirmation; confirming only
        // adds the holding and the birthday checked below.
        JsonObject user = BackendStub.user(userId);
        assertEquals("张三", user.get("name").getAsString());
        assertEquals("SFZ", user.get("identityType").getAsString());
        assertEquals("MALE", user.get("sex").getAsString());

        OpenUserinfo confirmation = start(OpenUserinfo.class, confirm);
        LinearLayout rows = (LinearLayout) confirmation.findViewById(R.id.open_linear);
        // Rows in open_linear are read by position: child 1 shows the ID type as text and child 3
        // the birthday. Reordering the rows in OpenUserinfo breaks these indexes.
        assertEquals("身份证", ((TextView) rows.getChildAt(1).findViewById(R.id.open_item_text2)).getText().toString());
        assertEquals("1949-12-31", ((TextView) rows.getChildAt(3).findViewById(R.id.open_item_text2)).getText().toString());
        ((CheckBox) confirmation.findViewById(R.id.open_checkbox)).setChecked(true);
        confirmation.findViewById(R.id.regist_btn).performClick();
        Intent detail = waitForStarted(confirmation);
        assertEquals("恭喜您开通成功。", lastToast());
        assertEquals(BalanceDetail.class.getName(), detail.getComponent().getClassName());
        // productId and name come from SP_Product and SP_ProductName, which agree() wrote.
        assertEquals("1", detail.getStringExtra("productId"));
        assertEquals("养老金", detail.getStringExtra("name"));
        user = BackendStub.user(userId);
        // The holding stores the product id as a number, although SP_Product held it as the string
        // "1".
        assertEquals(1, user.getAsJsonArray("holdings").get(0).getAsJsonObject().get("productId").getAsLong());
        assertEquals("1949-12-31", user.get("birthday").getAsString());

        // with the info complete, agreeing goes straight to the confirmation
        assertEquals(OpenUserinfo.class.getName(), agree(true).getComponent().getClassName());
    }

    @Test
    public void missingOrInvalidInfoIsRefusedWithAToast() {
        String userId = signIn("13800000011");
        // The screen is started directly with personInfo "agree" rather than through agree(), so
        // the checks run on an empty form.
        OpenAtOnce info = start(OpenAtOnce.class, new Intent().putExtra("personInfo", "agree"));
        // Each refusal names the first failing field, so these asserts follow OpenAtOnce's order:
        // name, ID type, ID number, phone, sex, email, and only then the content of the ID number.
        assertEquals("姓名不能为空。", submit(info));
        type(info, R.id.open_card_name, "李四");
        assertEquals("身份证类型不能为空。", submit(info));
        pick(info, R.id.open_card_style_linear, 0);
        assertEquals("证件号码不能为空。", submit(info));
        type(info, R.id.open_card_id_no, "110101199003071234");
        assertEquals("电话不能为空。", submit(info));
        type(info, R.id.open_card_phone, "13800000011");
        assertEquals("性别不能为空。", submit(info));
        pick(info, R.id.open_card_sex_linear, 1);
        assertEquals("邮箱不能为空。", submit(info));
        type(info, R.id.open_card_email, "li@example.com");
        // With every field filled, an 18-character number that fails the check gets the invalidity
        // toast, while the 16-character number typed next gets the length toast.
        assertEquals("身份证无效，不是合法的身份证号码。", submit(info));
        type(info, R.id.open_card_id_no, "1101011990030712");
        assertEquals("身份证号码长度应该为15位或18位。", submit(info));
        // None of the refused submissions reached the backend, so the stored name is still empty.
        assertEquals("", BackendStub.user(userId).get("name").getAsString());

        // only 身份证 numbers are checked: a passport number is sent as it is
        pick(info, R.id.open_card_style_linear, 1);
        // With HZ picked, the same 16-character number that was just refused goes through.
        submit(info);
        assertEquals(OpenUserinfo.class.getName(), waitForStarted(info).getComponent().getClassName());
        assertEquals("HZ", BackendStub.user(userId).get("identityType").getAsString());
        // FEMALE comes from entry 1, which was picked on the sex row earlier.
        assertEquals("FEMALE", BackendStub.user(userId).get("sex").getAsString());
    }
}
