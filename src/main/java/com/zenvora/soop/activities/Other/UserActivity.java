/*
 * Lets the signed-in user edit profile data, change the password and pick a new profile image.
 * setup fills UserInfoSettingLayout and wires the password button and the nav-bar confirm button.
 * Confirm closes the screen when nothing changed. Otherwise it sends the edited info and image
 * path through CommManager.updateInfo, and on success operateResult stores the new info on the
 * application object and closes. onActivityResult passes an image path, picked from the gallery or
 * taken with the camera, back to the layout.
 */
package com.zenvora.soop.activities.Other;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Toast;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.NaviBarLayout;
import com.zenvora.soop.controls.CustomLayout.Setting.UserInfoSettingLayout;
import com.zenvora.soop.dialogs.ChangePwdDialog;
import com.zenvora.soop.dialogs.ImgFileSelDialog;

//사용자 정보 수정 화면
public class UserActivity extends SuperActivity {

    /////////////////////////////////////////////////////////////////////////////////////////
    // 객체 정의
    /////////////////////////////////////////////////////////////////////////////////////////
    NaviBarLayout lytNaviBar;
    UserInfoSettingLayout lytUserInfoSetting;

    CustomButton btnPwdChanged;

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 공통 함수
    //---------------------------------------------------------------------------------------------------
    @Override
    protected void onCreate(Bundle savedInstanceState){
        super.onCreate(savedInstanceState, R.layout.activity_user);
    }

    @Override
    protected void initializeActivity(){
        setup();
    }

    /////////////////////////////////////////////////////////////////////////////////////////////////////
    // 일반 함수
    //---------------------------------------------------------------------------------------------------
    private void setup(){

        lytNaviBar = (NaviBarLayout) findViewById(R.id.lyt_navi_bar);
        lytUserInfoSetting = (UserInfoSettingLayout) findViewById(R.id.lyt_user_info_setting);
        lytUserInfoSetting.updateInfo();

        btnPwdChanged = (CustomButton) findViewById(R.id.btn_pwd_change);
        btnPwdChanged.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // A new dialog is built on every tap.
                ChangePwdDialog dlg = new ChangePwdDialog(UserActivity.this);
                dlg.show();
            }
        });

        setupNaviBar();
    }

    void setupNaviBar(){
        lytNaviBar.setRightBtnText("확인");
        lytNaviBar.setOnTxtBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if(lytUserInfoSetting.hasChangedData()){
                    // The button is disabled and progress started so the confirm cannot be sent
                    // twice; operateResult undoes both whatever the outcome.
                    lytNaviBar.setRightBtnEnabled(false);
                    startProgress();
                    CommManager.updateInfo(delegate, lytUserInfoSetting.getUserInfo(), lytUserInfoSetting.getProfileFilePath());
                }
                else{
                    // With no edits there is nothing to send, so the screen just closes.
                    popOverCurActivityNonAnimated();
                }
            }
        });
    }

    /**
     * Field initialised at construction, so it exists before the confirm button can fire.
     */
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int result, String content) {
            super.operateResult(result, content);

            lytNaviBar.setRightBtnEnabled(true);
            stopProgress();

            MainApplication appInfo = (MainApplication)getApplication();

            if(result == CommErrMgr.ERRCODE_NONE){

                // 성공 시 content 는 프로필 URL
                appInfo.userInfo = lytUserInfoSetting.getUserInfo();
                appInfo.userInfo.profileUrl = content;

                popOverCurActivityNonAnimated();
            }
            else{
                // On failure content holds the error text, and the screen stays open for another
                // try.
                Toast.makeText(appInfo.getApplicationContext(), content, Toast.LENGTH_SHORT).show();
            }

        }
    };



    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        String path = null;

        // Cancelled or failed picks are ignored for both request codes.
        if (resultCode != RESULT_OK) {
            return;
        }

        // 1: 갤러리 이미지 선택, 0: 사진 촬영
        if(requestCode == 1){
            // A gallery result without data has no URI to convert.
            if(data == null){
                return;
            }

            path = ImgFileSelDialog.convertImageUriToFile(this, data.getData());
            lytUserInfoSetting.fileSelected(path);

        }

        else if(requestCode == 0){

            // The camera result carries no URI here; the path is read from the selection dialog
            // held by the layout.
            path = lytUserInfoSetting.imgSelDlg.currentPhotoPath;
            lytUserInfoSetting.fileSelected(path);
        }

    }

}
