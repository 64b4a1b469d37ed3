/*
 * Checkbox view built by inflating item_chk into this RelativeLayout. A CustomButton inside it
 * receives clicks, flips a boolean state, swaps the check image and then tells the listener. XML
 * attributes are read before inflation so that setup can apply the caption text, colour and size,
 * and the inflated children are then scaled by ResolutionUtility to the screen size. The image
 * comes from resource_ids, chosen by type row and state column.
 */
package com.zenvora.soop.controls.CheckBox;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomCheckbox extends RelativeLayout {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_LIGHT, TYPE_DARK})
    public @interface TYPE {
    }

    public static final int TYPE_LIGHT = 0;
    public static final int TYPE_DARK = 1;

    /**
     * The row is the type (0 light, 1 dark) and the column the state (0 unchecked, 1 checked), so
     * type must stay 0 or 1.
     */
    static final private int resource_ids[][] = {
            {R.drawable.chk_nor_light, R.drawable.chk_sel_light},
            {R.drawable.chk_nor_dark, R.drawable.chk_sel_dark}
    };

    Context context;

    ImageView imgChk;
    TextView lblCap;
    CustomButton btnItem;

    /**
     * These defaults apply when no attributes are given or an attribute is absent; the caption
     * default is empty, which hides the label.
     */
    private int DEFAULT_TYPE = TYPE_LIGHT;
    private int DEFAULT_TEXT_COLOR = Color.BLACK;
    private int DEFAULT_TEXT_SIZE = 20;
    private String DEFAULT_TEXT = "";


    int type = DEFAULT_TYPE;
    int textColor = DEFAULT_TEXT_COLOR;
    int textSize = DEFAULT_TEXT_SIZE;
    String text = DEFAULT_TEXT;

    private boolean state = false;

    OnCheckedChangeListener checkedChangeListener;

    public void setOnCheckedChangeListener(OnCheckedChangeListener listener) {
        checkedChangeListener = listener;
    }

    public CustomCheckbox(Context context) {
        super(context);
        init(context, null);
    }

    public CustomCheckbox(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomCheckbox(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        this.context = context;

        if (attrs != null) {
            initAttributes(context, attrs);
        }

        // Inflation must come before setup, whose findViewById calls need the children to exist.
        inflate(context, R.layout.item_chk, this);

        setup();

        Point resolution = ResolutionUtility.getScreenSize(context);
        ResolutionUtility.instance.iterateChild(this, resolution.x, resolution.y);

    }

    private void setup() {

        imgChk = (ImageView) findViewById(R.id.img_chk);
        lblCap = (TextView) findViewById(R.id.lbl_cap);
        btnItem = (CustomButton) findViewById(R.id.btn_item);

        imgChk.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

        lblCap.setTextColor(textColor);
        // Size is set in pixels because getDimension has already converted the XML value; the
        // default of 20 means 20 pixels.
        lblCap.setTextSize(TypedValue.COMPLEX_UNIT_PX, textSize);

        // getString returns null for an absent attribute, so both null and empty text hide the
        // label with GONE, which frees its space.
        if (text != null && !text.isEmpty()) {
            lblCap.setVisibility(VISIBLE);
            lblCap.setText(text);
        } else {
            lblCap.setVisibility(GONE);
        }

        btnItem.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View v) {
                // State is flipped before the listener runs, so the listener sees the new value;
                // for example, an unchecked box reports true.
                state = !state;
                updateChkImg();

                if (checkedChangeListener != null) {
                    checkedChangeListener.onCheckedChanged(CustomCheckbox.this, state);
                }
            }
        });

        // Draws the unchecked image, since state is still false during construction.
        updateChkImg();

    }

    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray a = Util.getTypedArray(context, attrs, R.styleable.CustomCheckbox);

        if (a != null) {
            try {
                type = a.getInt(R.styleable.CustomCheckbox_chk_type, DEFAULT_TYPE);
                textColor = a.getColor(R.styleable.CustomCheckbox_chk_textColor, DEFAULT_TEXT_COLOR);
                textSize = (int) a.getDimension(R.styleable.CustomCheckbox_chk_textSize, DEFAULT_TEXT_SIZE);
                text = a.getString(R.styleable.CustomCheckbox_chk_text);

            } finally {
                a.recycle();
            }
        }
    }

    private void updateChkImg() {
        // Returns quietly while the image view has not yet been found, as before setup runs.
        if (imgChk == null ) return;
        int state_i = (state == false) ? 0: 1;
        imgChk.setImageResource(resource_ids[type][state_i]);
    }

    /**
     * Unlike a click, setting the state in code does not call the listener.
     */
    public void setChecked(boolean state) {
        this.state = state;
        updateChkImg();
    }


    public boolean isChecked() {
        return state;
    }

    public interface OnCheckedChangeListener{
        void onCheckedChanged(CustomCheckbox customCheckbox, boolean state);
    }

}
