/*
 * Hosts a ProfileLayout under a navigation bar and delegates all profile content to it. setupCom
 * is called once when the activity initializes. updateView is called on every resume, so the
 * profile is redrawn whenever the user comes back to this screen.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Profile.ProfileLayout;

public class ProfileActivity extends SuperActivity {

    MainApplication app;
    NaviBarLayout lytNaviBar;
    ProfileLayout lytContent;

    @Override
    //GUIDE - onCreate Override Func
    protected void onCreate(Bundle savedInstanceState) {
        app = (MainApplication)getApplication();

        super.onCreate(savedInstanceState, R.layout.activity_profile);
    }

    @Override
    //GUIDE - Program Code Start In Here ( Override Func )
    protected void initializeActivity() {
        setup();
    }

    //GUIDE - View Init Call Setup Function
    private void setup() {

        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        lytContent = findViewById(R.id.lyt_content);

        lytContent.setupCom();

    }

    @Override
    protected void onResume() {
        super.onResume();

        // Runs on every resume, including the first one, so changes made on screens opened from
        // here show up when the user returns.
        lytContent.updateView();
    }
}
