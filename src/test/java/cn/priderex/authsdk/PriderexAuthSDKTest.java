/*
 * Robolectric tests that drive the PriderexAuthSDK singleton against an OcrTestSupport started
 * before each test and stopped after it. They check that setup records the package and eventually
 * stores a device id. They check that the intent factories return null with a toast when the face
 * licence is refused, and that pictures built by png from key=value text are recognised or
 * rejected with the server's code. They also check that a different app key gets an HTTP 401, and
 * the fingerprint flow's success, cancellation and appId length check. Callbacks append to answers
 * and waitUntil polls its size, because results arrive asynchronously.
 */
package cn.priderex.authsdk;

import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.png;
import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertThrows;
import org.robolectric.shadow.api.Shadow;

import android.hardware.fingerprint.FingerprintManager;

import cn.priderex.authsdk.callback.FingerPrintCallBack;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;
import cn.priderex.authsdk.http.bean.DriveLicenseOCRInfo;
import cn.priderex.authsdk.http.bean.VehicleLicenseOCRInfo;

import com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport;
import com.priderex.caesar.sdksync.common.ParamUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowFingerprintManager;
import org.robolectric.shadows.ShadowToast;

import java.util.ArrayList;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class PriderexAuthSDKTest {
    private OcrTestSupport support;
    private PriderexAuthSDK sdk;
    /**
     * JUnit creates a new test instance per test, so this list starts empty and index 0 is always
     * this test's first answer.
     */
    private final List<Object> answers = new ArrayList<>();

    @Before
    public void setUp() throws Exception {
        support = new OcrTestSupport().start();
        sdk = PriderexAuthSDK.getInstance();
    }

    @After
    public void tearDown() throws InterruptedException {
        support.stop();
    }

    @Test
    public void initStartsTheDeviceId() throws Exception {
        assertEquals(support.app.getPackageName(), PriderexAuthSDK.getApplicationPackage());
        // Polls until a non-empty device id is stored under ParamUtils.deviceIdKey, so the test
        // passes only once the SDK has saved one.
        waitUntil(() -> !ParamUtils.getParam(support.app, ParamUtils.deviceIdKey).isEmpty());
    }

    @Test
    public void theRefusedFaceLicenceOpensNoCameraOrLivenessScreen() throws Exception {
        // Each factory must return null instead of an Intent; only the first call's toast text is
        // checked.
        assertNull(sdk.createIDCardOCRIntent(support.app, PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST));
        assertEquals("应用未获得人脸识别授权", ShadowToast.getTextOfLatestToast());
        assertNull(sdk.createIDCardOCRIntent(support.app, PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST, true, true));
        assertNull(sdk.createBankCardOCRIntent(support.app));
        assertNull(sdk.createCommonOCRIntent(support.app));
        assertNull(sdk.createLivenessIntent(support.app, new int[]{1}));
        assertNull(sdk.createRandomLivenessIntent(support.app, 1));
    }

    @Test
    public void cardsAreRecognisedFromTheirPictures() throws Exception {
        // Each wait comes before the next request, so answers holds bank, drive and vehicle
        // results in that order for the casts below.
        sdk.recognizeBankCard(png("cardNumber=6222020200112233445\nbankName=工商银行"), (info, code, msg) -> answers.add(info));
        waitUntil(() -> answers.size() == 1);
        sdk.recognizeDriveLicense(png("name=李四\nlicenseNumber=320102198805051234"), (info, code, msg) -> answers.add(info));
        waitUntil(() -> answers.size() == 2);
        sdk.recognizeVehicleLicense(png("plateNumber=京A12345\nowner=李四"), (info, code, msg) -> answers.add(info));
        waitUntil(() -> answers.size() == 3);

        assertEquals("6222020200112233445", ((BankCardOCRInfo) answers.get(0)).getCardNumber());
        assertEquals("320102198805051234", ((DriveLicenseOCRInfo) answers.get(1)).getLicenseNumber());
        assertEquals("京A12345", ((VehicleLicenseOCRInfo) answers.get(2)).getPlateNumber());
    }

    @Test
    public void aPictureWithoutTheCardsNumberGetsTheServersError() throws Exception {
        sdk.recognizeBankCard(png("bankName=工商银行"), (info, code, msg) -> {
            answers.add(info);
            answers.add(code);
            answers.add(msg);
        });
        waitUntil(() -> answers.size() == 3);

        assertNull(answers.get(0));
        // A failure gives null info together with the server's error code and message.
        assertEquals(2002, answers.get(1));
        assertEquals("银行卡识别失败", answers.get(2));
    }

    @Test
    public void aRequestSignedWithAnotherKeyIsAnHttpError() throws Exception {
        // Signing with a key other than the expected one makes the request fail, and its HTTP
        // status 401 arrives as the code.
        sdk.setAppKey("another-app-key");

        sdk.recognizeVehicleLicense(png("plateNumber=京A12345"), (info, code, msg) -> {
            answers.add(info);
            answers.add(code);
            answers.add(msg);
        });
        waitUntil(() -> answers.size() == 3);

        assertNull(answers.get(0));
        assertEquals(401, answers.get(1));
        assertEquals("请求签名校验失败", answers.get(2));
    }

    @Test
    public void aFingerprintIsVerifiedForTheUserAndCancelEndsTheVerification() throws Exception {
        // Robolectric's shadow reports sensor hardware and one enrolled fingerprint, so
        // verification can start.
        ShadowFingerprintManager sensor = Shadow.extract(support.app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        FingerPrintCallBack callBack = new FingerPrintCallBack() {
            @Override
            public void onVerifySuccess(String userName, String reserve) {
                answers.add(userName + "/" + reserve);
            }

            @Override
            public void onVerifyFailed(int errorCode, String errorMsg) {
                answers.add(errorCode);
            }
        };

        sdk.verifyFingerPrint("alice", "r1", callBack);
        // Completing the first authentication delivers "alice/r1" through the callback.
        sensor.authenticationSucceeds();
        sdk.verifyFingerPrint("alice", "r2", callBack);
        // Cancelling the second request ends its authentication, so the later
        // authenticationSucceeds throws IllegalStateException and no second answer arrives.
        sdk.cancelFingerPrint();

        assertEquals("alice/r1", answers.get(0));
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
        assertEquals(1, answers.size());
    }

    @Test
    public void anAppIdNotOf16CharactersVerifiesNoFingerprint() throws Exception {
        ShadowFingerprintManager sensor = Shadow.extract(support.app.getSystemService(FingerprintManager.class));
        sensor.setIsHardwareDetected(true);
        sensor.setDefaultFingerprints(1);
        // "pbmobile-ocr" has 12 characters, so verifyFingerPrint rejects it with a toast and never
        // starts authentication.
        sdk.setAppId("pbmobile-ocr");

        sdk.verifyFingerPrint("alice", "r1", null);

        assertEquals("appId格式错误！", ShadowToast.getTextOfLatestToast());
        assertThrows(IllegalStateException.class, sensor::authenticationSucceeds);
    }
}
