/*
 * Holds shared constants for the OCR and face-auth flow: request and function codes, JSON and
 * Bundle key names, error codes, config-center keys and server paths. Four fields, APPID, APPKEY,
 * AESKEY and BASE_URL, are mutable and start empty. PrideRexBase writes them during its static
 * initialization, filling AESKEY and BASE_URL only when the ID, key and native-library checks
 * pass. AESUtil and Utils read them at call time, so signing and encryption depend on that
 * initialization having run first.
 */
package com.galrero.uimanager.data.ocrsdk.priderex;

public final class Const {
    public static final String USER_NAME = "000000";
    public static final String PASSWORD = "YOUR_PASSWORD";
    public static final int IDOCR_H5_FUNCNO = 103003;
    public static final int IDOCR_RESULT_H5_FUNCNO = 103004;
    public static final String KEY_TONFUDUN_TOKEN = "tongfudunToken";
    public static final String KEY_TOKEN = "token";
    /**
     * These three are package-private. BaseOCRManager sends with the literal 1000 rather than with
     * this field.
     */
    static final int STATUS_OK = 1000;
    static final int STATUS_RETRY = 1001;
    static final int STATUS_NONE = -1;
    public static final String KEY_ERRORCODE = "errorCode";
    public static final String KEY_ERRORMSG = "errorMsg";
    public static final String KEY_DATA = "data";
    public static final String KEY_FOLK = "folk";
    public static final String KEY_ID = "cardId";
    public static final String KEY_NAME = "name";
    public static final String KEY_AUTHORITY = "authority";
    public static final String KEY_ADDRESS = "address";
    public static final String KEY_VALIDATEFROM = "validateFrom";
    public static final String KEY_VALIDATETO = "validateTo";
    public static final String KEY_SEX = "sex";
    public static final String KEY_BIRTHDAY = "birthday";
    public static final String KEY_USERNAME = "username";
    public static final String KEY_PASSWORD = "password";
    public static final String KEY_CARDTYPE = "cardType";
    /**
     * PrideRexBase.initialization assigns these. AESUtil.deriveKey and the auth header in
     * Utils.httpPost read them each time they run.
     */
    public static String APPID = "";
    public static String APPKEY = "";
    public static String AESKEY = "";
    public static String BASE_URL = "";
    public static final String ERRCODE_OK = "0";
    public static final String ERRCODE_GENERAL_ERR = "-100001";
    public static final String ERRCODE_USER_RETURNED = "-100000";
    public static final String KEY_FACE_IMG_BASE64 = "realImgBase64";
    public static final int ACTIVITY_SUCCESS_RESULT = 0;
    public static final int ID_OCR_ONLY = 103001;
    public static final int ID_LIVENESS = 103002;
    public static final int REQUEST_OCRID_CODE = 101;// req ocr id
    public static final int REQUEST_OCRBANK_CODE = 102;// req ocr bank
    public static final int REQUEST_LIVE_CODE = 103;// req liveness
    public static final int REQUEST_OCRID_DATA_CODE = 104;// req ocr id data
    public static final int REUEST_IDCARD_VERIFY_CODE = 105;// req id card verify
    public static final int QY_KEY_TO_DETECT_REQUEST_CODE = 106;

    private static final String MHALL_BASE_PATH = "/mhall-web-server/";

    /**
     * The base path ends in a slash and each segment starts with one, so every joined path
     * contains a double slash, as in "/mhall-web-server//ocr/query".
     */
    public static final String FACE_COMPARE = MHALL_BASE_PATH + "/ocr/faceCompare";
    public static final String TOKEN = MHALL_BASE_PATH + "/api/token";
    public static final String REGISTER = MHALL_BASE_PATH + "/ocr/token/register";
    public static final String LOGIN = MHALL_BASE_PATH + "/trade/login";
    public static final String QUERY = MHALL_BASE_PATH + "/ocr/query";
    /**
     * Utils.packRetunedDataBundle stores the OCR text or the error string under this Bundle key.
     */
    public static final String ORC_DATA = "ocrdata";
    /**
     * BaseOCRManager puts the Base64 JPEG images under these keys when it is given image bytes.
     */
    public static final String ID_FRONT = "idCardFrontImg";
    public static final String ID_BACK = "idCardBackImg";
    public static final String ID_CARD_BACK = "0";
    public static final String ID_CARD_FRONT = "1";

    /**
     * OCR names the config-center group, and the other values name keys within that group.
     */
    public static final String COMM_CONF_OCR = "OCR";
    public static final String COMM_CONF_APPID = "appId";
    public static final String COMM_CONF_APPKEY = "appKey";
    public static final String COMM_CONF_AES = "aesKey";
    public static final String COMM_CONF_FACE = "faceName";
    public static final String COMM_CONF_URL = "url";

    private Const() {
    }
}
