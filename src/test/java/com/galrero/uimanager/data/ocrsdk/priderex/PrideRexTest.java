/*
 * Robolectric tests for the identity-check classes on top of OcrTestSupport. setUp starts the auth
 * and DID servers and initialises the feature, so every test begins with the feature enabled and
 * the face licence refused. Each test either starts a screen or calls a class's onActivityResult
 * directly, then reads the answers the support's page handler collected through next(). tearDown
 * waits for the device id request, stops the servers and turns the feature off again.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.FRONT;
import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Looper;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.priderex.face.Config;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowToast;

import java.io.File;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrideRexTest {
    private OcrTestSupport support;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        support = new OcrTestSupport();
        support.start();
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    /**
     * The answer's data string starts with "___jsonObject:", which must be removed before the rest
     * parses as JSON.
     */
    private static JSONObject data(Bundle answer) {
        return (JSONObject) JSONValue.parse(answer.getString("data").substring("___jsonObject:".length()));
    }

    @Test
    public void withoutAnAppKeyOrTheOcrLibraryTheFeatureIsOff() throws Exception {
        assertTrue(PrideRexBase.isEnabled);

        // An empty appKey alone is enough for initialization to turn the feature off.
        support.configure("");
        PrideRexBase.initialization();
        assertFalse(PrideRexBase.isEnabled);

        support.configure(OcrTestSupport.APP_KEY);
        // The key is valid again, but the library file made by the support's constructor is
        // removed, which also turns the feature off.
        new File(support.app.getApplicationInfo().nativeLibraryDir, "libocr-sdk.so").delete();
        PrideRexBase.initialization();
        assertFalse(PrideRexBase.isEnabled);
    }

    @Test
    public void theOcrScreensResultIsAnsweredAndAPictureGoneOrAFailedVerifyAsFailures() throws Exception {
        // Starting OCR launches a screen for a result with request code 101.
        new PrideRexOcr(support.page, host).startOcr();
        assertEquals(101, shadowOf(host).getNextStartedActivityForResult().requestCode);
        // The front picture must be in the SDK before the result arrives, since the answer
        // includes it as idCardFrontImg.
        PriderexAuthSDK.idCardFrontData = OcrTestSupport.png(FRONT);
        Intent recognised = new Intent().putExtra("name", "张三").putExtra("cardId", "110101199003071234");

        // A successful 101 result gives function 103001, error code "0" and the recognised card
        // data.
        PrideRexOcr.onActivityResult(101, Activity.RESULT_OK, recognised, support.page, host);
        Bundle ocr = support.next();
        assertEquals(103001, ocr.getInt("functionNO"));
        assertEquals("0", ocr.getString("errorCode"));
        assertEquals("110101199003071234", data(ocr).getAsString("cardId"));
        assertTrue(data(ocr).containsKey("idCardFrontImg"));

        // the result above cleared the SDK's front picture
        PrideRexOcr.onActivityResult(104, Activity.RESULT_OK, new Intent().putExtra("cardType", "1"), support.page, host);
        // With the front picture gone, the 104 result fails with "-100000".
        assertEquals("-100000", support.next().getString("errorCode"));

        // A cancelled 105 result is answered as a failure under function 103004.
        PrideRexOcr.onActivityResult(105, Activity.RESULT_CANCELED, null, support.page, host);
        Bundle failed = support.next();
        assertEquals(103004, failed.getInt("functionNO"));
        assertEquals("-100000", failed.getString("errorCode"));
    }

    @Test
    public void livenessStopsAtTheRefusedFaceLicence() throws Exception {
        // Both liveness starts stop at the refused licence: one toast each, so two in all, and no
        // screen started.
        new PrideRexQY(support.page, host).startLivenessTest();
        new PrideRexRemote(support.page, host).startLivenessTest("{\"token\":\"t-1001\"}");

        assertEquals(2, ShadowToast.shownToastCount());
        assertEquals("应用未获得人脸识别授权", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(host).getNextStartedActivityForResult());
    }

    @Test
    public void remoteLivenessWithoutAFaceImageIsAnsweredOnce() throws Exception {
        // A successful liveness code with no best face image gets "-100001".
        PriderexAuthSDK.bestFaceData = null;

        PrideRexRemote.onActivityResult(802, PriderexAuthSDK.LIVE_RESULT_SUCCESS_CODE, null, support.page, host);

        Bundle answer = support.next();
        assertEquals("-100001", answer.getString("errorCode"));
        // The pause and idle give any duplicate answer time to arrive; the empty list shows there
        // is exactly one.
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(support.answers().isEmpty());
    }

    @Test
    public void theAuthenticationFlowStopsAtTheRefusedFaceLicence() throws Exception {
        // startAuth(true) starts its flow screen from the application, so the test builds that
        // screen from the recorded intent.
        new PrideRexManager(support.page, host).startAuth(true);
        waitUntil(() -> shadowOf(support.app).peekNextStartedActivity() != null);
        Activity flow = OcrTestSupport.run(shadowOf(support.app).getNextStartedActivity());
        assertEquals("pbmobile-face-android", Config.appName);

        assertEquals("应用未获得人脸识别授权", ShadowToast.getTextOfLatestToast());
        assertTrue(flow.isFinishing());
        // The page hears that authentication could not start, with code -1.
        assertEquals("code: -1, error: 无法启动认证", support.next().getString("ocrdata"));
    }

    @Test
    public void aPayloadUnderAnotherAesKeyIsRefused() throws Exception {
        // A different AES key makes the server payload fail verification: the page gets
        // "verifyerror" and no screen is started.
        Const.AESKEY = "another-aes-key";

        new PrideRexManager(support.page, host).startAuth(true);

        assertEquals("verifyerror", support.next().getString("ocrdata"));
        assertNull(shadowOf(support.app).peekNextStartedActivity());
    }
}
