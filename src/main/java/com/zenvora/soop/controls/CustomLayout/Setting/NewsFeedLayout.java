/*
 * Shows one news feed entry over a tappable button: a profile image, a sentence built from a
 * template with the user's nickname spliced in, and a relative time. Construction inflates
 * item_newsfeed and binds the widgets. updateContent stores the NewsFeed, rebuilds the sentence
 * pieces, loads the image and formats the time. A tap on the button passes the stored NewsFeed to
 * the OnSelClickedListener. Builder creates the view and calls updateContent in one step.
 */
package com.zenvora.soop.controls.CustomLayout.Setting;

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
import com.zenvora.soop.controls.TextView.BabushkaText;
import com.zenvora.soop.structs.NewsFeed;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

public class NewsFeedLayout extends RelativeLayout {
    /**
     * Layout Widgets
     */
    CustomButton btnSel;
    RoundedImageView imgUser;

    BabushkaText lblUser;
    TextView lblTime;

    /**
     * Listeners
     */
    OnSelClickedListener listener;
    OnDelClickedListener del_listener;

    public interface OnSelClickedListener {
        void onSelClicked(View v, NewsFeed newsFeed);
    }

    public interface OnDelClickedListener {
        void onDelClicked(View v, NewsFeed newsFeed);
    }

    public void setOnSelClickedListener(OnSelClickedListener listener) {
        this.listener = listener;
    }

    public void setOnDelClickedListener(OnDelClickedListener del_listener) {
        this.del_listener = del_listener;
    }

    /**
     * Instance Fields
     */
    Context context;

    /**
     * Set by updateContent and handed to the select listener on each tap; it is null until
     * updateContent has run.
     */
    NewsFeed newsFeed;

    public NewsFeedLayout(Context context) {
        super(context);
        init(context, null);
    }

    public NewsFeedLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public NewsFeedLayout(Context context, AttributeSet attrs, int defStyleAttr) {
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

        // Any children are cleared first, so the inflated item_newsfeed views sit directly under
        // this view for setup to find.
        container.removeAllViewsInLayout();

        LayoutInflater.from(context).inflate(R.layout.item_newsfeed, container);

        setup();
    }

    private void setup() {
        btnSel = (CustomButton) findViewById(R.id.btn_sel);
        imgUser = (RoundedImageView) findViewById(R.id.img_user);

        lblUser = (BabushkaText) findViewById(R.id.lbl_user);
        lblTime = (TextView) findViewById(R.id.lbl_time);

        // The tag is set before Util.reviseLayout runs, so it is already on the image when that
        // call receives this view.
        imgUser.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        if(context instanceof SuperActivity) Util.reviseLayout(NewsFeedLayout.this, (SuperActivity) context);

        setupBtn();
    }

    void setupBtn() {
        btnSel.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener gets the inner button's view, not this layout, as its first
                // argument.
                if (listener != null)
                    listener.onSelClicked(view, newsFeed);
            }
        });
    }

    public void updateContent(NewsFeed newsFeed) {
        this.newsFeed = newsFeed;

        //텍스트 정리
        lblUser.reset();

        // split takes a regex, and "%s" has no special characters, so it matches literally.
        // The limit -1 keeps trailing empty pieces, so a template ending in %s still gets its
        // nickname added after the last piece. Example: "%s liked your post" gives ["", " liked
        // your post"], which renders as nickname then text.
        String[] contents = newsFeed.contents.split("%s", -1);

        // A template with k occurrences of %s splits into k+1 pieces. The loop adds every piece
        // and puts a nickname after each one but the last. Example: "%s followed %s" splits into
        // ["", " followed ", ""], which gives nickname, " followed ", nickname.
        for (int i = 0; i < contents.length; i++) {

            // The text size is 42 scaled by ResolutionUtility's getPro factor and truncated to an
            // int. Example: a factor of 1.5 gives 63.
            lblUser.addPiece(new BabushkaText.Piece.Builder(contents[i])
                    .textColor(Color.parseColor("#545454"))
                    .textSize((int) (42 * ResolutionUtility.instance.getPro()))
                    .build());

            if(i == contents.length - 1) continue;

            lblUser.addPiece(new BabushkaText.Piece.Builder(newsFeed.nick_name)
                    .textColor(Color.parseColor("#000000"))
                    .textSize((int) (42 * ResolutionUtility.instance.getPro()))
                    .build());
        }

        // Called once, after every piece has been added.
        lblUser.display();

        btnSel.setFillColor(Color.parseColor("#FFFFFF"));

        //이미지 세팅
        BitmapUtility.loadAndIntoImageWithPicasso(context, newsFeed.profile_image, imgUser, R.drawable.user_profile_placeholder);

        //Time diff
        try {
            // Any exception from Util.diffOfDate leaves the time label empty instead of ending the
            // update; the image and the sentence are already set by then.
            lblTime.setText(Util.diffOfDate(newsFeed.diff_time));
        } catch (Exception e) {
            lblTime.setText("");
            e.printStackTrace();
        }
    }

    /**
     * Builder
     */
    public static class Builder {
        SuperActivity contextActivity;

        /**
         * create falls back to this new NewsFeed when setNewsFeed was never called.
         */
        NewsFeed newsFeed = new NewsFeed();

        public Builder(SuperActivity contextActivity){
            this.contextActivity = contextActivity;
        }

        public NewsFeedLayout create(){
            // Because the context is the activity, setup takes the Util.reviseLayout branch.
            NewsFeedLayout self = new NewsFeedLayout(contextActivity);
            self.updateContent(newsFeed);

            return self;
        }

        public Builder setNewsFeed(NewsFeed newsFeed) {
            this.newsFeed = newsFeed;
            return this;
        }
    }
}
