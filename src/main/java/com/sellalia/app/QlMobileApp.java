/*
 * Holds process-wide app state as a lazily created singleton: login flags, account data, quote and
 * chart lists, and the network clients for the certify, message, quote and trade servers.
 * init(Context) must run first. It clears cached server addresses from preferences, registers a
 * connectivity receiver, builds the certify client from the mode's built-in host list, seeds
 * default field lists, restores the saved mZxStockInfos list, and sets up LitePal and skinning.
 * The other clients are built later from address lists that callers pass in. INI config assets are
 * chosen by the server mode and read through IniFileReader; only the trade server config is
 * cached.
 */
package com.sellalia.app;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;
import android.view.LayoutInflater;

import cn.seldato.skin.manager.base.SkinViewFactory;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.sellalia.AppResources;
import com.sellalia.bean.ShareholderResponse;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.QuoteList;
import com.sellalia.bean.EmptyRequest;
import com.sellalia.bean.TickRecord;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.CodeText;
import com.sellalia.bean.AccountEntry;
import com.sellalia.bean.ItemGroup;
import com.sellalia.bean.KLinePoint;
import com.sellalia.protocol.ProtocolClient;
import com.sellalia.protocol.TradeClient;
import com.sellalia.protocol.TradeSocketClient;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.receiver.NetworkChangedReceiver;
import com.sellalia.utils.ServerAddresses;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.OutputStreamWriter;
import java.util.ArrayList;
import java.util.List;

import org.apache.http.util.EncodingUtils;
import org.litepal.LitePalApplication;

public class QlMobileApp {
    private static final String TAG = QlMobileApp.class.getSimpleName();
    private static final String CONFIGPATH = "qlmobile.cfg";// 生产环境
    private static final String CONFIGPATHTEST = "qlmobileTest.cfg";// 测试环境
    private static final String CONFIGSIMULATION = "qlmobileSimulation.cfg";//仿真环境
    private static final String HQ_LIST_INI = "gphqlist.ini";//沪深行情
    private static final String TRADEZTPATH = "trade_zhongtai.cfg";
    private static final String TRADEPATH = "trade.cfg";
    private static final String TRADECFG = "trade_server.ini";
    private static final String FUTURES_INI = "futures.ini";

    /**
     * Values for mode as set through setServerSwitchMode; they select which config asset and which
     * built-in certify host list are used.
     */
    public static final int SwitchModeProduction = 2;
    public static final int SwitchModeSimulation = 1;
    public static final int SwitchModeTest = 0;

    @SuppressLint("StaticFieldLeak")
    private static QlMobileApp mQlMobileApp = null;
    public static boolean isMove = false;

    private Context mContext;
    private int dqDate;

    // 调试模式 默认false
    private boolean IsDebug = false;
    // SDK模式 默认true
    private boolean IsSDK = true;

    public PrefsUtils spUtils;

    // Activity 列表, 用于退出程序kill 所有Activity
    private final List<Activity> mActivityList = new ArrayList<>();

    public String IMEI = "NoPermissionGetIMEI";
    public String IMSI = "NoPermissionGetIMSI";

    // 上一次点击登录时间
    public long lastTimeQQ = 0;// 上一次期权登录时间
    public long lastTimeGP = 0;// 上一次股票登录时间
    public boolean IsQQTimeOut = false;// 是否超过重置
    public boolean IsGPTimeOut = false;// 是否超过重置

    private String phoneMark;

    public String notificationMsg;//系统消息

    // 是否切到后台
    public final boolean IsBackground = false;

    public boolean isQQLogined = false;// 期权登录信息
    public boolean isTradeLogin = false;// 期权交易服务器是否登录成功
    public boolean isReLoginFinish = true;
    public boolean isGpLogin = false;//股票登录

    //已经开通的交易服务器的列表
    public List<AccountSummary> lstStock = new ArrayList<>();
    public int position = 0;
    //  股票登录次数控制
    public int COUNTQQ = 0, COUNTGP = 0;
    public EmptyRequest trade = new EmptyRequest();

    public final ShareholderResponse qqAccountInfo = new ShareholderResponse();
    public final ShareholderResponse gpAccountInfo = new ShareholderResponse();
    public AccountEntry mConnectAddress;
    public ProtocolClient mCertifyNet;// 验证服务器
    public ProtocolClient mMessageNet;//资讯服务器

