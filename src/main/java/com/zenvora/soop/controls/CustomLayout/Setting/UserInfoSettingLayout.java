/*
 * Provides an editable profile form. It inflates a profile image, nickname row, email label,
 * birth-year spinner, two sex checkboxes and an intro field, then scales them to the screen.
 * updateInfo fills the views from the userInfo held by MainApplication. hasChangedData compares
 * the views against that same userInfo, and getUserInfo builds a new UserInfo from them. A new
 * image goes from the camera button to imgSelDlg (camera or gallery) and then to fileSelected,
 * which stores its path. In this class the sex field is assigned only by the checkbox listeners,
 * and birth is always read from the spinner position.
 */
package com.zenvora.soop.controls.CustomLayout.Setting;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.SearchOptionActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.activities.User.Signup2Activity;
import com.zenvora.soop.adapters.SpinnerArrayAdapter;
import com.zenvora.soop.controls.CheckBox.CustomCheckbox;
import com.zenvora.soop.controls.CustomLayout.OutlineRelativeLayout;
import com.zenvora.soop.dialogs.ImgFileSelDialog;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.ResolutionUtility;

import java.io.File;
import java.util.ArrayList;

public class UserInfoSettingLayout extends RelativeLayout {
    Context context;
    UserProfileSelLayout lytUserProfile;
    OutlineRelativeLayout lytNick;
    EditText txtNick;
    TextView lblEmail;
    Spinner spinnerAge;
    CustomCheckbox chkFemale, chkMale;

    SpinnerArrayAdapter arrayAdapter;
    public ImgFileSelDialog imgSelDlg;

    EditText txtIntro;

    /**
     * First year in the spinner. Position p from 1 to 100 stands for BASE_BIRTH + p - 1, and
     * position 0 stands for no year, so the list covers 1950 to 2049.
     */
    public static final int BASE_BIRTH = 1950;

    /**
     * Local path of a newly chosen profile image. It stays empty until fileSelected runs, and any
     * non-empty value makes hasChangedData report a change.
     */
    String userProfilePath = "";
    // -1: not set, 0: male, 1: female
    int sex = -1;

    // ================================================================================
    // region Constructor
    public UserInfoSettingLayout(Context context) {
        super(context);
        init(context, null);
    }

    public UserInfoSettingLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserInfoSettingLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    // endregion

    // ================================================================================
    // region Initialize
    private void init(Context context, AttributeSet attributeSet) {
        // Stored before inflating because setup, setupSpinner and setupImgFileSelDlg all read this
        // field.
        this.context = context;

        inflate(context, R.layout.item_user_info_setting, this);
        setup();

        // Scaling runs after setup, so the aspect-ratio tags set there are already on the views
        // when iterateChild walks the children.
        Point windowSize = ResolutionUtility.getScreenSize(context);
        ResolutionUtility.instance.iterateChild(this, windowSize.x, windowSize.y);
    }

    private void setup() {
        lytUserProfile = (UserProfileSelLayout) findViewById(R.id.lyt_user_profile);
        lytNick = (OutlineRelativeLayout) findViewById(R.id.lyt_nick);
        txtNick = (EditText) findViewById(R.id.txt_nick);
        lblEmail = (TextView) findViewById(R.id.lbl_email);
        spinnerAge = (Spinner) findViewById(R.id.spinner_age);
        chkFemale = (CustomCheckbox) findViewById(R.id.chk_female);
        chkMale = (CustomCheckbox) findViewById(R.id.chk_male);
        txtIntro = (EditText) findViewById(R.id.txt_intro);

        lytUserProfile.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        // The nickname row is hidden inside Signup2Activity and shown elsewhere. txtNick is still
        // read by hasChangedData and getUserInfo in both cases.
        if (context instanceof Signup2Activity) {
            lytNick.setVisibility(View.GONE);
        } else {
            lytNick.setVisibility(View.VISIBLE);
        }

        setupSpinner();
        setupChks();
        setupImgFileSelDlg();
        setupBtn();
    }

