/*
 * Top navigation bar whose left button, right button, title and icon colors are set from XML
 * attributes. Construction reads the attributes into fields, and a bar created from code keeps the
 * defaults. It then inflates item_navi_bar, and setup() looks up the child views and applies those
 * fields. ResolutionUtility runs last over the finished hierarchy. After construction, the public
 * setters change the title and the right button's mode and text, and pass click listeners to the
 * inner CustomButtons.
 */
package com.zenvora.soop.controls.CustomLayout;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.Point;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenvora.soop.R;
import com.zenvora.soop.controls.CustomButton.CustomButton;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

import java.lang.annotation.Retention;
import java.lang.annotation.RetentionPolicy;

/**
 * NaviBarLayout.
 *
 */
public class NaviBarLayout extends RelativeLayout{

	/**
	 * setup() compares against these theme values, so they must match the integers that getInt
	 * reads from the nb_uiTheme attribute.
	 */
	public static final int THEME_LIGHT = 0;
	public static final int THEME_DARK = 1;

	@Retention(RetentionPolicy.SOURCE)
	public @interface THEME_TYPE{}

	/**
	 * Left button modes: none hides the whole left group; otherwise exactly one of the back or
	 * cross buttons is shown.
	 */
	public static final int LEFTBTN_TYPE_NONE = 0;
	public static final int LEFTBTN_TYPE_BACK = 1;
	public static final int LEFTBTN_TYPE_CROSS = 2;

	@Retention(RetentionPolicy.SOURCE)
	public @interface LEFTBTN_TYPE{}

	/**
	 * Right button modes, applied by setRightBtnType in the same pattern as the left ones.
	 */
	public static final int RIGHTBTN_TYPE_NONE = 0;
	public static final int RIGHTBTN_TYPE_MENU = 1;
	public static final int RIGHTBTN_TYPE_TEXT = 2;

	@Retention(RetentionPolicy.SOURCE)
	public @interface RIGHTBTN_TYPE{}

	int DEFAULT_THEME_TYPE = THEME_LIGHT;
	int DEFAULT_LEFTBTN_TYPE = LEFTBTN_TYPE_BACK;
	int DEFAULT_RIGHTBTN_TYPE = RIGHTBTN_TYPE_NONE;
	String DEFAULT_TITLE = "";
	int DEFAULT_TITLE_COLOR = Color.WHITE;
	/**
	 * These sizes are in pixels, because they serve as getDimension fallbacks and are applied with
	 * COMPLEX_UNIT_PX.
	 */
	int DEFAULT_TITLE_SIZE = 42;
	int DEFAULT_RIGHT_BTN_TEXT_COLOR = Color.WHITE;
	int DEFAULT_RIGHT_BTN_TEXT_SIZE = 38;

	/**
	 * Working values start as the defaults and are overwritten by initAttributes before setup()
	 * reads them.
	 */
	int themeType = DEFAULT_THEME_TYPE;
	int leftBtnType = DEFAULT_LEFTBTN_TYPE;
	int rightBtnType = DEFAULT_RIGHTBTN_TYPE;
	String title = DEFAULT_TITLE;
	int titleColor = DEFAULT_TITLE_COLOR;
	int titleSize = DEFAULT_TITLE_SIZE;
	int rightBtnTextColor = DEFAULT_RIGHT_BTN_TEXT_COLOR;
	int rightBtnTextSize = DEFAULT_RIGHT_BTN_TEXT_SIZE;

	Context context;

	LinearLayout lytBtnLeft;
	RelativeLayout lytBtnBack;
	CustomButton btnBack;
	ImageView imgBack;
	RelativeLayout lytBtnCross;
	CustomButton btnCross;
	ImageView imgCross;
	TextView lblTitle;
	LinearLayout lytBtnRight;
	RelativeLayout lytBtnMenu;
	CustomButton btnMenu;
	ImageView imgMenu;
	RelativeLayout lytBtnText;
	CustomButton btnText;
	TextView lblText;

