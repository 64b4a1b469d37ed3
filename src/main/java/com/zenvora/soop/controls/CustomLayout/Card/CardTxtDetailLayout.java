package com.zenvora.soop.controls.CustomLayout.Card;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.RatingView.RatingView;
import com.zenvora.soop.structs.Post;
import com.zenvora.soop.structs.Soop;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/*
- 사용법 -

1. 카드 타입 설정
TYPE_NORMAL: 캡션 표시, 세로 구분선, 별 5개
TYPE_MINI: 캡션 숨김, 점 구분선, 별 1개

2. 점수, 시간, 금액 내용 update

3. 레이아웃 테마 설정
setTheme(false) - 회색 계열 테마
setTheme(true) - APP_MAIN_COLOR 테마

 */

public class CardTxtDetailLayout extends RelativeLayout {
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {}
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_MINI = 1;

    Context context;

    // Layout resource
    LinearLayout lytRateControl;
    RelativeLayout lytTimeControl;
    RelativeLayout lytCostControl;

    // View resource
    RatingView ratingBar;
    TextView  lblRate;
    ImageView imgDotSeper1;
    ImageView imgVertSeper1;
    TextView  lblTimeCap;
    TextView  lblTime;
    ImageView imgDotSeper2;
    ImageView imgVertSeper2;
    TextView  lblCostCap;
    TextView  lblCost;

    private int miniTxtColor = 0xFF858585;   //>> TYPE_MINI의 글꼴 색상
    private int miniTxtSize = 28;            //>> TYPE_MINI의 글꼴크기

    /**
     * Resolved during field initialization, before the constructor body runs; the super
     * constructor has already set up resources at that point.
     */
    private int normalTxtColor = getResources().getColor(R.color.APP_MAIN_COLOR);   //>> TYPE_NORMAL의 글꼴 색상
    /**
     * Sizes are raw pixels applied with COMPLEX_UNIT_PX before iterateChild rescales the views for
     * the screen.
     */
    private int normalTxtSize = 26;         //>> TYPE_NORMAL의 글꼴크기(px)

    // Other params
    int type = TYPE_NORMAL;


    public CardTxtDetailLayout(Context context) {
        super(context);
        init(context, null);
    }

