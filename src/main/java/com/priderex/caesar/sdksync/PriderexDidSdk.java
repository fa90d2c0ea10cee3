/*
 * Validates the caller's app id, app key and tag, then obtains a device id and score through
 * SdkClient. When a pair is already in memory or in stored parameters, the callback is answered at
 * once and a background refresh still runs. Only when nothing is cached does the request keep the
 * callback, which the shared ObtainCallback answers once and then clears. A battery receiver is
 * registered on the first accepted request and unregistered when a result arrives or destroy is
 * called, and battery data reaches this class through handleMessage. getAppId and getAppKey need a
 * context stored by an accepted getDeviceId call.
 */
package com.priderex.caesar.sdksync;

import android.content.Intent;
import android.content.IntentFilter;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.priderex.caesar.sdksync.battery.BatteryInfoModel;
import com.priderex.caesar.sdksync.battery.BatteryReceiver;
import com.priderex.caesar.sdksync.common.Base64Codec;
import com.priderex.caesar.sdksync.common.DeviceInfo;
import com.priderex.caesar.sdksync.common.NativeStoreStrategy;
import com.priderex.caesar.sdksync.common.ObtainCallback;
import com.priderex.caesar.sdksync.common.ParamUtils;
import com.priderex.caesar.sdksync.common.SdkClient;

import java.io.UnsupportedEncodingException;
import java.util.Date;

/**
 * PriderexDidSdk 负责实现device相关功能的交互
 */
public class PriderexDidSdk implements Handler.Callback {

    /**
     * 基础版版本号
     */
    public static final String BASE_VERSION = "5.4.3";
    /**
     * 安全组件so文件的版本号
     */
    public static final String SECURITY_SO_VERSION = "5.4";

    /**
     * Shared instance, built by the first getInstance call and returned unchanged by later ones.
     */
    public static PriderexDidSdk priderexDidSdk = null;
    /**
     * Static and built once, so every later requestDeviceId reuses it; its sdk field keeps the
     * instance that first built it.
     */
    private static ObtainCallback obtainCallback = null;
    private boolean receiverRegistered = false;
    private PriderexBaseContext baseContext;
    /**
     * Static so the shared ObtainCallback can reach the caller waiting for a server answer; set
     * only when require is true and cleared once it has been answered.
     */
    static PriderexDidCallback callback;
    /**
     * False for refreshes, so a refresh result updates deviceId and score without answering
     * anyone.
     */
    static boolean callbackRequired;
    private BatteryReceiver batteryReceiver;
    private BatteryInfoModel batteryInfoModel;
    /**
     * Null until read from stored parameters or delivered by obtainSucceed; getDeviceId counts it
     * as a memory hit only together with a non-null deviceId.
     */
    String score;
    String deviceId;

    private PriderexDidSdk() {
    }

    /**
     * 固定写法，获取PayegisDidSdk实例对象
     *
     * @return PriderexDidSdk实例对象
     */
    public static PriderexDidSdk getInstance() {
        if (priderexDidSdk == null) {
            priderexDidSdk = new PriderexDidSdk();
        }
        return priderexDidSdk;
    }

    /**
     * 获取deviceToken 接口
     *
     * @return deviceToken
     */
    public String getDeviceToken() {
        // If getDeviceId has not yet stored a context, this returns an empty string instead of
        // reading parameters.
        if (baseContext != null && baseContext.getContext() != null) {
            new ParamUtils();
            return ParamUtils.getDeviceToken(baseContext.getContext());
        } else {
            return "";
        }
    }

