/*
 * Displays one tag string in a label inflated from item_tag_view. Views are normally made through
 * Builder, which creates the layout, gives it wrap-content size and applies the stored text. An
 * empty text hides the view. When the context is a SuperActivity, setup passes the inflated layout
 * to Util.reviseLayout once.
 */
package com.zenvora.soop.controls.CustomLayout.Tag;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.utils.Util;

public class TagViewLayout extends RelativeLayout {
    Context context;
    TextView lblTag;

    // ================================================================================
    // region Constructor
    public TagViewLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TagViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TagViewLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attributeSet) {
        this.context = context;

        if (attributeSet != null) {
            initAttributes(context, attributeSet);
        }

        initContent(this);
    }
    //endregion

    // ================================================================================
    // region Initialize
    private void initContent(ViewGroup root) {
        if (root == null) return;
        // Removes any existing children without requesting a layout pass before inflating, so the
        // content is not added twice.
        root.removeAllViewsInLayout();

        LayoutInflater.from(context).inflate(R.layout.item_tag_view, root);

        setup();
    }

    private void setup() {
        lblTag = (TextView) findViewById(R.id.lbl_tag);

        // For any other context, reviseLayout is skipped.
        if(context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }
    }

    private void updateContent(String tag) {
        // A null tag leaves the visibility and text unchanged. An empty string hides the view with
        // GONE so it takes no space, and any other text shows it.
        if (tag == null) return;

        if(tag.isEmpty()) {
            setVisibility(GONE);
        } else {
            setVisibility(VISIBLE);
        }

        lblTag.setText(tag);
    }

    private void initAttributes(Context context, AttributeSet attributeSet) {
    }
    // endregion

    // ================================================================================
    // region Builder
    public static class Builder {
        SuperActivity contextActivity;
        /**
         * Defaults to empty, so calling create() without setTag returns a GONE view.
         */
        String tag = "";

        public Builder(SuperActivity context) {
            this.contextActivity = context;
        }

        public TagViewLayout create() {
            // Built with the activity as its context, so setup always applies reviseLayout to
            // views made here.
            TagViewLayout view = new TagViewLayout(contextActivity);

            view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));

            view.updateContent(tag);

            return view;
        }

        /**
         * Despite the name, this does not call View.setTag; it only stores the text for create().
         * For example, new Builder(activity).setTag(text).create() gives a visible label when text
         * is non-empty.
         */
        public Builder setTag(String tagText) {
            this.tag = tagText;
            return this;
        }
    }
    // endregion
}
