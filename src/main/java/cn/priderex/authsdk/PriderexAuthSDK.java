/*
 * Singleton entry point that configures the SDK, launches capture screens and sends recognition
 * requests. init() reads the app signature and package, creates the RequestManager with this
 * object as its listener, starts device-risk monitoring, sends a face-authorization check and
 * starts the DID SDK. The create*Intent methods build camera or liveness intents only when the
 * camera is usable and the last authorization check has not failed. The recognize* methods store
 * the caller's callback and request in fields and send the request; the listener methods match the
 * finished request by reference and hand it to a dealWith* method that reports to that callback.
 * Call setContext, setAppId and setAppKey before init(), and init() before any recognize call,
 * because requestManager only exists after init().
 */
package cn.priderex.authsdk;

import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.priderex.authsdk.callback.AuthenticationCallBack;
import cn.priderex.authsdk.callback.BankCardRecognizeCallBack;
import cn.priderex.authsdk.callback.DriveLicenseRecognizeCallBack;
import cn.priderex.authsdk.callback.FingerPrintCallBack;
import cn.priderex.authsdk.callback.IDCardRecognizeCallBack;
import cn.priderex.authsdk.callback.VehicleLicenseRecognizeCallBack;
import cn.priderex.authsdk.http.HttpRequest;
import cn.priderex.authsdk.http.HttpRequestListener;
import cn.priderex.authsdk.http.RequestManager;
import cn.priderex.authsdk.http.request.CheckFaceAuthorizeRequest;
import cn.priderex.authsdk.http.request.RecognizeBankCardRequest;
import cn.priderex.authsdk.http.request.RecognizeDriveLicenseRequest;
import cn.priderex.authsdk.http.request.RecognizeIdCardRequest;
import cn.priderex.authsdk.http.request.RecognizeVehicleLicenseRequest;
import cn.priderex.authsdk.http.bean.BankCardOCRInfo;
import cn.priderex.authsdk.http.bean.DriveLicenseOCRInfo;
import cn.priderex.authsdk.http.bean.IdCardInfo;
import cn.priderex.authsdk.http.bean.VehicleLicenseOCRInfo;
import cn.priderex.authsdk.util.CameraUtil;
import cn.priderex.authsdk.util.DidUtil;
import cn.priderex.authsdk.util.FaceLivenessTypeHelper;
import cn.priderex.authsdk.util.SDKConfig;
import cn.priderex.authsdk.util.SDKUtil;

import com.baidu.ocr.sdk.OCR;
import com.baidu.ocr.sdk.OnResultListener;
import com.baidu.ocr.sdk.exception.OCRError;
import com.baidu.ocr.sdk.model.AccessToken;
import com.priderex.fingerprint.FingerPrintUtil;
import com.priderex.caesar.sdksync.PriderexDidSdk;
import com.priderex.face.OfflineFaceLivenessActivity;
import com.priderex.monitor.sdk.MonitorCallback;
import com.priderex.monitor.sdk.MonitorContext;
import com.priderex.monitor.sdk.MonitorMessage;
import com.priderex.monitor.sdk.MonitorSdk;
import com.priderex.ocr.ui.camera.CameraActivity;
import com.priderex.ocr.ui.util.FileUtil;

import java.security.NoSuchAlgorithmException;
import java.util.HashMap;
import java.util.Random;

public class PriderexAuthSDK implements HttpRequestListener {

    /**
     * Holds the application context set by setContext. It is used for toasts, FingerPrintUtil,
     * RequestManager and start(), and is null before setContext and after destory.
     */
    private Context context;
    private boolean isShowAlbum = true;
    /**
     * Starts true, so intents can be built before the authorization response arrives. Only
     * dealWithVerifyFaceResponse changes it, and it becomes false only when the server returns a
     * nonzero result code.
     */
    private boolean isFaceAuthorizationPassed = true;
    /**
     * Lazily created by getInstance and cleared by destory. After destory the next getInstance
     * returns a fresh object with instance fields reset, while static fields keep their values.
     */
    private static PriderexAuthSDK priderexAuthSDK = null;
    private FingerPrintUtil fingerPrintUtil;
    /**
     * Server message saved when face authorization fails; each create*Intent shows it as a toast
     * when it is non-empty.
     */
    private String isFaceAuthorizationMsg;
    /**
     * Null until init() succeeds. verifyFaceAuthorization and every recognize* method send through
     * it.
     */
    private RequestManager requestManager;
    private PriderexDidSdk didSdk;

