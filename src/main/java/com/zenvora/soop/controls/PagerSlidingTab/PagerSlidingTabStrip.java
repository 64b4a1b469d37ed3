/*
 * setViewPager installs this strip's own page listener and builds one tab per adapter page; the
 * adapter must implement CustomTabProvider, because the tab views are taken from it by a cast. Two
 * positions are tracked separately. currentPosition and currentOffset follow the live scroll and
 * place the indicator. selectedPosition follows the selected page and decides which tab gets
 * tabSelected. Every pager callback updates this state first, then forwards to
 * delegatePageListener if one is set.
 */
package com.zenvora.soop.controls.PagerSlidingTab;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.utils.Util;

/**
 * Row of equal-width tabs over a ViewPager. A tab tap selects its page, an indicator under the
 * selected tab follows the paging, and an underline runs along the bottom. Page-change callbacks of
 * the pager are taken over here and passed on to the listener set with setOnPageChangeListener.
 */
public class PagerSlidingTabStrip extends LinearLayout {

    /**
     * Implemented by the pager adapter to supply the tab views. The page title is put in the tab's
     * R.id.psts_tab_title text view, coloured by its selected state.
     */
    public interface CustomTabProvider {
        View getCustomTabView(ViewGroup parent, int position);

        void tabSelected(View tab);

        void tabUnselected(View tab);
    }

    ViewPager pager;
    ViewPager.OnPageChangeListener delegatePageListener;

    int currentPosition = 0;
    float currentOffset = 0f;
    int selectedPosition = 0;

    int textColor = Color.BLACK;
    int unselectTextColor = Color.GRAY;
    int indicatorHeight;
    int underlineHeight;

    Paint indicatorPaint = new Paint();
    Paint underlinePaint = new Paint();

    public PagerSlidingTabStrip(Context context) {
        super(context);
        init(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public PagerSlidingTabStrip(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        setOrientation(HORIZONTAL);
        // LinearLayout skips onDraw when it has no background; without this call the underline and
        // indicator would not be drawn.
        setWillNotDraw(false);
        indicatorHeight = Util.getDipToPx(context, 3);
        underlineHeight = Util.getDipToPx(context, 1);
        // Default colours are a mid-grey indicator and a translucent black underline, both
        // changeable through the setters.
        indicatorPaint.setColor(0xff666666);
        underlinePaint.setColor(0x1a000000);
    }

    /**
     * Call this only after the pager has its adapter: notifyDataSetChanged reads
     * pager.getAdapter() and its count straight away.
     */
    public void setViewPager(ViewPager pager) {
        this.pager = pager;
        pager.setOnPageChangeListener(new PageListener());
        currentPosition = selectedPosition = pager.getCurrentItem();
        currentOffset = 0f;
        notifyDataSetChanged();
    }

    void notifyDataSetChanged() {
        // Tabs are rebuilt from scratch, so any state set on the old tab views is lost;
        // updateTabStyles then reapplies the colours and selection.
        removeAllViews();
        final PagerAdapter adapter = pager.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            View tab = ((CustomTabProvider) adapter).getCustomTabView(this, i);
            TextView title = (TextView) tab.findViewById(R.id.psts_tab_title);
            if (title != null)
                title.setText(adapter.getPageTitle(i));

            final int position = i;
            tab.setFocusable(true);
            tab.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    pager.setCurrentItem(position);
                }
            });
            // A width of 0 with weight 1 splits the strip's width equally among the tabs.
            addView(tab, new LayoutParams(0, ViewGroup.LayoutParams.MATCH_PARENT, 1.0f));
        }
        updateTabStyles();
    }

    void updateTabStyles() {
        // The setters may run before setViewPager; the colour is kept and applied once tabs exist.
        if (pager == null)
            return;
        CustomTabProvider provider = (CustomTabProvider) pager.getAdapter();
        // The title colour follows the view's selected state: textColor when selected,
        // unselectTextColor otherwise. This class never calls setSelected, so that state is left
        // to the provider's hooks.
        ColorStateList colors = new ColorStateList(
                new int[][]{new int[]{android.R.attr.state_selected}, new int[]{}},
                new int[]{textColor, unselectTextColor});
        for (int i = 0; i < getChildCount(); i++) {
            View tab = getChildAt(i);
            TextView title = (TextView) tab.findViewById(R.id.psts_tab_title);
            if (title != null)
                title.setTextColor(colors);
            if (i == selectedPosition)
                provider.tabSelected(tab);
            else
                provider.tabUnselected(tab);
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int height = getHeight();
        // The underline is drawn first, so the indicator covers its bottom pixels under the
        // current tab.
        canvas.drawRect(0, height - underlineHeight, getWidth(), height, underlinePaint);

        if (getChildCount() == 0)
            return;
        // Clamped so that a position past the last tab draws under the last tab; with 3 tabs,
        // position 3 uses tab 2.
        View tab = getChildAt(Math.min(currentPosition, getChildCount() - 1));
        float left = tab.getLeft();
        float right = tab.getRight();
        // Mid-scroll the bar slides toward the next tab. With tab 0 at 0–100, tab 1 at 100–200 and
        // an offset of 0.25, it spans 25 to 125. The last tab has no next tab, so no blending
        // happens there.
        if (currentOffset > 0f && currentPosition < getChildCount() - 1) {
            View next = getChildAt(currentPosition + 1);
            left += (next.getLeft() - left) * currentOffset;
            right += (next.getRight() - right) * currentOffset;
        }
        canvas.drawRect(left, height - indicatorHeight, right, height, indicatorPaint);
    }

    public void setOnPageChangeListener(ViewPager.OnPageChangeListener listener) {
        delegatePageListener = listener;
    }

    public void setTextColor(int color) {
        textColor = color;
        updateTabStyles();
    }

    public void setUnselectTextColor(int color) {
        unselectTextColor = color;
        updateTabStyles();
    }

    public void setIndicatorColor(int color) {
        indicatorPaint.setColor(color);
        invalidate();
    }

    public void setUnderlineColor(int color) {
        underlinePaint.setColor(color);
        invalidate();
    }

    /**
     * Takes pixels, unlike the default from init, which is converted from dp.
     */
    public void setIndicatorHeight(int height) {
        indicatorHeight = height;
        invalidate();
    }

    private class PageListener implements ViewPager.OnPageChangeListener {

        @Override
        public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
            currentPosition = position;
            currentOffset = positionOffset;
            invalidate();
            if (delegatePageListener != null)
                delegatePageListener.onPageScrolled(position, positionOffset, positionOffsetPixels);
        }

        @Override
        public void onPageSelected(int position) {
            selectedPosition = position;
            // During a drag currentPosition stays with onPageScrolled; it jumps here only when no
            // scroll offset is pending.
            if (currentOffset == 0f)
                currentPosition = position;
            updateTabStyles();
            invalidate();
            if (delegatePageListener != null)
                delegatePageListener.onPageSelected(position);
        }

        @Override
        public void onPageScrollStateChanged(int state) {
            if (state == ViewPager.SCROLL_STATE_IDLE) {
                // When scrolling stops, the indicator snaps to the pager's current page and any
                // leftover offset is cleared.
                currentPosition = pager.getCurrentItem();
                currentOffset = 0f;
                invalidate();
            }
            if (delegatePageListener != null)
                delegatePageListener.onPageScrollStateChanged(state);
        }
    }
}
