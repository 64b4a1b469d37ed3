/*
 * Shows a round profile image with a camera button laid over it in its own container. init tags
 * the layout for aspect-ratio handling, inflates item_user_profile_sel, binds the views and then
 * scales every child to the screen size. Callers set the camera click action and load the image
 * either from a URL string or from a local File. UserInfoSettingLayout uses both: the URL for the
 * stored profile and the File for a newly chosen one.
 */
package com.zenvora.soop.controls.CustomLayout.Setting;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import at.markushi.ui.CircleButton;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomLayout.ShadowCircleImg;
import com.zenvora.soop.utils.ResolutionUtility;

import java.io.File;

public class UserProfileSelLayout extends RelativeLayout {
    Context context;
    ShadowCircleImg imgUserProfile;

    RelativeLayout lytCamera;
    ShadowCircleImg imgShadowCamera;
    CircleButton btnCamera;

    // ================================================================================
    // region Constructor
    public UserProfileSelLayout(Context context) {
        super(context);
        init(context, null);
    }

    public UserProfileSelLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserProfileSelLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }
    // endregion

    // ================================================================================
    // region Initialize
    private void init(Context context, AttributeSet attributeSet) {
        this.context = context;

        // The tag is set before inflating and before iterateChild runs, so the scaling pass
        // already sees it.
        setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        inflate(context, R.layout.item_user_profile_sel, this);
        setup();

        Point windowSize = ResolutionUtility.getScreenSize(context);
        ResolutionUtility.instance.iterateChild(this, windowSize.x, windowSize.y);
    }

    private void setup() {
        imgUserProfile = (ShadowCircleImg) findViewById(R.id.img_user_profile);
        lytCamera = (RelativeLayout) findViewById(R.id.lyt_camera);
        imgShadowCamera = (ShadowCircleImg) findViewById(R.id.img_shadow_camera);
        btnCamera = (CircleButton) findViewById(R.id.btn_camera);

        // The camera container and its shadow get the same aspect-ratio tag. CENTER_INSIDE keeps
        // the shadow image within its bounds, scaling it down without cropping.
        lytCamera.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgShadowCamera.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgShadowCamera.setScaleType(ImageView.ScaleType.CENTER_INSIDE);
    }
    //endregion

    // ================================================================================
    // region Setter
    public void setOnCameraClickListener(View.OnClickListener listener) {
        // The listener goes on btnCamera only, so clicks elsewhere on the layout do nothing.
        btnCamera.setOnClickListener(listener);
    }

    public void setImgUserProfile(String imgUrl) {
        imgUserProfile.setImgContent(imgUrl);
    }

    public void setImgUserProfile(File imgFile) {
        imgUserProfile.setImgContent(imgFile);
    }

    /**
     * Hides or shows the whole camera container, so the button and its shadow change together.
     */
    public void setCameraBtnVisibility(int visibility) {
        lytCamera.setVisibility(visibility);
    }
    //endregion
}
