package cn.priderex.authsdk;

import android.content.Intent;
import android.os.Bundle;

import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.HttpRequestListener;
import cn.priderex.authsdk.http.RequestManager;
import cn.priderex.authsdk.http.request.AuthenticateRequest;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;

/**
 * 认证流程（PriderexAuthSDK.start 启动）：拍身份证正面、反面，做随机活体检测，再把三张图与交易 token
 * 提交服务端识别比对；结果交给 PriderexAuthSDK.authenticationCallBack
 */
public class BeginAuthenticationActivity extends TemplatedActivity implements HttpRequestListener {
    private static final int LIVENESS_ACTION_COUNT = 2;
    private byte[] frontData;
    private byte[] backData;
    private RequestManager requestManager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestManager = new RequestManager(this, this);
        if (savedInstanceState == null) {
            next(PriderexAuthSDK.getInstance().createIDCardOCRIntent(this, PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST),
                    PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST);
        }
    }

    private void next(Intent intent, int requestCode) {
        if (intent == null) {
            fail(-1, "无法启动认证");
            return;
        }
        startActivityForResult(intent, requestCode);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        PriderexAuthSDK sdk = PriderexAuthSDK.getInstance();
        if (requestCode == PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST && resultCode == RESULT_OK) {
            frontData = SDKUtil.Bitmap2Bytes(ImgUtil.getBitmapByPath(data.getStringExtra(PriderexAuthSDK.KEY_IMAGE_PATH)));
            next(sdk.createIDCardOCRIntent(this, PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST),
                    PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST);
        } else if (requestCode == PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST && resultCode == RESULT_OK) {
            backData = SDKUtil.Bitmap2Bytes(ImgUtil.getBitmapByPath(data.getStringExtra(PriderexAuthSDK.KEY_IMAGE_PATH)));
            next(sdk.createRandomLivenessIntent(this, LIVENESS_ACTION_COUNT), PriderexAuthSDK.KEY_TO_DETECT_REQUEST_CODE);
        } else if (requestCode == PriderexAuthSDK.KEY_TO_DETECT_REQUEST_CODE
                && resultCode == PriderexAuthSDK.LIVE_RESULT_SUCCESS_CODE && frontData != null && backData != null) {
            processDialog.setLabel("认证中...");
            processDialog.show();
            requestManager.sendRequest(new AuthenticateRequest(PriderexAuthSDK.getToken(), frontData, backData,
                    PriderexAuthSDK.bestFaceData));
        } else {
            fail(-2, "认证已取消");
        }
    }

    @Override
    public void onHttpRequestSuccess(HttpRequest request, int responseCode) {
        processDialog.dismiss();
        if (request.getResultCode() != 0) {
            fail(request.getResultCode(), request.getResultMessage());
            return;
        }
        if (PriderexAuthSDK.authenticationCallBack != null) {
            PriderexAuthSDK.authenticationCallBack.onAuthenticationSuccessful();
        }
        finish();
    }

    @Override
    public void onHttpRequestError(HttpRequest request, int code) {
        processDialog.dismiss();
        fail(code, requestManager.getErrorMessage(code));
    }

    private void fail(int code, String message) {
        if (PriderexAuthSDK.authenticationCallBack != null) {
            PriderexAuthSDK.authenticationCallBack.onAuthenticationFailed(code, message);
        }
        finish();
    }
}
