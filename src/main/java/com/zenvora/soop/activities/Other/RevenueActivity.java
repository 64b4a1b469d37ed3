/*
 * Lets the signed-in user request a payout of their available points, either by bank transfer or
 * by PayPal. On start it asks CommManager for the point balance. The reply fills the form from the
 * saved app.setting and enables the request button from the server's availability flag. pay_method
 * (0 for bank, 1 for PayPal) decides which input rows are shown, which fields checkInput requires
 * and which parameters are sent, and the method dialog changes it and redraws. After a successful
 * request the entered details and method are saved into a copied Setting and the screen closes.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.communication.RequestParams;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.SettingItemLayout;
import com.zenvora.soop.dialogs.PayMethodDialog;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.Setting;

public class RevenueActivity extends SuperActivity {

    NaviBarLayout lytNaviBar;
    SettingItemLayout itemCap;
    MaskLayout lytMask;
    CustomButton btnRequest, btnChangeMethod;
    RelativeLayout lytManager, lytBank, lytPwd, lytAccount, lytPal;
    EditText txtManager, txtBank, txtPwd, txtAccount, txtPal, txtSoopPt, txtRequest;

    /**
     * Stays -1 until the balance reply arrives; update formats it with digit grouping, so 12345
     * shows as "12,345".
     */
    int availPoint = -1;
    boolean isAvailable = false;
    PayMethodDialog dlg;
    /**
     * 0 shows the bank rows and 1 shows the PayPal row. checkInput and the request treat any
     * non-zero value as PayPal, while update leaves row visibility unchanged for values other than
     * 0 and 1.
     */
    int pay_method = 0;

    MainApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (MainApplication)getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_revenue);
    }

    @Override
    protected void initializeActivity() {
        // setup must run first, because the balance reply calls update, which writes to the views
        // and fields bound there.
        setup();
        updateView();
    }

    /**
     * The result comes back in delegate.availablePointResult, which stops the progress indicator.
     */
    void updateView(){
        startProgress();
        CommManager.getAvailablePoint(delegate, app.userInfo.userId);
    }

    /**
     * Refills every field from app.setting and clears the amount, so unsent edits are lost each
     * time the method is switched.
     */
    void update(){
        btnRequest.setEnabled(isAvailable);
        txtManager.setText(app.setting.manager);
        txtBank.setText(app.setting.bank);
        txtPwd.setText(app.setting.pwd);
        txtAccount.setText(app.setting.account);
        txtPal.setText(app.setting.palid);

        txtSoopPt.setText(String.format("%,d", availPoint));
        txtRequest.setText("");
        // Bank shows the four account rows and hides PayPal; PayPal shows only its own row.
        if(pay_method == 1){
            lytManager.setVisibility(View.GONE);
            lytBank.setVisibility(View.GONE);
            lytPwd.setVisibility(View.GONE);
            lytAccount.setVisibility(View.GONE);
            lytPal.setVisibility(View.VISIBLE);
        }else if(pay_method == 0){
            lytManager.setVisibility(View.VISIBLE);
            lytBank.setVisibility(View.VISIBLE);
            lytPwd.setVisibility(View.VISIBLE);
            lytAccount.setVisibility(View.VISIBLE);
            lytPal.setVisibility(View.GONE);
        }
    }

    private void setup(){
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        itemCap = (SettingItemLayout) findViewById(R.id.item_cap);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);

        btnRequest = (CustomButton) findViewById(R.id.btn_request);
        btnChangeMethod = (CustomButton) findViewById(R.id.btn_change_method);
        lytManager = (RelativeLayout) findViewById(R.id.lyt_manager);
        txtManager = (EditText) findViewById(R.id.txt_manager);
        lytBank = (RelativeLayout) findViewById(R.id.lyt_bank);
        txtBank = (EditText) findViewById(R.id.txt_bank);
        lytAccount = (RelativeLayout) findViewById(R.id.lyt_account);
        txtAccount = (EditText) findViewById(R.id.txt_account);
        lytPwd = (RelativeLayout) findViewById(R.id.lyt_pwd);
        txtPwd = (EditText) findViewById(R.id.txt_pwd);
        lytPal = (RelativeLayout) findViewById(R.id.lyt_pal);
        txtPal = (EditText) findViewById(R.id.txt_pal);
        txtSoopPt = (EditText) findViewById(R.id.txt_soop_pt);
        txtRequest = (EditText) findViewById(R.id.txt_request);

        // A saved value of -1 means no method has been chosen yet, so bank (0) is used.
        pay_method = app.setting.pay_method == -1 ? 0 : app.setting.pay_method;

        // dlg is created here and must exist before btnChangeMethod can be clicked, since its
        // listener calls dlg.show().
        setupItems();
        setupDlg();
        setupBtn();
    }

    void setupBtn(){
        btnChangeMethod.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                dlg.show();
            }
        });
        btnRequest.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if(checkInput()){
                    // The button is disabled so repeated taps don't send again while waiting;
                    // operateResult enables it again on both success and failure.
                    btnRequest.setEnabled(false);
                    startProgress();
                    RequestParams params = new RequestParams();
                    params.put("user_id", "" + app.userInfo.userId);
                    params.put("request_point", "" + txtRequest.getText().toString());
                    // The server's code is the reverse of pay_method: bank (0) sends "1" and
                    // PayPal sends "0".
                    params.put("payment_method", "" + (pay_method == 0 ? 1 : 0));
                    // Only the fields of the chosen method are sent.
                    if(pay_method == 0){
                        params.put("bank_owner_name", "" + txtManager.getText().toString());
                        params.put("bank_account_number", "" + txtAccount.getText().toString());
                        params.put("bank_name", "" + txtBank.getText().toString());
                        params.put("bank_password", "" + txtPwd.getText().toString());
                    }else{
                        params.put("paypal_account", ""+ txtPal.getText().toString());
                    }
                    CommManager.sendRequestPoint(delegate, params);
                }
            }
        });
    }

    /**
     * Checks the required fields in order and stops at the first empty one with a toast. Only
     * emptiness is tested, so the amount's format and its size against availPoint are not checked
     * here.
     */
    boolean checkInput(){
        if(pay_method == 0){
            if(txtManager.getText().toString().isEmpty()){
                Toast.makeText(app, "예금주를 입력하세요.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(txtBank.getText().toString().isEmpty()){
                Toast.makeText(app, "은행명을 입력하세요.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(txtAccount.getText().toString().isEmpty()){
                Toast.makeText(app, "계좌번호를 입력하세요.", Toast.LENGTH_SHORT).show();
                return false;
            }
            if(txtPwd.getText().toString().isEmpty()){
                Toast.makeText(app, "비밀번호를 입력하세요.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }else{
            if(txtPal.getText().toString().isEmpty()){
                Toast.makeText(app, "Pal ID를 입력하세요.", Toast.LENGTH_SHORT).show();
                return false;
            }
        }

        // The amount is required for both methods.
        if(txtRequest.getText().toString().isEmpty()){
            Toast.makeText(app, "요청금액을 입력하세요.", Toast.LENGTH_SHORT).show();
            return false;
        }

        return true;
    }

    void setupDlg(){
        dlg = new PayMethodDialog(this);
        // The positive button selects bank (0) and the negative button selects PayPal (1); both
        // redraw through update.
        dlg.setData(this, "입금방법", "은행", "PayPal", new PayMethodDialog.ButtonClickListener() {
            @Override
            public void onPositiveClicked() {
                pay_method = 0;
                update();
            }

            @Override
            public void onNegativeClicked() {
                pay_method = 1;
                update();
            }
        });
    }

    void setupItems(){
        itemCap.setRightInfoTxt("");
    }


    /**
     * Handles both server replies for this screen: the balance lookup and the result of the payout
     * request.
     */
    CommDelegate delegate = new CommDelegate(){
        @Override
        public void availablePointResult(int resultCode, String message, int avail, boolean isAvail) {
            super.availablePointResult(resultCode, message, avail, isAvail);
            stopProgress();
            // On success it hides the mask and stores the balance and flag before redrawing.
            if( resultCode == CommErrMgr.ERRCODE_NONE){
                lytMask.hide();
                availPoint = avail;
                isAvailable = isAvail;
                update();
            }else{
                // On failure it masks the form with a network error and sends the user back to the
                // logo screen.
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void operateResult(int resultCode, String message) {
            super.operateResult(resultCode, message);
            btnRequest.setEnabled(true);
            stopProgress();
            if( resultCode == CommErrMgr.ERRCODE_NONE){
                Toast.makeText(app, "입금요청이 성과적으로 전송되였습니다.", Toast.LENGTH_SHORT).show();
                // Works on a copy, so app.setting is replaced only when saveSetting returns true.
                // Fields from both methods are stored, including those of the hidden method.
                Setting set = new Setting(app.setting);
                set.manager = txtManager.getText().toString();
                set.bank = txtBank.getText().toString();
                set.account = txtAccount.getText().toString();
                set.pwd = txtPwd.getText().toString();
                set.palid = txtPal.getText().toString();
                set.pay_method = pay_method;
                if( OfflineManager.saveSetting(set))
                    app.setting = set;
                // The screen closes after a successful request even if saving the settings failed.
                popOverCurActivityAnimated();
            }else{
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
