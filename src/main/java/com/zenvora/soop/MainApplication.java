/*
 * Application-wide state: on start it initialises the Facebook SDK and app-event logging, then
 * loads user info, settings and the offline post table through OfflineManager, using new empty
 * objects when nothing is stored. The device token is kept in private shared preferences.
 */
package com.zenvora.soop;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.facebook.FacebookSdk;
import com.facebook.appevents.AppEventsLogger;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.OfflinePostTable;
import com.zenvora.soop.structs.Setting;
import com.zenvora.soop.structs.UserInfo;

public class MainApplication extends Application {

    public UserInfo userInfo;
    public Setting setting;
    public OfflinePostTable postTable;

    private static final String PREF = "soop.pref";
    private String token = "";

    /**
     * Reads DEVICE_TOKEN from private preferences on every call and caches it in token; returns an
     * empty string if none was saved.
     */
    public String getToken() {

        SharedPreferences prefs;

        prefs = getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        token = prefs.getString("DEVICE_TOKEN", "");
        return token;
    }
    public void setToken(String token) {

        SharedPreferences prefs;

        this.token = token;
        prefs = getApplicationContext().getSharedPreferences(PREF, Context.MODE_PRIVATE);
        // The field changes at once, while apply() writes the preference in the background.
        if (prefs != null) prefs.edit().putString("DEVICE_TOKEN", this.token).apply();
    }
    public Boolean m_mapTest = false;
    public int user_profile_id = -1;

    @Override
    public void onCreate() {

        super.onCreate();

        FacebookSdk.sdkInitialize(getApplicationContext());
        AppEventsLogger.activateApp(this);

        OfflineManager.init(this);
        userInfo = OfflineManager.loadUserInfo();
        if (userInfo == null) userInfo = new UserInfo();
        setting = OfflineManager.loadSetting();
        if (setting == null) setting = new Setting();
        postTable = OfflineManager.loadPostTable();
        if (postTable == null) postTable = new OfflinePostTable();
    }

    /**
     * Deletes every stored post, resets setting in memory, then deletes stored user info, setting
     * and post table; && stops at the first false, so later deletes are skipped.
     */
    public boolean delLocalInfo() {

        for (int i = 0; i < postTable.size(); i ++)
            OfflineManager.delPost(postTable.get(i));

        setting = new Setting();

        return OfflineManager.delUserInfo() &&
               OfflineManager.delSetting() &&
               OfflineManager.delPostTable();
    }
}
