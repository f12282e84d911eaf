/*
 * Tests KaiTongAct, the deposit screen, against the backend stub. openDeposit signs in, buys
 * product 1 so the user holds it, adds a trade that leaves 150 available, and opens the screen
 * with the holding's id. It then fills the fields that both tests use. One test completes a
 * deposit and follows it to TouBaoCompleteAct; the other enters a refused amount.
 */
package com.fentadex.oldnoble.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.content.Intent;
import android.widget.EditText;
import android.widget.TextView;

import com.fentadex.oldnoble.R;
import com.fentadex.oldnoble.StubbedTest;
import com.fentadex.oldnoble.stub.BackendStub;
import com.google.gson.JsonObject;

import org.junit.Test;

/** A deposit into a held product, and a refusal shown on KaiTongAct. */
public class KaiTongActTest extends StubbedTest {

    /**
     * These are set by openDeposit and read by the test that calls it.
     */
    private String userId;
    private KaiTongAct deposit;
    private EditText amount;
    private TextView submit;

    /** A user holding product 1 with 150 available opens KaiTongAct for it, as the deposit button does. */
    private void openDeposit(String mobile) throws Exception {
        userId = signIn(mobile);
        JsonObject open = new JsonObject();
        open.addProperty("productId", "1");
        // Buying the product creates the holding, and the holding's userProductId is then read
        // back from the stub user.
        post("https://api.sample-service.example/useProduct", open);
        long held = BackendStub.user(userId).getAsJsonArray("holdings").get(0).getAsJsonObject().get("userProductId")
                .getAsLong();
        BackendStub.addTrade(userId, "超市", 500, 150);
        deposit = start(KaiTongAct.class, new Intent().putExtra("userProductId", held)
                .putExtra("userProductName", "稳健养老计划").putExtra("order", 0));
        TextView balance = (TextView) deposit.findViewById(R.id.my_balance_num);
        // The balance is filled after a backend call, so the test waits for text before it
        // compares.
        waitUntil(() -> balance.getText().length() > 0);
        assertEquals("150.0", balance.getText().toString());
        amount = (EditText) deposit.findViewById(R.id.kaitong_edit);
        submit = (TextView) deposit.findViewById(R.id.sumbit_zhuanru);
    }

    @Test
    public void depositMovesTheAmountIntoTheProduct() throws Exception {
        openDeposit("13800000012");
        amount.setText("50");
        // Typing a non-empty amount makes the submit text clickable.
        assertTrue(submit.isClickable());
        submit.performClick();
        Intent done = waitForStarted(deposit);
        assertEquals(TouBaoCompleteAct.class.getName(), done.getComponent().getClassName());
        // The amount "50" is passed on formatted to two decimals.
        assertEquals("50.00", done.getStringExtra("money"));
        assertTrue(deposit.isFinishing());
        JsonObject user = BackendStub.user(userId);
        assertEquals("50.00", user.getAsJsonArray("holdings").get(0).getAsJsonObject().get("productAsset").getAsString());
        // The available balance falls from 150 by the deposited 50 to 100, and the holding's asset
        // becomes "50.00".
        assertEquals(100.0, user.get("availBalance").getAsDouble(), 0.001);

        TouBaoCompleteAct complete = start(TouBaoCompleteAct.class, done);
        // The completion text is built from the userProductName extra and the money extra.
        assertEquals("成功向稳健养老计划账户\n投入养老金50.00元",
                ((TextView) complete.findViewById(R.id.toubao_content)).getText().toString());
    }

    @Test
    public void refusedAmountShowsTheMessageAndClearsTheInput() throws Exception {
        openDeposit("13800000013");
        assertEquals("单次转入金额不能低于20.00元", amount.getHint().toString());
        // Typing and then clearing the amount checks that empty input disables submit again.
        amount.setText("5");
        amount.setText("");
        assertFalse(submit.isClickable());

        // After 10 is refused, the message is toasted, the input is cleared, submit is disabled
        // again and the screen stays open.
        amount.setText("10");
        submit.performClick();
        waitForToast("单次转入金额不能低于20.00元");
        assertEquals("", amount.getText().toString());
        assertFalse(submit.isClickable());
        assertFalse(deposit.isFinishing());
    }
}
