/*
 * A plain Dialog subclass that uses the fg_custom_dialog style unless another theme is given, and
 * sets its layout only when the framework calls onCreate.
 */
package com.velritec.fgsdk.ui.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.view.View;
import android.widget.Button;

import com.velritec.fgsdk.R;

public class OpenServiceDialog extends Dialog {
    public OpenServiceDialog(@NonNull Context context) {
        this(context, R.style.fg_custom_dialog);
    }

    public OpenServiceDialog(@NonNull Context context, int themeResId) {
        super(context, themeResId);
    }



    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Content is set here, so entry_service_btn exists only once the dialog has been created
        // or first shown.
        setContentView(R.layout.fg_open_service_dialog);
        Button entry_service_btn = (Button) findViewById(R.id.entry_service_btn);
        entry_service_btn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

            }
        });
    }
}