    private void setupBtn() {
        lytUserProfile.setOnCameraClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (imgSelDlg != null) imgSelDlg.show();
            }
        });
    }

    private void setupSpinner() {
        ArrayList<String> items = new ArrayList<>();
        // Position 0 is the no-year entry, which is why updateInfo and getSelectedBirth offset
        // positions by one.
        items.add("정보없음");

        // Adds 100 year labels, with 1950 at position 1 through 2049 at position 100.
        for (int i = 0; i < 100; i++) {
            items.add((BASE_BIRTH + i) + "년");
        }

        arrayAdapter = new SpinnerArrayAdapter(context, items, SpinnerArrayAdapter.TYPE_AGE);
        spinnerAge.setAdapter(arrayAdapter);
    }

    private void setupChks() {
        // The two boxes act as a single choice: checking one unchecks the other and sets sex, and
        // unchecking one while the other is also unchecked resets sex to -1.
        chkFemale.setOnCheckedChangeListener(new CustomCheckbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckbox chk, boolean checked) {
                if (checked) {
                    chkMale.setChecked(false);
                    sex = SearchOptionActivity.SEX_FEMALE;
                } else {
                    // Clears sex only when male is not checked, so a value set by the male box is
                    // kept.
                    if (!chkMale.isChecked()) {
                        sex = -1;
                    }
                }
            }
        });

        chkMale.setOnCheckedChangeListener(new CustomCheckbox.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CustomCheckbox chk, boolean checked) {
                if (checked) {
                    chkFemale.setChecked(false);
                    sex = SearchOptionActivity.SEX_MALE;
                } else {
                    if (!chkFemale.isChecked()) {
                        sex = -1;
                    }
                }
            }
        });
    }

    private void setupImgFileSelDlg() {
        imgSelDlg = new ImgFileSelDialog(context);
        // Casts context to SuperActivity, so the layout must be created inside a SuperActivity or
        // this line throws ClassCastException. The positive button takes a photo and the negative
        // one picks from the gallery.
        imgSelDlg.setData((SuperActivity) context, "이미지 선택", "카메라", "갤러리", new ImgFileSelDialog.ButtonClickListener() {
            @Override
            public void onPositiveClicked(ImgFileSelDialog dialog) {
                dialog.takePhoto();
            }

            @Override
            public void onNegativeClicked(ImgFileSelDialog dialog) {
                dialog.selectPhoto();
            }
        });
    }
    // endregion

    // ================================================================================
    // region Update
    public void updateInfo() {
        // Does nothing outside a SuperActivity, because the stored userInfo is reached through
        // that activity's MainApplication.
        if (!(context instanceof SuperActivity)) return;

        MainApplication app = (MainApplication) ((SuperActivity) context).getApplication();
        lytUserProfile.setImgUserProfile(app.userInfo.profileUrl);
        txtNick.setText(app.userInfo.nick);
        lblEmail.setText(app.userInfo.email);

        // A stored birth of 0 means no year and maps to position 0. Otherwise 1990, for example,
        // gives 1 + 1990 - 1950 = 41, the inverse of getSelectedBirth.
        if (app.userInfo.birth == 0) {
            spinnerAge.setSelection(0);
        } else {
            spinnerAge.setSelection(1 + app.userInfo.birth - BASE_BIRTH);
        }

        // A value of -1 clears both boxes. A value matching neither constant leaves the checkboxes
        // as they were.
        if (app.userInfo.sex == -1) {
            chkFemale.setChecked(false);
            chkMale.setChecked(false);
        } else if (app.userInfo.sex == SearchOptionActivity.SEX_MALE) {
            chkMale.setChecked(true);
            chkFemale.setChecked(false);
        } else if (app.userInfo.sex == SearchOptionActivity.SEX_FEMALE) {
            chkMale.setChecked(false);
            chkFemale.setChecked(true);
        }

        txtIntro.setText(app.userInfo.desc);
    }
    // endregion

    // ================================================================================
    // region Getter
    public boolean hasChangedData() {
        // Reports no change outside a SuperActivity.
        if (!(context instanceof SuperActivity)) return false;
        MainApplication app = (MainApplication) ((SuperActivity) context).getApplication();

        // A newly picked image counts as a change even when every text field is unchanged.
        if (!userProfilePath.isEmpty()) return true;

        if (!txtNick.getText().toString().contentEquals(app.userInfo.nick)) return true;
        if (!txtNick.getText().toString().contentEquals(app.userInfo.nick)) return true;

        // getSelectedBirth returns 0 for the placeholder, which matches a stored 0 meaning no
        // year.
        if (getSelectedBirth() != app.userInfo.birth) return true;
        if (app.userInfo.sex != sex) return true;
        if (!txtIntro.getText().toString().contentEquals(app.userInfo.desc)) return true;

        return false;
    }

    public UserInfo getUserInfo() {
        // Returns null outside a SuperActivity. Editable fields come from the views, while userId,
        // email, pwd, profileUrl and token come from the stored userInfo, so a newly picked image
        // must be read through getProfileFilePath.
        if (!(context instanceof SuperActivity)) return null;
        MainApplication app = (MainApplication) ((SuperActivity) context).getApplication();

        UserInfo userInfo = new UserInfo();
        userInfo.userId = app.userInfo.userId;
        userInfo.nick = txtNick.getText().toString();
        userInfo.email = new String(app.userInfo.email);
        userInfo.pwd = new String(app.userInfo.pwd);
        userInfo.profileUrl = new String(app.userInfo.profileUrl);
        userInfo.sex = sex;
        userInfo.token = new String(app.userInfo.token);
        userInfo.desc = txtIntro.getText().toString();
        userInfo.birth = getSelectedBirth();

        return userInfo;
    }

    public String getProfileFilePath() {
        return userProfilePath;
    }

    public void fileSelected(String filePath) {
        // Stores the path and previews the image from the local file rather than from a URL.
        userProfilePath = filePath;
        lytUserProfile.setImgUserProfile(new File(userProfilePath));
    }

    // Position 0 means no birth year selected
    int getSelectedBirth() {
        // For example, position 41 gives 1950 + 41 - 1 = 1990.
        if (spinnerAge.getSelectedItemPosition() == 0) return 0;
        return BASE_BIRTH + spinnerAge.getSelectedItemPosition() - 1;
    }
    // endregion
}
