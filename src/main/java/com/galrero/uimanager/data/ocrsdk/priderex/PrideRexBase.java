/*
 * Reads the OCR configuration and starts the auth SDK once, when the class is first initialized.
 * The static block calls initialization, which reads the app ID and key from the config center's
 * OCR group and checks that the native OCR library exists. Only then does it fill the remaining
 * Const fields, set the face module's name and init the SDK singleton. isEnabled records whether
 * all of this succeeded. sdk holds the instance, which PrideRexManager copies in its constructor.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.os.Handler;
import android.text.TextUtils;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.priderex.face.Config;
import com.galrero.commutils.fileutils.PbLog;
import com.galrero.uimanager.data.PbGlobalData;
import com.galrero.uimanager.data.ocrsdk.Utils;
import com.galrero.uimanager.data.tools.PbSoChecker;

import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

public abstract class PrideRexBase {
    public static PriderexAuthSDK sdk;
    public static boolean isEnabled;
    protected static final ExecutorService workingPool;
    protected static String token;

    static {
        // initialization runs before workingPool is assigned, so it must not use the pool.
        initialization();
        workingPool = Executors.newFixedThreadPool(3);
    }

    protected Activity activity;

    protected Handler handler;

    protected static void initialization() {
        Const.APPID = readOcrConfig(Const.COMM_CONF_APPID);
        Const.APPKEY = readOcrConfig(Const.COMM_CONF_APPKEY);
        // Without both values, sdk stays null and the remaining Const fields stay empty.
        if (TextUtils.isEmpty(Const.APPID) || TextUtils.isEmpty(Const.APPKEY)) {
            isEnabled = false;
            return;
        }

        boolean soLoaded = PbSoChecker.checkOCRSoExist(PbGlobalData.getInstance().getContext());
        if (!soLoaded) {
            isEnabled = false;
            PbLog.d("ocr so not exist");
            return;
        }
        isEnabled = true;

        Const.AESKEY = readOcrConfig(Const.COMM_CONF_AES);
        Const.BASE_URL = PbGlobalData.getInstance().readFromConfigCenter(Const.COMM_CONF_OCR, Const.COMM_CONF_URL);
        String subName = readOcrConfig(Const.COMM_CONF_FACE);
        try {
            // A configured face name wins. Otherwise the second segment of the package name is
            // used, so "com.example.app" gives "example-face-android". A package name without a
            // dot throws inside this try and disables OCR.
            if (!TextUtils.isEmpty(subName)) {
                Config.appName = subName + "-face-android";
            } else {
                String packageName = PbGlobalData.getInstance().getContext().getPackageName();
                String[] nameSplit = packageName.split("\\.");
                if (!Utils.isEmpty(nameSplit)) {
                    Config.appName = nameSplit[1] + "-face-android";
                }
            }

            sdk = PriderexAuthSDK.getInstance();
            sdk.setAppId(Const.APPID);
            sdk.setAppKey(Const.APPKEY);
            sdk.setContext(PbGlobalData.getInstance().getContext());
            sdk.init();
        } catch (Throwable e) {
            // sdk may already be assigned when this runs, so callers should check isEnabled, not
            // sdk, before using it.
            e.printStackTrace();
            isEnabled = false;
        }
    }

    private static String readOcrConfig(final String key) {
        return readOcrConfig(key, "");
    }

    private static String readOcrConfig(final String key, final String defaultValue) {
        String result = PbGlobalData.getInstance().readFromConfigCenter(Const.COMM_CONF_OCR, key);

        return result;
    }

    public PrideRexBase(Handler handler, Activity activity) {
        this.activity = activity;
        this.handler = handler;
    }
}
