/*
 * Shows the signed-in user's news feed in a list where each row can be swiped to reveal a delete
 * action. setup binds the views and builds the list, then updateView asks CommManager for the
 * feed, and delegate.newsFeedListResult copies the reply into the newsFeeds list that the adapter
 * shows. Pressing back first reports every feed item not yet visited to the server, and the
 * activity closes only when operateResult comes back. A failed feed load clears the list and sends
 * the user to the logo screen.
 */
package com.zenvora.soop.activities.Other;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.baoyz.swipemenulistview.SwipeMenu;
import com.baoyz.swipemenulistview.SwipeMenuCreator;
import com.baoyz.swipemenulistview.SwipeMenuItem;
import com.baoyz.swipemenulistview.SwipeMenuListView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.NewsFeedArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.MaskLayout;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.dialogs.CustomAlertDialog;
import com.zenvora.soop.structs.NewsFeed;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class NewsFeedActivity extends SuperActivity {
    NaviBarLayout lytNaviBar;
    SwipeMenuListView lstNewsFeed;
    MaskLayout lytMask;
    CustomButton btnBack;

    /**
     * Created once at construction and never reassigned; it is only cleared and refilled.
     */
    ArrayList<NewsFeed> newsFeeds = new ArrayList<>();
    NewsFeedArrayAdapter newsFeedArrayAdapter;

    SwipeMenuCreator menuCreator;

    CustomAlertDialog dlg;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_newsfeed);
    }

    @Override
    protected void initializeActivity() {
        setup();
        updateView();
    }

    /**
     * The progress shown here is stopped in delegate.newsFeedListResult. This needs app.userInfo
     * to be set already.
     */
    void updateView(){
        MainApplication app = (MainApplication)getApplication();
        startProgress();
        CommManager.getNewsfeedList(delegate, app.userInfo.userId);
    }

    private void setup(){
        lytNaviBar = (NaviBarLayout)findViewById(R.id.lyt_navi_bar);

        lstNewsFeed = (SwipeMenuListView)findViewById(R.id.lst_newsfeed);

        lytMask = (MaskLayout)findViewById(R.id.lyt_mask);

        btnBack = (CustomButton)findViewById(R.id.btn_back);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The activity is not closed here. Closing waits for delegate.operateResult, which
                // pops it whatever the result.
                CommManager.visitNewsfeed(delegate, unvisitedIds());
            }
        });

        setupLst();
    }

    /**
     * Joins the ids of unvisited items with commas. For example, items 3 (unvisited), 5 (visited)
     * and 8 (unvisited) build "3,8,", and the trailing comma is cut to give "3,8". With no
     * unvisited items, or an empty list, it returns an empty string.
     */
    String unvisitedIds(){
        String strIds = "";
        for(int i = 0; i < newsFeeds.size(); i++){
            if(!newsFeeds.get(i).visited)
                strIds += newsFeeds.get(i).id + ",";
        }
        if(!strIds.isEmpty() && strIds.lastIndexOf(',')==strIds.length() - 1)
            strIds = strIds.substring(0, strIds.length() - 1);
        return strIds;
    }

    void setupLst(){
        newsFeeds.clear();
        // The adapter is built over the newsFeeds list, which delegate later refills in place
        // before calling notifyDataSetChanged.
        newsFeedArrayAdapter = new NewsFeedArrayAdapter(this, newsFeeds);
        lstNewsFeed.setAdapter(newsFeedArrayAdapter);

        // Every row gets exactly one swipe action, a 40dp trash icon on a white background, so it
        // always arrives as index 0 in the click listener.
        menuCreator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                SwipeMenuItem deleteItem = new SwipeMenuItem(getApplicationContext());
                deleteItem.setBackground(new ColorDrawable(Color.rgb(255, 255, 255)));
                deleteItem.setWidth(Util.getDipToPx(getApplicationContext(), 40));
                deleteItem.setIcon(R.drawable.trash);
                menu.addMenuItem(deleteItem);
            }
        };

        lstNewsFeed.setMenuCreator(menuCreator);
        lstNewsFeed.setOnMenuItemClickListener(new SwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public boolean onMenuItemClick(int position, SwipeMenu menu, int index) {
                NewsFeed newsFeed = newsFeeds.get(position);
                switch (index){
                    case 0:
                        // Asks for confirmation first. Only the positive button deletes, by the
                        // item's id, through the adapter, and cancel does nothing.
                        dlg.setData(NewsFeedActivity.this, "삭제하시겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener() {
                            @Override
                            public void onPositiveClicked() {
                                newsFeedArrayAdapter.deleteNewsfeed(newsFeed.id);
                            }

                            @Override
                            public void onNegativeClicked() {

                            }
                        });
                        dlg.show();

                        break;
                }
                return false;
            }
        });

        // Created at the end of setup, before any swipe click can reach the listener, so dlg is
        // set by the time the listener uses it.
        dlg = new CustomAlertDialog(this);
    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void newsFeedListResult(int result, String message, ArrayList<NewsFeed> newsFeed){
            super.newsFeedListResult(result, message, newsFeed);
            stopProgress();
            // Any failure empties the list, shows the error mask and goes to the logo screen.
            if(result == CommErrMgr.ERRCODE_NONE){
                lytMask.hide();
                // On success the whole list is replaced rather than appended to, so repeated loads
                // leave no duplicates.
                newsFeeds.clear();
                newsFeeds.addAll(newsFeed);
                newsFeedArrayAdapter.notifyDataSetChanged();
            }
            else{
                newsFeeds.clear();
                newsFeedArrayAdapter.notifyDataSetChanged();
                lytMask.show(getString(R.string.network_conn_error));
                Toast.makeText(NewsFeedActivity.this, message, Toast.LENGTH_SHORT).show();
                startLogoActivity();
            }
        }

        @Override
        public void operateResult(int result, String message) {
            // This is the reply to visitNewsfeed from the back button. The activity closes even if
            // the report failed.
            popOverCurActivityAnimated();
        }
    };
}