    /**
     * UI settings are static, so the chained setters change them for every instance and they
     * survive destory.
     */
    public static int actionBarTextColor = Color.WHITE;
    public static int buttonTextColor = Color.WHITE;
    public static int actionBarBackgroundColor = 0xff217be3;
    public static int buttonBackgroundColor = 0xff34b476;

    public static boolean backBtnVisible = true;
    public static boolean isLightButtonVisible = true;
    public static long mBestFacedelayTime = 3000;

    /**
     * Starts as an empty string. setToken ignores null, so the setter can never make it null.
     */
    private static String token = "";
    public static AuthenticationCallBack authenticationCallBack;
    private IDCardRecognizeCallBack idCardRecognizeCallBack;
    private BankCardRecognizeCallBack bankCardRecognizeCallBack;
    private DriveLicenseRecognizeCallBack driveLicenseRecognizeCallBack;
    private VehicleLicenseRecognizeCallBack vehicleLicenseRecognizeCallBack;

    /**
     * Intent extra keys and request codes shared with the capture screens. Of these, this class
     * itself only writes KEY_NEED_BOTHSIDE_IDCARD.
     */
    public final static int KEY_TO_DETECT_REQUEST_CODE = 0x322;
    public final static String KEY_FRONT_FULL_PATH = "frontPathFull";
    public final static String KEY_BACK_FULL_PATH = "backPathFull";
    public final static String KEY_IMAGE_FULL_PATH = "imagePathFull";
    public final static String KEY_FRONT_PATH = "frontPath";
    public final static String KEY_BACK_PATH = "backPath";
    public final static String KEY_IMAGE_PATH = "imagePath";
    public final static String KEY_LIGHT_BTN_VISIBILITY = "visibility";
    public final static String KEY_NEED_BOTHSIDE_IDCARD = "needBoth";

    /**
     * createIDCardOCRIntent compares its idCardSide argument with 600 and 601 to choose the
     * contentType extra.
     */
    public final static int LF_SCAN_ID_CARD_FRONT_REQUEST = 600;
    public final static int LF_SCAN_ID_CARD_BACK_REQUEST = 601;
    public final static int LF_SCAN_BANK_CARD_REQUEST = 500;
    public final static int LF_SCAN_COMMON_REQUEST = 700;

    public final static int LIVE_RESULT_SUCCESS_CODE = 2008;
    public static final String TAG = "PriderexAuthSDK";



    public static String videoPath;
    private static boolean isMonitorActivityOpen = false;
    /**
     * Defaults to true; initMonitorSDK requests device risk only while it is true.
     */
    private static boolean isDeviceRiskOpen = true;
    /**
     * Credentials are static and written by setAppId and setAppKey. init() refuses to run while
     * either is empty, and verifyFingerPrint also requires appId to be exactly 16 characters.
     */
    private static String appId = "";
    private static String appKey = "";
    /**
     * Filled by init(). The signature falls back to an empty string when it cannot be read.
     */
    private static String applicationSignature = "";
    private static String applicationPackage = "";
    /**
     * Captured data is held in static fields. destory nulls the four image arrays and
     * bestFaceData, but leaves liveDatas and videoPath as they are.
     */
    public static boolean isLivesPicReturn = true;
    public static HashMap<Integer, byte[]> liveDatas;
    public static byte[] bestFaceData;
    public static byte[] idCardData;
    public static byte[] idCardFrontData;
    public static byte[] idCardBackData;
    public static byte[] bankCardData;
    /**
     * start() sets both values: random liveness on, and a count of 2.
     */
    private static boolean isLivesRandom = false;
    private static int execLiveCount = 0;
    /**
     * These fields keep the last request sent of each kind so the listener can match responses by
     * identity. A second call of the same kind replaces the field, so a late response to the
     * earlier request matches nothing and is dropped.
     */
    private CheckFaceAuthorizeRequest checkFaceAuthorizeRequest;
    private RecognizeIdCardRequest recognizeIdCardRequest;
    private RecognizeBankCardRequest recognizeBankCardRequest;
    private RecognizeDriveLicenseRequest recognizeDriveLicenseRequest;
    private RecognizeVehicleLicenseRequest recognizeVehicleLicenseRequest;
    private static boolean showLegalNotice = true;

