/*
 * Shows a title-less confirmation popup with cancel and OK buttons. OK sends an agree-profit
 * request for the current user through CommManager, and the shared delegate closes the dialog when
 * the result arrives. setData must be called before the dialog is shown. onCreate passes that
 * activity to Util.reviseLayout, and the OK handler reads the user id from the activity's
 * application.
 */
package com.zenvora.soop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.Util;

public class SettingCashDialog extends Dialog
{
    SuperActivity activity;

    CustomButton btnCancel;
    CustomButton btnOk;

    public void setOnCancelClickListener(OnCancelClickListener l)
    {
        // Optional: cancel still dismisses the dialog when no listener is set.
        listener = l;
    }

    public interface OnCancelClickListener
    {
        void onCancelClicked();
    }
    /**
     * Notified only from the cancel button, after dismiss; the request result never calls it.
     */
    OnCancelClickListener listener;

    public SettingCashDialog(Context context)
    {
        super(context);
    }

    public SettingCashDialog(Context context, int themeResId)
    {
        super(context, themeResId);
    }

    protected SettingCashDialog(Context context, boolean cancelable, DialogInterface.OnCancelListener cancelListener)
    {
        super(context, cancelable, cancelListener);
    }

    public void setData(SuperActivity activity)
    {
        this.activity  = activity;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);

        // This must come before setContentView, because Android rejects window features that are
        // requested after content has been added.
        this.requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_setting_cash_popup);

        Util.reviseLayout(this.findViewById(R.id.lyt_content), this.activity);

        btnCancel = (CustomButton)findViewById(R.id.btn_cancel);
        btnCancel.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                SettingCashDialog.this.dismiss();
                if(listener != null)
                    listener.onCancelClicked();
            }
        });

        btnOk = (CustomButton)findViewById(R.id.btn_ok);
        btnOk.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Both buttons stay disabled until the delegate dismisses the dialog, so repeated
                // taps cannot send a second request while one is pending.
                btnCancel.setEnabled(false);
                btnOk.setEnabled(false);
                MainApplication application = (MainApplication) activity.getApplication();
                // The reply is delivered to delegate below, which closes the dialog whatever the
                // code is.
                CommManager.agreeProfit(delegate, application.userInfo.userId);
            }
        });
    }

    /**
     * Any result code closes the dialog, but only ERRCODE_NONE shows the agreement toast.
     */
    CommDelegate delegate = new CommDelegate()
    {
        @Override
        public void operateResult(int code, String msg)
        {
            // The base handling runs before the dialog is dismissed and the toast is shown.
            super.operateResult(code, msg);
            SettingCashDialog.this.dismiss();

            if(code == CommErrMgr.ERRCODE_NONE)
            {
                Toast.makeText(activity, "동의하였습니다.", Toast.LENGTH_SHORT).show();
            }
        }
    };

}
