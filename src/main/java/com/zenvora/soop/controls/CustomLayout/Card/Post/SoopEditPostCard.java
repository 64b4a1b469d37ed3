/*
 * Shows one post as a selectable thumbnail, with a marker overlay for posts that have both a tag
 * and a position. Construction inflates the card layout and finds the thumbnail, marker and number
 * views. updateContent puts the thumbnail in toggle mode and restores its checked state from the
 * post. It then shows the first image, or the bordered text when there is none, and forwards
 * selection changes to the OnSelectListener set from outside.
 */
package com.zenvora.soop.controls.CustomLayout.Card.Post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.Util;

public class SoopEditPostCard extends PostCard {
    ThumbLayout thumb1;
    RelativeLayout rlMarker;
    /**
     * Public so the owner can set the number text directly; this class only looks the view up and
     * never writes to it.
     */
    public TextView tvNum;
    Context context;
    Post post;
    OnSelectListener listener;

    /**
     * Can be set before or after updateContent, since the selection handler reads this field when
     * it fires; while it is null, selection changes go unreported.
     */
    public void setOnSelectListener(OnSelectListener listener) {
        this.listener = listener;
    }

    public SoopEditPostCard(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public SoopEditPostCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SoopEditPostCard(Context context) {
        super(context);
        init(context, null);
    }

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
        vw.removeAllViewsInLayout();
        // Children are cleared before inflating so the card holds only this layout, and setup runs
        // afterwards so its lookups find the new views.
        inflate(context, R.layout.item_post_card_soop_edit, vw);
        setup();
    }

    private void setup() {
        thumb1 = (ThumbLayout)findViewById(R.id.thumb_1);
        rlMarker = (RelativeLayout)findViewById(R.id.layout_pos);
        tvNum = (TextView)findViewById(R.id.tv_soop_post_num);

        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity)context);
        }
    }


    @Override
    public void updateContent(Post p) {
        post = p;
        // Toggle mode and the checked state are applied on every call, so a reused card shows the
        // new post's is_checked value rather than the previous post's.
        thumb1.setType(ThumbLayout.TYPE_TOGGLE);
        thumb1.setToggleState(post.is_checked);
        // Text-only posts get a border and image posts do not; only the first image URL is shown.
        if (post.getImgUrls().isEmpty()) {
            thumb1.showBorder(true);
            thumb1.setContentType(ThumbLayout.TYPE_TEXT);
            thumb1.showTxt(post.getContentString());
        }
        else {
            thumb1.showBorder(false);
            thumb1.setContentType(ThumbLayout.TYPE_IMG);
            thumb1.showImg(post.getImgUrls().get(0));
        }

        // A new handler replaces the old one on each update; it passes the card's current post and
        // ThumbLayout's boolean unchanged to the outside listener.
        thumb1.setOnSelectClickListener(new ThumbLayout.OnSelectClickListener() {
            @Override
            public void onSelected(ThumbLayout tl, boolean select) {
                if (listener != null) {
                    listener.OnSelect(post, select);
                }
            }
        });

        // the marker is shown only for a tagged post with a set position
        if (post.pos_x != -1 && post.pos_y != -1 && post.pos_x != 0 && post.pos_y != 0 && post.postTag != 0) {
            // Both -1 and 0 count as an unset coordinate, so a tagged post with pos_x 0 stays
            // unmarked; pos_x 12, pos_y 30 and postTag 2 show the marker, while postTag 0 hides
            // it.
            rlMarker.setVisibility(VISIBLE);
        } else {
            rlMarker.setVisibility(GONE);
        }
    }


    private void initAttributes(Context context, AttributeSet attrs) {
    }




    public static class Builder {
        SuperActivity contextActivity;

        public Builder(SuperActivity activity) {
            contextActivity = activity;
        }

        public SoopEditPostCard create() {
            SoopEditPostCard card = new SoopEditPostCard(contextActivity);
            // The card is filled with a blank Post so the thumbnail mode and handlers are set
            // before real data arrives.
            card.updateContent(new Post());
            return card;
        }
    }

    /**
     * The callback receives the post that was on the card when the selection changed, together
     * with the selection flag reported by the thumbnail.
     */
    public interface OnSelectListener {
        void OnSelect(Post post, boolean select);
    }
}