    private PriderexAuthSDK() {
    }

    /**
     * Creates the instance on the first call, and again on the first call after destory.
     */
    public static PriderexAuthSDK getInstance() {
        if (priderexAuthSDK == null) {
            priderexAuthSDK = new PriderexAuthSDK();
        }
        return priderexAuthSDK;
    }


    /**
     * The FingerPrintUtil is built with the current context even when appId is rejected. If appId
     * is empty or not exactly 16 characters, only a toast is shown and the callback is never
     * called. isEmpty runs first so that a null appId never reaches length().
     */
    public void verifyFingerPrint(String userName, String reserve, FingerPrintCallBack fingerPrintCallBack) {
        if (fingerPrintUtil == null) {
            fingerPrintUtil = new FingerPrintUtil(context);
        }
        if (!TextUtils.isEmpty(appId) && PriderexAuthSDK.appId.length() == 16) {
            fingerPrintUtil.setCallBack(fingerPrintCallBack);
            fingerPrintUtil.startVerify(userName,reserve);
        } else {
            Toast.makeText(context, "appId格式错误！", Toast.LENGTH_LONG).show();
        }


    }

    /**
     * Does nothing if verifyFingerPrint was never called or destory has cleared the utility.
     */
    public void cancelFingerPrint() {
        if (fingerPrintUtil != null) {
            fingerPrintUtil.cancel();
        }
    }

    /*
            初始化监控SDK
             */
    public static void initMonitorSDK(Context context, String appid, String appkey, MonitorCallback monitorCallback) {
        // Builds the monitor parameters each time it is called. When isDeviceRiskOpen is false it
        // makes no request, so the callback is never invoked.
        MonitorSdk sdk = MonitorSdk.getInstance();
        MonitorContext params = new MonitorContext();
        params.setAppid(appid);
        params.setAppkey(appkey);
        params.setContext(context);
        if (isDeviceRiskOpen){
            sdk.getDeviceRisk(params, monitorCallback);
        }
    }
    /**
     * Device-risk results reach the user only as a toast, and only when the level is above 1. For
     * example, level 2 shows its desc, while level 1 or a null message shows nothing. Failures are
     * ignored.
     */
    private MonitorCallback monitorCallback = new MonitorCallback() {
        @Override
        public void actionSucceed(MonitorMessage monitorMessage) {
            if (monitorMessage != null&&monitorMessage.level>1){
                Toast.makeText(context,monitorMessage.desc,Toast.LENGTH_LONG).show();
            }
        }

        @Override
        public void actionFailed(MonitorMessage monitorMessage) {

        }
    };

    /**
     * The pool is the fixed alphabet plus the digits of the current millisecond time. With a
     * 13-digit time value that gives 69 + 13 = 82 characters. Each of the len positions is drawn
     * independently, with replacement, so the time digits make digit characters somewhat more
     * likely. A len of 0 or less returns an empty string.
     */
    public static String getTradeNO(int len) {
        String trade = "android0123456789abcdefghijklmnopqrstuvwxyzABCDEFGHIJKLMNOPQRSTUVWXYZ" + System.currentTimeMillis();
        Random rand = new Random();
        StringBuffer tradeno = new StringBuffer();
        for (int i = 0; i < len; i++) {
            int index = rand.nextInt(trade.length());
            tradeno.append(trade.charAt(index));
        }
        return tradeno.toString();
    }


