/*
 * Lets the signed-in user change the password. Three fields are checked locally, then a change
 * request goes to the server and the reply arrives in the delegate. The OK handler checks in a
 * fixed order: current password given, new password given, confirmation given, new equals
 * confirmation, new at least 8 characters. It stops at the first failure with a toast and focus on
 * that field. When all checks pass it disables both buttons, dismisses the dialog and sends the
 * user id from MainApplication with the current and new passwords. On success the delegate stores
 * the new password in the shared user info and persists it through OfflineManager.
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

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.utils.Util;

public class ChangePwdDialog extends Dialog {
    SuperActivity activity;
    CustomButton btnCancel, btnOk;
    EditText edtCurPwd, edtChangePwd, edtChangePwdVerify;
    String email = "";
    /**
     * Receives the server reply and re-enables both buttons on every outcome, since the OK handler
     * disabled them before sending the request.
     */
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int code, String msg) {
            super.operateResult(code, msg);
            btnCancel.setEnabled(true);
            btnOk.setEnabled(true);
            if(code == CommErrMgr.ERRCODE_NONE){
                Toast.makeText(activity, "비밀번호가 변경되었습니다.", Toast.LENGTH_SHORT).show();
                MainApplication appData = Util.getMainApplication(activity);
                // The new password is read back from the field when the reply arrives, so the
                // field must still hold the value that was sent.
                appData.userInfo.pwd = edtChangePwd.getText().toString();
                OfflineManager.saveUserInfo(appData.userInfo);
                ChangePwdDialog.this.dismiss();
            }
            else Toast.makeText(activity, msg, Toast.LENGTH_SHORT).show();
            ChangePwdDialog.this.dismiss();
        }
    };
    public ChangePwdDialog(Context context) {
        // This constructor requires the context to be a SuperActivity, or the cast throws. The
        // other constructors leave activity null until setData is called.
        super(context); activity = (SuperActivity) context;
    }

    public ChangePwdDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
    protected ChangePwdDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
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
        setContentView(R.layout.dlg_change_pwd);
        btnCancel = (CustomButton)findViewById(R.id.btn_cancel);
        btnOk = (CustomButton)findViewById(R.id.btn_ok);
        edtCurPwd = (EditText)findViewById(R.id.edt_cur_pwd);
        edtChangePwd = (EditText)findViewById(R.id.edt_change_pwd);
        edtChangePwdVerify = (EditText)findViewById(R.id.edt_change_pwd_verify);
        setupBtn();
    }
    void setupBtn(){
        btnCancel.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                    ChangePwdDialog.this.dismiss();
            }
        });
        btnOk.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (edtCurPwd.getText().toString().equals("")) {
                    Toast.makeText(activity, "현재 비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    edtCurPwd.requestFocus();
                    return;
                }
                if (edtChangePwd.getText().toString().equals("")) {
                    Toast.makeText(activity, "변경할 비밀번호를 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    edtChangePwd.requestFocus();
                    return;
                }
                if (edtChangePwdVerify.getText().toString().equals("")) {
                    Toast.makeText(activity, "변경할 비밀번호 확인을 입력해 주세요.", Toast.LENGTH_SHORT).show();
                    edtChangePwdVerify.requestFocus();
                    return;
                }
                // Both new fields are already known to be non-empty, so this is an exact,
                // case-sensitive comparison of two real entries.
                if (!edtChangePwd.getText().toString().equals(edtChangePwdVerify.getText().toString())) {
                    Toast.makeText(activity, "변경할 비밀번호를 확인해주세요.", Toast.LENGTH_SHORT).show();
                    edtChangePwdVerify.requestFocus();
                    return;
                }
                // Length counts Java chars, so a 7-character entry is rejected and an 8-character
                // one passes.
                if(edtChangePwd.getText().toString().length() < 8){
                    Toast.makeText(activity, "비밀번호는 8자리 이상 되어야 합니다.", Toast.LENGTH_SHORT).show();
                    edtChangePwd.requestFocus();
                    return;
                }
                // The buttons stay disabled until the delegate answers.
                btnCancel.setEnabled(false);
                btnOk.setEnabled(false);
                ChangePwdDialog.this.dismiss();
                MainApplication appData = Util.getMainApplication(activity);
                CommManager.changedPwdRequest(delegate, appData.userInfo.userId, edtCurPwd.getText().toString(), edtChangePwd.getText().toString()); //Request server
            }
        });
    }
}
