/*
 * Rectangle background with an optional border and rounded corners, drawn behind the children the
 * RelativeLayout holds. Stroke, fill and radius come from the CustomButtonStyle attributes, so
 * this layout accepts the same btn_ attributes as the button. initBackground turns these values
 * into a new GradientDrawable once at construction and again whenever setFillColor changes the
 * fill.
 */
package com.zenvora.soop.controls.CustomLayout;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.utils.Util;

/**
 * border가 있고, 일정 radius를 가진 rect를 표시하는 view.
 *
 */
public class OutlineRelativeLayout extends RelativeLayout {

    /**
     * Defaults used when the view is created from code without attributes.
     */
    private int strokeColor = Color.WHITE;
    private int strokeWidth = 0;

    private int fillColor = Color.WHITE;
    private int cornerRadius = 0;

    public OutlineRelativeLayout(Context context){
        super(context);
        init(context, null);
    }

    public OutlineRelativeLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public OutlineRelativeLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs){

        if(attrs != null)
            initAttributes(context, attrs);

        initBackground();
    }

    private void initAttributes(Context context, AttributeSet attrs){

        // Attribute initialization
        final TypedArray a = Util.getTypedArray(context, attrs, R.styleable.CustomButtonStyle);

        if (a != null) {
            try {
                strokeColor = a.getColor(R.styleable.CustomButtonStyle_btn_strokeColor, 0xFFFFFF);
                fillColor = a.getColor(R.styleable.CustomButtonStyle_btn_fillColor, 0xFFFFFF);
                // Dimensions arrive in pixels and are truncated, so 1.5px becomes a 1px stroke.
                strokeWidth = (int) a.getDimension(R.styleable.CustomButtonStyle_btn_strokeWidth, 0f);
                cornerRadius = (int) a.getDimension(R.styleable.CustomButtonStyle_btn_cornerRadius, 0f);
            }
            finally {
                a.recycle();
            }
        }
    }

    private void initBackground(){

        //setBackground는 SDK 16부터 사용 가능
        if (Build.VERSION.SDK_INT >= 16) {
            setBackground(createDrawable(cornerRadius > 0));
        } else {
            setBackgroundDrawable(createDrawable(cornerRadius > 0));
        }
    }

    /**
     * Builds a new drawable from the current fields on each call, so the old background is
     * replaced rather than changed.
     */
    private Drawable createDrawable(boolean hasCoreners){

        GradientDrawable drawable = new GradientDrawable();
        drawable.setColor(fillColor);
        drawable.setStroke(strokeWidth, strokeColor);
        // The radius is applied only when positive; with 0 the corners stay square.
        if(hasCoreners)
            drawable.setCornerRadius(cornerRadius);

        return drawable;
    }

    /**
     * Keeps the stroke and radius and rebuilds the whole background with the new fill.
     */
    public void setFillColor(int color){
        this.fillColor = color;
        initBackground();
    }
}
