/*
 * Lists notices for the signed-in user. setup binds the views, attaches an adapter over the notis
 * list and then requests the notices, and delegate.noticeListResult replaces the list contents
 * with the server reply. On failure the list is emptied, an error mask and a toast are shown, and
 * the user is sent to the logo screen.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.NotiArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.structs.Noti;

import java.util.ArrayList;

public class NotiActivity extends SuperActivity {
    NaviBarLayout lytNaviBar;
    ListView lstNoti;
    MaskLayout lytMask;

    ArrayList<Noti> notis = new ArrayList<>();
    NotiArrayAdapter notiArrayAdapter;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_noti);
    }

    @Override
    protected void initializeActivity() {
        setup();
    }

    private void setup(){
        lytNaviBar = (NaviBarLayout)findViewById(R.id.lyt_navi_bar);

        lstNoti = (ListView)findViewById(R.id.lst_noti);

        lytMask = (MaskLayout)findViewById(R.id.lyt_mask);

        // setupLst must run before updateView so the adapter exists when the reply arrives and
        // calls notifyDataSetChanged.
        setupLst();
        updateView();
    }

    void updateView(){
        MainApplication app = (MainApplication)getApplication();
        startProgress();
        // The progress started here is stopped in noticeListResult on both success and failure.
        // This needs app.userInfo to be set.
        CommManager.getNoticeList(delegate, app.userInfo.userId);
    }

    void setupLst(){
        notis.clear();
        notiArrayAdapter = new NotiArrayAdapter(this, notis);
        lstNoti.setAdapter(notiArrayAdapter);
    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void noticeListResult(int result, String message, ArrayList<Noti> notiList){
            super.noticeListResult(result, message, notiList);
            stopProgress();
            if(result == CommErrMgr.ERRCODE_NONE){
                lytMask.hide();
                // The contents are replaced rather than appended, and the list object stays the
                // one given to the adapter in setupLst.
                notis.clear();
                notis.addAll(notiList);
                notiArrayAdapter.notifyDataSetChanged();
            }
            else{
                notis.clear();
                notiArrayAdapter.notifyDataSetChanged();
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(NotiActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }
    };
}
