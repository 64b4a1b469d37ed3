/*
 * Shows one selectable report reason as a title label with a check image, toggled by tapping an
 * inner button. The constructors run init, which reads the ri_title attribute into both the title
 * and a TYPE_ code, then inflates item_report_chk into this view and binds its widgets. Each tap
 * flips isChecked, swaps the check image and then passes the new state and the type code to the
 * registered listener. setChecked changes the state and the image without calling that listener.
 */
package com.zenvora.soop.controls.CustomLayout.Report;

import android.content.Context;
import android.content.res.TypedArray;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ReportItemLayout extends RelativeLayout {
    /**
     * Layout Widgets
     */
    CustomButton btnSel;
    TextView lblTitle;

    /**
     * ImageChk
     */
    ImageView imgChk;
    /**
     * Index 0 is shown while unchecked and index 1 while checked; updateImgChk picks between them.
     */
    final int[] chk_resource_ids = new int[]{
            R.drawable.chk_nor_dark,
            R.drawable.chk_sel_dark
    };

    /**
     * Attributes
     */
    public static final int TYPE_BUSINESS = 0;
    public static final int TYPE_PRIVATE_INFO = 1;
    public static final int TYPE_ABUSE = 2;
    public static final int TYPE_LEWD = 3;
    public static final int TYPE_LAW = 4;
    public static final int TYPE_SAME = 5;
    public static final int TYPE_OTHER = 6;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {
    }

    /**
     * Without XML attributes initAttributes is skipped, so type stays TYPE_BUSINESS and title
     * stays empty.
     */
    int type = TYPE_BUSINESS;
    String title = "";

    /**
     * Interface & Listeners
     */
    OnCheckedChangeListener checkedChangeListener;


    /**
     * Instance Fields
     */
    public boolean isChecked = false;
    Context context;

    public ReportItemLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ReportItemLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ReportItemLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    public void setOnCheckedChangeListener(OnCheckedChangeListener checkedChangeListener) {
        this.checkedChangeListener = checkedChangeListener;
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        // Attributes must be read before the content is inflated, because setup copies title into
        // the label.
        if(attrs != null) initAttributes(context, attrs);
        initContent(this);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        TypedArray typedArray = Util.getTypedArray(context, attrs, R.styleable.ReportItemLayout);

        if (typedArray != null) {
            try {
                //Widget Attributes (the type is derived from the title text)
                type = getType(typedArray.getString(R.styleable.ReportItemLayout_ri_title));
                title = typedArray.getString(R.styleable.ReportItemLayout_ri_title);

            } finally {
                typedArray.recycle();
            }}}

    
    /**
     * Compares the text with each report string resource in turn and returns the code of the first
     * match. Text that matches none of them falls back to TYPE_BUSINESS. Example: text equal to
     * the REPORT_LAW string returns 4.
     */
    private int getType(String typeStr) {
        if ( typeStr.equals(getResources().getString(R.string.REPORT_BUSINESS)) )
            return TYPE_BUSINESS;

        if ( typeStr.equals(getResources().getString(R.string.REPORT_PRIVATE_INFO)) )
            return TYPE_PRIVATE_INFO;

        if ( typeStr.equals(getResources().getString(R.string.REPORT_ABUSE)) )
            return TYPE_ABUSE;

        if ( typeStr.equals(getResources().getString(R.string.REPORT_LEWD)) )
            return TYPE_LEWD;

        if ( typeStr.equals(getResources().getString(R.string.REPORT_LAW)) )
            return TYPE_LAW;

        if ( typeStr.equals(getResources().getString(R.string.REPORT_SAME)) )
            return TYPE_SAME;

        if ( typeStr.equals(getResources().getString(R.string.REPORT_OTHER)) )
            return TYPE_OTHER;

        return TYPE_BUSINESS;
    }
    
    private void initContent(ViewGroup container) {
        if(container == null) {
            return;
        }

        // Any children are cleared first. The inflate call then attaches the item_report_chk views
        // directly under this view, so the findViewById calls in setup can find them.
        container.removeAllViewsInLayout();

        LayoutInflater.from(context).inflate(R.layout.item_report_chk, container);

        setup();
    }

    private void setup() {
        btnSel = (CustomButton) findViewById(R.id.btn_sel);
        lblTitle = (TextView) findViewById(R.id.lbl_title);
        imgChk = (ImageView) findViewById(R.id.img_chk);

        // The tag is set before Util.reviseLayout runs, so it is already on the image when that
        // call receives this view.
        imgChk.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");
        if(context instanceof SuperActivity) Util.reviseLayout(ReportItemLayout.this, (SuperActivity) context);

        lblTitle.setText(title);

        setupBtn();
    }

    private void setupBtn() {
        btnSel.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
            @Override
            public void onClick(View view) {
                // The state is flipped and the image updated before the listener runs, so the
                // listener sees the new state.
                isChecked = !isChecked;
                updateImgChk();

                if(checkedChangeListener != null) checkedChangeListener.onCheckedChanged(ReportItemLayout.this, isChecked, type);
            }
        });
    }

    void updateImgChk() {
        if (isChecked) {
            imgChk.setImageResource(chk_resource_ids[1]);
        } else {
            imgChk.setImageResource(chk_resource_ids[0]);
        }
    }

    /**
     * Updates only the state and the image; unlike a tap, it does not call the
     * OnCheckedChangeListener.
     */
    public void setChecked(boolean isChecked) {
        this.isChecked = isChecked;
        updateImgChk();
    }

    /**
     * Receives the layout that changed, its new checked state and its TYPE_ code.
     */
    public interface OnCheckedChangeListener {
        void onCheckedChanged(ReportItemLayout reportItemLayout, boolean isChecked, int type);
    }
}
