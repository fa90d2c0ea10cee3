/*
 * Defines integer page identifiers as public static constants that other code can compare against
 * or pass along to name a screen, plus a -1 marker for going back one page. IDs are grouped by
 * their leading digits: 801xxx for market-quote screens, 802xxx and 902xxx for trading screens,
 * 803xxx for the watch list, 805xxx for account and settings screens, and 904xxx for news. The
 * class holds no methods and no instance state. The only value that can change at run time is the
 * non-final SEPERATE_JSD_PAGEID at the end.
 */
package com.galrero.uimanager.uidefine;

/**
 * Each final int here is a compile-time constant, so the compiler copies its value into every
 * class that reads it; after renumbering a page, every user must be recompiled or it keeps the old
 * number. No two constants here share a value, and a new one should also take an unused number,
 * since two pages with one number could not be told apart by that number.
 */
public class PbUIPageDef {
	// 返回上一页
	public static final int PB_BACK = -1;

	/**
	 * Page numbers from here down are positive six-digit values, so none can equal the -1 back
	 * marker above; only SEPERATE_JSD_PAGEID at the end falls outside that range.
	 */
	public static final int PBPAGE_ID_LOADING = 800000;// 登陆
	public static final int PBPAGE_ID_EXIT_SDK = 600000;// 退出
	/**
	 * The navigator levels sit directly after the exit page: 600000, then 600001 and 600002, with
	 * the level given by the last digit.
	 */
	public static final int PBPAGE_ID_FIRST_NAVIGATOR = 600001; // 一级导航页
	public static final int PBPAGE_ID_SECOND_NAVIGATOR = 600002; // 二级导航页

	/**
	 * The home page has three variants that differ only in the leading digit: 900001 here, 500001
	 * and 700001 below, all ending in 00001.
	 */
	public static final int PBPAGE_ID_HOMEPAGE = 900001;// 首页面
	public static final int PBPAGE_ID_HOMEPAGE_SHENWAN = 500001;
	public static final int PBPAGE_ID_HOMEPAGE_STATEBAR = 700001;

	public static final int MINI_HQ = 820110; // 迷你行情

	public static final int PBPAGE_ID_TRADE = 802000;// 交易

	public static final int PBPAGE_ID_MINE = 805001; // 我的
	/**
	 * The status-bar variant of the mine page follows the same scheme as the home page's: 705001
	 * keeps the last five digits of 805001 and swaps the leading 8 for a 7.
	 */
	public static final int PBPAGE_ID_MINE_STATEBAR = 705001;
	public static final int PBPAGE_ID_HOME_AUTH = 800001;
	public static final int PBPAGE_ID_HOME_AUTH_MEIERYA = 999001;

	/**
	 * Pages from 800006 to 800019 form one run of small standalone screens, declared out of
	 * numeric order; 800014 is the only number in that run not used in this class, so check the
	 * whole run before picking a new one.
	 */
	public static final int PBPAGE_ID_AUTH_RESTART = 800011;// 账户激活
	public static final int PBPAGE_ID_CALL_PHONE = 800007;// 打电话
	public static final int PBPAGE_ID_DONGWU_ZT = 800016;
	public static final int PBPAGE_ID_CUSTOM_OPEN_ACC = 800018; // 定制化开户

	public static final int PBPAGE_ID_ZQ_OPEN_ACC = 800015; // 证券开户页

