/*
 * Shows a notice whose single OK button only dismisses it; nothing is reported back to the caller.
 */
package com.zenvora.soop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.Util;

public class NoPositionDialog extends Dialog {

    SuperActivity activity = null;
    CustomButton btnOk = null;

    public NoPositionDialog(Context context) {
        super(context);
    }

    public NoPositionDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected NoPositionDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Must be called before the dialog is shown, because onCreate passes this activity to
     * Util.reviseLayout.
     */
    public void setData(SuperActivity activity) {
        this.activity = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_no_pos);

        // Binding the OK button needs the layout set just above.
        setup();

        // The layout is adjusted for the activity only after the button is bound.
        Util.reviseLayout(findViewById(R.id.lyt_content), activity);
    }

    void setup() {
        btnOk = (CustomButton) findViewById(R.id.btn_ok);
        setupBtn();
    }

    void setupBtn() {

        btnOk.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                NoPositionDialog.this.dismiss();
            }
        });
    }

}
