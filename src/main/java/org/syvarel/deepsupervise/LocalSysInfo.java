/*
 * Holds one snapshot of collected terminal information as plain strings, plus a one-byte exception
 * flag that defaults to "normal". Apart from the flag accessors and toString, every accessor is
 * package-private and simply reads or writes its field.
 */
package org.syvarel.deepsupervise;

/**
 * The flag constants are character literals stored as bytes, so they compare as the ASCII codes of
 * the digits '0' to '3'.
 */
class LocalSysInfo {
    /**
     * 异常标识--正常；无异常
     */
    public final static byte EXCEPTION_FLAG_NORMAL = '0';
    /**
     * 异常标识--异常；采集信息为空
     */
    public final static byte EXCEPTION_FLAG_TERMINAL_INFO_NULL = '1';
    /**
     * 异常标识--异常；加密公钥版本
     */
    public final static byte EXCEPTION_FLAG_ENCRYPT_KEY_VERSION = '2';
    /**
     * 异常标识--异常；终端数据
     */
    public final static byte EXCEPTION_FLAG_TERMINAL_DATA = '3';
    /**
     * 异常标识
     */
    private byte exceptionFlag = EXCEPTION_FLAG_NORMAL;
    /**
     * 采集时间
     */
    private String acquireTime;
    /**
     * 设备名称
     */
    private String deviceName;
    /**
     * 设备型号
     */
    private String deviceType;
    /**
     * 设备MAC地址
     */
    private String deviceMacAddress;
    /**
     * 设备序列号
     */
    private String deviceSerialNumber;
    /**
     * GPS信息
     */
    private String gpsInfo;
    /**
     * 卡物理ID
     */
    private String ICCID;
    /**
     * 第一路IMEI
     */
    private String IMEI1;
    /**
     * 第二路IMEI
     */
    private String IMEI2;
    /**
     * IMSI
     */
    private String IMSI;
    /**
     * MEID
     */
    private String MEID;
    /**
     * 移动电话号码
     */
    private String mobilePhoneNumber;
    /**
     * 移动终端IP
     */
    private String mobileTerminalIP;
    /**
     * 操作系统版本
     */
    private String osVersion;

    /**
     * None of these accessors validate, trim or copy; null and empty strings are stored and
     * returned unchanged.
     */
    String getAcquireTime() {
        return acquireTime;
    }

    /**
     * The time is kept as an opaque string; no format is parsed or enforced here.
     */
    void setAcquireTime(String acquireTime) {
        this.acquireTime = acquireTime;
    }

    String getDeviceName() {
        return deviceName;
    }

    void setDeviceName(String deviceName) {
        this.deviceName = deviceName;
    }

    String getDeviceType() {
        return deviceType;
    }

    void setDeviceType(String deviceType) {
        this.deviceType = deviceType;
    }

    String getDeviceMacAddress() {
        return deviceMacAddress;
    }

    /**
     * Stored as given; a value produced by MacUtil is lowercase hex without separators.
     */
    void setDeviceMacAddress(String deviceMacAddress) {
        this.deviceMacAddress = deviceMacAddress;
    }

    String getDeviceSerialNumber() {
        return deviceSerialNumber;
    }

    void setDeviceSerialNumber(String deviceSerialNumber) {
        this.deviceSerialNumber = deviceSerialNumber;
    }

    String getGpsInfo() {
        return gpsInfo;
    }

    /**
     * GPS data is a single string; splitting it into coordinates is left to its users.
     */
    void setGpsInfo(String gpsInfo) {
        this.gpsInfo = gpsInfo;
    }

    String getICCID() {
        return ICCID;
    }

    void setICCID(String ICCID) {
        this.ICCID = ICCID;
    }

    String getIMEI1() {
        return IMEI1;
    }

    void setIMEI1(String IMEI1) {
        this.IMEI1 = IMEI1;
    }

    String getIMEI2() {
        return IMEI2;
    }

    void setIMEI2(String IMEI2) {
        this.IMEI2 = IMEI2;
    }

    String getIMSI() {
        return IMSI;
    }

    void setIMSI(String IMSI) {
        this.IMSI = IMSI;
    }

    String getMEID() {
        return MEID;
    }

    void setMEID(String MEID) {
        this.MEID = MEID;
    }

    String getMobilePhoneNumber() {
        return mobilePhoneNumber;
    }

    void setMobilePhoneNumber(String mobilePhoneNumber) {
        this.mobilePhoneNumber = mobilePhoneNumber;
    }

    String getMobileTerminalIP() {
        return mobileTerminalIP;
    }

    void setMobileTerminalIP(String mobileTerminalIP) {
        this.mobileTerminalIP = mobileTerminalIP;
    }

    String getOsVersion() {
        return osVersion;
    }

    void setOsVersion(String osVersion) {
        this.osVersion = osVersion;
    }

    /**
     * Unlike the other accessors, the flag accessors are public.
     */
    public byte getExceptionFlag() {
        return exceptionFlag;
    }

    /**
     * Any byte is accepted; nothing limits the value to the four EXCEPTION_FLAG constants.
     */
    public void setExceptionFlag(byte exceptionFlag) {
        this.exceptionFlag = exceptionFlag;
    }

    @Override
    public String toString() {
        // The byte flag is concatenated as a number, so the default '0' prints as
        // "exceptionFlag=48". Null fields print as 'null' inside the quotes.
        return "LocalSysInfo{" +
                "exceptionFlag=" + exceptionFlag +
                ", acquireTime='" + acquireTime + '\'' +
                ", deviceName='" + deviceName + '\'' +
                ", deviceType='" + deviceType + '\'' +
                ", deviceMacAddress='" + deviceMacAddress + '\'' +
                ", deviceSerialNumber='" + deviceSerialNumber + '\'' +
                ", gpsInfo='" + gpsInfo + '\'' +
                ", ICCID='" + ICCID + '\'' +
                ", IMEI1='" + IMEI1 + '\'' +
                ", IMEI2='" + IMEI2 + '\'' +
                ", IMSI='" + IMSI + '\'' +
                ", MEID='" + MEID + '\'' +
                ", mobilePhoneNumber='" + mobilePhoneNumber + '\'' +
                ", mobileTerminalIP='" + mobileTerminalIP + '\'' +
                ", osVersion='" + osVersion + '\'' +
                '}';
    }
}
