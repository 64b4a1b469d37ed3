/*
 * Draws a filled circle in the state's colour over an offset radial-gradient shadow. The
 * constructor clamps the sizes and starts with the colour list's default colour. onStateChange
 * swaps the fill for the current view state and asks for a redraw. draw builds the shadow shader
 * again from the current bounds each time.
 */
package com.zenvora.soop.drawable;

import android.content.res.ColorStateList;
import android.graphics.Canvas;
import android.graphics.ColorFilter;
import android.graphics.Paint;
import android.graphics.PixelFormat;
import android.graphics.RadialGradient;
import android.graphics.Rect;
import android.graphics.Shader;
import android.graphics.drawable.Drawable;

/**
 * A circle of the given radius filled with the colour of the current state, over a soft shadow
 * that spreads shadowSize pixels beyond it and is shifted by (offsetX, offsetY). The circle is
 * centred in the bounds.
 */
public class OvalShadowDrawable extends Drawable {

    private static final int SHADOW_COLOR = 0x40000000;

    private final int radius;
    private final ColorStateList colors;
    private final int shadowSize;
    private final int offsetX;
    private final int offsetY;

    private final Paint fillPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint shadowPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public OvalShadowDrawable(int radius, ColorStateList colors, int shadowSize, int offsetX, int offsetY) {
        // Negative sizes clamp to 0, so the outer radius in draw is never negative.
        this.radius = Math.max(radius, 0);
        this.colors = colors;
        this.shadowSize = Math.max(shadowSize, 0);
        this.offsetX = offsetX;
        this.offsetY = offsetY;
        fillPaint.setColor(colors.getDefaultColor());
    }

    @Override
    public void draw(Canvas canvas) {
        Rect b = getBounds();
        float cx = b.exactCenterX();
        float cy = b.exactCenterY();
        float outer = radius + shadowSize;
        // Outer is 0 only when both sizes are 0. Skipping then avoids building a gradient of zero
        // radius, which RadialGradient rejects.
        if (outer <= 0)
            return;
        // The shadow is solid from the centre out to the circle's radius, then fades to clear at
        // outer. With radius 20 and shadowSize 10 the fade starts at 20/30, about 0.67.
        shadowPaint.setShader(new RadialGradient(cx + offsetX, cy + offsetY, outer,
                new int[]{SHADOW_COLOR, SHADOW_COLOR, 0},
                new float[]{0f, radius / outer, 1f}, Shader.TileMode.CLAMP));
        canvas.drawCircle(cx + offsetX, cy + offsetY, outer, shadowPaint);
        // The fill is drawn second, so it covers the solid part of the shadow and only the shifted
        // fading ring shows around it.
        canvas.drawCircle(cx, cy, radius, fillPaint);
    }

    @Override
    public boolean isStateful() {
        return colors.isStateful();
    }

    @Override
    protected boolean onStateChange(int[] state) {
        int color = colors.getColorForState(state, colors.getDefaultColor());
        // Returning false for an unchanged colour tells the caller that no redraw is needed.
        if (color == fillPaint.getColor())
            return false;
        fillPaint.setColor(color);
        invalidateSelf();
        return true;
    }

    @Override
    public int getIntrinsicWidth() {
        // Leaves room for the circle, the shadow and the shift on both sides: radius 20,
        // shadowSize 10 and offsetX 4 give 68.
        return 2 * (radius + shadowSize + Math.abs(offsetX));
    }

    @Override
    public int getIntrinsicHeight() {
        return 2 * (radius + shadowSize + Math.abs(offsetY));
    }

    @Override
    public void setAlpha(int alpha) {
        fillPaint.setAlpha(alpha);
        shadowPaint.setAlpha(alpha);
        invalidateSelf();
    }

    @Override
    public void setColorFilter(ColorFilter colorFilter) {
        fillPaint.setColorFilter(colorFilter);
        shadowPaint.setColorFilter(colorFilter);
        invalidateSelf();
    }

    @Override
    public int getOpacity() {
        return PixelFormat.TRANSLUCENT;
    }
}
