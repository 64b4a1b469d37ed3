/*
 * Builds a grid of single-choice buttons from a list of strings and reports which one the user
 * picks. XML attributes set the text color, text size, column count, spacing and row height, and
 * they are read once during construction. setup then inflates one item layout per grid slot,
 * scales sizes through ResolutionUtility, and keeps every button in btns. A click goes to
 * onItemClicked, which resets the other buttons to the normal state and passes the item text and
 * index to the listener.
 */
package com.zenvora.soop.controls.Radio;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

public class CustomRadioGroup extends LinearLayout {
    public interface OnItemSelectedListener{
        void onItemSelected(String text, int nIdx);
    }

    /**
     * Copy of the list passed to setup; the tag on each button is an index into it.
     */
    ArrayList<String> items = new ArrayList<String>();
    /**
     * Every button that setup creates, in row-major order, including the hidden filler slots of a
     * partial last row.
     */
    ArrayList<CustomButton> btns = new ArrayList<>();

    Context context;


    private int txtColor = 0;
    private int txtSize = 0;
    private OnItemSelectedListener listener;

    /**
     * Buttons per row; setup divides by it, so it must not be zero.
     */
    private int colCnt = 1;
    private int leftMargin = 0;
    private int topMargin = 0;
    private int defIndex = 0;
    /**
     * Row height before it is scaled by the vertical ratio; it stays 0 unless the rg_height
     * attribute sets it.
     */
    private int height = 0;
    public void setOnItemSelectedListener(OnItemSelectedListener listener){
        this.listener = listener;
    }

    public CustomRadioGroup(Context context) {
        super(context);
        init(context, null);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public CustomRadioGroup(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    @SuppressLint("NewApi")
    private void init(Context context, AttributeSet attrs){
        this.context = context;
        setOrientation(VERTICAL);
        if (attrs != null)
            initAttributes(context, attrs);
    }

    private void initAttributes(Context context, AttributeSet attrs){
        // The helper may return null, and then the defaults above remain. Recycling in finally
        // releases the array even if a read throws.
        TypedArray typedArray = Util.getTypedArray(context, attrs, R.styleable.CustomRadioGroup);
        if (typedArray != null) {
            try {
                txtColor = typedArray.getColor(R.styleable.CustomRadioGroup_rg_txtColor, 0);
                txtSize = typedArray.getDimensionPixelSize(R.styleable.CustomRadioGroup_rg_txtSize, 0);
                colCnt = typedArray.getInt(R.styleable.CustomRadioGroup_rg_colCnt, 1);
                leftMargin = typedArray.getDimensionPixelSize(R.styleable.CustomRadioGroup_rg_leftMargin, 0);
                topMargin = typedArray.getDimensionPixelSize(R.styleable.CustomRadioGroup_rg_topMargin, 0);
                height = typedArray.getDimensionPixelSize(R.styleable.CustomRadioGroup_rg_height, 0);
            } finally {
                typedArray.recycle();
            }
        }
    }

    /**
     * Rebuilds the whole grid, so a second call replaces the earlier buttons. defIndex only marks
     * the initial choice; the listener is not told about it.
     */
    public void setup(ArrayList<String> items, int defIndex){
        btns.clear();
        this.items.clear();
        this.items.addAll(items);
        this.defIndex = defIndex;
        removeAllViews();
        int rowCnt = 0;
        // Ceiling of item count over columns: 5 items in 2 columns give 2 + 1 = 3 rows, and an
        // empty list gives no rows.
        if (items.size() % colCnt == 0)
            rowCnt = this.items.size() / colCnt;
        else
            rowCnt = this.items.size() / colCnt + 1;

        for (int i = 0; i < rowCnt; i++){
            LinearLayout row = new LinearLayout(context);
            row.setOrientation(HORIZONTAL);
            addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, (int)(height * ResolutionUtility.instance.getYPro())));
            // The vertical gap goes above every row except the first, so no space is added at the
            // top of the group.
            row.setPadding(0, i == 0? 0: (int)(topMargin * ResolutionUtility.instance.getYPro()), 0, 0);
            // differs from colCnt only on a partially filled last row
            int realColCnt;
            // On the partial last row this holds the number of empty slots: 5 items in 3 columns
            // give 3 - 2 = 1.
            if (items.size() % colCnt == 0 || i != rowCnt - 1)
                realColCnt = colCnt;
            else
                realColCnt = colCnt - items.size() % colCnt;
            // Every row gets colCnt slots, including the last, so all columns keep the same width.
            for (int j = 0; j < colCnt; j++)
            {
                RelativeLayout item = (RelativeLayout) inflate(context, R.layout.item_custom_radiogroup, null);
                Point p = ResolutionUtility.getScreenSize(context);
                ResolutionUtility.instance.iterateChild(item, p.x, p.y);
                CustomButton btn = (CustomButton) item.findViewById(R.id.btn_item);
                btn.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize * ResolutionUtility.instance.getPro());
                btn.setTxt_fillColor(txtColor);
                btn.setTxt_selectionColor(txtColor);
                // The tag is the item index that onItemClicked reads back; filler slots get
                // indexes past the end of the list.
                btn.setTag(i * colCnt + j);
                if (i * colCnt + j == defIndex)
                    btn.setState(CustomButton.STATE_CLICKED);
                btn.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
                    @Override
                    public void onClick(View view) {
                        onItemClicked(view);
                    }
                });

                // colCnt - realColCnt equals the remainder, so with 5 items in 3 columns, slots j
                // = 0 and 1 of the last row get text and j = 2 is hidden.
                if (realColCnt == colCnt || j < colCnt - realColCnt)
                    btn.setText(items.get(i * colCnt + j));
                else
                {
                    // Only the button is hidden; its item layout is still added with weight 1
                    // below, so the slot keeps its width.
                    btn.setVisibility(GONE);
                    btn.setText("");
                }
                btns.add(btn);
                row.addView(item, new LayoutParams(0, LayoutParams.MATCH_PARENT, 1));
                // The horizontal gap goes to the left of every column except the first.
                item.setPadding((j == 0)? 0: (int)(leftMargin * ResolutionUtility.instance.getXPro()), 0, 0, 0);
            }
        }
    }

    private void onItemClicked(View v){
        // The tag set in setup gives the item index of the clicked button.
        int idx = (Integer) v.getTag();
        // Resets every other button; the clicked button's state is left unchanged here.
        for (CustomButton btn: btns){
            if (btn == v)
                continue;
            btn.setState(CustomButton.STATE_NORMAL);
        }
        if (listener != null){
            // An out-of-range index, such as a filler slot's, is reported with an empty string
            // instead of throwing.
            String itm = items.size() > idx && idx >= 0? items.get(idx): "";
            listener.onItemSelected(itm, idx);
        }
    }
}
