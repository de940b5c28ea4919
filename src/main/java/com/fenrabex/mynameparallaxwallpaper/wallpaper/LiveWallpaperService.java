package com.fenrabex.mynameparallaxwallpaper.wallpaper;

import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Matrix;
import android.graphics.Paint;
import android.os.Handler;
import android.os.Looper;
import android.os.SystemClock;
import android.service.wallpaper.WallpaperService;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.SurfaceHolder;

import com.fenrabex.mynameparallaxwallpaper.sensor.TiltSensor;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

/**
 * The app's live wallpaper: draws the bottom, middle, top and effect layers, each moved by the
 * phone's tilt at its own depth (the editor's rule, LayerPaths.layerOffset), following the
 * settings stored by SettingActivity.
 */
public class LiveWallpaperService extends WallpaperService {

    /**
     * The depth the editor's preview uses.
     */
    static final float DEPTH = 10;

    @Override
    public void onCreate() {
        super.onCreate();
        new AppHelper(this);
    }

    @Override
    public Engine onCreateEngine() {
        return new LayerEngine();
    }

    class LayerEngine extends Engine implements TiltSensor.Listener {
        final Handler handler = new Handler(Looper.getMainLooper());
        final Runnable drawRunner = this::drawFrame;
        final Matrix matrix = new Matrix();
        final Paint paint = new Paint(Paint.FILTER_BITMAP_FLAG);
        GestureDetector gestureDetector;
        SurfaceHolder holder;
        TiltSensor tiltSensor;

        /**
         * Bottom, middle, top, effect; "" or null is no layer.
         */
        String[] paths = new String[4];
        Bitmap[] layers = new Bitmap[4];
        /**
         * Each layer's {dx, dy} as fractions of the surface.
         */
        float[][] offsets = new float[4][2];
        float pitch, roll, restPitch, restRoll, scrollX;
        boolean captureRest = true, visible, sensorRegistered;
        boolean invertAxis, zoomOut, autoMove, doubleTap, scrolling;
        int sensitivity, sensorRate;
        long frameDelay;
        /**
         * How much larger than the surface the layers are drawn, so that moving them shows no edge.
         */
        float zoom;

        @Override
        public void onCreate(SurfaceHolder surfaceHolder) {
            super.onCreate(surfaceHolder);
            holder = surfaceHolder;
            setTouchEventsEnabled(true);
            gestureDetector = new GestureDetector(LiveWallpaperService.this, new GestureDetector.SimpleOnGestureListener() {
                @Override
                public boolean onDoubleTap(MotionEvent e) {
                    // The current tilt becomes the rest position.
                    if (doubleTap) {
                        restPitch = pitch;
                        restRoll = roll;
                        updateOffsets();
                    }
                    return true;
                }
            });
            readSettings();
            loadLayers();
        }

        /**
         * The chooser's preview shows the layers the editor handed over; otherwise the applied
         * ones. Both editors set all four chooser paths together, so a null one means none came.
         */
        void loadLayers() {
            if (isPreview() && ChooserWallpaperSettings.topPath != null) {
                paths = new String[]{ChooserWallpaperSettings.bottomPath, ChooserWallpaperSettings.middlePath,
                        ChooserWallpaperSettings.topPath, ChooserWallpaperSettings.effectPath};
            } else {
                paths = new String[]{AppHelper.getImg1(), AppHelper.getImg2(), AppHelper.getImg3(), AppHelper.getImgEffect()};
            }
            for (int i = 0; i < 4; i++)
                layers[i] = TextUtils.isEmpty(paths[i]) ? null : BitmapFactory.decodeFile(paths[i]);
        }

