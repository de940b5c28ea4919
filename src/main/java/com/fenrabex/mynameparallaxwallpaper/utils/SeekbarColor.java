package com.fenrabex.mynameparallaxwallpaper.utils;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.LinearGradient;
import android.graphics.Paint;
import android.graphics.Shader;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * A colour bar: black, the hue spectrum, then white along the width. A touch or drag picks the
 * colour under the finger and reports it once. setColor moves the thumb to the nearest colour and
 * reports twice, as the colour position and then the alpha position are set, with the colour it
 * was given; before the bar has a size the colour is kept and set, and reported, once it is laid
 * out.
 */
public class SeekbarColor extends View {
    static final int[] COLORS = {Color.BLACK, Color.RED, Color.YELLOW, Color.GREEN, Color.CYAN,
            Color.BLUE, Color.MAGENTA, Color.RED, Color.WHITE};
    static final int MAX_POSITION = 800;

    OnColorChangeListener listener;
    int colorBarPosition;
    int alphaBarPosition = 255;
    int color = Color.BLACK;
    Integer pendingColor;
    final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
    final Paint thumbPaint = new Paint(Paint.ANTI_ALIAS_FLAG);

    public SeekbarColor(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setOnColorChangeListener(OnColorChangeListener listener) {
        this.listener = listener;
    }

    public void setColor(int color) {
        if (getWidth() == 0) {
            pendingColor = color;
            return;
        }
        pendingColor = null;
        this.color = color;
        int best = 0;
        int bestDistance = Integer.MAX_VALUE;
        for (int i = 0; i <= MAX_POSITION; i++) {
            int c = colorAt(i);
            int dr = Color.red(c) - Color.red(color);
            int dg = Color.green(c) - Color.green(color);
            int db = Color.blue(c) - Color.blue(color);
            int distance = dr * dr + dg * dg + db * db;
            if (distance < bestDistance) {
                bestDistance = distance;
                best = i;
            }
        }
        colorBarPosition = best;
        report();
        alphaBarPosition = Color.alpha(color);
        report();
        invalidate();
    }

    /**
     * The colour at a position of 0..MAX_POSITION, blended between the two nearest stops.
     */
    static int colorAt(int position) {
        float f = (float) position * (COLORS.length - 1) / MAX_POSITION;
        int i = Math.min((int) f, COLORS.length - 2);
        float t = f - i;
        int a = COLORS[i];
        int b = COLORS[i + 1];
        return Color.rgb(Math.round(Color.red(a) + (Color.red(b) - Color.red(a)) * t),
                Math.round(Color.green(a) + (Color.green(b) - Color.green(a)) * t),
                Math.round(Color.blue(a) + (Color.blue(b) - Color.blue(a)) * t));
    }

    private void report() {
        if (listener != null) listener.onColorChanged(colorBarPosition, alphaBarPosition, color);
    }

    private float barLeft() {
        return getHeight() / 2f;
    }

    private float barWidth() {
        return getWidth() - getHeight();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        barPaint.setShader(new LinearGradient(barLeft(), 0, barLeft() + barWidth(), 0, COLORS, null, Shader.TileMode.CLAMP));
        if (pendingColor != null && w > 0) setColor(pendingColor);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_DOWN || action == MotionEvent.ACTION_MOVE) {
            getParent().requestDisallowInterceptTouchEvent(true);
            float fraction = (event.getX() - barLeft()) / barWidth();
            colorBarPosition = Math.round(Math.max(0, Math.min(1, fraction)) * MAX_POSITION);
            color = Color.argb(alphaBarPosition, 0, 0, 0) | (colorAt(colorBarPosition) & 0xFFFFFF);
            report();
            invalidate();
        }
        return true;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        float h = getHeight();
        canvas.drawRect(barLeft(), h * 0.35f, barLeft() + barWidth(), h * 0.65f, barPaint);
        thumbPaint.setColor(color);
        canvas.drawCircle(barLeft() + barWidth() * colorBarPosition / MAX_POSITION, h / 2, h * 0.4f, thumbPaint);
    }

    public interface OnColorChangeListener {
        void onColorChanged(int colorBarPosition, int alphaBarPosition, int color);
    }
}
