/*
 * Scales a view tree designed for a 1080x1920 pixel base so that it fits another resolution.
 * iterateChild sets the scale ratios from the given size and then walks the tree depth first,
 * calling updateLayout on every child before its parent. The first time updateLayout sees a view,
 * it stores the view's original pixel values as string tags on it. On later passes it scales from
 * those tags, so running it again does not compound the scaling. The ratios are instance state on
 * the shared singleton, so setResolution must run before any layout pass that relies on them.
 */
package com.zenvora.soop.utils;

import android.content.Context;
import android.graphics.Point;
import android.os.Build;
import android.util.TypedValue;
import android.view.Display;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.TextView;

import com.zenvora.soop.R;

/**
 * 해상도 변경 유틸리티
 */

public class ResolutionUtility {
    /**
     * Every caller that uses this instance shares the ratios set by the most recent setResolution
     * call.
     */
    public static ResolutionUtility instance = new ResolutionUtility();

    /**
     * Base design size in pixels for a portrait screen; the ratios are measured against these
     * values.
     */
    private static final int BASE_HEIGHT = 1920;
    private static final int BASE_WIDTH =  1080;

    /**
     * Horizontal and vertical ratios of the target size to the base size; at 1.0 a pass leaves
     * sizes unchanged apart from rounding.
     */
    private float xDirRate = 1.0f;
    private float yDirRate = 1.0f;
    /**
     * The smaller of the two ratios, used for font sizes and for views flagged to keep their
     * aspect ratio, so scaled content never overflows either axis.
     */
    private float suitableRate = 1.0f;

    private int m_nWidth =  BASE_WIDTH;
    private int m_nHeight = BASE_HEIGHT;
    /**
     * Sizes of 5 or less are left alone; this also skips the negative MATCH_PARENT and
     * WRAP_CONTENT constants.
     */
    private static final int AFFECT_MIN_LIMIT = 5;


    /**
     * 하위의 위젯의 크기와 폰트 크기를 변경한다.
     *
     * @param root_view 크기를 맞출 레이아웃
     * @param width 기준의 가로 사이즈
     * @param height 기준의 세로 사이즈
     *
     */
    public void iterateChild(View root_view, int width, int height)
    {
        // 기준 해상도 설정
        if (width > 0 && height > 0) {
            // Ratios are reset only when both sizes are positive; recursive calls pass -1, so the
            // children reuse the ratios set at the root. Because 3 is subtracted, a target of
            // 1083x1923 gives ratios of exactly 1.0.
            setResolution(width - 3, height - 3);
        }

        // ViewGroup이면 자식 뷰들을 재귀적으로 처리한다
        if ( root_view instanceof  ViewGroup ) {
            ViewGroup vg = (ViewGroup)root_view;
            final int nCount = vg.getChildCount();
            for (int i = 0; i < nCount; i++) {
                View childView = vg.getChildAt(i);
                // Children are scaled before their parent, and the parent is updated last in
                // updateLayout below.
                iterateChild(childView, -1, -1);
            }
        }

        // 크기 및 폰트 사이즈 변경
        updateLayout(root_view);
    }



    // ===========================================================
	// Methods
	// ===========================================================

    public void setResolution(int nWidth, int nHeight) {
        m_nWidth = nWidth;
        m_nHeight = nHeight;
        // Example: 720x1280 gives 0.6667 on both axes, while 1080x2340 gives x 1.0, y 1.21875 and
        // a suitable rate of 1.0.
        xDirRate = m_nWidth / (float)BASE_WIDTH;
        yDirRate = m_nHeight / (float)BASE_HEIGHT;
        suitableRate = Math.min(xDirRate, yDirRate);
    }

    public float getXPro() {
        return xDirRate;
    }

    public float getYPro() {
        return yDirRate;
    }

    public float getPro() {
        return suitableRate;
    }

