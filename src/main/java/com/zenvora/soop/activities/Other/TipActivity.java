/*
 * Shows the signed-in user's message list and lets a row be deleted through a swipe menu. After
 * the base onCreate receives the layout, initializeActivity builds the views and list, then
 * updateView starts a progress indicator and asks CommManager for the list by user id. The answer
 * comes back through delegate.msgListResult. On success it refills the shared tips list and
 * refreshes the adapter. On failure it empties the list, shows the network mask and goes to the
 * logo screen. Swiping a row reveals one trash item, and tapping it asks for confirmation in a
 * reused dialog before the adapter deletes by sender id.
 */
package com.zenvora.soop.activities.Other;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.TipArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.dialogs.CustomAlertDialog;
import com.zenvora.soop.structs.Msg;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

//쪽지 화면
public class TipActivity extends SuperActivity {

    NaviBarLayout lytNaviBar;
    SwipeMenuListView lstTip;
    MaskLayout lytMask;

    /**
     * Backing rows handed to tipArrayAdapter. The code only clears and refills this one instance
     * and never reassigns it, and every change is followed by notifyDataSetChanged.
     */
    ArrayList<Msg> tips = new ArrayList<Msg>();
    TipArrayAdapter tipArrayAdapter;

    SwipeMenuCreator menuCreator;
    CustomAlertDialog dlg;


    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 공통 함수
    //---------------------------------------------------------------------------------------------------
    CommDelegate delegate = new CommDelegate(){

        @Override
        public void msgListResult(int result, String message, ArrayList<Msg> msgList) {
            super.msgListResult(result, message, msgList);

            // Stopped before the result is checked, so the indicator started in updateView ends on
            // success and on failure alike.
            stopProgress();

            // Any failure clears the list, shows the network mask and sends the user back to the
            // logo screen.
            if(result == CommErrMgr.ERRCODE_NONE){
                lytMask.hide();

                // Cleared first so a repeat load replaces rows instead of appending to them; for
                // example, 3 old rows and 5 received leave exactly 5.
                tips.clear();
                tips.addAll(msgList);
                tipArrayAdapter.notifyDataSetChanged();
            }
            else{

                tips.clear();
                tipArrayAdapter.notifyDataSetChanged();

                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(TipActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.activity_tip);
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
        lstTip = (SwipeMenuListView) findViewById(R.id.lst_tip);
        lytMask = (MaskLayout) findViewById(R.id.lyt_mask);

        setupNaviBar();
        setupLst();
    }

    void setupNaviBar(){
        lytNaviBar.setTitle("쪽지");
    }

    void setupLst(){

        // The list starts empty; rows appear only when msgListResult succeeds.
        tips.clear();
        tipArrayAdapter = new TipArrayAdapter(this, tips);
        lstTip.setAdapter(tipArrayAdapter);

        // The creator adds a single item to each row's swipe menu, so index 0 in the click
        // listener below is always the delete action.
        menuCreator = new SwipeMenuCreator() {

            @Override
            public void create(SwipeMenu menu) {

                SwipeMenuItem deleteItem = new SwipeMenuItem(
                        getApplicationContext());

                deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 255, 255)));

                // 40 dp is converted to pixels for the current screen density, so the item's
                // physical width matches across devices.
                deleteItem.setWidth(Util.getDipToPx(getApplicationContext(), 40));
                deleteItem.setIcon(R.drawable.trash);

                menu.addMenuItem(deleteItem);
            }
        };

        // set creator
        lstTip.setMenuCreator(menuCreator);

        lstTip.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                // Captured now as final so the confirm callback deletes the row that was swiped,
                // even though the user answers later.
                final Msg item = tips.get(position);
                switch (index) {
                    case 0:

                        // dlg is reused for every swipe, and setData replaces the previous
                        // callback each time. It is created at the end of setupLst, which runs
                        // before any row can be swiped.
                        dlg.setData(TipActivity.this, "삭제하시겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                // Deletion goes through the adapter by sender id; tips is not
                                // reloaded from the server here.
                                tipArrayAdapter.deleteTip(item.sender_id);
                            }

                            @Override
                            public void onNegativeClicked() {

                            }
                        });
                        dlg.show();
                        break;
                }
                // Returning false lets SwipeMenuListView close the open menu after the tap.
                return false;
            }
        });
        dlg = new CustomAlertDialog(this);
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 업데이트 함수
    //---------------------------------------------------------------------------------------------------
    void updateView(){

        MainApplication appInfo = (MainApplication)getApplication();
        startProgress();
        // The request is keyed by the user id held on the application object; the result arrives
        // later in delegate.
        CommManager.getMsgList(delegate, appInfo.userInfo.userId);

    }

}