	public static final int PBPAGE_ID_QH_QQ_QUICK_SEARCH = 800017; // 期货快速交易查询页面
	public static final int PBPAGE_ID_QH_QHQQ_SEARCH = 800019; // 期货期权查单页面
	public static final int PBPAGE_ID_SEARCH_ALL = 800013;// 股票代码搜索
	public static final int PBPAGE_ID_SHARE = 800012; // 分享页
	public static final int PBPAGE_ID_OPEN_ACC = 800006;// 开户
	/**
	 * This settings-side password page (905010) is a separate ID from the trading password page
	 * PBPAGE_ID_TRADE_CHANGE_PWD (802004).
	 */
	public static final int PBPAGE_ID_CHANGE_PWD = 905010;// 修改密码
	public static final int PBPAGE_ID_SET_PESTURES_PWD = 800008; // 手势密码设置
	public static final int PBPAGE_ID_SYS_SETTING = 805007;// 系统设置
	public static final int PBPAGE_ID_PERSONAL_INFO = 820000; // 个人信息完善
	/**
	 * Risk and profile pages step by ten: 820000, 820010, 820020 and 820030, leaving nine free
	 * numbers after each. MINI_HQ at 820110 also falls in this 820xxx range.
	 */
	public static final int PBPAGE_ID_RISK_CAP_TEST = 820010; // 风险测评页
	public static final int PBPAGE_ID_RISK_CAP_NOTIFY = 820020; // 风险测评告知书
	public static final int PBPAGE_ID_RISK_WARNING_SIGN = 820030; // 风险警示书签署页面
	public static final int PBPAGE_ID_VER_PESTURES_PWD = 800009; // 手势密码验证
	public static final int PBPAGE_ID_WD = 800010;
	public static final int PBPAGE_ID_YTZ_MANAGEMENT = 808000;
	public static final int PBPAGE_ID_JY_ACCOUT_BIND = 805004;// 交易账号绑定
	public static final int PBPAGE_ID_JY_SETTING = 805006;// 交易设置
	public static final int PBPAGE_ID_SYS_ADDRESS = 805008;// 切换地址
	public static final int PBPAGE_ID_REGISTER = 805005; // 注册页
	public static final int PBPAGE_ID_ACCOUNT_MANAGER = 805011; // 账户管理
	public static final int PBPAGE_ID_ABOUT = 805009; // 关于

	public static final int PBPAGE_ID_CLOUDROOM_VEDIO = 805010;// 云房间视频
	/**
	 * Log upload joins the 905xxx user-centre group alongside 905002, 905003 and 905010.
	 */
	public static final int PBPAGE_ID_LOG_UPLOAD = 905012;// 上传日志

	public static final int PBPAGE_ID_MSG_CENTER = 905003;// 消息中心

	public static final int PBPAGE_ID_USER_CENTER = 905002;// 用户中心
	/**
	 * These section roots take whole thousands: 906000, 907000 and 909000.
	 */
	public static final int PBPAGE_ID_FAXIAN = 907000;// 发现
	public static final int PBPAGE_ID_LICAI = 906000;// 理财
	public static final int PBPAGE_ID_TOOL = 909000;// 工具
	public static final int PBPAGE_ID_RING_SELECTION = 804001; // 铃声选择

	/**
	 * The web-page variants use 900003 to 900005, while the state variant jumps to 900014.
	 */
	public static final int PBPAGE_ID_H5 = 900005; // H5页面
	public static final int PBPAGE_ID_H5_NATIVE = 900004;
	public static final int PBPAGE_ID_SYSTEM_BROWSER = 900003; // 系统浏览器
	public static final int PBPAGE_ID_STATE_H5 = 900014;

	/**
	 * News pages are numbered consecutively from 904000 to 904003.
	 */
	public static final int PBPAGE_ID_NEWS_LIST = 904000; // 资讯列表
	public static final int PBPAGE_ID_NEWS_CJRL = 904001; // 财经日历
	public static final int PBPAGE_ID_NEWS_DETAIL = 904002;// 资讯详情
	public static final int PBPAGE_ID_NEWS_HOME = 904003;// 资讯首页

	// 自选股
	public static final int PBPAGE_ID_SELFSTOCK = 803000;
	/**
	 * Watch-list sub-pages follow the 803000 root as 803001 to 803003.
	 */
	public static final int PBPAGE_ID_SELFSTOCK_EDIT = 803001;
	public static final int PBPAGE_ID_SELFSTOCK_BACK = 803002;
	public static final int PBPAGE_ID_SELFSTOCK_MULTICOLUMN = 803003;

	// 行情页面
	public static final int PBPAGE_ID_HQ = 801000; // 行情

	public static final int PBPAGE_ID_STOCK_DETAIL = 801001; // 竖屏行情详情
	public static final int PBPAGE_ID_STOCK_DETAIL_QIHUO = 801306; // 期货竖屏行情详情
	public static final int PBPAGE_ID_STOCK_DETAIL_QIQUAN = 801203; // 期权竖屏行情详情
	public static final int PBPAGE_ID_HQ_GJS_RCHY = 801501; // 贵金属-日常活跃

