package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Path;
import android.graphics.RectF;
import android.view.View;
import android.widget.RelativeLayout;

/**
 * Draws the text of the TextAutoResized inside the invisible textContainer as that view styles it,
 * at its alpha: straight at curve 0, otherwise along an arc. The curve runs -200 to 200; a positive
 * value bends the text over the top of a circle, a negative one round the bottom, and a larger
 * magnitude sweeps more of the circle, so the arc is tighter.
 */
public class OutlineView extends View {
    RelativeLayout textContainer;
    int curve;

    public OutlineView(Context context, RelativeLayout textContainer) {
        super(context);
        this.textContainer = textContainer;
    }

    public void setTextCurveRotateProg(int value) {
        curve = value;
        invalidate();
    }

    @Override
    protected void onDraw(Canvas canvas) {
        TextAutoResized textView = (TextAutoResized) textContainer.getChildAt(0);
        if (textView == null || textView.getText().length() == 0) return;

        canvas.saveLayerAlpha(0, 0, getWidth(), getHeight(), (int) (textView.getAlpha() * 255));
        if (curve == 0) {
            textView.draw(canvas);
        } else {
            // The arc is as long as the text, so its radius follows from the sweep.
            float textWidth = textView.getPaint().measureText(textView.getText().toString());
            float sweep = Math.abs(curve) * 1.5f;
            float radius = (float) (textWidth / Math.toRadians(sweep));
            float sagitta = (float) (radius * (1 - Math.cos(Math.toRadians(sweep / 2))));
            float textSize = textView.getTextSize(), descent = textView.getPaint().descent();
            float centerX = getWidth() / 2f;
            Path path = new Path();
            if (curve > 0) {
                // Clockwise from the left end over the top, the glyphs standing outside.
                float top = (getHeight() - sagitta + textSize) / 2f;
                RectF oval = new RectF(centerX - radius, top, centerX + radius, top + 2 * radius);
                path.addArc(oval, 270 - sweep / 2, sweep);
                fitBand(canvas, centerX, top + radius, 270, sweep / 2, radius - descent, radius + textSize);
            } else {
                // Counter-clockwise from the left end round the bottom, the glyphs inside.
                float bottom = (getHeight() + sagitta + textSize) / 2f;
                RectF oval = new RectF(centerX - radius, bottom - 2 * radius, centerX + radius, bottom);
                path.addArc(oval, 90 + sweep / 2, -sweep);
                fitBand(canvas, centerX, bottom - radius, 90, sweep / 2, radius - textSize, radius + descent);
            }
            textView.drawStyled(canvas, path);
        }
        canvas.restore();
    }

    /**
     * Shrinks the canvas about the view's centre, where needed, so that the band the glyphs ink,
     * between radii inner and outer round (x, y) and half degrees either side of mid, fits the
     * view. The band reaches furthest at its corners and where the sweep crosses an axis.
     */
    private void fitBand(Canvas canvas, float x, float y, float mid, float half, float inner, float outer) {
        float cx = getWidth() / 2f, cy = getHeight() / 2f, scale = 1;
        float[] angles = {mid - half, mid + half, 0, 90, 180, 270};
        for (int i = 0; i < angles.length; i++) {
            if (i > 1 && Math.abs((angles[i] - mid + 540) % 360 - 180) > half) continue;
            double angle = Math.toRadians(angles[i]);
            for (float r : i > 1 ? new float[]{outer} : new float[]{inner, outer}) {
                scale = Math.min(scale, cx / Math.max(cx, Math.abs(x + r * (float) Math.cos(angle) - cx)));
                scale = Math.min(scale, cy / Math.max(cy, Math.abs(y + r * (float) Math.sin(angle) - cy)));
            }
        }
        Matrix fit = new Matrix();
        fit.setScale(scale, scale, cx, cy);
        canvas.concat(fit);
    }
}
