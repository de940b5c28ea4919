package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.content.Context;
import android.graphics.Canvas;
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
            float textSize = textView.getTextSize();
            float centerX = getWidth() / 2f;
            Path path = new Path();
            if (curve > 0) {
                // Clockwise from the left end over the top, the glyphs standing outside.
                float top = (getHeight() - sagitta + textSize) / 2f;
                RectF oval = new RectF(centerX - radius, top, centerX + radius, top + 2 * radius);
                path.addArc(oval, 270 - sweep / 2, sweep);
            } else {
                // Counter-clockwise from the left end round the bottom, the glyphs inside.
                float bottom = (getHeight() + sagitta + textSize) / 2f;
                RectF oval = new RectF(centerX - radius, bottom - 2 * radius, centerX + radius, bottom);
                path.addArc(oval, 90 + sweep / 2, -sweep);
            }
            textView.drawStyled(canvas, path);
        }
        canvas.restore();
    }
}
