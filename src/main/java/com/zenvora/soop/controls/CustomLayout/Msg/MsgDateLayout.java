/*
 * Shows a single date label, inflated from item_msg_date, for use as a separator between messages.
 * Construction inflates the layout and binds the label, and updateContent then sets its text. The
 * Builder does both steps at once and also gives the view full-width, wrap-height layout params.
 */
package com.zenvora.soop.controls.CustomLayout.Msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.ViewGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.utils.Util;

public class MsgDateLayout extends RelativeLayout {
    Context context;
    TextView lblDate;

    public MsgDateLayout(Context context) {
        super(context);
        init(context, null);
    }

    public MsgDateLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public MsgDateLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) {
            initAttributes(context, attrs);
        }
        initContent(this);
    }

    private void initContent(ViewGroup viewGroup) {
        if (viewGroup == null) {
            return ;
        }
        // Clears existing children first so that a repeated inflation does not add a second label.
        viewGroup.removeAllViewsInLayout();
        LayoutInflater.from(context).inflate(R.layout.item_msg_date, viewGroup);
        setup();
    }

    private void setup() {
        lblDate = findViewById(R.id.lbl_date);

        // Layout revision needs a SuperActivity. Any other context keeps the inflated sizes.
        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }
    }

    public void updateContent(String date) {
        // A null date is ignored, so the label keeps whatever text it had.
        if (date == null){
            return ;
        }
        lblDate.setText(date);
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    public static class Builder {
        SuperActivity contextActivity;

        String date = "";

        public Builder(SuperActivity contextActivity) {
            this.contextActivity = contextActivity;
        }

        public MsgDateLayout create() {
            MsgDateLayout msgDateLayout = new MsgDateLayout(contextActivity);
            // A view built in code has no layout params yet. This gives it full width and content
            // height before it is added to a parent.
            msgDateLayout.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            msgDateLayout.updateContent(date);
            return msgDateLayout;
        }

        public Builder setDate(String date){
            this.date = date;
            return this;
        }
    }
}
