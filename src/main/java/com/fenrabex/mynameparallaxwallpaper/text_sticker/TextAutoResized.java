package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapShader;
import android.graphics.Canvas;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.graphics.Path;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffColorFilter;
import android.graphics.RectF;
import android.graphics.Shader;
import android.graphics.Typeface;
import android.text.TextPaint;
import android.util.AttributeSet;
import android.util.TypedValue;

import androidx.appcompat.widget.AppCompatTextView;

import java.util.HashMap;

/**
 * A TextView whose text takes the largest size, between minTextSize and maxTextSize, at which
 * TextSizeFitter says it fits the view's box less padding. setTextSize(float) sets that largest
 * size in pixels. The text is drawn with the border under the fill, and gradientBitmap, when set,
 * stretched over the view as the fill.
 */
public class TextAutoResized extends AppCompatTextView {
    TextPaint textPaint;
    int availableWidth;
    float spacingMult = 1.0f;
    float spacingAdd = 0.0f;
    public Bitmap gradientBitmap;

    float minTextSize = 20;
    float maxTextSize;
    float borderWidth;
    int borderColor;
    boolean enableSizeCache = true;
    // Fitted sizes keyed by text, box and line limit.
    final HashMap<String, Integer> sizeCache = new HashMap<>();
    final RectF availableSpace = new RectF();
    TextSizeCallback sizeTester = new TextSizeFitter(this);
    // False while TextView's constructor calls the overrides below.
    boolean initialized;

    public TextAutoResized(Context context) {
        this(context, null);
    }

    public TextAutoResized(Context context, AttributeSet attrs) {
        super(context, attrs);
        textPaint = new TextPaint(getPaint());
        maxTextSize = getTextSize();
        initialized = true;
    }

    public void setEnableSizeCache(boolean enable) {
        enableSizeCache = enable;
        sizeCache.clear();
        adjustTextSize();
    }

    @Override
    public void setTextSize(float size) {
        maxTextSize = size;
        if (initialized) {
            sizeCache.clear();
            adjustTextSize();
        }
    }

    @Override
    public void setTypeface(Typeface tf) {
        super.setTypeface(tf);
        if (initialized) {
            textPaint.setTypeface(tf);
            sizeCache.clear();
            adjustTextSize();
        }
    }

    @Override
    public void setSingleLine(boolean singleLine) {
        super.setSingleLine(singleLine);
        if (initialized) adjustTextSize();
    }

    public void adjustTextSize() {
        if (!initialized) return;
        availableWidth = getWidth() - getCompoundPaddingLeft() - getCompoundPaddingRight();
        int availableHeight = getHeight() - getCompoundPaddingTop() - getCompoundPaddingBottom();
        if (availableWidth <= 0 || availableHeight <= 0) return;
        availableSpace.set(0, 0, availableWidth, availableHeight);

        String key = getText() + "|" + availableWidth + "x" + availableHeight + "|" + getMaxLines();
        Integer size = enableSizeCache ? sizeCache.get(key) : null;
        if (size == null) {
            size = binarySearch((int) minTextSize, (int) maxTextSize);
            if (enableSizeCache) sizeCache.put(key, size);
        }
        super.setTextSize(TypedValue.COMPLEX_UNIT_PX, size);
    }

    /**
     * The largest size in [start, end] that fits, or start when none does.
     */
    private int binarySearch(int start, int end) {
        int best = start;
        int lo = start;
        int hi = end;
        while (lo <= hi) {
            int mid = (lo + hi) >>> 1;
            if (sizeTester.fitsAtSize(mid, availableSpace) < 0) {
                best = mid;
                lo = mid + 1;
            } else {
                hi = mid - 1;
            }
        }
        return best;
    }

    @Override
    protected void onTextChanged(CharSequence text, int start, int before, int after) {
        super.onTextChanged(text, start, before, after);
        adjustTextSize();
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        if (w != oldw || h != oldh) adjustTextSize();
    }

    public void setBorder(float width, int color) {
        borderWidth = width;
        borderColor = color;
        invalidate();
    }

    public void applyShadow(float radius, float dx, float dy, int color) {
        setShadowLayer(radius, dx, dy, color);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        drawStyled(canvas, null);
    }

    /**
     * Draws the text as styled: the border pass, then the fill with the gradient. With a path the
     * text runs along it on one line, otherwise it is laid out as the TextView lays it out.
     */
    void drawStyled(Canvas canvas, Path path) {
        TextPaint paint = getPaint();
        if (borderWidth > 0) {
            paint.setStyle(Paint.Style.STROKE);
            paint.setStrokeWidth(borderWidth);
            paint.setColorFilter(new PorterDuffColorFilter(borderColor, PorterDuff.Mode.SRC_IN));
            drawText(canvas, path);
            paint.setStyle(Paint.Style.FILL);
            paint.setColorFilter(null);
        }
        if (gradientBitmap != null) {
            BitmapShader shader = new BitmapShader(gradientBitmap, Shader.TileMode.CLAMP, Shader.TileMode.CLAMP);
            Matrix matrix = new Matrix();
            matrix.setScale((float) getWidth() / gradientBitmap.getWidth(), (float) getHeight() / gradientBitmap.getHeight());
            shader.setLocalMatrix(matrix);
            paint.setShader(shader);
        }
        drawText(canvas, path);
        paint.setShader(null);
    }

    private void drawText(Canvas canvas, Path path) {
        if (path == null) {
            super.onDraw(canvas);
        } else {
            getPaint().setColor(getCurrentTextColor());
            canvas.drawTextOnPath(getText().toString(), path, 0, 0, getPaint());
        }
    }
}
