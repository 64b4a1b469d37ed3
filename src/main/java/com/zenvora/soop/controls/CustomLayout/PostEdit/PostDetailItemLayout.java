/*
 * Edits or displays one post block made of an optional thumbnail and a text field. The
 * constructors inflate item_post_detail and attach listeners. Builder.create then sets the edit or
 * read-only mode from type, and updateContent binds a PostDetailItem, choosing the image or video
 * thumbnail, the text visibility and whether desc is base64-decoded. The item field is shared: the
 * focus, text and thumbnail listeners write into whichever item is bound when the event fires and
 * report through listeners kept on item.extraData, while read-only thumbnail clicks go to the
 * OnThumbImgClickListener set on the layout.
 */
package com.zenvora.soop.controls.CustomLayout.PostEdit;

import android.content.Context;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.adapters.PostDetailArrayAdapter;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.structs.PostDetailItem;
import com.zenvora.soop.utils.Util;

/**
 * One block of a post: an optional image or video thumbnail and a text field. type, one of the
 * PostDetailArrayAdapter types, selects the mode: TYPE_EDIT and TYPE_MODIFY allow editing and
 * thumbnail selection, others are read-only with thumbnail clicks.
 */
public class PostDetailItemLayout extends LinearLayout{
    Context context;
    /**
     * updateContent reads this to pick visibility, decoding and thumbnail behaviour;
     * Builder.create overwrites it with the builder's type.
     */
    int type = PostDetailArrayAdapter.TYPE_EDIT;
    /**
     * Used only in read-only modes, where updateContent forwards thumbnail clicks to it; when it
     * is null, clicks are ignored.
     */
    OnThumbImgClickListener clickListener;
    public interface OnThumbImgClickListener {
        void onItemClicked(PostDetailItem item, ThumbLayout thumbLayout);
    }
    public void setOnThumbImgClickListener(OnThumbImgClickListener clickListener) {
        this.clickListener = clickListener;
    }

    // View
    RelativeLayout lytThumb;
    ThumbLayout thumbContent;
    EditText txtContent;
    ImageView imgVideoIcon;

    // Controller
    PostDetailItem item = new PostDetailItem();


