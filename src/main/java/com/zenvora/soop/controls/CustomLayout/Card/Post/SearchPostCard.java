/*
 * Builds a search-result card that shows one post as a single thumbnail and opens that post's
 * detail screen when the thumbnail is tapped. Each constructor goes through init, which stores the
 * context, inflates the card layout into this view and looks up its child views. updateContent
 * then fills the thumbnail with the post's first image, or its text when it has no images, and
 * attaches the tap handler. The Builder makes a card for an activity and fills it with a new empty
 * Post.
 */
package com.zenvora.soop.controls.CustomLayout.Card.Post;

import android.content.Context;
import android.os.Bundle;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.PostDetailActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.Util;

public class SearchPostCard extends PostCard {
    ThumbLayout thumb1;
    View vwPaddingLeft;
    View vwPaddingRight;
    Context context;
    Post post;

    public SearchPostCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SearchPostCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SearchPostCard(Context context) {
        super(context);
        init(context, null);
    }

    /**
     * The context is stored first because the layout inflation and the SuperActivity check in
     * setup both read this field.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            initAttributes(context, attrs);
        }
        initContent(this);
    }




    private void initContent(ViewGroup vw) {
        if (vw == null) {
            return;
        }
        // Existing children are cleared so the card holds only the freshly inflated layout; setup
        // must come after the inflate because findViewById searches those new children.
        vw.removeAllViewsInLayout();
        inflate(context, R.layout.item_post_card_search, vw);
        setup();
    }

    private void setup() {
        vwPaddingLeft = findViewById(R.id.vw_padding_left);
        vwPaddingRight = findViewById(R.id.vw_padding_right);
        thumb1 = (ThumbLayout)findViewById(R.id.thumb_1);
        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity)context);
        }
    }


    /**
     * Works only after setup has found the padding views, which every constructor ensures; it
     * takes the View constants such as VISIBLE or GONE.
     */
    public void setLeftPaddingVisibility(int visibility) {
        vwPaddingLeft.setVisibility(visibility);
    }

    public void setRightPaddingVisibility(int visibility) {
        vwPaddingRight.setVisibility(visibility);
    }


    @Override
    public void updateContent(Post p) {
        post = p;
        // A post with no image URLs is shown as text; otherwise only the first URL is used, so a
        // post with three URLs shows just index 0.
        if (post.getImgUrls().isEmpty()) {
            thumb1.setContentType(ThumbLayout.TYPE_TEXT);
            thumb1.showTxt(post.getContentString());
        }
        else {
            thumb1.setContentType(ThumbLayout.TYPE_IMG);
            thumb1.showImg(post.getImgUrls().get(0));
        }

        setupBtn();
    }



    /**
     * Runs on every updateContent and replaces the previous listener; the handler reads the post
     * field at tap time, so it acts on the most recently set post.
     */
    void setupBtn() {
        thumb1.setOnItemClickListener(new ThumbLayout.OnItemClickListener() {
            @Override
            public void onClicked(ThumbLayout tl) {
               showClicked();
            }
        });
    }


    /**
     * Only the post id is passed to the detail screen, and only when the card sits in a
     * SuperActivity; in any other context a tap does nothing.
     */
    void showClicked() {
        if (context instanceof SuperActivity) {
            SuperActivity activity = (SuperActivity) context;

            Bundle args = new Bundle();
            args.putInt(PostDetailActivity.KEY_POST_ID, post.post_id);
            activity.pushNewActivityAnimated(PostDetailActivity.class, args, 7);
        }
    }


    private void initAttributes(Context context, AttributeSet attrs) {
    }




    public static class Builder {
        SuperActivity contextActivity;

        public Builder(SuperActivity activity) {
            contextActivity = activity;
        }

        public SearchPostCard create() {
            // The card is filled with a blank Post right away, so the thumbnail and tap handler
            // are set before the caller supplies real data.
            SearchPostCard card = new SearchPostCard(contextActivity);
            card.updateContent(new Post());
            return card;
        }
    }
}
