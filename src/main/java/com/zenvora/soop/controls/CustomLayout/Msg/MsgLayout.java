/*
 * Renders one chat message bubble, using the left-side layout for TYPE_OTHER and the right-side
 * one for TYPE_MINE, as held in the type field. The constructors read msg_type from XML attributes
 * when they are given, then initContent inflates the matching layout and setup binds its views.
 * updateContent then fills the avatar border, avatar, name, text and time from a MsgItem. A view
 * built in code starts as TYPE_OTHER, so Builder.create re-runs initContent when a different type
 * was requested. create() sets up the layout params and the type only, and updateContent fills the
 * content.
 */
package com.zenvora.soop.controls.CustomLayout.Msg;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.R;
import com.zenvora.soop.activities.Other.SearchOptionActivity;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.structs.MsgItem;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class MsgLayout extends RelativeLayout {
    Context context;

    RelativeLayout lytUserProfile;
    RoundedImageView imgBorder, imgUserProfile;
    TextView lblUserName, lblMsg, lblTime;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE{}

    public static final int TYPE_OTHER = 0;
    public static final int TYPE_MINE = 1;

    /**
     * Read from the msg_type attribute during construction and rewritten by initContent, so it
     * matches the layout that was inflated last.
     */
    public int type = TYPE_OTHER;

    public MsgLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MsgLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MsgLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) {
            initAttributes(context, attrs);
        }

        // Runs after initAttributes, so an XML msg_type of TYPE_MINE selects item_msg_right.
        initContent(this.type, this);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray styledAttrs = Util.getTypedArray(context, attrs, R.styleable.MsgLayout);
        if (styledAttrs != null) {
            try {
                // A missing attribute keeps TYPE_OTHER.
                this.type = styledAttrs.getInt(R.styleable.MsgLayout_msg_type, TYPE_OTHER);
            }finally {
                styledAttrs.recycle();
            }
        }
    }

    private void initContent(int msg_type, ViewGroup viewGroup) {
        if (viewGroup == null) {
            return ;
        }
        // Clearing first matters when Builder.create re-inflates: the old layout's views are
        // removed before the other side's layout is added.
        viewGroup.removeAllViewsInLayout();
        LayoutInflater layoutInflater = LayoutInflater.from(context);

        // Any value other than TYPE_OTHER falls through to the right layout; for example, an XML
        // value of 1 (TYPE_MINE) inflates item_msg_right.
        if(msg_type == TYPE_OTHER){
            layoutInflater.inflate(R.layout.item_msg_left, viewGroup);
        }else{
            layoutInflater.inflate(R.layout.item_msg_right, viewGroup);
        }

        this.type = msg_type;

        // setup must run after every inflation so that the view fields point to the newly inflated
        // children rather than the removed ones.
        setup();
    }

    private void setup() {
        lytUserProfile = findViewById(R.id.lyt_user_profile);
        imgBorder = findViewById(R.id.img_border);
        imgUserProfile = findViewById(R.id.img_user_profile);
        lblUserName = findViewById(R.id.lbl_user_name);
        lblMsg = findViewById(R.id.lbl_msg);
        lblTime = findViewById(R.id.lbl_time);

        // Tagged before the Util.reviseLayout call below, so the tag is present during that call.
        lytUserProfile.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }
    }

    public void updateContent(MsgItem msgItem) {
        // Null items are ignored and the previous content stays.
        if (msgItem == null){
            return ;
        }

        // SEX_MALE gets a red border, SEX_FEMALE a blue border, and any other value a pale blue border.
        if (msgItem.sex == SearchOptionActivity.SEX_MALE){
            imgBorder.setBorderColor(Color.parseColor("#FF1111"));
        }else if (msgItem.sex == SearchOptionActivity.SEX_FEMALE){
            imgBorder.setBorderColor(Color.parseColor("#1111FF"));
        }else{
            imgBorder.setBorderColor(Color.parseColor("#99AAFF"));
        }

        BitmapUtility.loadAndIntoImageWithPicasso(context, msgItem.user_profile_url, imgUserProfile, R.drawable.user_profile_placeholder);

        lblUserName.setText(msgItem.user_name);
        lblMsg.setText(msgItem.msg_text);

        // The time string is first turned into a date object by Util.getDateTimeObj, then
        // formatted by Util.getTimeStrExceptDate.
        lblTime.setText(Util.getTimeStrExceptDate(Util.getDateTimeObj(msgItem.time)));
    }

    public static class Builder {
        SuperActivity contextActivity;
        MsgItem msgItem = new MsgItem();

        @TYPE
        int type = TYPE_OTHER;

        public Builder(SuperActivity contextActivity) {
            this.contextActivity = contextActivity;
        }

        public MsgLayout create() {
            MsgLayout msgLayout = new MsgLayout(contextActivity);
            msgLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            // A new MsgLayout has already inflated the left layout, so it is re-inflated only on a
            // mismatch, which in practice means TYPE_MINE.
            if(this.type != msgLayout.type){
                msgLayout.initContent(this.type, msgLayout);
            }

            return msgLayout;
        }

        public Builder setMsgType(@TYPE int type){
            // Values other than the two constants are ignored and the previous type is kept; for
            // example, setMsgType(2) leaves it unchanged.
            if (type != TYPE_MINE && type != TYPE_OTHER){
                return this;
            }
            this.type = type;
            return this;
        }

        public Builder setProfileUrl(String url){
            msgItem.user_profile_url = url;
            return this;
        }

        public Builder setUserName(String userName){
            msgItem.user_name = userName;
            return this;
        }

        public Builder setMsgText(String msgText){
            msgItem.msg_text = msgText;
            return this;
        }

        public Builder setMsgItem(MsgItem item){
            // Null is ignored, so msgItem stays non-null and the field setters above keep working.
            if (item == null){
                return this;
            }
            this.msgItem = item;
            return this;
        }
    }
}
