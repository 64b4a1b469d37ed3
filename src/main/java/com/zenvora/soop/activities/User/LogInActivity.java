/*
 * Login screen that also logs in automatically. When the app has a non-empty token and a stored
 * userInfo with non-empty email and pwd, initializeActivity fills the fields and sends
 * CommManager.logIn at once. Manual login checks the fields, disables the button and sends the
 * typed values with the same token. Both paths end in logInDelegate, which stores the account in
 * app.userInfo and may save it offline. It then either opens MainTabActivity or, when pushed from
 * the main screen, only closes itself.
 */
package com.zenvora.soop.activities.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CheckBox.CustomCheckbox;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.dialogs.FindPwdDialog;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.StringUtility;

public class LogInActivity extends SuperActivity {
    /**
     * Extra key. When true, a successful login closes this screen instead of starting
     * MainTabActivity.
     */
    public static final String KEY_PUSHED_FROM_MAIN = "PUSHED_FROM_MAIN";
    EditText txtEmail, txtPwd;
    CustomButton btnLogIn, btnAskPwd, btnSignup;
    CustomCheckbox chkSaveUserInfo;
    MainApplication app;
    boolean isPushedFromMain = false;

    /**
     * Static handle so Signup1Activity can close this screen after a sign-up; it is set on every
     * onCreate and cleared when this screen is destroyed.
     */
    public static LogInActivity instance;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        instance = this;

        Intent intent = getIntent();
        Bundle extra = intent.getExtras();
        if (extra != null){
            isPushedFromMain = extra.getBoolean(KEY_PUSHED_FROM_MAIN, false);
        }
        app = (MainApplication)getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_login);
    }

    @Override
    protected void onDestroy() {
        // The handle is cleared only while it still refers to this object, so a newer login
        // screen's handle survives when an older one is destroyed later.
        if (instance == this) instance = null;
        super.onDestroy();
    }

    @Override
    protected void initializeActivity() {
        btnLogIn = (CustomButton)findViewById(R.id.btn_login);
        btnAskPwd = (CustomButton)findViewById(R.id.btn_ask_pwd);
        btnSignup = (CustomButton)findViewById(R.id.btn_signup);
        chkSaveUserInfo = (CustomCheckbox)findViewById(R.id.chk_save_userinfo);

        txtEmail = (EditText)findViewById(R.id.txt_email);
        txtPwd = (EditText)findViewById(R.id.txt_pwd);


        setupBtns();
        // getToken() must not return null here, since isEmpty is called on its result.
        if (app.userInfo != null && !app.getToken().isEmpty()){
            if (!app.userInfo.email.isEmpty() && !app.userInfo.pwd.isEmpty()){
                // The fields get the stored account, which logInResult keeps.
                txtEmail.setText(app.userInfo.email);
                txtPwd.setText(app.userInfo.pwd);
                // Auto login sends the stored UserInfo object itself rather than a copy built from
                // the fields.
                CommManager.logIn(logInDelegate, app.userInfo, app.getToken());
            }
        }
    }
    private void setupBtns(){
        btnLogIn.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                if (!checkInput()) return;
                // Kept disabled until logInResult re-enables it, so the request is not sent twice.
                btnLogIn.setEnabled(false);
                UserInfo userInfo = new UserInfo();
                userInfo.email = txtEmail.getText().toString();
                userInfo.pwd = txtPwd.getText().toString();
                CommManager.logIn(logInDelegate, userInfo, app.getToken());
            }
        });
        btnAskPwd.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                showAskPwdAlertDlg();
            }
        });
        btnSignup.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                pushNewActivityAnimated(Signup1Activity.class);
            }
        });
    }
    /**
     * Stops at the first failing rule and shows one toast: the email must pass
     * StringUtility.validateEmail, then the password must not be empty.
     */
    private boolean checkInput(){
        if (!StringUtility.validateEmail(txtEmail.getText().toString())){
            Toast.makeText(this, "이메일이 정확지 않습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtPwd.getText().toString().isEmpty()){
            Toast.makeText(this, "비밀번호가 없습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    private void showAskPwdAlertDlg(){
        FindPwdDialog findPwdDialog = new FindPwdDialog(this);
        // The dialog gets whatever email is typed, even empty or invalid, because no check runs
        // before it.
        findPwdDialog.setData(this, txtEmail.getText().toString());
        findPwdDialog.show();
    }
    private CommDelegate logInDelegate  = new CommDelegate(){
        @Override
        public void logInResult(int result, String result_msg, UserInfo userInfo){
            super.logInResult(result, result_msg, userInfo);
            stopProgress();
            btnLogIn.setEnabled(true);
            if (result == CommErrMgr.ERRCODE_NONE){
                // The server reply's email and pwd are overwritten with what the user typed so
                // that the saved copy can be used for auto login. During auto login these fields
                // hold the stored account.
                userInfo.email = txtEmail.getText().toString();
                userInfo.pwd = txtPwd.getText().toString();
                if (chkSaveUserInfo.isChecked()){
                    // When saving is requested and fails, the account is only not stored for the
                    // next start. The user still goes on.
                    OfflineManager.saveUserInfo(userInfo);
                }
                app.userInfo = userInfo;
                // Set after app.userInfo is assigned, and on the same object, so the app's copy
                // also reads as logged in.
                userInfo.bLoggedIn = true;

                // On a normal start the main tabs open and this screen closes without animation
                // beneath them. When pushed from the main screen, only this screen closes.
                if (!isPushedFromMain){
                    pushNewActivityAnimated(MainTabActivity.class);
                    popOverCurActivityNonAnimated();
                }else{
                    popOverCurActivityAnimated();
                }
            }else{
                // The fields keep their text on failure, so the user can correct them and press
                // login again.
                Toast.makeText(LogInActivity.this, result_msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
