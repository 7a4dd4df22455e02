package com.sellalia.protocol;

import android.os.Build;
import android.text.TextUtils;

import com.sellalia.bean.AccountQuery;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.AuthBase;
import com.sellalia.bean.BankDataInfo;
import com.sellalia.bean.CancelRequest;
import com.sellalia.bean.ConfirmRequest;
import com.sellalia.bean.ConnectionSettings;
import com.sellalia.bean.ContractDetail;
import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.DetailRequest;
import com.sellalia.bean.MarketQuery;
import com.sellalia.bean.MessageRequest;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.QueryRequest;
import com.sellalia.bean.QuickOrder;
import com.sellalia.bean.QuoteRequest;
import com.sellalia.bean.ReportRequest;
import com.sellalia.bean.SecurityAccountInfo;
import com.sellalia.bean.StatusInfo;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.bean.TransferInfo;
import com.sellalia.bean.LoginRequest;
import com.sellalia.utils.DebugLog;

/**
 * Each builder creates a new packet or table on every call and copies values from its argument
 * into it. Nothing is kept between calls apart from TAG.
 */
public class RequestFactory {

	private static final String TAG = RequestFactory.class.getSimpleName();

	/**
	 * 用户登录
	 */
	public static ResponsePacket buildLoginRequest(ConnectionSettings loginInfo) {
		// Only host, port, userName and maxConnections come from the settings. Every other value
		// here is a constant, so each call sends the same 5, 256, 60 and empty strings.
		ResponsePacket field = new ResponsePacket();
		field.a(20, loginInfo.host);
		field.a(59, 5);
		field.a(60, 256);
		field.a(51,loginInfo.port);
		field.a(68, 60);
		field.a(71,loginInfo.userName);
		field.a(72,loginInfo.maxConnections);
		field.a(73, "");
		field.a(80, "");

		DebugLog.logDebug(TAG, "version: " + loginInfo.host);
		DebugLog.logDebug(TAG, "osType: " + 5);
		DebugLog.logDebug(TAG, "product: " + 256);
		DebugLog.logDebug(TAG, "loginInfo.qsdm: " + loginInfo.port);
		DebugLog.logDebug(TAG, "loginInfo.yybdm: " + 60);
		DebugLog.logDebug(TAG, "loginInfo.phone: " + "");
		DebugLog.logDebug(TAG, "loginInfo.password: " + "");
		DebugLog.logDebug(TAG, "loginInfo.deviceToken: " + "");
		DebugLog.logDebug(TAG, "passport: " + loginInfo.userName);
		DebugLog.logDebug(TAG, "pmd_type: " + loginInfo.maxConnections);
		DebugLog.logDebug(TAG, "pmd_version: " + "");
		DebugLog.logDebug(TAG, "ext: " + "");

		return field;
	}

	/**
	 * 用户登录
	 */
	public static ResponsePacket buildDeviceLoginRequest(QuoteRequest loginInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(59,loginInfo.length);
		field.a(60,loginInfo.flags);
		field.a(20, "");
		// This text is the device model and the OS release joined by a colon. For example, model
		// "X1" and release "13" give "X1:13".
		field.a(21, Build.MODEL+":"+ Build.VERSION.RELEASE);
		field.a(47, "");
		field.a(33, "");
		field.a(51,loginInfo.sortType);
		field.a(68, 60);
		field.a(23, "");
		field.a(67, "");

		DebugLog.logDebug(TAG, "product: " + loginInfo.flags + ", platform: " + loginInfo.length);
		DebugLog.logDebug(TAG, "loginInfo.deviceid: " + "");
		DebugLog.logDebug(TAG, "loginInfo.qsdm: " + loginInfo.sortType);
		DebugLog.logDebug(TAG, "loginInfo.yybdm: " + 60);
		DebugLog.logDebug(TAG, "loginInfo.version: " + "");
		DebugLog.logDebug(TAG, "loginInfo.phone: " + "");
		DebugLog.logDebug(TAG, "loginInfo.password: " + "");
		DebugLog.logDebug(TAG, "loginInfo.deviceToken: " + "");

		return field;
	}

