/*
 * Builds a thumbnail cell from the item_thumb layout that shows either an image or a text block,
 * with optional overlays: a masked caption, a sequence badge, a navigation point, a navigation
 * sequence badge and a border image. Construction reads the styled attributes into fields first,
 * then inflates the layout, binds the child views in setup and applies those fields, so attribute
 * values reach the views only through setup. The type decides whether the CustomButton is hidden,
 * acts as a plain button reporting to OnItemClickListener, or acts as a stroked toggle reporting
 * its selection to OnSelectClickListener.
 */
package com.zenvora.soop.controls.CustomLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

import java.io.File;
import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

public class ThumbLayout extends RelativeLayout {
    @Retention(RetentionPolicy.SOURCE)
    public @interface CONTENT_TYPE {}
    /**
     * Values accepted by setContentType; any other int is ignored and the current content type
     * stays.
     */
    public static final int TYPE_IMG = 0;
    public static final int TYPE_TEXT = 1;

    @Retention(RetentionPolicy.SOURCE)
    public @interface TYPE {}
    /**
     * Values accepted by setType: TYPE_BUTTON and TYPE_TOGGLE show btnItem, TYPE_NORMAL hides it,
     * and other values are ignored.
     */
    public static final int TYPE_NORMAL = 0;
    public static final int TYPE_BUTTON = 1;
    public static final int TYPE_TOGGLE = 2;

    /**
     * These defaults serve both as initial field values and as fallbacks when an attribute is
     * absent. Sizes and widths are raw pixel counts because setup applies text sizes with
     * COMPLEX_UNIT_PX, so 43 means 43 px, not 43 sp.
     */
    int DEFAULT_TYPE = TYPE_NORMAL;
    int DEFAULT_CONTENT_TYPE = TYPE_IMG;
    int DEFAULT_MASK_TXT_COLOR = Color.WHITE;
    int DEFAULT_MASK_TXT_SIZE = 43;
    int DEFAULT_TXT_COLOR = 0xff343434;
    int DEFAULT_TXT_BACKGROUND_COLOR = 0xfff1f1f1;
    int DEFAULT_TXT_SIZE = 32;
    int DEFAULT_BORDER_COLOR = Color.WHITE;
    int DEFAULT_BORDER_WIDTH = 0;
    int DEFAULT_SELECTED_BORDER_COLOR = 0xffff4b32;
    int DEFAULT_SELECTED_BORDER_WIDTH = 10;

    int DEFAULT_MAX_LINES = 8;

    /**
     * Current settings, filled from attributes before inflation and pushed onto the views by
     * setup; the later setters update these fields together with the views.
     */
    int type = DEFAULT_TYPE;
    int contentType = DEFAULT_CONTENT_TYPE;
    int maskTxtColor = DEFAULT_MASK_TXT_COLOR;
    int maskTxtSize = DEFAULT_MASK_TXT_SIZE;
    int txtColor = DEFAULT_TXT_COLOR;
    int txtBackgroundColor = DEFAULT_TXT_BACKGROUND_COLOR;
    int txtSize = DEFAULT_TXT_SIZE;
    int borderColor = DEFAULT_BORDER_COLOR;
    int borderWidth = DEFAULT_BORDER_WIDTH;
    int selectedBorderColor = DEFAULT_SELECTED_BORDER_COLOR;
    int selectedBorderWidth = DEFAULT_SELECTED_BORDER_WIDTH;
    int maxLines = DEFAULT_MAX_LINES;
    /**
     * Starts false and no attribute sets it, so imgBorder stays GONE until showBorder(true) is
     * called.
     */
    boolean shouldShowBorder = false;

    RoundedImageView imgContent;
    OutlineRelativeLayout lytContentTxt;
    TextView lblContent;
    RoundedImageView imgBorder;
    OutlineRelativeLayout lytMaskText;
    TextView lblMaskText;
    CustomButton btnItem;
    RelativeLayout lytSeq;
    TextView lblSeq;

    RelativeLayout lytNavPoint;
    RelativeLayout lytNavSeq;
    TextView lblNavSeq;

