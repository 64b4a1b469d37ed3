/*
 * Shows one user as a row with their picture, their nickname and a button that follows or
 * unfollows them through a server request. Construction inflates item_follow into this layout,
 * looks up the child views, scales them when the host is a SuperActivity and wires the click
 * handlers. updateContent must then supply a Follow before the user can tap anything, because both
 * handlers and the result delegate read that field. A button tap sends the opposite of the current
 * is_follow. The delegate flips the local flag only when the request succeeds, then redraws, shows
 * a toast and reports the new state to the listener.
 */
package com.zenvora.soop.controls.CustomLayout.User;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.MainApplication;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.ProfileActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.communication.CommManager;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.OutlineRelativeLayout;
import com.zenvora.soop.structs.Follow;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

public class FollowLayout extends RelativeLayout {
    /**
     * State codes for the listener and Builder. The delegate reports only STATE_FOLLOW or
     * STATE_UNFOLLOW, and Builder hides the button for any type other than STATE_FOLLOW.
     */
    public static final int STATE_FOLLOW = 0;
    public static final int STATE_UNFOLLOW = 1;
    public static final int STATE_FOLLWER = 2;

    Context context;

    CustomButton btnUnfollow;
    RoundedImageView imgUser;
    TextView lblUser;
    OutlineRelativeLayout lytFollow;

    RelativeLayout lytBtnUnfollow;
    ImageView imgBtnBack;
    TextView lblUnfollow;

    /**
     * The user shown right now. updateContent sets it, and the click handlers and the delegate
     * read it, so it has to be set before a click can happen.
     */
    Follow follow;

    /**
     * Optional; while it is null, state changes are simply not reported.
     */
    OnFollowStateChangeListener listener;

    public void setOnFollowStateChangeListener(OnFollowStateChangeListener listener)
    {
        this.listener = listener;
    }


    public interface OnFollowStateChangeListener{
        void onStateChanged(Follow follow, int state);
    }

    public FollowLayout(Context context) {
        super(context);
        init(context, null);
    }

    public FollowLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public FollowLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }


    /**
     * All three constructors come here. attrs is null for the code-only constructor, so attribute
     * parsing is skipped in that case.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if(attrs != null)
            initAttributes(context, attrs);
        initContent(this);
    }

    private void initAttributes(Context context, AttributeSet attrs){

    }

    private void initContent(ViewGroup layout)
    {
        if(layout == null)
            return;

        // Clears any existing children before inflating, so a repeated call cannot stack a second
        // copy of the item views.
        layout.removeAllViewsInLayout();
        // Inflating with this layout as the root attaches the item's views as children, which is
        // what lets the findViewById calls in setup find them.
        LayoutInflater.from(this.context).inflate(R.layout.item_follow, layout);
        setup();
    }

    private void setup() {
        btnUnfollow = (CustomButton)findViewById(R.id.btn_unfollow);
        imgUser = (RoundedImageView)findViewById(R.id.img_user);
        lblUser = (TextView)findViewById(R.id.lbl_user);
        lytFollow = (OutlineRelativeLayout)findViewById(R.id.lyt_follow);
        lytBtnUnfollow = (RelativeLayout)findViewById(R.id.lyt_btn_unfollow);
        imgBtnBack = (ImageView)findViewById(R.id.img_btn_back);
        lblUnfollow = (TextView)findViewById(R.id.lbl_unfollow);
        imgUser.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");


        // Layout revision takes a SuperActivity; in any other context the inflated sizes stay as
        // they are.
        if(context instanceof SuperActivity)
            Util.reviseLayout(this, (SuperActivity) context);
        setupBtn();
    }

    private void setupBtn() {
        btnUnfollow.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication app = (MainApplication) (((SuperActivity)context).getApplication());
                // Requests the opposite of the current flag and leaves follow.is_follow untouched
                // until the delegate reports success. The cast assumes the host context is a
                // SuperActivity.
                CommManager.follow(delegate, app.userInfo.userId, follow.id, !follow.is_follow);
            }
        });
        imgUser.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MainApplication appState = Util.getMainApplication(context);
                // Records whose profile to open in shared application state. Your own id is
                // replaced by -1: with follow.id 42 and userId 42, user_profile_id becomes -1.
                appState.user_profile_id = follow.id;
                if (appState.user_profile_id == appState.userInfo.userId)
                { appState.user_profile_id = -1; }
                if (context instanceof SuperActivity )
                {
                    ((SuperActivity) context).pushNewActivityAnimated(ProfileActivity.class);
                }
            }
        });
    }

    /**
     * Result of the follow request: ERRCODE_NONE means success, and any other code shows the
     * server message and leaves the state unchanged.
     */
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void operateResult(int resultCode, String message) {
            // Failure keeps the current state and only shows the server's message.
            if(resultCode == CommErrMgr.ERRCODE_NONE) {
                // This flip mirrors the request sent on the tap. For example, is_follow false
                // sends true; on success the flag becomes true and the row switches to its
                // unfollow look.
                follow.is_follow = !follow.is_follow;
                updateContent(follow);
                if (follow.is_follow)
                    Toast.makeText(context, "팔로우 되였습니다.", Toast.LENGTH_SHORT).show();
                else
                    Toast.makeText(context, "언팔로우 되였습니다.", Toast.LENGTH_SHORT).show();

                // The listener gets the state after the flip.
                if(listener != null)
                    listener.onStateChanged(follow, follow.is_follow ? FollowLayout.STATE_FOLLOW : FollowLayout.STATE_UNFOLLOW);
            }
            else
                Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
        }
    };

    /**
     * Replaces the shown user. The delegate also calls it to redraw after a successful toggle. The
     * picture falls back to user_profile_placeholder.
     */
    public void updateContent(Follow follow){
        this.follow = follow;
        BitmapUtility.loadAndIntoImageWithPicasso(context, this.follow.profile_image, imgUser, R.drawable.user_profile_placeholder);
        lblUser.setText(this.follow.nick_name);
        // A followed user gets the back image and the unfollow label, with the follow outline
        // hidden; an unfollowed user gets the reverse.
        if(follow.is_follow) {
            imgBtnBack.setVisibility(View.VISIBLE);
            lytFollow.setVisibility(View.GONE);
            lblUnfollow.setVisibility(View.VISIBLE);
        }
        else{
            imgBtnBack.setVisibility(View.GONE);
            lytFollow.setVisibility(View.VISIBLE);
            lblUnfollow.setVisibility(View.GONE);
        }
    }

    /**
     * Shows or hides the whole button area, separately from the per-state views that updateContent
     * switches.
     */
    public void setBtnVisibility(int visibility){
        lytBtnUnfollow.setVisibility(visibility);
    }


    public static class Builder{
        SuperActivity contextActivity;
        Follow follow = new Follow();
        /**
         * Defaults: the button is shown, and the row is filled from an empty Follow unless
         * setFollow is called.
         */
        int type = STATE_FOLLOW;

        public Builder(SuperActivity contextActivity){
            this.contextActivity = contextActivity;
        }

        /**
         * Builds the view in the given activity, sets button visibility from the type, then fills
         * it from the Follow.
         */
        public FollowLayout create(){
           FollowLayout lyt =  new FollowLayout(this.contextActivity);
            if(type == STATE_FOLLOW)
                lyt.setBtnVisibility(View.VISIBLE);
            else
                lyt.setBtnVisibility(View.GONE);
            lyt.updateContent(follow);
            return lyt;
        }

        public Builder setFollow(Follow follow){
            this.follow = follow;
            return this;
        }

        public Builder setType(int type){
            this.type = type;
            return this;
        }
    }
}
