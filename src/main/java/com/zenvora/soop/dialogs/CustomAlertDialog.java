/*
 * Shows a title with a positive button and an optional negative button in a dialog without a title
 * bar, scaled to the screen size. setData must be called before showing, because onCreate reads
 * the activity, title and button labels it stores. Each button first notifies the
 * ButtonClickListener, if there is one, and then dismisses the dialog.
 */
package com.zenvora.soop.dialogs;

import android.app.Activity;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Point;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.ResolutionUtility;

public class CustomAlertDialog extends Dialog {

    public interface ButtonClickListener{
        void onPositiveClicked();
        void onNegativeClicked();
    }

    Activity activity;
    /**
     * When this is null the buttons only dismiss. setData also assigns it, so whichever of setData
     * and setButtonClickListener runs last wins.
     */
    ButtonClickListener listener = null;
    TextView lblTitle = null;
    CustomButton posBtn = null, negBtn = null;
    /**
     * Empty by default; an empty negBtnStr hides the negative button.
     */
    String title = "", posBtnStr = "", negBtnStr = "";
    public CustomAlertDialog(Context context) {
        super(context);
    }

    public CustomAlertDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected CustomAlertDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    public void setButtonClickListener(ButtonClickListener l){listener = l;}

    public void setData(Activity _activity,String _title, String _posBtnStr, String _negBtnStr, ButtonClickListener _listener){
        // Spaces become non-breaking spaces to control how the title wraps
        activity = _activity; title = _title.replace(" ", "\u00A0"); posBtnStr = _posBtnStr; negBtnStr = _negBtnStr; listener = _listener;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_alert);
        Point point = ResolutionUtility.getScreenSize(activity);
        // Resizes the layout's children to the measured screen width and height before any views
        // are read.
        ResolutionUtility.instance.iterateChild(findViewById(R.id.lyt_alert), point.x, point.y);
        lblTitle = (TextView)findViewById(R.id.lbl_title);
        lblTitle.setText(title);
        posBtn = (CustomButton)findViewById(R.id.btn_ok);
        posBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onPositiveClicked();
                CustomAlertDialog.this.dismiss();
            }
        });
        negBtn = (CustomButton)findViewById(R.id.btn_cancel);
        negBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(listener != null) listener.onNegativeClicked();
                CustomAlertDialog.this.dismiss();
            }
        });
        posBtn.setText(posBtnStr);
        negBtn.setText(negBtnStr);
        // With no negative label the alert shows only the positive button.
        if(negBtnStr.isEmpty()) negBtn.setVisibility(View.GONE);
    }
}
