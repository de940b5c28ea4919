package com.fenrabex.mynameparallaxwallpaper.sensor;

import android.content.Context;

public class TiltSensor {

    public interface Listener {
        void onTilt(float[] pitchAndRoll);
    }

    public TiltSensor(Context context, Listener listener, int rate) {
    }

    public void register() {
    }

    public void unregister() {
    }
}
