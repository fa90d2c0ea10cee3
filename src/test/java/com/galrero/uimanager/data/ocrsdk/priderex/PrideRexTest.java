package com.galrero.uimanager.data.ocrsdk.priderex;

import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.BACK;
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
import android.util.Base64;
import android.widget.TextView;

import cn.priderex.authsdk.BeginAuthenticationActivity;
import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.pbmobile.R;
import com.galrero.pbmobile.priderex.OCRIDAccess;
import com.priderex.face.Config;
import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.ocr.ui.camera.CameraActivity;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.nio.file.Files;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PrideRexTest {
    private OcrTestSupport support;
    private Activity host;

    @Before
    public void setUp() throws Exception {
        support = new OcrTestSupport();
        support.start(support.fingerprint);
        host = Robolectric.buildActivity(Activity.class).setup().get();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    private static JSONObject data(Bundle answer) {
        return (JSONObject) JSONValue.parse(answer.getString("data").substring("___jsonObject:".length()));
    }

    /** The request the page made last, run by its screen: the screen's result. */
    private ShadowActivity runStarted(int requestCode) throws Exception {
        waitUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
        ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
        assertEquals(requestCode, started.requestCode);
        Activity screen = OcrTestSupport.run(started.intent);
        waitUntil(screen::isFinishing);
        return shadowOf(screen);
    }

    @Test
    public void withoutAnAppKeyOrTheOcrLibraryTheFeatureIsOff() throws Exception {
        assertTrue(PrideRexBase.isEnabled);

        support.configure("");
        PrideRexBase.initialization();
        assertFalse(PrideRexBase.isEnabled);

        support.configure(OcrTestSupport.APP_KEY);
        new File(support.app.getApplicationInfo().nativeLibraryDir, "libocr-sdk.so").delete();
        PrideRexBase.initialization();
        assertFalse(PrideRexBase.isEnabled);
    }

    @Test
    public void theH5OcrJobAnswersEachSideThenTheVerifiedCard() throws Exception {
        PrideRexOcr.setOCRIDAccess(OCRIDAccess.class);
        PrideRexOcr ocr = new PrideRexOcr(support.page, host);
        String[][] sides = {{"1", FRONT}, {"0", BACK}};
        for (String[] side : sides) {
            CameraActivity.lens = support.picture(side[1]);
            ocr.getIdCardData(side[0]);
            waitUntil(() -> shadowOf(host).peekNextStartedActivityForResult() != null);
            ShadowActivity.IntentForResult started = shadowOf(host).getNextStartedActivityForResult();
            Activity capture = OcrTestSupport.run(started.intent);
            OcrTestSupport.answer(capture);
            PrideRexOcr.onActivityResult(started.requestCode, shadowOf(capture).getResultCode(),
                    shadowOf(capture).getResultIntent(), support.page, host);

            Bundle answer = support.next();
            assertEquals(103001, answer.getInt("functionNO"));
            assertEquals("0", answer.getString("errorCode"));
            assertEquals(side[0], data(answer).getAsString("cardType"));
            assertTrue(data(answer).getAsString("returnImg").length() > 100);
        }

        ShadowActivity verify = runStarted(105);
        PrideRexOcr.onActivityResult(105, verify.getResultCode(), verify.getResultIntent(), support.page, host);

        Bundle verified = support.next();
        assertEquals(103004, verified.getInt("functionNO"));
        assertEquals("", verified.getString("errorCode"));
        assertEquals("110101199003071234", data(verified).getAsString("cid"));
        assertEquals("20350301", data(verified).getAsString("validateTo"));
    }

    @Test
    public void theOcrScreensResultIsAnsweredAndAFailedVerifyIsAnsweredAsAVerifyResult() throws Exception {
        PrideRexOcr.setOcrActivity(OCRIDAccess.class);
        new PrideRexOcr(support.page, host).startOcr();
        assertEquals(101, shadowOf(host).getNextStartedActivityForResult().requestCode);
        PriderexAuthSDK.idCardFrontData = OcrTestSupport.png(FRONT);
        Intent recognised = new Intent().putExtra("name", "张三").putExtra("cardId", "110101199003071234");

        PrideRexOcr.onActivityResult(101, Activity.RESULT_OK, recognised, support.page, host);
        Bundle ocr = support.next();
        assertEquals(103001, ocr.getInt("functionNO"));
        assertEquals("0", ocr.getString("errorCode"));
        assertEquals("110101199003071234", data(ocr).getAsString("cardId"));
        assertTrue(data(ocr).containsKey("idCardFrontImg"));

        PrideRexOcr.onActivityResult(105, Activity.RESULT_CANCELED, null, support.page, host);
        Bundle failed = support.next();
        assertEquals(103004, failed.getInt("functionNO"));
        assertEquals("-100000", failed.getString("errorCode"));
    }

    @Test
    public void livenessAnswersTheBestFaceImage() throws Exception {
        OfflineFaceLivenessActivity.face = support.picture("face=F-1001");
        new PrideRexQY(support.page, host).startLivenessTest();

        ShadowActivity liveness = runStarted(106);
        PrideRexQY.onActivityResult(106, liveness.getResultCode(), liveness.getResultIntent(), support.page, host);

        Bundle answer = support.next();
        assertEquals(103002, answer.getInt("functionNO"));
        assertEquals("", answer.getString("errorCode"));
        byte[] face = Files.readAllBytes(OfflineFaceLivenessActivity.face.toPath());
        assertEquals(Base64.encodeToString(face, Base64.NO_WRAP), data(answer).getAsString("returnImg"));
    }

    @Test
    public void remoteLivenessIsComparedWithTheTokensPersonOnTheAppsServer() throws Exception {
        String token = support.mhall.issueToken("F-1001");
        OfflineFaceLivenessActivity.face = support.picture("face=F-1001");
        new PrideRexRemote(support.page, host).startLivenessTest("{\"token\":\"" + token + "\"}");

        ShadowActivity liveness = runStarted(802);
        PrideRexRemote.onActivityResult(802, liveness.getResultCode(), liveness.getResultIntent(), support.page, host);

        Bundle answer = support.next();
        assertEquals(103002, answer.getInt("functionNO"));
        assertEquals("0", answer.getString("errorCode"));
        assertEquals(true, data(answer).get("passed"));
        TextView loading = ShadowDialog.getLatestDialog().findViewById(R.id.loading_text);
        assertEquals("", loading.getText().toString());
    }

    @Test
    public void remoteLivenessWithoutAFaceImageIsAnsweredOnce() throws Exception {
        PriderexAuthSDK.bestFaceData = null;

        PrideRexRemote.onActivityResult(802, PriderexAuthSDK.LIVE_RESULT_SUCCESS_CODE, null, support.page, host);

        Bundle answer = support.next();
        assertEquals("-100001", answer.getString("errorCode"));
        Thread.sleep(300);
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(support.answers().isEmpty());
    }

    /** Registers a transaction and returns the SDK flow screen it starts. */
    private BeginAuthenticationActivity startAuthentication() throws Exception {
        new PrideRexManager(support.page, host).startAuth(true);
        waitUntil(() -> shadowOf(support.app).peekNextStartedActivity() != null);
        Intent flow = shadowOf(support.app).getNextStartedActivity();
        return (BeginAuthenticationActivity) OcrTestSupport.run(flow);
    }

    private void runFlow(BeginAuthenticationActivity flow, String face) throws Exception {
        CameraActivity.lens = support.picture(FRONT);
        OcrTestSupport.answer(flow);
        CameraActivity.lens = support.picture(BACK);
        OcrTestSupport.answer(flow);
        OfflineFaceLivenessActivity.face = support.picture("face=" + face);
        OcrTestSupport.answer(flow);
    }

    @Test
    public void theAuthenticationFlowSendsTheCardholdersDataToThePage() throws Exception {
        BeginAuthenticationActivity flow = startAuthentication();
        assertEquals("pbmobile-face-android", Config.appName);

        runFlow(flow, "F-1001");

        Bundle answer = support.next();
        assertEquals(103003, answer.getInt("functionNO"));
        JSONObject ocr = (JSONObject) JSONValue.parse(answer.getString("ocrdata"));
        assertEquals("110101199003071234", ocr.getAsString("idCard"));
        assertEquals("20150301", ocr.getAsString("validateFrom"));
        assertTrue(flow.isFinishing());
    }

    @Test
    public void anotherPersonsFaceFailsTheAuthentication() throws Exception {
        runFlow(startAuthentication(), "F-2002");

        assertEquals("code: 3001, error: 人脸比对不通过", support.next().getString("ocrdata"));
    }

    @Test
    public void aQueryThatCannotReachTheServerIsAnsweredAsAnError() throws Exception {
        startAuthentication();
        support.auth.stop();

        PriderexAuthSDK.authenticationCallBack.onAuthenticationSuccessful();

        assertEquals("verifyerror", support.next().getString("ocrdata"));
        support.auth.start();
    }

    @Test
    public void aPayloadUnderAnotherAesKeyIsRefused() throws Exception {
        Const.AESKEY = "another-aes-key";

        new PrideRexManager(support.page, host).startAuth(true);

        assertEquals("verifyerror", support.next().getString("ocrdata"));
        assertNull(shadowOf(support.app).peekNextStartedActivity());
    }
}
