/*
 * Builds request tables. Every method except packInts creates a fresh RecordTable, adds numbered
 * string or integer fields copied from a bean or from its arguments, and returns it; nothing is
 * kept between calls. The same key often carries different values across builders. For example,
 * keys 1 and 2 hold fundAccount and tradePassword in the trade builders, but token and sessionId
 * in buildCodedRequest, buildHoldingRequest, buildStockHoldingRequest and the bank builders, so
 * the builder chosen decides the layout. Some builders add fixed constants or empty strings, a few
 * add fields only under conditions, and some write DebugLog lines.
 */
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
import com.sellalia.utils.ByteUtils;
import com.sellalia.utils.DebugLog;

public class RequestFactory {

	private static final String TAG = RequestFactory.class.getSimpleName();

	/**
	 * 用户登录
	 */
	public static RecordTable buildLoginRequest(ConnectionSettings loginInfo) {
		// Mixes bean values with fixed ones: keys 59, 60 and 68 always get 5, 256 and 60, and keys
		// 73 and 80 always get empty strings, whatever the settings hold.
		RecordTable field = new RecordTable();
		field.addStringField(20, loginInfo.host);
		field.addIntField(59, 5);
		field.addIntField(60, 256);
		field.addIntField(51,loginInfo.port);
		field.addIntField(68, 60);
		field.addStringField(71,loginInfo.userName);
		field.addIntField(72,loginInfo.maxConnections);
		field.addStringField(73, "");
		field.addStringField(80, "");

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
	public static RecordTable buildDeviceLoginRequest(QuoteRequest loginInfo) {
		// Keys 20, 47, 33, 23 and 67 are always empty strings and key 68 is always 60. Only keys
		// 59, 60 and 51 come from the bean, taken from length, flags and sortType.
		RecordTable field = new RecordTable();
		field.addIntField(59,loginInfo.length);
		field.addIntField(60,loginInfo.flags);
		field.addStringField(20, "");
		// The device text is the model, a colon, then the OS release string, both read from
		// android.os.Build at call time.
		field.addStringField(21, Build.MODEL+":"+ Build.VERSION.RELEASE);
		field.addStringField(47, "");
		field.addStringField(33, "");
		field.addIntField(51,loginInfo.sortType);
		field.addIntField(68, 60);
		field.addStringField(23, "");
		field.addStringField(67, "");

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
	public static RecordTable buildBaseRequest(TradeRequestBase tradeInfo) {
		// Only the account and password go in, under keys 1 and 2. buildSimpleRequest,
		// buildPingRequest and buildSimpleAckRequest produce the same two-field layout from their
		// own beans.
		RecordTable field = new RecordTable();
		field.addStringField(1, tradeInfo.fundAccount);
		field.addStringField(2, tradeInfo.tradePassword);
		return field;
	}
	
	
	public static RecordTable buildSimpleRequest(TradeRequestBase tradeInfo) {
		RecordTable field = new RecordTable();
		field.addStringField(1, tradeInfo.fundAccount);
		field.addStringField(2, tradeInfo.tradePassword);
		return field;
	}
	
	public static RecordTable buildKeyedRequest(String s, int eventType) {
        // The string goes under 20 and the event type under 23, the same key buildCodeRequest uses
        // for its lone flag.
        RecordTable field = new RecordTable();
        field.addStringField(20, s);
        field.addIntField(23, eventType);
        return field;
    }

	public static RecordTable buildCodeRequest(int flag) {
		RecordTable field = new RecordTable();
		field.addIntField(23, flag);
		return field;
	}
			
	public static RecordTable buildSessionRequest(CancelRequest cancelInfo) {
		// Order number and contract code go to 35 and 36; buildSessionExtRequest copies the same
		// bean fields to 66 and 67 instead.
		RecordTable field = new RecordTable();
		field.addStringField(1, cancelInfo.fundAccount);
		field.addStringField(2, cancelInfo.tradePassword);
		field.addStringField(35,cancelInfo.orderNo);
		field.addStringField(36,cancelInfo.contractCode);
		return field;
	}

	
	public static RecordTable buildRecordRequest(QueryRequest queryRequest) {
		// Key 22 is the fixed value 9 whatever the query holds.
		RecordTable field = new RecordTable();
		field.addStringField(1, queryRequest.fundAccount);
		field.addStringField(2, queryRequest.tradePassword);
		field.addIntField(22, 9);
		return field;
	}

	public static RecordTable buildQuoteRequest(ReportRequest quoteInfo) {
		// Extends the buildRecordRequest layout with a fixed 1 at key 27, then the report code at
		// 5 and the count at 7.
		RecordTable field = new RecordTable();
		field.addStringField(1, quoteInfo.fundAccount);
		field.addStringField(2, quoteInfo.tradePassword);
		field.addIntField(22, 9);
		field.addIntField(27, 1);
		field.addStringField(5, quoteInfo.reportCode);
		field.addIntField(7, quoteInfo.reportCount);
		return field;
	}

	public static RecordTable buildOrderRequest(DetailRequest orderInfo) {
		// Eight fields: credentials at 1 and 2, the request type as an int at 7, the stock code,
		// date range and remark as strings at 20 to 23, and the reserved text at 5.
		RecordTable field = new RecordTable();
		field.addStringField(1, orderInfo.fundAccount);
		field.addStringField(2, orderInfo.tradePassword);
		field.addIntField(7, orderInfo.requestType);
		field.addStringField(20, orderInfo.stockCode);
		field.addStringField(21, orderInfo.startDate);
		field.addStringField(22, orderInfo.endDate);
		field.addStringField(23, orderInfo.remark);
		field.addStringField(5, orderInfo.reserved);
		return field;
	}

	public static RecordTable buildOrderTaggedRequest(DetailRequest orderInfo) {
		// Same DetailRequest fields as buildOrderRequest but under the tagged keys. Only the
		// password keeps key 2; the account moves to 148 and requestType to 22.
		RecordTable field = new RecordTable();
		field.addStringField(148, orderInfo.fundAccount);
		field.addStringField(2, orderInfo.tradePassword);
		field.addIntField(22, orderInfo.requestType);
		field.addStringField(193, orderInfo.stockCode);
		field.addStringField(237, orderInfo.startDate);
		field.addStringField(1534, orderInfo.endDate);
		field.addStringField(1694, orderInfo.remark);
		field.addStringField(190, orderInfo.reserved);
		return field;
	}

	public static RecordTable buildAckRequest(StatusRequest ackInfo) {
		RecordTable field = new RecordTable();
		
		field.addStringField(1, ackInfo.fundAccount);
		field.addStringField(2, ackInfo.tradePassword);
		
		// The status flag at 25 is the only value beyond the credentials.
		field.addIntField(25, ackInfo.statusFlag);
		return field;
	}

	public static RecordTable buildFullOrderRequest(SecurityAccountInfo securityAccountInfo) {
		RecordTable field = new RecordTable();
		// Copies twelve bean fields. marketCode, controlSwitch, clearType and settingWay go in as
		// ints and the other eight as strings.
		field.addStringField(1, securityAccountInfo.fundAccount);
		field.addStringField(2, securityAccountInfo.tradePassword);
		field.addStringField(5, securityAccountInfo.shareholderAccount);
		field.addStringField(20, securityAccountInfo.securityCode);
		field.addStringField(21, securityAccountInfo.contractCode);
		field.addIntField(7, securityAccountInfo.marketCode);
		field.addStringField(22, securityAccountInfo.contractType);
		field.addStringField(23, securityAccountInfo.contractName);
		field.addIntField(24, securityAccountInfo.controlSwitch);
		field.addStringField(25, securityAccountInfo.remark);
		field.addIntField(28, securityAccountInfo.clearType);
		field.addIntField(30, securityAccountInfo.settingWay);
		return field;
	}

	public static RecordTable buildSimpleOrderRequest(StatusInfo info) {
		RecordTable field = new RecordTable();
		// Message code, text and type go to 5, 20 and 7.
		field.addStringField(1, info.fundAccount);
		field.addStringField(2, info.tradePassword);
		field.addStringField(5, info.messageCode);
		field.addStringField(20, info.messageText);
		field.addIntField(7, info.messageType);
		return field;
	}

	public static RecordTable buildQueryRequest(QuickOrder queryInfo) {
		RecordTable field = new RecordTable();
		// Account number and order code are strings at 20 and 21, and the order type is an int at
		// 22.
		field.addStringField(1, queryInfo.fundAccount);
		field.addStringField(2, queryInfo.tradePassword);
		field.addStringField(20, queryInfo.accountNo);
		field.addStringField(21, queryInfo.orderCode);
		field.addIntField(22, queryInfo.orderType);
		return field;
	}

	public static RecordTable buildPositionRequest(ContractOrder contractOrder) {
		// Mirrors buildTradeRequest for keys 1 to 25, except that key 23 depends on buySellType.
		// Here 31 carries keyword and 26 activitySwitch as strings, 30 is entrustWay as an int,
		// and no quantity is sent.
		RecordTable field = new RecordTable();
		field.addStringField(1, contractOrder.fundAccount);
		field.addStringField(2, contractOrder.tradePassword);
		field.addStringField(5, contractOrder.shareholderAccount);
		field.addStringField(20, contractOrder.contractCode);
		field.addIntField(7, contractOrder.marketCode);
		field.addIntField(21, contractOrder.buySellType);
		field.addIntField(22, contractOrder.priceType);
		// coveredFlag is added only when buySellType is 2. For any other value there is no 23 entry
		// at all, not even an empty one.
		if (contractOrder.buySellType == 2) {
			field.addIntField(23, contractOrder.coveredFlag);
		}
		field.addIntField(24, contractOrder.openCloseFlag);
		field.addStringField(25, contractOrder.entrustPrice);
		field.addStringField(31, contractOrder.keyword);
		field.addStringField(26, contractOrder.activitySwitch);
		field.addIntField(30, contractOrder.entrustWay);
		return field;
	}

	public static RecordTable buildTradeRequest(OrderInfo contractOrder) {
		// Fourteen fields, each taken from the OrderInfo. coveredFlag at 23 is always present
		// here, unlike in buildPositionRequest.
		RecordTable field = new RecordTable();
		field.addStringField(1, contractOrder.fundAccount);
		field.addStringField(2, contractOrder.tradePassword);
		field.addStringField(5, contractOrder.shareholderAccount);
		field.addStringField(20, contractOrder.contractCode);
		field.addIntField(7, contractOrder.marketCode);
		field.addIntField(21, contractOrder.buySellType);
		field.addIntField(22, contractOrder.priceType);
		field.addIntField(23, contractOrder.coveredFlag);
		field.addIntField(24, contractOrder.openCloseFlag);
		field.addStringField(25, contractOrder.entrustPrice);
		field.addIntField(28, contractOrder.entrustQuantity);
		field.addStringField(31, contractOrder.action);
		field.addIntField(26, contractOrder.orderType);
		field.addStringField(30, contractOrder.orderStatus);
		return field;
	}

	public static RecordTable buildTaggedHeartbeat(final ContractDetail detail) {
		// Numeric members become text through StringBuilder.append, so their declared type decides
		// the format, and keys 22 and 360 always carry strings.
		final RecordTable t = new RecordTable();
		t.addStringField(190, detail.contractCode);
		t.addStringField(148, detail.contractName);
		t.addStringField(2, detail.underlyingCode);
		t.addStringField(22, new StringBuilder().append(detail.multiplier).toString());
		t.addStringField(360, new StringBuilder().append(detail.priceTick).toString());
		t.addStringField(2092, detail.exchangeCode);
		t.addStringField(2093, detail.tradingDay);
		return t;
	}

	public static RecordTable buildPositionTaggedRequest(ContractOrder orderInfo) {
		// Numeric bean values are turned into strings with String.valueOf, so a marketCode of 1
		// becomes "1". openCloseFlag at 1704 is the only value added as an int.
		final RecordTable field = new RecordTable();
		field.addStringField(148, orderInfo.fundAccount);
		field.addStringField(2, orderInfo.tradePassword);
		field.addStringField(190, orderInfo.shareholderAccount);
		field.addStringField(736, orderInfo.contractCode);
		field.addStringField(22, String.valueOf(orderInfo.marketCode));
		field.addStringField(219, String.valueOf(orderInfo.buySellType));
		field.addIntField(1704, orderInfo.openCloseFlag);
		field.addStringField(1750, String.valueOf(orderInfo.priceType));
		field.addStringField(1751, String.valueOf(orderInfo.coveredFlag));
		field.addStringField(185, String.valueOf(orderInfo.entrustPrice));
		return field;
	}

	/**
	 * This uses a subset of the buildTradeRequest values: priceType, coveredFlag, action, orderType
	 * and orderStatus are left out.
	 */
	public static RecordTable buildTradeLogRequest(OrderInfo contractOrder) {
		RecordTable field = new RecordTable();
		field.addStringField(1, contractOrder.fundAccount);
		field.addStringField(2, contractOrder.tradePassword);
		field.addStringField(5, contractOrder.shareholderAccount);
		field.addStringField(20, contractOrder.contractCode);
		field.addIntField(7, contractOrder.marketCode);
		field.addIntField(21, contractOrder.buySellType);
		field.addIntField(24, contractOrder.openCloseFlag);
		field.addStringField(25, contractOrder.entrustPrice);
		field.addIntField(28, contractOrder.entrustQuantity);

		// The log line shows a fixed mask in place of the trade password and prints the other
		// values as they are.
		DebugLog.logInfo(TAG,
				contractOrder.fundAccount + "交易秘密:"
				+ "******" + "股东账号"
				+ contractOrder.shareholderAccount + "期权合约代码"
				+ contractOrder.contractCode + "交易市场"
				+ contractOrder.marketCode + "买卖类别"
				+ contractOrder.buySellType + "行权类型"
				+ contractOrder.openCloseFlag + "委托价格"
				+ contractOrder.entrustPrice + "委托数量"
				+ contractOrder.entrustQuantity
				);

		return field;
	}

	/**
	 * 用户登录
	 */
	public static RecordTable buildLoginPacket(LoginRequest loginInfo) {
		DebugLog.logDebug(TAG, "phone:"+loginInfo.phone+"version:"+loginInfo.version);
		RecordTable field = new RecordTable();
		DebugLog.logError(TAG, "营业部代码"+loginInfo.branchCode);
		field.addStringField(4, loginInfo.branchCode);
		field.addStringField(20, loginInfo.optAccount);
		field.addStringField(24, loginInfo.optKey);
		field.addStringField(7, loginInfo.oldOptAccount);
		field.addStringField(22, loginInfo.oldOptKey);
		field.addIntField(41, 2);
		field.addStringField(33, loginInfo.phone);
		packInts(1, 1);
		// Key 45 is the int ByteUtils.readInt reads from a fixed four-byte array at offset 0, so
		// it is the same on every call.
		field.addIntField(45, ByteUtils.readInt(new byte[]{1, 1, 5, 0}, 0));
		field.addStringField(46, loginInfo.version);
		// Key 47 gets the same model-colon-release text as key 21 in buildDeviceLoginRequest.
		field.addStringField(47, Build.MODEL+":"+ Build.VERSION.RELEASE);
		field.addStringField(2, loginInfo.password);
		// TextUtils.isEmpty treats null and "" alike, so keys 43, 44, 48 and 127 receive an empty
		// string for either. The other string fields are passed on as read from the bean.
		field.addStringField(43, TextUtils.isEmpty(loginInfo.deviceId)?"":loginInfo.deviceId);
		field.addStringField(44, TextUtils.isEmpty(loginInfo.deviceToken)?"":loginInfo.deviceToken);
		field.addStringField(48, TextUtils.isEmpty(loginInfo.passport)?"":loginInfo.passport);
		field.addStringField(127, TextUtils.isEmpty(loginInfo.pmdExtra)?"":loginInfo.pmdExtra);
		field.addIntField(49, loginInfo.pmdType);
		field.addStringField(54, loginInfo.pmdVersion);
		field.addStringField(55, loginInfo.extText);

		return field;
	}

	/**
	 * h in the high 16 bits, l in the low 16 bits
	 */
	public static int packInts(final int h, final int l) {
		// For example, packInts(1, 1) is 65536 | 1 = 65537. l is not masked, so it must lie in 0
		// to 65535 to keep h intact: packInts(1, -1) is -1. Bits of h above bit 15 are shifted
		// out.
		return h << 16 | l;
	}

	public static RecordTable buildAccountRequest(String mPassport, int mUserType, String mPin, String mOptKey) {
		// Arguments map to keys in a different order than they are declared: passport 1, user type
		// 7, PIN 20, opt key 5.
		RecordTable field = new RecordTable();
		field.addStringField(1, mPassport);
		field.addIntField(7, mUserType);
		field.addStringField(20, mPin);
		field.addStringField(5, mOptKey);
		return field;
	}
			
	public static RecordTable buildSessionExtRequest(CancelRequest cancelInfo) {		
		RecordTable field = new RecordTable();
		field.addStringField(1, cancelInfo.fundAccount);
		field.addStringField(2, cancelInfo.tradePassword);
		field.addStringField(66, cancelInfo.orderNo);
		field.addStringField(67, cancelInfo.contractCode);
		return field;
	}

	public static RecordTable buildTransferRequest(AccountQuery queryRequest)
	{
		RecordTable field = new RecordTable();
		// Branch and client code go to 5 and 20, and the page number and page size go to 7 and 21.
		field.addStringField(1, queryRequest.fundAccount);
		field.addStringField(2, queryRequest.tradePassword);
		field.addStringField(5, queryRequest.branchCode);
		field.addStringField(20, queryRequest.clientCode);
		field.addIntField(7, queryRequest.pageNo);
		field.addIntField(21, queryRequest.pageSize);

		return field;
	}

	public static RecordTable buildPingRequest(MessageRequest recordRequest)
	{
		RecordTable field = new RecordTable();
		field.addStringField(1, recordRequest.fundAccount);
		field.addStringField(2, recordRequest.tradePassword);

		return field;
	}

	public static RecordTable buildSimpleAckRequest(ConfirmRequest confirmInfo) {
		RecordTable field = new RecordTable();
		field.addStringField(1, confirmInfo.fundAccount);
		field.addStringField(2, confirmInfo.tradePassword);
		return field;
	}

	public static RecordTable buildSeatRequest(MarketQuery marketInfo) {
		RecordTable field = new RecordTable();
		// Seven fields: the start and end codes at 5 and 20, market code and page number as ints
		// at 7 and 21, and the keyword at 23.
		field.addStringField(1, marketInfo.fundAccount);
		field.addStringField(2, marketInfo.tradePassword);
		field.addStringField(5, marketInfo.startCode);
		field.addStringField(20, marketInfo.endCode);
		field.addIntField(7, marketInfo.marketCode);
		field.addIntField(21, marketInfo.pageNo);
		field.addStringField(23, marketInfo.keyword);
		return field;
	}


	public static RecordTable buildTradeRequestWithCode(OrderInfo contractOrder, int operationCode, String status) {
		RecordTable field = new RecordTable();
		// operationCode and status come from the arguments rather than the bean. The operation
		// code goes to 6 and the quantity to 33.
		field.addStringField(5, contractOrder.shareholderAccount);
		field.addIntField(7, contractOrder.marketCode);
		field.addIntField(6, operationCode);
		field.addStringField(22, status);
		field.addStringField(1, contractOrder.fundAccount);
		field.addStringField(2, contractOrder.tradePassword);
		field.addStringField(8, contractOrder.contractCode);
		field.addStringField(20, contractOrder.entrustPrice);
		field.addIntField(21, contractOrder.buySellType);
		field.addIntField(33, contractOrder.entrustQuantity);
		return field;
	}

	public static RecordTable buildCodedRequest(AuthBase authInfo, int operationCode) {
		RecordTable field = new RecordTable();
		// Token and session id take keys 1 and 2, the slots the trade builders use for account and
		// password, and the operation code goes to 6.
		field.addStringField(1, authInfo.token);
		field.addStringField(2, authInfo.sessionId);
		field.addIntField(6, operationCode);
		return field;
	}

	public static RecordTable buildTradeRequestAlt(OrderInfo contractOrder, int operationCode, String status) {
		RecordTable field = new RecordTable();
		// Same inputs as buildTradeRequestWithCode but different keys: the quantity moves to 23
		// and the operation code to 24, and key 6 is not used.
		field.addStringField(5, contractOrder.shareholderAccount);
		field.addIntField(7, contractOrder.marketCode);
		field.addStringField(22, status);
		field.addStringField(1, contractOrder.fundAccount);
		field.addStringField(2, contractOrder.tradePassword);
		field.addStringField(8, contractOrder.contractCode);
		field.addStringField(20, contractOrder.entrustPrice);
		field.addIntField(23, contractOrder.entrustQuantity);
		field.addIntField(21, contractOrder.buySellType);
		field.addIntField(24, operationCode);
		return field;
	}

	public static RecordTable buildHoldingRequest(AccountSummary queryInfo) {
		RecordTable field = new RecordTable();
		// Status and response data are added to 31 and 32 unconditionally, unlike
		// buildHoldingRequestConditional, which drops both unless both are set.
		field.addStringField(1, queryInfo.token);
		field.addStringField(2, queryInfo.sessionId);
		field.addStringField(31, queryInfo.status);
		field.addStringField(32, queryInfo.responseData);
		return field;
	}

	/**
	 * offset and pageSize are always added. status and responseData are added only as a pair, so
	 * if either is null, neither appears.
	 */
	public static RecordTable buildHoldingRequestConditional(AccountSummary queryInfo) {
		RecordTable field = new RecordTable();
		field.addStringField(1, queryInfo.fundAccount);
		field.addStringField(2, queryInfo.tradePassword);
		// Offset and page size at 11 and 12 come from the bean, whereas buildInitRequest fixes
		// both keys at 0.
		field.addIntField(11, queryInfo.offset);
		field.addIntField(12, queryInfo.pageSize);
		if (queryInfo.status != null && queryInfo.responseData != null) {
			field.addStringField(31, queryInfo.status);
			field.addStringField(32, queryInfo.responseData);
		}
		return field;
	}

	public static RecordTable buildStockHoldingRequest(TransferInfo info) {
		// Logs the code and market values, which go into keys 8 and 7 below.
		DebugLog.logInfo(TAG, "股票持仓[146,10]--->证券代码:"+info.transferRemark+"市场:"+info.retryCount);
		RecordTable field = new RecordTable();
		field.addStringField(1, info.token);
		field.addStringField(2, info.sessionId);
		field.addStringField(8, info.transferRemark);
		field.addIntField(7, info.retryCount);
		field.addIntField(11, info.requestType);
		field.addIntField(12, info.requestId);
		return field;
	}

	public static RecordTable buildBankRequest(BankDataInfo bankDataInfo) {
		RecordTable field = new RecordTable();
		// The bank name at key 20 is the only field beyond token and session id; the detail and
		// transfer builders extend this layout.
		field.addStringField(1, bankDataInfo.token);
		field.addStringField(2, bankDataInfo.sessionId);
		field.addStringField(20, bankDataInfo.bankName);
		return field;
	}

	public static RecordTable buildBankDetailRequest(BankDataInfo bankDetailInfo) {
		// Adds bank code 13, fund password 22, bank account 14 and bank password 6 to the
		// buildBankRequest layout.
		RecordTable field = new RecordTable();
		field.addStringField(1, bankDetailInfo.token);
		field.addStringField(2, bankDetailInfo.sessionId);
		field.addStringField(20, bankDetailInfo.bankName);
		field.addStringField(13, bankDetailInfo.bankCode);
		field.addStringField(22, bankDetailInfo.fundPassword);
		field.addStringField(14, bankDetailInfo.bankAccount);
		field.addStringField(6, bankDetailInfo.bankPassword);
		return field;
	}

	public static RecordTable buildBankTransferRequest(BankDataInfo bankTransferInfo) {
		RecordTable field = new RecordTable();
		field.addStringField(1, bankTransferInfo.token);
		field.addStringField(2, bankTransferInfo.sessionId);
		field.addStringField(20, bankTransferInfo.bankName);
		field.addStringField(13, bankTransferInfo.bankCode);
		field.addStringField(22, bankTransferInfo.fundPassword);
		field.addStringField(14, bankTransferInfo.bankAccount);
		field.addStringField(6, bankTransferInfo.bankPassword);
		// Currency is an int at 33, while the amount stays a string at 34.
		field.addIntField(33, bankTransferInfo.currency);
		field.addStringField(34, bankTransferInfo.amount);
		field.addIntField(21, bankTransferInfo.direction); // 1 银行转入，0 转出到银行
		// The log tag is fixed text. The line shows token, bank code and bank name, with fixed
		// masks in the three other positions.
		DebugLog.logError("证券银行互转-zjzh:", bankTransferInfo.token+"//"+"******"+"//"+bankTransferInfo.bankCode+"//"+"******"+"//"+bankTransferInfo.bankName+"//"+"******");
		return field;
	}

	public static RecordTable buildBankQueryRequest(BankDataInfo bankQueryInfo) {
		RecordTable field = new RecordTable();
		field.addStringField(1, bankQueryInfo.token);
		field.addStringField(2, bankQueryInfo.sessionId);
		// Keys 35, 58 and 69 always go out as empty strings; nothing else from the bean is read.
		field.addStringField(35, "");
		field.addStringField(58, "");
		field.addStringField(69, "");
		return field;
	}

	public static RecordTable buildContractRequest(OrderInfo contractInfo) {
		RecordTable field = new RecordTable();
		// Shareholder account and market go to 5 and 7, then extraInfo1 to 10 and extraInfo2 to
		// 21.
		field.addStringField(1, contractInfo.fundAccount);
		field.addStringField(2, contractInfo.tradePassword);
		field.addStringField(5, contractInfo.shareholderAccount);
		field.addIntField(7, contractInfo.marketCode);
		field.addStringField(10, contractInfo.extraInfo1);
		field.addStringField(21, contractInfo.extraInfo2);
		return field;
	}

	/**
	 * 11 and 12 are always 0. loginName and clientIpAddress are added together only when both are
	 * non-null; otherwise neither is added.
	 */
	public static RecordTable buildInitRequest(TradeRequestBase tradeInfo) {
		RecordTable packet = new RecordTable();
		// The account goes to 148, the key the tagged builders use, while the password keeps key
		// 2.
		packet.addStringField(148, tradeInfo.fundAccount);
		packet.addStringField(2, tradeInfo.tradePassword);
		packet.addIntField(11, 0);
		packet.addIntField(12, 0);
		if (tradeInfo.loginName != null && tradeInfo.clientIpAddress != null) {
			packet.addStringField(229, tradeInfo.loginName);
			packet.addStringField(230, tradeInfo.clientIpAddress);
		}
		return packet;
	}

}
