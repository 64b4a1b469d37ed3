/*
 * Circular image with a shadow drawn behind it. It inflates item_circle_img_shadow and fills a
 * RoundedImageView with a drawable resource or with a url or file loaded by Picasso. Attributes
 * supply the starting image and the border width before inflation, and setup() then applies them
 * to the inflated views. Each measure pass rebuilds the OvalShadowDrawable from the offered size,
 * so the shadow follows the view's current dimensions.
 */
package com.zenvora.soop.controls.CustomLayout;

import android.content.Context;
import android.content.res.ColorStateList;
import android.content.res.TypedArray;
import android.graphics.Point;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.makeramen.roundedimageview.RoundedImageView;
import com.zenvora.soop.R;
import com.zenvora.soop.drawable.OvalShadowDrawable;
import com.zenvora.soop.utils.BitmapUtility;
import com.zenvora.soop.utils.ResolutionUtility;
import com.zenvora.soop.utils.Util;

import java.io.File;

/**
 * border가 있는 Circular Image를 표시하는 View.
 * 
 */
public class ShadowCircleImg extends RelativeLayout {
	
	private int DEFAULT_BORDER_WIDTH_DP = 2;
	private static final int shadow_size = 30;
	/**
	 * Padding is in pixels, as setPadding expects.
	 */
	private static final int img_padding = 10;

	Context context;
	
	RoundedImageView imgContent;
	ImageView imgShadow;
	int resource_id = R.drawable.user_profile_placeholder;
	float borderWidth = DEFAULT_BORDER_WIDTH_DP;
	
	OvalShadowDrawable shadowDrawable; 
	

	public ShadowCircleImg(Context context){
		super(context);
		init(context, null);
	}

	public ShadowCircleImg(Context context, AttributeSet attrs) {
		super(context, attrs);
		init(context, attrs);
	}

	public ShadowCircleImg(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		init(context, attrs);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {

		// The size offered by this pass, not the previous pass's measured size (0 on the first).
		int width = View.MeasureSpec.getSize(widthMeasureSpec);
		int height = View.MeasureSpec.getSize(heightMeasureSpec);

		// The circle fits the smaller side: an offer of 300 by 200 gives a diameter of 200 and a
		// radius of 100.
		int circle_diameter = Math.min(width, height);

		// A new drawable is created on each measure pass, so the shadow matches the latest size.
		shadowDrawable = new OvalShadowDrawable(circle_diameter/2, createColors(), shadow_size, 0, 16);

		if (imgShadow != null) {
			imgShadow.setImageDrawable(shadowDrawable);
		}

		if (imgContent != null) {
			// From the first measure on, the top padding is 0 while the sides and bottom keep
			// img_padding; this replaces the uniform padding set in setup().
			imgContent.setPadding(img_padding, 0, img_padding, img_padding);
		}

		// Called last so the parent measures its children with the padding just set.
		super.onMeasure(widthMeasureSpec, heightMeasureSpec);
	}

	private void init(Context context, AttributeSet attrs){

		this.context = context;
		//가로세로 비율을 유지하도록 tag를 넣음
		this.setTag(R.string.TAG_KEY_SHOULD_ASPECT_RATIO, "1");

		if(attrs != null)
			initAttributes(context, attrs);

		

		//레이아웃을 이미 만들어져 있는 layout에 inflate해서 넣음
		inflate(context, R.layout.item_circle_img_shadow, this);

		//상위 parent에 view add된 후 size를 측정할 수 있어서, child view를 여기서 resizing 하면 됨
		Point size = ResolutionUtility.getScreenSize(context);
		ResolutionUtility.instance.iterateChild(this, size.x, size.y);

		// Runs after inflation because it looks up views from item_circle_img_shadow.
		setup();
	}

	private void initAttributes(Context context, AttributeSet attrs){

		// Attribute initialization
		final TypedArray a = Util.getTypedArray(context, attrs, R.styleable.ShadowCircleImg);

		if (a != null) {
			try {
				// Falls back to the placeholder when sci_src is absent.
				resource_id = a.getResourceId(R.styleable.ShadowCircleImg_sci_src, R.drawable.user_profile_placeholder);
				// The default is converted from dp to pixels; an XML value already arrives in
				// pixels from getDimension.
				borderWidth = a.getDimension(R.styleable.ShadowCircleImg_sci_borderWidth, Util.getDipToPx(context, DEFAULT_BORDER_WIDTH_DP));
			}
			finally {
				a.recycle();
			}
		}

	}

	void setup(){
		imgShadow = (ImageView)findViewById(R.id.img_shadow);

		imgContent = (RoundedImageView)findViewById(R.id.img_content);
		// Uniform padding until the first measure pass changes the top edge.
		imgContent.setPadding(img_padding, img_padding, img_padding, img_padding);
		imgContent.setImageResource(resource_id);
		imgContent.setBorderWidth(borderWidth);
	}

	
	private ColorStateList createColors() {
		int[][] states = new int[][] {
				new int[] { android.R.attr.state_pressed },
				new int[] { -android.R.attr.state_enabled },
				new int[] { },
		};
		// Every state maps to the same value; rows are matched in order, with the empty set as the
		// catch-all.
		int[] colors = new int[] {
				0xFFFFFF,
				0xFFFFFF,
				0xFFFFFF
		};

		return new ColorStateList(states, colors);
	}
	
	public void setScaleType(ImageView.ScaleType scaleType){
		imgContent.setScaleType(scaleType);
	}
	
	/**
	 * Both overloads load the image through Picasso with the profile placeholder.
	 */
	public void setImgContent(String url){
		BitmapUtility.loadAndIntoImageWithPicasso(context, url, imgContent, R.drawable.user_profile_placeholder);
	}

	public void setImgContent(File file){
		BitmapUtility.loadAndIntoImageWithPicasso(context, file, imgContent, R.drawable.user_profile_placeholder);
	}
}
