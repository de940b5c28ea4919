/*
 * Builds a movable, rotatable, resizable text sticker that expects a FrameLayout parent. An
 * inflated layout supplies the art text view and the close, edit, rotate, zoom and ring controls,
 * while a code-built TextAutoResized sits in an invisible container that an OutlineView is given.
 * Dragging the art text view moves the sticker by rewriting its margins, the rotate handle turns
 * the whole view, and the zoom handle resizes it about its centre. These three touch handlers
 * share the dragOffset, start-size and start-margin fields, each resetting them on ACTION_DOWN.
 * Style setters store a value, push it to the text view and invalidate the outline view.
 */
package com.fenrabex.mynameparallaxwallpaper.text_sticker;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Typeface;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import com.fenrabex.mynameparallaxwallpaper.R;
import com.fenrabex.mynameparallaxwallpaper.utils.AppHelper;

@SuppressLint("WrongConstant")
public class TextStickerView extends RelativeLayout {

    public RelativeLayout textContainer;

    int startWidth;
    int startHeight;
    public RelativeLayout root;
    int dragOffsetX;
    int dragOffsetY;
    float startLeft;
    float startTop;
    int colorText = -131587;
    int strokeColor = -14606047;
    public StickerTouchListener touchListener;
    FrameLayout parentLayout;
    public TextAutoResized textView;
    public TextAutoResized artTextView;
    public ImageView closeButton;
    public ImageView zoomButton;
    public ImageView outRing;
    public ImageView rotateButton;
    public ImageView editButton;
    /**
     * Rotation centre and touch point in the parent's coordinates, captured on the rotate handle's
     * ACTION_DOWN.
     */
    int rotateCenterX;
    int rotateCenterY;
    int rotateTouchX;
    int rotateTouchY;
    float startRotation;
    float startRadius;
    float startCenterX;
    float startCenterY;
    public TextStickerListener listener;

    int fontPos = 0;
    int opacity = 100;
    int gradientPos = -1;
    /**
     * When true, all three touch handlers return true at once, so drag, rotate and resize stop,
     * and the close button no longer removes the sticker; the edit button still works.
     */
    boolean locked = false;
    /**
     * The default 200 keeps the text multi-line; any other value switches it to single line, see
     * setTextCurveRotateProg.
     */
    int curveRotateProgress = 200;
    int shadowBlur = 1;
    int shadowOpacity = 0;
    /**
     * The shadow offset is shadowPosition minus 13 on both axes, so the default 18 shifts the
     * shadow by 5 along x and 5 along y.
     */
    int shadowPosition = 18;
    int shadowColor;

    int strokeWidth = 20;
    int borderColor = -131587;
    int borderWidth = 0;

    private OutlineView outlineView;

    public TextStickerView(Context context, TextStickerListener listener) {
        super(context);

        this.listener = listener;
        root = this;
        dragOffsetX = 0;
        dragOffsetY = 0;
        rotateCenterX = 0;
        rotateCenterY = 0;

        LayoutInflater mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // Inflating with attachToRoot true adds the layout's children to this view, so
        // findViewById on root can reach the controls below.
        mInflater.inflate(R.layout.item_text_sticker, this, true);

        // set the root width and height
        root.setLayoutParams(new RelativeLayout.LayoutParams(300, 300));

        ///////////////////////////////////////////////////////////////////////////////////////////////////////
        // init text view
        artTextView = root.findViewById(R.id.textviewart);
        artTextView.setTextColor(colorText);
        artTextView.setGravity(Gravity.CENTER_HORIZONTAL);
        artTextView.setEnableSizeCache(true);
        artTextView.setTextSize(4000);

        int margin = AppHelper.dpToPx(14);

        RelativeLayout.LayoutParams textViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        textViewLP.setMargins(0, 0, 0, 0);
        textViewLP.addRule(RelativeLayout.END_OF);

        RelativeLayout.LayoutParams textContainerLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        // The container and the outline view get the same 14 dp inset so they cover the same area.
        textContainerLP.setMargins(margin, margin, margin, margin);
        textContainerLP.addRule(RelativeLayout.END_OF);

        RelativeLayout.LayoutParams outlineViewLP = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.MATCH_PARENT, RelativeLayout.LayoutParams.MATCH_PARENT);
        outlineViewLP.setMargins(margin, margin, margin, margin);
        outlineViewLP.addRule(RelativeLayout.END_OF);

