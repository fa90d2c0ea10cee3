/*
 * Drives the ID card flows through activities that the host registers: an OCR screen, and a screen
 * that supplies card images and later runs verification. The instance methods launch those screens
 * for a result. The static onActivityResult sends each of the three request codes to a task on
 * workingPool. That task builds a Bundle with functionNO, errorCode and an optional
 * "___jsonObject:"-prefixed JSON payload, then passes it to Utils.sendMsg with mainHandler. The
 * card images live in the SDK's static idCardFrontData and idCardBackData fields. They are read
 * into payloads and cleared once OCR or verification finishes, and a verify step starts as soon as
 * both sides are present.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.Base64;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;

import com.galrero.uimanager.data.ocrsdk.Utils;

import net.minidev.json.JSONObject;

/**
 * @class   命名：Ocr文字识别相关操作的类
 * @method  描述：startOcr：Ocr身份证识别
 *          getIdCardData：获取身份证信息
 */
public class PrideRexOcr extends PrideRexBase{
    /**
     * Ocr文字识别页面Activity
     */
    private static Class<Activity> ocrActivityClass;
    /**
     * 获取身份证图片及认证页面Activity
     */
    private static Class<Activity> idCardAccessClass;

    /**
     * Stores the OCR screen in a static field shared by every instance; startOcr does nothing
     * until this has been called with a non-null class.
     */
    public static void setOcrActivity(Class ocrActivity) {
        ocrActivityClass = ocrActivity;
    }

    /**
     * Stores the screen used both for fetching card images and, from returnCardImage, for
     * verification; getIdCardData and the verify launch are skipped while it is null.
     */
    public static void setOCRIDAccess(Class idCardAccess) {
        idCardAccessClass = idCardAccess;
    }

    public PrideRexOcr(Handler mainHandler, Activity activity) {
        super(mainHandler, activity);
    }

    /**
     * Ocr身份证识别
     */
    public void startOcr() {
        // 如果没有Ocr文字识别页面Activity，直接返回
        if (ocrActivityClass == null) {
            return;
        }
        // 启动Ocr文字识别页面
        Intent intent = new Intent();
        intent.setClass(activity, ocrActivityClass);
        // The result reaches this class only if the host forwards it to the static
        // onActivityResult, which handles it under REQUEST_OCRID_CODE.
        activity.startActivityForResult(intent, Const.REQUEST_OCRID_CODE);
    }

    /**
     * @method  描述：获取身份证信息
     * @param cardType  请求参数：需要返回的数据（正面：1 背面：0）
     */
    public void getIdCardData(String cardType) {
        if (idCardAccessClass == null) {
            return;
        }

        Intent intent = new Intent();
        // returnCardImage reads cardType from the result intent, not from this one, so the side
        // that is returned depends on what the launched screen hands back.
        intent.putExtra("cardType", cardType);
        intent.setClass(activity, idCardAccessClass);
        activity.startActivityForResult(intent, Const.REQUEST_OCRID_DATA_CODE);
    }

