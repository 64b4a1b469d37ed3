/*
 * Draws a row of star images that show a fractional rating and, when editable, lets a touch drag
 * set the rating. setInfo stores size, rating, star count and editability, then lays out one
 * StarImageView per star. fillStars gives each star a fill fraction, and each star builds its
 * image from the shared filled and empty bitmaps to match. Touches are taken from the stars and
 * turned into a rating by setRatingWithPos, which notifies the listener and redraws.
 */
package com.zenvora.soop.controls.RatingView;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.drawable.BitmapDrawable;
import android.view.MotionEvent;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.zenvora.soop.R;

import java.util.ArrayList;

public class RatingView extends RelativeLayout {
    float fRating = 0.0f;
    int nWidth = 0, nHeight = 0;
    /**
     * Decoded by the first StarImageView created and then shared by every RatingView instance.
     */
    static Bitmap startfill;
    static Bitmap starempty;
    int nStarCount = 5;
    boolean mEditable = false;
    ArrayList<StarImageView> arrStarViews = new ArrayList<StarImageView>();

    public RatingView(Context context) {
        super(context);
    }


    public RatingView(Context context, int width, int height, float rate) {
        super(context);
    }


    public interface OnRateChangeListener{
        void onRateChanged(float fRate);
    }
    OnRateChangeListener listener;
    public void setOnRateChangeListener(OnRateChangeListener listener){
        this.listener = listener;
    }

    public class StarImageView extends ImageView{
        private float value;
        public StarImageView(Context context){
            super(context);
            if (startfill == null){
                startfill = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_fill);
                starempty = BitmapFactory.decodeResource(getContext().getResources(), R.drawable.star_empty);
            }
        }

        /**
         * value is the filled fraction from 0 to 1. The left part of the result is copied from the
         * filled star and the rest from the empty one. For a 40-pixel-wide bitmap and 0.5, pixels
         * 0 to 20 come from the filled star and 20 to 40 from the empty one.
         */
        void setValue(float value){
            this.value = value;
            Bitmap fillingBitmap = Bitmap.createBitmap(startfill.getWidth(),startfill.getHeight(), Bitmap.Config.ARGB_8888);
            Canvas filling = new Canvas(fillingBitmap);
            filling.drawBitmap(startfill, new Rect(0, 0, (int) (startfill.getWidth() * value), startfill.getHeight()),
                    new RectF(0, 0, filling.getWidth() * value, filling.getHeight()), new Paint());
            filling.drawBitmap(starempty, new Rect((int) (starempty.getWidth() * value), 0, starempty.getWidth(), starempty.getHeight()),
                    new RectF(filling.getWidth() * value, 0, filling.getWidth(), filling.getHeight()), new Paint());

            setImageDrawable(new BitmapDrawable(fillingBitmap));
        }
    }

    /**
     * The rating arrives here as a whole number; setRating accepts fractions.
     */
    public void setInfo(int w, int h, int r, int c, boolean eb){
        this.nWidth = w;
        this.nHeight = h;
        this.fRating = r;
        this.nStarCount = c;
        this.mEditable = eb;
        initViews();
    }

    /**
     * fillStars and setRating index into the star views created here, so this must run before
     * them.
     */
    public void initViews(){
        Context context = this.getContext();

        int wid = 0;
        // Each star is 80% of the height when height-sized stars fit across the width, otherwise
        // 80% of each star's share of the width. With width 500, height 50 and 5 stars: 250 < 500,
        // so wid = 40.
        if (nHeight * nStarCount < nWidth)
        {
            wid = nHeight * 8 / 10;
        }
        else
        {
            wid = nWidth / nStarCount * 8 / 10;
        }
        // Leftover width, divided per star; the example gives n = (500 - 200) / 5 = 60.
        int n = (nWidth - nStarCount * wid) / nStarCount;

        for (int nIdx = 0; nIdx < nStarCount; nIdx++)
        {
            StarImageView istv = new StarImageView(context);
            LayoutParams params = new LayoutParams(wid, wid);
            // Centers each star in its share: left margins are 30, 130, 230 and so on in the
            // example, and the top margin is (50 - 40) / 2 = 5.
            params.setMargins(n / 2 + (wid + n) * nIdx, (nHeight - wid) / 2, 0, 0);
            istv.setLayoutParams(params);
            istv.setScaleType(ImageView.ScaleType.FIT_XY);
            addView(istv);
            arrStarViews.add(istv);
        }

        fillStars();
    }


    public void setRating(float fRating) {
        this.fRating = fRating;
        fillStars();
    }

    public float getRating(){
        return fRating;
    }
    /**
     * Snaps to whole stars using the star under x. On the first star, the left half gives 0 and
     * the right half gives 1; on star k it gives k + 1. An x in a gap between stars leaves the
     * rating unchanged.
     */
    public void setRatingWithPos(float nPos) {
        for (int nIdx = arrStarViews.size() - 1; nIdx >= 0; nIdx--)
        {
            if (arrStarViews.get(nIdx).getRight() > nPos && arrStarViews.get(nIdx).getLeft() <= nPos)
            {
                if (nIdx == 0)
                {
                    if (nPos - arrStarViews.get(nIdx).getLeft() < arrStarViews.get(0).getWidth() / 2)
                        fRating = 0.0f;
                    else
                        fRating = 1.0f;
                    break;
                }
                fRating = nIdx + 1;
                break;
            }
        }
        // When a listener is set, the snapped value is replaced by one proportional to x across
        // the full width, clamped to 0..nStarCount. For example, x = 250 of 500 with 5 stars gives
        // 2.5.
        if (listener != null){
            if (nPos <= 0) fRating = 0;
            else if (nPos > nWidth) fRating = nStarCount;
            else
                fRating = nPos / nWidth * nStarCount;
            listener.onRateChanged(fRating);
        }

        fillStars();
    }
    private void fillStars(){

        // A rating of 2.5 fills stars 0 and 1 and half-fills star 2; max clamps stars 3 and 4 to
        // empty.
        for(int i=0;i<nStarCount;i++){
            if (i+1 <= fRating){
                StarImageView imgview = arrStarViews.get(i);
                imgview.setValue(1);
            }else{
                StarImageView imgview = arrStarViews.get(i);
                imgview.setValue(Math.max(0, fRating-i));
            }
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event){
        // When editable, every touch is taken from the star children so that onTouchEvent receives
        // it.
        if (!mEditable)
            return false;
        return true;
    }

    boolean isTouched = false;
    @Override
    public boolean onTouchEvent(MotionEvent event){
        // Returning false lets a parent handle touches on a read-only view.
        if (!mEditable)
            return false;

        float posx = event.getX();

        switch(event.getAction())
        {
            case MotionEvent.ACTION_DOWN:
                isTouched = true;
                setRatingWithPos(posx);
                break;

            case MotionEvent.ACTION_MOVE:
                // A move only counts after this view has seen a down event.
                if (isTouched)
                    setRatingWithPos(posx);
                break;

            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The release position sets the final rating, and then tracking ends.
                if (isTouched)
                    setRatingWithPos(posx);
                isTouched = false;
                break;
        }
        return true;
    }
}
