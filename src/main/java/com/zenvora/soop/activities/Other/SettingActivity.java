/*
 * Shows the settings menu, where each item opens another screen; it also shows new-item counts on
 * the news and tip entries and handles logout. updateView requests those counts on setup and on
 * every resume, and the delegate writes them onto the two items, or zero if the request fails.
 * Logout asks for confirmation, then clears local and offline user data, tells the server, and
 * replaces this screen and the main tab screen with the login screen.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.User.LogInActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.SettingItemLayout;
import com.zenvora.soop.dialogs.CustomAlertDialog;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.UserInfo;

public class SettingActivity extends SuperActivity {

    NaviBarLayout lytNaviBar;
    SettingItemLayout itemEnv, itemNews, itemTip, itemNoti, itemBenefit, itemAsk;
    /**
     * This is set only after super.onCreate returns, so anything that runs before then sees null.
     */
    MainApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_setting);
        app = (MainApplication) getApplication();
    }

    @Override
    protected void initializeActivity() {
        setup();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        itemEnv = (SettingItemLayout) findViewById(R.id.item_env);
        itemNews = (SettingItemLayout) findViewById(R.id.item_news);
        itemTip = (SettingItemLayout) findViewById(R.id.item_tip);
        itemNoti = (SettingItemLayout) findViewById(R.id.item_noti);
        itemBenefit = (SettingItemLayout) findViewById(R.id.item_benefit);
        itemAsk = (SettingItemLayout) findViewById(R.id.item_ask);

        setupItems();
        setupNaviBar();

        // Counts are fetched here and again in onResume, so they refresh each time the screen
        // comes back into view.
        updateView();
    }

    @Override
    protected void onResume() {
        super.onResume();

        updateView();
    }

    void setupItems() {
        itemEnv.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                pushNewActivityAnimated(EnvActivity.class);
            }
        });

        itemNews.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                pushNewActivityAnimated(NewsFeedActivity.class);
            }
        });

        itemTip.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                pushNewActivityAnimated(TipActivity.class);
            }
        });

        itemNoti.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                pushNewActivityAnimated(NotiActivity.class);
            }
        });

        itemBenefit.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                pushNewActivityAnimated(BenefitActivity.class);
            }
        });

        itemAsk.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                pushNewActivityAnimated(AskActivity.class);
            }
        });

    }

    CommDelegate delegate = new CommDelegate() {
        @Override
        public void settingNewListResult(int result, String msg, int news_cnt, int tip_cnt) {
            super.settingNewListResult(result, msg, news_cnt, tip_cnt);
            // A failed request sets both badges to zero rather than leaving the earlier counts.
            if (result == CommErrMgr.ERRCODE_NONE) {
                itemTip.setNewsCnt(tip_cnt);
                itemNews.setNewsCnt(news_cnt);
            } else {
                itemTip.setNewsCnt(0);
                itemNews.setNewsCnt(0);
            }
        }

        @Override
        public void operateResult(int result, String error_str) {
            super.operateResult(result, error_str);
            // Only errors are reported, as a short toast that uses the application context.
            if (result != CommErrMgr.ERRCODE_NONE) {
                Toast.makeText(app, error_str, Toast.LENGTH_SHORT).show();
            }
        }
    };

    void setupNaviBar() {
        lytNaviBar.setRightBtnText("로그아웃");
        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                logOut();
            }
        });

    }

    void updateView() {
        // If setup runs before app is assigned in onCreate, this skips the request, and the
        // onResume call fetches the counts instead.
        if (app != null) {
            CommManager.getSettingNewList(delegate, app.userInfo.userId);
        }
    }

    void logOut() {
        CustomAlertDialog dialog = new CustomAlertDialog(this);
        dialog.setData(this, "로그아웃 하시겠습니까?", "확인", "취소", new CustomAlertDialog.ButtonClickListener() {
            @Override
            public void onPositiveClicked() {
                app.delLocalInfo();

                // The logout request reads the current user id, so it is sent before userInfo is
                // replaced with an empty one; that empty user is then saved offline too.
                CommManager.logOut(delegate, app.userInfo.userId);

                app.userInfo = new UserInfo();
                OfflineManager.saveUserInfo(app.userInfo);

                // The login screen is pushed first, then this activity and the main tab activity
                // are popped, and the static tab instance is set to null afterwards.
                pushNewActivityAnimated(LogInActivity.class);
                // pop current activity
                popOverCurActivityAnimated();

                // pop tab activity
                if (MainTabActivity.instance != null) {
                    MainTabActivity.instance.popOverCurActivityNonAnimated();
                    MainTabActivity.instance = null;
                }
            }

            @Override
            public void onNegativeClicked() {

            }
        });
        dialog.show();

    }
}