    /**
     * 初始化SDK 获取设备指纹
     *
     * @param baseContext Priderex 设备指纹基本信息
     * @param diDcallback 回调
     */
    public void getDeviceId(final PriderexBaseContext baseContext, PriderexDidCallback diDcallback) {

        // A null app id or key, or either containing a space, fails with status 104 before any
        // shared state changes.
        if (baseContext.getAppId() == null || baseContext.getAppKey() == null || baseContext.getAppId().contains(" ") || baseContext.getAppKey().contains(" ")) {
            if (diDcallback != null) {
                PriderexDidMessage failed = new PriderexDidMessage();
                failed.setStatus(104);
                failed.setMessage("APPID或者APPKEY非法");
                diDcallback.actionFailed(failed);
            }
            return;
        }
        // A non-empty URL replaces SdkClient's shared server URL; an empty one keeps the current
        // URL.
        if (!TextUtils.isEmpty(baseContext.getDidServerUrl())) {
            SdkClient.didServerUrl = baseContext.getDidServerUrl();
        }
        // The tag must equal the toString of some EnumTag constant exactly, or the call fails with
        // 103 before the context is stored; an empty tag becomes OTHERS.
        if (!TextUtils.isEmpty(baseContext.getTag())) {
            String tag = baseContext.getTag();
            boolean flag = false;
            EnumTag[] tags = EnumTag.values();
            int tagCount = tags.length;

            for (int index = 0; index < tagCount; ++index) {
                EnumTag ec = tags[index];

                if (tag.equals(ec.toString())) {
                    flag = true;
                    break;
                }
            }
            if (!flag) {
                if (diDcallback != null) {
                    PriderexDidMessage failed = new PriderexDidMessage();
                    failed.setStatus(103);
                    failed.setMessage("tag is error");
                    diDcallback.actionFailed(failed);
                }
                return;
            }
        } else {
            baseContext.setTag(EnumTag.OTHERS.toString());
        }
        // Stored only after validation, so a rejected call leaves the previous context in place.
        this.baseContext = baseContext;

        // While DeviceInfo reports a request in flight, the call fails with 101 and neither
        // registers the receiver nor starts another request.
        if (DeviceInfo.requesting) {
            if (diDcallback != null) {
                PriderexDidMessage failed = new PriderexDidMessage();
                failed.setStatus(101);
                failed.setMessage("sdk is initializing, please don't init repeatedly");
                diDcallback.actionFailed(failed);
                StringBuilder sb = new StringBuilder();
                sb.append("return data to customer (from mermery)").append((new Date()).toString());
            }
            return;
        }

        // The flag limits registration to once until unregisterBatteryReceiver clears it; the
        // receiver is given this instance.
        if (!receiverRegistered) {
            IntentFilter intentFilter = new IntentFilter();
            intentFilter.addAction(Intent.ACTION_BATTERY_CHANGED);
            batteryReceiver = new BatteryReceiver(PriderexDidSdk.this);
            this.baseContext.getContext().registerReceiver(batteryReceiver, intentFilter);
            receiverRegistered = true;
        }

        //判断数据是否再内存中 如果在 返回数据 并且调用接口 刷新数据
        if (deviceId != null && score != null) {
            if (diDcallback != null) {
                PriderexDidMessage didMessage = new PriderexDidMessage();
                didMessage.setStatus(0);
                didMessage.setMessage("Success");
                diDcallback.actionSucceed(didMessage);
                StringBuilder sb = new StringBuilder();
                sb.append("return data to customer (from mermery)").append((new Date()).toString());
            }
            // The caller is already answered, so require is false and the server result only
            // replaces deviceId and score.
            requestDeviceId(baseContext, diDcallback, false);
            return;
        }

        // 先从本地获取device信息 如果存在 则赋值给deviceId & score   然后调用刷新接口
        String paramVal = ParamUtils.getParam(baseContext.getContext(), ParamUtils.deviceIdKey);
        String repScore = ParamUtils.getParam(baseContext.getContext(), "repScore");
        // Both the stored id and "repScore" must be non-empty; if either is missing, the call
        // falls through to a full request whose result goes to the callback.
        if (!TextUtils.isEmpty(paramVal) && !TextUtils.isEmpty(repScore)) {
            deviceId = paramVal;
            score = repScore;
            if (diDcallback != null) {
                StringBuilder sb = new StringBuilder();
                sb.append("return data to customer (from local)").append((new Date()).toString());
                PriderexDidMessage didMessage = new PriderexDidMessage();
                didMessage.setStatus(0);
                didMessage.setMessage("Success");
                diDcallback.actionSucceed(didMessage);
            }
            requestDeviceId(baseContext, diDcallback, false);
            return;
        }


        // Nothing is cached, so require is true and the server outcome reaches the callback
        // exactly once.
        requestDeviceId(baseContext, diDcallback, true);
    }

    /**
     * Only unregisters the battery receiver; the cached id, score and context stay.
     */
    public void destroy() {
        unregisterBatteryReceiver();
    }

