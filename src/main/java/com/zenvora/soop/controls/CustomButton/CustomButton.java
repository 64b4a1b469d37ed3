/*
 * Button built on TextView whose background and text colours come from a fill, a selection and a
 * disable colour plus stroke and corner settings, set from XML or by setters. A normal button gets
 * a state-list background and colour list, so the platform picks the pressed, disabled or default
 * look on its own. The two toggle types instead flip state between STATE_NORMAL and STATE_CLICKED
 * on each click and install one drawable and one text colour matching that state. Clicks go from
 * the OnClickListener set in init to onCustomBtnClicked, which updates the toggle state before
 * calling the custom listener.
 */
package com.zenvora.soop.controls.CustomButton;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.graphics.drawable.LayerDrawable;
import android.graphics.drawable.StateListDrawable;
import android.os.Build;
import android.support.annotation.ColorRes;
import android.support.annotation.DimenRes;
import android.support.annotation.IntDef;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class CustomButton extends TextView {

    @Retention(RetentionPolicy.SOURCE)
    @IntDef({TYPE_NORMAL, TYPE_TOGGLE, TYPE_TOGGLE_STROKE})
    public @interface TYPE {
    }

    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_TOGGLE = 1;
    public static final int TYPE_TOGGLE_STROKE = 2;

    /**
     * Only toggle types read and change these states on click; a normal button keeps STATE_NORMAL
     * unless setState is called.
     */
    public static final int STATE_NORMAL = 0;
    public static final int STATE_CLICKED = 1;

    private int type = TYPE_NORMAL;

    /**
     * Field defaults are used when no attributes are read; initAttributes falls back to
     * transparent 0x00ffffff for stroke and fill instead.
     */
    private int strokeColor = 0xffffffff;
    private int select_strokeColor = 0xffffffff;

    private int strokeWidth = 0;
    private int fillColor = 0xffffffff;
    private int disableColor = 0x00000000;
    private int selectionColor = 0xffffffff;

    private int txt_fillColor = 0xffffffff;
    private int txt_disableColor = 0x00000000;
    private int txt_selectionColor = 0xffffffff;

    private int cornerRadius = 0;

    private int state = STATE_NORMAL;

    private OnCustomBtnClickListener listener;

    public void setOnCustomBtnClickListener(OnCustomBtnClickListener listener) {
        this.listener = listener;
    }

    public CustomButton(Context context) {
        super(context);
        setClickable(true);
        init(context, null);
    }

    public CustomButton(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
        init(context, attrs);
    }

    public CustomButton(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setClickable(true);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs) {
        if (attrs != null) {
            initAttributes(context, attrs);
        }

        // Zero padding is applied after the super constructor, so any padding from XML is replaced
        // and the centred text uses the full area.
        setGravity(Gravity.CENTER);
        setPadding(0, 0, 0, 0);
        // The state-list background is installed for every type; a toggle button keeps it until a
        // click or a setter calls updateBackground.
        initBackground();

        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                onCustomBtnClicked(v);
            }
        });
    }

    void onCustomBtnClicked(View v) {
        if (type == TYPE_TOGGLE || type == TYPE_TOGGLE_STROKE) {
            // A state outside the two known values, set through setState, matches neither branch
            // and stays as it is, though the background is still redrawn.
            if (this.state == STATE_NORMAL) {
                this.state = STATE_CLICKED;
            } else if (this.state == STATE_CLICKED) {
                this.state = STATE_NORMAL;
            }
            updateBackground();
        }

        // The listener runs after the toggle, so getState inside it returns the new state.
        if (this.listener != null) {
            this.listener.onClick(v);
        }
    }

    public int getState() {
        return state;
    }

    /**
     * Changing state in code does not call the listener; on a normal button it only rebuilds the
     * text colour list.
     */
    public void setState(int state) {
        this.state = state;
        updateBackground();
    }

    public void setTxt_selectionColor(int txt_selectionColor) {
        this.txt_selectionColor = txt_selectionColor;
        updateBackground();
    }

    public void setTxt_fillColor(int txt_fillColor) {
        this.txt_fillColor = txt_fillColor;
        updateBackground();
    }

    public void setTxt_disableColor(int txt_disableColor) {
        this.txt_disableColor = txt_disableColor;
        updateBackground();
    }

    public void setDisableColor(int disableColor) {
        this.disableColor = disableColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Installs one disable drawable rather than a state list, so the button shows the
            // disabled look whatever its enabled state until another call replaces the background.
            setBackground(createDrawable(cornerRadius > 0, -android.R.attr.state_enabled));
        } else {
            //noinspection deprecation
            setBackgroundDrawable(createDrawable(cornerRadius > 0, -android.R.attr.state_enabled));
        }
    }

    public void setFillColor(int fillColor) {
        this.fillColor = fillColor;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            // Likewise installs only the fill drawable, so no pressed look is shown until another
            // call replaces the background.
            setBackground(createDrawable(cornerRadius > 0, android.R.attr.state_enabled));
        } else {
            //noinspection deprecation
            setBackgroundDrawable(createDrawable(cornerRadius > 0, android.R.attr.state_enabled));
        }
    }

    public void setType(int type) {
        this.type = type;
        // State resets to STATE_NORMAL so that a new toggle type starts unselected.
        this.state = STATE_NORMAL;
        updateBackground();
    }

    public void setStrokeColor(int strokeColor) {
        this.strokeColor = strokeColor;
        updateBackground();
    }

    public void setStrokeWidth(int strokeWidth) {
        this.strokeWidth = strokeWidth;
        updateBackground();
    }

    public void setSelect_strokeColor(int select_strokeColor) {
        this.select_strokeColor = select_strokeColor;
        updateBackground();
    }

    /**
     * Scales the HSV brightness by 0.9; for example, white at brightness 1.0 becomes grey at 0.9.
     * HSVToColor returns an opaque colour, so any alpha in the input is dropped.
     */
    private static int darkenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 0.9f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    /**
     * Scales brightness by 1.1 and, like darkenColor, returns an opaque colour whatever the input
     * alpha.
     */
    private static int lightenColor(int color) {
        float[] hsv = new float[3];
        Color.colorToHSV(color, hsv);
        hsv[2] *= 1.1f;
        color = Color.HSVToColor(hsv);
        return color;
    }

    private void initAttributes(Context context, AttributeSet attrs) {

        TypedArray a = Util.getTypedArray(context, attrs, R.styleable.CustomButtonStyle);

        if (a != null) {
            try {
                type = a.getInt(R.styleable.CustomButtonStyle_btn_type, TYPE_NORMAL);
                strokeColor = a.getColor(R.styleable.CustomButtonStyle_btn_strokeColor, 0x00ffffff);
                select_strokeColor = a.getColor(R.styleable.CustomButtonStyle_btn_selectionStrokeColor, 0x00ffffff);
                fillColor = a.getColor(R.styleable.CustomButtonStyle_btn_fillColor, 0x00ffffff);
                disableColor = a.getColor(R.styleable.CustomButtonStyle_btn_disableColor, 0x00000000);

                strokeWidth = (int) a.getDimension(R.styleable.CustomButtonStyle_btn_strokeWidth, 0);
                cornerRadius = (int) a.getDimension(R.styleable.CustomButtonStyle_btn_cornerRadius, 0);

                // The default selection colour depends on fillColor, so fillColor must be read
                // first; with no fill attribute, for example, the fallback 0x00ffffff darkens to
                // an opaque grey.
                selectionColor = a.getColor(R.styleable.CustomButtonStyle_btn_selectionColor, darkenColor(fillColor));

                // The super constructor has already applied the TextView's own text colour, so
                // these three default to it.
                txt_fillColor = a.getColor(R.styleable.CustomButtonStyle_btn_txtFillColor, getCurrentTextColor());
                txt_selectionColor = a.getColor(R.styleable.CustomButtonStyle_btn_txtSelectionColor, getCurrentTextColor());
                txt_disableColor = a.getColor(R.styleable.CustomButtonStyle_btn_txtDisableColor, getCurrentTextColor());

            } finally {
                a.recycle();
            }
        }

    }

    private void initBackground() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            setBackground(createDrawable(cornerRadius > 0));
        } else {
            //noinspection deprecation
            setBackgroundDrawable(createDrawable(cornerRadius > 0));
        }

        setTextColor(createColors());
    }

    private void updateBackground() {
        // Only toggle types redraw here; normal buttons keep their state-list background and
        // rebuild only their text colour list.
        if (type == TYPE_TOGGLE || type == TYPE_TOGGLE_STROKE) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // Picks the selection drawable while clicked and the fill drawable otherwise, as
                // one plain drawable rather than a state list.
                setBackground(createDrawable(cornerRadius > 0, state == STATE_CLICKED ? android.R.attr.state_pressed : android.R.attr.state_enabled));
            } else {
                //noinspection deprecation
                setBackgroundDrawable(createDrawable(cornerRadius > 0, state == STATE_CLICKED ? android.R.attr.state_pressed : android.R.attr.state_enabled));
            }
            setTextColor(createColor(state == STATE_CLICKED ? android.R.attr.state_pressed : android.R.attr.state_enabled));
            requestLayout();
        } else {
            setTextColor(createColors());
        }
    }

    private int getColor(@ColorRes int color) {
        return getResources().getColor(color);
    }

    private int getDimension(@DimenRes int dimen) {
        return getResources().getDimensionPixelSize(dimen);
    }

    /**
     * Builds the same three drawables as the state-list version but returns only the one matching
     * state: state_pressed gives selection, the negated state_enabled gives disable, and any other
     * value gives fill.
     */
    private Drawable createDrawable(boolean rounded, int state) {
        GradientDrawable fill = new GradientDrawable();
        GradientDrawable select = new GradientDrawable();
        GradientDrawable disable = new GradientDrawable();

        fill.setColor(fillColor);
        select.setColor(selectionColor);
        disable.setColor(disableColor);

        fill.setStroke(strokeWidth, strokeColor);
        // Selection and disable strokes are derived from strokeColor at 0.9 and 1.1 brightness;
        // for example, a white stroke gives a grey pressed stroke.
        select.setStroke(strokeWidth, darkenColor(strokeColor));
        disable.setStroke(strokeWidth, lightenColor(strokeColor));

        // Corners are rounded only when cornerRadius is above zero; otherwise all three keep
        // square corners.
        setupDrawableCorners(rounded, cornerRadius, fill, select, disable);

        // For TYPE_TOGGLE_STROKE the selection stroke uses select_strokeColor instead of the
        // darkened stroke colour.
        if (this.type == TYPE_TOGGLE_STROKE) {
            select.setStroke(strokeWidth, select_strokeColor);
            select.setColor(selectionColor);
        }

        Drawable drawable;
        switch (state) {
            case android.R.attr.state_pressed:
                drawable = select;
                break;
            case -android.R.attr.state_enabled:
                drawable = disable;
                break;
            default:
                drawable = fill;
                break;
        }
        return drawable;
    }

    private Drawable createDrawable(boolean rounded) {
        GradientDrawable fill = new GradientDrawable();
        GradientDrawable select = new GradientDrawable();
        GradientDrawable disable = new GradientDrawable();

        fill.setColor(fillColor);
        select.setColor(selectionColor);
        disable.setColor(disableColor);

        fill.setStroke(strokeWidth, strokeColor);
        select.setStroke(strokeWidth, darkenColor(strokeColor));
        disable.setStroke(strokeWidth, lightenColor(strokeColor));

        setupDrawableCorners(rounded, cornerRadius, fill, select, disable);

        // Wraps the three drawables into a state list, which init installs for every type.
        return setupStateDrawable(fill, select, disable);
    }

    private static void setupDrawableCorners(boolean rounded, int cornerRadius,
                                             GradientDrawable fill, GradientDrawable press,
                                             GradientDrawable disable) {
        if (rounded) {
            fill.setCornerRadius(cornerRadius);
            press.setCornerRadius(cornerRadius);
            disable.setCornerRadius(cornerRadius);
        }
    }

    private static StateListDrawable setupStateDrawable(
            GradientDrawable fill,
            GradientDrawable press,
            GradientDrawable disable) {

        // A state list picks its first matching entry, so pressed outranks disabled, and the empty
        // set, which matches everything, must stay last.
        StateListDrawable sld = new StateListDrawable();

        LayerDrawable fillD = new LayerDrawable(new Drawable[]{fill});
        LayerDrawable selectD = new LayerDrawable(new Drawable[]{press});
        LayerDrawable disableD = new LayerDrawable(new Drawable[]{disable});

        sld.addState(new int[]{android.R.attr.state_pressed}, selectD);
        sld.addState(new int[]{-android.R.attr.state_enabled}, disableD);
        sld.addState(new int[]{}, fillD);

        return sld;
    }

    /**
     * Uses the same entry order as the background list, so the text colour tracks the same state
     * as the shape.
     */
    private ColorStateList createColors() {
        int[][] states = new int[][]{
                new int[]{android.R.attr.state_pressed},
                new int[]{-android.R.attr.state_enabled},
                new int[]{},
        };
        int[] textColors = new int[]{
                txt_selectionColor,
                txt_disableColor,
                txt_fillColor
        };

        ColorStateList colors = new ColorStateList(states, textColors);

        return colors;
    }

    /**
     * Mirrors the single-state createDrawable switch for text; for example, state_pressed gives
     * txt_selectionColor.
     */
    private int createColor(int state) {
        int color;
        switch (state) {
            case android.R.attr.state_pressed:
                color = txt_selectionColor;
                break;
            case -android.R.attr.state_enabled:
                color = txt_disableColor;
                break;
            default:
                color = txt_fillColor;
                break;
        }
        return color;
    }

    /**
     * Receives the click after any toggle update has been made.
     */
    public interface OnCustomBtnClickListener {
        void onClick(View v);
    }

}