    public ProtocolClient mHqNet;
    public ProtocolClient mHqNet1;
    public TradeClient mTradegpNet;//股票交易
    public TradeSocketClient mTradeqqNet;//期权交易


    public int mAddrNum_hq;

    String passport = "";//当前用户信息

    public static String fromWhereClass = "";

    public QuoteList mTMenu = new QuoteList();
    public final List<StockInfo> mStockInfos = new ArrayList<>();// 行情数据
    public final List<TickRecord> mTrendInfos = new ArrayList<>();// 股票交易TICK数据信息
    public final ArrayList<KLinePoint> mKLineInfo = new ArrayList<>();
    public ItemGroup kLineData = new ItemGroup();
    public static byte queryCodeType = 0;//查询代码类型
    public List<OrderStatusInfo> mZxStockInfos = new ArrayList<>();
    public String QQZJZH = "", GPZJZH = "";

    public boolean isPurchase = true;//判断是不是申购

    public boolean isMarket = true;//是否是海外市场

    public String ProgressTimeQQ = "30";

    public String ProgressTimeGP = "30";

    public String yybCode = " ";

    public int pkgNum = 5;

    public String dishPrice = "";

    // 股票断开连接
    public final boolean isGPDisconnect = false;

    public CodeText mBrokersInfo = null;
    public int LoginWay = 0;

    /**
     * Cached result of getTradeCfg; it is filled on the first call and then reused, so later
     * changes to mBrokersInfo do not change which file it holds.
     */
    private IniFileReader mTradeIniFile = null;

    //服务器切换模式的标志，正式2，测试0，仿真1三种模式，默认是测试模式
    private int mode = 0;//0测试

    /**
     * Affects initCertifyNet only if called before init, because the certify client is built
     * there; config reads made later use the current value each time.
     */
    public void setServerSwitchMode(int isSwitch) {
        mode = isSwitch;
    }

    /**
     * Returns the value stored under the "phone" preference key; init must have set spUtils first.
     */
    public String hasPhoneMark() {
        return spUtils.getString("phone");
    }

    public void setPhoneMark(String mark) {
        spUtils.putString("phone", mark);
    }

    public int getDqDate() {
        return dqDate;
    }

    public void setDqDate(int date) {
        this.dqDate = date;
    }

    /**
     * Creates the single instance on the first call; it is unusable until init(Context) has
     * supplied the context and preferences.
     */
    public static QlMobileApp getInstance() {
        if (null == mQlMobileApp) {
            mQlMobileApp = new QlMobileApp();
        }
        return mQlMobileApp;
    }

    private QlMobileApp() {
    }

    /**
     * Initializes and loads the skin manager, then hooks the application-context inflater so that
     * views it inflates are skinned too.
     */
    private void initSkinManage() {
        cn.seldato.skin.manager.loader.SkinManager.getInstance().init(mContext);
        cn.seldato.skin.manager.loader.SkinManager.getInstance().load();
        // 以应用 Context 加载的布局（列表行、弹窗等）也随皮肤着色
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // A LayoutInflater accepts a Factory2 only once, so the skin factory is installed only
        // when none is set yet.
        if (inflater.getFactory2() == null) {
            inflater.setFactory2(new SkinViewFactory(AppResources.ColorResources.ql_text_main));
        }
        // Attaches whatever Factory2 the inflater now holds, so any factory set earlier must
        // itself be a SkinViewFactory for this cast to succeed.
        cn.seldato.skin.manager.loader.SkinManager.getInstance().attach((SkinViewFactory) inflater.getFactory2());
    }

