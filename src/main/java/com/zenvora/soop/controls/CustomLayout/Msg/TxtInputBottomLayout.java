/*
 * Provides a bottom text-entry bar with an input field and a send button, inflated from
 * item_txt_input_bottom. Construction inflates the layout and binds both views before any public
 * method can run. The public methods then read or set the input text and hint, enable or disable
 * the send button, and hand a click listener straight to that button.
 */
package com.zenvora.soop.controls.CustomLayout.Msg;

import android.content.Context;
import android.util.AttributeSet;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.LinearLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.activities.SuperActivity;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.Util;

public class TxtInputBottomLayout extends LinearLayout {
    Context context;
    EditText txtInput;
    CustomButton btnSend;

    public TxtInputBottomLayout(Context context) {
        super(context);
        init(context, null);
    }

    public TxtInputBottomLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context, attrs);
    }

    public TxtInputBottomLayout(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context, attrs);
    }

    private void init(Context context, AttributeSet attrs) {
        this.context = context;

        if (attrs != null) {
            initAttributes(context, attrs);
        }

        // Gives the bar wrap-content params in both directions, so it has params even when it is
        // built in code.
        setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        inflate(context, R.layout.item_txt_input_bottom, this);
        // setup must follow inflate, because the views it looks up exist only after inflation.
        // reviseLayout then runs on the bound hierarchy.
        setup();

        if (context instanceof SuperActivity) {
            Util.reviseLayout(this, (SuperActivity) context);
        }
    }

    private void initAttributes(Context context, AttributeSet attrs) {
    }

    void setup() {
        txtInput = findViewById(R.id.txt_input);
        btnSend = findViewById(R.id.btn_send);
    }

    public void setOnSendClickListener(CustomButton.OnCustomBtnClickListener listener){
        btnSend.setOnCustomBtnClickListener(listener);
    }

    public String getContent() {
        // Returns the current text as a String; an empty field gives an empty string.
        return txtInput.getText().toString();
    }

    public void setContent(String content){
        txtInput.setText(content);
    }

    public void setBtnSendEnabled(boolean enable){
        btnSend.setEnabled(enable);
    }

    public void setHintText(String hintText){
        // Does nothing if the input view was not found.
        if (txtInput != null){
            txtInput.setHint(hintText);
        }
    }
}
