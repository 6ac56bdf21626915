/*
 * Shows the real-name form. Each tap of submit passes this activity, with the trimmed name and ID
 * number, to FGSDKApi.realNameAuth; empty fields go on as empty strings.
 */
package com.velritec.fgsdk.module.realName.ui;

import android.app.Activity;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import com.velritec.fgsdk.FGResourceIds;
import com.velritec.fgsdk.api.FGSDKApi;

/**
 * 实名认证页面: a name, an id card and the submit button.
 */
public class RealNameAuthActivity extends Activity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(FGResourceIds.LayoutRes.fg_activity_real_name);
        final EditText nameEdit = (EditText) findViewById(FGResourceIds.IdRes.fg_real_name_edit);
        final EditText idCardEdit = (EditText) findViewById(FGResourceIds.IdRes.fg_id_card_edit);
        findViewById(FGResourceIds.IdRes.fg_real_name_submit_btn).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // trim() drops leading and trailing spaces, so input typed with surrounding spaces
                // is sent without them.
                FGSDKApi.realNameAuth(RealNameAuthActivity.this, nameEdit.getText().toString().trim(),
                        idCardEdit.getText().toString().trim());
            }
        });
    }
}