    /**
     * Call this once before any member that uses the context or preferences. The order below
     * matters: initCertifyNet reads a preference key cleared here and uses the mode set
     * beforehand.
     */
    public void init(Context context) {
        mContext = context;
        spUtils = PrefsUtils.getInstance(mContext);
        spUtils.commit();

        // 先删除之前保存地址信息
        spUtils.remove("txbj_menu");
        spUtils.remove("addr_attestation");
        spUtils.remove("addr_trade_gp");
        spUtils.remove("addr_trade_qq");
        spUtils.remove("addr_message");
        spUtils.remove("addr_hq");

        // The keys removed above include addr_attestation, which initCertifyNet reads next, so
        // certify addresses saved by an earlier run are not put in front of the built-in ones.
        spUtils.commit();
        // 注册网络监听
        registerNetListener(mContext);

        if (!IsDebug) {
            DebugLog.logDebug(TAG, "init: empty body");
        }

        initCertifyNet();// 初始化验证服务器地址
        initTxbjFiled();
        initHybjFiled();
        initZxData();
        LitePalApplication.initialize(mContext);
        // 实例化连接地址实体对象
        mConnectAddress = new AccountEntry();
        // 换肤
        initSkinManage();
    }

    // 注册网络监听
    private void registerNetListener(Context context) {
        // Registers a fresh receiver for the connectivity change broadcast on the given context.
        NetworkChangedReceiver mNetworkChangedReceiver = new NetworkChangedReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("android.net.conn.CONNECTIVITY_CHANGE");
        context.registerReceiver(mNetworkChangedReceiver, filter);
    }

    // 获得meta值
    public String getMetaData(String key) {
        // Stays null when the package lookup fails; the manifest meta-data bundle is read with
        // GET_META_DATA.
        String channelName = null;
        PackageManager packageManager = mContext.getPackageManager();
        ApplicationInfo applicationInfo;
        try {
            applicationInfo = packageManager.getApplicationInfo(mContext.getPackageName(), PackageManager.GET_META_DATA);
            channelName = applicationInfo.metaData.getString(key);
        } catch (PackageManager.NameNotFoundException e) {
            DebugLog.logError(e.toString());
        }
        return channelName;
    }

    public void EntrySdkHomePage(Context context) {
        // Opens the SDK home activity with the stored phone mark as its "phone" extra.
        EntrySdkHomePage(context, hasPhoneMark());
    }

    private void EntrySdkHomePage(Context context, String phone) {
        Intent sdkHomeIntent = new Intent(context, QLGFMainActivity.class);
        sdkHomeIntent.putExtra("phone", phone);
        context.startActivity(sdkHomeIntent);
    }


    /**
     * 是否打印log
     */
    public void IsPrintLog(boolean IsPrint) {
        IsDebug = IsPrint;
    }

    public boolean getIsDebug() {
        return IsDebug;
    }

    /**
     * 是否开户SDK
     */
    public void SetOpenSdk(boolean IsOpenSdk) {
        IsSDK = IsOpenSdk;
    }

    public boolean getIsOpenSdk() {
        return IsSDK;
    }

    // 首次运行时保存默认字段列表
    private void initHybjFiled() {
        // The flag makes the default list save only on the first run; after that, whatever list is
        // stored is left untouched.
        boolean isSaveTxbj = spUtils.getBoolean("hybj_is_save");
        if (!isSaveTxbj) {
            List<Integer> tmpList = new ArrayList<>();
            // The same twenty field ids in the same order as initTxbjFiled, stored through a
            // separate saver and flag.
            tmpList.add(5);
            tmpList.add(17);
            tmpList.add(23);
            tmpList.add(6);
            tmpList.add(160);
            tmpList.add(72);
            tmpList.add(73);
            tmpList.add(182);
            tmpList.add(178);
            tmpList.add(179);
            tmpList.add(177);
            tmpList.add(180);
            tmpList.add(181);
            tmpList.add(171);
            tmpList.add(183);
            tmpList.add(172);
            tmpList.add(173);
            tmpList.add(174);
            tmpList.add(175);
            tmpList.add(176);

            spUtils.saveHybjFields(tmpList);

            spUtils.putBoolean("hybj_is_save", true);
        }
    }

    // 首次运行时保存默认字段列表
    private void initTxbjFiled() {
        spUtils = PrefsUtils.getInstance(mContext);
        // Reassigns spUtils from the same getInstance call that init already made. The hybj and
        // txbj flags are independent, so either list can be seeded alone.
        boolean isSaveTxbj = spUtils.getBoolean("txbj_is_save");
        if (!isSaveTxbj) {
            List<Integer> tmpList = new ArrayList<>();
            tmpList.add(5);
            tmpList.add(17);
            tmpList.add(23);
            tmpList.add(6);
            tmpList.add(160);
            tmpList.add(72);
            tmpList.add(73);
            tmpList.add(182);
            tmpList.add(178);
            tmpList.add(179);
            tmpList.add(177);
            tmpList.add(180);
            tmpList.add(181);
            tmpList.add(171);
            tmpList.add(183);
            tmpList.add(172);
            tmpList.add(173);
            tmpList.add(174);
            tmpList.add(175);
            tmpList.add(176);
            spUtils.saveTxbjFieldOrder(tmpList);
            spUtils.putBoolean("txbj_is_save", true);
        }
    }

