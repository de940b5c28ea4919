package com.fenrabex.mynameparallaxwallpaper.freehand;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.util.Pair;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

/**
 * The surface the finger draws closed outlines on, over the image in the main layer. Each outline
 * joins CropState.paths and widens CropState's bounds; the zoom view shows the image under the
 * finger, magnified, while it is down.
 */
public class PathDrawView extends View {
    public static Paint drawPaint = new Paint();

    ImageView imageView, zoomView;
    View mainLayer;
    Path path;
    /**
     * The main layer captured when the finger goes down, the zoom view's source.
     */
    Bitmap capture;

    public PathDrawView(Context context, int width, int height) {
        super(context);
        setLayoutParams(new ViewGroup.LayoutParams(width, height));
        // A new view starts a new crop: no outlines yet, and a visible paint (the crop task turns
        // it transparent before capturing).
        CropState.paths.clear();
        drawPaint.setAntiAlias(true);
        drawPaint.setColor(Color.WHITE);
        drawPaint.setStyle(Paint.Style.STROKE);
        drawPaint.setStrokeWidth(4 * context.getResources().getDisplayMetrics().density);
    }

    public void setImageView(ImageView imageView) {
        this.imageView = imageView;
    }

    public void setZoomView(ImageView zoomView) {
        this.zoomView = zoomView;
    }

    public void setMainLayer(View mainLayer) {
        this.mainLayer = mainLayer;
    }

    @Override
    protected void onDraw(Canvas canvas) {
        for (Pair<Path, Paint> value : CropState.paths) {
            canvas.drawPath(value.first, value.second);
        }
        if (path != null) canvas.drawPath(path, drawPaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int x = (int) event.getX(), y = (int) event.getY();
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                path = new Path();
                path.moveTo(x, y);
                // The first point of a fresh crop sets the bounds; later points widen them.
                if (CropState.paths.isEmpty()) {
                    CropState.minX = CropState.maxX = x;
                    CropState.minY = CropState.maxY = y;
                }
                if (mainLayer.getWidth() > 0 && mainLayer.getHeight() > 0) {
                    capture = Bitmap.createBitmap(mainLayer.getWidth(), mainLayer.getHeight(), Bitmap.Config.ARGB_8888);
                    mainLayer.draw(new Canvas(capture));
                }
                break;
            case MotionEvent.ACTION_MOVE:
                path.lineTo(x, y);
                break;
            case MotionEvent.ACTION_UP:
                path.close();
                CropState.paths.add(new Pair<>(path, drawPaint));
                path = null;
                capture = null;
                zoomView.setVisibility(View.GONE);
                invalidate();
                return true;
            default:
                return true;
        }
        CropState.minX = Math.min(CropState.minX, x);
        CropState.maxX = Math.max(CropState.maxX, x);
        CropState.minY = Math.min(CropState.minY, y);
        CropState.maxY = Math.max(CropState.maxY, y);
        showZoom(x, y);
        invalidate();
        return true;
    }

    /**
     * Shows a square of the captured main layer around the finger, a sixth of its width, in the
     * zoom view, which enlarges it.
     */
    private void showZoom(int x, int y) {
        if (capture == null) return;
        int size = Math.min(Math.max(capture.getWidth() / 6, 1), Math.min(capture.getWidth(), capture.getHeight()));
        int left = Math.max(0, Math.min(capture.getWidth() - size, x - size / 2));
        int top = Math.max(0, Math.min(capture.getHeight() - size, y - size / 2));
        zoomView.setImageBitmap(Bitmap.createBitmap(capture, left, top, size, size));
        zoomView.setVisibility(View.VISIBLE);
    }
}
