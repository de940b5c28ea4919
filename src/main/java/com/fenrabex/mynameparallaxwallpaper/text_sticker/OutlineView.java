package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.content.Context;
import android.view.View;
import android.widget.RelativeLayout;

public class OutlineView extends View {
    RelativeLayout textContainer;

    public OutlineView(Context context, RelativeLayout textContainer) {
        super(context);
        this.textContainer = textContainer;
    }

    public void setTextCurveRotateProg(int value) {
    }
}
