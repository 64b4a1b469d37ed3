/*
 * Shows one user search result as a rounded profile image and a nickname, inflated from
 * item_search_user into this view. Construction binds the widgets, and updateContent then fills
 * them from a UserInfo. Builder wraps both steps for code that holds a SuperActivity. Once setup
 * has run, click listeners go to the inner content view, and two spacer views can be shown or
 * hidden from outside.
 */
package com.zenvora.soop.controls.CustomLayout.Search;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.structs.UserInfo;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

public class UserSearchItemLayout extends RelativeLayout {
    /**
     * Layout Widgets
     */
    RelativeLayout lytContent;
    RoundedImageView imgUser;

    TextView lblUser;
    View vwPaddingLeft;
    View vwPaddingRight;

    /**
     * Instance Fields
     */
    Context context;

    public UserSearchItemLayout(Context context) {
        super(context);
        init(context, null);
    }

    public UserSearchItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public UserSearchItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if(attrs != null) initAttributes(context, attrs);

        initContent(this);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    private void initContent(ViewGroup container) {
        if(container == null) {
            return;
        }

        // Any children are cleared first. The inflate call then attaches item_search_user under
        // this view, so setup can find its widgets.
        container.removeAllViewsInLayout();

        LayoutInflater.from(context).inflate(R.layout.item_search_user, container);

        setup();
    }

    private void setup() {
        lytContent = (RelativeLayout) findViewById(R.id.lyt_content);
        imgUser = (RoundedImageView) findViewById(R.id.img_user);
        lblUser = (TextView) findViewById(R.id.lbl_user);
        vwPaddingLeft = findViewById(R.id.vw_padding_left);
        vwPaddingRight = findViewById(R.id.vw_padding_right);

        // The tag is set before Util.reviseLayout runs, so it is already on the image when that
        // call receives this view.
        imgUser.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        if(context instanceof SuperActivity) Util.reviseLayout(UserSearchItemLayout.this, (SuperActivity) context);
    }

    /**
     * Clicks go to the inner content view rather than this view. The super constructor calls this
     * for a click attribute in XML before lytContent is assigned; that listener stays on this view.
     */
    @Override
    public void setOnClickListener(OnClickListener l) {
        if (lytContent == null) super.setOnClickListener(l);
        else lytContent.setOnClickListener(l);
    }

    /**
     * Takes a View visibility constant such as VISIBLE or GONE for the left spacer view; the right
     * spacer works the same way.
     */
    public void setLeftPaddingVisibility(int visibility) {
        vwPaddingLeft.setVisibility(visibility);
    }

    public void setRightPaddingVisibility(int visibility) {
        vwPaddingRight.setVisibility(visibility);
    }

    /**
     * Must run after construction, because it writes to widgets that setup binds. It loads the
     * image from userInfo.profileUrl with user_profile_placeholder as the placeholder, then sets
     * the nickname.
     */
    public void updateContent(UserInfo userInfo) {
        //이미지 세팅
        BitmapUtility.loadAndIntoImageWithPicasso(context, userInfo.profileUrl, imgUser, R.drawable.user_profile_placeholder);

        lblUser.setText(userInfo.nick);
    }

    /**
     * Builder
     */
    public static class Builder {
        SuperActivity contextActivity;

        /**
         * create falls back to this new UserInfo when setUser was never called.
         */
        UserInfo user = new UserInfo();

        public Builder(SuperActivity contextActivity){
            this.contextActivity = contextActivity;
        }

        public UserSearchItemLayout create(){
            // Because the context is the activity, setup takes the Util.reviseLayout branch.
            UserSearchItemLayout self = new UserSearchItemLayout(contextActivity);
            self.updateContent(user);

            return self;
        }

        public Builder setUser(UserInfo user) {
            this.user = user;
            return this;
        }
    }
}
