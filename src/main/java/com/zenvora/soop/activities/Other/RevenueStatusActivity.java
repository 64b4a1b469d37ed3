/*
 * Shows the user's profit history: total and current points, favourite counts, ad click and
 * display figures, and a month-by-month view paged with previous and next buttons. The history is
 * fetched once on start, and a successful reply stores it in his and fills the fields. updateHis
 * shows the amount_list entry at index currentMonth and looks up that month's payout request in
 * paid_list. It then shows the cumulative profit up to that month and what remains after the
 * payout. Months are ordered by String.compareTo on their text.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.SettingItemLayout;
import com.zenvora.soop.structs.ProfitHistory;

public class RevenueStatusActivity extends SuperActivity {

    NaviBarLayout lytNaviBar;
    SettingItemLayout itemCap;
    MaskLayout lytMask;
    CustomButton btnPrev, btnNext;
    TextView lblSoopptCap, lblStaticCap, lblPrev, lblMonth, lblCashDate, lblCashPt;
    RelativeLayout lytHis;
    EditText txtSoopptSum, txtSoopptCur, txtSoopFav, txtPostFav, txtAdvCPC, txtAdvCPM, txtHisSum, txtHisRest;

    MainApplication app;
    /**
     * Set only by a successful reply; update, updateHis and the paging buttons read it.
     */
    ProfitHistory his;
    /**
     * Index into his.amount_list, starting at the first entry.
     */
    int currentMonth = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        app = (MainApplication)getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_revenue_status);
    }

    @Override
    protected void initializeActivity() {
        setup();
        updateView();
    }

    void updateView(){
        startProgress();
        // Covers the screen with an empty mask until the reply hides it or replaces it with an
        // error.
        lytMask.show("");
        CommManager.getProfitHistory(delegate, app.userInfo.userId);
    }

    void update(){
        txtSoopFav.setText(his.soop_favourite + "회");
        txtPostFav.setText(his.post_favourite + "회");
        txtAdvCPC.setText(his.clicked_count + "");
        txtAdvCPM.setText(his.show_time + "");

        txtSoopptSum.setText(String.format("%,d points", his.total_point));
        txtSoopptCur.setText(String.format("%,d points", his.current_point));
        updateHis();
    }

    void updateHis(){
        // With no monthly amounts, the whole history section is hidden.
        if(his.amount_list.isEmpty()){
            lytHis.setVisibility(View.GONE);
            return;
        }

        lytHis.setVisibility(View.VISIBLE);
        // A negative index, or one above the list size, returns before anything is read, leaving
        // the labels as they were.
        if(his.amount_list.size() < currentMonth || currentMonth < 0)
            return;

        lblMonth.setText(his.amount_list.get(currentMonth).month);
        ProfitHistory.Request req = getRequest(his.amount_list.get(currentMonth).month);
        // For a month without a payout request, the date and amount labels are blank.
        lblCashDate.setText(req != null ? req.request_date : "");
        lblCashPt.setText(req != null ? (String.format("%,d points", req.request_amount)) : "");

        // getRequest matches only on an equal month, so req.month and the current month are the
        // same text and both branches pass the same month.
        txtHisSum.setText("" + String.format("%,d points", getCurrentProfit(req != null ? req.month : his.amount_list.get(currentMonth).month)));
        // The remainder is the cumulative profit minus this month's payout. If the profit is 100
        // and the payout is 80, it shows "20 points"; with no payout it equals the sum.
        txtHisRest.setText("" + String.format("%,d points", getCurrentProfit(req != null ? req.month : his.amount_list.get(currentMonth).month) - (req == null ? 0 : req.request_amount)));
    }

    /**
     * Returns the first paid_list entry whose month equals the given month, or null if none does.
     */
    ProfitHistory.Request getRequest(String month){
        for(int i = 0; i < his.paid_list.size(); i++){
            if(his.paid_list.get(i).month.compareTo(month) == 0)
                return his.paid_list.get(i);
        }
        return null;
    }

    /**
     * Adds the amounts of every month up to and including the given month, then subtracts payouts
     * from strictly earlier months. For amounts 100, 50 and 70 in months m1 < m2 < m3, with an 80
     * payout in m1, m2 gives 150 − 80 = 70, while m1 gives 100, because its own payout is
     * subtracted by the caller.
     */
    int getCurrentProfit(String month){
        int sum = 0;
        for(int i = 0; i < his.amount_list.size(); i++){
            if(his.amount_list.get(i).month.compareTo(month) <= 0){
                sum += his.amount_list.get(i).amount;
            }
        }

        int del = 0;
        for(int i = 0; i < his.paid_list.size(); i++){
            if(his.paid_list.get(i).month.compareTo(month) < 0){
                del += his.paid_list.get(i).request_amount;
            }
        }
        return sum - del;
    }

    private void setup(){
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        itemCap = (SettingItemLayout) findViewById(R.id.item_cap);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);


        lblSoopptCap = (TextView) findViewById(R.id.lbl_sooppt_cap);
        txtSoopptSum = (EditText) findViewById(R.id.txt_soop_pt_sum);
        txtSoopptCur = (EditText) findViewById(R.id.txt_soop_pt_cur);
        lblStaticCap = (TextView) findViewById(R.id.lbl_static_cap);
        txtSoopFav = (EditText) findViewById(R.id.txt_soop_fav);
        txtPostFav = (EditText) findViewById(R.id.txt_post_fav);
        txtAdvCPC = (EditText) findViewById(R.id.txt_adver_cpc);
        txtAdvCPM = (EditText) findViewById(R.id.txt_adver_cpm);
        lytHis = (RelativeLayout) findViewById(R.id.lyt_his);
        lblPrev = (TextView) findViewById(R.id.lbl_prev);
        btnPrev = (CustomButton) findViewById(R.id.btn_prev);
        lblMonth = (TextView) findViewById(R.id.lbl_month);
        btnNext = (CustomButton) findViewById(R.id.btn_next);
        txtHisSum = (EditText) findViewById(R.id.txt_his_sum);
        lblCashDate = (TextView) findViewById(R.id.lbl_cash_date);
        lblCashPt = (TextView) findViewById(R.id.lbl_cash_pt);
        txtHisRest = (EditText) findViewById(R.id.txt_his_rest);

        lblPrev.setText("<이전");

        setupItems();
        setupBtn();
    }

    void setupBtn(){
        btnPrev.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the first month; the view is redrawn on every click, even when the
                // index is unchanged.
                if(currentMonth > 0)
                    currentMonth--;
                updateHis();
            }
        });
        btnNext.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // Stops at the last entry of amount_list.
                if(currentMonth < (his.amount_list.size() - 1))
                    currentMonth++;
                updateHis();
            }
        });
    }

    void setupItems(){
        itemCap.setRightInfoTxt("");
    }


    CommDelegate delegate = new CommDelegate(){
        @Override
        public void profitHistoryResult(int resultCode, String message, ProfitHistory history) {
            stopProgress();
            if( resultCode == CommErrMgr.ERRCODE_NONE){
                lytMask.hide();
                his = history;
                update();
            }else{
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(app, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }
    };
}
