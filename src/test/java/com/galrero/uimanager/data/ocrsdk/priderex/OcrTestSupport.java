package com.galrero.uimanager.data.ocrsdk.priderex;

import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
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

import net.minidev.json.JSONObject;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import java.awt.image.BufferedImage;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.IOException;
import java.lang.reflect.Field;
import java.nio.charset.StandardCharsets;
import java.util.ArrayList;
import java.util.List;
import java.util.function.BooleanSupplier;

import javax.imageio.ImageIO;

/**
 * The identity checks' test setting: the OCR native library in place, the OCR settings and the
 * SDK pointing at the stand-in auth and DID servers, and the feature set up as PrideRexBase does,
 * behind the face licence the auth server refuses; plus the page that receives the answers, and
 * card pictures made for the stand-ins' recognition (text in their pixels).
 */
public class OcrTestSupport {
    public static final String APP_ID = "pbmobile-ocr-001";
    public static final String APP_KEY = "ocr-app-key-7f3a";
    public static final String AES_KEY = "ocr-aes-secret-91";
    public static final String FRONT = "name=张三\nsex=男\nfolk=汉\nbirthday=19900307\naddress=北京市东城区景山前街4号\nidCard=110101199003071234\nface=F-1001";
    public static final String BACK = "authority=北京市公安局东城分局\nvalidateFrom=20150301\nvalidateTo=20350301";
    public final Application app = RuntimeEnvironment.getApplication();
    public AuthServer auth;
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
        File libs = new File(app.getFilesDir(), "lib");
        libs.mkdirs();
        new File(libs, "libocr-sdk.so").createNewFile();
        app.getApplicationInfo().nativeLibraryDir = libs.getPath();
    }

    /** Starts the servers and sets the feature up; returns once the SDK has the face licence's refusal. */
    public OcrTestSupport start() throws Exception {
        auth = new AuthServer(APP_ID, APP_KEY, AES_KEY);
        auth.start();
        did = new DidServer(APP_ID, APP_KEY);
        did.start();
        SDKConfig.BASE_URL = auth.getUrl();
        SdkClient.didServerUrl = did.getUrl();
        configure(APP_KEY);
        PrideRexBase.initialization();
        waitUntil(() -> PrideRexBase.sdk.createLivenessIntent(app, new int[]{1}) == null);
        ShadowToast.reset();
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
        ((JSONObject) field.get(PbGlobalData.getInstance())).put("OCR", ocr);
    }

    public void stop() throws InterruptedException {
        // the device id request answers on the main looper: let it end before the next test
        waitUntil(() -> !DeviceInfo.requesting);
        PriderexAuthSDK.getInstance().destory();
        auth.stop();
        did.stop();
        // off again, as the shipped settings have it
        PrideRexBase.isEnabled = false;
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

    public static void waitUntil(BooleanSupplier done) throws InterruptedException {
        long end = System.currentTimeMillis() + 15000;
        while (!done.getAsBoolean()) {
            assertTrue("no answer in time", System.currentTimeMillis() < end);
            Thread.sleep(20);
            shadowOf(Looper.getMainLooper()).idle();
        }
    }
}
