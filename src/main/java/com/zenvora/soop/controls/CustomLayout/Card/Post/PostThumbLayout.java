/*
 * Shows one image as a thumbnail inside a ThumbLayout, with a spacer view on each side that the
 * owner can hide. Construction inflates the layout and finds the views. The Builder then loads its
 * image url through updateContent, and the second overload shows a File instead.
 */
package com.zenvora.soop.controls.CustomLayout.Card.Post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.utils.Util;

import java.io.File;

public class PostThumbLayout extends RelativeLayout {

    //Builder 클래스 정의
    public static class Builder{
        SuperActivity contextActivity;
        /**
         * Stays empty unless setImgUrl is called, and create passes it to updateContent as it is.
         */
        String imgUrl = "";

        public Builder(SuperActivity context){
            this.contextActivity = context;
        }
        public PostThumbLayout create(){
            PostThumbLayout layout = new PostThumbLayout(contextActivity);

            layout.updateContent(this.imgUrl);
            return layout;
        }

        public Builder setImgUrl(String v) { this.imgUrl = v; return this; }
    }

    //생성자들
    public PostThumbLayout(Context context) {
        super(context);
        init(context, null);
    }

    public PostThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public PostThumbLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //global 변수들 선언
    Context context;

    //UI 관련 변수들 선언
    ThumbLayout thumb1;

    View vwPaddingLeft;
    View vwPaddingRight;

    //속성(attribute)값을 로딩하는 초기화 메소드
    private void initAttributes(Context context, AttributeSet attrs){

    }

    private void init(Context context, AttributeSet attrs){
        this.context = context;

        if(attrs != null){
            //style 이용시 여기서 필요한 속성(attribute)값을 로딩
            initAttributes(context, attrs);
        }

        //컨텐츠들을 배치
        initContent(PostThumbLayout.this);
    }

    private void initContent(ViewGroup viewGroup){
        if(viewGroup == null)
            return;

        //xml 레이아웃을 적용
        viewGroup.removeAllViewsInLayout();
        // Clears any existing children and inflates the thumbnail layout into this view, so setup
        // can find the children.
        LayoutInflater.from(context).inflate(R.layout.item_post_thumb, viewGroup);

        setup();
    }

    private void setup(){
        //find view by id
        vwPaddingLeft = findViewById(R.id.vw_padding_left);
        vwPaddingRight = findViewById(R.id.vw_padding_right);
        thumb1 = (ThumbLayout)findViewById(R.id.thumb_1);

        //필요에 따라 Layout을 재조정 해준다.
        if(context instanceof SuperActivity){
            Util.reviseLayout(this, (SuperActivity)context);
        }
    }

    /**
     * Both overloads hand the image straight to thumb1.showImg, so setup must have run first,
     * which every constructor ensures.
     */
    public void updateContent(String imageUrl){
        thumb1.showImg(imageUrl);
    }
    public void updateContent(File image_file){
        thumb1.showImg(image_file);
    }

    /**
     * Takes View.VISIBLE, INVISIBLE or GONE and applies it to the left spacer;
     * setRightPaddingVisibility does the same for the right spacer.
     */
    public void setLeftPaddingVisibility(int visibility){
        vwPaddingLeft.setVisibility(visibility);
    }

    public void setRightPaddingVisibility(int visibility){
        vwPaddingRight.setVisibility(visibility);
    }
}
