/*
 * Loads an image URL into this view with Picasso and, on a background thread, fetches the same
 * image again to learn its pixel size. Back on the UI thread, that size either resizes parentView
 * or becomes this view's aspect ratio. With no parentView and a positive ratio, onMeasure forces
 * height to width times ratio. With parentView set, this view measures normally and the parent
 * gets a fixed height instead, after which parentView is cleared so only one load resizes it.
 */
package com.zenvora.soop.controls.ImageView;

import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;
import com.zenvora.soop.utils.ResolutionUtility;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;

import java.io.IOException;

public class AspectRatioImageView extends ImageView {
    Context context;
    /**
     * Height divided by width; 0 or less means default measuring. A 400x300 bitmap gives 0.75.
     */
    float aspectRatio = 0.0f;
    /**
     * When set, the next probed image sizes this parent instead of this view. It is cleared after
     * one use.
     */
    public ViewGroup parentView = null;
    int placeholderResId = 0;
    /**
     * Bitmap size from the last probe; both start at 100 until a bitmap arrives.
     */
    public int bmpHeight = 100, bmpWidth = 100;

    public AspectRatioImageView(Context context) {
        super(context);
        init(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    public AspectRatioImageView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        init(context);
    }

    void init(Context context){
        this.context = context;
    }


    /**
     * Keeps the placeholder for the probe's fallback, starts the size probe, then loads into this
     * view, showing R.drawable.placeholder while it loads.
     */
    public void load(String imgUrl, int placeholderResId){
        this.placeholderResId = placeholderResId;
        RequestCreator creator;
        try {
            creator = Picasso.with(this.context).load(imgUrl);
        } catch (IllegalArgumentException e){
            creator = Picasso.with(this.context).load(placeholderResId);
        }
        new Thread(new ImgRatioReviser(imgUrl)).start();
        creator.placeholder(R.drawable.placeholder).into(this);
    }

    public void prepare(float ratio){
        aspectRatio = ratio;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        if(parentView != null){
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
            return;
        }
        if (aspectRatio > 0) {
            int measuredWidth = View.MeasureSpec.getSize(widthMeasureSpec);
            // For example, width 600 with ratio 0.75 gives an exact height of 450.
            int heightMeasureSpec2 = View.MeasureSpec.makeMeasureSpec((int) (measuredWidth * aspectRatio), View.MeasureSpec.EXACTLY);
            super.onMeasure(widthMeasureSpec, heightMeasureSpec2);
        }
        else
            super.onMeasure(widthMeasureSpec, heightMeasureSpec);
    }

    private class ImgRatioReviser implements Runnable{
        String imgUrl;
        public ImgRatioReviser(String imgURl){
            imgUrl = imgURl;
        }
        @Override
        public void run() {
            if(AspectRatioImageView.this == null)
                return;
            // With a null URL there is no probe, so the ratio keeps its earlier value.
            if(imgUrl == null)
                return;
            RequestCreator creator;
            try {
                creator = Picasso.with(context).load(imgUrl);
            } catch (IllegalArgumentException e){
                creator = Picasso.with(context).load(placeholderResId);
            }
            try {
                // get() blocks, which is why this runs on its own thread. An IOException leaves
                // the size and ratio unchanged.
                final Bitmap bmp = creator.get();
                bmpHeight = bmp.getHeight();
                bmpWidth = bmp.getWidth();
                ((Activity)getContext()).runOnUiThread(new Runnable() {
                    @Override
                    public void run() {
                        if(parentView != null){

                            // The parent width is 614/650 of the screen width, and its height
                            // follows the bitmap ratio. With a 1300 px screen the width is 1228,
                            // and an 800x600 bitmap gives 1228*600/800 = 921.
                            int imgResolutionRealWidth = ResolutionUtility.getScreenSize(parentView.getContext()).x * 614 / 650;
                            int paddingBottom = parentView.getLayoutParams().height;
                            int imgResolutionRealHeight = imgResolutionRealWidth * bmpHeight / bmpWidth;

                            RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, imgResolutionRealHeight);


                            parentView.setLayoutParams(params);
                            // Cleared so later loads size this view by ratio instead of resizing
                            // the parent again.
                            parentView= null;
                        }
                        else
                            AspectRatioImageView.this.prepare((float) bmp.getHeight() / bmp.getWidth());
                    }
                });

            } catch (IOException e) {
                e.printStackTrace();
            }


        }
    }
}
