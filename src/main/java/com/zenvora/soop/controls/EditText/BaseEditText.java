package com.zenvora.soop.controls.EditText;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.EditText;

import com.zenvora.soop.utils.Util;

/**
 * EditText that takes its font from the BaseEditText attribute given in the layout.
 */
public class BaseEditText extends EditText {

    /**
     * A view built in code has no attributes, so it keeps the default typeface.
     */
    public BaseEditText(Context context) {
        super(context);
    }

    public BaseEditText(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Applied after super, so it overrides the typeface from the style.
        Util.setTypeface(attrs, this);
    }

    public BaseEditText(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        Util.setTypeface(attrs, this);
    }
}
