package com.fenrabex.mynameparallaxwallpaper.wallpaper;

import android.content.Context;
import android.opengl.GLSurfaceView;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

public class LayerPaths implements GLSurfaceView.Renderer {
    public static String bottomPath, middlePath, topPath, effectPath;
    public static boolean changed, captureBase = true;
    public static float basePitch, baseRoll;

    public LayerPaths(Context context, Runnable requestFrame) {
    }

    /**
     * The parallax rule the preview and the live wallpaper share: how far a layer (0 bottom, 1
     * middle, 2 top, 3 effect) moves, as a fraction of the view's width and height, for a tilt of
     * dPitch and dRoll degrees from the rest. Nearer layers move further; a larger depth moves
     * every layer further, a larger sensitivity value less.
     */
    public static float[] layerOffset(int layer, float dPitch, float dRoll, float depth, float sensitivity) {
        float scale = depth * (layer + 1) / (sensitivity * 100f);
        return new float[]{dRoll * scale, dPitch * scale};
    }

    public void onTilt(float pitch, float roll) {
    }

    public void setDepth(int depth) {
    }

    public void setSensitivity(int sensitivity) {
    }

    public void resume() {
    }

    public void pause() {
    }

    public void release() {
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
    }

    @Override
    public void onDrawFrame(GL10 gl) {
    }
}
