/*
 * Shows one notice whose id comes from the launching intent. With no id the view just shows a
 * blank mask. Otherwise updateView requests the notice, and the first entry of the reply to
 * noticeListResult becomes noti. update then rebuilds the content area with a fresh web view
 * holding the notice HTML and fills in the title, date and new badge. A failed request shows the
 * network error mask and moves to the logo screen.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.Webview.WebContentView;
import com.zenvora.soop.structs.Noti;

import java.util.ArrayList;

public class NotiDetailActivity extends SuperActivity {
    public static final String KEY_NOTI_ID = "noti_id";

    /**
     * -1 marks a missing id. It is the default when the extra is absent, and it blocks both the
     * request and update.
     */
    int noti_id = -1;
    Noti noti = new Noti();

    NaviBarLayout lytNaviBar;
    MaskLayout lytMask;
    LinearLayout lytContent;
    ImageView imgNotiNew;
    TextView lblTitleSub;
    TextView lblDateHitCnt;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // Read before super.onCreate, which calls initializeActivity, so noti_id is set
        // when it runs. getExtras returns null with no extras, and getInt would then throw.
        Bundle bundle = getIntent().getExtras();
        noti_id = bundle.getInt(KEY_NOTI_ID, -1);

        super.onCreate(savedInstanceState, R.layout.activity_noti_detail);
    }

    @Override
    protected void initializeActivity() {
        setup();

        // Without an id no request is made, so the blank mask stays up.
        if(noti_id == -1){
            lytMask.show("");
        }
        else {
            updateView();
        }
    }

    void updateView(){
        startProgress();
        CommManager.getNotice(delegate, noti_id);
    }

    private void setup(){
        lytMask = (MaskLayout)findViewById(R.id.lyt_mask);
        lytNaviBar = (NaviBarLayout)findViewById(R.id.lyt_navi_bar);
        imgNotiNew = (ImageView)findViewById(R.id.img_noti_new);
        lblTitleSub = (TextView)findViewById(R.id.lbl_title_sub);
        lblDateHitCnt = (TextView)findViewById(R.id.lbl_date_hit_cnt);
        lytContent = (LinearLayout)findViewById(R.id.lyt_content);
    }

    /**
     * Does nothing when there is no id or noti is null, as on the failure path, so the views keep
     * whatever they showed before.
     */
    void update(){
        if(noti_id == -1 || noti == null)
            return;

        // Old views are removed first so that a reload does not stack a second web view under the
        // first.
        lytContent.removeAllViews();
        WebContentView webView = new WebContentView(this);
        lytContent.addView(webView, LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
        webView.loadHTMLString(noti.contents, -1, "B0000000", "f1f3f0");

        lblTitleSub.setText(noti.title);
        lblDateHitCnt.setText(noti.date);

        // GONE, not INVISIBLE, so the badge takes no space for notices that are not new.
        if(noti.is_new)
            imgNotiNew.setVisibility(View.VISIBLE);
        else
            imgNotiNew.setVisibility(View.GONE);
    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void noticeListResult(int result, String message, ArrayList<Noti> notiList){
            super.noticeListResult(result, message, notiList);

            stopProgress();
            if(result == CommErrMgr.ERRCODE_NONE){
                // With an empty list, noti keeps its previous value (on first load, the blank Noti
                // from the field initializer), and update still runs with it.
                if(notiList.isEmpty())
                    lytMask.show("");
                else{
                    lytMask.hide();
                    noti = notiList.get(0);
                }

                update();
            }
            else{
                noti = null;
                update();
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(NotiDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }
    };
}
