/*
 * Shows a count badge that hides itself when the count is zero. init sizes the view to wrap its
 * content, inflates item_new_cnt into it, finds the label, and adjusts the layout through
 * Util.reviseLayout when the context is a SuperActivity; setCnt then sets visibility and text.
 */
package com.zenvora.soop.controls.CustomLayout.Other;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.utils.Util;

public class NewCntLayout extends RelativeLayout {


    // View
    Context context;
    TextView lblNewCnt;


    // Value
    int cnt = 0;



    public NewCntLayout(Context context) {
        super(context);
        init(context, null);
    }

    public NewCntLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);

    }

    public NewCntLayout(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context, attrs);

    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;
        if (attrs != null) {
            initAttributes(context, attrs);
        }


        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));


        inflate(context, R.layout.item_new_cnt, this);

        // setup must follow the inflate call, since lbl_new_cnt exists only after item_new_cnt has
        // been added.
        setup();


        // 레이아웃 개선
        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }



    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }








    void setup() {
        lblNewCnt = (TextView) findViewById(R.id.lbl_new_cnt);

    }

    public void setCnt(int cnt) {
        this.cnt = cnt;

        // Only exactly zero hides the badge and any other value is shown, negatives included:
        // setCnt(12) shows "12" and setCnt(-1) shows "-1".
        if (cnt == 0) {

            setVisibility(GONE);

        } else {
            setVisibility(VISIBLE);

            lblNewCnt.setText(cnt + "");
        }



    }
}
