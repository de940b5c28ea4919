/*
 * Each gesture starts from the view's current image matrix. Every move rebuilds the matrix from a
 * snapshot plus the whole drag offset or zoom factor since that snapshot. A second finger placed
 * more than 10px from the first switches from drag to zoom and takes a new snapshot.
 */
package com.fenrabex.mynameparallaxwallpaper.touch;

import android.graphics.Matrix;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageView;

/**
 * Moves an ImageView's image (scale type matrix) with one finger and zooms it with two, about
 * their midpoint.
 */
public class ImageTouchListener implements View.OnTouchListener {
    private static final int NONE = 0, DRAG = 1, ZOOM = 2;
    private int mode = NONE;
    private Matrix matrix = new Matrix(), savedMatrix = new Matrix();
    private float startX, startY, midX, midY, startDistance;

    @Override
    public boolean onTouch(View view, MotionEvent event) {
        ImageView imageView = (ImageView) view;
        switch (event.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                // Starting from the view's own matrix keeps the result of earlier gestures.
                matrix.set(imageView.getImageMatrix());
                savedMatrix.set(matrix);
                startX = event.getX();
                startY = event.getY();
                mode = DRAG;
                break;
            case MotionEvent.ACTION_POINTER_DOWN:
                startDistance = distance(event);
                // Fingers closer than 10px are too close to measure a zoom from.
                if (startDistance > 10f) {
                    savedMatrix.set(matrix);
                    midX = (event.getX(0) + event.getX(1)) / 2;
                    midY = (event.getY(0) + event.getY(1)) / 2;
                    mode = ZOOM;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                if (mode == DRAG) {
                    // Resetting to the snapshot first applies the total movement once, rather than
                    // adding it up event by event.
                    matrix.set(savedMatrix);
                    matrix.postTranslate(event.getX() - startX, event.getY() - startY);
                } else if (mode == ZOOM) {
                    // The scale is the current spread over the starting spread: fingers that
                    // started 100px apart and are now 150px apart give 1.5.
                    float scale = distance(event) / startDistance;
                    matrix.set(savedMatrix);
                    matrix.postScale(scale, scale, midX, midY);
                }
                imageView.setImageMatrix(matrix);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                // Once any finger lifts, further moves leave the matrix unchanged until a new
                // first touch.
                mode = NONE;
                break;
        }
        return true;
    }

    private float distance(MotionEvent event) {
        return (float) Math.hypot(event.getX(0) - event.getX(1), event.getY(0) - event.getY(1));
    }
}
