package cn.priderex.authsdk.util;

import android.content.Context;
import android.util.Log;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.priderex.caesar.sdksync.EnumTag;
import com.priderex.caesar.sdksync.PriderexBaseContext;
import com.priderex.caesar.sdksync.PriderexDidCallback;
import com.priderex.caesar.sdksync.PriderexDidMessage;
import com.priderex.caesar.sdksync.PriderexDidSdk;

/**
 * 以 SDK 的 appId/appKey 启动设备指纹（DID），服务地址用设备指纹 SDK 的设置
 */
public class DidUtil {
    private static final String TAG = "DidUtil";

    public static PriderexDidSdk initDid(Context context) {
        PriderexBaseContext baseContext = new PriderexBaseContext();
        baseContext.setContext(context);
        baseContext.setAppId(PriderexAuthSDK.getAppId());
        baseContext.setAppKey(PriderexAuthSDK.getAppKey());
        baseContext.setTag(EnumTag.OTHERS.toString());
        PriderexDidSdk didSdk = PriderexDidSdk.getInstance();
        didSdk.getDeviceId(baseContext, new PriderexDidCallback() {
            @Override
            public void actionSucceed(PriderexDidMessage message) {
                Log.d(TAG, "deviceId: " + didSdk.getDeviceId());
            }

            @Override
            public void actionFailed(PriderexDidMessage message) {
                Log.e(TAG, message.getStatus() + " " + message.getMessage());
            }
        });
        return didSdk;
    }
}