    private void initZxData() {
        // Restores mZxStockInfos from the JSON list stored under "zx_data"; when nothing is
        // stored, the empty list from the field initializer stays.
        String zxData = spUtils.getString("zx_data");

        if (!TextUtils.isEmpty(zxData)) {
            // Replaces the list object itself, so any reference to the old list taken before init
            // is not updated.
            mZxStockInfos = new Gson().fromJson(zxData, new TypeToken<List<OrderStatusInfo>>() {
            }.getType());
        }
    }

    /**
     * Writes one entry per element, made of the direction, then the stock code, then a comma; a
     * trailing comma follows the last entry.
     */
    public String getZxCodeList() {
        StringBuilder sb = new StringBuilder();
        DebugLog.logError("mZxStockInfos.size===" + mZxStockInfos.size());
        for (OrderStatusInfo stockInfo : mZxStockInfos) {

            // Only directions 1 and 2 get a leading "0". Direction 1 with code 600000 gives
            // "01600000,", while direction 3 gives "3600000,".
            if (stockInfo.orderDirection == 1 || stockInfo.orderDirection == 2) {
                sb.append("0" + stockInfo.orderDirection).append(stockInfo.stockCode).append(",");
            } else {
                sb.append(stockInfo.orderDirection).append(stockInfo.stockCode).append(",");
            }
        }
        return sb.toString();
    }

    // 正式环境和测试环境的切换
    private IniFileReader getQLMobileMIniFile() {
        // Picks the asset by mode, matching the SwitchMode constants: 2 reads CONFIGPATH, 0 reads
        // CONFIGPATHTEST and 1 reads CONFIGSIMULATION.
        IniFileReader mIniFile = new IniFileReader();
        String strIni = null;
        if (mode == 2) {
            strIni = mIniFile.readAsset(mContext, CONFIGPATH);
        } else if (mode == 0) {
            strIni = mIniFile.readAsset(mContext, CONFIGPATHTEST);
        } else if (mode == 1) {
            strIni = mIniFile.readAsset(mContext, CONFIGSIMULATION);
        }

        // For a mode outside 0..2 no asset is read and strIni is still null here, unlike
        // getMIniFile, which starts from an empty string.
        mIniFile.parse(strIni);
        return mIniFile;
    }

    /**
     * Joins three sections with ";": HqIp hosts as type 1, TradeIp hosts as type 2 and RzIp hosts
     * as type 6, each read from the current mode's config.
     */
    public String getAddresWithName() {
        StringBuilder sb = new StringBuilder();
        appendAddressString("HqIp", "addr", sb, "1");
        sb.append(";");
        appendAddressString("TradeIp", "addr", sb, "2");
        sb.append(";");
        appendAddressString("RzIp", "addr", sb, "6");
        return sb.toString();
    }

    /**
     * Each call re-reads and re-parses the config asset, so getAddresWithName reads it three
     * times.
     */
    private void appendAddressString(String key, String namePrefix, StringBuilder sb, String type) {
        IniFileReader mIni = getQLMobileMIniFile();
        // num gives how many keys to read, starting from ip1; a missing num yields 0, and then
        // only the "type=N," prefix is written.
        int num = mIni.getInt(key, "num", 0);
        String ip;
        String port;
        String host;

        String tmpName;
        sb.append("type=").append(type).append(",");
        for (int i = 0; i < num; i++) {
            String ipStr = mIni.getValue(key, "ip" + (i + 1), "");
            // Each ipN value holds the ip and the port as fields 1 and 2 of a '|'-separated
            // string.
            ip = QuoteFormatUtils.extractField(ipStr, 1, '|');
            port = QuoteFormatUtils.extractField(ipStr, 2, '|');
            int locType = 1;

            host = ip;
            tmpName = namePrefix + (i + 1);
            // An empty ip drops the "addrN=host|" part, but the port and location type are still
            // written.
            if (!TextUtils.isEmpty(host)) {
                sb.append(tmpName).append("=").append(host).append("|");
            }
            // With two entries h1|p1 and h2|p2 under type 1, the result is
            // "type=1,addr1=h1|p1|1,addr2=h2|p2|1"; the location type is always 1.
            sb.append(port).append("|").append(locType);
            if (i != num - 1) {
                sb.append(",");
            }
        }
    }

