/*
 * Lets the user pick users to invite for the psoop_id taken from the starting intent.
 * initializeActivity binds the list to the shared invites array and then requests
 * CommManager.getUserList, whose reply in delegate.userListResult refills that array.
 * updateNaviBar counts checked entries to label and enable the confirm button. Confirming sends
 * the checked user_ids as one comma-separated string via CommManager.invite, and operateResult
 * closes the screen when it succeeds.
 */
package com.zenvora.soop.activities.User;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.InviteArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.structs.Invite;

import java.util.ArrayList;

public class InviteActivity extends SuperActivity {
    public static final String KEY_PSOOP_ID = "psoop_id";
    MainApplication app;

    NaviBarLayout lytNaviBar;
    ListView lstInvite;
    InviteArrayAdapter inviteArrayAdapter;
    ArrayList<Invite> invites = new ArrayList<>();
    MaskLayout lytMask;

    /**
     * Stays -1 when the intent has no extras or no psoop_id key, and is sent unchanged with both
     * requests.
     */
    int psoop_id = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        Bundle extra = getIntent().getExtras();
        if (extra != null) {
            psoop_id = extra.getInt(KEY_PSOOP_ID, -1);
        }

        app = (MainApplication) getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_invite);
    }
    @Override
    protected void initializeActivity() {
        // setup must come first, because the user-list reply fills the adapter that setupLst
        // creates.
        setup();
        updateView();
    }
    private void setup(){
        lytNaviBar = (NaviBarLayout)findViewById(R.id.lyt_navi_bar);
        lstInvite = (ListView)findViewById(R.id.lst_invite);
        lytMask = (MaskLayout)findViewById(R.id.lyt_mask);
        setupNaviBar();
        setupLst();
    }

    void updateView(){
        MainApplication app = (MainApplication)getApplication();
        startProgress();
        // Both requests share delegate. This reply arrives in userListResult, which stops the
        // progress started here.
        CommManager.getUserList(delegate, app.userInfo.userId, psoop_id);
    }

    void setupNaviBar(){
        lytNaviBar.setRightBtnText("확인");
        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View btn) {
                okClicked();
            }
        });
        // The list is still empty at this point, so the button starts disabled with the plain
        // label.
        updateNaviBar();
    }
    void okClicked(){
        // Stays disabled until operateResult answers, so repeated taps do not send the invite
        // twice.
        lytNaviBar.setRightBtnEnabled(false);
        CommManager.invite(delegate, app.userInfo.userId, psoop_id, getSelectedUserIdString());
    }
    /**
     * Joins the user_id of each checked entry, then drops the trailing comma: checked ids 3 and 7
     * build "3,7," and return "3,7". With nothing checked it returns an empty string.
     */
    String getSelectedUserIdString(){
        String userIds = "";
        for(int i = 0; i < invites.size(); i++){
            if (invites.get(i).isChecked){
                userIds += invites.get(i).user_id + ",";
            }
        }
        if (userIds.isEmpty() == false){
            if (userIds.lastIndexOf(",") == (userIds.length() - 1)){
                userIds = userIds.substring(0, userIds.length() - 1);
            }
        }
        return userIds;
    }
    /**
     * Zero checked gives a disabled plain label. Two checked gives an enabled button reading
     * "확인(2)".
     */
    public void updateNaviBar(){
        int cnt = 0;
        for(int i = 0; i < invites.size(); i++){
            if (invites.get(i).isChecked){
                cnt++;
            }
        }
        if (cnt == 0){
            lytNaviBar.setRightBtnText("확인");
            lytNaviBar.setRightBtnEnabled(false);
        }else{
            lytNaviBar.setRightBtnEnabled(true);
            lytNaviBar.setRightBtnText("확인("+cnt+")");
        }
    }
    void setupLst(){
        invites.clear();
        // The adapter holds this same list object, so later edits to invites appear only after
        // notifyDataSetChanged.
        inviteArrayAdapter = new InviteArrayAdapter(this, invites);
        lstInvite.setAdapter(inviteArrayAdapter);
    }


    CommDelegate delegate = new CommDelegate(){
        @Override
        public void userListResult(int result, String result_msg, ArrayList<Invite> arrData){
            super.userListResult(result, result_msg, arrData);
            stopProgress();

            // Any result but ERRCODE_NONE clears the list, masks the screen and goes to the logo
            // activity.
            if (result == CommErrMgr.ERRCODE_NONE){
                lytMask.hide();
                invites.clear();
                // The contents are replaced in place rather than assigning a new list, which keeps
                // the adapter's reference valid.
                invites.addAll(arrData);
                inviteArrayAdapter.notifyDataSetChanged();
            }else{
                invites.clear();
                inviteArrayAdapter.notifyDataSetChanged();
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(InviteActivity.this, result_msg, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void operateResult(int result, String result_msg){
            super.operateResult(result, result_msg);
            // Re-enabled for both outcomes, so a failed invite can be sent again.
            lytNaviBar.setRightBtnEnabled(true);
            if (result == CommErrMgr.ERRCODE_NONE){
                // The application context keeps the toast valid while this activity is closed on
                // the next line.
                Toast.makeText(app.getApplicationContext(), "초청이 성공하였습니다.", Toast.LENGTH_SHORT).show();
                popOverCurActivityAnimated();
            }else{
                Toast.makeText(InviteActivity.this, result_msg, Toast.LENGTH_SHORT).show();
            }
        }
    };
}
