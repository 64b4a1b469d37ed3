/*
 * Asks for an email address and sends a password-reset request for it. setData supplies the
 * activity and an email that onCreate writes into the field, so it must be called before showing.
 * The OK handler checks the address with StringUtility.validateEmail, then disables both buttons,
 * dismisses the dialog and sends the request. The delegate then re-enables the buttons, shows a
 * success toast or the returned message, and dismisses again.
 */
package com.zenvora.soop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.StringUtility;
import com.zenvora.soop.utils.Util;

public class FindPwdDialog extends Dialog {
    SuperActivity activity;
    CustomButton btnCancel, btnOk;
    EditText txtEmail;
    String email = "";
    /**
     * Runs when the reset request finishes; every outcome restores the buttons and closes the
     * dialog.
     */
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int code, String msg) {
            super.operateResult(code, msg);
            btnCancel.setEnabled(true);
            btnOk.setEnabled(true);
            if(code == CommErrMgr.ERRCODE_NONE) Toast.makeText(activity, "요청이 전송되었습니다.", Toast.LENGTH_SHORT).show();
            else Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            FindPwdDialog.this.dismiss();
        }
    };
    public FindPwdDialog(Context context) {
        super(context);
    }

    public FindPwdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    protected FindPwdDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }
    public void setData(SuperActivity _activity, String _email){
        activity = _activity;
        email = _email;
    }
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dlg_find_pwd);
        Util.reviseLayout(findViewById(R.id.lyt_content), activity);
        btnCancel = (CustomButton)findViewById(R.id.btn_cancel);
        btnOk = (CustomButton)findViewById(R.id.btn_ok);
        txtEmail = (EditText)findViewById(R.id.txt_email);
        setupBtn();
        // The field starts with the email passed to setData, which is empty by default.
        txtEmail.setText(email);
    }
    void setupBtn(){
        btnCancel.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                FindPwdDialog.this.dismiss();
            }
        });
        btnOk.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // For an invalid address the dialog stays open with its buttons enabled so the
                // user can correct it.
                if(StringUtility.validateEmail(txtEmail.getText().toString()) == false){
                    Toast.makeText(activity, "이메일이 정확지 않습니다.", Toast.LENGTH_SHORT).show();
                    return;
                }
                btnCancel.setEnabled(false);
                btnOk.setEnabled(false);
                FindPwdDialog.this.dismiss();
                // The address is read from the field, so any edits made after prefilling are what
                // gets sent.
                CommManager.sendPwdResetRequest(delegate, txtEmail.getText().toString());
            }
        });
    }
}