    /**
     * Views without layout params are skipped entirely, including their padding and font size.
     */
    private void updateLayout(View v) {
        if ( v  == null)
            return;

        ViewGroup.LayoutParams lp = v.getLayoutParams();
        if ( lp == null)
            return;


        // ###################################################################################
        // ######	크기 변경
        // ###################################################################################
        int nTempWidth = -1, nTempHeight=-1, nTempMinWidth = -1, nTempMinHeight=-1, nTempMaxWidth = -1, nTempMaxHeight = -1;
        // Each read returns -1 when the tag is absent; these values are replaced below by the live
        // values when no tag exists yet.
        nTempWidth = getIntValueFromTag(v, R.string.TAG_KEY_WIDTH);
        nTempHeight = getIntValueFromTag(v, R.string.TAG_KEY_HEIGHT);
        nTempMinWidth = getIntValueFromTag(v, R.string.TAG_KEY_MINWIDTH);
        nTempMinHeight = getIntValueFromTag(v, R.string.TAG_KEY_MINHEIGHT);

        boolean bHaveWidthTag = isExistTag(v, R.string.TAG_KEY_WIDTH);
        boolean bHaveHeightTag = isExistTag(v, R.string.TAG_KEY_HEIGHT);
        boolean bHaveMinWidthTag = isExistTag(v, R.string.TAG_KEY_MINWIDTH);
        boolean bHaveMinHeightTag = isExistTag(v, R.string.TAG_KEY_MINHEIGHT);

        // padding 정보 구한다.
        boolean bHavePaddingLeftTag = isExistTag(v, R.string.TAG_KEY_PADDINGLEFT);
        boolean bHavePaddingTopTag = isExistTag(v, R.string.TAG_KEY_PADDINGTOP);
        boolean bHavePaddingRightTag = isExistTag(v, R.string.TAG_KEY_PADDINGRIGHT);
        boolean bHavePaddingBottomTag = isExistTag(v, R.string.TAG_KEY_PADDINGBOTTOM);

        // margin 정보 구한다.
        boolean bHaveMarginLeftTag = isExistTag(v, R.string.TAG_KEY_MARGINLEFT);
        boolean bHaveMarginTopTag = isExistTag(v, R.string.TAG_KEY_MARGINTOP);
        boolean bHaveMarginRightTag = isExistTag(v, R.string.TAG_KEY_MARGINRIGHT);
        boolean bHaveMarginBottomTag = isExistTag(v, R.string.TAG_KEY_MARGINBOTTOM);

        // The aspect flag is on only when its tag parses to 1; both axes then use suitableRate
        // instead of their own ratio.
        boolean bShouldAspectRatio = (getIntValueFromTag(v, R.string.TAG_KEY_SHOULD_ASPECT_RATIO) == 1) ? true : false;
        boolean bHaveMaxWidthTag = isExistTag(v, R.string.TAG_KEY_MAXWIDTH);
        boolean bHaveMaxHeightTag = isExistTag(v, R.string.TAG_KEY_MAXHEIGHT);
        nTempMaxWidth = getIntValueFromTag(v, R.string.TAG_KEY_MAXWIDTH);
        nTempMaxHeight = getIntValueFromTag(v, R.string.TAG_KEY_MAXHEIGHT);


        // The check uses the current, possibly already scaled, width, while the base value comes
        // from the stored tag once one exists.
        if (lp.width > AFFECT_MIN_LIMIT) {
            if (!bHaveWidthTag) {
                nTempWidth = lp.width;
            }
            if (!bHaveWidthTag) {
                v.setTag(R.string.TAG_KEY_WIDTH, lp.width + "");
            }
            // Adding 0.50001 rounds to the nearest pixel, and the result is at least 1. Example:
            // 301 * 0.6667 = 200.68, plus 0.5 gives 201.
            lp.width = Math.max(1, (int) (nTempWidth * (bShouldAspectRatio ? suitableRate : xDirRate) + 0.50001));
            v.setLayoutParams(lp);
        }
        if (lp.height > AFFECT_MIN_LIMIT) {
            if (!bHaveHeightTag) {
                nTempHeight = lp.height;
            }
            if (!bHaveHeightTag) {
                v.setTag(R.string.TAG_KEY_HEIGHT, lp.height + "");
            }
            lp.height = Math.max(1, (int) (nTempHeight * (bShouldAspectRatio ? suitableRate : yDirRate) + 0.50001));
            v.setLayoutParams(lp);
        }
        // getMinimumWidth and getMinimumHeight need API 16. Unlike width and height, these results
        // are not clamped to at least 1.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            if (v.getMinimumWidth() > AFFECT_MIN_LIMIT) {
                if (!bHaveMinWidthTag) {
                    nTempMinWidth = v.getMinimumWidth();
                }
                if (!bHaveMinWidthTag) {
                    v.setTag(R.string.TAG_KEY_MINWIDTH, v.getMinimumWidth() + "");
                }
                v.setMinimumWidth((int) (nTempMinWidth * (bShouldAspectRatio ? suitableRate : xDirRate) + 0.50001));
            }
            if (v.getMinimumHeight() > AFFECT_MIN_LIMIT) {
                if (!bHaveMinHeightTag) {
                    nTempMinHeight = v.getMinimumHeight();
                }
                if (!bHaveMinHeightTag) {
                    v.setTag(R.string.TAG_KEY_MINHEIGHT, v.getMinimumHeight() + "");
                }
                v.setMinimumHeight((int) (nTempMinHeight * (bShouldAspectRatio ? suitableRate : yDirRate) + 0.50001));
            }
        }

        // ###################################################################################
        // ######	Padding Update
        // ###################################################################################
        if (!bHavePaddingLeftTag) {
            // Padding tags are stored even when the value is zero, so every view gets a base value
            // on its first pass.
            v.setTag(R.string.TAG_KEY_PADDINGLEFT, v.getPaddingLeft() + "");
        }
        if (!bHavePaddingTopTag) {
            v.setTag(R.string.TAG_KEY_PADDINGTOP, v.getPaddingTop() + "");
        }
        if (!bHavePaddingRightTag) {
            v.setTag(R.string.TAG_KEY_PADDINGRIGHT, v.getPaddingRight() + "");
        }
        if (!bHavePaddingBottomTag) {
            v.setTag(R.string.TAG_KEY_PADDINGBOTTOM, v.getPaddingBottom() + "");
        }

        int nTempPaddingLeft = getIntValueFromTag(v, R.string.TAG_KEY_PADDINGLEFT);
        int nTempPaddingTop = getIntValueFromTag(v, R.string.TAG_KEY_PADDINGTOP);
        int nTempPaddingRight = getIntValueFromTag(v, R.string.TAG_KEY_PADDINGRIGHT);
        int nTempPaddingBottom = getIntValueFromTag(v, R.string.TAG_KEY_PADDINGBOTTOM);
        // Padding is truncated rather than rounded, and it always uses the per-axis ratios, even
        // when the aspect flag is set.
        v.setPadding((int) (nTempPaddingLeft *  xDirRate), (int)(nTempPaddingTop * yDirRate), (int)(nTempPaddingRight *  xDirRate), (int) (nTempPaddingBottom * yDirRate));


        // Margin
        if (lp instanceof ViewGroup.MarginLayoutParams) {
            ViewGroup.MarginLayoutParams mlp = (ViewGroup.MarginLayoutParams)lp;

            if (!bHaveMarginLeftTag) {
                v.setTag(R.string.TAG_KEY_MARGINLEFT, mlp.leftMargin + "");
            }
            if (!bHaveMarginTopTag) {
                v.setTag(R.string.TAG_KEY_MARGINTOP, mlp.topMargin + "");
            }
            if (!bHaveMarginRightTag) {
                v.setTag(R.string.TAG_KEY_MARGINRIGHT, mlp.rightMargin + "");
            }
            if (!bHaveMarginBottomTag) {
                v.setTag(R.string.TAG_KEY_MARGINBOTTOM, mlp.bottomMargin + "");
            }

            int nTempMarginLeft = getIntValueFromTag(v, R.string.TAG_KEY_MARGINLEFT);
            int nTempMarginTop = getIntValueFromTag(v, R.string.TAG_KEY_MARGINTOP);
            int nTempMarginRight = getIntValueFromTag(v, R.string.TAG_KEY_MARGINRIGHT);
            int nTempMarginBottom = getIntValueFromTag(v, R.string.TAG_KEY_MARGINBOTTOM);

            mlp.leftMargin   = (int) (nTempMarginLeft * xDirRate + 0.50001);
            mlp.rightMargin   = (int) (nTempMarginRight * xDirRate + 0.50001);
            mlp.topMargin   = (int) (nTempMarginTop * yDirRate + 0.50001);
            mlp.bottomMargin   = (int) (nTempMarginBottom * yDirRate + 0.50001);

            v.setLayoutParams(mlp);
        }

        if (v instanceof TextView) {
            TextView tv = (TextView)v;

            // textSize 변경
            float fTempFontSize = getFloatValueFromTag( v, R.string.TAG_KEY_FONTSIZE);
            if (fTempFontSize < 0) {
                fTempFontSize = tv.getTextSize();
                v.setTag(R.string.TAG_KEY_FONTSIZE, fTempFontSize + "");
            }
            // 변경 전달
            tv.setTextSize(TypedValue.COMPLEX_UNIT_PX, fTempFontSize*suitableRate);


            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
                // maxWidth 변경
                if (tv.getMaxWidth() > AFFECT_MIN_LIMIT) {
                    if (!bHaveMaxWidthTag) {
                        nTempMaxWidth = tv.getMaxWidth();
                    }
                    if (!bHaveMaxWidthTag) {
                        v.setTag(R.string.TAG_KEY_MAXWIDTH, tv.getMaxWidth() + "");
                    }
                    // The max width follows the same tag-then-scale pattern as the other sizes,
                    // but without a minimum clamp.
                    tv.setMaxWidth((int) (nTempMaxWidth * (bShouldAspectRatio ? suitableRate : xDirRate) + 0.50001));

                }


                // maxHeight 변경
                if (tv.getMaxHeight() > AFFECT_MIN_LIMIT) {
                    if (!bHaveMaxHeightTag) {
                        nTempMaxHeight = tv.getMaxHeight();
                    }
                    if (!bHaveMaxHeightTag) {
                        v.setTag(R.string.TAG_KEY_MAXHEIGHT, tv.getMaxHeight() + "");
                    }
                    // The max height is scaled from its stored base by the vertical ratio, or by
                    // suitableRate when the aspect flag is set.
                    tv.setMaxHeight((int) (nTempMaxHeight * (bShouldAspectRatio ? suitableRate : yDirRate) + 0.50001));

                }

            }
        }

    }

    /**
     * Checks presence only; any non-null tag counts, whether or not it parses.
     */
    public static boolean isExistTag(View v, int nStringResID) {
        Object tag = v.getTag(nStringResID);
        return (tag != null);
    }

    /**
     * The tag is parsed as a double and then truncated, so "200.0" reads as 200. A missing tag
     * returns -1. A tag that is not a String, or cannot be parsed, prints a stack trace and also
     * returns -1.
     */
    public static int getIntValueFromTag(View v, int nStringResID) {
        int nValue = -1;
        Object tag = v.getTag(nStringResID);
        if (tag != null) {
            try {
                nValue = (int)Double.parseDouble((String)tag);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return nValue;
    }

    /**
     * As the int version, but keeps the fraction; callers treat a negative result as "no tag
     * stored yet".
     */
    public static float getFloatValueFromTag(View v, int nStringResID) {
        float fValue = -1f;
        Object tag = v.getTag(nStringResID);
        if (tag != null) {
            try {
                fValue = (float)Double.parseDouble((String)tag);
            }catch(Exception e) {
                e.printStackTrace();
            }
        }
        return fValue;
    }

    /**
     * On HONEYCOMB_MR2 or newer, as reported by SysDevUtility.getSystemVersion, the size comes
     * from getSize. Older versions fall back to getWidth and getHeight.
     */
    public static Point getScreenSize(Context context) {
        Point ptSize = new Point(0, 0);
        WindowManager wm = (WindowManager)context.getSystemService(Context.WINDOW_SERVICE);
        Display display = wm.getDefaultDisplay();

        if (SysDevUtility.getSystemVersion(context) >= Build.VERSION_CODES.HONEYCOMB_MR2) {
            display.getSize(ptSize);
        } else {
            ptSize = new Point(display.getWidth(), display.getHeight());
        }

        return ptSize;
    }

    /**
     * Exposes the base design size so callers can compute ratios in the same terms.
     */
    public static int getBaseHeight() {
        return BASE_HEIGHT;
    }

    public static int getBaseWidth() {
        return BASE_WIDTH;
    }
}