    public PostDetailItemLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PostDetailItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public PostDetailItemLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        // context is stored before initContent, which inflates with it and checks whether it is a
        // SuperActivity.
        this.context = context;
        if (attrs != null) {
            initAttributes(context, attrs);
        }
        initContent(this);


    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }


    // -----------------------------------
    // region Builder
    // -----------------------------------

    public static class Builder {

        // 빌더 클래스에서 반드시 필요한 변수
        SuperActivity contextActivity;


        // 빌더 클래스에 필요한 변수들
        PostDetailItem item;
        /**
         * Defaults to TYPE_EDIT, the editable mode, when setType is not called.
         */
        int type = PostDetailArrayAdapter.TYPE_EDIT;


        public Builder(SuperActivity contextActivity) {
            super();
            this.contextActivity = contextActivity;
        }

        public PostDetailItemLayout create () {


            final PostDetailItemLayout layout = new PostDetailItemLayout(contextActivity);
            // TYPE_EDIT and TYPE_MODIFY enable the text field and make the thumbnail a toggle; any
            // other type disables the text and makes it a button.
            if(type == PostDetailArrayAdapter.TYPE_MODIFY || type == PostDetailArrayAdapter.TYPE_EDIT) {
                layout.txtContent.setEnabled(true);
                layout.thumbContent.setType(ThumbLayout.TYPE_TOGGLE);
            }else{
                layout.txtContent.setEnabled(false);
                layout.thumbContent.setType(ThumbLayout.TYPE_BUTTON);
            }

            // type is copied after the mode setup so that updateContent, which reads the layout's
            // own type, follows the same mode.
            layout.type = this.type;


            return layout;

        }

        public Builder setPostDetailItem (PostDetailItem item) {
            this.item = item;

            return this;
        }

        public Builder setType (int type) {
            this.type = type;
            return this;
        }



    }

    // endregion --------------------------------------------------
    // endregion --------------------------------------------------




    // -----------------------------------
    // region Layout
    // -----------------------------------
    private void initContent(ViewGroup viewGroup) {

        if (viewGroup == null) {
            return;
        }
        // Any existing children are removed so that a repeated initContent does not add a second
        // copy of item_post_detail.
        viewGroup.removeAllViewsInLayout();

        LayoutInflater inflater = LayoutInflater.from(context);
        inflater.inflate(R.layout.item_post_detail, viewGroup);


        setup();
    }




    private void setup() {

        lytThumb = (RelativeLayout) findViewById(R.id.lyt_thumb);
        thumbContent = (ThumbLayout) findViewById(R.id.thumb_content);
        txtContent = (EditText) findViewById(R.id.txt_content);
        imgVideoIcon = (ImageView) findViewById(R.id.img_video_icon);


        // Only the thumbnail container is tagged, and this happens before Util.reviseLayout is
        // called on the whole layout.
        lytThumb.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        // 레이아웃 보정
        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }

        txtContent.setOnFocusChangeListener(new OnFocusChangeListener() {
            @Override
            public void onFocusChange(View view, boolean hasFocus) {
                // Focus state is stored on the item's extraData, not on the view, so it stays with
                // the bound item.
                item.extraData.isTxtFocused = hasFocus;

                if(!hasFocus) {
                    // On focus loss the field's current text is copied into desc before listeners
                    // are told, so a focus listener sees the up-to-date desc.
                    item.desc = txtContent.getText().toString();
                }

                if(item.extraData.focusChangedListener != null) item.extraData.focusChangedListener.onFocusChanged(item, view, hasFocus);
            }
        });

        txtContent.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
                // This fires for the setText calls in updateContent as well as for typing, so
                // binding an item writes the displayed, possibly decoded, text back into its desc.
                item.desc = txtContent.getText().toString();
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

        thumbContent.setOnSelectClickListener(new ThumbLayout.OnSelectClickListener() {
            @Override
            public void onSelected(ThumbLayout thumbLayout, boolean isSelected) {
                // The selection is recorded on the item so that updateContent can restore the
                // toggle from it.
                item.extraData.isThumbSelected = isSelected;

                if(item.extraData.imgSelectListener != null) item.extraData.imgSelectListener.onItemSelected(item, thumbLayout, isSelected);
            }
        });



    }


    public void setEditTxtFocus() {
    }

    public void updateContent(PostDetailItem item) {
        this.item = item;

        // An image takes precedence over a video. A video shows its thumbUrl as an image with the
        // video icon visible, and an item with neither hides the whole thumbnail area.
        if(this.item.isExistImg()) {
            imgVideoIcon.setVisibility(View.GONE);
            lytThumb.setVisibility(View.VISIBLE);

            thumbContent.setContentType(ThumbLayout.TYPE_IMG);
            thumbContent.showImg(this.item.imgUrl, false);
        }else if(this.item.isExistVideo()) {
            imgVideoIcon.setVisibility(View.VISIBLE);
            lytThumb.setVisibility(View.VISIBLE);

            thumbContent.setContentType(ThumbLayout.TYPE_IMG);
            thumbContent.showImg(this.item.thumbUrl, false);
        }else{
            imgVideoIcon.setVisibility(View.GONE);
            lytThumb.setVisibility(View.GONE);
        }


        if(type == PostDetailArrayAdapter.TYPE_EDIT || type == PostDetailArrayAdapter.TYPE_MODIFY) {
            txtContent.setVisibility(View.VISIBLE);
        }else{
            // desc must be non-null here. Read-only items with an empty desc hide the text field,
            // and the check is made on desc before any base64 decoding.
            if(this.item.desc.isEmpty()) txtContent.setVisibility(View.GONE);
            else txtContent.setVisibility(View.VISIBLE);
        }

        if(type == PostDetailArrayAdapter.TYPE_VIEW) {
            // TYPE_VIEW decodes desc from base64 only once per item; descDecoded is kept on the
            // item, so rebinding it shows desc as is. Because onTextChanged copies the field back
            // into desc, desc holds the decoded text after the first bind.
            if(!this.item.descDecoded) {
                txtContent.setText(Util.getStringFromBase64(this.item.desc));
                this.item.descDecoded = true;
            }else{
                txtContent.setText(this.item.desc);
            }
        }else if(type == PostDetailArrayAdapter.TYPE_EDIT) {
            // TYPE_EDIT shows desc as is, with no decoding.
            txtContent.setText(this.item.desc);
        }else if(type == PostDetailArrayAdapter.TYPE_MODIFY) {
            // TYPE_MODIFY keeps the decode flag on the item too, as TYPE_VIEW does, so each item
            // is decoded once whichever view binds it.
            if(!this.item.descDecoded) {
                txtContent.setText(Util.getStringFromBase64(this.item.desc));
                this.item.descDecoded = true;
            }else{
                txtContent.setText(this.item.desc);
            }
        }

        if(type == PostDetailArrayAdapter.TYPE_EDIT || type == PostDetailArrayAdapter.TYPE_MODIFY){
            // Editable modes restore the stored selection into the toggle.
            thumbContent.setToggleState(this.item.extraData.isThumbSelected);
        } else {
            // A new listener is set on each bind; it reads this.item when clicked, so it always
            // reports the item currently bound.
            thumbContent.setOnItemClickListener(new ThumbLayout.OnItemClickListener() {
                @Override
                public void onClicked(ThumbLayout thumbLayout) {
                    if(clickListener != null) clickListener.onItemClicked(PostDetailItemLayout.this.item, thumbLayout);
                }
            });
        }


        // item here is the same object as this.item; when isValid returns true, the item's
        // validListener, if set, is told through onItemChangedIntoUseless.
        if(item.isValid()) {
            if(item.extraData.validListener != null) {
                item.extraData.validListener.onItemChangedIntoUseless();
            }
        }

    }


    /**
     * Set on item.extraData.focusChangedListener and called from the text field's focus listener
     * after the focus state and desc are updated.
     */
    public interface OnFocusChangedListener {
        void onFocusChanged(PostDetailItem item, View view, boolean hasFocus);
    }

    /**
     * Set on item.extraData.validListener and called at the end of updateContent when
     * item.isValid() returns true.
     */
    public interface OnItemValidListener {
        void  onItemChangedIntoUseless();
    }

    /**
     * Set on item.extraData.imgSelectListener and called after isThumbSelected has been recorded
     * for a thumbnail toggle change.
     */
    public interface OnThumbImgSelectListener {
        void onItemSelected(PostDetailItem item, ThumbLayout thumbLayout, boolean isSelected);
    }







    // endregion --------------------------------------------------
    // endregion --------------------------------------------------








}
