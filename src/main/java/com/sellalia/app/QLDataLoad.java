/*
 * Runs the quote-account startup sequence. init waits for the configured splash delay and then
 * starts authentication, and one Handler moves to each next step as a reply arrives. The
 * certification reply gives server addresses and a passport, which are saved and used for the
 * quote login. The login reply leads either to an upgrade dialog or to the T-menu request, whose
 * reply fills the shared menu, saves it and notifies the listener. With no network, or on message
 * 106, saved and configured addresses are merged and the listener is notified directly.
 */
package com.sellalia.app;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.activity.AuthCodeActivity;
import com.sellalia.bean.ConnectionSettings;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PacketHeader;
import com.sellalia.bean.QuoteRequest;
import com.sellalia.bean.StockInfo;
import com.sellalia.constant.NoticeManager;
import com.sellalia.gf.qlgfhome.activity.QLGFMainActivity;
import com.sellalia.protocol.PacketSender;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.protocol.RecordTable;
import com.sellalia.service.ImportantNoticeService;
import com.sellalia.utils.DeviceUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DialogUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.PrefsUtils;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 行情账户登陆相关逻辑
 */
public class QLDataLoad {
	private static final String TAG = QLDataLoad.class.getSimpleName();
	@SuppressLint("StaticFieldLeak")
	private static QLDataLoad mQLDataLoad=null;
	private static final String SJTXZ = "sjtxz";
	private int certifyTimes=0;
	private QlMobileApp qlApp;
	private IniFileReader iniFile;
	public DialogUtils dialogUtils;
	public short start=0;
	public int pakNmae=5;
	private Context mContext;
	
	private List<Integer> requestKey;
	/**
	 * Set from field 46 of the quote-login reply and read again when the user confirms the upgrade
	 * dialog.
	 */
	private String updateUrl;//非空表示需要更新
	private static final int STOPSPLASH = 10;
	/**
	 * Notified from both the success path (T-menu reply) and the offline or 106 path.
	 */
	private OnDataLoadFinishListener mListener;

	private QLDataLoad(Context context) {
		this.mContext = context;
		new Intent(mContext, ImportantNoticeService.class);
	}
	
	public static QLDataLoad getInstance(Context context) {
		// Later calls ignore their context argument once the instance exists.
		if (mQLDataLoad == null)
			mQLDataLoad = new QLDataLoad(context);
		return mQLDataLoad;
	}

	/**
	 * 初始化参数，请求重要通告
	 */
	public void init() {
		// Sets qlApp and iniFile, which the Handler steps, send_145_29 and ResaveAddr all need, so
		// init must run before them.
		qlApp = QlMobileApp.getInstance();
		iniFile = qlApp.getMIniFile();
		IniFileReader tradIniFile = QlMobileApp.getInstance().getTradMIniFile();

		// Splash delay in milliseconds; 0 posts the authentication message at once.
		int  s = iniFile.getInt("splash", "time", 0);

		NoticeManager.getInstance(mContext);
		requestKey = new ArrayList<>();
		// Builds requestKey, the security codes later sent by send_145_29, from entries c1..cN
		// whose second comma field must parse as an int, or parseInt throws.
		int count = tradIniFile.getInt("opt_重要通告查询", "cn", 0);
		for (int i = 0; i < count; i++) {
			String mKey = "c" + (i + 1);
			String temp = tradIniFile.getValue("opt_重要通告查询", mKey, "");
			String name = QuoteFormatUtils.extractField(temp, 1, ',');//格式：name,zqdm,
			String zqdm = QuoteFormatUtils.extractField(temp, 2, ',');
			DebugLog.logInfo(TAG, "opt_重要通告查询:" + name + "//" + zqdm);
			requestKey.add(Integer.parseInt(zqdm));
		}
		//splash时间结束后开始认证
		Message msg = new Message();
		msg.what = STOPSPLASH;
		// Authentication starts from the Handler, not here, so it runs on the Handler's thread
		// once the delay ends.
		mHandler.sendMessageDelayed(msg, (long)s);

		DebugLog.logError("保存了吗？"+qlApp.spUtils.getBoolean("is_add"));
		//自选中已有默认标的时标记为已添加
		try {
			// If a default fund is already in the watchlist, the flag is set so the T-menu reply
			// does not add it again.
			if (!qlApp.spUtils.getBoolean("is_add")){
				for (OrderStatusInfo zxInfo : qlApp.mZxStockInfos) {
					if (TextUtils.isEmpty(zxInfo.stockCode)) {
						DebugLog.logDebug(TAG, "init: zxInfo.zqdm is null");
						// Leaves init entirely; the splash message is already posted, so
						// authentication still starts.
						return;
					} else {
						if (zxInfo.stockCode.equals("510180")
								|| zxInfo.stockCode.equals("510050")) {
							qlApp.spUtils.putBoolean("is_add", true);
							break;
						}
					}
				}
			}
		}catch (Exception e){
			DebugLog.logDebug(TAG,"init: "+ e.getLocalizedMessage());
		}
	}

