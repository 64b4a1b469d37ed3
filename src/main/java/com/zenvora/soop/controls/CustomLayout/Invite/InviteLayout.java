/*
 * Shows one selectable invite row with an avatar, a nick name and a check mark, inflated from
 * item_invite. The constructors run init, which inflates the layout and binds the views in setup.
 * The row shares its Invite with the caller: updateContent stores the passed object, and each
 * button click flips that object's isChecked, redraws the check image and then tells the listener
 * the new state. The Builder creates the view and applies the Invite it holds.
 */
package com.zenvora.soop.controls.CustomLayout.Invite;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.Invite;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

public class InviteLayout extends RelativeLayout {
    Context context;
    CustomButton btnSel;
    RoundedImageView imgUser;
    TextView lblUser;
    ImageView imgChk;

    /**
     * Index 0 is the unchecked image and index 1 the checked one; updateImgChk picks between them
     * by isChecked.
     */
    final int[] chk_resource_ids = {R.drawable.chk_nor_dark, R.drawable.chk_sel_dark};

    /**
     * Starts as a fresh Invite so the check image can be drawn before updateContent. updateContent
     * replaces this reference with the caller's object.
     */
    Invite invite = new Invite();

    public interface OnCheckedChangeListener{
        void onCheckedChanged(InviteLayout inviteLayout, boolean is_checked);
    }

    OnCheckedChangeListener checkedChangeListener;
    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener){
        this.checkedChangeListener = checkedChangeListener;
    }

    public InviteLayout(Context context) {
        super(context);
        init(context, null);
    }

    public InviteLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public InviteLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) {
            initAttributes(context, attrs);
        }
        initContent(this);
    }

    private void initContent(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return ;
        }
        // Removes existing children first so that a repeated inflation does not add a second copy
        // of item_invite.
        viewGroup.removeAllViewsInLayout();
        LayoutInflater.from(context).inflate(R.layout.item_invite, viewGroup);
        setup();
    }

    private void setup() {
        btnSel = findViewById(R.id.btn_sel);
        imgUser = findViewById(R.id.img_user);
        lblUser = findViewById(R.id.lbl_user);
        imgChk = findViewById(R.id.img_chk);

        // Both views are tagged before the Util.reviseLayout call below, so the tag is present
        // during that call.
        imgUser.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgChk.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }

        setupBtn();
    }

    private void setupBtn(){
        btnSel.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (invite != null){
                    // The stored object itself is flipped, so the caller's Invite instance sees
                    // the new checked state too.
                    invite.isChecked = !invite.isChecked;
                }
                // The image is redrawn before the listener runs, so a listener that inspects the
                // view already sees the updated check mark.
                updateImgChk();
                if (checkedChangeListener != null){
                    checkedChangeListener.onCheckedChanged(InviteLayout.this, invite.isChecked);
                }
            }
        });
    }

    public void updateContent(Invite invite) {
        this.invite = invite;
        // Draws the check mark from the new invite's state; for example, an invite with isChecked
        // true shows chk_sel_dark at once.
        updateImgChk();

        BitmapUtility.loadAndIntoImageWithPicasso(context, invite.profile_image, imgUser, R.drawable.user_profile_placeholder);
        lblUser.setText(invite.nick_name);
    }

    void updateImgChk(){
        if(invite.isChecked){
            imgChk.setImageResource(chk_resource_ids[1]);
        }else{
            imgChk.setImageResource(chk_resource_ids[0]);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    public static class Builder {
        SuperActivity contextActivity;
        /**
         * Used when setInvite is never called.
         */
        Invite invite = new Invite();
        public Builder(SuperActivity contextActivity) {
            this.contextActivity = contextActivity;
        }

        public InviteLayout create() {
            InviteLayout inviteLayout = new InviteLayout(contextActivity);
            inviteLayout.updateContent(invite);
            return inviteLayout;
        }

        public Builder setInvite(Invite inv){
            this.invite = inv;
            return this;
        }
    }
}