    Context context;
    private OnItemClickListener clickListener;
    /**
     * Only stores the listener; the click wrapper that setupBtn installs reads the field at click
     * time, so a listener may be set before or after setType.
     */
    public void setOnSelectClickListener(OnSelectClickListener listener) {
        selectClickListener = listener;
    }
    private OnSelectClickListener selectClickListener;
    public void setOnItemClickListener(OnItemClickListener listener) {
        clickListener = listener;
    }

    public ThumbLayout(Context context) {
        super(context);
        init(context, null);
    }

    public ThumbLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public ThumbLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    /**
     * Attributes must be read before inflate and setup, because setup copies the fields onto the
     * freshly bound views. ResolutionUtility gets this view and the screen width and height only
     * after setup has applied text sizes and visibilities.
     */
    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null)
            initAttributes(context, attrs);

        inflate(context, R.layout.item_thumb, this);

        setup();

        Point size = ResolutionUtility.getScreenSize(context);
        ResolutionUtility.instance.iterateChild(this, size.x, size.y);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
        // When Util.getTypedArray gives null, every field keeps its default; recycle sits in
        // finally so the array is released even if a read throws.
        TypedArray ta = Util.getTypedArray(context, attrs, R.styleable.ThumbLayout);
        if (ta != null) {
            try {
                // Read the XML attributes.
                type = ta.getInt(R.styleable.ThumbLayout_tl_type, DEFAULT_TYPE);
                contentType = ta.getInt(R.styleable.ThumbLayout_tl_contentType, DEFAULT_CONTENT_TYPE);
                maskTxtColor = ta.getInt(R.styleable.ThumbLayout_tl_maskTxtColor, DEFAULT_MASK_TXT_COLOR);
                // getDimension resolves dp or sp values to pixels and the int cast truncates, e.g.
                // 20.7 px becomes 20; the fallback default is used as raw pixels.
                maskTxtSize = (int) ta.getDimension(R.styleable.ThumbLayout_tl_maskTxtSize, DEFAULT_MASK_TXT_SIZE);

                txtColor = ta.getInt(R.styleable.ThumbLayout_tl_txtColor, DEFAULT_TXT_COLOR);
                txtBackgroundColor = ta.getInt(R.styleable.ThumbLayout_tl_txtBackgroundColor, DEFAULT_TXT_BACKGROUND_COLOR);
                txtSize = (int) ta.getDimension(R.styleable.ThumbLayout_tl_txtSize, DEFAULT_TXT_SIZE);

                borderColor = ta.getInt(R.styleable.ThumbLayout_tl_borderColor, DEFAULT_BORDER_COLOR);
                borderWidth = (int) ta.getDimension(R.styleable.ThumbLayout_tl_borderWidth, DEFAULT_BORDER_WIDTH);

                selectedBorderColor = ta.getInt(R.styleable.ThumbLayout_tl_selectedBorderColor, DEFAULT_SELECTED_BORDER_COLOR);
                selectedBorderWidth = (int) ta.getDimension(R.styleable.ThumbLayout_tl_selectedBorderWidth, DEFAULT_SELECTED_BORDER_WIDTH);
                maxLines = ta.getInt(R.styleable.ThumbLayout_tl_txtMaxLines, DEFAULT_MAX_LINES);
            } finally {
                ta.recycle();
            }
        }
    }

    /**
     * Binds the children and applies every stored field; the overlays are first hidden with empty
     * or zero text, so a new cell shows only its content.
     */
    private void setup() {
        // Set up the views
        imgContent = (RoundedImageView) findViewById(R.id.img_content);
        lytContentTxt = (OutlineRelativeLayout) findViewById(R.id.lyt_content_text);
        lblContent = (TextView) findViewById(R.id.lbl_content);

        imgBorder = (RoundedImageView) findViewById(R.id.img_border);
        lytMaskText = (OutlineRelativeLayout) findViewById(R.id.lyt_mask_text);
        lblMaskText = (TextView) findViewById(R.id.lbl_mask_text);
        btnItem = (CustomButton) findViewById(R.id.btn_item);
        lytSeq = (RelativeLayout) findViewById(R.id.lyt_seq);
        lblSeq = (TextView) findViewById(R.id.lbl_seq);

        lytNavPoint = (RelativeLayout) findViewById(R.id.lyt_nav_point);
        lytNavSeq = (RelativeLayout) findViewById(R.id.lyt_nav_seq);
        lblNavSeq = (TextView) findViewById(R.id.lbl_nav_seq);

        lblMaskText.setTextColor(maskTxtColor);
        lblMaskText.setTextSize(TypedValue.COMPLEX_UNIT_PX, maskTxtSize);
        lblContent.setTextColor(txtColor);
        lytContentTxt.setFillColor(txtBackgroundColor);
        lblContent.setTextSize(TypedValue.COMPLEX_UNIT_PX, txtSize);
        lblContent.setMaxLines(maxLines);

        showMask(false, "");
        showNavPoint(false);
        showNavSeq(false, 0);
        showSeq(false, 0);
        setContentType(contentType);

        // imgBorder and imgContent get the same color and width here, and the border setters below
        // keep the two in step.
        imgBorder.setBorderColor(borderColor);
        imgBorder.setBorderWidth((float) borderWidth);
        showBorder(shouldShowBorder);
        imgContent.setBorderColor(borderColor);
        imgContent.setBorderWidth((float) borderWidth);

        // setType runs last because it also installs the button listener through setupBtn, which
        // needs btnItem already bound.
        setType(type);
    }

    /**
     * The text is written even when hiding, so the label keeps the latest value. If either view
     * was not bound, the call returns without effect.
     */
    public void showMask(boolean isShow, String seq) {
        if (lblMaskText == null || lytMaskText == null)
            return;

        lblMaskText.setText(seq);
        if (isShow) {
            lytMaskText.setVisibility(VISIBLE);
            lblMaskText.setVisibility(VISIBLE);
        } else {
            lytMaskText.setVisibility(GONE);
            lblMaskText.setVisibility(GONE);
        }
    }

    public void showSeq(boolean isShow, int seq) {
        if (lytSeq == null || lblSeq == null)
            return;

        // The int becomes its decimal text, e.g. 3 gives "3"; only the lytSeq container changes
        // visibility, and lblSeq follows its parent.
        lblSeq.setText(seq + "");
        if (isShow)
            lytSeq.setVisibility(VISIBLE);
        else
            lytSeq.setVisibility(GONE);
    }

    public void showNavPoint(boolean isShow) {
        if (lytNavPoint == null)
            return;

        if (isShow)
            lytNavPoint.setVisibility(VISIBLE);
        else
            lytNavPoint.setVisibility(GONE);
    }

    public void showNavSeq(boolean isShow, int seq) {
        if (lytNavSeq == null || lblNavSeq == null)
            return;

        // Same pattern as showSeq: the number is written even while the badge is hidden.
        lblNavSeq.setText(seq + "");
        if (isShow)
            lytNavSeq.setVisibility(VISIBLE);
        else
            lytNavSeq.setVisibility(GONE);
    }

    /**
     * Defaults to circular cropping; use the two-argument form with false for the plain shape.
     */
    public void showImg(String url) {
        showImg(url, true);
    }

    public void showImg(File imgFile) {
        showImg(imgFile, true);
    }

    /**
     * Hands the url, the target imgContent, the placeholder drawable and the circle flag to
     * BitmapUtility.
     */
    public void showImg(String url, boolean isCircle) {
        BitmapUtility.loadAndIntoImageWithPicasso(context, url, imgContent, R.drawable.placeholder, isCircle);
    }

    public void showImg(File imgFile, boolean isCircle) {
        BitmapUtility.loadAndIntoImageWithPicasso(context, imgFile, imgContent, R.drawable.placeholder, isCircle);
    }

    /**
     * Sets the bitmap directly, without the placeholder or circle flag of the loaders, and does
     * not switch content type, so call setContentType(TYPE_IMG) if the text is showing.
     */
    public void showImg(Bitmap bitmap) {
        imgContent.setImageBitmap(bitmap);
    }

    /**
     * Only changes the text; the label is visible only while the content type is TYPE_TEXT.
     */
    public void showTxt(String txt) {
        lblContent.setText(txt);
    }

    /**
     * Afterward exactly one of lblContent and imgContent is visible, e.g. TYPE_TEXT shows the
     * label and hides the image; lytContentTxt is not touched here.
     */
    public void setContentType(int contentType) {
        if (contentType == TYPE_IMG || contentType == TYPE_TEXT) {
            this.contentType = contentType;
            if (this.contentType == TYPE_IMG) {
                lblContent.setVisibility(GONE);
                imgContent.setVisibility(VISIBLE);
            } else if (this.contentType == TYPE_TEXT) {
                lblContent.setVisibility(VISIBLE);
                imgContent.setVisibility(GONE);
            }
        }
    }

    /**
     * Only TYPE_TOGGLE applies the selected stroke color and width to the button; every accepted
     * type then goes through setupBtn.
     */
    public void setType(int type) {
        if (type == TYPE_TOGGLE || type == TYPE_NORMAL || type == TYPE_BUTTON) {
            this.type = type;

            if (this.type == TYPE_NORMAL) {
                btnItem.setVisibility(GONE);
            } else if (this.type == TYPE_BUTTON) {
                btnItem.setVisibility(VISIBLE);
                btnItem.setType(CustomButton.TYPE_NORMAL);
            } else if (this.type == TYPE_TOGGLE) {
                btnItem.setVisibility(VISIBLE);
                btnItem.setType(CustomButton.TYPE_TOGGLE_STROKE);
                btnItem.setSelect_strokeColor(selectedBorderColor);
                btnItem.setStrokeWidth(selectedBorderWidth);
            }

            setupBtn();
        }
    }

    /**
     * Updates the field and both image views together so their borders keep matching.
     */
    public void setBorderColor(int color) {
        this.borderColor = color;
        imgBorder.setBorderColor(borderColor);
        imgContent.setBorderColor(borderColor);
    }

    public void setBorderWidth(int width) {
        this.borderWidth = width;
        imgBorder.setBorderWidth((float) borderWidth);
        imgContent.setBorderWidth((float) borderWidth);
    }

    /**
     * Only imgBorder is shown or hidden; imgContent keeps its own border width either way.
     */
    public void showBorder(boolean shouldShow) {
        this.shouldShowBorder = shouldShow;
        imgBorder.setVisibility(shouldShowBorder ? VISIBLE : GONE);
    }

    /**
     * TYPE_NORMAL installs no new listener here; the other two types each wrap btnItem clicks and
     * forward them to the listener field for that type.
     */
    void setupBtn() {
        if (type == TYPE_BUTTON) {
            btnItem.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
                @Override
                public void onClick(View v) {
                    if (clickListener != null)
                        clickListener.onClicked(ThumbLayout.this);
                }
            });
        } else if (type == TYPE_TOGGLE) {
            btnItem.setOnCustomBtnClickListener(new CustomButton.OnCustomBtnClickListener() {
                @Override
                public void onClick(View v) {
                    // The cast holds because this wrapper is only attached to btnItem.
                    CustomButton btn = (CustomButton) v;

                    // STATE_CLICKED means the toggle is selected.
                    if (selectClickListener != null)
                        selectClickListener.onSelected(ThumbLayout.this, (btn.getState() == CustomButton.STATE_CLICKED));
                }
            });
        }
    }

    /**
     * Ignored unless the cell is a toggle; true maps to STATE_CLICKED and false to STATE_NORMAL,
     * the same states the click wrapper reads back.
     */
    public void setToggleState(boolean selected) {
        if (type != TYPE_TOGGLE)
            return;

        btnItem.setState(selected ? CustomButton.STATE_CLICKED : CustomButton.STATE_NORMAL);
    }

    /**
     * Called with this cell when a TYPE_BUTTON cell is tapped.
     */
    public interface OnItemClickListener {
        void onClicked(ThumbLayout layout);
    }

    /**
     * Called on TYPE_TOGGLE taps; isSelected is true when the button reports STATE_CLICKED.
     */
    public interface OnSelectClickListener {
        void onSelected(ThumbLayout layout, boolean isSelected);
    }
}
