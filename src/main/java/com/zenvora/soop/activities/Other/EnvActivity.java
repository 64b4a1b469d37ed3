/*
 * Each switch row maps to one bit of app.setting.switch_state through setupSwch. setupSwch shows
 * that bit and, on every toggle, sets or clears it and writes the whole setting with
 * OfflineManager. The profile row just opens UserActivity.
 */
package com.zenvora.soop.activities.Other;

import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.SettingItemLayout;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.Setting;

/**
 * Environment settings: the offline, push and camera switches of Setting.switch_state, saved at
 * once, and the link to the profile editor.
 */
public class EnvActivity extends SuperActivity {

    NaviBarLayout lytNaviBar;
    SettingItemLayout itemOffline, itemPush, itemCamera, itemUser;
    MainApplication app;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        // app must be set before super.onCreate, which runs initializeActivity and so reads
        // app.setting.
        app = (MainApplication) getApplication();
        super.onCreate(savedInstanceState, R.layout.activity_env);
    }

    @Override
    protected void initializeActivity() {
        setup();
    }

    private void setup() {
        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        itemOffline = (SettingItemLayout) findViewById(R.id.item_offline);
        itemPush = (SettingItemLayout) findViewById(R.id.item_push);
        itemCamera = (SettingItemLayout) findViewById(R.id.item_camera);
        itemUser = (SettingItemLayout) findViewById(R.id.item_user);

        setupSwch(itemOffline, Setting.SWCH_OFFLINE);
        setupSwch(itemPush, Setting.SWCH_PUSH);
        setupSwch(itemCamera, Setting.SWCH_CAMERA);

        itemUser.setOnItemClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                pushNewActivityAnimated(UserActivity.class);
            }
        });
    }

    void setupSwch(SettingItemLayout item, final int flag) {
        // The switch is set before the listener is attached, so restoring the stored state never
        // reaches the save code.
        item.setChecked((app.setting.switch_state & flag) != 0);
        item.setOnSwchChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Only the flag's bit changes. With switch_state 5 (binary 101) and flag 2,
                // turning on gives 7; with flag 4, turning off gives 5 & ~4 = 1.
                if (isChecked) app.setting.switch_state |= flag;
                else app.setting.switch_state &= ~flag;

                // switch_state has already been changed in memory at this point; a failed save
                // only shows a toast.
                if (!OfflineManager.saveSetting(app.setting))
                    Toast.makeText(EnvActivity.this, "설정을 저장하지 못했습니다.", Toast.LENGTH_SHORT).show();
            }
        });
    }
}
