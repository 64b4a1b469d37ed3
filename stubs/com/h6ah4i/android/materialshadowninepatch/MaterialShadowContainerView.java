// Replacement for material-shadow-9patch's MaterialShadowContainerView: a plain container (no shadow drawn).
package com.h6ah4i.android.materialshadowninepatch;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.FrameLayout;

/**
 * Draws no shadow and reads none of the library's shadow attributes.
 */
public class MaterialShadowContainerView extends FrameLayout {
    public MaterialShadowContainerView(Context context) {
        super(context);
    }

    public MaterialShadowContainerView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public MaterialShadowContainerView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }
}
