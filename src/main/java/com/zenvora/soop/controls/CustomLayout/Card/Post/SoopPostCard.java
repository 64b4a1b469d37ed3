/*
 * Displays a post as a card with up to two image thumbnails, a text detail block, a title, an
 * optional place label and favourite and comment counts. Construction inflates the layout, looks
 * up the child views and creates a PostDetailDialog. updateContent fills the views from a Post and
 * rebinds the tap handlers. A tap on the show button or the shadow container goes to an
 * OnPostCheckedListener if one is set; otherwise it opens the post detail screen, but only inside
 * a SoopDetailActivity. The delegate handles a post-list reply by stopping the activity's progress
 * indicator, then showing the first returned post in the dialog or toasting the error message.
 */
package com.zenvora.soop.controls.CustomLayout.Card.Post;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.h6ah4i.android.materialshadowninepatch.MaterialShadowContainerView;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.Soop.SoopDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostArrayAdapter;
import com.zenvora.soop.communication.CommDelegate;
import com.zenvora.soop.communication.CommErrMgr;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Card.CardTxtDetailLayout;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.dialogs.PostDetailDialog;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class SoopPostCard extends PostCard {
    MaterialShadowContainerView lytShadow;
    CustomButton btnShow;
    View vwPaddingLeft;
    View vwPaddingRight;
    CardTxtDetailLayout lytCardTxtDetail;
    /**
     * There are two fixed slots: updateContent fills index 0 and 1 and folds any further images
     * into a count on the second slot.
     */
    ThumbLayout[] thumbs = new ThumbLayout[2];
    TextView lblTitle;
    RelativeLayout lytSpot;
    ImageView imgSpotIcon;
    TextView lblSpot;
    ImageView imgFav;
    ImageView imgComment;
    TextView lblFav;
    TextView lblComment;
    Context context;
    Post post;
    PostDetailDialog detailDlg;
    PostArrayAdapter.OnPostCheckedListener listener;

    /**
     * Relies on detailDlg, which setup creates during construction; on ERRCODE_NONE with an empty
     * list nothing is shown, and on any other result code msg is toasted through the main
     * application context.
     */
    CommDelegate delegate = new CommDelegate() {
        @Override
        public void postListResult(int result, String msg, ArrayList<Post> posts) {
            super.postListResult(result, msg, posts);
            // Progress is stopped before the result code is checked, so the indicator is cleared
            // on success and on error alike.
            if (SoopPostCard.this.context instanceof SuperActivity) {
                ((SuperActivity) SoopPostCard.this.context).stopProgress();
            }
            if (result == CommErrMgr.ERRCODE_NONE) {
                if (!posts.isEmpty() && SoopPostCard.this.context instanceof SuperActivity) {
                    SuperActivity activity = (SuperActivity) SoopPostCard.this.context;
                    detailDlg.setData(activity, posts.get(0));
                    detailDlg.show();
                }
            }
            else {
                Toast.makeText(Util.getMainApplication(SoopPostCard.this.context), msg, Toast.LENGTH_SHORT).show();
            }
        }
    };

    public SoopPostCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SoopPostCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SoopPostCard(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * Setting a listener takes over taps: the post goes to onSelectedPost instead of showClicked,
     * so no detail screen opens.
     */
    public void setOnPostCheckedListener(PostArrayAdapter.OnPostCheckedListener listener) {
        this.listener = listener;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            initAttributes(context, attrs);
        }
        // Runs after context is stored because inflation, the SuperActivity check and the dialog
        // constructor in setup all read it.
        initContent(this);
    }




    private void initContent(ViewGroup vw) {
        if (vw == null) {
            return;
        }
        vw.removeAllViewsInLayout();
        inflate(context, R.layout.item_post_card_soop, vw);
        setup();
    }

    private void setup() {
        lytShadow = (MaterialShadowContainerView) findViewById(R.id.lyt_shadow);
        btnShow = (CustomButton)findViewById(R.id.btn_show);
        vwPaddingLeft = findViewById(R.id.vw_padding_left);
        vwPaddingRight = findViewById(R.id.vw_padding_right);
        thumbs[0] = (ThumbLayout)findViewById(R.id.thumb_1);
        thumbs[1] = (ThumbLayout)findViewById(R.id.thumb_2);
        lytCardTxtDetail = (CardTxtDetailLayout)findViewById(R.id.lyt_card_txt_detail);
        lblTitle = (TextView)findViewById(R.id.lbl_title);
        lytSpot = (RelativeLayout)findViewById(R.id.lyt_spot);
        imgSpotIcon = (ImageView)findViewById(R.id.img_spot_icon);
        lblSpot = (TextView)findViewById(R.id.lbl_spot);
        imgFav = (ImageView)findViewById(R.id.img_fav);
        imgComment = (ImageView)findViewById(R.id.img_comment);
        lblFav = (TextView)findViewById(R.id.lbl_fav);
        lblComment = (TextView)findViewById(R.id.lbl_comment);
        // Tags these three icons with TAG_KEY_SHOULD_ASPECT_RATIO before reviseLayout is run on
        // this view.
        imgSpotIcon.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgFav.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgComment.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity)context);
        }

        // A single dialog is created per card and reused for every result the delegate shows.
        detailDlg = new PostDetailDialog(context);
    }

    /**
     * The button and the shadow container get the same behaviour; rebinding on each updateContent
     * replaces the old handlers, which read post and listener at tap time.
     */
    void setupBtn() {
        btnShow.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectedPost(post);
                }
                else {
                    showClicked();
                }
            }
        });

        lytShadow.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    listener.onSelectedPost(post);
                }
                else {
                    showClicked();
                }
            }
        });
    }


    /**
     * Navigation needs both a SoopDetailActivity context and a non-null getSoopDetail(); a card in
     * any other activity ignores the tap.
     */
    void showClicked() {
        if (context instanceof SuperActivity) {
            if (context instanceof SoopDetailActivity) {
                SoopDetailActivity soopDetailActivity = (SoopDetailActivity) context;

                if (soopDetailActivity.getSoopDetail() != null) {
                    Bundle args = new Bundle();
                    args.putInt(PostDetailActivity.KEY_POST_ID, post.post_id);
                    soopDetailActivity.pushNewActivityAnimated(PostDetailActivity.class, args, 7);
                }
            }
        }
    }





    @Override
    public void updateContent(Post p) {
        post = p;
        lytCardTxtDetail.setTheme(true);
        lytCardTxtDetail.updateContent(p);
        // Missing slots get an empty string: a post with one URL sends it to thumbs[0] and "" to
        // thumbs[1].
        thumbs[0].showImg(p.getImgUrls().size() > 0 ? p.getImgUrls().get(0) : "");
        thumbs[1].showImg(p.getImgUrls().size() > 1 ? p.getImgUrls().get(1) : "");
        // Images beyond the two shown are counted on the second thumbnail's mask, so five URLs
        // give "+3"; two or fewer URLs clear the mask.
        if (p.getImgUrls().size() > 2) {
            thumbs[1].showMask(true, "+" + (p.getImgUrls().size() - 2));
        }
        else {
            thumbs[1].showMask(false, "");
        }
        lblTitle.setText(p.getContentString());
        // INVISIBLE rather than GONE keeps the space the spot row takes in the layout when the
        // post has no navigation point.
        if (p.hasNavPt()) {
            lytSpot.setVisibility(VISIBLE);
            lblSpot.setText(p.pos_name);
        }
        else {
            lytSpot.setVisibility(INVISIBLE);
        }
        // Concatenating with "" hands setText a string, so a numeric count is shown as text and
        // not looked up as a string resource id.
        lblFav.setText("" + p.favourite_count);
        lblComment.setText("" + p.comment_count);

        // Handlers are bound after post is assigned, so a tap right after an update refers to this
        // post.
        setupBtn();
    }



    private void initAttributes(Context context, AttributeSet attrs) {

    }




    public static class Builder {
        SuperActivity contextActivity;
        /**
         * Defaults to a new empty Post so create works even when setPost is never called.
         */
        Post post = new Post();

        public Builder(SuperActivity activity) {
            contextActivity = activity;
        }

        public SoopPostCard create() {
            SoopPostCard card = new SoopPostCard(contextActivity);
            card.updateContent(post);
            return card;
        }

        public Builder setPost(Post p) {
            // A null post is ignored and the earlier or default post is kept; returning this lets
            // calls be chained.
            if (p == null) {
                return this;
            }
            post = p;
            return this;
        }
    }
}