    /**
     * Returns the parsed config for the current mode; when the mode is none of 0, 1 or 2, an empty
     * string is parsed.
     */
    public IniFileReader getMIniFile() {
        IniFileReader mIniFile = new IniFileReader();
        String strIni = "";
        if (mode == 2) {
            strIni = mIniFile.readAsset(mContext, CONFIGPATH);
            // The address string is built only for the debug log, and it costs three more reads of
            // the same asset.
            String address = getAddresWithName();
            DebugLog.logDebug(TAG, "这是正式环境: " + address);
        } else if (mode == 0) {
            strIni = mIniFile.readAsset(mContext, CONFIGPATHTEST);
            String address = getAddresWithName();
            DebugLog.logDebug(TAG, "这是测试环境: " + address);
        } else if (mode == 1) {
            strIni = mIniFile.readAsset(mContext, CONFIGSIMULATION);
            String address = getAddresWithName();
            DebugLog.logDebug(TAG, "这是仿真环境: " + address);

        }
        mIniFile.parse(strIni);
        return mIniFile;
    }

    /**
     * Reads and parses trade.cfg afresh on every call; nothing is cached, unlike in getTradeCfg.
     */
    public IniFileReader getTradMIniFile() {
        IniFileReader mIniFile = new IniFileReader();
        String strIni = mIniFile.readAsset(mContext, TRADEPATH);

        mIniFile.parse(strIni);
        return mIniFile;
    }

    public IniFileReader getTradeCfg() {
        if (mTradeIniFile == null) {
            mTradeIniFile = new IniFileReader();
            String path;
            if (mBrokersInfo != null) {
                // The broker code is spliced in before ".ini", because TRADECFG has 12 characters
                // before its extension: code "X" gives "trade_serverX.ini".
                path = TRADECFG.substring(0, 12) + mBrokersInfo.code + TRADECFG.substring(12);
            } else {
                path = TRADECFG;
            }

            DebugLog.logInfo("QLMobileApp", "读取配置文件:" + path);
            String strIni = mTradeIniFile.readAsset(mContext, path);
            mTradeIniFile.parse(strIni);
        }
        return mTradeIniFile;
    }

    /**
     * Like getTradMIniFile, this reads the TRADEZTPATH asset afresh on each call.
     */
    public IniFileReader getTradZtMIniFile() {
        IniFileReader mIniFile = new IniFileReader();
        String strIni = mIniFile.readAsset(mContext, TRADEZTPATH);

        mIniFile.parse(strIni);
        return mIniFile;
    }

    // 设置验证服务器参数， 包括主服务器ip
    // 备份服务器ip 端口号等信息
    private void initCertifyNet() {
        // Builds the certify client from saved addresses followed by the mode's built-in host
        // list; spUtils is fetched here if init has not set it yet.
        if (null == spUtils) {
            spUtils = PrefsUtils.getInstance(mContext);
        }
        // Saved addresses, when present, take the front slots of the combined array.
        List<String> attestationList = spUtils.getList("addr_attestation");

        String[] hostArray = null;
        if (mode == 2) {
            hostArray = ServerAddresses.getBackupServers();
        } else if (mode == 0) {
            hostArray = ServerAddresses.getPrimaryServers();
        } else if (mode == 1) {
            hostArray = ServerAddresses.getSecondaryServers();
        }
        if (null != hostArray) {
            int addressSize;
            // A null saved list counts as empty. For example, 2 saved and 3 built-in hosts give a
            // 5-slot array, with the saved ones at 0..1 and the built-in ones at 2..4.
            if (attestationList == null) {
                addressSize = hostArray.length;
            } else {
                addressSize = hostArray.length + attestationList.size();
            }
            String[] finalHostArray = new String[addressSize];
            if (null != attestationList && attestationList.size() > 0) {
                for (int i = 0; i < attestationList.size(); i++) {
                    finalHostArray[i] = attestationList.get(i);
                }
                for (int i = attestationList.size(); i < addressSize; i++) {
                    finalHostArray[i] = hostArray[i - attestationList.size()];
                }
            } else {
                // With no saved entries, addressSize equals hostArray.length, so the whole
                // built-in list is copied.
                System.arraycopy(hostArray, 0, finalHostArray, 0, addressSize);
            }
            // The client is created only when a host list was found; for any mode other than 0, 1
            // or 2, mCertifyNet stays null.
            mCertifyNet = new ProtocolClient(this);
            mCertifyNet.setParams(finalHostArray, finalHostArray.length);
        } else {
            DebugLog.logDebug(TAG, "initCertifyNet: 获取URLDefine 地址失败");
        }

    }

