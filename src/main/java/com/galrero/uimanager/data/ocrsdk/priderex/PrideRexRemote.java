/*
 * Runs a liveness check followed by a server-side face comparison. startLivenessTest extracts a
 * token from a JSON string into the inherited token field, then launches the SDK's random liveness
 * intent. The static onActivityResult, which the host must call, shows a non-cancelable loading
 * dialog and runs requestFaceCompare on workingPool through RxJava. That request posts the Base64
 * face image with the token, app signature and package name, then forwards the server's errcode,
 * errmsg and body under functionNO 103002. Failures are reported under the same functionNO:
 * -100000 for a failed check and -100001 for a failed comparison.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.util.Log;
import android.widget.TextView;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.cloudtrade.httputils.BaseHttpBuilder;
import com.galrero.uimanager.data.cloudtrade.httputils.PbHttpUtils;
import com.galrero.uimanager.data.ocrsdk.Utils;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.disposables.Disposable;
import io.reactivex.schedulers.Schedulers;

import java.util.HashMap;
import java.util.Map;

import net.minidev.json.JSONObject;
import net.minidev.json.JSONValue;

public class PrideRexRemote extends PrideRexBase{
    private String logTag = "PrideRexRemote";

    public PrideRexRemote(Handler mainHandler, Activity activity) {
        super(mainHandler, activity);
    }

    // 活体检测（检测方式随机） token为请求参数
    public void startLivenessTest(String tokenStr) {
        if(TextUtils.isEmpty(tokenStr)) {
            Log.d(logTag, "startLivenessTest: token error");
            return;
        }
        // tokenStr must be a JSON object holding a token string; the value goes into the shared
        // token field that requestFaceCompare later sends, so this must run before the result
        // arrives.
        JSONObject getTokenJsonObject = (JSONObject) JSONValue.parse(tokenStr);
        token = getTokenJsonObject.getAsString("token");
        Intent intent = sdk.createRandomLivenessIntent(activity, 1);
        if(intent == null) {
            Log.d(logTag, "startLivenessTest: liveness intent is null");
            return;
        }
        // 留在本界面请求并接受结果
        activity.startActivityForResult(intent, PriderexAuthSDK.KEY_TO_DETECT_REQUEST_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent, Handler mainHandler, Activity activityContext) {
        if(PriderexAuthSDK.KEY_TO_DETECT_REQUEST_CODE != requestCode) {
            return;
        }
        // 活体检测返回失败code
        if(resultCode != PriderexAuthSDK.LIVE_RESULT_SUCCESS_CODE) {
            Toast.makeText(activityContext, "活体检测失败", Toast.LENGTH_SHORT).show();
            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", 103002);
            bundle.putString("errorCode","-100000");
            Utils.sendMsg(mainHandler,1000,bundle);
            return;
        }
        // Dialog theme, layout and text view are looked up by name in the host package; a name
        // that isn't found yields 0, and that 0 is passed on unchanged.
        int dialogTheme = activityContext.getResources().getIdentifier("AlertDialogStyle", "style", activityContext.getPackageName());
        int layoutId = activityContext.getResources().getIdentifier("pb_list_loading", "layout", activityContext.getPackageName());
        int textViewId = activityContext.getResources().getIdentifier("loading_text", "id", activityContext.getPackageName());
        // 加载中弹出框
        Dialog dialog = new Dialog(activityContext, dialogTheme);
        dialog.setCanceledOnTouchOutside(false); //不可点击外部领域取消
        dialog.setCancelable(false); // 不可取消
        dialog.setContentView(layoutId);
        TextView loadingText = dialog.findViewById(textViewId);
        if (loadingText != null){
            // Blanks the layout's loading text; the null check lets layouts without that view
            // still be used.
            loadingText.setText("");
        }
        // 妙用RxJava的线程切换的功能
        Observable.create((ObservableOnSubscribe<String>) emitter -> requestFaceCompare(mainHandler, emitter))
                .subscribeOn(Schedulers.from(workingPool))
                .doOnSubscribe(disposable -> showDialog(dialog, disposable))
                .subscribeOn(AndroidSchedulers.mainThread())
                .observeOn(AndroidSchedulers.mainThread(), false, 100)
                .subscribe(s -> ignoreResult(s), throwable -> handleFaceCompareError(activityContext, mainHandler, dialog, throwable), dialog::dismiss);
    }

    // 网络请求，该方法不在主线程，方便不卡线程。
    private static void requestFaceCompare(Handler mainHandler, ObservableEmitter emitter) throws Exception {
        // Reads the static face image that the liveness check left in the SDK.
        byte[] bytes = PriderexAuthSDK.bestFaceData;
        if(bytes == null || bytes.length < 1) {
            // Through onError, handleFaceCompareError toasts this message and sends -100001.
            emitter.onError(new Throwable("无法获取活体检测数据"));
            return;
        }
        Map<String, Object> params = new HashMap<>();
        // The token is the one saved by startLivenessTest; a new check without a new token reuses
        // the previous value.
        params.put("token", token);
        params.put("sign", sdk.getApplicationSignature());
        params.put("packageName", sdk.getApplicationPackage());
        BaseHttpBuilder b = null;
        b = PbHttpUtils.getHttpConn(Const.BASE_URL + "/mhall-web-server//ocr/faceCompare", params);
        if(b == null) {
            emitter.onError(new Throwable("连接失败"));
            return;
        }
        // 添加字段族
        JSONObject jsonObject = new JSONObject();
        jsonObject.put("realImgBase64",Base64.encodeToString(bytes, Base64.NO_WRAP));
        // post returns the response text synchronously, which is why this runs on workingPool; any
        // exception thrown here or while parsing is caught by Observable.create and routed to
        // onError.
        String dataStr = b.post(jsonObject,"string",null);
        JSONObject data = (JSONObject) JSONValue.parse(dataStr);
        // errcode 错误码
        String errorcode = data.getAsString("errcode");
        // errmsg 错误码对应的错误信息
        String errormsg = data.getAsString("errmsg");
        // body 返回数据
        JSONObject body = (JSONObject) data.get("body");
        Bundle bundle = new Bundle();
        // Without a body, the message carries only errorCode and errorMsg and has no data key.
        if (body != null) {
            // data 数据的key需指定为data，其值为网络请求结果
            bundle.putString("data", "___jsonObject:" + body.toJSONString());
        }
        bundle.putInt("functionNO", 103002);
        // The server's errcode is passed through as-is, so both success and failure codes on this
        // path come from the server, not from this class.
        bundle.putString("errorCode", errorcode);
        bundle.putString("errorMsg", errormsg);
        Utils.sendMsg(mainHandler, 1000, bundle);
        // Completion reaches dialog::dismiss on the main thread through observeOn.
        emitter.onComplete();
    }

    private static void showDialog(Dialog dialog, Disposable disposable) throws Exception {
        dialog.show();
    }

    private static void ignoreResult(String s) throws Exception {
    }

    private static void handleFaceCompareError(Activity activityContext, Handler mainHandler, Dialog dialog, Throwable throwable) throws Exception {
        // Runs on the main thread through observeOn, so the toast and the dismiss below happen on
        // the UI thread; the toast text is the Throwable's message, such as the connection-failure
        // text above.
        Toast.makeText(activityContext, throwable.getMessage(), Toast.LENGTH_SHORT).show();

        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", 103002);
        bundle.putString("errorCode", "-100001");
        Utils.sendMsg(mainHandler, 1000, bundle);

        dialog.dismiss();
    }
}
