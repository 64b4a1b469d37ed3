/*
 * Overlay panel that inflates item_mask into itself, starts hidden, and shows one line of text on
 * demand. show() writes the text into the inflated label and makes the panel visible, while hide()
 * only sets it GONE and leaves the last text in place.
 */
package com.zenvora.soop.controls.CustomLayout;

import android.content.Context;
import android.graphics.Point;
import android.util.AttributeSet;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.utils.ResolutionUtility;

public class MaskLayout extends RelativeLayout {

	TextView lblMask;

	Context context;

	public MaskLayout(Context context){
		super(context);
		init(context, null);
	}

	public MaskLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public MaskLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){

		this.context = context;

		//레이아웃을 이미 만들어져 있는 layout에 inflate해서 넣음
		inflate(context, R.layout.item_mask, this);

		Point size = ResolutionUtility.getScreenSize(context);
		ResolutionUtility.instance.iterateChild(this, size.x, size.y);

		lblMask = (TextView)findViewById(R.id.lbl_mask);

		// Hidden from construction, so the mask appears only after show() is called.
		setVisibility(GONE);
	}

	public void show(String text){
		lblMask.setText(text);
		setVisibility(VISIBLE);
	}

	public void hide(){
		setVisibility(GONE);
	}
}
