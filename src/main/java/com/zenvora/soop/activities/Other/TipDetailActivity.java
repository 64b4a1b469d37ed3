/*
 * Shows the conversation with one other user, lets the signed-in user send a message, and offers
 * report and block actions from the nav-bar menu. The other user's id and name come from intent
 * extras. Each load is a chain: updateView starts progress and requests the messages,
 * msgItemListResult regroups them and then requests the block state, and forbiddenStateResult
 * stops progress and scrolls to the newest row. Sending disables the send button until
 * operateResult on the same delegate reloads the conversation. Blocking uses a separate delegate
 * that only flips the local isForbidden flag on success.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.MsgArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.Msg.TxtInputBottomLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.dialogs.MenuDialog;
import com.zenvora.soop.structs.MsgItem;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

///////////////////////////////////////////////////////////////////////////////////////////////
// 개인별 쪽지 내용 화면
///////////////////////////////////////////////////////////////////////////////////////////////
public class TipDetailActivity extends SuperActivity {

    ////////////////////////////////////////////////////////////////////////////////////////////
    // 상수
    public static final String KEY_SENDER_ID = "sender_id";
    /**
     * Intent extra keys read in onCreate.
     */
    public static final String KEY_SENDER_NAME = "sender_name";

    ////////////////////////////////////////////////////////////////////////////////////////////
    // Connective 객체 변수
    NaviBarLayout lytNaviBar;
    ListView lstTips;
    MaskLayout lytMask;
    TxtInputBottomLayout lytInput;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // 일반 객체 변수
    ArrayList<MsgItem> msgItems = new ArrayList<MsgItem>();
    MsgArrayAdapter msgArrayAdapter;

    MainApplication app;
    MenuDialog menuDlg;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // 속성 변수
    int sender_id = -1;
    String sender_name = "";
    /**
     * Block state of the other user as last confirmed by the server. It decides the menu label and
     * which value blockClicked requests.
     */
    boolean isForbidden = false;

    ////////////////////////////////////////////////////////////////////////////////////////////
    // delegate
    CommDelegate delegate = new CommDelegate(){

        @Override
        public void msgItemListResult(int result, String message, ArrayList<MsgItem> msgItemList) {
            super.msgItemListResult(result, message, msgItemList);

            if(result == CommErrMgr.ERRCODE_NONE){

                msgItems.clear();
                // The raw list is grouped by MsgItem.groupByDate using the current user id, and
                // the result replaces the adapter's rows.
                msgItems.addAll(MsgItem.groupByDate(msgItemList, app.userInfo.userId));

                msgArrayAdapter.notifyDataSetChanged();

                // Second request in the chain. Progress stays on until forbiddenStateResult
                // arrives, so the block state is loaded before the indicator ends.
                CommManager.isForbidden(delegate, app.userInfo.userId, sender_id);
            }
            else{
                // On failure the chain ends here, so this branch must stop progress itself.
                stopProgress();

                msgItems.clear();
                msgArrayAdapter.notifyDataSetChanged();

                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(TipDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void forbiddenStateResult(int result, String message, boolean isForbidden){
            super.forbiddenStateResult(result, message, isForbidden);

            stopProgress();

            if(result == CommErrMgr.ERRCODE_NONE) {
                lytMask.hide();

                // Qualified because the parameter shadows the field of the same name.
                TipDetailActivity.this.isForbidden = isForbidden;

                // Scrolls only after both requests succeed, so the newest message is in view once
                // loading finishes.
                scrollMyListViewToBottom();
            }
            else{
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(TipDetailActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);

            // Re-enabled before the result check, so a failed send can be retried.
            lytInput.setBtnSendEnabled(true);

            if(result == CommErrMgr.ERRCODE_NONE){
                lytInput.setContent("");
                Toast.makeText(TipDetailActivity.this, "전송하였습니다.", Toast.LENGTH_SHORT).show();

                // A successful send reloads the whole conversation rather than appending locally,
                // which also re-reads the block state.
                updateView();
            }
            else{
                Toast.makeText(TipDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

    };

    /**
     * Kept apart from delegate because both override operateResult. Routing the block result
     * through delegate would clear the input, show the sent toast and reload.
     */
    CommDelegate forbid_delegate = new CommDelegate(){

        @Override
        public void operateResult(int result, String message) {
            super.operateResult(result, message);

            if(result == CommErrMgr.ERRCODE_NONE){

                // Toggles rather than storing a requested value, because blockClicked asked for
                // !isForbidden. For example: false, request true, success, now true with the
                // blocked toast.
                isForbidden = !isForbidden;
                Toast.makeText(TipDetailActivity.this, isForbidden ? "차단되었습니다." : "차단해제되었습니다.", Toast.LENGTH_SHORT).show();

            }
            else{
                Toast.makeText(TipDetailActivity.this, message, Toast.LENGTH_SHORT).show();
            }
        }

    };

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 공통 함수
    //---------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState){

        // Extras and app are read before super.onCreate, so sender_id, sender_name and app are set
        // before setup and the first request use them.
        Bundle bundle = getIntent().getExtras();
        if(bundle != null){
            sender_id = bundle.getInt(KEY_SENDER_ID, -1);
            sender_name = bundle.getString(KEY_SENDER_NAME, "");
        }

        app = (MainApplication) getApplication();

        super.onCreate(savedInstanceState, R.layout.activity_tip_detail);
    }

    @Override
    protected void initializeActivity(){
        setup();
        updateView();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 일반 함수
    //---------------------------------------------------------------------------------------------------
    private void setup(){
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        lstTips = (ListView) findViewById(R.id.lst_tip);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);
        lytInput = (TxtInputBottomLayout) findViewById(R.id.lyt_input);

        setupNaviBar();
        setupLst();
        setupMenu();
        setupInput();
    }

    void setupInput(){

        lytInput.setOnSendClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {

                // Only an empty string is refused; content made of spaces is still sent.
                if(lytInput.getContent().isEmpty()){
                    Toast.makeText(TipDetailActivity.this, "내용이 없습니다.", Toast.LENGTH_SHORT).show();
                }
                else{

                    // Disabled so repeated taps cannot send twice while the request is in flight;
                    // operateResult turns it back on for both outcomes.
                    lytInput.setBtnSendEnabled(false);
                    // The text is Base64-encoded by Util before sending, addressed from the
                    // current user to sender_id.
                    CommManager.sendMsg(delegate, app.userInfo.userId, sender_id, Util.getBase64String(lytInput.getContent()));
                }
            }
        });
        lytInput.setHintText("메세지를 입력하세요");
    }

    void setupNaviBar(){
        lytNaviBar.setTitle(sender_name);
        lytNaviBar.setOnMenuClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {

                //팝업 띄우기 (신고 | 차단)
                menuDlg.setData(TipDetailActivity.this, MenuDialog.MENU_REPORT | MenuDialog.MENU_BLOCK);

                // The label offers the opposite of the current state: unblock when blocked, block
                // otherwise.
                if(isForbidden)
                    menuDlg.setBlockString("차단해제");
                else
                    menuDlg.setBlockString("차단하기");
                menuDlg.show();

            }
        });
    }

    void setupMenu(){
        menuDlg = new MenuDialog(this);
        menuDlg.setOnItemClickListener(new MenuDialog.OnMenuItemClickListener() {
            @Override
            public void onClicked(int id) {

                // Closed first so the dialog is gone before the report screen opens or the block
                // request starts.
                menuDlg.dismiss();

                if(id == MenuDialog.MENU_BLOCK){
                    blockClicked();
                }
                else if(id == MenuDialog.MENU_REPORT){
                    reportClicked();
                }
            }
        });
    }

    void setupLst(){

        msgItems.clear();
        msgArrayAdapter = new MsgArrayAdapter(this, MsgArrayAdapter.TYPE_TIP, msgItems);
        lstTips.setAdapter(msgArrayAdapter);
    }

    /**
     * Requests the opposite of the current state. isForbidden itself changes only when
     * forbid_delegate reports success, so after a failure the menu label stays as it was.
     */
    void blockClicked(){
        //block clicked
        CommManager.forbid(forbid_delegate, app.userInfo.userId, sender_id, !isForbidden);
    }

    void reportClicked(){

        // Opens ReportActivity with sender_id as both the reported user and the item id, and with
        // type 2.
        Bundle bundle = new Bundle();
        bundle.putInt(ReportActivity.KEY_REPORT_USER_ID, sender_id);
        bundle.putInt(ReportActivity.KEY_TYPE, 2);
        bundle.putInt(ReportActivity.KEY_ITEM_ID, sender_id);

        pushNewActivityAnimated(ReportActivity.class, bundle);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 업데이트 함수
    //---------------------------------------------------------------------------------------------------
    void updateView(){

        startProgress();
        // Each call restarts the two-step load; it runs when the screen opens and after every
        // successful send.
        CommManager.getUserMsgList(delegate, app.userInfo.userId, sender_id);
    }

    private void scrollMyListViewToBottom() {
        // Posted so the selection runs after the list has handled the adapter change; with 12 rows
        // it selects index 11.
        lstTips.post(new Runnable() {
            @Override
            public void run() {
                // Select the last row so it will scroll into view...
                lstTips.setSelection(msgArrayAdapter.getCount() - 1);
            }
        });
    }

}