	/**
	 * Each landscape detail page is its portrait page plus one: 801001 to 801002 above, and
	 * likewise 801109 to 801110, 801306 to 801307, 801203 to 801204, 801702 to 801703, 801313 to
	 * 801314, 801502 to 801503 and 801402 to 801403.
	 */
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_GUPIAO = 801110; // 股票横屏行情详情
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIHUO = 801307; // 期货横屏行情详情
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QIQUAN = 801204; // 期权横屏行情详情
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_WAIPAN = 801703;// 国际横屏行情详情
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_QHQQ = 801314;// 期货期权横屏行情详情
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_GJS = 801503;// 金属横屏行情详情
	public static final int PBPAGE_ID_STOCK_DETAIL_GUPIAO = 801109; // 股票竖屏行情详情
	public static final int PBPAGE_ID_STOCK_DETAIL_QHQQ = 801313; // 期货期权竖屏行情详情
	public static final int PBPAGE_ID_STOCK_DETAIL_GJS = 801502; // 金属竖屏行情详情
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL = 801002; // 横屏行情详情
	public static final int PBPAGE_ID_STOCK_SEARCH = 801003; // 证券行情搜索
	/**
	 * Securities quote sub-pages use 801101 to 801113 under the 801100 root. The list pages 801107
	 * and 801108 and the stock detail pair 801109 and 801110 share the same hundred.
	 */
	public static final int PBPAGE_ID_HQ_STOCK = 801100; // 个股行情
	public static final int PBPAGE_ID_HQ_STOCK_HS = 801101; // 证券行情（沪深）
	public static final int PBPAGE_ID_HQ_STOCK_BK = 801103; // 证券行情（板块）
	public static final int PBPAGE_ID_HQ_STOCK_MG = 801104; // 证券行情（美股）
	public static final int PBPAGE_ID_HQ_STOCK_GZ = 801102; // 证券行情
	public static final int PBPAGE_ID_HQ_STOCK_HGT = 801106; // 证券行情（港股通）
	public static final int PBPAGE_ID_HQ_STOCK_HK = 801105; // 证券行情（港股）
	public static final int PBPAGE_ID_HQ_STOCK_HY = 801111; // 证券行情（行业分类）
	public static final int PBPAGE_ID_HQ_STOCK_DQ = 801112; // 证券行情
	public static final int PBPAGE_ID_HQ_STOCK_ZT = 801113; // 证券行情
	public static final int PBPAGE_ID_HQ_STOCK_GZ_LIST = 801108; // 证券行情（list页）
	public static final int PBPAGE_ID_HQ_STOCK_HS_LIST = 801107; // 证券行情(沪深指数list，板块指数list页)

	/**
	 * Futures-options pages 801310 to 801314 sit inside the futures hundred 8013xx, not in a
	 * hundred of their own.
	 */
	public static final int PBPAGE_ID_HQ_QHQQ_SX = 801311; // 期货期权
	public static final int PBPAGE_ID_HQ_QHQQ_TX = 801310; // 期货期权
	public static final int PBPAGE_ID_HQ_QHQQ_RCHY = 801312; // 期货期权-日常活跃

	public static final int PBPAGE_ID_HQ_QH = 801300; // 期货

	/**
	 * Exchange tabs under the 801300 futures root run 801301 to 801305, then skip to 801308,
	 * because 801306 and 801307 are the futures detail pair.
	 */
	public static final int PBPAGE_ID_HQ_QH_ZLHY = 801301; // 期货主力合约
	public static final int PBPAGE_ID_HQ_QH_ZJS = 801302; // 期货中金所
	public static final int PBPAGE_ID_HQ_QH_SQS = 801303; // 期货上期所
	public static final int PBPAGE_ID_HQ_QH_ZSS = 801304; // 期货郑商所
	public static final int PBPAGE_ID_HQ_QH_DSS = 801305; // 期货大商所

	public static final int PBPAGE_ID_HQ_QH_NYZX = 801308; // 期货能源中心

	public static final int PBPAGE_ID_STOCK_DETAIL_WAIPAN = 801702; // 国际竖屏详情