    public CardTxtDetailLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CardTxtDetailLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }


    //# Constructing Scheme
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) initAttributes(context, attrs);

        // Attributes are read first because setup() relies on type to choose sizes, separators and
        // the number of stars.
        inflate(context, R.layout.item_card_txt_detail, this);

        setup();

        Point size = ResolutionUtility.getScreenSize(context);
        ResolutionUtility.instance.iterateChild(this, size.x, size.y);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray a = Util.getTypedArray(context, attrs, R.styleable.CardTxtDetailLayout);

        if (a != null) {
            try {
                type = a.getInt(R.styleable.CardTxtDetailLayout_ctd_type, TYPE_NORMAL);
            } finally {
                a.recycle();
            }
        }
    }

    private void setup() {
        // Layout resource
        lytRateControl = (LinearLayout) findViewById(R.id.lyt_rate_control);
        lytTimeControl = (RelativeLayout) findViewById(R.id.lyt_time);
        lytCostControl = (RelativeLayout) findViewById(R.id.lyt_cost);
        // View resource
        lblRate        = (TextView)  findViewById(R.id.lbl_rate);
        imgDotSeper1   = (ImageView) findViewById(R.id.img_dot_seper_1);
        imgVertSeper1  = (ImageView) findViewById(R.id.img_vert_seper_1);
        lblTimeCap     = (TextView)  findViewById(R.id.lbl_time_cap);
        lblTime        = (TextView)  findViewById(R.id.lbl_time);
        imgDotSeper2   = (ImageView) findViewById(R.id.img_dot_seper_2);
        imgVertSeper2  = (ImageView) findViewById(R.id.img_vert_seper_2);
        lblCostCap     = (TextView)  findViewById(R.id.lbl_cost_cap);
        lblCost        = (TextView)  findViewById(R.id.lbl_cost);

        // 글꼴 크기 및 구분선 스타일 설정
        if (type == TYPE_NORMAL) {
            lblRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTxtSize);
            lblTimeCap.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTxtSize);
            lblTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTxtSize);
            lblCostCap.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTxtSize);
            lblCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, normalTxtSize);

            lblTimeCap.setVisibility(VISIBLE);
            lblCostCap.setVisibility(VISIBLE);

            imgDotSeper1.setVisibility(GONE);
            imgDotSeper2.setVisibility(GONE);
            imgVertSeper1.setVisibility(VISIBLE);
            imgVertSeper2.setVisibility(VISIBLE);

            // These colors are overwritten right away by setTheme(true) below, so the main color
            // is what shows after construction in both types.
            lblTime.setTextColor(normalTxtColor);
            lblCost.setTextColor(normalTxtColor);
        }
        else if (type == TYPE_MINI) {
            lblRate.setTextSize(TypedValue.COMPLEX_UNIT_PX, miniTxtSize);
            lblTimeCap.setTextSize(TypedValue.COMPLEX_UNIT_PX, miniTxtSize);
            lblTime.setTextSize(TypedValue.COMPLEX_UNIT_PX, miniTxtSize);
            lblCostCap.setTextSize(TypedValue.COMPLEX_UNIT_PX, miniTxtSize);
            lblCost.setTextSize(TypedValue.COMPLEX_UNIT_PX, miniTxtSize);

            lblTimeCap.setVisibility(GONE);
            lblCostCap.setVisibility(GONE);

            imgDotSeper1.setVisibility(VISIBLE);
            imgDotSeper2.setVisibility(VISIBLE);
            imgVertSeper1.setVisibility(GONE);
            imgVertSeper2.setVisibility(GONE);

            lblTime.setTextColor(miniTxtColor);
            lblCost.setTextColor(miniTxtColor);
        }

        imgDotSeper1.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        imgDotSeper2.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        // Applied after the type styling, so it takes precedence over the per-type text colors.
        setTheme(true);

        // The rating bar is built last because its star count depends on type; updateContent must
        // not run before it or ratingBar is null.
        setupRatingBar();
    }

    // 파라미터에 따라 카드 아이템 색상이 바뀜
    // setTheme(false): 글꼴색이 회색으로 변경됨
    // setTheme(true): 글꼴색이 APP_MAIN_COLOR로 변경됨
    public void setTheme(boolean isMainTheme) {
        if (isMainTheme) {
            lblRate.setTextColor(getResources().getColor(R.color.APP_MAIN_COLOR));
            lblTime.setTextColor(getResources().getColor(R.color.APP_MAIN_COLOR));
            lblCost.setTextColor(getResources().getColor(R.color.APP_MAIN_COLOR));
        }
        else {
            lblRate.setTextColor(0xFF777777);
            lblTime.setTextColor(0xFF777777);
            lblCost.setTextColor(0xFF777777);
        }
    }

    /** Shows the separators of the card's type: dots for TYPE_MINI, vertical lines for TYPE_NORMAL. */
    private void showTypeSeparators() {
        imgDotSeper1.setVisibility(type == TYPE_MINI ? VISIBLE : GONE);
        imgDotSeper2.setVisibility(type == TYPE_MINI ? VISIBLE : GONE);
        imgVertSeper1.setVisibility(type == TYPE_NORMAL ? VISIBLE : GONE);
        imgVertSeper2.setVisibility(type == TYPE_NORMAL ? VISIBLE : GONE);
    }

    public void updateContent(Soop soop) {
        if (soop == null) return;

        // A reused card may have hidden separators for its earlier item; the type's look comes
        // back first.
        showTypeSeparators();

        // update rating
        if (soop.avg_mark == 0) {
            lytRateControl.setVisibility(GONE);
            lblRate.setVisibility(GONE);

            imgDotSeper1.setVisibility(GONE);
            imgVertSeper1.setVisibility(GONE);
        } else {  // 수업의 총 평점이 0이 아닌 경우
            lytRateControl.setVisibility(VISIBLE);
            lblRate.setVisibility(VISIBLE);

            ratingBar.setRating(soop.avg_mark);
            // update rate text
            String rateText = String.format("%.1f", soop.avg_mark);
            lblRate.setText(rateText);
        }

        // update time
        if (soop.time.equals("")) {
            lytTimeControl.setVisibility(GONE);

            // 수업의 평점이 없는 경우 두번째 구분선 사라짐
            if (soop.avg_mark == 0) {
                imgDotSeper2.setVisibility(GONE);
                imgVertSeper2.setVisibility(GONE);
            }
        } else {  // soop에 시간 값이 있는 경우
            lytTimeControl.setVisibility(VISIBLE);

            // Adds a space after the day and hour units, e.g. "2일3시간" becomes "2일 3시간 ".
            String timeText = soop.time
                    .replace("일", "일 ")
                    .replace("시간", "시간 ");
            lblTime.setText(timeText);
        }

        // update cost
        if (soop.cost.equals("")) {
            // INVISIBLE keeps the cost area's space, unlike the time area, which collapses with
            // GONE.
            lytCostControl.setVisibility(INVISIBLE);
        }
        else {
            lytCostControl.setVisibility(VISIBLE);

            lblCost.setText(soop.cost);
        }

        // 아래의 경우 다른 레이아웃에서와 다른 구분선 스타일을 지정
        if (type == TYPE_MINI) {
            // 시간이 없는 경우 첫번재  구분선 사라짐
            if (soop.time.isEmpty()) {
                imgDotSeper1.setVisibility(GONE);
                imgVertSeper1.setVisibility(GONE);
            }
            // 금액이  없는 경우  두번째   구분선이   사라짐
            if (soop.cost.isEmpty()) {
                imgDotSeper2.setVisibility(GONE);
                imgVertSeper2.setVisibility(GONE);
            }
        }
    }

    /**
     * Same rules as the Soop overload, applied to a Post.
     */
    public void updateContent(Post post) {
        if (post == null) return;

        // A reused card may have hidden separators for its earlier item; the type's look comes
        // back first.
        showTypeSeparators();

        // update rating
        if (post.avg_mark == 0) {
            lytRateControl.setVisibility(GONE);
            lblRate.setVisibility(GONE);

            imgDotSeper1.setVisibility(GONE);
            imgVertSeper1.setVisibility(GONE);
        } else {  // post에 평점이 있는 경우
            lytRateControl.setVisibility(VISIBLE);
            lblRate.setVisibility(VISIBLE);

            ratingBar.setRating(post.avg_mark);
            // update rate
            String rateText = String.format("%.1f", post.avg_mark);
            lblRate.setText(rateText);
        }

        // update time
        if (post.time.equals("")) {
            lytTimeControl.setVisibility(GONE);

            // post에 평점이 없는  경우(0)  두번째   구분선이 사라짐
            if (post.avg_mark == 0) {
                imgDotSeper2.setVisibility(GONE);
                imgVertSeper2.setVisibility(GONE);
            }
        } else {  // post에 시간 값이 있는 경우
            lytTimeControl.setVisibility(VISIBLE);

            String timeText = post.time
                    .replace("일", "일 ")
                    .replace("시간", "시간 ");
            lblTime.setText(timeText);
        }

        // update cost
        if (post.cost.equals("")) {
            lytCostControl.setVisibility(INVISIBLE);
        }
        else {
            lytCostControl.setVisibility(VISIBLE);

            lblCost.setText(post.cost);
        }

        // 아래의 경우 다른 레이아웃에서와 다른 구분선 스타일을 지정
        if (type == TYPE_MINI) {
            // 시간이  없는  경우  첫번째   구분선이  사라짐
            if (post.time.isEmpty()) {
                imgDotSeper1.setVisibility(GONE);
                imgVertSeper1.setVisibility(GONE);
            }
            // 금액이   없는  경우  두번째   구분선이   사라짐
            if (post.cost.isEmpty()) {
                imgDotSeper2.setVisibility(GONE);
                imgVertSeper2.setVisibility(GONE);
            }
        }
    }

    void setupRatingBar() {
        // Clears any earlier bar so the container holds a single rating view.
        lytRateControl.removeAllViews();

        int maxCount = 5;

        if (type == TYPE_MINI) {
            maxCount = 1;
        }

         // 별점 이미지 크기
        int sizeX = (int)(getResources().getDimensionPixelSize(R.dimen.card_txtdetail_rate_bar_star_width) * maxCount * ResolutionUtility.instance.getPro());
        int sizeY = (int)(getResources().getDimensionPixelSize(R.dimen.card_txtdetail_rate_bar_star_height) * ResolutionUtility.instance.getPro());

        ratingBar = new RatingView(context, sizeX, sizeY, 0.0f);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(sizeX, sizeY);
        params.setMargins(0, 0, 0, 0);

        ratingBar.setLayoutParams(params);
        // Starts with a rating of 0; updateContent sets the real value.
        ratingBar.setInfo(sizeX, sizeY, 0, maxCount, false);

        lytRateControl.addView(ratingBar);
    }
}