	/**
	 * 进入首页，需要时先进入短信验证界面
	 */
	public void EntrySdkHomePage() {
		qlApp = QlMobileApp.getInstance();
		iniFile = qlApp.getMIniFile();

		int openSmsSwitch = iniFile.getInt("SmsSwitch", "switch", 0);

		// The SMS screen opens only when all three hold: broker code 11, SMS switch 1 and no saved
		// phone number; otherwise the home page opens.
		if (iniFile.getInt("login",   "qsdm", 0) == 11//筛选券商代码
				&& openSmsSwitch == 1//筛选是否打开短信功能
				&& TextUtils.isEmpty(qlApp.spUtils.getString("phone"))) {//是否登陆过，没登陆过进入短信界面
			Intent smsIntent = new Intent(mContext, AuthCodeActivity.class);
			mContext.startActivity(smsIntent);
		} else {
			Intent mIntent = new Intent(mContext, QLGFMainActivity.class);
			mContext.startActivity(mIntent);
		}
	}

	/**
	 * 第一次请求，认证账户
	 */
	private void doCertifyLogin() {
		if (DeviceUtils.isNetworkAvailable(this.mContext)) {
			// Replies on the certification connection are routed to mHandler, where arg1 6 carries
			// the address table.
			qlApp.mCertifyNet.setHandler(mHandler);
			QuoteRequest qr = new QuoteRequest();
			// The broker code from the login section travels in the request's sortType field.
			qr.sortType = iniFile.getInt("login", "qsdm", 0);
			PacketSender.sendAccount(qlApp.mCertifyNet, qr);
		} else {
			// Uses what -100 so the no-network case takes the same fallback path as message 106.
			Message msg = mHandler.obtainMessage(-100, 0, 0, "当前无法连接网络,请检查网络状态！");
			mHandler.sendMessage(msg);
		}
	}
	
	/**
	 * 第二次请求，行情登陆
	 */
	private void doHqLogin() {
		qlApp.mHqNet.setHandler(mHandler);
		ConnectionSettings connSettings = new ConnectionSettings();
		// passport was filled from field 71 of the certification reply just before this call, and
		// is also saved under the sjtxz preference.
		connSettings.userName = qlApp.passport;
		PrefsUtils prefsUtils = PrefsUtils.getInstance(mContext);
		prefsUtils.putString(SJTXZ,connSettings.userName);
		// The broker code goes in port and the app version string in host.
		connSettings.port = iniFile.getInt("login", "qsdm", 0);
		connSettings.host = mContext.getResources().getString(
				AppResources.StringResources.ql_version);
		PacketSender.sendRecord(qlApp.mHqNet, connSettings);

	}