	public NaviBarLayout(Context context){
		super(context);
		init(context, null);
	}

	public NaviBarLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public NaviBarLayout(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	private void init(Context context, AttributeSet attrs){

		this.context = context;

		// The single-argument constructor passes null, so a bar built in code keeps every default.
		if(attrs != null)
			initAttributes(context, attrs);

		//레이아웃을 이미 만들어져 있는 layout에 inflate해서 넣음

		inflate(context, R.layout.item_navi_bar, this);

		// Must run after both initAttributes and inflate, because it reads the attribute fields
		// and looks up views that exist only after inflation.
		setup();

		Point size = ResolutionUtility.getScreenSize(context);
		ResolutionUtility.instance.iterateChild(this, size.x, size.y);
	}

	private void initAttributes(Context context, AttributeSet attrs){

		// Attribute initialization
		final TypedArray a = Util.getTypedArray(context, attrs, R.styleable.NaviBarLayout);

		if (a != null) {
			try {
				themeType = a.getInt(R.styleable.NaviBarLayout_nb_uiTheme, DEFAULT_THEME_TYPE);
				leftBtnType = a.getInt(R.styleable.NaviBarLayout_nb_leftBtnType, DEFAULT_LEFTBTN_TYPE);
				rightBtnType = a.getInt(R.styleable.NaviBarLayout_nb_rightBtnType, DEFAULT_RIGHTBTN_TYPE);
				// This read has no fallback, so an unset nb_title replaces DEFAULT_TITLE with the
				// null that getString returns.
				title = a.getString(R.styleable.NaviBarLayout_nb_title);
				titleColor = a.getColor(R.styleable.NaviBarLayout_nb_titleColor, DEFAULT_TITLE_COLOR);
				// getDimension converts the XML unit to pixels and the cast truncates, so 14.7px
				// becomes 14.
				titleSize = (int) a.getDimension(R.styleable.NaviBarLayout_nb_titleSize, DEFAULT_TITLE_SIZE);
				rightBtnTextColor = a.getColor(R.styleable.NaviBarLayout_nb_rightBtnTextColor, DEFAULT_RIGHT_BTN_TEXT_COLOR);
				rightBtnTextSize = (int) a.getDimension(R.styleable.NaviBarLayout_nb_rightBtnTextSize, DEFAULT_RIGHT_BTN_TEXT_SIZE);
			}
			finally {
				// Recycled in finally so the TypedArray is returned even if a read throws.
				a.recycle();
			}
		}
	}

	/**
	 * Only true has an effect; passing false leaves the current gravity as it is.
	 */
	public void setLeftTitle(boolean isLeft) {

		if(isLeft){
			lblTitle.setGravity(Gravity.LEFT | Gravity.CENTER_VERTICAL);
		}
	}

	private void setup() {

		lytBtnLeft = (LinearLayout)findViewById(R.id.lyt_btn_left);
		lytBtnBack = (RelativeLayout)findViewById(R.id.lyt_btn_back);
		btnBack = (CustomButton)findViewById(R.id.btn_back);
		imgBack = (ImageView)findViewById(R.id.img_back);
		lytBtnCross = (RelativeLayout)findViewById(R.id.lyt_btn_cross);
		btnCross = (CustomButton)findViewById(R.id.btn_cross);
		imgCross = (ImageView)findViewById(R.id.img_cross);
		lblTitle = (TextView)findViewById(R.id.lbl_title);
		lytBtnRight = (LinearLayout)findViewById(R.id.lyt_btn_right);
		lytBtnMenu = (RelativeLayout)findViewById(R.id.lyt_btn_menu);
		btnMenu = (CustomButton)findViewById(R.id.btn_menu);
		imgMenu = (ImageView)findViewById(R.id.img_menu);
		lytBtnText = (RelativeLayout)findViewById(R.id.lyt_btn_text);
		btnText = (CustomButton)findViewById(R.id.btn_text);
		lblText = (TextView)findViewById(R.id.lbl_text);

		// The light theme uses white icons and the dark theme black ones; any other value keeps
		// the images set in the layout.
		if(themeType == THEME_LIGHT){
			imgBack.setImageResource(R.drawable.back_white);
			imgCross.setImageResource(R.drawable.cross_white);
			imgMenu.setImageResource(R.drawable.menu_white);
		}
		else if(themeType == THEME_DARK){
			imgBack.setImageResource(R.drawable.back_black);
			imgCross.setImageResource(R.drawable.cross_black);
			imgMenu.setImageResource(R.drawable.menu_black);
		}

		// An unknown value changes no visibility and leaves whatever item_navi_bar declares.
		if(leftBtnType == LEFTBTN_TYPE_NONE){
			lytBtnLeft.setVisibility(GONE);
		}
		else if(leftBtnType == LEFTBTN_TYPE_BACK){
			lytBtnLeft.setVisibility(VISIBLE);
			lytBtnBack.setVisibility(VISIBLE);
			lytBtnCross.setVisibility(GONE);
		}

		else if(leftBtnType == LEFTBTN_TYPE_CROSS){
			lytBtnLeft.setVisibility(VISIBLE);
			lytBtnBack.setVisibility(GONE);
			lytBtnCross.setVisibility(VISIBLE);
		}

		// Uses the public setter so the XML value and later runtime calls follow one code path.
		setRightBtnType(rightBtnType);

		lblTitle.setTextColor(titleColor);
		// COMPLEX_UNIT_PX is needed because titleSize is already in pixels; the default unit would
		// scale it a second time.
		lblTitle.setTextSize(TypedValue.COMPLEX_UNIT_PX, titleSize);

		lblText.setTextColor(rightBtnTextColor);
		lblText.setTextSize(TypedValue.COMPLEX_UNIT_PX, rightBtnTextSize);

		lblTitle.setText(title);
	}

	/**
	 * Stores the mode, then toggles the right group; a value outside the three constants is stored
	 * but changes no visibility.
	 */
	public void setRightBtnType(int rightBtnType) {

		this.rightBtnType = rightBtnType;

		if(this.rightBtnType == RIGHTBTN_TYPE_NONE){
			lytBtnRight.setVisibility(GONE);
		}
		else if(this.rightBtnType == RIGHTBTN_TYPE_MENU){
			lytBtnRight.setVisibility(VISIBLE);
			lytBtnMenu.setVisibility(VISIBLE);
			lytBtnText.setVisibility(GONE);
		}

		else if(this.rightBtnType == RIGHTBTN_TYPE_TEXT){
			lytBtnRight.setVisibility(VISIBLE);
			lytBtnMenu.setVisibility(GONE);
			lytBtnText.setVisibility(VISIBLE);
		}
	}

	/**
	 * Only updates the label, which is visible only while the mode is RIGHTBTN_TYPE_TEXT.
	 */
	public void setRightBtnText(String text){
		lblText.setText(text);
	}

	public void setTitle(String title){
		this.title = title;
		lblTitle.setText(this.title);
	}

	/**
	 * Listeners are attached to the inner buttons whether or not those buttons are currently
	 * shown.
	 */
	public void setOnBackClickListener(CustomButton.OnCustomBtnClickListener l){
		btnBack.setOnCustomBtnClickListener(l);
	}

	public void setOnCrossClickListener(CustomButton.OnCustomBtnClickListener l){
		btnCross.setOnCustomBtnClickListener(l);
	}

	public void setOnMenuClickListener(CustomButton.OnCustomBtnClickListener l){
		btnMenu.setOnCustomBtnClickListener(l);
	}

	public void setOnTxtBtnClickListener(CustomButton.OnCustomBtnClickListener l){
		btnText.setOnCustomBtnClickListener(l);
	}

	/**
	 * Affects only the text button, not the menu button.
	 */
	public void setRightBtnEnabled(boolean enabled){
		btnText.setEnabled(enabled);
	}
}