    // 初始化资讯服务器地址
    public void initMessageNet(List<String> consultInfoList) {
        // Null or empty input is logged and ignored, which leaves any existing message client in
        // place.
        if (null == consultInfoList || consultInfoList.size() == 0) {
            DebugLog.logError("===========无资讯连接地址===========");
            return;
        }
        // The message client is built only once; later calls with new addresses have no effect
        // while mMessageNet exists.
        if (null == mMessageNet) {
            mMessageNet = new ProtocolClient(this);
            int addressSize = consultInfoList.size();
            String[] finalHostArray = new String[addressSize];
            int i = 0;
            for (String host : consultInfoList) {
                finalHostArray[i] = host;
                i++;
            }
            mMessageNet.setParams(finalHostArray, addressSize);
        }
    }

    /**
     * 初始化主行情设置
     */
    public void initHqNet(List<String> hostInfoList) {
        if (null == hostInfoList || hostInfoList.size() == 0) {
            DebugLog.logError("======无行情连接地址========");
            return;
        }
        // Each call replaces both quote clients, which share the same address array and count.
        mHqNet = new ProtocolClient(this);
        mHqNet1 = new ProtocolClient(this);
        // mAddrNum_hq records the size of the latest quote address list.
        mAddrNum_hq = hostInfoList.size();
        String[] finalHostArray = new String[mAddrNum_hq];
        int i = 0;
        for (String host : hostInfoList) {
            finalHostArray[i] = host;
            i++;
        }

        mHqNet.setParams(finalHostArray, mAddrNum_hq);
        mHqNet1.setParams(finalHostArray, mAddrNum_hq);
    }

    /**
     * 期权交易配置
     */
    public void initQqTradeNet(List<String> hostInfoList) {
        if (null == hostInfoList || hostInfoList.size() == 0) {
            DebugLog.logError("=========无期权交易连接地址========");
            return;
        }
        // Every call replaces any previous option trade client with a new one; the addresses are
        // handed to sortAddresses.
        mTradeqqNet = new TradeSocketClient(this);
        int qqCount = hostInfoList.size();
        String[] finalHostArray = new String[qqCount];
        int i = 0;
        for (String host : hostInfoList) {
            DebugLog.logDebug("期权交易地址---->" + host);
            finalHostArray[i] = host;
            i++;
        }
        mTradeqqNet.sortAddresses(finalHostArray, qqCount);
    }

    /**
     * 股票交易配置
     */
    public void initGpTradeNet(List<String> hostInfoList) {
        if (null == hostInfoList || hostInfoList.size() == 0) {
            DebugLog.logError("=========无股票交易连接地址========");
            return;
        }
        // Same pattern for stock trading: a fresh TradeClient on each call, with the addresses
        // handed to sortHosts.
        mTradegpNet = new TradeClient(this);
        int gpCount = hostInfoList.size();
        String[] finalHostArray = new String[gpCount];
        int i = 0;
        for (String host : hostInfoList) {
            DebugLog.logDebug("股票交易地址---->" + host);
            finalHostArray[i] = host;
            i++;
        }
        mTradegpNet.sortHosts(finalHostArray, gpCount);
    }

