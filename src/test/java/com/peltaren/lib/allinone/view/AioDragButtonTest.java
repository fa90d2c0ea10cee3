/*
 * Draws the drag button into a 200 by 40 bitmap and checks pixels to show that its round image is
 * stretched across the whole view rather than kept square. Red at the top centre and near the
 * right edge means the shape reaches both, while the transparent top-left corner shows that its
 * rounded outline leaves the corners empty.
 */
package com.peltaren.lib.allinone.view;

import static org.junit.Assert.assertEquals;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.View;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.GraphicsMode;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class AioDragButtonTest {

    @Test
    public void drawsItsRoundImageStretchedOverItsSize() {
        AioDragButton button = new AioDragButton(RuntimeEnvironment.getApplication());
        button.measure(View.MeasureSpec.makeMeasureSpec(200, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(40, View.MeasureSpec.EXACTLY));
        button.layout(0, 0, 200, 40);
        Bitmap shot = Bitmap.createBitmap(200, 40, Bitmap.Config.ARGB_8888);
        button.draw(new Canvas(shot));

        // Fully opaque red in ARGB form, as getPixel returns it.
        int red = 0xFFE53935;
        assertEquals(red, shot.getPixel(100, 3));
        assertEquals(red, shot.getPixel(190, 20));
        // Zero means fully transparent: the corner lies outside the stretched round shape.
        assertEquals(0, shot.getPixel(2, 2));
    }
}
