/*
 * A Robolectric test of PbScrollAnimation. A scroll over a given distance reaches its listener in
 * steps as the main looper's clock advances, and the listener can stop the scroll from inside a
 * step.
 */
package com.galrero.pbmobile.stockdetail.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.view.animation.LinearInterpolator;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import java.time.Duration;
import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class PbScrollAnimationTest {

    @Test
    public void deliversStepsToTheListenerUntilStopped() {
        List<Integer> steps = new ArrayList<>();
        // Kept in an array so the lambda can read a value set later. At 0 it never matches,
        // because the list already holds at least one step when it is compared.
        int[] stopAtStep = {0};
        // The lambda is built before the variable holding the animation is assigned, so it reaches
        // the animation through this array.
        PbScrollAnimation[] scrolls = new PbScrollAnimation[1];
        PbScrollAnimation scroll = scrolls[0] = new PbScrollAnimation((id, offset, orientation) -> {
            assertEquals(7, id);
            steps.add(offset);
            if (steps.size() == stopAtStep[0]) {
                scrolls[0].stopScrollAnimation();
            }
        });
        scroll.setInterpolator(new LinearInterpolator());
        scroll.startScrollAnimation(7, 300, 0);
        // 500 ms of looper time lets the 300-pixel scroll finish.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(500));

        int total = 0;
        for (int step : steps) {
            assertTrue(step > 10);
            total += step;
        }
        // Each step is larger than 10, and the steps add up to the distance or just below it,
        // never past 300.
        assertTrue(total > 290 && total <= 300);

        // the listener stops the scroll at its third step, as a caller would: no step comes after it
        steps.clear();
        stopAtStep[0] = 3;
        // 3000 pixels over 4 seconds would give many steps. A count of exactly 3 shows that no
        // step arrives after the stop call made inside the third one.
        scroll.startScrollAnimation(7, 3000, 0);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(4000));
        assertEquals(3, steps.size());
    }
}
