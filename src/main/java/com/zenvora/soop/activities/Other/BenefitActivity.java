/*
 * Keeps one flag, isAgreed, mirrored from the server: updateView asks CommManager for the
 * agreement state, and the delegate sets the flag and the agree row's label from the reply. The
 * status and request rows open their screens only when the flag is set; otherwise they prompt and
 * open the agreement dialog. Closing that dialog, whether or not the user agreed, triggers a fresh
 * query, so the flag is only ever changed by a server reply.
 */
package com.zenvora.soop.activities.Other;

import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.SettingItemLayout;
import com.zenvora.soop.dialogs.SettingCashDialog;

/**
 * Benefits menu: the profit agreement (isProfitAgreed, agreed through SettingCashDialog) and,
 * once agreed, the revenue status and payout request screens.
 */
public class BenefitActivity extends SuperActivity {

    NaviBarLayout lytNaviBar;
    SettingItemLayout itemAgree, itemStatus, itemRequest;
    MainApplication app;

    /**
     * Starts false, so until the first reply arrives every guarded row behaves as not agreed.
     */
    boolean isAgreed = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // app is read before super.onCreate because that call already runs initializeActivity,
        // whose updateView needs app.userInfo.
        app = (MainApplication) getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_benefit);
    }

    @Override
    protected void initializeActivity() {
        setup();
        updateView();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        itemAgree = (SettingItemLayout) findViewById(R.id.item_agree);
        itemStatus = (SettingItemLayout) findViewById(R.id.item_status);
        itemRequest = (SettingItemLayout) findViewById(R.id.item_request);

        itemAgree.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Once agreed, tapping the agree row does nothing, so the agreement cannot be
                // withdrawn from this screen.
                if (!isAgreed) showCashDlg();
            }
        });
        itemStatus.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                openRevenue(RevenueStatusActivity.class);
            }
        });
        itemRequest.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                openRevenue(RevenueActivity.class);
            }
        });
    }

    void openRevenue(Class<?> cls) {
        if (isAgreed) {
            pushNewActivityAnimated(cls);
        } else {
            Toast.makeText(this, "수익 약관에 먼저 동의하세요.", Toast.LENGTH_SHORT).show();
            showCashDlg();
        }
    }

    void showCashDlg() {
        // A new dialog each time: the dialog leaves its buttons disabled after a request.
        SettingCashDialog dlg = new SettingCashDialog(this);
        dlg.setData(this);
        // The dismiss listener fires however the dialog closes, so the state is re-read even after
        // a cancel.
        dlg.setOnDismissListener(new DialogInterface.OnDismissListener() {
            @Override
            public void onDismiss(DialogInterface dialog) {
                updateView();
            }
        });
        dlg.show();
    }

    void updateView() {
        // The progress dialog stays up until operateResult answers, on success or error.
        startProgress();
        CommManager.getAgreeState(delegate, app.userInfo.userId);
    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);
            stopProgress();
            if (result == CommErrMgr.ERRCODE_NONE) {
                // retmsg carries the state: "1" agreed, "0" not yet.
                isAgreed = "1".equals(message);
                itemAgree.setRightInfoTxt(isAgreed ? "동의함" : "미동의");
            } else {
                // On failure isAgreed keeps its last value and the row label is left as it was;
                // only the server's message is shown.
                Toast.makeText(BenefitActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
