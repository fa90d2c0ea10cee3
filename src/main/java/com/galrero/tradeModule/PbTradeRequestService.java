package com.galrero.tradeModule;

/**
 * The trade module (registered as "PbModuleTrade"): it holds the connections (cid) to the
 * broker's trade server. Each request returns at once (a request id, a cid or a length; negative
 * on failure) and the module answers later through PbUIManager.sendModuleMessage with moduleId
 * 90002 and reservId the connection's cid.
 */
public interface PbTradeRequestService {

    /** Logs in; returns the new cid, or a negative value with {"2": message} in outBuf. */
    int WTUserLogin(int owner, int receiver, byte[] loginType, byte[] accountType, byte[] account,
                    byte[] password, int editLimit, String deviceInfo, byte[] outBuf, int outLen);

    /** Logs the connection in again with the account it holds; answered with a 6011 reply. */
    int WTUserReLogin(int owner, int receiver, int cid, String deviceInfo);

    int WTUserLogout(int cid);

    /** {"Count": n, "Accinfo": [{"CID", "ServiceIP", "Port"}]} of the open connections. */
    String WTGetLoginList();

    /** 0 while the link is alive, -2 when it broke, -38 when the session is no longer valid. */
    int WTCheckActive(int owner, int receiver, int cid);

    /** A request with function number func; param is a JSON object string of its fields. */
    int WTRequest(int owner, int receiver, int cid, int func, String param);

    int WTRequest6018(int cid, int reserved, String param);

    int WTProceedLogin(int cid, int reserved, String param);

    int WTDecrypt(int cid, byte[] in, int inLen, byte[] out, int outLen);

    int WTSetPubKey(int cid, byte[] key, int keyLen);

    /** Writes the trade password encrypted with the public key set for cid; returns its length. */
    int WTGetEncryptPwd(int cid, byte[] out, int outLen);
}
