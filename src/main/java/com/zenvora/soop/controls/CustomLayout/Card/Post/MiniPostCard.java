/*
 * Shows a post as a single thumbnail: the first image when the post has one, otherwise its text in
 * a bordered box, plus a nav-point marker and a selection number. The Builder picks a button or
 * toggle type for the inner ThumbLayout and binds the post at once; updateContent can bind another
 * post later. Taps and selection changes on the thumb are passed on, with this card as the
 * argument, through OnItemClickListener and OnSelectClickListener.
 */
package com.zenvora.soop.controls.CustomLayout.Card.Post;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomLayout.ThumbLayout;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.Util;

/**
 * Small thumbnail card. TYPE_BUTTON and TYPE_TOGGLE give the thumb the ThumbLayout type of the
 * same name.
 * Selection order is shown through post.seq.
 */
public class MiniPostCard extends PostCard {
    public static final int TYPE_BUTTON = 0;
    public static final int TYPE_TOGGLE = 1;

    //Builder 클래스 정의
    public static class Builder{
        SuperActivity contextActivity;
        /**
         * Defaults to an empty Post, so create binds something even when setPost is never called.
         */
        Post post = new Post();
        int type = TYPE_BUTTON;

        public Builder(SuperActivity context){
            this.contextActivity = context;
        }
        /**
         * Creates the card, maps the type onto the thumb, stores it and binds the post. A type
         * other than the two constants leaves the thumb's type as inflated.
         */
        public MiniPostCard create(){
            MiniPostCard card = new MiniPostCard(contextActivity);

            if(type == TYPE_BUTTON){
                card.thumb1.setType(ThumbLayout.TYPE_BUTTON);
            }else if(type == TYPE_TOGGLE){
                card.thumb1.setType(ThumbLayout.TYPE_TOGGLE);
            }

            card.type = this.type;
            card.updateContent(post);
            return card;
        }

        public Builder setType(int v) { this.type = v; return this; }
        public Builder setPost(Post v) { this.post = v; return this; }
    }

    //생성자들
    public MiniPostCard(Context context) {
        super(context);
        init(context, null);
    }

    public MiniPostCard(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MiniPostCard(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    //이벤트 리스너 정의
    public interface OnItemClickListener{
        void onClicked(MiniPostCard view);
    }

    public interface OnSelectClickListener{
        void onSelected(MiniPostCard view, boolean isSelected);
    }

    //global 변수들 선언
    private int type = TYPE_BUTTON;
    /**
     * Starts as an empty Post and is replaced on every updateContent.
     */
    Post post = new Post();

    //이벤트 리스너들
    private OnItemClickListener clickListener;
    private OnSelectClickListener selectClickListener;

    Context context;

    //UI 관련 변수들 선언
    View vwPaddingLeft;
    View vwPaddingRight;
    ThumbLayout thumb1;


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
        initContent(MiniPostCard.this);
    }

    private void initContent(ViewGroup viewGroup){
        if(viewGroup == null)
            return;

        //xml 레이아웃을 적용
        viewGroup.removeAllViewsInLayout();
        LayoutInflater.from(context).inflate(R.layout.item_post_card_mini, viewGroup);

        setup();
    }

    private void setup(){
        //find view by id
        vwPaddingLeft = findViewById(R.id.vw_padding_left);
        vwPaddingRight = findViewById(R.id.vw_padding_right);
        thumb1 = (ThumbLayout) findViewById(R.id.thumb_1);

        thumb1.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        //필요에 따라 Layout을 재조정 해준다.
        if(context instanceof SuperActivity){
            Util.reviseLayout(this, (SuperActivity)context);
        }

        // Thumb events are passed on only when a listener is set, and the card is passed instead
        // of the thumb.
        thumb1.setOnItemClickListener(new ThumbLayout.OnItemClickListener() {
            @Override
            public void onClicked(ThumbLayout view) {
                if(clickListener != null)
                    clickListener.onClicked(MiniPostCard.this);
            }
        });
        thumb1.setOnSelectClickListener(new ThumbLayout.OnSelectClickListener(){
            @Override
            public void onSelected(ThumbLayout view, boolean isSelected) {
                if(selectClickListener != null)
                    selectClickListener.onSelected(MiniPostCard.this, isSelected);
            }
        });
    }

    @Override
    public void updateContent(Post post){
        this.post = post;

        // An image post shows only its first url, without a border; a text-only post shows its
        // content string with a border.
        if(post.getImgUrls().isEmpty()){
            thumb1.showBorder(true);
            thumb1.setContentType(ThumbLayout.TYPE_TEXT);
            thumb1.showTxt(post.getContentString());
        }else{
            thumb1.showBorder(false);
            thumb1.setContentType(ThumbLayout.TYPE_IMG);
            thumb1.showImg(post.getImgUrls().get(0));
        }
        thumb1.showNavPoint(post.hasNavPt());

        // A seq of -1 means not selected: the number is hidden and the toggle is off. Otherwise
        // the number shown is one-based, so seq 0 shows 1, and the toggle is on.
        if(post.seq == -1){
            thumb1.showSeq(false, 0);
            thumb1.setToggleState(false);
        }else{
            thumb1.showSeq(true, post.seq+1);
            thumb1.setToggleState(true);
        }
    }


    /**
     * This overload takes OnItemClickListener, so it sits beside View.setOnClickListener rather
     * than replacing it.
     */
    public void setOnClickListener(OnItemClickListener listener){
        clickListener = listener;
    }
    public void setOnSelectListener(OnSelectClickListener listener){
        selectClickListener = listener;
    }

}