	/**
	 * Market roots end in 00, with one hundred per product: 801100 securities, 801200 options,
	 * 801300 futures, 801400 spot, 801500 precious metals, 801600 mine and 801700 foreign.
	 */
	public static final int PBPAGE_ID_HQ_OPTION = 801200; // 期权
	public static final int PBPAGE_ID_HQ_OPTION_RCHY = 801202; // 期权-日常活跃
	public static final int PBPAGE_ID_HQ_XH = 801400; // 现货
	public static final int PBPAGE_ID_HQ_XH_RCHY = 801401; // 现货-日常活跃
	public static final int PBPAGE_ID_STOCK_DETAIL_XIANHUO = 801402; // 现货竖屏详情
	public static final int PBPAGE_ID_STOCK_LANDSCAPE_DETAIL_XIANHUO = 801403; // 现货横屏详情
	public static final int PBPAGE_ID_HQ_OPTION_SX = 801201; // 期权

	public static final int PBPAGE_ID_HQ_GJS = 801500; // 贵金属

	public static final int PBPAGE_ID_HQ_MINE = 801600; // 证券行情（我的）

	public static final int PBPAGE_ID_HQ_WAIPAN = 801700; // 行情外盘
	public static final int PBPAGE_ID_HQ_WP_ALL = 801701; // 全部外盘

	// 交易页面
	public static final int PBPAGE_ID_TRADE_AUTOLOGIN = 802003; // 交易自动登录
	/**
	 * Trading roots also end in 00 within 802xxx: 802100 securities, 802200 options, 802300
	 * futures, 802400 quick trade, 802500 margin, 802600 gold, 802700 cash and 802800 foreign.
	 * Login and settings pages take 802001 to 802006.
	 */
	public static final int PBPAGE_ID_TRADE_LOGIN = 802002; // 登录
	public static final int PBPAGE_ID_TRADE_SETTINGS = 802001; // 设置
	public static final int PBPAGE_ID_TRADE_CHANGE_PWD = 802004; // 修改密码

	public static final int PBPAGE_ID_TRADE_LOGIN_SUB = 802005; // 获取短信验证码页面登录
	public static final int PBPAGE_ID_TRADE_SMS_REGIS = 802006; // 注册

	public static final int PBPAGE_ID_TRADE_STOCK = 802100; // 证券
	public static final int PBPAGE_ID_TRADE_STOCK_BUY = 802101; // 买入
	public static final int PBPAGE_ID_TRADE_STOCK_SELL = 802102; // 卖出
	/**
	 * Order-entry pages keep the 802 prefix, while list and query pages use 902 with the next last
	 * digits. For example, buy is 802101 and sell 802102, but orders are 902103 and positions
	 * 902104.
	 */
	public static final int PBPAGE_ID_TRADE_STOCK_WT = 902103; // 委托
	public static final int PBPAGE_ID_TRADE_STOCK_CC = 902104; // 持仓
	public static final int PBPAGE_ID_TRADE_STOCK_CJ = 902106; // 成交
	public static final int PBPAGE_ID_TRADE_STOCK_MORE = 902105; // 更多
	public static final int PBPAGE_ID_TRADE_STOCK_YZZZ = 902107; // 银证转账
	public static final int PBPAGE_ID_TRADE_STOCK_XGSG = 802150; // 新股申购
	public static final int PBPAGE_ID_TRADE_STOCK_XGSG_SGSG = 802151; // 新股申购
	public static final int PBPAGE_ID_TRADE_STOCK_GZNHG = 802152; // 国债逆回购
	// 融资融券
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ = 802500; // 融资融券
	/**
	 * Margin order types run 802501 to 802507, and the list and transfer pages carry on the count
	 * from 902508 to 902513 with the 902 prefix.
	 */
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_BUY = 802501; // 买入
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_SELL = 802502; // 卖出
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RZMR = 802503; // 融资买入
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHQ = 802504; // 买券还券
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_RQMC = 802505; // 融券卖出
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MQHK = 802506; // 卖券还款
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XQHQ = 802507; // 现券还券
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CC = 902510; // 持仓
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_WT = 902509; // 委托
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_XJHK = 902508; // 现金还款
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_DBPHZ = 902513; // 担保品划转
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_CJ = 902512; // 成交
	public static final int PBPAGE_ID_TRADE_STOCK_RZRQ_MORE = 902511; // 更多

