/*
 * First sign-up step. It checks the typed email, password, confirmation, user name and terms
 * checkbox, then registers through CommManager.signUp. On success signUpDelegate logs in straight
 * away with the same field values. logInDelegate then saves the account, opens Signup2Activity and
 * closes both this screen and any LogInActivity still held in its static instance. Three buttons
 * open UseSumActivity with a KEY_TYPE that selects the terms text.
 */
package com.zenvora.soop.activities.User;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CheckBox.CustomCheckbox;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.StringUtility;

public class Signup1Activity extends SuperActivity{
    EditText txtEmail, txtPwd, txtPwdConfirm, txtUser;
    CustomButton btnServiceUseSum, btnUsePrivateInfo, btnProvidePrivateInfo, btnNext;
    CustomCheckbox chkUseSum;
    RelativeLayout lytChkUseSum;
    LinearLayout lytUseSumDetail;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_signup1);
    }
    @Override
    protected void initializeActivity() {
        setup();
    }
    private void setup(){
        txtEmail = (EditText)findViewById(R.id.txt_email);
        txtPwd = (EditText)findViewById(R.id.txt_pwd);
        txtPwdConfirm = (EditText)findViewById(R.id.txt_pwd_confirm);
        txtUser = (EditText)findViewById(R.id.txt_user);
        chkUseSum = (CustomCheckbox)findViewById(R.id.chk_use_sum);
        btnServiceUseSum = (CustomButton)findViewById(R.id.btn_service_use_sum);
        btnUsePrivateInfo = (CustomButton)findViewById(R.id.btn_use_privateinfo);
        btnProvidePrivateInfo = (CustomButton)findViewById(R.id.btn_provide_privateinfo);
        btnNext = (CustomButton)findViewById(R.id.btn_next);
        lytChkUseSum = (RelativeLayout)findViewById(R.id.lyt_chk_use_sum);
        lytUseSumDetail = (LinearLayout)findViewById(R.id.lyt_use_sum_detail);
        setupBtns();
    }
    private void setupBtns(){
        btnNext.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                signUp();
            }
        });
        btnServiceUseSum.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extra = new Bundle();
                // KEY_TYPE picks which terms text UseSumActivity shows, one for each of the three
                // buttons.
                extra.putInt(UseSumActivity.KEY_TYPE, UseSumActivity.USE_SUM_SERVICE);
                pushNewActivityAnimated(UseSumActivity.class, extra);
            }
        });
        btnUsePrivateInfo.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extra = new Bundle();
                extra.putInt(UseSumActivity.KEY_TYPE, UseSumActivity.USE_SUM_PRIVATE_PROCESS);
                pushNewActivityAnimated(UseSumActivity.class, extra);
            }
        });
        btnProvidePrivateInfo.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                Bundle extra = new Bundle();
                extra.putInt(UseSumActivity.KEY_TYPE, UseSumActivity.USE_SUM_PRIVATE_PROVIDE);
                pushNewActivityAnimated(UseSumActivity.class, extra);
            }
        });
    }

    private void signUp(){
        MainApplication app = (MainApplication)getApplication();
        if (!checkInput()) return;
        // Stays disabled across both the sign-up and the following login. signUpDelegate
        // re-enables it only on failure, and logInDelegate on any reply.
        btnNext.setEnabled(false);

        UserInfo userInfo = new UserInfo();
        userInfo.email = txtEmail.getText().toString();
        userInfo.nick = txtUser.getText().toString();
        userInfo.pwd = txtPwd.getText().toString();
        // This reply goes to signUpDelegate.operateResult, not to a login callback.
        CommManager.signUp(signUpDelegate, userInfo, app.getToken());
    }
    /**
     * Rules run in this order and stop at the first failure with one toast: email format,
     * non-empty password, password equal to its confirmation, non-empty user name, terms checked.
     * A valid email with passwords "ab" and "abc" fails at the third rule.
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
        // contentEquals compares the exact characters without trimming, so a trailing space in
        // only one field fails the match.
        if (!txtPwd.getText().toString().contentEquals(txtPwdConfirm.getText().toString())){
            Toast.makeText(this, "비밀번호를 다시 확인하십시오.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (txtUser.getText().toString().isEmpty()){
            Toast.makeText(this, "사용자이름이 없습니다.", Toast.LENGTH_SHORT).show();
            return false;
        }
        if (!chkUseSum.isChecked()){
            Toast.makeText(this, "서비스이용약관에 동의하여야 합니다.", Toast.LENGTH_SHORT).show();
            return false;
        }
        return true;
    }
    void showUseSumSector(boolean bShow){
        if (bShow){
            lytChkUseSum.setVisibility(View.VISIBLE);
            lytUseSumDetail.setVisibility(View.VISIBLE);
        }else{
            lytChkUseSum.setVisibility(View.GONE);
            lytUseSumDetail.setVisibility(View.GONE);
        }
    }

    private CommDelegate signUpDelegate  = new CommDelegate(){
        @Override
        public void operateResult(int result, String result_msg){
            super.operateResult(result, result_msg);
            if (result == CommErrMgr.ERRCODE_NONE){
                // login to go
                UserInfo userInfo = new UserInfo();
                userInfo.email = txtEmail.getText().toString();
                userInfo.nick = txtUser.getText().toString();
                userInfo.pwd = txtPwd.getText().toString();
                MainApplication app = (MainApplication)getApplication();
                CommManager.logIn(logInDelegate, userInfo, app.getToken());
            }else{
                // Only failure re-enables the button here. On success it stays disabled through
                // the login request.
                btnNext.setEnabled(true);
                Toast.makeText(Signup1Activity.this, result_msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
    private CommDelegate logInDelegate  = new CommDelegate(){
        @Override
        public void logInResult(int result, String result_msg, UserInfo userInfo){
            super.logInResult(result, result_msg, userInfo);
            btnNext.setEnabled(true);
            if (result == CommErrMgr.ERRCODE_NONE){
                // As in LogInActivity, the typed email and pwd replace the server's values, so the
                // saved copy holds what the user entered.
                userInfo.email = txtEmail.getText().toString();
                userInfo.pwd = txtPwd.getText().toString();
                MainApplication app = (MainApplication)getApplication();
                // app.userInfo changes only when the offline save succeeds. If the save fails, the
                // flow still moves on with the previous app.userInfo.
                if (OfflineManager.saveUserInfo(userInfo)){
                    app.userInfo = userInfo;
                }
                // Opens step two, closes this screen, then closes the login screen below it, so
                // going back from step two reaches neither.
                pushNewActivityAnimated(Signup2Activity.class);
                popOverCurActivityNonAnimated();
                if (LogInActivity.instance != null) {
                    LogInActivity.instance.popOverCurActivityNonAnimated();
                    // Cleared here as well. LogInActivity.onDestroy then finds a value other than
                    // itself and leaves it alone.
                    LogInActivity.instance = null;
                }
            }else{
                // The button was already re-enabled above, so pressing Next sends signUp again
                // with the same fields.
                Toast.makeText(Signup1Activity.this, result_msg, Toast.LENGTH_SHORT).show();
            }
        }
    };


}
