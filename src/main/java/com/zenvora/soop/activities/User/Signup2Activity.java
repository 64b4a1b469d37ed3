/*
 * Second sign-up step, where the user can edit profile details in UserInfoSettingLayout. The skip
 * button sends CommManager.updateInfo with the layout's info and profile image path only when
 * hasChangedData reports a change. Otherwise it goes straight to MainTabActivity. Picked or
 * captured images come back through onActivityResult into the layout, and the update reply always
 * ends on MainTabActivity.
 */
package com.zenvora.soop.activities.User;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.MainTabActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Setting.UserInfoSettingLayout;
import com.zenvora.soop.dialogs.ImgFileSelDialog;

public class Signup2Activity extends SuperActivity{

    UserInfoSettingLayout lytUserInfoSetting;
    CustomButton btnSkip;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_signup2);
    }
    @Override
    protected void initializeActivity() {
        setup();
    }
    private void setup(){
        lytUserInfoSetting = (UserInfoSettingLayout)findViewById(R.id.lyt_user_info_setting);
        btnSkip = (CustomButton)findViewById(R.id.btn_skip);

        // Filled once before the button is wired. hasChangedData later decides whether anything
        // must be sent.
        lytUserInfoSetting.updateInfo();
        setupBtns();
    }
    private void setupBtns(){
        btnSkip.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                if (lytUserInfoSetting.hasChangedData()){
                    // Disabled until operateResult answers, so the update is not sent twice.
                    btnSkip.setEnabled(false);
                    startProgress();
                    String profile_file_path = lytUserInfoSetting.getProfileFilePath();
                    CommManager.updateInfo(delegate, lytUserInfoSetting.getUserInfo(), profile_file_path);
                }else{
                    gotoMainTabActivity();
                }
            }
        });
    }
    void gotoMainTabActivity(){
        pushNewActivityAnimated(MainTabActivity.class);
        // Closing this screen without animation after the push means going back from the main tabs
        // does not return to sign-up.
        popOverCurActivityNonAnimated();
    }
    //============== hand delegate ===================
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent i) {
        // A cancelled or failed picker returns without changing the layout.
        if (resultCode != RESULT_OK)
            return;
        switch (requestCode) {
            case 1: // image picked from the gallery
                if (i == null)
                    return;
                // The gallery result carries a content URI, which ImgFileSelDialog turns into a
                // file path.
                String filePath = ImgFileSelDialog.convertImageUriToFile(this, i.getData());

                lytUserInfoSetting.fileSelected(filePath);
                break;
            case 0: // photo taken with the camera
                // The path comes from the dialog's currentPhotoPath, not from the returned intent.
                String photoPath = lytUserInfoSetting.imgSelDlg.currentPhotoPath;
                lytUserInfoSetting.fileSelected(photoPath);
                break;
            default:
                break;
        }
    }

    //============== hand delegate ===================
    //============== communication ===================
    CommDelegate delegate = new CommDelegate(){
        @Override
        public void operateResult(int result, String result_msg){
            super.operateResult(result, result_msg);
            btnSkip.setEnabled(true);
            stopProgress();
            MainApplication app = (MainApplication) getApplication();
            if (result == CommErrMgr.ERRCODE_NONE){
                // On success the layout's user info replaces the app's copy, and result_msg is
                // stored as the new profile image URL.
                app.userInfo = lytUserInfoSetting.getUserInfo();
                app.userInfo.profileUrl = result_msg;
            }else{
                Toast.makeText(app.getApplicationContext(), result_msg, Toast.LENGTH_SHORT).show();
            }
            // Reached on both outcomes, so a failed update still finishes sign-up with the earlier
            // app.userInfo.
            gotoMainTabActivity();
        }
    };
    //============== communication ===================
}
