/*
 * Measures the room a TextAutoResized's text takes at a trial size and returns -1 when it fits
 * inside rectBound, 1 when it does not. It sets the view's shared textPaint to that size, which
 * changes the paint as a side effect. It then applies the view's transformation method to the text
 * and measures either one line (font spacing by text width) or a StaticLayout wrapped at the
 * view's available width. The bounds field is reused by every call, so calls must not overlap.
 */
package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.annotation.TargetApi;
import android.graphics.RectF;
import android.os.Build;
import android.text.Layout;
import android.text.StaticLayout;
import android.text.method.TransformationMethod;

public final class TextSizeFitter implements TextSizeCallback{
    final RectF bounds = new RectF();
    final TextAutoResized textView;

    public TextSizeFitter(TextAutoResized textView) {
        this.textView = textView;
    }

    @TargetApi(Build.VERSION_CODES.JELLY_BEAN)
    @Override public final int fitsAtSize(int size, RectF rectBound) {
        this.textView.textPaint.setTextSize(size);
        TransformationMethod transformation = this.textView.getTransformationMethod();
        String text = (transformation != null ? transformation.getTransformation(this.textView.getText(), this.textView) : this.textView.getText()).toString();

        if (this.textView.getMaxLines() == 1) {
            this.bounds.bottom = this.textView.textPaint.getFontSpacing();
            this.bounds.right = this.textView.textPaint.measureText(String.valueOf(text));
        } else {
            StaticLayout layout = new StaticLayout(text, this.textView.textPaint, this.textView.availableWidth, Layout.Alignment.ALIGN_NORMAL, this.textView.spacingMult, this.textView.spacingAdd, true);

            // Too many wrapped lines fails at once without measuring; a maxLines of -1 skips this
            // check.
            if (this.textView.getMaxLines() != -1 && layout.getLineCount() > this.textView.getMaxLines()) {
                return 1;
            }

            this.bounds.bottom = layout.getHeight();

            // Width is the widest wrapped line, truncated to int.
            int maxWidth = -1;
            for (int i = 0, count = layout.getLineCount(); i < count; i++) {
                if (maxWidth < layout.getLineWidth(i)) {
                    maxWidth = (int) layout.getLineWidth(i);
                }
            }
            this.bounds.right = maxWidth;
        }

        this.bounds.offsetTo(0, 0);

        return rectBound.contains(bounds) ? -1 : 1;
    }
}
