/*
 * Shows a titled confirmation with a positive and an optional negative button and tells a listener
 * which one was pressed before closing. setData stores the activity, texts and listener and must
 * be called before show, because onCreate reads them to scale the layout to the screen and fill
 * the labels. The callbacks take no arguments, so a listener that needs the dialog must hold its
 * own reference.
 */
package com.zenvora.soop.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.ResolutionUtility;

public class PayMethodDialog extends Dialog {

    public interface ButtonClickListener {
        void onPositiveClicked();
        void onNegativeClicked();
    }

    Activity activity = null;
    ButtonClickListener listener = null;
    TextView lblTitle = null;
    CustomButton posBtn = null;
    CustomButton negBtn = null;
    String title = "";
    String posBtnStr = "";
    String negBtnStr = "";

    public void setButtonClickListener(ButtonClickListener listener) {
        this.listener = listener;
    }

    public void setData(final Activity activity, final String title, final String posBtnStr, final String negBtnStr, final ButtonClickListener listener) {
        this.activity = activity;
        // Spaces become no-break spaces so the title does not wrap between words; a null title
        // throws here.
        this.title = title.replace(" ", "\u00A0");
        this.posBtnStr = posBtnStr;
        this.negBtnStr = negBtnStr;
        this.listener = listener;
    }

    public PayMethodDialog(Context context) {
        super(context);
    }

    public PayMethodDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PayMethodDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_pay_method);

        Point size = ResolutionUtility.getScreenSize(activity);
        // Scaling to the screen needs the activity stored by setData.
        ResolutionUtility.instance.iterateChild(findViewById(R.id.lyt_content), size.x, size.y);

        lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblTitle.setText(title);

        posBtn = (CustomButton) findViewById(R.id.btn_ok);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Either button calls the listener first, if one is set, and then dismisses, so
                // the dialog closes even without a listener.
                if (listener != null)
                    listener.onPositiveClicked();
                PayMethodDialog.this.dismiss();
            }
        });

        negBtn = (CustomButton) findViewById(R.id.btn_cancel);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null)
                    listener.onNegativeClicked();
                PayMethodDialog.this.dismiss();
            }
        });
        posBtn.setText(posBtnStr);
        negBtn.setText(negBtnStr);
        // An empty negative label hides the cancel button; the label must not be null, since
        // isEmpty is called on it.
        if (negBtnStr.isEmpty())
            negBtn.setVisibility(View.GONE);
    }

}
