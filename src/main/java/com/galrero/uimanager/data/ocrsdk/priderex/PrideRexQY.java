/*
 * Starts the SDK's random liveness check and turns its outcome into at most one handler message.
 * The static onActivityResult, which the host must call, Base64-encodes the best face image left
 * in PriderexAuthSDK.bestFaceData into a returnImg field and sends it under ID_LIVENESS. A failed
 * check or a missing image only shows a toast and sends no message.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Base64;
import android.util.Log;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.ocrsdk.Utils;

import net.minidev.json.JSONObject;

public class PrideRexQY extends PrideRexBase{
    private String logTag = "PrideRexQY";

    public PrideRexQY(Handler mainHandler, Activity activity) {
        super(mainHandler, activity);
    }

    // 活体检测（检测方式随机）
    public void startLivenessTest() {
        // 生成活体检测调用的intent
        Intent intent = sdk.createRandomLivenessIntent(activity, 1);
        // A null intent from the SDK ends the call with only a log line, so the caller never gets
        // a result message.
        if(intent == null) {
            Log.d(logTag, "startLivenessQY: liveness intent is null");
            return;
        }
        // Uses this class's own request code rather than
        // PriderexAuthSDK.KEY_TO_DETECT_REQUEST_CODE, which PrideRexRemote listens for, so the two
        // liveness flows' results don't cross.
        activity.startActivityForResult(intent, Const.QY_KEY_TO_DETECT_REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent, Handler mainHandler, Activity activityContext) {
        if(Const.QY_KEY_TO_DETECT_REQUEST_CODE != requestCode) {
            return;
        }
        // 活体检测返回失败code
        if (resultCode != PriderexAuthSDK.LIVE_RESULT_SUCCESS_CODE) {
            Toast.makeText(activityContext, "活体检测失败", Toast.LENGTH_SHORT).show();
            return;
        }
        // bestFaceData 活体检测返回图片
        byte[] faceData = PriderexAuthSDK.bestFaceData;
        // An empty array is treated the same as null.
        if (faceData == null || faceData.length < 1) {
            Toast.makeText(activityContext, "无法获取活体检测数据", Toast.LENGTH_SHORT).show();
            return;
        }
        // 将返回图片转换为字符串，再发送
        String faceImage = Base64.encodeToString(faceData, Base64.NO_WRAP);
        JSONObject jsonData = new JSONObject();
        jsonData.put("returnImg", faceImage);
        Bundle bundle = new Bundle();
        if (jsonData != null) {
            bundle.putString("data", "___jsonObject:" + jsonData.toJSONString());
            bundle.putString("errorCode", "");
        } else {
            bundle.putString("errorCode", "-100001");
        }
        bundle.putInt("functionNO", Const.ID_LIVENESS);
        Utils.sendMsg(mainHandler, 1000, bundle);
    }
}