    public static void onActivityResult(int requestCode, int resultCode, Intent intent, Handler mainHandler, Activity activityContext) {
        // With a null handler every request code is dropped, including the failure toast, since
        // each outcome is otherwise reported through this handler.
        if (mainHandler == null) {
            return;
        }
        if (requestCode != Const.REQUEST_OCRID_CODE && requestCode != Const.REQUEST_OCRID_DATA_CODE && requestCode != Const.REUEST_IDCARD_VERIFY_CODE) {
            return;
        }
        //Ocr文字识别
        if (requestCode == Const.REQUEST_OCRID_CODE) {
            // 身份证图片信息识别失败，主线程Toast
            if (resultCode != Activity.RESULT_OK || intent == null) {
                Toast.makeText(activityContext, "身份证识别失败", Toast.LENGTH_SHORT).show();
                // 消息机制传递 身份证图片信息识别失败
                workingPool.execute(() -> sendIdCardFailure(mainHandler));
                return;
            }
            // 对返回数据进行解析，并通过消息传回
            workingPool.execute(() -> parseIdCardResult(intent, mainHandler));
        }
        // 获取身份证图片
        else if (requestCode == Const.REQUEST_OCRID_DATA_CODE) {
            // 请求图片回调失败，直接返回
            if (resultCode != Activity.RESULT_OK) {
                // A cancelled or failed image request sends no message at all, unlike the
                // null-intent case below, which reports -100000.
                return;
            }
            // intent不为空时返回请求的图片，否则回调失败
            if (intent != null) {
                workingPool.execute(() -> returnCardImage(intent, mainHandler, activityContext));
            } else {
                workingPool.execute(() -> sendIdCardImageFailure(mainHandler));
            }
        }
        // 身份证认证
        else if (requestCode == Const.REUEST_IDCARD_VERIFY_CODE) {
            //认证失败回调
            if (resultCode != Activity.RESULT_OK || intent == null) {
                // Failures here use the verification functionNO, which keeps them apart from the
                // OCR and image failures sent under ID_OCR_ONLY.
                workingPool.execute(() -> sendVerifyFailure(mainHandler));
                return;
            }
            //认证成功回调
            Bundle bundle = new Bundle();
            bundle.putInt("functionNO", Const.IDOCR_RESULT_H5_FUNCNO);
            String name = intent.getStringExtra("name");
            String cid = intent.getStringExtra("cardId");
            // 如果身份证信息为空，返回身份证失败code
            if (TextUtils.isEmpty(name) || TextUtils.isEmpty(cid)) {
                // Same missing-identity code as the OCR path, but reported under
                // IDOCR_RESULT_H5_FUNCNO.
                bundle.putString("errorCode", "-100001");
                Utils.sendMsg(mainHandler, 1000, bundle);
            } else {
                // Verification success reports an empty errorCode, whereas OCR success in
                // parseIdCardResult reports "0".
                bundle.putString("errorCode", "");
                //解析认证返回的身份证信息
                JSONObject jsonObject = new JSONObject();
                putExtraField("name", intent, jsonObject);
                // The card number is stored under "cid" here but under "cardId" in the OCR
                // payload, so readers must pick the key by functionNO.
                jsonObject.put("cid", intent.getStringExtra("cardId"));
                putExtraField("address", intent, jsonObject);
                putExtraField("authority", intent, jsonObject);
                putExtraField("birthday", intent, jsonObject);
                putExtraField("folk", intent, jsonObject);
                putExtraField("sex", intent, jsonObject);
                putExtraField("validateFrom", intent, jsonObject);
                putExtraField("validateTo", intent, jsonObject);
                //将认证结果图片置空
                PriderexAuthSDK.idCardFrontData = null;
                PriderexAuthSDK.idCardBackData = null;
                // Every payload in this file puts the same "___jsonObject:" prefix before the JSON
                // text.
                bundle.putString("data", "___jsonObject:" + jsonObject.toJSONString());
                Utils.sendMsg(mainHandler, 1000, bundle);
            }
        }
    }