    @Override
    public boolean handleMessage(Message msg) {
        // Only a message with what equal to 0 carries a BatteryInfoModel; returning false lets the
        // Handler still process the message itself.
        if (msg.what == 0) {
            batteryInfoModel = (BatteryInfoModel) msg.obj;
        }
        return false;
    }

    public BatteryInfoModel getBatteryInfoModel() {
        return batteryInfoModel;
    }

    /**
     * 初始化检测。
     */
    private void requestDeviceId(final PriderexBaseContext context, final PriderexDidCallback diDcallback, boolean require) {
        SdkClient.reset();

        String didServerUrl = context.getDidServerUrl();
        // Overwritten on every request, while callback changes only when require is true; a
        // refresh therefore leaves an earlier callback set but silenced while this flag stays
        // false.
        callbackRequired = require;
        if (require) {
            callback = diDcallback;
        }
        if (didServerUrl != null) {
            SdkClient.didServerUrl = didServerUrl;
        }
        if (obtainCallback == null) {
            obtainCallback = new ObtainCallback() {
                private PriderexDidSdk sdk = PriderexDidSdk.this;

                @Override
                public void obtainFailed(int errorCode, String msg) {
                    // A failure unregisters the receiver just as success does; the callback fires
                    // at most once and is then nulled, so a later result cannot repeat it.
                    sdk.unregisterBatteryReceiver();
                    if (callback != null && callbackRequired) {
                        PriderexDidMessage message = new PriderexDidMessage();
                        message.setStatus(errorCode);
                        message.setMessage(msg);
                        callback.actionFailed(message);
                        callback = null;
                    }
                }

                @Override
                public void obtainSucceed(String deviceId, String score, String message) {
                    // Server values replace the cached ones even on a refresh, so getDeviceId and
                    // getScore report the latest result.
                    sdk.deviceId = deviceId;
                    sdk.score = score;
                    sdk.unregisterBatteryReceiver();
                    if (callback != null && callbackRequired) {
                        StringBuilder sb = new StringBuilder();
                        sb.append("return data to customer (from server)").append((new Date()).toString());
                        PriderexDidMessage didMessage = new PriderexDidMessage();
                        didMessage.setStatus(0);
                        didMessage.setMessage(message);
                        callback.actionSucceed(didMessage);
                        callback = null;
                    }
                }
            };
        }

        // The outcome of this call arrives later through obtainSucceed or obtainFailed on the
        // shared callback.
        SdkClient.init(context.getAppId(), context.getAppKey(), context.getTag(), context.getContext(), obtainCallback);
    }

    /**
     * A second call does nothing because of the flag; an exception from unregisterReceiver is
     * ignored and the flag is still cleared.
     */
    final void unregisterBatteryReceiver() {
        if (receiverRegistered) {
            try {
                baseContext.getContext().unregisterReceiver(batteryReceiver);
            } catch (Exception e) {
            }
            receiverRegistered = false;
        }
    }

    public String encrypted(String data) {
        // getBytes uses the platform default charset; the native result is Base64-encoded and
        // returned as UTF-8 text, or as "" if UTF-8 is unsupported.
        byte[] encrypteddata = NativeStoreStrategy.encrypted(data.getBytes(), data.getBytes().length);
        try {
            return new String(Base64Codec.encode(encrypteddata), "UTF-8");
        } catch (UnsupportedEncodingException e1) {
            return "";
        }
    }


    /**
     * Reverses encrypted; any exception, including IllegalArgumentException from bad Base64, is
     * printed and yields "".
     */
    public String decrypted(String data) {
        try {
            byte[] base64data = Base64Codec.decode(data.getBytes());
            byte[] encrypteddata = NativeStoreStrategy.dencrypted(base64data, base64data.length);
            return new String(encrypteddata);
        } catch (Exception e) {
            e.printStackTrace();
            return "";
        }
    }

    public String getScore() {
        return score;
    }

    public String getDeviceId() {
        return deviceId;
    }


    /**
     * Reads the context stored by an accepted getDeviceId call.
     */
    public String getAppId() {
        return baseContext.getAppId();
    }

    public String getAppKey() {
        return baseContext.getAppKey();
    }
}