    /**
     * Returns null after a toast when the camera is unusable. It also returns null when
     * authorization has failed, with a toast only if a message was stored. initOCRSDK only starts
     * an asynchronous token fetch, and the intent is built without waiting for it. An idCardSide
     * other than 600 or 601 leaves out the contentType extra.
     */
    public Intent createIDCardOCRIntent(Context context, int idCardSide) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!isFaceAuthorizationPassed) {
            if (!TextUtils.isEmpty(isFaceAuthorizationMsg)) {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        if (idCardSide == LF_SCAN_ID_CARD_BACK_REQUEST) {
            intent.putExtra("contentType", "IDCardBack");
        } else if (idCardSide == LF_SCAN_ID_CARD_FRONT_REQUEST) {
            intent.putExtra("contentType", "IDCardFront");
        }
        intent.putExtra("nativeToken", OCR.getInstance(context).getLicense());
        intent.putExtra("nativeEnable", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Same checks and extras as the two-argument version, plus the both-sides flag and the
     * per-side album flags taken from the arguments. The isShowAlbum field is not consulted here.
     */
    public Intent createIDCardOCRIntent(Context context, int idCardSide, boolean isShowFrontAlbum, boolean isShowBackAlbum) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!isFaceAuthorizationPassed) {
            if (!TextUtils.isEmpty(isFaceAuthorizationMsg)) {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        if (idCardSide == LF_SCAN_ID_CARD_BACK_REQUEST) {
            intent.putExtra("contentType", "IDCardBack");
        } else if (idCardSide == LF_SCAN_ID_CARD_FRONT_REQUEST) {
            intent.putExtra("contentType", "IDCardFront");
        }
        intent.putExtra("nativeToken", OCR.getInstance(context).getLicense());
        intent.putExtra("nativeEnable", true);
        intent.putExtra(KEY_NEED_BOTHSIDE_IDCARD, true);
        intent.putExtra("frontImage", isShowFrontAlbum);
        intent.putExtra("backImage", isShowBackAlbum);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);

        return intent;
    }

    /**
     * Same guards as the ID card intent, but the capture type is fixed to "bankCard".
     */
    public Intent createBankCardOCRIntent(Context context) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!isFaceAuthorizationPassed) {
            if (!TextUtils.isEmpty(isFaceAuthorizationMsg)) {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        intent.putExtra("contentType", "bankCard");
        intent.putExtra("nativeToken", OCR.getInstance(context).getLicense());
        intent.putExtra("nativeEnable", true);
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }

    /**
     * Unlike the card intents, it adds no nativeToken or nativeEnable extras, only the output path
     * and the "general" type.
     */
    public Intent createCommonOCRIntent(Context context) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!isFaceAuthorizationPassed) {
            if (!TextUtils.isEmpty(isFaceAuthorizationMsg)) {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        initOCRSDK(context);
        Intent intent = new Intent(context, CameraActivity.class);
        intent.putExtra("outputFilePath",
                FileUtil.getOutputFile(context.getApplicationContext()).getAbsolutePath());
        intent.putExtra("contentType", "general");
        intent.addFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP | Intent.FLAG_ACTIVITY_CLEAR_TOP);
        return intent;
    }


    /**
     * Does not initialise OCR. An empty array returns null without any toast. The chosen action
     * list is wrapped in a FaceLivenessTypeHelper and passed as the "data" extra.
     */
    public Intent createLivenessIntent(Context context, int[] livenessArray) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!isFaceAuthorizationPassed) {
            if (!TextUtils.isEmpty(isFaceAuthorizationMsg)) {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        Intent intent = null;
        if (livenessArray.length > 0) {
            FaceLivenessTypeHelper faceLivenessTypeHelper = new FaceLivenessTypeHelper();

            faceLivenessTypeHelper.setFaceLiveness(livenessArray);
            intent = new Intent(context, OfflineFaceLivenessActivity.class);
            intent.putExtra("data", faceLivenessTypeHelper);
        }
        return intent;
    }

    /**
     * Only counts from 1 to 6 build an intent; any other count returns null silently. For example,
     * num 3 asks FaceLivenessTypeHelper for 3 random actions.
     */
    public Intent createRandomLivenessIntent(Context context, int num) {
        if (!CameraUtil.cameraCanUse()) {
            Toast.makeText(context, context.getResources().getString(R.string.priderex_openCamera), Toast.LENGTH_SHORT).show();
            return null;
        }
        if (!isFaceAuthorizationPassed) {
            if (!TextUtils.isEmpty(isFaceAuthorizationMsg)) {
                Toast.makeText(context, isFaceAuthorizationMsg, Toast.LENGTH_SHORT).show();
            }
            return null;
        }
        Intent intent = null;
        if ((num > 0) && (num <= 6)) {
            FaceLivenessTypeHelper faceLivenessTypeHelper = new FaceLivenessTypeHelper();
            faceLivenessTypeHelper.setFaceLiveness(FaceLivenessTypeHelper.getRandomLiveness(num));
            intent = new Intent(context, OfflineFaceLivenessActivity.class);
            intent.putExtra("data", faceLivenessTypeHelper);
        }
        return intent;
    }

    /**
     * The request is asynchronous. The result reaches the callback through onHttpRequestSuccess or
     * onHttpRequestError and then dealWithRecognizeIdCardResponse. init() must have run first, or
     * requestManager is null.
     */
    public void recognizeIdCard(byte[] frontaData, byte[] backData, IDCardRecognizeCallBack callBack) {
        this.idCardRecognizeCallBack = callBack;
        recognizeIdCardRequest = new RecognizeIdCardRequest(frontaData, backData);
        requestManager.sendRequest(recognizeIdCardRequest);
    }

    /**
     * Same flow as recognizeIdCard, routed to dealWithRecognizeDriveLicenseResponse.
     */
    public void recognizeDriveLicense(byte[] data, DriveLicenseRecognizeCallBack callBack) {
        this.driveLicenseRecognizeCallBack = callBack;
        recognizeDriveLicenseRequest = new RecognizeDriveLicenseRequest(data);
        requestManager.sendRequest(recognizeDriveLicenseRequest);
    }


    /**
     * Same flow as recognizeIdCard, routed to dealWithRecognizeVehicleLicenseResponse.
     */
    public void recognizeVehicleLicense(byte[] data, VehicleLicenseRecognizeCallBack callBack) {
        this.vehicleLicenseRecognizeCallBack = callBack;
        recognizeVehicleLicenseRequest = new RecognizeVehicleLicenseRequest(data);
        requestManager.sendRequest(recognizeVehicleLicenseRequest);
    }


    /**
     * Same flow as recognizeIdCard, routed to dealWithRecognizeBankCardResponse.
     */
    public void recognizeBankCard(byte[] bankCardData, BankCardRecognizeCallBack callBack) {
        this.bankCardRecognizeCallBack = callBack;
        recognizeBankCardRequest = new RecognizeBankCardRequest(bankCardData);
        requestManager.sendRequest(recognizeBankCardRequest);
    }

    /**
     * Called from init() once requestManager exists; its response updates
     * isFaceAuthorizationPassed.
     */
    private void verifyFaceAuthorization() {
        checkFaceAuthorizeRequest = new CheckFaceAuthorizeRequest();
        requestManager.sendRequest(checkFaceAuthorizeRequest);
    }

    /**
     * Errors are only logged. Callers of the create*Intent methods get no signal about whether the
     * token fetch worked.
     */
    private void initOCRSDK(Context context) {
        OCR.getInstance(context).initAccessToken(new OnResultListener<AccessToken>() {
            @Override

            public void onResult(AccessToken result) {
                handleAccessToken(result);
            }

            @Override
            public void onError(OCRError error) {
                Log.e("priderexAuthSDK", error.getMessage());
            }

            private void handleAccessToken(AccessToken result) {

            }
        }, context.getApplicationContext());
    }

    /**
     * Matches by reference, not by type. A request that equals none of the stored fields, such as
     * one replaced by a newer call, is ignored.
     */
    @Override
    public void onHttpRequestSuccess(HttpRequest request, int responseCode) {
        if (recognizeIdCardRequest == request) {
            dealWithRecognizeIdCardResponse(request, responseCode);
        } else if (recognizeBankCardRequest == request) {
            dealWithRecognizeBankCardResponse(request, responseCode);
        } else if (checkFaceAuthorizeRequest == request) {
            dealWithVerifyFaceResponse(request, responseCode);
        } else if (recognizeDriveLicenseRequest == request) {
            dealWithRecognizeDriveLicenseResponse(request, responseCode);
        } else if (recognizeVehicleLicenseRequest == request) {
            dealWithRecognizeVehicleLicenseResponse(request, responseCode);
        }
    }


    /**
     * Failed requests go through the same handlers. Each handler treats any code other than 200 as
     * a transport failure and reports it to the callback with the RequestManager's message.
     */
    @Override
    public void onHttpRequestError(HttpRequest request, int code) {
        if (recognizeIdCardRequest == request) {
            dealWithRecognizeIdCardResponse(request, code);
        } else if (recognizeBankCardRequest == request) {
            dealWithRecognizeBankCardResponse(request, code);
        } else if (checkFaceAuthorizeRequest == request) {
            dealWithVerifyFaceResponse(request, code);
        } else if (recognizeDriveLicenseRequest == request) {
            dealWithRecognizeDriveLicenseResponse(request, code);
        } else if (recognizeVehicleLicenseRequest == request) {
            dealWithRecognizeVehicleLicenseResponse(request, code);
        }
        Log.i("onHttpRequestError", "code is " + code + "request is " + request.getClass().getCanonicalName());
    }


    /**
     * Reports one of four outcomes. A code other than 200, such as 500, gives (null, 500, error
     * message). A result code of 0 with data gives (info, 0, ""). A result code of 0 with no data
     * gives (null, -1, server message). Any other result code gives (null, that code, server
     * message). The stored field is read rather than the parameter, which is the same object
     * because dispatch matched it by identity.
     */
    private void dealWithRecognizeIdCardResponse(HttpRequest request, int responseCode) {
        if (responseCode != 200) {
            if (idCardRecognizeCallBack != null) {
                idCardRecognizeCallBack.onIDCardRecognize(null, responseCode, requestManager.getErrorMessage(responseCode));
            }
            return;
        }
        int code = request.getResultCode();
        if (code == 0) {
            IdCardInfo idCardInfo = recognizeIdCardRequest.getResult();

            if (idCardRecognizeCallBack != null && idCardInfo != null) {
                idCardRecognizeCallBack.onIDCardRecognize(idCardInfo, code, "");
            } else if (idCardRecognizeCallBack != null) {
                idCardRecognizeCallBack.onIDCardRecognize(null, -1, request.getResultMessage());
            }
        } else {
            if (idCardRecognizeCallBack != null) {
                idCardRecognizeCallBack.onIDCardRecognize(null, code, request.getResultMessage());
            }
        }
    }

    /**
     * Same four outcomes as the ID card handler, but a successful result carries a fixed non-empty
     * message instead of "".
     */
    private void dealWithRecognizeBankCardResponse(HttpRequest request, int rspCode) {
        if (rspCode != 200) {
            if (bankCardRecognizeCallBack != null) {
                bankCardRecognizeCallBack.onBankCardRecognize(null, rspCode, requestManager.getErrorMessage(rspCode));
            }
            return;
        }
        int code = request.getResultCode();
        if (code == 0) {
            BankCardOCRInfo bankCardOCRInfo = recognizeBankCardRequest.getResult();
            if (bankCardRecognizeCallBack != null && bankCardOCRInfo != null) {
                bankCardRecognizeCallBack.onBankCardRecognize(bankCardOCRInfo, code, "银行卡识别成功");
            } else if (bankCardRecognizeCallBack != null) {
                bankCardRecognizeCallBack.onBankCardRecognize(null, -1, request.getResultMessage());
            }
        } else {
            if (bankCardRecognizeCallBack != null) {
                bankCardRecognizeCallBack.onBankCardRecognize(null, code, request.getResultMessage());
            }
        }
    }

    /**
     * Same four outcomes as the ID card handler, with a fixed success message for the driving
     * licence.
     */
    private void dealWithRecognizeDriveLicenseResponse(HttpRequest request, int responseCode) {
        if (responseCode != 200) {
            if (driveLicenseRecognizeCallBack != null) {
                driveLicenseRecognizeCallBack.onDriveLicenseRecognize(null, responseCode, requestManager.getErrorMessage(responseCode));
            }
            return;
        }
        int code = request.getResultCode();
        if (code == 0) {
            DriveLicenseOCRInfo driveLicenseOCRInfo = recognizeDriveLicenseRequest.getResult();
            if (driveLicenseRecognizeCallBack != null && driveLicenseOCRInfo != null) {
                driveLicenseRecognizeCallBack.onDriveLicenseRecognize(driveLicenseOCRInfo, code, "驾驶证识别成功");
            } else if (driveLicenseRecognizeCallBack != null) {
                driveLicenseRecognizeCallBack.onDriveLicenseRecognize(null, -1, request.getResultMessage());
            }
        } else {
            if (driveLicenseRecognizeCallBack != null) {
                driveLicenseRecognizeCallBack.onDriveLicenseRecognize(null, code, request.getResultMessage());
            }
        }
    }

    /**
     * Same four outcomes as the ID card handler, with a fixed success message for the vehicle
     * licence.
     */
    private void dealWithRecognizeVehicleLicenseResponse(HttpRequest request, int responseCode) {
        if (responseCode != 200) {
            if (vehicleLicenseRecognizeCallBack != null) {
                vehicleLicenseRecognizeCallBack.onVehicleLicenseRecognize(null, responseCode, requestManager.getErrorMessage(responseCode));
            }
            return;
        }
        int code = request.getResultCode();
        if (code == 0) {
            VehicleLicenseOCRInfo vehicleLicenseOCRInfo = recognizeVehicleLicenseRequest.getResult();
            if (vehicleLicenseRecognizeCallBack != null && vehicleLicenseOCRInfo != null) {
                vehicleLicenseRecognizeCallBack.onVehicleLicenseRecognize(vehicleLicenseOCRInfo, code, "行驶证识别成功");
            } else if (vehicleLicenseRecognizeCallBack != null) {
                vehicleLicenseRecognizeCallBack.onVehicleLicenseRecognize(null, -1, request.getResultMessage());
            }
        } else {
            if (vehicleLicenseRecognizeCallBack != null) {
                vehicleLicenseRecognizeCallBack.onVehicleLicenseRecognize(null, code, request.getResultMessage());
            }
        }
    }

    /**
     * A failure other than HTTP 200 leaves the flag at its earlier value, which is true by
     * default, so a network error never blocks capture. A pass does not clear an older message,
     * but the message is only shown while the flag is false.
     */
    private void dealWithVerifyFaceResponse(HttpRequest request, int responseCode) {
        if (responseCode != 200) {
            return;
        }

        if (request.getResultCode() == 0) {
            isFaceAuthorizationPassed = true;
        } else {
            isFaceAuthorizationPassed = false;
            isFaceAuthorizationMsg = request.getResultMessage();
        }

    }

    /**
     * Because isLivesPicReturn is set to true just before the check, liveDatas is always replaced
     * with a new empty map. FLAG_ACTIVITY_NEW_TASK is needed because the stored context is the
     * application context, not an Activity. setContext must have been called first.
     */
    public void start() {
        execLiveCount = 2;
        isLivesRandom = true;
        isLivesPicReturn = true;
        if (isLivesPicReturn == true) {
            liveDatas = new HashMap<Integer, byte[]>();
        }
        Intent intent = new Intent(context, BeginAuthenticationActivity.class);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    /**
     * Clears the singleton reference, so later getInstance calls build a new object. appId,
     * appKey, token and the UI settings are static and remain set, but setContext and init must
     * run again on the new instance.
     */
    public void destory() {
        if (didSdk != null){
            didSdk.destroy();
        }
        if (priderexAuthSDK != null) {
            idCardData = null;
            idCardFrontData = null;
            idCardBackData = null;
            bankCardData = null;
            bestFaceData = null;
            priderexAuthSDK = null;
            fingerPrintUtil = null;
            context = null;
        }


    }


    //---------------------------------------set方法--------------------------------------------

    public PriderexAuthSDK setAuthenticationCallBack(AuthenticationCallBack authenticationCallback) {
        // The setters write static fields and return this, so calls can be chained and the values
        // are shared by later instances.
        this.authenticationCallBack = authenticationCallback;
        return this;
    }

    public PriderexAuthSDK setActionBarBackgroundColor(int actionBarBackgroundColor) {
        this.actionBarBackgroundColor = actionBarBackgroundColor;
        return this;
    }

    public PriderexAuthSDK setButtonBackgroundColor(int buttonBackgroundColor) {
        this.buttonBackgroundColor = buttonBackgroundColor;
        return this;
    }


    public PriderexAuthSDK setActionTextColor(int actionTextColor) {
        this.actionBarTextColor = actionTextColor;
        return this;
    }

    public PriderexAuthSDK setButtonTextColor(int buttonTextColor) {
        this.buttonTextColor = buttonTextColor;
        return this;
    }

    public PriderexAuthSDK setBackButtonVisible(boolean backButtonVisible) {
        this.backBtnVisible = backButtonVisible;
        return this;
    }

    public PriderexAuthSDK setLightButtonVisible(boolean lightButtonVisible) {
        this.isLightButtonVisible = lightButtonVisible;
        return this;
    }

    public static String getToken() {
        return token;
    }

    /**
     * A null token is ignored and the previous value stays.
     */
    public PriderexAuthSDK setToken(String token) {
        if (token == null) {
            return this;

        }
        this.token = token;
        return this;
    }

    public static String getApplicationSignature() {
        return applicationSignature;
    }

    public static String getApplicationPackage() {
        return applicationPackage;
    }

    public static String getAppId() {
        return appId;
    }

    public static String getAppKey() {
        return appKey;
    }

    public static String getVersion() {
        return SDKConfig.version;
    }

    /**
     * Checks appId, then appKey, then context. The first one missing logs an error and returns
     * with nothing set up, leaving requestManager null. Failing to read the signature is not
     * fatal; it becomes an empty string. requestManager must be created before
     * verifyFaceAuthorization, which sends through it.
     */
    public void init() {
        if (TextUtils.isEmpty(appId)) {
            Log.e(TAG, "appId不能为空，初始化失败");
            return;
        }
        if (TextUtils.isEmpty(appKey)) {
            Log.e(TAG, "appKey不能为空，初始化失败");
            return;
        }
        if (context == null) {
            Log.e(TAG, "context不能为空，初始化失败");
            return;
        }

        try {
            applicationSignature = SDKUtil.getApplicationSignature(context);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
            applicationSignature = "";
        } catch (NoSuchAlgorithmException e) {
            e.printStackTrace();
            applicationSignature = "";
        }
        requestManager = new RequestManager(context, this);
        applicationPackage = context.getPackageName();

        initMonitorSDK(context, appId, appKey, monitorCallback);

        verifyFaceAuthorization();

        didSdk = DidUtil.initDid(context);


    }

    public void setContext(Context context) {
        // Stores the application context rather than the caller's one, so the long-lived singleton
        // does not hold onto an Activity. The argument must be non-null.
        this.context = context.getApplicationContext();
    }

    public void setAppId(String appId) {
        this.appId = appId;
    }

    public void setAppKey(String appKey) {
        this.appKey = appKey;
    }

    /**
     * Takes effect only on the next init(), because initMonitorSDK reads it at that point.
     */
    public void setIsDeviceRiskOpen(boolean isDeviceRiskOpen) {
        this.isDeviceRiskOpen = isDeviceRiskOpen;
    }

    public void setIsMonitorActivityOpen(boolean isMonitorActivityOpen) {
        this.isMonitorActivityOpen = isMonitorActivityOpen;
    }

    public boolean getIsDeviceRiskOpen() {
        return this.isDeviceRiskOpen;
    }

    public boolean getIsMonitorActivityOpen() {
        return this.isMonitorActivityOpen;
    }

    /**
     * An instance field, so it returns to true on the new instance created after destory. The
     * create*Intent methods in this class do not read it.
     */
    public boolean isShowAlbum() {
        return isShowAlbum;
    }

    public void setShowAlbum(boolean isShowAlbum) {
        this.isShowAlbum = isShowAlbum;
    }


    public boolean isShowLegalNotice() {
        return showLegalNotice;
    }

    /**
     * Static, so the setting outlives destory.
     */
    public void setShowLegalNotice(boolean showLegalNotice) {
        PriderexAuthSDK.showLegalNotice = showLegalNotice;
    }
}
