package com.fenrabex.mynameparallaxwallpaper.wallpaper;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.opengl.GLES20;
import android.opengl.GLSurfaceView;
import android.opengl.GLUtils;

import java.nio.ByteBuffer;
import java.nio.ByteOrder;
import java.nio.FloatBuffer;

import javax.microedition.khronos.egl.EGLConfig;
import javax.microedition.khronos.opengles.GL10;

/**
 * The layer paths the editor screens share, and the editor preview's renderer. Each set layer is
 * drawn as a textured quad over the whole view, bottom to top with the effect over all, shifted
 * by layerOffset for the last tilt. Textures are loaded again on the GL thread whenever changed
 * is set.
 */
public class LayerPaths implements GLSurfaceView.Renderer {
    public static String bottomPath, middlePath, topPath, effectPath;
    public static boolean changed, captureBase = true;
    public static float basePitch, baseRoll;

    private static final String VERTEX_SHADER = "attribute vec2 aPos; attribute vec2 aTex; varying vec2 vTex;"
            + " uniform vec2 uOffset; void main() { vTex = aTex; gl_Position = vec4(aPos + uOffset, 0.0, 1.0); }";
    private static final String FRAGMENT_SHADER = "precision mediump float; varying vec2 vTex; uniform sampler2D uTex;"
            + " void main() { gl_FragColor = texture2D(uTex, vTex); }";

    /**
     * One quad over the view as x, y, s, t; row 0 of a bitmap is its top.
     */
    private static final float[] QUAD = {-1, -1, 0, 1, 1, -1, 1, 1, -1, 1, 0, 0, 1, 1, 1, 0};

    private final Runnable requestFrame;
    private final FloatBuffer quad;
    private float depth = 10, sensitivity = 20;
    private boolean running;
    private int program;

    // Which layers (bottom, middle, top, effect) have a texture, their texture names and their
    // current offsets as fractions of the view.
    final boolean[] loaded = new boolean[4];
    final int[] textures = new int[4];
    final float[][] offsets = new float[4][2];

    public LayerPaths(Context context, Runnable requestFrame) {
        this.requestFrame = requestFrame;
        quad = ByteBuffer.allocateDirect(QUAD.length * 4).order(ByteOrder.nativeOrder()).asFloatBuffer();
        quad.put(QUAD).position(0);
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

    /**
     * Takes a reading in degrees, measured against basePitch and baseRoll, while resumed.
     */
    public void onTilt(float pitch, float roll) {
        if (!running) return;
        for (int i = 0; i < 4; i++)
            offsets[i] = layerOffset(i, pitch - basePitch, roll - baseRoll, depth, sensitivity);
        requestFrame.run();
    }

    public void setDepth(int depth) {
        this.depth = depth;
    }

    public void setSensitivity(int sensitivity) {
        this.sensitivity = sensitivity;
    }

    /**
     * Starts the preview; its first reading becomes the rest.
     */
    public void resume() {
        running = true;
        captureBase = true;
        requestFrame.run();
    }

    public void pause() {
        running = false;
    }

    /**
     * Frees the textures; the next surface loads them again.
     */
    public void release() {
        running = false;
        GLES20.glDeleteTextures(4, textures, 0);
        for (int i = 0; i < 4; i++) {
            textures[i] = 0;
            loaded[i] = false;
        }
    }

    @Override
    public void onSurfaceCreated(GL10 gl, EGLConfig config) {
        program = GLES20.glCreateProgram();
        GLES20.glAttachShader(program, loadShader(GLES20.GL_VERTEX_SHADER, VERTEX_SHADER));
        GLES20.glAttachShader(program, loadShader(GLES20.GL_FRAGMENT_SHADER, FRAGMENT_SHADER));
        GLES20.glLinkProgram(program);
        GLES20.glEnable(GLES20.GL_BLEND);
        // GLUtils uploads premultiplied pixels.
        GLES20.glBlendFunc(GLES20.GL_ONE, GLES20.GL_ONE_MINUS_SRC_ALPHA);
        GLES20.glClearColor(0, 0, 0, 1);
        // A new surface has a new context without the old textures.
        changed = true;
    }

    @Override
    public void onSurfaceChanged(GL10 gl, int width, int height) {
        GLES20.glViewport(0, 0, width, height);
    }

    @Override
    public void onDrawFrame(GL10 gl) {
        if (changed) {
            changed = false;
            loadTextures();
        }
        GLES20.glClear(GLES20.GL_COLOR_BUFFER_BIT);
        GLES20.glUseProgram(program);
        int pos = GLES20.glGetAttribLocation(program, "aPos");
        int tex = GLES20.glGetAttribLocation(program, "aTex");
        quad.position(0);
        GLES20.glVertexAttribPointer(pos, 2, GLES20.GL_FLOAT, false, 16, quad);
        quad.position(2);
        GLES20.glVertexAttribPointer(tex, 2, GLES20.GL_FLOAT, false, 16, quad);
        GLES20.glEnableVertexAttribArray(pos);
        GLES20.glEnableVertexAttribArray(tex);
        for (int i = 0; i < 4; i++) {
            if (!loaded[i]) continue;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            // The view spans 2 in clip space, so a fraction of the view doubles.
            GLES20.glUniform2f(GLES20.glGetUniformLocation(program, "uOffset"), offsets[i][0] * 2, -offsets[i][1] * 2);
            GLES20.glDrawArrays(GLES20.GL_TRIANGLE_STRIP, 0, 4);
        }
    }

    private void loadTextures() {
        String[] paths = {bottomPath, middlePath, topPath, effectPath};
        GLES20.glDeleteTextures(4, textures, 0);
        GLES20.glGenTextures(4, textures, 0);
        for (int i = 0; i < 4; i++) {
            Bitmap b = paths[i] == null ? null : BitmapFactory.decodeFile(paths[i]);
            loaded[i] = b != null;
            if (b == null) continue;
            GLES20.glBindTexture(GLES20.GL_TEXTURE_2D, textures[i]);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MIN_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_MAG_FILTER, GLES20.GL_LINEAR);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_S, GLES20.GL_CLAMP_TO_EDGE);
            GLES20.glTexParameteri(GLES20.GL_TEXTURE_2D, GLES20.GL_TEXTURE_WRAP_T, GLES20.GL_CLAMP_TO_EDGE);
            GLUtils.texImage2D(GLES20.GL_TEXTURE_2D, 0, b, 0);
            b.recycle();
        }
    }

    private static int loadShader(int type, String source) {
        int shader = GLES20.glCreateShader(type);
        GLES20.glShaderSource(shader, source);
        GLES20.glCompileShader(shader);
        return shader;
    }
}
