/*
 * Captures the front or back of an identity card, or, in verify mode, sends both stored captures
 * for recognition and returns the extracted fields. The launch extras choose the mode: operateType
 * "verify" runs recognition, otherwise cardType picks the side to scan. A capture decodes the
 * image the scanner saved and stores its bytes both in this instance and in the static
 * PriderexAuthSDK slots, so verification, which reads only those static slots, needs both sides
 * captured by earlier launches. Finished captures and recognitions close the activity, and a
 * success also sets a RESULT_OK result for the caller.
 */
package com.galrero.pbmobile.priderex;

import android.Manifest;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.widget.Toast;

import cn.priderex.authsdk.PriderexAuthSDK;
import cn.priderex.authsdk.TemplatedActivity;
import cn.priderex.authsdk.callback.IDCardRecognizeCallBack;
import cn.priderex.authsdk.http.bean.IdCardInfo;
import cn.priderex.authsdk.util.ImgUtil;
import cn.priderex.authsdk.util.SDKUtil;

import com.galrero.uimanager.data.ocrsdk.priderex.PrideRexBase;

import io.reactivex.Observable;
import io.reactivex.ObservableEmitter;
import io.reactivex.ObservableOnSubscribe;
import io.reactivex.android.schedulers.AndroidSchedulers;
import io.reactivex.functions.Action;
import io.reactivex.functions.Consumer;
import io.reactivex.schedulers.Schedulers;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * <pre>
 *     desc   : 身份证OCR识别
 * </pre>
 */