	/**
	 * 发送145的29子命令
	 */
	public void send_145_29(short unmd){
		qlApp.mHqNet.setHandler(mHandler);
		PacketHeader packetHeader = new PacketHeader();
		packetHeader.commandId = unmd;
		// requestKey is built by init; calling this first passes a null list.
		QuoteRequests.requestCmd29(qlApp.mHqNet, packetHeader, requestKey);
	}
	
	
	/**
	 * 解析行情回包的地址，并保存
	 * @param sql 以分号分隔的地址信息
	 */
	private void updateConnectAddr(String sql) {
		// With no semicolon in sql, up to six fields are still tried, and the loop stops at the
		// first empty one.
		int num = 6;
		if (sql != null && sql.contains(";")) {
			String[] array = sql.split(";");
			num = array.length;
		}
		for (int i = 0; i < num; i++) {
			String info = QuoteFormatUtils.extractField(sql, i + 1, ';');
			if (TextUtils.isEmpty(info)) {
				break;
			} else {
				DebugLog.logInfo(TAG, info);
				// Each semicolon segment names its service by its type value; unknown types are
				// skipped.
				int type = QuoteFormatUtils.parseIntBetween(info, "type", '=', ',');
				switch (type) {
				case 1://行情
					List<String> hqIpList = new ArrayList<String>();
					// Reads addr1 to addr9; empty entries here are skipped rather than ending the
					// loop.
					for (int j = 1; j < 10; j++) {
						String temp = QuoteFormatUtils.extractBetween(info, "addr"
								+ j, '=', ',');
						if (!TextUtils.isEmpty(temp)) {
							DebugLog.logInfo(TAG, "行情地址："+temp);
							hqIpList.add(temp);
						}
					}
					qlApp.spUtils.putList(hqIpList, "addr_hq");
					// The new quote list is merged with the configured HqIp entries and the quote
					// connection is rebuilt from the result.
					qlApp.initHqNet(ResaveAddr("addr_hq", "HqIp"));
					break;
				case 2://交易
					List<String> tradeIpListQQ = new ArrayList<String>();
					List<String> tradeIpListGP = new ArrayList<String>();
					for (int j = 1; j < 10; j++) {
						String temp = QuoteFormatUtils.extractBetween(info, "addr"
								+ j, '=', ',');
						if (TextUtils.isEmpty(temp)) {
							break;
						} else {
							DebugLog.logDebug(TAG, "addr:"+temp);
							// When the segment lists both options and stock servers, each address
							// goes to the list whose label it contains; otherwise every address
							// goes to both lists.
							if (info.contains("期权") && info.contains(("股票"))) {
								if (temp.contains("期权")) {
									tradeIpListQQ.add(temp);
								} else if (temp.contains("股票")) {
									tradeIpListGP.add(temp);
								}
							} else {
								tradeIpListQQ.add(temp);
								tradeIpListGP.add(temp);
							}
						}
					}
					qlApp.spUtils.putList(tradeIpListQQ, "addr_trade_qq");
					qlApp.spUtils.putList(tradeIpListGP,"addr_trade_gp");
					// Only the options list is merged with the TradeIp section; the stock list is
					// saved as parsed.
					ResaveAddr("addr_trade_qq", "TradeIp");
					break;
				case 3://资讯服务
					List<String> messageIpList = new ArrayList<String>();
					for (int j = 1; j < 10; j++) {
						String temp = QuoteFormatUtils.extractBetween(info, "addr"
								+ j, '=', ',');
						if (!TextUtils.isEmpty(temp)) {
							DebugLog.logError(TAG,"addr: "+temp);
							// Addresses are kept only if the whole segment mentions the
							// information service; cases 3 and 6 stop at the first empty entry.
							if (info.contains("资讯")) {
								messageIpList.add(temp);
							}
						} else {
							break;
						}
					}
					qlApp.spUtils.putList(messageIpList, "addr_message");
					break;
				case 6://认证
					List<String> attestationList = new ArrayList<String>();
					for (int j = 1; j < 10; j++) {
						String temp = QuoteFormatUtils.extractBetween(info, "addr"
								+ j, '=', ',');
						if (!TextUtils.isEmpty(temp)) {
							DebugLog.logInfo(TAG,"addr: "+temp);
							if (info.contains("认证")) {
								attestationList.add(temp);
							}
						} else {
							break;
						}
					}
					qlApp.spUtils.putList(attestationList, "addr_attestation");
					break;
				default:
					break;
				}
			}

		}

	}
	
