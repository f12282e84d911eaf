/*
 * Reads resultCode and resultDesc from the starting intent and shows exactly one of the layout's
 * two panels. Success shows the description in the success panel; failure puts the code in the
 * failure title and the description under it as the reason.
 */
package com.valbedor.authplugin.activity;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.TextView;

import com.fentadex.oldnoble.R;

/**
 * Shows the outcome of a login: resultCode and resultDesc from the intent. Code "0000" is a
 * success; any other code is shown as a failure with its reason.
 */
public class ResultInfo extends Activity {

    /** The server's code for a successful authentication. */
    private static final String SUCCESS_CODE = "0000";

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.valbedor_result_info);
        String resultCode = getIntent().getStringExtra("resultCode");
        String resultDesc = getIntent().getStringExtra("resultDesc");
        View successInfo = findViewById(R.id.result_success_info);
        View failInfo = findViewById(R.id.result_fail_info);
        // The comparison starts from the constant, so a missing resultCode extra (null) counts as
        // a failure, and the failure title then shows the text null as its code.
        if (SUCCESS_CODE.equals(resultCode)) {
            successInfo.setVisibility(View.VISIBLE);
            failInfo.setVisibility(View.GONE);
            ((TextView) findViewById(R.id.result_success_text)).setText(resultDesc);
        } else {
            successInfo.setVisibility(View.GONE);
            failInfo.setVisibility(View.VISIBLE);
            ((TextView) findViewById(R.id.result_text)).setText("认证失败(" + resultCode + ")");
            ((TextView) findViewById(R.id.result_reason)).setText(resultDesc);
        }
    }
}