        textContainer = new RelativeLayout(context);

        textView = new TextAutoResized(context);
        textView.setTextColor(colorText);
        textView.setGravity(Gravity.CENTER);
        textView.setEnableSizeCache(true);
        textView.setTextSize(4000);
        textView.setLayoutParams(textViewLP);

        textContainer.setLayoutParams(textContainerLP);
        textContainer.addView(textView);
        // The code-built text view stays hidden in its container; drag touches go to the inflated
        // art text view instead.
        textContainer.setVisibility(View.INVISIBLE);
        addView(textContainer);

        outlineView = new OutlineView(context, textContainer);
        outlineView.setLayoutParams(outlineViewLP);
        addView(outlineView);

        // Raised after the outline view is added so the container sits above it in drawing order.
        textContainer.bringToFront();

        closeButton = root.findViewById(R.id.close);
        editButton = root.findViewById(R.id.edit);
        rotateButton = root.findViewById(R.id.rotate);
        zoomButton = root.findViewById(R.id.zoom);
        outRing = root.findViewById(R.id.outring);

        // Only the art text view drags; close and edit share one click listener that tells them
        // apart by view identity.
        artTextView.setOnTouchListener(createDragListener());
        zoomButton.setOnTouchListener(createScaleListener());
        rotateButton.setOnTouchListener(createRotateListener());
        closeButton.setOnClickListener(createClickListener());
        editButton.setOnClickListener(createClickListener());

