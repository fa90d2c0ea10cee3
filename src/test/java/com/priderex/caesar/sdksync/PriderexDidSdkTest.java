/*
 * Tests for the PriderexDidSdk singleton's device-id flow against a local DidServer that knows
 * APP_ID and APP_KEY and is started fresh for each test. The ask helper calls getDeviceId with an
 * Answer callback and polls until either callback has fired. DeviceInfo.requesting is a static
 * flag that the tests read to tell whether a server request is still in flight. Results are
 * checked in memory through the sdk's getters and on disk through ParamUtils and DeviceInfoStore.
 */
package com.priderex.caesar.sdksync;

import static com.galrero.uimanager.data.ocrsdk.priderex.OcrTestSupport.waitUntil;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Application;
import android.content.Context;
import android.content.ContextWrapper;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Build;

import com.priderex.caesar.sdksync.common.DeviceInfo;
import com.priderex.caesar.sdksync.common.DeviceInfoStore;
import com.priderex.caesar.sdksync.common.ParamUtils;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowBuild;

import java.io.File;
import java.lang.reflect.Field;
import java.util.UUID;

@RunWith(RobolectricTestRunner.class)
public class PriderexDidSdkTest {
    private static final String APP_ID = "did-app-01";
    private static final String APP_KEY = "did-key-01";
    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * The same instance serves every test, so its in-memory fields carry over from one test to the
     * next.
     */
    private final PriderexDidSdk sdk = PriderexDidSdk.getInstance();
    private DidServer server;

    @Before
    public void setUp() throws Exception {
        server = new DidServer(APP_ID, APP_KEY);
        server.start();
        // Clearing these fields stops a test from being answered with an id or score left by an
        // earlier test.
        sdk.deviceId = null;
        sdk.score = null;
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstCallAsksTheServerAndTheNextAnswersFromTheSavedId() throws Exception {
        Answer first = ask(context(APP_KEY, "OTHERS"));

        assertEquals(0, first.succeeded.getStatus());
        String deviceId = sdk.getDeviceId();
        // A device id is 32 lowercase hex characters.
        assertTrue(deviceId.matches("[0-9a-f]{32}"));
        // A successful answer also stores the id and score through ParamUtils, which is what a
        // later call falls back on.
        assertEquals(deviceId, ParamUtils.getParam(app, ParamUtils.deviceIdKey));
        assertEquals(sdk.getScore(), ParamUtils.getParam(app, "repScore"));

        // 重启后内存为空：先用本地保存的值作答，再在后台刷新
        sdk.deviceId = null;
        sdk.score = null;
        // The save time is captured so that the background refresh can be detected by this value
        // changing.
        String savedAt = ParamUtils.getParam(app, ParamUtils.TIME_KEY);
        Answer next = new Answer();
        sdk.getDeviceId(context(APP_KEY, "OTHERS"), next);

        assertEquals(0, next.succeeded.getStatus());
        assertEquals(deviceId, sdk.getDeviceId());
        // The flag is still set right after the callback, which shows the answer came before the
        // server refresh had finished.
        assertTrue(DeviceInfo.requesting);
        waitUntil(() -> !DeviceInfo.requesting);
        assertNotEquals(savedAt, ParamUtils.getParam(app, ParamUtils.TIME_KEY));
        assertEquals(deviceId, sdk.getDeviceId());
    }

    @Test
    public void afterARequestTheTokenScoreIdAndBatteryAreKnown() throws Exception {
        app.sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_CHARGING));

        // An empty tag is accepted, unlike "LOGIN" further down.
        ask(context(APP_KEY, ""));