	public static final int PBPAGE_ID_TRADE_FUTURE = 802300; // 期货
	public static final int PBPAGE_ID_TRADE_FUTURE_XD = 802301; // 下单
	/**
	 * This option order page and the option entries below it belong by number to the 8022xx
	 * options hundred, although they are declared among the futures pages, so place new pages by
	 * number and not by source position.
	 */
	public static final int PBPAGE_ID_TRADE_OPTION_XD = 802201; // 下单
	public static final int PBPAGE_ID_TRADE_OPTION_XQ = 802204; // 合约详情
	public static final int PBPAGE_ID_TRADE_OPTION_CJ = 902202; // 成交
	public static final int PBPAGE_ID_TRADE_OPTION_WT = 902203; // 委托
	public static final int PBPAGE_ID_TRADE_OPTION_CC = 902206; // 持仓
	public static final int PBPAGE_ID_TRADE_OPTION_MORE = 902205; // 更多
	public static final int PBPAGE_ID_TRADE_OPTION_ZJLS = 902211; // 资金流水
	public static final int PBPAGE_ID_TRADE_OPTION_SELECT = 802207; // 我的自选合约

	public static final int PBPAGE_ID_TRADE_FUTURE_CJ = 902303; // 成交
	public static final int PBPAGE_ID_TRADE_FUTURE_WT = 902302; // 委托
	public static final int PBPAGE_ID_TRADE_FUTURE_CC = 902305; // 期货持仓
	/**
	 * The 802208 and 802209 pages also fall in the options hundred, next to 802207.
	 */
	public static final int PBPAGE_ID_TRADE_OPTION_BDSD = 802208;
	public static final int PBPAGE_ID_TRADE_OPTION_ZDXQ = 802209;
	public static final int PBPAGE_ID_TRADE_FUTURE_MORE = 902306; // 更多
	public static final int PBPAGE_ID_TRADE_FUTURE_ZJXZ = 902307; // 资金再划转
	public static final int PBPAGE_ID_TRADE_FUTURE_YQZZ = 902308; // 银期转账
	public static final int PBPAGE_ID_TRADE_FUTURE_JSDWEB = 802309; // 结算单（网页）
	public static final int PBPAGE_ID_TRADE_OPTION_YYZZ = 902210; // 银衍转账
	public static final int PBPAGE_ID_TRADE_FUTURE_JSDTXT = 802312; // 结算单（文本）

	/**
	 * The trading home page 902000 pairs with PBPAGE_ID_TRADE 802000 by the same last four digits.
	 */
	public static final int PBPAGE_ID_TRADE_HOMEPAGE = 902000; // 交易首页
	public static final int PBPAGE_ID_TRADE_OPTION = 802200; // 期权
	public static final int PBPAGE_ID_TRADE_FUTURE_TJD = 902304; // 条件单
	/**
	 * Contract detail and stop pages 802310 and 802311, like the settlement pages 802309 and
	 * 802312, fill the futures hundred after its 9023xx list pages.
	 */
	public static final int PBPAGE_ID_TRADE_FUTOPTN_XQ = 802310; // 合约详情
	public static final int PBPAGE_ID_TRADE_FUTOPTN_ZDC = 802311; // 止盈止损

	// 快速交易
	public static final int PBPAGE_ID_TRADE_QUICK_SEARCH = 802313; // 搜索页
	/**
	 * Quick trade has its own hundred at 802400, though its search page 802313 sits in the futures
	 * hundred.
	 */
	public static final int PBPAGE_ID_TRADE_QUICK_TRADE = 802400;
	public static final int PBPAGE_ID_TRADE_QUICK_TRADE_LOGIN = 802401;

	// 指纹密码
	public static final int PBPAGE_ID_TRADE_FINGERPRING_BIND = 802314; // 指纹登录
	/**
	 * Fingerprint pages take 802314 and 802315, and the binding pages below jump to 802340 and
	 * 802341, all inside the futures hundred.
	 */
	public static final int PBPAGE_ID_TRADE_FINGER_OPEN = 802315; // 指纹登录开关

