package com.galrero.uimanager.data;

import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Collection;

/**
 * A trade account: login type, account type and account, the server node it logs in through
 * (broker name, node id, PPF type) and, once logged in, its connection id (cid).
 */
public class PbUser {

    private String mLoginType;
    private String mAccountType;
    private String mAccount;
    private String mBrokerId;
    private String mAppId;
    private String mNodeId;
    private String mPPFType;
    private String mXwlb;
    private String mTradeServerIP;
    private int mCid = -1;

    public boolean bNodeSupportFingerPrint;
    public String passwordToken;
    public String mAccountGroup;

    public PbUser(String loginType, String accountType, String account) {
        this(loginType, accountType, account, null, null, null, null);
    }

    public PbUser(String loginType, String accountType, String account, String brokerId, String nodeId) {
        this(loginType, accountType, account, brokerId, null, nodeId, null);
    }

    public PbUser(String loginType, String accountType, String account, String brokerId, String appId,
                  String nodeId, String ppfType) {
        mLoginType = loginType;
        mAccountType = accountType;
        mAccount = account;
        mBrokerId = brokerId;
        mAppId = appId;
        mNodeId = nodeId;
        mPPFType = ppfType;
    }

    public String getLoginType() {
        return mLoginType;
    }

    public String getAccountType() {
        return mAccountType;
    }

    public String getAccount() {
        return mAccount;
    }

    public String getBrokerId() {
        return mBrokerId;
    }

    public String getAppId() {
        return mAppId;
    }

    public String getNodeId() {
        return mNodeId;
    }

    public String getPPFType() {
        return mPPFType;
    }

    public void setPPFType(String ppfType) {
        mPPFType = ppfType;
    }

    public String getXwlb() {
        return mXwlb;
    }

    public void setXwlb(String xwlb) {
        mXwlb = xwlb;
    }

    public void setTradeServerIP(String tradeServerIP) {
        mTradeServerIP = tradeServerIP;
    }

    public int getCid() {
        return mCid;
    }

    public void setCid(int cid) {
        mCid = cid;
    }

    /** The key an account's local data (e.g. its fingerprint token) is kept under. */
    public String getAccountKey() {
        return getAccountKeyCompat() + "_" + mAccountGroup;
    }

    /** The key of earlier versions, without the account group. */
    public String getAccountKeyCompat() {
        return mLoginType + "_" + mAccountType + "_" + mAccount;
    }

    /** A new list of the users of loginType, in their order. */
    static ArrayList<PbUser> ofLoginType(Collection<PbUser> users, String loginType) {
        ArrayList<PbUser> found = new ArrayList<>();
        for (PbUser user : users) {
            if (TextUtils.equals(loginType, user.getLoginType())) {
                found.add(user);
            }
        }
        return found;
    }

    @Override
    public String toString() {
        return "PbUser{" + getAccountKey() + ", cid=" + mCid + ", node=" + mNodeId + ", server=" + mTradeServerIP + "}";
    }
}
