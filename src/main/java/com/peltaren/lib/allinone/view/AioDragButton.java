/*
 * Draws a fixed bitmap resource stretched to fill the view's measured size on a transparent
 * background. The bitmap is decoded once when the view is constructed and is then redrawn on every
 * onDraw.
 */
package com.peltaren.lib.allinone.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.View;

import com.peltaren.lib.allinone.R;

public class AioDragButton extends View {

    private Bitmap bgBitmap;

    private int borderColor = Color.parseColor("#4D7BC4FF");
    private Paint paint;
    private RectF bounds = new RectF(0, 0, 0, 0);
    private Rect srcRect = new Rect(0, 0, 0, 0);
    private Rect dstRect = new Rect(0, 0, 0, 0);

    public AioDragButton(Context context) {
        this(context, null);
    }

    public AioDragButton(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    /**
     * The shorter constructors chain into this one, so every creation path sets the transparent
     * background and decodes the bitmap exactly once.
     */
    public AioDragButton(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);

        this.setBackgroundColor(Color.TRANSPARENT);
        bgBitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.aio_drag_button_bg);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        int width = getMeasuredWidth();
        int height = getMeasuredHeight();

        // The whole bitmap is the source and the whole view is the destination, so it is scaled
        // without keeping its aspect ratio; for example, a 100x100 image in a 300x150 view
        // stretches 3x horizontally and 1.5x vertically.
        srcRect.set(0, 0, bgBitmap.getWidth(), bgBitmap.getHeight());
        dstRect.set(0, 0, width, height);
        canvas.drawBitmap(bgBitmap, srcRect, dstRect, null);
    }
}