    // 消息机制传递 身份证图片信息识别失败
    private static void sendIdCardFailure(Handler mainHandler) {
        Bundle bundle = new Bundle();
        // OCR failure shares ID_OCR_ONLY with OCR success and the image replies, so only errorCode
        // tells them apart.
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);
        bundle.putString("errorCode", "-100000");
        Utils.sendMsg(mainHandler, 1000, bundle);
    }

    /**
     * @method  描述：解析身份证识别返回的身份证信息和图片，并传递消息
     * @param intent  身份证图片信息识别数据
     * @param mainHandler  接收结果消息的Handler
     */
    private static void parseIdCardResult(Intent intent, Handler mainHandler) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);
        String name = intent.getStringExtra("name");
        String cid = intent.getStringExtra("cardId");
        // Both name and card number must be non-empty; for example, a result with a name but no
        // cardId extra goes to the -100001 branch and leaves the stored images untouched.
        if (!TextUtils.isEmpty(name) && !TextUtils.isEmpty(cid)) {
            bundle.putString("errorCode", "0");
            //解析返回的身份证信息
            JSONObject jsonObject = new JSONObject();
            putExtraField("name", intent, jsonObject);
            putExtraField("cardId", intent, jsonObject);
            putExtraField("address", intent, jsonObject);
            putExtraField("authority", intent, jsonObject);
            putExtraField("birthday", intent, jsonObject);
            putExtraField("folk", intent, jsonObject);
            putExtraField("sex", intent, jsonObject);
            putExtraField("validateFrom", intent, jsonObject);
            putExtraField("validateTo", intent, jsonObject);
            // Each side's image is added only when the SDK holds non-empty bytes, so either image
            // key may be absent; NO_WRAP keeps the Base64 text free of line breaks.
            if (!Utils.isEmpty(PriderexAuthSDK.idCardFrontData)) {
                jsonObject.put("idCardFrontImg", Base64.encodeToString(PriderexAuthSDK.idCardFrontData, Base64.NO_WRAP));
            }
            if (!Utils.isEmpty(PriderexAuthSDK.idCardBackData)) {
                jsonObject.put("idCardBackImg", Base64.encodeToString(PriderexAuthSDK.idCardBackData, Base64.NO_WRAP));
            }
            //将认证结果图片置空
            PriderexAuthSDK.idCardFrontData = null;
            // The images are encoded above before these fields are nulled, so this order matters;
            // once cleared, image requests for both sides fail until new data arrives.
            PriderexAuthSDK.idCardBackData = null;
            bundle.putString("data", "___jsonObject:" + jsonObject.toJSONString());
            Utils.sendMsg(mainHandler, 1000, bundle);
        }
        // 没有身份证信息，返回身份证失败code
        else {
            bundle.putString("errorCode", "-100001");
            Utils.sendMsg(mainHandler, 1000, bundle);
        }
    }
    /**
     * @method  描述：返回请求的身份证图片
     * @intent  请求参数和请求结果
     */
    private static void returnCardImage(Intent intent, Handler mainHandler, Activity activityContext) {
        // Reports "0" for 103001, or "-100000" when the SDK no longer holds the requested side's
        // picture. If cardType is neither "1" nor "0", the payload is "___jsonObject:{}".
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);
        bundle.putString("errorCode", "0");
        //获取请求参数（正面：1 背面：0）
        String cardType = intent.getStringExtra("cardType");
        //请求的那面图片已不在时，回调失败
        if ("1".equals(cardType) && PriderexAuthSDK.idCardFrontData == null
                || "0".equals(cardType) && PriderexAuthSDK.idCardBackData == null) {
            // Reached only when the requested side is missing, because && binds before ||: "1"
            // with a null front lands here, but "1" with the front present and the back null does
            // not.
            sendIdCardImageFailure(mainHandler);
            return;
        }
        //返回的数据
        JSONObject jsonObject = new JSONObject();
        //返回正面图片
        if ("1".equals(cardType)) {
            jsonObject.put("cardType", "1");
            // The front bytes are non-null here because of the check above.
            String idCardPortrait = Base64.encodeToString(PriderexAuthSDK.idCardFrontData, Base64.NO_WRAP);
            jsonObject.put("returnImg", idCardPortrait);
        }
        //返回背面图片
        else if ("0".equals(cardType)) {
            jsonObject.put("cardType", "0");
            String idCardEmblem = Base64.encodeToString(PriderexAuthSDK.idCardBackData, Base64.NO_WRAP);
            jsonObject.put("returnImg", idCardEmblem);
        }
        //返回数据的原始字符串
        bundle.putString("data", "___jsonObject:" + jsonObject.toJSONString());
        // The reply goes out before the verify check, so the caller still receives the image when
        // verification starts next.
        Utils.sendMsg(mainHandler, 1000, bundle);
        //正反面图片均已获取，启动认证
        if (PriderexAuthSDK.idCardFrontData != null && PriderexAuthSDK.idCardBackData != null) {
            // Both sides must be present at the same time; for example, a "1" request while the
            // back is still null only returns the front. Without the registered screen, the image
            // is still delivered but verification does not start.
            if (idCardAccessClass == null) {
                return;
            }
            Intent intentTemp = new Intent();
            // The same registered screen is launched again, told apart only by the operateType
            // extra; its result is handled by the REUEST_IDCARD_VERIFY_CODE branch of
            // onActivityResult.
            intentTemp.putExtra("operateType", "verify");
            intentTemp.setClass(activityContext, idCardAccessClass);
            activityContext.startActivityForResult(intentTemp, Const.REUEST_IDCARD_VERIFY_CODE);
        }
    }

    // 消息机制传递 获取身份证图片回调失败
    private static void sendIdCardImageFailure(Handler mainHandler) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.ID_OCR_ONLY);
        bundle.putString("errorCode", "-100000");
        Utils.sendMsg(mainHandler, 1000, bundle);
    }
    // 消息机制传递 认证失败回调
    private static void sendVerifyFailure(Handler mainHandler) {
        Bundle bundle = new Bundle();
        bundle.putInt("functionNO", Const.IDOCR_RESULT_H5_FUNCNO);
        bundle.putString("errorCode", "-100000");
        Utils.sendMsg(mainHandler, 1000, bundle);
    }

    /**
     * Copies one string extra under the same key; a missing extra makes getStringExtra return
     * null, which is stored as a null entry rather than left out.
     */
    private static void putExtraField(String name, Intent intent, JSONObject jsonObject) {
        String value = intent.getStringExtra(name);
        jsonObject.put(name, value);
    }
}
