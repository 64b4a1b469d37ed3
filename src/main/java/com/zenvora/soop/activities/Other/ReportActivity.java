/*
 * Lets the user report a target identified by the user id, type and item id passed in the intent
 * extras. Seven ReportItemLayout views form a single-choice group, and only the last one, the
 * free-text option, reveals the text field. The navigation bar's confirm button runs checkInput.
 * If the input passes, it sends the chosen reason through CommManager.report with the button
 * disabled. The delegate re-enables the button, then closes the screen on success or shows the
 * server message on failure.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Report.ReportItemLayout;
import com.zenvora.soop.utils.Util;

public class ReportActivity extends SuperActivity {

    //Const
    public static final String KEY_REPORT_USER_ID = "report_user_id";
    public static final String KEY_TYPE = "type";
    public static final String KEY_ITEM_ID = "item_id";

    //Value
    MainApplication app;

    //View
    NaviBarLayout lytNaviBar;
    /**
     * The array order matters: checkInput and getReportString test fixed indices, and index 6 is
     * the free-text option.
     */
    ReportItemLayout[] items = new ReportItemLayout[7];
    EditText txtContent;

    //ETC
    int report_user_id = -1;
    /**
     * These defaults are sent unchanged when the intent carries no extras or lacks a key.
     */
    int type = 0;
    int item_id = -1;

    @Override
    //GUIDE - onCreate Override Func
    protected void onCreate(Bundle savedInstanceState) {
        app = (MainApplication)getApplication();
        Bundle extras = getIntent().getExtras();
        if(extras != null){
            report_user_id = extras.getInt(KEY_REPORT_USER_ID, -1);
            type = extras.getInt(KEY_TYPE, 0);
            item_id = extras.getInt(KEY_ITEM_ID, -1);
        }
        super.onCreate(savedInstanceState, R.layout.activity_report);
    }

    @Override
    //GUIDE - Program Code Start In Here ( Override Func )
    protected void initializeActivity() {
        setup();
    }

    //GUIDE - View Init Call Setup Function
    private void setup() {

        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        items[0] = findViewById(R.id.item_business);
        items[1] = findViewById(R.id.item_private_info);
        items[2] = findViewById(R.id.item_abuse);
        items[3] = findViewById(R.id.item_lewd);
        items[4] = findViewById(R.id.item_law);
        items[5] = findViewById(R.id.item_same);
        items[6] = findViewById(R.id.item_other);
        txtContent = (EditText)findViewById(R.id.txt_content);

        setupItems();
        setupNaviBar();

    }

    void setupItems() {
        for (int i = 0; i < items.length; i++) {
            // Make view unchecked
            items[i].setOnCheckedChangeListener(new ReportItemLayout.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(ReportItemLayout view, boolean isChecked, int mTag) {
                    // Unchecks every item and then restores this one's new state, so at most one
                    // item stays checked; unchecking the current item leaves none checked.
                    for (int k = 0; k < items.length; k++) {
                        items[k].setChecked(false);
                    }
                    view.setChecked(isChecked);
                    // Visibility changes only when an item becomes checked; unchecking an item
                    // leaves the text field as it was.
                    if(isChecked) {
                        if(view == items[6]) txtContent.setVisibility(View.VISIBLE);
                        else txtContent.setVisibility(View.GONE);
                    }
                }
            });
        }
        // Hidden at the start because no item is checked yet.
        txtContent.setVisibility(View.GONE);
    }

    void setupNaviBar() {
        lytNaviBar.setRightBtnText("확인");
        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                uploadReport();
            }
        });
    }

    void uploadReport() {
        if(checkInput()) {
            // Kept disabled until the delegate gets a reply, so repeated taps do not send
            // duplicate reports.
            lytNaviBar.setRightBtnEnabled(false);
            CommManager.report(delegate,  app.userInfo.userId, report_user_id, type, item_id, getReportString());
        }
    }
    /**
     * Fails with a toast when no item is checked, or when the free-text item is checked but the
     * text is empty; otherwise it returns true.
     */
    boolean checkInput() {
        boolean result;
        boolean isChecked = false;
        for (int i = 0; i < items.length; i++) {
            if(items[i].isChecked){
                isChecked = true;
                break;
            }
        }
        result = isChecked;
        if(!isChecked) {
            Toast.makeText(this, "항목을 선택하십시오.", Toast.LENGTH_SHORT).show();
        }else if(items[6].isChecked && txtContent.getText().toString().isEmpty()){
            result = false;
            Toast.makeText(this, "내용이 없습니다.", Toast.LENGTH_SHORT).show();
        }
        return result;
    }
    /**
     * Takes the first checked item in array order and passes its resource string, or the typed
     * text for item 6, through Util.getBase64String. It returns an empty string when nothing is
     * checked, but uploadReport only calls it after checkInput has passed.
     */
    String getReportString() {
        String result = "";
        if(items[0].isChecked) {
            result = Util.getBase64String(getString(R.string.REPORT_BUSINESS));
        }else if(items[1].isChecked) {
            result = Util.getBase64String(getString(R.string.REPORT_PRIVATE_INFO));
        }else if(items[2].isChecked) {
            result = Util.getBase64String(getString(R.string.REPORT_ABUSE));
        }else if(items[3].isChecked) {
            result = Util.getBase64String(getString(R.string.REPORT_LEWD));
        }else if(items[4].isChecked) {
            result = Util.getBase64String(getString(R.string.REPORT_LAW));
        }else if(items[5].isChecked) {
            result = Util.getBase64String(getString(R.string.REPORT_SAME));
        }else if(items[6].isChecked) {
            result = Util.getBase64String(txtContent.getText().toString());
        }
        return result;
    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String msg) {
            super.operateResult(result, msg);
            // Re-enabled on every reply, so a failed send can be retried.
            lytNaviBar.setRightBtnEnabled(true);
            if(result == CommErrMgr.ERRCODE_NONE) {
                txtContent.setText("");
                Toast.makeText(app, "전송하였습니다.", Toast.LENGTH_SHORT).show();
                // The screen closes only on success; on failure it stays open with the selection
                // and text kept.
                popOverCurActivityAnimated();
            }else {
                Toast.makeText(ReportActivity.this, msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
