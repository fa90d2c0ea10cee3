/*
 * Runs the ID card OCR activity in "verify" mode against a running OcrTestSupport, with both card
 * sides set in the SDK's static image fields before the activity is built. One test checks the
 * nine extras of a RESULT_OK intent; the other feeds a front image carrying only a name and checks
 * for a cancelled result and a toast.
 */
package com.galrero.pbmobile.priderex;

import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.BACK;
import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.FRONT;
import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.png;
import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

/**
 * Native graphics mode makes bitmaps real, so encoded card images can be decoded instead of being
 * handled by shadow stubs.
 */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class OCRIDAccessTest {
    private OcrTestSupport support;

    @Before
    public void setUp() throws Exception {
        support = new OcrTestSupport();
        // Started before each test and stopped after it, so each activity meets a fresh service.
        support.start();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    @Test
    public void bothSidesAreVerifiedIntoTheNineFields() throws Exception {
        PriderexAuthSDK.idCardFrontData = png(FRONT);
        PriderexAuthSDK.idCardBackData = png(BACK);

        OCRIDAccess page = Robolectric.buildActivity(OCRIDAccess.class, new Intent().putExtra("operateType", "verify")).setup().get();
        // The activity works off the main thread and finishes itself; waitUntil polls until it
        // does.
        waitUntil(page::isFinishing);

        Intent result = shadowOf(page).getResultIntent();
        assertEquals(Activity.RESULT_OK, shadowOf(page).getResultCode());
        assertEquals("张三", result.getStringExtra("name"));
        assertEquals("110101199003071234", result.getStringExtra("cardId"));
        assertEquals("北京市东城区景山前街4号", result.getStringExtra("address"));
        assertEquals("北京市公安局东城分局", result.getStringExtra("authority"));
        assertEquals("19900307", result.getStringExtra("birthday"));
        assertEquals("汉", result.getStringExtra("folk"));
        assertEquals("男", result.getStringExtra("sex"));
        assertEquals("20150301", result.getStringExtra("validateFrom"));
        assertEquals("20350301", result.getStringExtra("validateTo"));
        // The front image is cleared once it has been consumed, so it cannot leak into a later
        // check.
        assertNull(PriderexAuthSDK.idCardFrontData);
    }

    @Test
    public void aCardTheServerCannotReadShowsItsMessageAndFinishes() throws Exception {
        // A front side with only a name is not a readable card.
        PriderexAuthSDK.idCardFrontData = png("name=张三");
        PriderexAuthSDK.idCardBackData = png(BACK);

        OCRIDAccess page = Robolectric.buildActivity(OCRIDAccess.class, new Intent().putExtra("operateType", "verify")).setup().get();
        waitUntil(page::isFinishing);

        assertEquals(Activity.RESULT_CANCELED, shadowOf(page).getResultCode());
        // The toast can appear after the activity finishes, so it is polled for too.
        waitUntil(() -> "身份证识别失败".equals(ShadowToast.getTextOfLatestToast()));
    }
}
