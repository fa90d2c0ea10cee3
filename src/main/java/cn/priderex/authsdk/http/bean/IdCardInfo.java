package cn.priderex.authsdk.http.bean;

import org.json.JSONObject;

/**
 * 身份证识别结果：正面的姓名、性别、民族、出生、住址、号码，背面的签发机关与有效期限
 */
public class IdCardInfo {
    private final String name;
    private final String sex;
    private final String folk;
    private final String birthday;
    private final String address;
    private final String idCard;
    private final String authority;
    private final String validateFrom;
    private final String validateTo;

    public IdCardInfo(JSONObject result) {
        name = result.optString("name");
        sex = result.optString("sex");
        folk = result.optString("folk");
        birthday = result.optString("birthday");
        address = result.optString("address");
        idCard = result.optString("idCard");
        authority = result.optString("authority");
        validateFrom = result.optString("validateFrom");
        validateTo = result.optString("validateTo");
    }

    public String getName() {
        return name;
    }

    public String getSex() {
        return sex;
    }

    public String getFolk() {
        return folk;
    }

    public String getBirthday() {
        return birthday;
    }

    public String getAddress() {
        return address;
    }

    public String getIdCard() {
        return idCard;
    }

    public String getAuthority() {
        return authority;
    }

    public String getValidateFrom() {
        return validateFrom;
    }

    public String getValidateTo() {
        return validateTo;
    }
}