        // Controls start hidden, and tag 0 keeps the close button hidden in showControls until
        // setTagName(1). setShadowColor(strokeColor) seeds shadowColor while shadowOpacity is 0,
        // so the first shadow is fully transparent.
        hideControls();
        setShadowColor(strokeColor);
        setTagName(0);
    }

    private View.OnClickListener createClickListener() {
        return new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Close hides the view and reports removal only while unlocked; edit is reported
                // even when locked.
                if (v == closeButton) {
                    if (!locked) {
                        setVisibility(View.GONE);
                        listener.onRemove(TextStickerView.this);
                    }
                } else if (v == editButton) {
                    listener.onEdit(TextStickerView.this);
                }
            }
        };
    }

    private View.OnTouchListener createDragListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (locked) return locked;

                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) root.getLayoutParams();

                // While the text view has focus, dragging is skipped and the event is left
                // unconsumed.
                if (textView.isFocused()) return false;

                if (touchListener != null) touchListener.onStickerTouch(event);

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        listener.onSelect(TextStickerView.this);
                        root.performClick();
                        showControls();

                        // Keeps the distance from the finger to the sticker's left and top
                        // margins, so later moves hold the same spot of the sticker under the
                        // finger.
                        dragOffsetX = (int) (event.getRawX() - lParams.leftMargin);
                        dragOffsetY = (int) (event.getRawY() - lParams.topMargin);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        int X = (int) event.getRawX(),
                                Y = (int) event.getRawY();

                        parentLayout = (FrameLayout) getParent();
                        try {
                            // A new left margin is taken only if at least a third of the sticker
                            // stays inside the parent. With width 300 in a 1080-wide parent, left
                            // must lie strictly between -200 and 980; otherwise that axis keeps
                            // its old margin.
                            if (X - dragOffsetX > -(root.getWidth() * 2 / 3)) {
                                if (X - dragOffsetX < parentLayout.getWidth() - root.getWidth() / 3) {
                                    lParams.leftMargin = X - dragOffsetX;
                                }
                            }
                            if (Y - dragOffsetY > -(root.getHeight() * 2 / 3)) {
                                if (Y - dragOffsetY < parentLayout.getHeight() - root.getHeight() / 3) {
                                    lParams.topMargin = Y - dragOffsetY;
                                }
                            }
                            lParams.rightMargin = -1000;
                            lParams.bottomMargin = -1000;
                            root.setLayoutParams(lParams);
                        } catch (Exception ignored) {
                        }
                        break;
                    default:
                        break;
                }

                root.invalidate();
                // Returns false so the event is not consumed here.
                return false;
            }
        };
    }

    private View.OnTouchListener createRotateListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (locked) return locked;

                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) root.getLayoutParams();
                int X, Y;
                double angle;
                parentLayout = (FrameLayout) getParent();

                int[] location2 = new int[2];
                parentLayout.getLocationOnScreen(location2);

                // Converts the touch to the parent's coordinates so it matches the margin-based
                // centre.
                X = (int) event.getRawX() - location2[0];
                Y = (int) event.getRawY() - location2[1];

                switch (event.getAction()) {
                    case MotionEvent.ACTION_DOWN:
                        textView.clearFocus();

                        startRotation = root.getRotation();

                        // The centre is the left and top margin plus half the view's size, i.e.
                        // its middle in parent coordinates.
                        rotateCenterX = lParams.leftMargin + getWidth() / 2;
                        rotateCenterY = lParams.topMargin + getHeight() / 2;

                        dragOffsetX = X - rotateCenterX;
                        // Y is taken as centre minus touch, so the angles below use an upward y
                        // axis.
                        dragOffsetY = rotateCenterY - Y;
                        rotateTouchX = X;
                        rotateTouchY = Y;

                        startWidth = root.getWidth();
                        startHeight = root.getHeight();

                        root.getLocationOnScreen(new int[2]);

                        startLeft = lParams.leftMargin;
                        startTop = lParams.topMargin;

                        // distance from the sticker center to the touch point
                        startCenterX = startLeft + startWidth * 0.5f;
                        startCenterY = startTop + startHeight * 0.5f;
                        float offsetX = X - startCenterX;
                        float offsetY = Y - startCenterY;
                        startRadius = (float) Math.sqrt(offsetX * offsetX + offsetY * offsetY);
                        break;

                    case MotionEvent.ACTION_MOVE:
                        // The turn is the start angle minus the current angle, wrapped into 0-359
                        // and added to the rotation at ACTION_DOWN. Example: a touch that starts
                        // right of the centre (0 degrees) and moves straight below it (-90
                        // degrees) gives tempAngle 90, a 90 degree clockwise turn.
                        angle = Math.toDegrees(Math.atan2(dragOffsetY, dragOffsetX));
                        double ang = Math.toDegrees(Math.atan2(rotateCenterY - Y, X - rotateCenterX));
                        int tempAngle = (int) (angle - ang);
                        if (tempAngle < 0) tempAngle += 360;

                        root.setRotation((startRotation + tempAngle) % 360);
                        break;

                    default:
                        break;
                }

                root.invalidate();
                textView.invalidate();
                // The text size is re-fitted and the outline redrawn after every rotate event;
                // returning true keeps the handle receiving move events.
                textView.adjustTextSize();

                outlineView.invalidate();
                return true;
            }
        };
    }

    private View.OnTouchListener createScaleListener() {
        return new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (locked) return locked;

                FrameLayout.LayoutParams lParams = (FrameLayout.LayoutParams) root.getLayoutParams();

                int X = (int) event.getRawX();
                int Y = (int) event.getRawY();
                int dx = 0;
                int dy = 0;

                // Masking the action lets the pointer down and up cases match multi-touch events.
                int action = event.getAction() & MotionEvent.ACTION_MASK;
                switch (action) {
                    case MotionEvent.ACTION_DOWN:
                        textView.clearFocus();

                        // Here dragOffsetX and dragOffsetY hold the raw screen touch at
                        // ACTION_DOWN, not an offset.
                        dragOffsetX = X;
                        dragOffsetY = Y;

                        startWidth = root.getWidth();
                        startHeight = root.getHeight();

                        int[] location = new int[2];
                        root.getLocationOnScreen(location);

                        startLeft = lParams.leftMargin;
                        startTop = lParams.topMargin;
                        break;
                    case MotionEvent.ACTION_UP:
                        // Lifting the finger, or a second finger going down or up, fires a long
                        // click on the sticker.
                        root.performLongClick();
                        break;
                    case MotionEvent.ACTION_POINTER_DOWN:
                    case MotionEvent.ACTION_POINTER_UP:
                        root.performLongClick();
                        break;
                    case MotionEvent.ACTION_MOVE: {
                        // Splits the drag from the down point along the sticker's rotated axes: b1
                        // along its width, h1 along its height. Width and height grow by twice
                        // these and left and top move back by them, so the centre stays put.
                        // Example at rotation 0: a drag of 50 right and 20 down gives b1 about 50
                        // and h1 about 20, so width +100, height +40, left -50, top -20.
                        float a = (float) Math.toDegrees(Math.atan2(Y - dragOffsetY, X - dragOffsetX));
                        if (a < 0) a += 360;

                        dx = X - dragOffsetX;
                        dy = Y - dragOffsetY;
                        int b1 = (int) (Math.sqrt((dx * dx) + (dy * dy)) * Math.cos(Math.toRadians(a - root.getRotation())));
                        int h1 = (int) (Math.sqrt(dx * dx + dy * dy) * Math.sin(Math.toRadians(a - root.getRotation())));
                        int x1 = 2 * b1;
                        int y1 = 2 * h1;

                        int w = x1 + startWidth;
                        int h = y1 + startHeight;
                        int left = (int) (startLeft - b1);
                        int top = (int) (startTop - h1);

                        // Width changes only strictly between 300 and 1700 and height only above
                        // 350. Each axis is checked on its own, so one can stop while the other
                        // still changes.
                        if (w > 300 && w < 1700) {
                            lParams.width = w;
                            lParams.leftMargin = left;
                        }

                        if (h > 350) {
                            lParams.height = h;
                            lParams.topMargin = top;
                        }

                        root.setLayoutParams(lParams);

                        root.invalidate();
                        break;
                    }
                }

                root.invalidate();
                textView.adjustTextSize();
                textView.invalidate();
                invalidate();
                return true;
            }
        };
    }

    public void hideControls() {
        closeButton.setVisibility(View.GONE);
        rotateButton.setVisibility(View.GONE);
        zoomButton.setVisibility(View.GONE);
        outRing.setVisibility(View.GONE);
        editButton.setVisibility(View.GONE);
    }

    public void showControls() {
        // The close button appears only when the tag is 1; the other controls always show.
        if (getTagName() == 1)
            closeButton.setVisibility(View.VISIBLE);
        rotateButton.setVisibility(View.VISIBLE);
        zoomButton.setVisibility(View.VISIBLE);
        outRing.setVisibility(View.VISIBLE);
        editButton.setVisibility(View.VISIBLE);
    }


    public int getBorderColor() {
        return borderColor;
    }

    public int getBorderWidth() {
        return borderWidth;
    }

    public int getColorText() {
        return colorText;
    }

    public int getCurveRotateProg() {
        return curveRotateProgress;
    }

    public int getFontPos() {
        return fontPos;
    }

    public int getGradientPos() {
        return gradientPos;
    }

    public int getOpacity() {
        return opacity;
    }

    public int getShadowBlur() {
        return shadowBlur;
    }

    public int getShadowColor() {
        return shadowColor;
    }

    public int getShadowOpacity() {
        return shadowOpacity;
    }

    public int getShadowPosition() {
        return shadowPosition;
    }

    public int getStrokeColor() {
        return strokeColor;
    }

    public int getStrokeWidth() {
        return strokeWidth;
    }

    /**
     * setTagName stores the tag as a string and it is parsed back here; a tag that is not an
     * integer string makes parseInt throw NumberFormatException.
     */
    public int getTagName() {
        return Integer.parseInt(textView.getTag().toString());
    }

    public String getText() {
        return textView.getText().toString();
    }

    public void setBorderColor(int value) {
        borderColor = value;
        textView.setBorder(AppHelper.lerp(100, borderWidth, 0, 8), value);
        textView.invalidate();
        outlineView.invalidate();
    }

    public void setBorderWidth(int value) {
        borderWidth = value;
        // The width is stored raw and converted each time the colour is applied, so reusing
        // setBorderColor pushes the new width and the current colour together.
        setBorderColor(borderColor);
        outlineView.invalidate();
    }

    public void setColorText(int color) {
        colorText = color;
        textView.setTextColor(color);
        outlineView.invalidate();
    }

    public void setFont(String filePath) {
        Typeface tf = Typeface.createFromFile(filePath);
        textView.setTypeface(tf);
        outlineView.invalidate();
    }

    public void setFontPos(int fontPos) {
        this.fontPos = fontPos;
    }

    public void setGradient(Bitmap value) {
        textView.gradientBitmap = value;
        textView.invalidate();
        outlineView.invalidate();
    }

    /**
     * -1 clears the gradient bitmap; any other value is only recorded, and the bitmap itself
     * arrives through setGradient.
     */
    public void setGradientPos(int gradientPos) {
        if (gradientPos == -1) {
            textView.gradientBitmap = null;
            textView.invalidate();
        }
        this.gradientPos = gradientPos;
        outlineView.invalidate();
    }

    public void setOnTouchEvent(StickerTouchListener value) {
        touchListener = value;
    }

    public void setOpacity(int value) {
        opacity = value;
        textView.setAlpha(AppHelper.lerp(100, value, 0.05f, 1));
        outlineView.invalidate();
    }

    /**
     * Each shadow setter rebuilds the whole shadow from the four stored values, using
     * shadowOpacity as the alpha of shadowColor, so changing one keeps the others.
     */
    public void setShadowBlur(int value) {
        shadowBlur = value;
        int shaColor = Color.argb(shadowOpacity, Color.red(shadowColor), Color.green(shadowColor),
                Color.blue(shadowColor));

        textView.applyShadow(AppHelper.lerp(100, value, 1, 20), shadowPosition - 13, shadowPosition - 13, shaColor);
        textView.invalidate();
        outlineView.invalidate();
    }

    public void setShadowColor(int color) {
        shadowColor = color;

        int shaColor = Color.argb(shadowOpacity, Color.red(shadowColor), Color.green(shadowColor),
                Color.blue(shadowColor));


        textView.applyShadow(AppHelper.lerp(100, shadowBlur, 1, 20), shadowPosition - 13, shadowPosition - 13, shaColor);
        textView.invalidate();
        outlineView.invalidate();
    }

    public void setShadowOpacity(int value) {
        shadowOpacity = value;

        int shaColor = Color.argb(value, Color.red(shadowColor), Color.green(shadowColor),
                Color.blue(shadowColor));


        textView.applyShadow(AppHelper.lerp(100, shadowBlur, 1, 20), shadowPosition - 13, shadowPosition - 13, shaColor);
        textView.invalidate();
        outlineView.invalidate();
    }

    public void setShadowPosition(int value) {
        shadowPosition = value;

        int shaColor = Color.argb(shadowOpacity, Color.red(shadowColor), Color.green(shadowColor),
                Color.blue(shadowColor));


        textView.applyShadow(AppHelper.lerp(100, shadowBlur, 1, 20), shadowPosition - 13, shadowPosition - 13, shaColor);
        textView.invalidate();
        outlineView.invalidate();
    }

    /**
     * Stroke colour and width are only stored and the outline view redrawn; the text view is not
     * touched.
     */
    public void setStrokeColor(int value) {
        strokeColor = value;
        outlineView.invalidate();
    }

    public void setStrokeWidth(int value) {
        strokeWidth = value;
        outlineView.invalidate();
    }

    public void setTagName(int value) {
        textView.setTag(value + "");
    }

    public void setText(String text) {
        textView.setText(text);
        outlineView.invalidate();
    }

    /**
     * Progress 200 keeps the text multi-line and any other value makes it single line, while the
     * converted value goes to the outline view.
     */
    public void setTextCurveRotateProg(int value) {
        curveRotateProgress = value;

        int curve = (int) AppHelper.lerp(400, value, -200, 200);

        outlineView.setTextCurveRotateProg(curve);
        outlineView.invalidate();

        textView.setSingleLine(curveRotateProgress != 200);
    }

    /**
     * onSelect fires on each drag ACTION_DOWN, onEdit from the edit button, and onRemove after the
     * close button hides an unlocked sticker.
     */
    public interface TextStickerListener {
        void onEdit(TextStickerView textStickerView);

        void onRemove(TextStickerView textStickerView);

        void onSelect(TextStickerView textStickerView);
    }
}