	public static final int PBPAGE_ID_TRADE_BIND_YJY_DIALOG = 802340;
	public static final int PBPAGE_ID_TRADE_BIND_YJY_PROGRESS = 802341;

	public static final int PBPAGE_ID_TRADE_WAIPAN = 802800; // 国际交易
	/**
	 * Foreign trading keeps 802 for its order and list pages up to 802804, and switches to 902
	 * only for 902805 and 902806.
	 */
	public static final int PBPAGE_ID_TRADE_WAIPAN_XD = 802801; // 下单
	public static final int PBPAGE_ID_TRADE_WAIPAN_WT = 802802; // 委托
	public static final int PBPAGE_ID_TRADE_WAIPAN_CJ = 802803; // 成交
	public static final int PBPAGE_ID_TRADE_WAIPAN_CC = 802804; // 持仓
	public static final int PBPAGE_ID_TRADE_WAIPAN_MORE = 902805; // 更多
	public static final int PBPAGE_ID_TRADE_WAIPAN_ZJXZ = 902806; // 资金再分配

	public static final int PBPAGE_ID_TRADE_CASH = 802700; // 现金交易
	public static final int PBPAGE_ID_TRADE_CASH_XD = 802701; // 下单
	/**
	 * Cash list pages are declared out of numeric order, so fills (902703) come before orders
	 * (902702).
	 */
	public static final int PBPAGE_ID_TRADE_CASH_CJ = 902703; // 成交
	public static final int PBPAGE_ID_TRADE_CASH_WT = 902702; // 委托
	public static final int PBPAGE_ID_TRADE_CASH_CC = 902704; // 持仓
	public static final int PBPAGE_ID_TRADE_CASH_MORE = 902705; // 更多
	public static final int PBPAGE_ID_TRADE_CASH_ZJXZ = 902706; // 资金再分配
	public static final int PBPAGE_ID_TRADE_CASH_CRJ = 902707; // 出入金

	public static final int PBPAGE_ID_TRADE_GOLD = 802600; // 黄金交易
	public static final int PBPAGE_ID_TRADE_GOLD_XD = 802601; // 下单
	public static final int PBPAGE_ID_TRADE_GOLD_CJ = 902603; // 成交
	/**
	 * Gold history pages 902609 and 902613 take numbers after the base list pages, so the gold
	 * range runs 902602 to 902613.
	 */
	public static final int PBPAGE_ID_TRADE_GOLD_LSCJ = 902609; // 历史成交
	public static final int PBPAGE_ID_TRADE_GOLD_WT = 902602; // 委托
	public static final int PBPAGE_ID_TRADE_GOLD_LSWT = 902613; // 历史委托
	public static final int PBPAGE_ID_TRADE_GOLD_CC = 902604; // 持仓
	public static final int PBPAGE_ID_TRADE_GOLD_KCCX = 902606; // 库存查询
	public static final int PBPAGE_ID_TRADE_GOLD_THCX = 902608; // 提货查询
	public static final int PBPAGE_ID_TRADE_GOLD_THSQ = 902607; // 提货申请
	public static final int PBPAGE_ID_TRADE_GOLD_MORE = 902605; // 更多
	public static final int PBPAGE_ID_TRADE_GOLD_JGSB = 902610; // 交割申报
	public static final int PBPAGE_ID_TRADE_GOLD_YGZZ = 902611; // 银贵转账
	public static final int PBPAGE_ID_TRADE_GOLD_YYZZ = 902612; // 银银转账

	public static final int PBPAGE_ID_ThirdAPP = 809000; // ThirdAPP
	/**
	 * Third-party app pages follow the 809000 root as 809001 and 809002.
	 */
	public static final int PBPAGE_ID_ThirdAPP_1 = 809001;
	public static final int PBPAGE_ID_ThirdAPP_2 = 809002;

	/**
	 * Unlike every other field here, this value is not final, so any code can reassign it at run
	 * time. It is also not a compile-time constant, so it cannot serve as a switch case label. At
	 * 19999 it is the only five-digit ID, below every six-digit page number.
	 */
	public static int SEPERATE_JSD_PAGEID = 19999;
}
