/*
 * Holds a single horizontal LinearLayout, since a HorizontalScrollView takes only one direct
 * child, and fills it with one view per adapter position. The observer registered on the adapter
 * calls fill on any change. fill throws away every item view and asks the adapter for fresh ones,
 * passing no view to reuse.
 */
package com.zenvora.soop.controls.ListView;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;
import android.widget.LinearLayout;
import android.widget.ListAdapter;

/**
 * Horizontally scrolling row of the adapter's item views, rebuilt whenever the adapter's data
 * changes.
 */
public class HListView extends HorizontalScrollView {

    LinearLayout lytItems;
    ListAdapter adapter;

    DataSetObserver observer = new DataSetObserver() {
        @Override
        public void onChanged() {
            fill();
        }

        @Override
        public void onInvalidated() {
            fill();
        }
    };

    public HListView(Context context) {
        super(context);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public HListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    private void init(Context context) {
        lytItems = new LinearLayout(context);
        lytItems.setOrientation(LinearLayout.HORIZONTAL);
        // A WRAP_CONTENT width lets the row grow past the visible width so that it can scroll.
        addView(lytItems, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));
    }

    public void setAdapter(ListAdapter adapter) {
        // The previous adapter is unregistered so its changes no longer rebuild this row; passing
        // null leaves the row empty.
        if (this.adapter != null)
            this.adapter.unregisterDataSetObserver(observer);
        this.adapter = adapter;
        if (adapter != null)
            adapter.registerDataSetObserver(observer);
        fill();
    }

    void fill() {
        lytItems.removeAllViews();
        if (adapter == null)
            return;
        for (int i = 0; i < adapter.getCount(); i++) {
            lytItems.addView(adapter.getView(i, null, lytItems));
        }
    }
}
