/*
 * Shows one settings row in one of two modes chosen by the si_type attribute: a button row with a
 * notification area on the right, or a row with a Switch. init reads the si_ attributes, inflates
 * item_setting into this view and configures the widgets in setup. It then runs Util.reviseLayout
 * when the context is a SuperActivity. Afterwards, setters fill the right-side area with an arrow,
 * a count badge or a text, and attach listeners to the button or the switch. The right-side
 * setters return early in switch mode.
 */
package com.zenvora.soop.controls.CustomLayout.Setting;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Switch;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.controls.CustomLayout.Other.NewCntLayout;
import com.zenvora.soop.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class SettingItemLayout extends RelativeLayout {
    /**
     * Layout Widgets
     */
    CustomButton btnItem;
    TextView lblTitle;
    TextView lblDetail;
    RelativeLayout lytNoti;
    ImageView imgArrow;
    TextView lblRightInfo;
    NewCntLayout lytNewCnt;
    Switch swchItem;

    /**
     * Attributes
     */
    public static final int TYPE_BTN = 0;
    public static final int TYPE_SWCH = 1;
    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    private static final int DEFAULT_TYPE = TYPE_BTN;
    private static final int DEFAULT_TITLE_COLOR = Color.BLACK;

    int type = DEFAULT_TYPE;
    String title = "";
    String detail = "";
    /**
     * Without XML attributes the type, title, detail and title color all keep these defaults.
     */
    int titleColor = DEFAULT_TITLE_COLOR;

    /**
     * Instance Fields
     */
    Context context;

    public SettingItemLayout(Context context) {
        super(context);
        init(context, null);
    }

    public SettingItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public SettingItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) initAttributes(context, attrs);

        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

        // No children are cleared before inflating. item_setting is attached under this view, and
        // setup must run after this call so that findViewById finds the widgets.
        inflate(context, R.layout.item_setting, this);
        setup();

        // Runs only after setup has applied texts, colors and visibilities, so it receives the
        // fully configured row.
        if (context instanceof SuperActivity)
            Util.reviseLayout(SettingItemLayout.this, (SuperActivity) context);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = Util.getTypedArray(context, attrs, R.styleable.SettingItemLayout);

        if (typedArray != null) {
            try {
                //Widget Attributes
                type = typedArray.getInt(R.styleable.SettingItemLayout_si_type, DEFAULT_TYPE);
                // getString returns null when the attribute is absent: the title then shows
                // nothing, and the detail keeps its "" default.
                title = typedArray.getString(R.styleable.SettingItemLayout_si_title);
                if (typedArray.hasValue(R.styleable.SettingItemLayout_si_detail)) detail = typedArray.getString(R.styleable.SettingItemLayout_si_detail);
                titleColor = typedArray.getColor(R.styleable.SettingItemLayout_si_titleColor, DEFAULT_TITLE_COLOR);
            } finally {
                //Recycle the typedArray
                typedArray.recycle();
            }
        }
    }

    void setup() {
        btnItem = (CustomButton) findViewById(R.id.btn_item);
        lblTitle = (TextView) findViewById(R.id.lbl_title);
        lblDetail = (TextView) findViewById(R.id.lbl_detail);
        lytNoti = (RelativeLayout) findViewById(R.id.lyt_noti);
        imgArrow = (ImageView) findViewById(R.id.img_arrow);
        lblRightInfo = (TextView) findViewById(R.id.lbl_right_info);
        lytNewCnt = (NewCntLayout) findViewById(R.id.lyt_new_cnt);
        swchItem = (Switch) findViewById(R.id.swch_item);

        // The tag is in place before init calls Util.reviseLayout, which happens after setup
        // returns.
        lytNewCnt.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        lblTitle.setTextColor(titleColor);

        lblTitle.setText(title);

        lblDetail.setText(detail);

        // A missing detail attribute leaves detail empty, which hides the label.
        if (detail.isEmpty()) lblDetail.setVisibility(GONE);
        else lblDetail.setVisibility(VISIBLE);

        // Example: si_type 1 shows the switch and hides both the button and the right-side area.
        if(type == TYPE_BTN) {
            btnItem.setVisibility(VISIBLE);
            swchItem.setVisibility(GONE);
            lytNoti.setVisibility(VISIBLE);
        } else {
            btnItem.setVisibility(GONE);
            swchItem.setVisibility(VISIBLE);
            lytNoti.setVisibility(GONE);
        }
    }

    /**
     * Ignored in switch mode. A count of 0 shows the arrow instead of the badge; any other value,
     * including a negative one, shows the badge with that number. Example: 3 hides the arrow and
     * shows a badge of 3. lblRightInfo is left unchanged, so text set earlier by setRightInfoTxt
     * stays visible.
     */
    public void setNewsCnt(int cnt) {
        if(type != TYPE_BTN) return;

        if(cnt == 0) {
            imgArrow.setVisibility(VISIBLE);
            lytNewCnt.setVisibility(GONE);
        } else {
            imgArrow.setVisibility(GONE);
            lytNewCnt.setVisibility(VISIBLE);

            lytNewCnt.setCnt(cnt);
        }
    }

    /**
     * Ignored in switch mode. Hides the arrow and the badge and shows the text in their place. A
     * later setNewsCnt call shows the arrow or badge again without hiding this text.
     */
    public void setRightInfoTxt(String rightInfo) {
        if(type != TYPE_BTN) return;

        lytNoti.setVisibility(VISIBLE);
        imgArrow.setVisibility(GONE);
        lytNewCnt.setVisibility(GONE);
        lblRightInfo.setVisibility(VISIBLE);

        lblRightInfo.setText(rightInfo);
    }

    /**
     * In switch mode the button is GONE, so a listener set here receives no taps.
     */
    public void setOnItemClickListener(CustomButton.OnCustomBtnClickListener listener) {
        btnItem.setOnCustomBtnClickListener(listener);
    }

    public void setOnSwchChangeListener(CompoundButton.OnCheckedChangeListener listener) {
        swchItem.setOnCheckedChangeListener(listener);
    }

    /**
     * Switch.setChecked notifies a listener set through setOnSwchChangeListener whenever the state
     * actually changes. To set an initial state without a callback, call this before registering
     * the listener.
     */
    public void setChecked(boolean isChecked) {
        swchItem.setChecked(isChecked);
    }
}
