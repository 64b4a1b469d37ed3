/*
 * List item that shows one photo's thumbnail and exposes a CustomButton for clicks and tags.
 * Construction inflates item_photo_album_list into the view and looks up the image and the button.
 * updateContent later binds a PhotoInfo by loading its thumbnail through Util. Builder is a
 * shortcut for creating one from a SuperActivity.
 */
package com.zenvora.soop.controls.CustomLayout;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.PhotoInfo;
import com.zenvora.soop.utils.Util;

public class PhotoAlbumLayout extends RelativeLayout {

    Context context;

    CustomButton btnItem;
    ImageView imgPhoto;

    PhotoInfo info;

    public static class Builder {
        SuperActivity contextActivity;

        public Builder(SuperActivity contextActivity) {
            this.contextActivity = contextActivity;
        }

        public PhotoAlbumLayout create() {
            return new PhotoAlbumLayout(contextActivity);
        }
    }

    public PhotoAlbumLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PhotoAlbumLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PhotoAlbumLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    /**
     * Stores the tag on the inner button rather than on this layout.
     */
    public void setBtnTag(int key, Object tag){
        btnItem.setTag(key, tag);
    }

    private void init(Context context, AttributeSet attrs){

        this.context = context;

        if(attrs != null)
            initAttributes(context, attrs);

        initContent(this);
    }

    private void initAttributes(final Context context, AttributeSet attrs){}

    /**
     * 다른 종류의 디자인 view를 개별적으로 설정할 수 있도록 실제 디자인 view 부분만 분리
     * @param viewGroup 디자인 view를 삽입할 부모 layout
     */
    private void initContent(ViewGroup viewGroup){

        if(viewGroup == null){
            return;
        }
        // Clears the existing children first, so calling initContent again does not add a second
        // copy of the content.
        viewGroup.removeAllViewsInLayout();

        //레이아웃을 이미 만들어져 있는 layout에 inflate해서 넣음
        LayoutInflater.from(context).inflate(R.layout.item_photo_album_list, viewGroup);

        setup();
    }

    /**
     * View inflate됐으면, 그 context에 대해 findViewById
     */
    private void setup() {

        imgPhoto = (ImageView)findViewById(R.id.img_photo);
        btnItem = (CustomButton)findViewById(R.id.btn_item);
        
        // Layout revision is skipped for contexts that are not a SuperActivity.
        if(context instanceof SuperActivity)
            Util.reviseLayout(this, (SuperActivity)context);
    }

    /**
     * 실제적으로 내부의 view들에 data를 binding하는 부분
     * @param i 데이터를 binding하는 PhotoInfo를 전달
     */
    public void updateContent(PhotoInfo i){

        // Loading a thumbnail needs an Activity; with any other context the call returns without
        // storing i.
        if(!(context instanceof Activity)){
            return;
        }

        Activity activity = (Activity)context;
        // Stored before loading, so info holds the new item even if the thumbnail fails.
        this.info = i;

        try {
            Bitmap imageThumbBmp = Util.getImageThumbBmp(activity, info.mImageId);
            imgPhoto.setImageBitmap(imageThumbBmp);

        } catch (Exception e) {
            // A failed load, including one with a null i, is only logged, and imgPhoto keeps its
            // previous bitmap.
            e.printStackTrace();
        }
    }

    public void setOnItemClickListener(CustomButton.OnCustomBtnClickListener listener) {
        // btnItem is null only if the inflated layout has no btn_item view.
        if(btnItem != null){
            btnItem.setOnCustomBtnClickListener(listener);
        }
    }
}
