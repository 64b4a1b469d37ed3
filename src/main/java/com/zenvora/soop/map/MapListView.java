/*
 * Draws the posts that have a position as numbered dots joined by lines, and reports taps on them.
 * placePosts recomputes the screen points from the post list and the current view size, filling
 * two parallel lists. onDraw calls it before each draw and onTouchEvent calls it at each
 * touch-down. postAt then finds the nearest dot in those lists. All three constructors run setup,
 * which fixes the paints and the dot size.
 */
package com.zenvora.soop.map;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

import com.zenvora.soop.structs.Post;
import com.zenvora.soop.utils.Util;

import java.util.ArrayList;

/**
 * Plain map of the posts that have a position: each is a numbered dot (its order in the list)
 * placed by latitude (pos_x) and longitude (pos_y) within the view, joined in list order. A tap on
 * a dot reports its post to the listener. The list given to init is kept, so later changes to it
 * show on the next redraw.
 */
public class MapListView extends View {

    public interface OnPostClickedListener {
        void OnPostClicked(Post post);
    }

    ArrayList<Post> posts = new ArrayList<>();
    OnPostClickedListener listener;

    /**
     * shownPosts.get(i) is the post whose dot is at shownPoints.get(i); placePosts rebuilds both
     * lists together.
     */
    ArrayList<Post> shownPosts = new ArrayList<>();
    ArrayList<float[]> shownPoints = new ArrayList<>();

    Paint dotPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    int dotRadius;

    public MapListView(Context context) {
        super(context);
        setup(context);
    }

    public MapListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setup(context);
    }

    public MapListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        setup(context);
    }

    private void setup(Context context) {
        // The dot radius also sets the label text size, the edge margin and the tap reach.
        dotRadius = Util.getDipToPx(context, 12);
        dotPaint.setColor(0xff2e7d32);
        linePaint.setColor(0x802e7d32);
        linePaint.setStrokeWidth(Util.getDipToPx(context, 2));
        textPaint.setColor(Color.WHITE);
        textPaint.setTextAlign(Paint.Align.CENTER);
        textPaint.setTextSize(dotRadius);
    }

    public void init(Activity activity, ArrayList<Post> posts) {
        this.posts = posts;
        invalidate();
    }

    public void setListener(OnPostClickedListener listener) {
        this.listener = listener;
    }

    /**
     * Places the positioned posts in the current size of the view.
     */
    void placePosts() {
        shownPosts.clear();
        shownPoints.clear();

        double minLat = Double.MAX_VALUE, maxLat = -Double.MAX_VALUE;
        double minLng = Double.MAX_VALUE, maxLng = -Double.MAX_VALUE;
        for (Post post : posts) {
            if (!post.hasNavPt())
                continue;
            shownPosts.add(post);
            minLat = Math.min(minLat, post.pos_x);
            maxLat = Math.max(maxLat, post.pos_x);
            minLng = Math.min(minLng, post.pos_y);
            maxLng = Math.max(maxLng, post.pos_y);
        }
        if (shownPosts.isEmpty())
            return;

        // The margin keeps dots whole at the edges. Each axis is stretched on its own, so
        // distances are not kept to scale.
        float margin = dotRadius * 1.5f;
        float w = getWidth() - 2 * margin;
        float h = getHeight() - 2 * margin;
        double spanLat = maxLat - minLat;
        double spanLng = maxLng - minLng;
        for (Post post : shownPosts) {
            // Longitude runs left to right. With a margin of 54 and w of 192, the eastmost post
            // lands at x 246. A zero span, as with a single post, centres the dot.
            float x = margin + (spanLng == 0 ? w / 2 : (float) ((post.pos_y - minLng) / spanLng * w));
            // Latitude is measured down from maxLat, so the northmost post sits at the top.
            float y = margin + (spanLat == 0 ? h / 2 : (float) ((maxLat - post.pos_x) / spanLat * h));
            shownPoints.add(new float[]{x, y});
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        placePosts();
        for (int i = 1; i < shownPoints.size(); i++) {
            float[] a = shownPoints.get(i - 1);
            float[] b = shownPoints.get(i);
            canvas.drawLine(a[0], a[1], b[0], b[1], linePaint);
        }
        // ascent is negative, so half of descent plus ascent is the offset from baseline to text
        // middle; subtracting it centres the number on the dot.
        float textOffset = (textPaint.descent() + textPaint.ascent()) / 2;
        for (int i = 0; i < shownPoints.size(); i++) {
            float[] p = shownPoints.get(i);
            canvas.drawCircle(p[0], p[1], dotRadius, dotPaint);
            // The labels count only drawn posts, so a post without a position leaves no gap in the
            // numbers.
            canvas.drawText(String.valueOf(i + 1), p[0], p[1] - textOffset, textPaint);
        }
    }

    /**
     * Only touches on a dot are taken, so whatever lies under the view still gets the others.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (event.getAction() == MotionEvent.ACTION_DOWN)
            placePosts();
        Post hit = postAt(event.getX(), event.getY());
        // Returning false on a touch-down that misses every dot means the rest of that gesture is
        // not sent here.
        if (hit == null)
            return false;
        // The listener fires on lift only if the finger is then within reach of a dot, which may
        // not be the dot first pressed.
        if (event.getAction() == MotionEvent.ACTION_UP && listener != null)
            listener.OnPostClicked(hit);
        return true;
    }

    Post postAt(float x, float y) {
        Post hit = null;
        // The reach is 1.5 times the dot radius. The nearest dot inside it wins, and on equal
        // distance the later one wins.
        float best = dotRadius * 1.5f;
        for (int i = 0; i < shownPoints.size(); i++) {
            float[] p = shownPoints.get(i);
            float d = (float) Math.hypot(x - p[0], y - p[1]);
            if (d <= best) {
                best = d;
                hit = shownPosts.get(i);
            }
        }
        return hit;
    }
}