	/**
	 * 第三次请求 ，获取T型数据
	 */
	private void requestTMenu() {
		DebugLog.logInfo(TAG, "开始请求T型菜单数据");
		qlApp.mHqNet.setHandler(mHandler);
		// The board code comes from the market section and the second request argument is fixed at
		// 0.
		int bd = qlApp.getMIniFile().getInt("market", "bd", 0);
		int qd = 0;
		QuoteRequests.requestCmd26(qlApp.mHqNet, bd, qd);
	}


	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			DebugLog.logInfo(TAG, "what:" + msg.what+ " arg1:" + msg.arg1);
			switch (msg.what) {
				case STOPSPLASH://开始认证
					doCertifyLogin();
					break;
				case -100:
				// Fallback path: saved addresses are merged with the configured ones so later
				// connections have a server list without the certification reply.
				case 106:
					//获取缓存地址
					ResaveAddr("addr_attestation", "RzIp");
					ResaveAddr("addr_hq", "HqIp");
					ResaveAddr("addr_trade_qq", "TradeIp");

					if (qlApp.mHqNet == null) {
						// Builds the quote connection from the merged list only if none exists
						// yet.
						qlApp.initHqNet(mQLDataLoad.ResaveAddr("addr_hq","HqIp"));
					}

					if (null != mListener){
						mListener.onLoadFinish();
					}
					if (qlApp.mCertifyNet != null) {
						qlApp.mCertifyNet.disconnect();
					}
					break;
				case 100:
					// Under what 100, arg1 selects the reply: 36 is the T-menu data, 6 the
					// certification table, 7 the quote-login table.
					if (msg.arg1 == 36) {//请求T型页数据成功
						DebugLog.logDebug(TAG,"T型数据获取成功--->"+"进入主页");
						int index = 0;
						// Fills mTMenu.quotes by position, so the menu must already hold at least
						// as many entries as the reply has stocks.
						for (StockInfo it : (List<StockInfo>) msg.obj) {
							qlApp.mTMenu.quotes.get(index).marketCode = it.market;
							qlApp.mTMenu.quotes.get(index).stockName = it.name;
							// The price arrives as an integer with a decimal count, e.g. preClose
							// 2345 and priceDecimals 3 give 2.345.
							qlApp.mTMenu.quotes.get(index).prevClose = it.preClose * 1.0 / Math.pow(10, it.decimals);
							//已添加过则不再重复插入
							if (!qlApp.spUtils.getBoolean("is_add")) {
								// Adds only the first of the two default funds met, since is_add
								// is set right after and blocks the other.
								if (it.code.equals("510180")) {
									OrderStatusInfo zxInfo = new OrderStatusInfo();
									zxInfo.stockCode = it.code;
									zxInfo.orderDirection = it.market;
									qlApp.mZxStockInfos.add(zxInfo);
									qlApp.spUtils.putBoolean("is_add", true);
								} else if (it.code.equals("510050")) {
									OrderStatusInfo zxInfo = new OrderStatusInfo();
									zxInfo.stockCode = it.code;
									zxInfo.orderDirection = it.market;
									qlApp.mZxStockInfos.add(zxInfo);
									qlApp.spUtils.putBoolean("is_add", true);
								}
							}
							index++;
						}
						//将组装好的菜单数据转换为json保存在本地
						qlApp.spUtils.putString("txbj_menu", new Gson().toJson(qlApp.mTMenu));
						// The notice service starts only when openNotice is exactly 0; a missing
						// key reads as -1 and skips it.
						if (qlApp.getMIniFile().getInt("OpenImportantNotice", "openNotice", -1) == 0) {
							mContext.startService(new Intent(mContext, ImportantNoticeService.class));
						}
						if (null != mListener){
							mListener.onLoadFinish();
						}
						// Authentication is done once the menu is loaded, so the certification
						// connection is closed.
						if (qlApp.mCertifyNet != null) {
							qlApp.mCertifyNet.disconnect();
						}
					}
					//认证回包，获取服务器地址
					else if (msg.arg1 == 6) {
						if (msg.obj instanceof RecordTable) {
							RecordTable rd_d = (RecordTable)msg.obj;
							// Field 36 holds the semicolon-separated server list that
							// updateConnectAddr parses, and must be saved before doHqLogin reads
							// the passport.
							String sql = rd_d.getString(36);
							DebugLog.logDebug(TAG, "handleMessage: "+sql);
							qlApp.passport = rd_d.getString(71);
							updateConnectAddr(sql);//保存地址
							doHqLogin();
						}
					}
					//行情登陆回包
					else if (msg.arg1 == 7) {
						DebugLog.logInfo(TAG,"行情登陆成功");
						if (msg.obj instanceof RecordTable) {
							DebugLog.logInfo(TAG,"解析行情登陆数据");
							RecordTable rd_d = (RecordTable) msg.obj;
							updateUrl = rd_d.getString(46);
							DebugLog.logInfo(TAG,"版本更新地址："+updateUrl);
							// An empty update URL, or running as an SDK, skips the upgrade and
							// goes straight to the T-menu request.
							if (TextUtils.isEmpty(updateUrl) || qlApp.getIsOpenSdk()) {
								requestTMenu();
							} else {
								String updateInfo = rd_d.getString(28);
								showVersionUpgradeDialog(updateInfo);
							}
							qlApp.notificationMsg =rd_d.getString(38);
						}
					}
					break;
			}
		}
	};


	/** 版本更新 */
	private void showVersionUpgradeDialog(String msg) {
		// A null body is replaced with an empty string before the dialog is built.
		if(TextUtils.isEmpty(msg)) {
			msg = "";
		}
		DebugLog.logInfo(TAG,"Context--->"+mContext);
		try {
			dialogUtils = new DialogUtils(mContext, "版本更新", msg, null, false);
			// The dialog cannot be dismissed by back or outside taps, so the user must pick one of
			// the two buttons.
			dialogUtils.setCancelable(false);
			dialogUtils.setCanceledOnTouchOutside(false);
			dialogUtils.show();
			dialogUtils.setonClick(new IClickCallBack() {
				@Override
				public void onClickOk() {
					dialogUtils.dismiss();
					DebugLog.logDebug(TAG,"updateUrl："+updateUrl);
					Intent intent = new Intent();
					intent.setAction("android.intent.action.VIEW");
					intent.setData(Uri.parse(updateUrl));
					mContext.startActivity(intent);
					// After handing the update URL to a viewer, the app exits instead of
					// continuing the login.
					qlApp.ExitApp();
				}

				@Override
				public void onClickCancel() {
					dialogUtils.dismiss();
					// Declining the update continues the sequence with the T-menu request.
					requestTMenu();
				}
			});
		} catch (Exception e) {
			DebugLog.logError(TAG,"Exception--->"+e.toString());
		}
	}


	/** 合并已保存的地址与配置文件中的地址，保存并返回 */
	public List<String> ResaveAddr(String shareKey, String section) {
		List<String> ipList = qlApp.spUtils.getList(shareKey);//取出已经存储的IP
		try {
			Map<String, String> map = new HashMap<>();//将新旧的IP集合取出并转Map存储
			for (String oldIP : ipList) {
				// Entries are keyed by the text before the first pipe, so a configured entry ipN
				// with the same key replaces the saved one; for example saved "hq1|a" and
				// configured "hq1|b" leave only "hq1|b".
				String name = oldIP.split("\\|")[0];//以第一个字段为键去重
				map.put(name, oldIP);
			}

			// num counts the ip1..ipN keys read from the given ini section; 0 leaves only the
			// saved entries.
			int num = iniFile.getInt(section, "num", 0);
			for(int i = 0;i < num; i++) {
				String rzipAddr = iniFile.getValue(section, "ip"+ (i+1), "");
				String temp = rzipAddr.split("\\|")[0];
				map.put(temp, rzipAddr);
			}
			//将集合数据清除，放入put集合中新的IP数据
			ipList.clear();
			// HashMap iteration order is unspecified, so the saved order of addresses is not kept.
			for (Map.Entry<String, String> entry : map.entrySet()){
				ipList.add(entry.getValue());
				DebugLog.logDebug(TAG,"ResaveAddr: "+entry.getValue());
			}
			map.clear();
			qlApp.spUtils.putList(ipList, shareKey);//保存合并后的服务器地址
		} catch (Exception e) {
			DebugLog.logDebug(TAG,"ResaveAddr: "+ e.getLocalizedMessage());
		}
		return ipList;
	}

	/**
	 * 错误对话框
	 * @param mTitle 标题
	 * @param content 内容
	 * @param cancelable 按钮是否可以点取消
	 */
	public void DialogShow(String mTitle, String content, boolean cancelable) {
		try {
			// Closes any dialog still showing so only one dialog from this class is on screen.
			if(dialogUtils != null && dialogUtils.isShowing()) {
				dialogUtils.cancel();
				dialogUtils.dismiss();
				dialogUtils = null;
			}
			dialogUtils = new DialogUtils(mContext, mTitle, content,null,  cancelable);
			dialogUtils.show();
		} catch (Exception e) {
			DebugLog.logError(TAG,"DialogShow--->" + e.toString());
		}
	}

	public void DialogShow(String content) {
		// The single argument becomes the title, and the body is left empty.
		DialogShow(content, "", true);
	}

	/** 对外暴露该接口 */
	public void setOnDataLoadFinishListener(OnDataLoadFinishListener listener) {
		this.mListener = listener;
	}
}
