/*
 * Shows one post read-only: the author's picture, name and date, a place line and the post's items
 * in a list. setData supplies the activity and post before show; onCreate scales the layout, looks
 * up the views and wires the close button, and onStart refills every view from the post each time
 * the dialog is shown.
 */
package com.zenvora.soop.dialogs;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostDetailArrayAdapter;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

public class PostDetailDialog extends Dialog {

    SuperActivity activity = null;
    Post post;

    CustomButton btnClose;
    RoundedImageView imgUser;
    TextView lblUser;
    TextView lblDate;
    RelativeLayout lytPlace;
    ImageView imgSpotIcon;
    TextView lblPlace;
    ListView lstContent;

    PostDetailArrayAdapter arrayAdapter;

    public PostDetailDialog(Context context) {
        super(context);
    }

    public PostDetailDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    protected PostDetailDialog(Context context, boolean cancelable, OnCancelListener cancelListener) {
        super(context, cancelable, cancelListener);
    }

    /**
     * Both values must be set before show: onCreate passes the activity to Util.reviseLayout and
     * updateView reads the post's fields directly.
     */
    public void setData(SuperActivity activity, Post post) {
        this.activity = activity;
        this.post = post;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        setContentView(R.layout.dlg_post_detail);
        Util.reviseLayout(findViewById(R.id.lyt_content), activity);

        btnClose = (CustomButton) findViewById(R.id.btn_close);
        imgUser = (RoundedImageView) findViewById(R.id.img_user);
        lblUser = (TextView) findViewById(R.id.lbl_user);
        lblDate = (TextView) findViewById(R.id.lbl_date);
        lytPlace = (RelativeLayout) findViewById(R.id.lyt_place);
        imgSpotIcon = (ImageView) findViewById(R.id.img_spot_icon);
        lblPlace = (TextView) findViewById(R.id.lbl_place);
        lstContent = (ListView) findViewById(R.id.lst_content);

        btnClose.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                PostDetailDialog.this.dismiss();
            }
        });
    }

    @Override
    protected void onStart() {
        super.onStart();
        // Runs on every show, so the views reflect the post as it is at that moment.
        updateView();
    }

    void updateView() {
        // The placeholder drawable is passed along for the image view while the profile picture is
        // loaded.
        BitmapUtility.loadAndIntoImageWithPicasso(activity, post.profile_image, imgUser, R.drawable.user_profile_placeholder);
        lblUser.setText(post.nick_name);
        lblDate.setText(post.date);
        // The place row is always shown; the label falls back to a fixed message when the post has
        // no navigation point.
        lytPlace.setVisibility(View.VISIBLE);
        lblPlace.setText(post.hasNavPt() ? post.pos_name : "위치정보가 없습니다.");

        setupLst();
    }

    /**
     * Builds a new adapter in view mode over post.items on each call, replacing any adapter from
     * an earlier show.
     */
    void setupLst() {
        if (post != null) {
            arrayAdapter = new PostDetailArrayAdapter(activity, PostDetailArrayAdapter.TYPE_VIEW, post.items);
            lstContent.setAdapter(arrayAdapter);
        }
    }
}