        void readSettings() {
            sensitivity = AppHelper.getEffectStrengthPer();
            invertAxis = AppHelper.isInvertAxis();
            zoomOut = AppHelper.isZoomOut();
            autoMove = AppHelper.isAutoMove();
            doubleTap = AppHelper.isDoubleTap();
            scrolling = AppHelper.isScrolling();
            boolean saver = AppHelper.isBatterySaver();
            // TiltSensor takes the sampling period in ms: the saver reads a third as often.
            sensorRate = saver ? 180 : 60;
            frameDelay = saver ? 66 : 16;
            zoom = zoomOut ? 1.05f : 1.2f;
        }

        @Override
        public void onVisibilityChanged(boolean visible) {
            this.visible = visible;
            if (visible) {
                // Settings may have changed while the wallpaper was hidden.
                readSettings();
                captureRest = true;
                tiltSensor = new TiltSensor(LiveWallpaperService.this, this, sensorRate);
                tiltSensor.register();
                sensorRegistered = true;
                drawFrame();
            } else {
                stop();
            }
        }

        void stop() {
            handler.removeCallbacks(drawRunner);
            if (sensorRegistered) tiltSensor.unregister();
            sensorRegistered = false;
        }

        @Override
        public void onTilt(float[] pitchAndRoll) {
            pitch = pitchAndRoll[0];
            roll = pitchAndRoll[1];
            // The first reading after the wallpaper shows is the rest position.
            if (captureRest) {
                restPitch = pitch;
                restRoll = roll;
                captureRest = false;
            }
            updateOffsets();
        }

        @Override
        public void onOffsetsChanged(float xOffset, float yOffset, float xOffsetStep, float yOffsetStep, int xPixelOffset, int yPixelOffset) {
            // The launcher's page position, 0 at the first page and 1 at the last.
            scrollX = xOffset - 0.5f;
            updateOffsets();
        }

        @Override
        public void onTouchEvent(MotionEvent event) {
            gestureDetector.onTouchEvent(event);
        }

        void updateOffsets() {
            float dPitch = pitch - restPitch, dRoll = roll - restRoll;
            if (autoMove) {
                // A slow drift of a few degrees, as if the phone swayed.
                double t = SystemClock.uptimeMillis() / 1000.0;
                dRoll += 6 * (float) Math.sin(t * 0.8);
                dPitch += 4 * (float) Math.sin(t * 0.5);
            }
            for (int i = 0; i < 4; i++) {
                float[] o = LayerPaths.layerOffset(i, dPitch, dRoll, DEPTH, sensitivity);
                if (invertAxis) {
                    o[0] = -o[0];
                    o[1] = -o[1];
                }
                // Nearer layers pass by faster as the pages scroll.
                if (scrolling) o[0] -= scrollX * 0.05f * (i + 1);
                offsets[i] = o;
            }
        }

        void drawFrame() {
            handler.removeCallbacks(drawRunner);
            // The editors set changed after storing newly applied paths. A preview keeps the
            // layers it was opened with and leaves the flag to the applied wallpaper.
            if (ChooserWallpaperSettings.changed && !isPreview()) {
                ChooserWallpaperSettings.changed = false;
                loadLayers();
            }
            updateOffsets();
            Canvas c = holder.lockCanvas();
            if (c != null) {
                int w = c.getWidth(), h = c.getHeight();
                c.drawColor(Color.BLACK);
                for (int i = 0; i < 4; i++) {
                    Bitmap b = layers[i];
                    if (b == null) continue;
                    // Fills the surface, enlarged by zoom, centred and moved by the layer's offset.
                    float s = Math.max((float) w / b.getWidth(), (float) h / b.getHeight()) * zoom;
                    matrix.setScale(s, s);
                    matrix.postTranslate((w - b.getWidth() * s) / 2 + offsets[i][0] * w,
                            (h - b.getHeight() * s) / 2 + offsets[i][1] * h);
                    c.drawBitmap(b, matrix, paint);
                }
                holder.unlockCanvasAndPost(c);
            }
            if (visible) handler.postDelayed(drawRunner, frameDelay);
        }

        @Override
        public void onDestroy() {
            visible = false;
            stop();
            super.onDestroy();
        }
    }
}
