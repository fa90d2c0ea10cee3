package com.galrero.uimanager.data.ocrsdk.priderex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.Signature;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import cn.priderex.authsdk.AuthServer;
import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.util.SDKConfig;

import com.galrero.uimanager.data.PbGlobalData;
import com.priderex.caesar.sdksync.DidServer;
import com.priderex.caesar.sdksync.common.DeviceInfo;
import com.priderex.caesar.sdksync.common.SdkClient;
import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.ocr.ui.camera.CameraActivity;

import net.minidev.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.security.MessageDigest;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The identity checks' test setting: the app signed with a test certificate, the OCR native
 * library in place, the OCR settings pointing at the stand-in auth, face-compare and DID servers,
 * and the feature set up as PrideRexBase does; plus the page that receives the answers, and
 * card and face pictures made for the stand-ins' recognition (text in their pixels).
 */
public class OcrTestSupport {
    public static final String APP_ID = "pbmobile-ocr-001";
    public static final String APP_KEY = "ocr-app-key-7f3a";
    public static final String AES_KEY = "ocr-aes-secret-91";
    public static final String FRONT = "name=张三\nsex=男\nfolk=汉\nbirthday=19900307\naddress=北京市东城区景山前街4号\nidCard=110101199003071234\nface=F-1001";
    public static final String BACK = "authority=北京市公安局东城分局\nvalidateFrom=20150301\nvalidateTo=20350301";
    public final Application app = RuntimeEnvironment.getApplication();
    public final String fingerprint;
    public AuthServer auth;
    public MhallServer mhall;
    private DidServer did;
    private final List<Bundle> answers = new ArrayList<>();
    /** The page's handler: keeps each 1000 answer's data. */
    public final Handler page = new Handler(Looper.getMainLooper()) {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1000) {
                answers.add(msg.getData());
            }
        }
    };

    public OcrTestSupport() throws Exception {
        byte[] certificate = "pbmobile test signing certificate".getBytes(StandardCharsets.UTF_8);
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).signatures =
                new Signature[]{new Signature(certificate)};
        StringBuilder hex = new StringBuilder();
        for (byte b : MessageDigest.getInstance("SHA-1").digest(certificate)) {
            hex.append(String.format("%02X", b));
        }
        fingerprint = hex.toString();
        File libs = new File(app.getFilesDir(), "lib");
        libs.mkdirs();
        new File(libs, "libocr-sdk.so").createNewFile();
        app.getApplicationInfo().nativeLibraryDir = libs.getPath();
    }

    /** Starts the servers (the auth server knowing the app with the given fingerprint) and sets the feature up. */
    public OcrTestSupport start(String authorisedFingerprint) throws Exception {
        auth = new AuthServer(APP_ID, APP_KEY, AES_KEY, app.getPackageName(), authorisedFingerprint);
        auth.start();
        mhall = new MhallServer(fingerprint);
        mhall.start();
        did = new DidServer(APP_ID, APP_KEY);
        did.start();
        SDKConfig.BASE_URL = auth.getUrl();
        SdkClient.didServerUrl = did.getUrl();
        configure(APP_KEY);
        PrideRexBase.initialization();
        return this;
    }

    /** Puts the OCR settings in the app's configuration, with the given appKey. */
    public void configure(String appKey) throws Exception {
        Field field = PbGlobalData.class.getDeclaredField("mConfigCenter");
        field.setAccessible(true);
        JSONObject ocr = new JSONObject();
        ocr.put("appId", APP_ID);
        ocr.put("appKey", appKey);
        ocr.put("aesKey", AES_KEY);
        ocr.put("faceName", "pbmobile");
        ocr.put("url", mhall.getUrl());
        ((JSONObject) field.get(PbGlobalData.getInstance())).put("OCR", ocr);
    }

    public void stop() throws InterruptedException {
        // the device id request answers on the main looper: let it end before the next test
        waitUntil(() -> !DeviceInfo.debugEnabled);
        PriderexAuthSDK.getInstance().destory();
        CameraActivity.lens = null;
        OfflineFaceLivenessActivity.face = null;
        auth.stop();
        mhall.stop();
        did.stop();
    }

    /** The next answer the page gets. */
    public Bundle next() throws InterruptedException {
        waitUntil(() -> !answers.isEmpty());
        return answers.remove(0);
    }

    public List<Bundle> answers() {
        return answers;
    }

    /** Starts the screen an activity asked for and lets it run. */
    public static Activity run(Intent intent) throws ClassNotFoundException {
        @SuppressWarnings("unchecked")
        Class<? extends Activity> screen = (Class<? extends Activity>) Class.forName(intent.getComponent().getClassName());
        return Robolectric.buildActivity(screen, intent).setup().get();
    }

    /** Runs the screen the activity started for a result last and hands the result back to it. */
    public static void answer(Activity activity) throws ClassNotFoundException {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        Activity screen = run(started);
        shadowOf(activity).receiveResult(started, shadowOf(screen).getResultCode(), shadowOf(screen).getResultIntent());
    }

    /** A PNG picture carrying text in its pixels. */
    public static byte[] png(String text) throws IOException {
        byte[] bytes = text.getBytes(StandardCharsets.UTF_8);
        int width = 32;
        BufferedImage image = new BufferedImage(width, bytes.length / 3 / width + 2, BufferedImage.TYPE_INT_RGB);
        image.setRGB(0, 0, bytes.length);
        for (int i = 0; i < bytes.length; i++) {
            int pixel = 1 + i / 3;
            int rgb = image.getRGB(pixel % width, pixel / width);
            image.setRGB(pixel % width, pixel / width, rgb | (bytes[i] & 0xff) << (16 - 8 * (i % 3)));
        }
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        ImageIO.write(image, "png", out);
        return out.toByteArray();
    }

    /** A picture file carrying text in its pixels. */
    public File picture(String text) throws IOException {
        File file = File.createTempFile("picture", ".png", app.getCacheDir());
        Files.write(file.toPath(), png(text));
        return file;
    }

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
