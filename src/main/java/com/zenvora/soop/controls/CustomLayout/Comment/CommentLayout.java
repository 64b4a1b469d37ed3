/*
 * Renders one list row that shows either a comment or a message tip: avatar, nick name, content,
 * relative time and a new-count badge, all from item_comment. Each constructor runs init, which
 * inflates the layout into this view and binds the child views in setup, so updateContent can only
 * be called after construction. The two updateContent overloads fill the same views but handle the
 * badge differently, and only the Msg overload recolors the select button. A click on the select
 * button reports this view and the last Msg shown to the registered listener, and the Builder
 * picks the overload from whichever model it holds.
 */
package com.zenvora.soop.controls.CustomLayout.Comment;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Other.NewCntLayout;
import com.zenvora.soop.structs.Comment;
import com.zenvora.soop.structs.Msg;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

public class CommentLayout extends RelativeLayout {
    Context context;
    CustomButton btnSel;
    RoundedImageView imgUser;
    TextView lblUser, lblTime, lblContent;
    public NewCntLayout lytNewCnt;

    /**
     * Optional; while it is null, clicks on the select button do nothing.
     */
    OnSelClickedListener listener;
    public void setOnSelClickedListener(OnSelClickedListener listener){
        this.listener = listener;
    }

    Comment comment;
    /**
     * Set only by updateContent(Msg). It stays null if only a Comment was shown, and it is the
     * value the click callback passes on.
     */
    Msg tip;

    public CommentLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CommentLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CommentLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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
        // Clears any existing children first so that inflating again does not stack a second copy
        // of item_comment.
        viewGroup.removeAllViewsInLayout();
        LayoutInflater.from(context).inflate(R.layout.item_comment, viewGroup);
        setup();
    }

    private void setup() {
        btnSel = findViewById(R.id.btn_sel);
        imgUser = findViewById(R.id.img_user);

        lblUser = findViewById(R.id.lbl_user);
        lblTime = findViewById(R.id.lbl_time);
        lblContent = findViewById(R.id.lbl_content);
        lytNewCnt = findViewById(R.id.lyt_new_cnt);

        // Both views get the aspect-ratio tag before Util.reviseLayout runs below, so the tag is
        // already present during that call.
        imgUser.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        lytNewCnt.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        // Layout revision needs a SuperActivity. With any other context the inflated sizes stay as
        // they are.
        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }

        setupBtn();
    }

    void setupBtn() {
        btnSel.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null){
                    listener.onSelClicked(CommentLayout.this, tip);
                }
            }
        });
    }

    public void updateContent(Comment comment) {
        this.comment = comment;
        // Comments show no new items, so the badge is reset to 0, which also clears a count left
        // over from an earlier Msg.
        lytNewCnt.setCnt(0);

        BitmapUtility.loadAndIntoImageWithPicasso(context, comment.profile_image, imgUser, R.drawable.user_profile_placeholder);
        lblUser.setText(comment.nick_name);
        lblContent.setText(comment.content);
        // If formatting the time throws, the exception is only logged and lblTime keeps its
        // previous text.
        try {
            lblTime.setText(Util.diffOfDate(comment.diff_time));
        }catch (Exception err){
            err.printStackTrace();
        }
    }

    public void updateContent(Msg tip) {
        // The badge is set to 1 here and overwritten with tip.new_count at the end, after the
        // other fields are filled.
        lytNewCnt.setCnt(1);

        this.tip = tip;

        // Unvisited tips get a semi-transparent tint (alpha 0x30 in #AARRGGBB form), and visited
        // ones go white.
        if (tip.visited){
            btnSel.setFillColor(Color.parseColor("#FFFFFF"));
        }else{
            btnSel.setFillColor(Color.parseColor("#304f8ab2"));
        }

        BitmapUtility.loadAndIntoImageWithPicasso(context, tip.profile_image, imgUser, R.drawable.user_profile_placeholder);
        lblUser.setText(tip.nick_name);
        lblContent.setText(tip.content);
        try {
            lblTime.setText(Util.diffOfDate(tip.diff_time));
        }catch (Exception err){
            err.printStackTrace();
        }
        lytNewCnt.setCnt(tip.new_count);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    public interface OnSelClickedListener{
        void onSelClicked(View view, Msg tip);
    }

    public static class Builder {
        SuperActivity contextActivity;
        /**
         * Both models start non-null, so create() with no setter call renders an empty Comment.
         */
        Comment comment = new Comment();
        Msg tip = new Msg();

        public Builder(SuperActivity contextActivity) {
            this.contextActivity = contextActivity;
        }

        public CommentLayout create() {
            CommentLayout commentLayout = new CommentLayout(contextActivity);
            // The setter called last decides: setTip nulls comment, so the Msg overload runs, and
            // otherwise the Comment overload runs.
            if (comment == null){
                commentLayout.updateContent(tip);
            }else{
                commentLayout.updateContent(comment);
            }
            return commentLayout;
        }

        public Builder setComment(Comment comment){
            this.comment = comment;
            this.tip = null;
            return this;
        }

        public Builder setTip(Msg tip){
            this.tip = tip;
            this.comment = null;
            return this;
        }
    }
}