	/**
	 * 基础请求
	 */
	public static ResponsePacket buildBaseRequest(TradeRequestBase tradeInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, tradeInfo.userId);
		field.a(2, tradeInfo.password);
		return field;
	}
	
	
	/**
	 * This builds exactly the same content as buildBaseRequest. The two are separate copies, so
	 * editing one leaves the other unchanged.
	 */
	public static ResponsePacket buildSimpleRequest(TradeRequestBase tradeInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, tradeInfo.userId);
		field.a(2, tradeInfo.password);
		return field;
	}
	
	public static ResponsePacket buildKeyedRequest(String s, int eventType) {
        ResponsePacket field = new ResponsePacket();
        field.a(20, s);
        field.a(23, eventType);
        return field;
    }

	public static ResponsePacket buildCodeRequest(int flag) {
		ResponsePacket field = new ResponsePacket();
		field.a(23, flag);
		return field;
	}
			
	public static ResponsePacket buildSessionRequest(CancelRequest cancelInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, cancelInfo.userId);
		field.a(2, cancelInfo.password);
		field.a(35,cancelInfo.sessionNo);
		field.a(36,cancelInfo.accountCode);
		return field;
	}

	
	public static ResponsePacket buildRecordRequest(QueryRequest queryRequest) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, queryRequest.userId);
		field.a(2, queryRequest.password);
		field.a(22, 9);
		return field;
	}

	public static ResponsePacket buildQuoteRequest(ReportRequest quoteInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, quoteInfo.userId);
		field.a(2, quoteInfo.password);
		field.a(22, 9);
		field.a(27, 1);
		field.a(5, quoteInfo.receiverId);
		field.a(7, quoteInfo.maxQuotes);
		return field;
	}

	public static ResponsePacket buildOrderRequest(DetailRequest orderInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, orderInfo.userId);
		field.a(2, orderInfo.password);
		field.a(7, orderInfo.orderType);
		field.a(20, orderInfo.contractId);
		field.a(21, orderInfo.startDate);
		field.a(22, orderInfo.endDate);
		field.a(23, orderInfo.status);
		field.a(5, orderInfo.reserved);
		return field;
	}

	/**
	 * The DetailRequest fields are the same as in buildOrderRequest, but here they go into a
	 * RecordTable with different numbers. A change to either numbering does not carry over to the
	 * other.
	 */
	public static RecordTable buildOrderTaggedRequest(DetailRequest orderInfo) {
		RecordTable field = new RecordTable();
		field.a(148, orderInfo.userId);
		field.a(2, orderInfo.password);
		field.a(22, orderInfo.orderType);
		field.a(193, orderInfo.contractId);
		field.a(237, orderInfo.startDate);
		field.a(1534, orderInfo.endDate);
		field.a(1694, orderInfo.status);
		field.a(190, orderInfo.reserved);
		return field;
	}

	public static ResponsePacket buildAckRequest(StatusRequest ackInfo) {
		ResponsePacket field = new ResponsePacket();
		
		field.a(1, ackInfo.userId);
		field.a(2, ackInfo.password);
		
		field.a(25, ackInfo.validFlag);
		return field;
	}

	public static ResponsePacket buildFullOrderRequest(SecurityAccountInfo securityAccountInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, securityAccountInfo.userId);
		field.a(2, securityAccountInfo.password);
		field.a(5, securityAccountInfo.account);
		field.a(20, securityAccountInfo.orderIndex);
		field.a(21, securityAccountInfo.code);
		field.a(7, securityAccountInfo.market);
		field.a(22, securityAccountInfo.quantityRule);
		field.a(23, securityAccountInfo.securityNameNew);
		field.a(24, securityAccountInfo.buyNowSwitch);
		field.a(25, securityAccountInfo.remark);
		field.a(28, securityAccountInfo.securityAttribute);
		field.a(30, securityAccountInfo.orderType);
		return field;
	}

	public static ResponsePacket buildSimpleOrderRequest(StatusInfo info) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, info.userId);
		field.a(2, info.password);
		field.a(5, info.status);
		field.a(20, info.resultCode);
		field.a(7, info.operationCode);
		return field;
	}

	public static ResponsePacket buildQueryRequest(QuickOrder queryInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, queryInfo.userId);
		field.a(2, queryInfo.password);
		field.a(20, queryInfo.batchNo);
		field.a(21, queryInfo.currencyType);
		field.a(22, queryInfo.status);
		return field;
	}

	public static ResponsePacket buildPositionRequest(ContractOrder contractOrder) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, contractOrder.userId);
		field.a(2, contractOrder.password);
		field.a(5, contractOrder.account);
		field.a(20, contractOrder.accountCode);
		field.a(7, contractOrder.market);
		field.a(21, contractOrder.marketCode);
		field.a(22, contractOrder.tradeType);
		// requestId is added only when marketCode is 2. For any other value there is no 23 entry
		// at all, not even an empty one.
		if (contractOrder.marketCode == 2) {
			field.a(23, contractOrder.requestId);
		}
		field.a(24, contractOrder.sessionNo);
		field.a(25, contractOrder.code);
		field.a(31, contractOrder.keyword);
		field.a(26, contractOrder.activitySwitch);
		field.a(30, contractOrder.entrustWay);
		return field;
	}

	public static ResponsePacket buildTradeRequest(OrderInfo contractOrder) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, contractOrder.userId);
		field.a(2, contractOrder.password);
		field.a(5, contractOrder.account);
		field.a(20, contractOrder.accountCode);
		field.a(7, contractOrder.market);
		field.a(21, contractOrder.marketCode);
		field.a(22, contractOrder.quantity);
		field.a(23, contractOrder.frozenFlag);
		field.a(24, contractOrder.promotion);
		field.a(25, contractOrder.price);
		field.a(28, contractOrder.factor);
		field.a(31, contractOrder.action);
		field.a(26, contractOrder.orderType);
		field.a(30, contractOrder.orderStatus);
		return field;
	}

	public static RecordTable buildTaggedHeartbeat(final ContractDetail detail) {
		final RecordTable t = new RecordTable();
		t.a(190, detail.index);
		t.a(148, detail.product);
		t.a(2, detail.returnCode);
		// StringBuilder turns a null reference into the four-character text "null", so a null
		// errorMsg arrives as that text rather than as null.
		t.a(22, new StringBuilder().append(detail.flags).toString());
		t.a(360, new StringBuilder().append(detail.errorMsg).toString());
		t.a(2092, detail.userId);
		t.a(2093, detail.moduleName);
		return t;
	}

	public static RecordTable buildPositionTaggedRequest(ContractOrder orderInfo) {
		final RecordTable field = new RecordTable();
		field.a(148, orderInfo.userId);
		field.a(2, orderInfo.password);
		field.a(190, orderInfo.account);
		field.a(736, orderInfo.accountCode);
		// String.valueOf gives decimal text for primitives and "null" for a null reference. The
		// table therefore receives strings even where buildPositionRequest passes the raw values.
		field.a(22, String.valueOf(orderInfo.market));
		field.a(219, String.valueOf(orderInfo.marketCode));
		field.a(1704, orderInfo.sessionNo);
		field.a(1750, String.valueOf(orderInfo.tradeType));
		field.a(1751, String.valueOf(orderInfo.requestId));
		field.a(185, String.valueOf(orderInfo.code));
		return field;
	}

	/**
	 * This uses a subset of the buildTradeRequest values: quantity, frozenFlag, action, orderType
	 * and orderStatus are left out.
	 */
	public static ResponsePacket buildTradeLogRequest(OrderInfo contractOrder) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, contractOrder.userId);
		field.a(2, contractOrder.password);
		field.a(5, contractOrder.account);
		field.a(20, contractOrder.accountCode);
		field.a(7, contractOrder.market);
		field.a(21, contractOrder.marketCode);
		field.a(24, contractOrder.promotion);
		field.a(25, contractOrder.price);
		field.a(28, contractOrder.factor);

		// The password is written as ****** in this line. Keep that masking if fields are added to
		// the message.
		DebugLog.logInfo(TAG,
				contractOrder.userId + "交易秘密:"
				+ "******" + "股东账号"
				+ contractOrder.account + "期权合约代码"
				+ contractOrder.accountCode + "交易市场"
				+ contractOrder.market + "买卖类别"
				+ contractOrder.marketCode + "行权类型"
				+ contractOrder.promotion + "委托价格"
				+ contractOrder.price + "委托数量"
				+ contractOrder.factor
				);

		return field;
	}

	/**
	 * 用户登录
	 */
	public static ResponsePacket buildLoginPacket(LoginRequest loginInfo) {
		DebugLog.logDebug(TAG, "phone:"+loginInfo.phone+"version:"+loginInfo.version);
		ResponsePacket field = new ResponsePacket();
		DebugLog.logError(TAG, "营业部代码"+loginInfo.branchCode);
		field.a(4, loginInfo.branchCode);
		field.a(20, loginInfo.optAccount);
		field.a(24, loginInfo.optKey);
		field.a(7, loginInfo.oldOptAccount);
		field.a(22, loginInfo.oldOptKey);
		field.a(41, 2);
		field.a(33, loginInfo.phone);
		// For these arguments packInts evaluates to 65537.
		packInts(1, 1);
		field.a(45, ByteConverter.toInt(new byte[]{1, 1, 5, 0}, 0));
		field.a(46, loginInfo.version);
		field.a(47, Build.MODEL+":"+ Build.VERSION.RELEASE);
		field.a(2, loginInfo.password);
		// TextUtils.isEmpty is true for both null and "". These four values are therefore never
		// null here, and an absent one is sent as "". pmdType, pmdVersion and extText below have
		// no such guard.
		field.a(43, TextUtils.isEmpty(loginInfo.deviceId)?"":loginInfo.deviceId);
		field.a(44, TextUtils.isEmpty(loginInfo.deviceToken)?"":loginInfo.deviceToken);
		field.a(48, TextUtils.isEmpty(loginInfo.passport)?"":loginInfo.passport);
		field.a(127, TextUtils.isEmpty(loginInfo.pmdExtra)?"":loginInfo.pmdExtra);
		field.a(49, loginInfo.pmdType);
		field.a(54, loginInfo.pmdVersion);
		field.a(55, loginInfo.extText);

		return field;
	}

	/**
	 * h in the high 16 bits, l in the low 16 bits
	 */
	public static int packInts(final int h, final int l) {
		return h << 16 | l;
	}

	public static ResponsePacket buildAccountRequest(String mPassport, int mUserType, String mPin, String mOptKey) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, mPassport);
		field.a(7, mUserType);
		field.a(20, mPin);
		field.a(5, mOptKey);
		return field;
	}
			
	/**
	 * The same CancelRequest fields as buildSessionRequest are used here, with 66 and 67 in place
	 * of 35 and 36.
	 */
	public static ResponsePacket buildSessionExtRequest(CancelRequest cancelInfo) {		
		ResponsePacket field = new ResponsePacket();
		field.a(1, cancelInfo.userId);
		field.a(2, cancelInfo.password);
		field.a(66, cancelInfo.sessionNo);
		field.a(67, cancelInfo.accountCode);
		return field;
	}

	public static ResponsePacket buildTransferRequest(AccountQuery queryRequest)
	{
		ResponsePacket field = new ResponsePacket();
		field.a(1, queryRequest.userId);
		field.a(2, queryRequest.password);
		field.a(5, queryRequest.branch);
		field.a(20, queryRequest.number);
		field.a(7, queryRequest.count);
		field.a(21, queryRequest.limit);

		return field;
	}

	public static ResponsePacket buildPingRequest(MessageRequest recordRequest)
	{
		ResponsePacket field = new ResponsePacket();
		field.a(1, recordRequest.userId);
		field.a(2, recordRequest.password);

		return field;
	}

	public static ResponsePacket buildSimpleAckRequest(ConfirmRequest confirmInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, confirmInfo.userId);
		field.a(2, confirmInfo.password);
		return field;
	}

	public static ResponsePacket buildSeatRequest(MarketQuery marketInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, marketInfo.userId);
		field.a(2, marketInfo.password);
		field.a(5, marketInfo.startDate);
		field.a(20, marketInfo.endDate);
		field.a(7, marketInfo.marketType);
		field.a(21, marketInfo.load);
		field.a(23, marketInfo.name);
		return field;
	}


	/**
	 * operationCode is passed with 6 here but with 24 in buildTradeRequestAlt. This version also
	 * adds action and leaves factor out.
	 */
	public static ResponsePacket buildTradeRequestWithCode(OrderInfo contractOrder, int operationCode, String status) {
		ResponsePacket field = new ResponsePacket();
		field.a(5, contractOrder.account);
		field.a(7, contractOrder.market);
		field.a(6, operationCode);
		field.a(22, status);
		field.a(1, contractOrder.userId);
		field.a(2, contractOrder.password);
		field.a(8, contractOrder.accountCode);
		field.a(20, contractOrder.price);
		field.a(21, contractOrder.marketCode);
		field.a(33, contractOrder.action);
		return field;
	}

	public static ResponsePacket buildCodedRequest(AuthBase authInfo, int operationCode) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, authInfo.token);
		field.a(2, authInfo.sessionId);
		field.a(6, operationCode);
		return field;
	}

	public static ResponsePacket buildTradeRequestAlt(OrderInfo contractOrder, int operationCode, String status) {
		ResponsePacket field = new ResponsePacket();
		field.a(5, contractOrder.account);
		field.a(7, contractOrder.market);
		field.a(22, status);
		field.a(1, contractOrder.userId);
		field.a(2, contractOrder.password);
		field.a(8, contractOrder.accountCode);
		field.a(20, contractOrder.price);
		field.a(23, contractOrder.factor);
		field.a(21, contractOrder.marketCode);
		field.a(24, operationCode);
		return field;
	}

	public static ResponsePacket buildHoldingRequest(AccountSummary queryInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, queryInfo.token);
		field.a(2, queryInfo.sessionId);
		field.a(31, queryInfo.status);
		field.a(32, queryInfo.responseData);
		return field;
	}

	/**
	 * pageNo and pageSize are always added. status and responseData are added only as a pair, so
	 * if either is null, neither appears.
	 */
	public static ResponsePacket buildHoldingRequestConditional(AccountSummary queryInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, queryInfo.token);
		field.a(2, queryInfo.sessionId);
		field.a(11, queryInfo.pageNo);
		field.a(12, queryInfo.pageSize);
		if (queryInfo.status != null && queryInfo.responseData != null) {
			field.a(31, queryInfo.status);
			field.a(32, queryInfo.responseData);
		}
		return field;
	}

	public static ResponsePacket buildStockHoldingRequest(TransferInfo info) {
		DebugLog.logInfo(TAG, "股票持仓[146,10]--->证券代码:"+info.transferRemark+"市场:"+info.retryCount);
		ResponsePacket field = new ResponsePacket();
		field.a(1, info.token);
		field.a(2, info.sessionId);
		field.a(8, info.transferRemark);
		field.a(7, info.retryCount);
		field.a(11, info.requestType);
		field.a(12, info.requestId);
		return field;
	}

	public static ResponsePacket buildBankRequest(BankDataInfo bankDataInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, bankDataInfo.token);
		field.a(2, bankDataInfo.sessionId);
		field.a(20, bankDataInfo.bankName);
		return field;
	}

	public static ResponsePacket buildBankDetailRequest(BankDataInfo bankDetailInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, bankDetailInfo.token);
		field.a(2, bankDetailInfo.sessionId);
		field.a(20, bankDetailInfo.bankName);
		field.a(13, bankDetailInfo.bankCode);
		field.a(22, bankDetailInfo.fundPassword);
		field.a(14, bankDetailInfo.bankAccount);
		field.a(6, bankDetailInfo.bankPassword);
		return field;
	}

	public static ResponsePacket buildBankTransferRequest(BankDataInfo bankTransferInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, bankTransferInfo.token);
		field.a(2, bankTransferInfo.sessionId);
		field.a(20, bankTransferInfo.bankName);
		field.a(13, bankTransferInfo.bankCode);
		field.a(22, bankTransferInfo.fundPassword);
		field.a(14, bankTransferInfo.bankAccount);
		field.a(6, bankTransferInfo.bankPassword);
		field.a(33, bankTransferInfo.currency);
		field.a(34, bankTransferInfo.transferAmount);
		// The three ****** positions stand in for values that are not printed. Only token,
		// bankCode and bankName reach the log.
		DebugLog.logError("证券银行互转-zjzh:", bankTransferInfo.token+"//"+"******"+"//"+bankTransferInfo.bankCode+"//"+"******"+"//"+bankTransferInfo.bankName+"//"+"******");
		return field;
	}

	/**
	 * Only token and sessionId come from the argument. The other three values are always empty
	 * strings.
	 */
	public static ResponsePacket buildBankQueryRequest(BankDataInfo bankQueryInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, bankQueryInfo.token);
		field.a(2, bankQueryInfo.sessionId);
		field.a(35, "");
		field.a(58, "");
		field.a(69, "");
		return field;
	}

	public static ResponsePacket buildContractRequest(OrderInfo contractInfo) {
		ResponsePacket field = new ResponsePacket();
		field.a(1, contractInfo.userId);
		field.a(2, contractInfo.password);
		field.a(5, contractInfo.account);
		field.a(7, contractInfo.market);
		field.a(10, contractInfo.extraInfo1);
		field.a(21, contractInfo.extraInfo2);
		return field;
	}

	/**
	 * 11 and 12 are always 0. loginName and localIp are added together only when both are
	 * non-null; otherwise neither is added.
	 */
	public static RecordTable buildInitRequest(TradeRequestBase tradeInfo) {
		RecordTable packet = new RecordTable();
		packet.a(148, tradeInfo.userId);
		packet.a(2, tradeInfo.password);
		packet.a(11, 0);
		packet.a(12, 0);
		if (tradeInfo.loginName != null && tradeInfo.localIp != null) {
			packet.a(229, tradeInfo.loginName);
			packet.a(230, tradeInfo.localIp);
		}
		return packet;
	}

}
