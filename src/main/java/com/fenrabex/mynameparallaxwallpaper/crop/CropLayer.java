package com.fenrabex.mynameparallaxwallpaper.crop;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * Shows the image fitted in the view with a crop box over it. The box is kept in the image's own
 * pixels: dragging inside moves it, dragging a corner resizes it (at the fixed ratio when set), and
 * it always stays inside the image.
 */
public class CropLayer extends View {
    Bitmap bitmap;
    float aspectX = 1, aspectY = 1;
    boolean fixed;
    /**
     * The crop box in bitmap coordinates.
     */
    RectF box = new RectF();
    /**
     * -1: no drag, 0-3: the corner held (left-top, right-top, left-bottom, right-bottom), 4: move.
     */
    int mode = -1;
    float lastX, lastY;
    Paint boxPaint = new Paint();

    public CropLayer(Context context, AttributeSet attrs) {
        super(context, attrs);
        boxPaint.setColor(Color.WHITE);
        boxPaint.setStyle(Paint.Style.STROKE);
    }

    public void setImageBitmap(Bitmap bitmap) {
        this.bitmap = bitmap;
        resetBox();
    }

    public void setAspectRatio(float x, float y) {
        aspectX = x;
        aspectY = y;
        resetBox();
    }

    public void setFixedAspectRatio(boolean fixed) {
        this.fixed = fixed;
        resetBox();
    }

    public Bitmap getCroppedImage() {
        int left = Math.max(0, Math.round(box.left)), top = Math.max(0, Math.round(box.top));
        return Bitmap.createBitmap(bitmap, left, top,
                Math.min(bitmap.getWidth() - left, Math.round(box.width())),
                Math.min(bitmap.getHeight() - top, Math.round(box.height())));
    }

    /**
     * The largest box of the ratio inside the image, centred; the whole image when not fixed.
     */
    private void resetBox() {
        if (bitmap == null) return;
        float w = bitmap.getWidth(), h = bitmap.getHeight();
        if (fixed) {
            float ratio = aspectY / aspectX;
            if (w * ratio <= h) h = w * ratio;
            else w = h / ratio;
        }
        box.set((bitmap.getWidth() - w) / 2, (bitmap.getHeight() - h) / 2, (bitmap.getWidth() + w) / 2, (bitmap.getHeight() + h) / 2);
        invalidate();
    }

    private float scale() {
        return Math.min(getWidth() / (float) bitmap.getWidth(), getHeight() / (float) bitmap.getHeight());
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (bitmap == null || getWidth() == 0) return;
        float s = scale();
        canvas.save();
        // The image is centred in the view at the fitting scale; the box is drawn in its pixels.
        canvas.translate((getWidth() - bitmap.getWidth() * s) / 2, (getHeight() - bitmap.getHeight() * s) / 2);
        canvas.scale(s, s);
        canvas.drawBitmap(bitmap, 0, 0, null);
        boxPaint.setStrokeWidth(3 * getResources().getDisplayMetrics().density / s);
        canvas.drawRect(box, boxPaint);
        canvas.restore();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (bitmap == null || getWidth() == 0) return false;
        float s = scale();
        float x = (event.getX() - (getWidth() - bitmap.getWidth() * s) / 2) / s;
        float y = (event.getY() - (getHeight() - bitmap.getHeight() * s) / 2) / s;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // A corner is caught within 24dp of the finger.
                float reach = 24 * getResources().getDisplayMetrics().density / s;
                mode = -1;
                for (int i = 0; i < 4; i++) {
                    if (Math.abs(x - (i % 2 == 0 ? box.left : box.right)) < reach && Math.abs(y - (i < 2 ? box.top : box.bottom)) < reach) {
                        mode = i;
                    }
                }
                if (mode == -1 && box.contains(x, y)) mode = 4;
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == 4) {
                    float dx = Math.max(-box.left, Math.min(bitmap.getWidth() - box.right, x - lastX));
                    float dy = Math.max(-box.top, Math.min(bitmap.getHeight() - box.bottom, y - lastY));
                    box.offset(dx, dy);
                } else if (mode >= 0) {
                    resizeBox(x, y);
                }
                invalidate();
                break;
            default:
                mode = -1;
        }
        lastX = x;
        lastY = y;
        return true;
    }

    /**
     * Moves the held corner to the finger while the opposite corner stays put.
     */
    private void resizeBox(float x, float y) {
        boolean left = mode % 2 == 0, top = mode < 2;
        float anchorX = left ? box.right : box.left, anchorY = top ? box.bottom : box.top;
        float roomW = left ? anchorX : bitmap.getWidth() - anchorX;
        float roomH = top ? anchorY : bitmap.getHeight() - anchorY;
        float min = 48 * getResources().getDisplayMetrics().density / scale();
        float w = Math.min(roomW, Math.max(min, Math.abs(x - anchorX)));
        float h = Math.min(roomH, Math.max(min, Math.abs(y - anchorY)));
        if (fixed) {
            float ratio = aspectY / aspectX;
            w = Math.min(Math.max(w, h / ratio), Math.min(roomW, roomH / ratio));
            h = w * ratio;
        }
        box.set(left ? anchorX - w : anchorX, top ? anchorY - h : anchorY, left ? anchorX : anchorX + w, top ? anchorY : anchorY + h);
    }
}