        // UUID.fromString throws for a malformed token, so this line is itself the assertion.
        UUID.fromString(sdk.getDeviceToken());
        assertTrue(sdk.getDeviceId().matches("[0-9a-f]{32}"));
        assertTrue(Integer.parseInt(sdk.getScore()) > 0);
        assertEquals(BatteryManager.BATTERY_STATUS_CHARGING, sdk.getBatteryInfoModel().getStatus());
    }

    @Test
    public void onlyChangedHardwareValuesAreReportedAndTheStoredOnesStay() throws Exception {
        ask(context(APP_KEY, "OTHERS"));
        String deviceId = sdk.getDeviceId();
        int score = Integer.parseInt(sdk.getScore());
        String brand = Build.BRAND;

        ShadowBuild.setBrand("other-" + brand);
        ask(context(APP_KEY, "OTHERS"));
        // The second call answers from the saved id, so the test must wait for the background
        // request to finish before it reads the score.
        waitUntil(() -> !DeviceInfo.requesting);

        // 服务端只收到 brand 一项变化（旧值），据此给出同一设备号并扣分
        assertEquals(deviceId, sdk.getDeviceId());
        // One changed brand lowers the score by 10, for example 100 becomes 90.
        assertEquals(score - 10, Integer.parseInt(sdk.getScore()));
        // The store still holds the first brand seen, not the new one that was sent.
        assertEquals(brand, DeviceInfoStore.getStoredValue("brand"));
    }

    @Test
    public void badKeysAndUnknownTagsAreRefused() {
        PriderexBaseContext noAppId = context(APP_KEY, "OTHERS");
        noAppId.setAppId(null);
        Answer missing = new Answer();
        sdk.getDeviceId(noAppId, missing);
        Answer spaced = new Answer();
        sdk.getDeviceId(context("did key 01", "OTHERS"), spaced);
        Answer unknownTag = new Answer();
        sdk.getDeviceId(context(APP_KEY, "LOGIN"), unknownTag);

        // These refusals are given synchronously, which is why they are asserted without waiting:
        // 104 for a missing app id or a key containing spaces, and 103 for an unknown tag.
        assertEquals(104, missing.failed.getStatus());
        assertEquals(104, spaced.failed.getStatus());
        assertEquals(103, unknownTag.failed.getStatus());
        // None of the refused calls left a request marked as running.
        assertFalse(DeviceInfo.requesting);
    }

    @Test
    public void aCallWhileOneRunsIsRefused() throws Exception {
        Answer running = new Answer();
        sdk.getDeviceId(context(APP_KEY, "OTHERS"), running);
        Answer again = new Answer();
        sdk.getDeviceId(context(APP_KEY, "OTHERS"), again);

        // A call made while another is in flight is refused at once with 101, and the first call
        // still goes on to succeed.
        assertEquals(101, again.failed.getStatus());
        waitUntil(running::given);
        assertNotNull(running.succeeded);
    }

    @Test
    public void aFailureBeforeTheRequestIsSentDoesNotKeepTheNextCallFromTheServer() throws Exception {
        // the process's first request makes the request queue, in the app's cache directory
        Field queue = DeviceInfo.class.getDeclaredField("requestQueue");
        // The static queue is cleared through reflection so that this test's context is the one
        // that has to build it.
        queue.setAccessible(true);
        queue.set(null, null);
        PriderexBaseContext noCache = context(APP_KEY, "OTHERS");
        // getApplicationContext returns the wrapper itself, so the SDK cannot get around the
        // failing getCacheDir through the real application.
        noCache.setContext(new ContextWrapper(app) {
            @Override
            public Context getApplicationContext() {
                return this;
            }

            @Override
            public File getCacheDir() {
                throw new SecurityException("no cache directory");
            }
        });
        // Failing to build the queue is reported as 21007 through actionFailed.
        assertEquals(21007, ask(noCache).failed.getStatus());

        // The next ordinary call reaches the server and succeeds, so the earlier failure did not
        // leave the running flag set.
        assertEquals(0, ask(context(APP_KEY, "OTHERS")).succeeded.getStatus());
        assertTrue(sdk.getDeviceId().matches("[0-9a-f]{32}"));
    }

    @Test
    public void aServerErrorIsAnsweredWithItsCode() throws Exception {
        // The server does not know this key and answers with an error, which reaches actionFailed
        // carrying the server's code 10003.
        Answer answer = ask(context("did-key-02", "OTHERS"));

        assertEquals(10003, answer.failed.getStatus());
        // No device id is kept after a server error.
        assertNull(sdk.getDeviceId());
    }

    private PriderexBaseContext context(String appKey, String tag) {
        PriderexBaseContext context = new PriderexBaseContext();
        context.setContext(app);
        context.setAppId(APP_ID);
        context.setAppKey(appKey);
        context.setTag(tag);
        context.setDidServerUrl(server.getUrl());
        return context;
    }

    private Answer ask(PriderexBaseContext context) throws InterruptedException {
        Answer answer = new Answer();
        sdk.getDeviceId(context, answer);
        waitUntil(answer::given);
        return answer;
    }

    /**
     * Records whichever callback fired; given() is the condition that waitUntil polls.
     */
    private static class Answer implements PriderexDidCallback {
        PriderexDidMessage succeeded;
        PriderexDidMessage failed;

        @Override
        public void actionSucceed(PriderexDidMessage message) {
            succeeded = message;
        }

        @Override
        public void actionFailed(PriderexDidMessage message) {
            failed = message;
        }

        boolean given() {
            return succeeded != null || failed != null;
        }
    }
}
