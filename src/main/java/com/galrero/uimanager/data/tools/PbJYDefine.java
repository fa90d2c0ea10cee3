package com.galrero.uimanager.data.tools;

/**
 * Trade (JY) definitions shared by the trade data layer and the trade module: the order's
 * time-condition and volume-condition codes, the module id of trade messages and the function
 * numbers of its requests, replies and pushes.
 */
public class PbJYDefine {

    /** 时间条件：立即完成，否则撤销 */
    public static final char POBO_TRADE_TC_IOC = '1';
    /** 时间条件：当日有效 */
    public static final char POBO_TRADE_TC_GFD = '3';
    /** 成交量条件：任意数量 */
    public static final char POBO_TRADE_VC_AV = '1';
    /** 成交量条件：全部数量 */
    public static final char POBO_TRADE_VC_CV = '3';

    /** moduleId of the trade module's messages */
    public static final int MODULE_TRADE = 90002;

    public static final int FUNC_MODIFY_PWD = 6010;     // 修改交易密码
    public static final int FUNC_LOGIN = 6011;          // 登录（重连同号）
    public static final int FUNC_GDZH = 6012;           // 股东账户
    public static final int FUNC_HYLB = 6013;           // 合约列表
    public static final int FUNC_MONEY = 6014;          // 资金
    public static final int FUNC_HOLDSTOCK = 6015;      // 持仓
    public static final int FUNC_FXTZ = 6016;           // 风险通知
    public static final int FUNC_CONFIRM_JSD = 6017;    // 结算单确认
    public static final int FUNC_LOGIN_OVER_BAT = 6018; // 登录后批量数据
    public static final int FUNC_DRWT = 6019;           // 当日委托
    public static final int FUNC_DRCJ = 6020;           // 当日成交
    public static final int FUNC_WT = 6021;             // 委托
    public static final int FUNC_WTCD = 6022;           // 撤单
    public static final int FUNC_JSD = 6023;            // 结算单
    public static final int FUNC_LIST_QUERY = 6040;     // 可交易合约
    public static final int FUNC_SMS_GET = 6403;        // 获取短信验证码
    public static final int FUNC_SMS_CHECK = 6404;      // 校验短信验证码
    public static final int FUNC_SMS_CHECK_UP = 6405;   // 上行短信校验
    public static final int FUNC_PASSWORD_TOKEN = 6408; // 指纹登录令牌
    public static final int FUNC_ELIGIBILITY = 6409;    // 适当性（风险测评）检查
    public static final int FUNC_RISK_BOOK_READ = 6410; // 风险揭示书已读

    /** pushes: 56004 "223" tells what changed (1 委托, 3 成交, 5 持仓); 56005 a 委托 row; 56006 a 成交 row */
    public static final int PUSH_CHANGED = 56004;
    public static final int PUSH_WT = 56005;
    public static final int PUSH_CJ = 56006;
}