    // 关闭所有Activity退出程序
    private void clearActivityList() {
        // Finishes every tracked activity, then empties the list so that none is finished a second
        // time.
        for (Activity activity : mActivityList) {
            activity.finish();
        }
        mActivityList.clear();
    }

    public void ExitApp() {
        // 点击退出,清空所有activity
        clearActivityList();
        // Exits with status 0 after the tracked activities are finished; killProcess on the app's
        // own pid follows.
        System.exit(0);
        android.os.Process.killProcess(android.os.Process.myPid());
    }

    /**
     * 保存配置文件，fileName 为保存文件文件名。
     */
    public void saveConfigFile(String fileName, byte[] date) {
        // Decodes the bytes with the UNICODE charset, which reads UTF-16 and honours a byte-order
        // mark. It writes the text to a private file of that name, writes it again through a
        // writer, then reloads the file to log one value.
        DebugLog.logDebug("trade", "saveConfigFile--->fileName = " + fileName);
        FileOutputStream fout;
        // 写入文件
        try {
            // Mode 0 is Context.MODE_PRIVATE, which creates or truncates the file in the app's
            // files directory.
            fout = mContext.openFileOutput(fileName, 0);
        } catch (FileNotFoundException e) {
            DebugLog.logError(e.toString());
            return;
        }

        String str = EncodingUtils.getString(date, "UNICODE");
        try {
            // FileOutputStream.write(int) stores only the low 8 bits of its argument; the text
            // follows, encoded in the platform default charset.
            fout.write(0xFEFF);// 写入头
            fout.write(str.getBytes());
            fout.close();
        } catch (IOException e1) {
            DebugLog.logError(e1.toString());
            return;
        }

        // Points at the same file that openFileOutput wrote, since both live in getFilesDir().
        File file = new File(mContext.getFilesDir(), fileName);
        if (!file.exists()) {
            try {
                if (file.createNewFile()) {
                    DebugLog.logDebug(TAG, "saveConfigFile: file create");
                }
            } catch (IOException e) {
                DebugLog.logError(e.toString());
            }
        }
        OutputStreamWriter fWrite;
        try {
            // Opening without append truncates the file, so it ends up holding only what this
            // writer writes.
            fWrite = new OutputStreamWriter(new FileOutputStream(file));
        } catch (FileNotFoundException e) {
            DebugLog.logError(e.toString());
            fWrite = null;
        }

        try {
            if (null != fWrite) {
                // Writer.write(int) writes the char U+FEFF, encoded in the default charset like
                // the text after it.
                fWrite.write(0xFEFF); // 写入头
                fWrite.write(str);
                fWrite.close();
            }

            IniFileReader iniReader;
            iniReader = new IniFileReader();
            // Re-reads the saved file as INI and logs d_title from section f_10510.
            iniReader.loadFromFile(mContext, fileName);
            DebugLog.logError("version=====" + iniReader.getValue("f_10510", "d_title", ""));
        } catch (IOException e) {
            DebugLog.logError(e.toString());
        }

    }

    // 获取沪深行情配置文件
    public IniFileReader getStockHqCfg() {
        // Reads the gphqlist.ini asset afresh on each call; the result is not cached.
        IniFileReader mIniFile = new IniFileReader();
        String strIni = mIniFile.readAsset(mContext, HQ_LIST_INI);
        mIniFile.parse(strIni);
        return mIniFile;
    }

    // 获取期货市场配置文件
    public IniFileReader getFuturesCfg() {
        // Reads the futures.ini asset afresh on each call; the result is not cached.
        IniFileReader mIniFile = new IniFileReader();
        String strIni = mIniFile.readAsset(mContext, FUTURES_INI);
        mIniFile.parse(strIni);
        return mIniFile;
    }

    /**
     * 注销期权账号
     */
    public void logoutGFQQ() {
        // Clears the trade login flag and drops the option trade connection if it is open.
        // isQQLogined is left as it is, and any exception is only logged.
        try {
            if (isTradeLogin) {
                isTradeLogin = false;
            }
            if (mTradeqqNet != null && mTradeqqNet.isConnected()) {
                mTradeqqNet.disconnect();
            }
        } catch (Exception e) {
            DebugLog.logError(TAG, "退出期权账号异常" + e.getLocalizedMessage());
        }
    }

    public int getMode() {
        return mode;
    }
}
