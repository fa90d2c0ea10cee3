package com.galrero.uimanager.data;

/**
 * The fields of one order as a page fills them in before it sends the order or its cancel.
 */
public class PbTradeLocalRecord {

    public String mWTBH;        // 委托编号
    public String mStockCode;
    public String mMarketCode;
    public String mStockMC;     // 名称
    public String mWTSHJ;       // 委托时间
    public String mGDZH;        // 股东账号
    public String mXWH;         // 席位号
    public String mXDXW;
    public String mWTZT;        // 委托状态
    public String mWTZTMC;      // 委托状态名称
    public String mBiaodiCode;  // 标的代码
    public String mBiaodiMC;    // 标的名称
    public String mWTPrice;
    public String mKZZD;
    public String mWTSL;        // 委托数量
    public char mMMLB;          // 买卖类别
    public char mKPBZ;          // 开平标志
    public char mSJType;        // 市价类型
    public char mBDFlag;        // 备兑标志
}
