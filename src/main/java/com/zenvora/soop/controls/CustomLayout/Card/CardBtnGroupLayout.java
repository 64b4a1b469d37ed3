/*
 * Shows a bar of like, comment and share buttons for a card, and hides the share row when the XML
 * type asks for it. Construction reads the type attribute, inflates the bar, binds its views,
 * applies the type and then scales the children to the screen size. Either updateContent overload
 * then writes the counts and the like icon. Click listeners and enabled flags go straight to the
 * inner CustomButtons.
 */
package com.zenvora.soop.controls.CustomLayout.Card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
- 사용법 -

1. 카드 타입 설정
TYPE_NORMAL(기본 타입): 좋아요/댓글/공유 버튼
TYPE_NOSHARE: 좋아요/댓글 버튼

2. 버튼 클릭 이벤트 핸들러 등록

 */

public class CardBtnGroupLayout extends RelativeLayout {
    /**
     * Kept only in source, so the annotation leaves nothing at runtime and checks no values here.
     */
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {}
    /**
     * These values are what the cbg_type attribute is compared against in setup.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_NOSHARE = 1;


    Context context;

    RelativeLayout lytBtnFav;
    RelativeLayout lytBtnComment;
    RelativeLayout lytBtnShare;

    CustomButton btnFav;
    CustomButton btnComment;
    CustomButton btnShare;

    ImageView imgFav;
    ImageView imgComment;
    ImageView imgShare;

    TextView lblFav;
    TextView lblComment;
    TextView lblShare;

    /**
     * Fallback used when the cbg_type attribute is absent from the XML.
     */
    int DEFAULT_TYPE = TYPE_NORMAL;
    /**
     * Only initAttributes changes this, and there is no setter, so a bar built in code without
     * attributes stays TYPE_NORMAL for its whole life.
     */
    int type = DEFAULT_TYPE;

    public CardBtnGroupLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CardBtnGroupLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CardBtnGroupLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Must run before setup, because setup reads type to decide whether the share row shows.
        if (attrs != null) initAttributes(context, attrs);

        inflate(context, R.layout.item_card_btn_group, this);

        setup();

        // Scaling runs last, so it reaches the inflated children and the visibility that setup has
        // just set.
        Point size = ResolutionUtility.getScreenSize(context);
        ResolutionUtility.instance.iterateChild(this, size.x, size.y);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = Util.getTypedArray(context, attrs, R.styleable.CardBtnGroupLayout);

        // A null array leaves type at DEFAULT_TYPE.
        if (a != null) {
            try {
                type = a.getInt(R.styleable.CardBtnGroupLayout_cbg_type, DEFAULT_TYPE);
            } finally {
                // Recycled in finally, so the array is returned even if getInt throws.
                a.recycle();
            }
        }
    }

    private void setup() {
        lytBtnFav      = (RelativeLayout) findViewById(R.id.lyt_btn_fav);
        btnFav         = (CustomButton)   findViewById(R.id.btn_fav);
        imgFav         = (ImageView)      findViewById(R.id.img_fav);
        lblFav         = (TextView)       findViewById(R.id.lbl_fav);

        lytBtnComment  = (RelativeLayout) findViewById(R.id.lyt_btn_comment);
        btnComment     = (CustomButton)   findViewById(R.id.btn_comment);
        imgComment     = (ImageView)      findViewById(R.id.img_comment);
        lblComment     = (TextView)       findViewById(R.id.lbl_comment);

        lytBtnShare    = (RelativeLayout) findViewById(R.id.lyt_btn_share);
        btnShare       = (CustomButton)   findViewById(R.id.btn_share);
        imgShare       = (ImageView)      findViewById(R.id.img_share);
        lblShare       = (TextView)       findViewById(R.id.lbl_share);

        imgFav.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgComment.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgShare.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        // 타입 적용
        if(type == TYPE_NORMAL){
            // A type value other than 0 or 1 matches neither branch, so the share row keeps the
            // visibility it has in item_card_btn_group.
            lytBtnShare.setVisibility(VISIBLE);
        }else if(type == TYPE_NOSHARE){
            lytBtnShare.setVisibility(GONE);
        }
    }


    /**
     * A count of -1 shows the bare label, and any other count is appended in brackets, e.g.
     * favourite_count 3 gives "좋아요(3)". A null soop leaves the previous text and icon in place.
     */
    public void updateContent(Soop soop) {
        if (soop == null) return;

        lblFav.setText((soop.favourite_count == -1)?("좋아요"):("좋아요" + "(" + soop.favourite_count + ")"));
        lblComment.setText((soop.comment_count == -1)?("댓글"):("댓글" + "(" + soop.comment_count + ")"));

        if(soop.is_favourite){
            imgFav.setImageResource(R.drawable.high_fav);
        }else{
            imgFav.setImageResource(R.drawable.fav);
        }
    }

    /**
     * Same rules as the Soop overload, applied to a Post's counts and favourite flag.
     */
    public void updateContent(Post post) {
        if (post == null) return;

        lblFav.setText((post.favourite_count == -1)?("좋아요"):("좋아요" + "(" + post.favourite_count + ")"));
        lblComment.setText((post.comment_count == -1)?("댓글"):("댓글" + "(" + post.comment_count + ")"));

        if(post.is_favourite){
            imgFav.setImageResource(R.drawable.high_fav);
        }else{
            imgFav.setImageResource(R.drawable.fav);
        }
    }

    // soop 좋아요 버튼 clicked event 등록
    public void setOnFavClickListener(CustomButton.OnCustomBtnClickListener clickListener ){
        // The listener is set on the inner CustomButton, not on this layout or on lytBtnFav.
        btnFav.setOnCustomBtnClickListener(clickListener);
    }

    // 댓글 버튼 clicked event 등록
    public void setOnCommentClickListener(CustomButton.OnCustomBtnClickListener clickListener){
        btnComment.setOnCustomBtnClickListener(clickListener);
    }

    // 공유하기 버튼 clicked event 등록
    public void setOnShareClickListener(CustomButton.OnCustomBtnClickListener clickListener){
        btnShare.setOnCustomBtnClickListener(clickListener);
    }

    public void setFavBtnEnabled(boolean enabled){
        // Only the CustomButton changes; the icon and label keep their current look.
        btnFav.setEnabled(enabled);
    }

    public void setCommentBtnEnabled(boolean enabled){
        btnComment.setEnabled(enabled);
    }

    public void setShareBtnEnabled(boolean enabled){
        btnShare.setEnabled(enabled);
    }
}