public class OCRIDAccess extends TemplatedActivity {
    /**
     * Taken from PrideRexBase.sdk in onCreate; it builds the scanner intents and runs recognition.
     */
    private PriderexAuthSDK sdk;
    /**
     * Bytes of the last front capture made by this instance; null until sendIdCardData decodes
     * one.
     */
    private byte[] frontImageBytes;
    private byte[] backImageBytes;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);


        // Missing permissions are requested but not awaited, and the scanner is started right
        // after, whatever the user answers.
        requestPermissions();
        sdk = PrideRexBase.sdk;

        Intent intent = getIntent();
        String mCardType = intent.getStringExtra("cardType");
        String operateType = intent.getStringExtra("operateType");
        // Verify mode is checked first, so cardType is ignored when operateType is "verify".
        if(operateType != null && operateType.equals("verify")) {
            verfyIdCard();
            return;
        }

        // without a side (the OCR screen, PrideRexOcr.startOcr) the front is taken
        if (mCardType == null || mCardType.equals("1")) {
            idOcrFront();
        } else if (mCardType.equals("0")) {
            // cardType "0" scans the back; any value other than null, "1" or "0" starts no scan
            // and leaves the activity open.
            idOcrBack();
        }
    }

    /**
     * Collects READ_PHONE_STATE, WRITE_EXTERNAL_STORAGE and CAMERA when not yet granted and asks
     * for them in one request under code 100; nothing is requested when all three are granted.
     */
    private void requestPermissions() {
        ArrayList<String> permissionList = new ArrayList<>();
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.READ_PHONE_STATE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.READ_PHONE_STATE);

        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.WRITE_EXTERNAL_STORAGE) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);

        }
        if (ContextCompat.checkSelfPermission(getApplicationContext(), Manifest.permission.CAMERA) != PackageManager.PERMISSION_GRANTED) {
            permissionList.add(Manifest.permission.CAMERA);
        }
        if (permissionList.size() > 0) {
            String[] needList = new String[permissionList.size()];
            permissionList.toArray(needList);
            ActivityCompat.requestPermissions(this, needList, 100);
        }

    }

    public void idOcrFront() {
        // The request code doubles as the scan side and is matched again in onActivityResult; a
        // null intent starts nothing and the activity stays open.
        Intent intent = sdk.createIDCardOCRIntent(this, PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST);
        if (intent != null)
            this.startActivityForResult(intent, PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST);

    }

    public void idOcrBack() {
        Intent intent = sdk.createIDCardOCRIntent(this, PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST);
        if (intent != null)
            this.startActivityForResult(intent, PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST);
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {

        super.onActivityResult(requestCode, resultCode, data);
        // Any result other than RESULT_OK, such as a cancelled scan, closes the activity without
        // setting a result, so the caller sees RESULT_CANCELED; other request codes are ignored.
        switch (requestCode) {
            case PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST:
                if (resultCode == RESULT_OK) {
                    // The scanner reports the saved image's file path in the "imagePath" extra.
                    sendIdCardData(requestCode, data.getStringExtra("imagePath"));
                } else {
                    finish();
                }
                break;
            case PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST:
                if (resultCode == RESULT_OK) {
                    sendIdCardData(requestCode, data.getStringExtra("imagePath"));
                } else {
                    finish();
                }
                break;
            default:
                break;
        }
    }

    /**
     * Decodes the image at path, stores its bytes for the side named by key, and returns that side
     * as cardType "1" for front or "0" for back. The activity is finished after the switch, also
     * for an unknown key or after an OutOfMemoryError while decoding, in which cases no RESULT_OK
     * is set.
     */
    public void sendIdCardData(int key, String path) {
        try {
            switch (key) {
                case PriderexAuthSDK.LF_SCAN_ID_CARD_FRONT_REQUEST:
                    frontImageBytes = SDKUtil.Bitmap2Bytes(ImgUtil.getBitmapByPath(path));
                    // The static slot is what a later verify launch reads, since that launch runs
                    // in a separate activity instance.
                    PriderexAuthSDK.idCardFrontData = frontImageBytes;
                    // If the decoded bytes are null, no result is set and the caller sees
                    // RESULT_CANCELED.
                    if (PriderexAuthSDK.idCardFrontData != null) {
                        Intent intent = new Intent();
                        intent.putExtra("cardType", "1");
                        OCRIDAccess.this.setResult(RESULT_OK, intent);
                    }
                    break;
                case PriderexAuthSDK.LF_SCAN_ID_CARD_BACK_REQUEST:
                    backImageBytes = SDKUtil.Bitmap2Bytes(ImgUtil.getBitmapByPath(path));
                    PriderexAuthSDK.idCardBackData = backImageBytes;
                    if (PriderexAuthSDK.idCardBackData != null) {
                        Intent intent = new Intent();
                        intent.putExtra("cardType", "0");
                        OCRIDAccess.this.setResult(RESULT_OK, intent);
                    }
                    break;
                default:
                    break;
            }
        } catch (OutOfMemoryError e) {
            e.printStackTrace();
        }
        finish();
    }

    /**
     * Needs both static image slots filled by earlier front and back captures; otherwise it only
     * shows a toast and leaves the activity open.
     */
    public void verfyIdCard() {
        if (PriderexAuthSDK.idCardFrontData != null && PriderexAuthSDK.idCardBackData != null) {

            // processDialog comes from TemplatedActivity; the label is shown only if the dialog
            // exists and is not already on screen.
            if (processDialog != null && !processDialog.isShowing()) {
                processDialog.setLabel("身份证识别中...");
                processDialog.show();
            }

            sdk.recognizeIdCard(PriderexAuthSDK.idCardFrontData, PriderexAuthSDK.idCardBackData,
                    new IDCardRecognizeCallBack() {
                        @Override
                        public void onIDCardRecognize(IdCardInfo idCardInfo,
                                                      int errorCode, String errorInfo) {
                            // errorCode 0 means success: the fields are gathered into a map,
                            // emitted once and copied into the result intent, and completion
                            // finishes the activity.
                            if (errorCode == 0) {
                                String name = idCardInfo.getName();
                                String addr = idCardInfo.getAddress();
                                String idNumber = idCardInfo.getIdCard();
                                Observable.create(new ObservableOnSubscribe<Map<String, String>>() {
                                    @Override
                                    public void subscribe(ObservableEmitter<Map<String, String>> emitter) throws Exception {
                                        String authority = idCardInfo.getAuthority();
                                        String birthDay = idCardInfo.getBirthday();
                                        String folk = idCardInfo.getFolk();
                                        String sex = idCardInfo.getSex();
                                        String validateFrom = idCardInfo.getValidateFrom();
                                        String validateTo = idCardInfo.getValidateTo();
                                        Thread.sleep(500);
                                        Map<String, String> map = new HashMap<>();
                                        map.put("name", name);
                                        map.put("cardId", idNumber);
                                        map.put("address", addr);
                                        map.put("authority", authority);
                                        map.put("birthday", birthDay);
                                        map.put("folk", folk);
                                        map.put("sex", sex);
                                        map.put("validateFrom", validateFrom);
                                        map.put("validateTo", validateTo);
                                        // Writes this instance's capture fields back into the
                                        // static slots; only sendIdCardData assigns those fields,
                                        // and the verify path never calls it.
                                        PriderexAuthSDK.idCardFrontData = frontImageBytes;
                                        PriderexAuthSDK.idCardBackData = backImageBytes;
                                        emitter.onNext(map);
                                        emitter.onComplete();

                                    }
                                })
                                        .subscribeOn(AndroidSchedulers.mainThread())
                                        .subscribeOn(Schedulers.io())
                                        .observeOn(AndroidSchedulers.mainThread())
                                        .subscribe(new Consumer<Map>() {
                                                @Override
                                                public void accept(Map map) throws Exception {
                                                    // The result carries nine string extras under the
                                                    // same keys as the map.
                                                    Intent data = new Intent();
                                                    data.putExtra("name", (String) map.get("name"));
                                                    data.putExtra("cardId", (String) map.get("cardId"));
                                                    data.putExtra("address", (String) map.get("address"));
                                                    data.putExtra("authority", (String) map.get("authority"));
                                                    data.putExtra("birthday", (String) map.get("birthday"));
                                                    data.putExtra("folk", (String) map.get("folk"));
                                                    data.putExtra("sex", (String) map.get("sex"));
                                                    data.putExtra("validateFrom", (String) map.get("validateFrom"));
                                                    data.putExtra("validateTo", (String) map.get("validateTo"));
                                                    OCRIDAccess.this.setResult(RESULT_OK, data);
                                                }
                                        }, new Consumer<Throwable>() {
                                            @Override
                                            public void accept(Throwable throwable) throws Exception {
                                                finish();
                                            }
                                        }, new Action() {
                                            @Override
                                            public void run() throws Exception {
                                                finish();
                                            }
                                        });
                            } else {
                                // A failed recognition shows errorInfo and finishes without
                                // setting a result.
                                OCRIDAccess.this.showToast(errorInfo);
                                finish();
                            }
                            // Dismissal is skipped once the activity is finishing, which is
                            // already the case after the failure branch called finish.
                            if (!isFinishing()) {
                                if (null != processDialog && processDialog.isShowing()) {
                                    processDialog.dismiss();
                                }
                            }
                            // Clears both static slots at the end of the callback, whichever
                            // branch ran.
                            PriderexAuthSDK.idCardFrontData = null;
                            PriderexAuthSDK.idCardBackData = null;
                        }
                    });

        } else {
            showToast("请先获取身份证正反面照片");
        }
    }

    /**
     * runOnUiThread runs the toast at once on the UI thread and posts it otherwise, so the
     * recognition callback can call this from any thread.
     */
    private void showToast(String msg) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                Toast.makeText(OCRIDAccess.this, msg, Toast.LENGTH_SHORT).show();
            }
        });
    }
}
