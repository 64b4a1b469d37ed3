/*
 * A ListView whose height, when the arl_itemHeight attribute is positive, is fixed to the scaled
 * row height times the adapter's item count, capped at maxItems rows. The list therefore grows
 * with its content up to that cap and scrolls past it. Without that attribute, or when it is 0,
 * the list measures normally.
 */
package com.zenvora.soop.controls.ListView;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ListView;

import com.zenvora.soop.R;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

public class AutoresizeListView extends ListView {

    //Attributes
    int itemHeight = 0;
    /**
     * Row cap; it defaults to 3 both here and when the attribute is absent.
     */
    int maxItems = 3;


    public AutoresizeListView(Context context) {
        super(context);
        init(context, null);
    }

    public AutoresizeListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);


    }

    public AutoresizeListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {

        if(attrs != null)
            initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        // A null array leaves both defaults in place.
        TypedArray a = Util.getTypedArray(context, attrs, R.styleable.AutoresizeListView);

        if(a != null){
            try {
                // An item height of 0 turns fixed sizing off.
                itemHeight = a.getDimensionPixelSize(R.styleable.AutoresizeListView_arl_itemHeight, 0);
                maxItems = a.getInteger(R.styleable.AutoresizeListView_arl_maxItems, 3);
            }
            finally {
                // Recycling in finally frees the TypedArray even if a read throws.
                a.recycle();
            }
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Fixed height: scaled item height times item count, capped at maxItems
        if(itemHeight > 0) {
            // The attribute is in unscaled pixels, so it is multiplied by the vertical screen
            // factor. For example, 100 with a factor of 1.5 gives 150.
            int itemHeightReal = (int) (itemHeight * ResolutionUtility.instance.getYPro());
            // With 150 px rows and a cap of 3: 2 items give 300, 5 items give 450, and 0 items
            // give 0. An adapter has to be set before measuring while itemHeight is positive.
            heightMeasureSpec = getAdapter().getCount() >= maxItems ?
                    MeasureSpec.makeMeasureSpec(itemHeightReal * maxItems, View.MeasureSpec.EXACTLY) : MeasureSpec.makeMeasureSpec(itemHeightReal * getAdapter().getCount(), View.MeasureSpec.EXACTLY);

            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }
}
