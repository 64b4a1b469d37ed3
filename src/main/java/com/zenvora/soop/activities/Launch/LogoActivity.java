/*
 * Launch screen. On every resume it checks the location and storage permissions, asks for them at
 * most once, and then logs in with the stored user info. isAsked lets the next resume go on
 * whatever the answer, and isRunning keeps later resumes from starting a second login. The login
 * is started from a background thread after a short sleep. The delegate either saves and installs
 * the returned user info and opens MainTabActivity, or opens LogInActivity; both paths close this
 * screen.
 */
package com.zenvora.soop.activities.Launch;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.ImageView;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.User.LogInActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.misc.OfflineManager;
import com.zenvora.soop.structs.UserInfo;

public class LogoActivity extends SuperActivity{

    int stsPush = 0;

    int type = 0;
    /**
     * Passed to Thread.sleep, which takes milliseconds, so the pause is 3 ms.
     */
    private static final int TIME_LIMIT = 3;
    private static final int MY_PERMISSIONS_REQUEST_APP_PERMISSIONS = 0;
    /** The permissions were asked for once; whatever the answer, the next check goes on. */
    boolean isAsked = false;
    /** The login has started; a later resume starts no second one. */
    boolean isRunning = false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_logo);
    }

    @Override
    public void initializeActivity()
    {
        ImageView imgLogo = (ImageView)findViewById(R.id.img_logo);

    }


    @Override
    protected void onResume() {
        super.onResume();
        // Runs on every resume, including the one after the permission dialog closes, which is
        // where isAsked lets startup go on.
        checkPermissions();

    }

    private void checkPermissions() {
        String[] sAppPermissions = new String[]{
                Manifest.permission.ACCESS_FINE_LOCATION,
                Manifest.permission.WRITE_EXTERNAL_STORAGE
        };
        boolean isAllPermitted = true;
        // Stops at the first permission not granted; one missing permission is enough to ask for
        // the whole set.
        for (int i = 0; i < sAppPermissions.length; i++) {
            int permissionCheck = ContextCompat.checkSelfPermission(this, sAppPermissions[i]);
            if (permissionCheck != PackageManager.PERMISSION_GRANTED) {
                isAllPermitted = false;
                break;
            }
        }

        // A user who denied them goes on without them, and is not asked again in a loop.
        if (isAllPermitted == true || isAsked) {
            runApplication();
            return;
        }

        isAsked = true;
        // Asks for both permissions, including any that is already granted.
        ActivityCompat.requestPermissions(this, sAppPermissions, MY_PERMISSIONS_REQUEST_APP_PERMISSIONS);
    }

    public void gotoLogInActivity() {
        // Pushing the login screen and then popping this one leaves the login screen in this
        // screen's place.
        pushNewActivityAnimated(LogInActivity.class);
        popOverCurActivityNonAnimated();
    }

    private CommDelegate logInDelegate = new CommDelegate() {
        @Override
        public void logInResult(int nCode, String strMsg, UserInfo result) {
            super.logInResult(nCode, strMsg, result);

            if(nCode == CommErrMgr.ERRCODE_NONE){
                MainApplication app = (MainApplication) getApplication();
                // Copies the stored password onto the returned user info, because the next lines
                // make that object the app's user info.
                result.pwd = app.userInfo.pwd;

                // A failed save only leaves the stored copy as it was.
                OfflineManager.saveUserInfo(result);
                app.userInfo = result;
                app.userInfo.bLoggedIn = true;

                // Goes on to the main tabs only after the user info has been saved and marked as
                // logged in.
                gotoMainActivity();
            }
            else{
                // Any code other than ERRCODE_NONE sends the user to the login screen.
                gotoLogInActivity();
            }
        }
    };

    private void runApplication() {
        if (isRunning) return;
        isRunning = true;
        // Any exception in the thread is caught and dropped; isRunning stays true, so a later
        // resume starts no new login.
        Thread timerThread = new Thread(new Runnable(){

            @Override
            public void run() {
                final MainApplication app = (MainApplication) getApplication();
                try
                {
                    Thread.sleep(TIME_LIMIT);
                    startProgress();
                    // Logs in with the stored user info and the app's token; the result arrives in
                    // logInDelegate.
                    CommManager.logIn(logInDelegate, app.userInfo, app.getToken());
                }
                catch(Exception ignored)
                {
                }
            }
        });
        timerThread.start();
    }

    public void gotoMainActivity() {
        Intent intent = new Intent(this, MainTabActivity.class);
        // Starts the main tabs with FLAG_ACTIVITY_NEW_TASK, then closes this screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        startActivity(intent);

        popOverCurActivityNonAnimated();
    }


}
