/*
 * Runs one client session with a trade server. Public request methods build RecordTable bodies,
 * mostly through RequestFactory, and the private send paths encrypt them with cipherKey, put a
 * 16-byte header carrying sessionId and the main and sub type in front, and queue the bytes in
 * NetThread. NetThread's loop writes that queue, reads into its receive buffer and calls
 * handleResponse once per frame; handleResponse checks, decrypts and decompresses the frame and
 * dispatches on the header's port and rate to handlers that leave their output in result and set
 * hasResult. The loop then delivers result to the Android Handler and to EventBus together with
 * responseCode, subType and mainType. Calls are expected in this order: sortAddresses, connect
 * (which opens the channel and sends the version handshake that seeds cipherKey), sendLogin, then
 * other requests; each request arms a reply timeout and an idle timer, and failures end in
 * disconnect or a 204 notification.
 */
package com.sellalia.protocol;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.sellalia.activity.GroupDepositActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.AccountQuery;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.BankDataInfo;
import com.sellalia.bean.CancelRequest;
import com.sellalia.bean.CombinationType;
import com.sellalia.bean.ConfirmRequest;
import com.sellalia.bean.ContractDetail;
import com.sellalia.bean.ContractOrder;
import com.sellalia.bean.DetailRequest;
import com.sellalia.bean.GroupDepositBean;
import com.sellalia.bean.LoginRequest;
import com.sellalia.bean.MarketQuery;
import com.sellalia.bean.MessageRequest;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.QueryRequest;
import com.sellalia.bean.QuickOrder;
import com.sellalia.bean.RangePair;
import com.sellalia.bean.ReportRequest;
import com.sellalia.bean.SecurityAccountInfo;
import com.sellalia.bean.SimpleCode;
import com.sellalia.bean.StatusInfo;
import com.sellalia.bean.StatusRequest;
import com.sellalia.bean.StockBlockInfo;
import com.sellalia.bean.TradeRequestBase;
import com.sellalia.event.TradeEvent;
import com.sellalia.fragment.CombinationFragment;
import com.sellalia.fragment.StockFields;
import com.sellalia.login.ReLoginForQq;
import com.sellalia.utils.QuoteFormatUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.StringUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

import org.greenrobot.eventbus.EventBus;

public class TradeSocketClient {
    
    private static final String TAG = TradeSocketClient.class.getSimpleName();
    
    /**
     * Session id taken from the timestamp field of the first accepted response header and stamped
     * into every outgoing header; 0 means none has been fixed yet, and closeChannel resets it to 0
     * so the next connection can adopt a new one.
     */
    private int sessionId;
    /**
     * Set to the sub type of each request just before framing, so it always equals that request's
     * subtype; closeChannel resets it to 0.
     */
    private int requestCode;
    /**
     * The I/O thread of the current connection; ConnectThread replaces it, and disconnect sets it
     * to null after closing its channel.
     */
    private NetThread netThread;
    /**
     * Filled only by the encrypted send paths, keyed by subtype; because requestCode is assigned
     * subType just before the put, each entry maps a subtype to itself.
     */
    private final Map<Integer, Integer> requestCodes;
    /**
     * Sixteen key bytes plus a zero at index 16 that every writer restores. sendVersion seeds it
     * from Crypto.loginKey, derives it again right after queuing the version packet, and
     * handleLoginReply derives it once more from the server's reply.
     */
    private final byte[] cipherKey;
    /**
     * Used by handleResponse only for frames whose header level is 1.
     */
    private final LzwDecoder decompressor;
    /**
     * Direct buffer shared by the send and receive steps of NetThread and cleared before each use,
     * so one read or write moves at most 9100 bytes.
     */
    private final ByteBuffer ioBuffer;
    
    /**
     * Milliseconds passed to ServerConnector.connect in ConnectThread.
     */
    private static final int CONNECT_TIMEOUT = 20000;
    
    /**
     * Rate of the last decoded response header; sent as arg1 of handler messages and stored in
     * TradeEvent.
     */
    private int subType;
    /**
     * Port of the last decoded response header; sent as arg2 of handler messages.
     */
    private int mainType;
    /**
     * Receives what = responseCode for results, 106 for a request timeout, 202 for idle expiry and
     * 204 for a lost or failed connection; every use checks it for null first.
     */
    private Handler handler;
    /**
     * 100 for a normal frame and 102 when the server set the error flag; used as the message code
     * when a result is delivered.
     */
    private int responseCode;
    /**
     * Output of the last frame: a RecordTable, an error String, a list of CombinationType, a
     * SimpleCode or a RangePair depending on the handler. handleResponse resets it to an empty
     * string on normal frames.
     */
    private Object result;
    /**
     * Cleared by NetThread before each handleResponse call and set by the code paths that finish a
     * result; a frame is delivered to the handler and EventBus only when it is true.
     */
    private boolean hasResult;
    /**
     * Table built up by handleMultiPacket across the frames of one multi-part reply; set back to
     * null once the last part is delivered.
     */
    private RecordTable pendingPacket;
    /**
     * Collects the parts of a multi-part configuration reply until saveTradeConfig writes them
     * out.
     */
    private ByteArrayOutputStream configBuffer;
    /**
     * Scratch array for sortAddresses; ten slots, so any addresses past the tenth are dropped.
     */
    private final String[] priorityHosts;
    private int priorityHostCount;
    /**
     * Ordered address list handed to ServerConnector; only the first hostCount entries count.
     */
    private final String[] hostList;
    private int hostCount;
    /**
     * Subtype of the last request sent. A response whose rate equals it sets needReset, which
     * stops the request timeout from reporting a failure.
     */
    private int currentSubType = 0;
    /**
     * False while a request waits for its reply; set by a matching response or by any frame error,
     * and read by the timeout task to decide whether to report 106.
     */
    private boolean needReset = false;
    private final boolean closing;
    /**
     * Created by startHeartbeat; like the other timers it is cancelled only in disconnect. A
     * cancelled Timer cannot be scheduled again, which is why every start method creates a new
     * one.
     */
    private Timer heartbeatTimer;
    private Timer idleTimer;
    private Timer requestTimer;
    private Timer retryTimer;
    /**
     * Counter shared by disconnect and NetThread.closeChannel to limit how often
     * ReLoginForQq.reLogin runs; disconnect wraps it at 5 and closeChannel at 3.
     */
    private int reconnectCount;
    /**
     * Rows built up by handleLargePacket until the table's version equals its row count.
     */
    private RecordTable partialResponse;
    private final QlMobileApp app;
    
    @SuppressLint("UseSparseArrays")
    public TradeSocketClient(QlMobileApp app) {
        // Only allocates state; no connection is made until connect(), and the address list stays
        // empty until sortAddresses runs.
        this.closing = false;
        this.reconnectCount = 0;
        this.partialResponse = null;
        this.app = app;
        this.requestCodes = new HashMap<>();
        this.cipherKey = new byte[17];
        this.decompressor = new LzwDecoder();
        this.ioBuffer = ByteBuffer.allocateDirect(9100);
        this.priorityHosts = new String[10];
        this.priorityHostCount = 0;
        this.hostList = new String[10];
        this.hostCount = 0;
    }
    
    /**
     * 将地址数组中以数字起始的纯ip地址（如 "203.0.113.10"）放在数组的开头，
     * 域名（如 trade.example）放在数组的尾部。
     */
    public void sortAddresses(String[] rawList, int count) {
        // Resetting the count lets a repeated call rebuild the order from scratch instead of
        // appending after earlier entries.
        this.priorityHostCount = 0;
        // First pass keeps entries whose first character is a digit; null and empty entries are
        // skipped in both passes. count must not exceed rawList.length.
        for (int i = 0; i < count; i++) {
            String host = rawList[i];
            if (host != null && host.length() >= 1) {
                char firstChar = host.charAt(0);
                if (firstChar >= '0' && firstChar <= '9' && this.priorityHostCount < this.priorityHosts.length) {
                    this.priorityHosts[this.priorityHostCount++] = host;
                }
            }
        }
        
        for (int i = 0; i < count; i++) {
            String host = rawList[i];
            if (host != null && host.length() >= 1) {
                char firstChar = host.charAt(0);
                if ((firstChar < '0' || firstChar > '9') && this.priorityHostCount < this.priorityHosts.length) {
                    this.priorityHosts[this.priorityHostCount++] = host;
                }
            }
        }
        
        // Entries of hostList past hostCount keep older values, but ConnectThread only reads up to
        // hostCount.
        System.arraycopy(this.priorityHosts, 0, this.hostList, 0, this.priorityHostCount);
        this.hostCount = this.priorityHostCount;
    }
    
    public void connect() {
        // Returns at once; the outcome arrives later as a 204 message and event on failure, or as
        // the reply to the version handshake sent at the end of ConnectThread.
        new ConnectThread().start();
    }
    
    public void setHandler(Handler handler) {
        this.handler = handler;
    }
    
    public synchronized void disconnect() {
        // When a NetThread exists this path advances the counter twice, once here and once inside
        // closeChannel.
        ++this.reconnectCount;
        
        if (this.netThread != null) {
            DebugLog.logInfo(TAG, "closeConnect!");
            // Closing an existing channel marks re-login as finished, which lets the next call
            // through the other branch start reLogin.
            QlMobileApp.getInstance().isReLoginFinish = true;
            this.netThread.closeChannel();
            this.netThread = null;
        } else {
            // With no NetThread the counter restarts and, once the previous re-login has finished,
            // a new one is started.
            this.reconnectCount = 0;
            DebugLog.logInfo(TAG, "closeConnect!--->reLogin");
            QlMobileApp.getInstance().isTradeLogin = false;
            if (QlMobileApp.getInstance().isReLoginFinish) {
                ReLoginForQq.getInstance().reLogin();
            }
        }
        
        // Keeps the counter in 0..4 for this method's own increments.
        if (this.reconnectCount == 5) {
            this.reconnectCount = 0;
        }
        
        // All four timers are stopped so no heartbeat, idle or timeout task runs against a closed
        // session.
        if (this.heartbeatTimer != null) {
            this.heartbeatTimer.cancel();
        }
        
        if (this.idleTimer != null) {
            this.idleTimer.cancel();
        }
        
        if (this.requestTimer != null) {
            this.requestTimer.cancel();
        }
        
        if (this.retryTimer != null) {
            this.retryTimer.cancel();
        }
    }
    
    public boolean isConnected() {
        // True only while the current NetThread has a channel that reports connected; null thread
        // or channel both give false.
        return this.netThread != null && this.netThread.isChannelConnected();
    }
    
    /**
     * Decodes the first frame in recvBuffer. Returns the bytes it consumed (16-byte header plus
     * body) when a frame was handled, 0 when there is nothing to consume yet, and a negative code
     * on a bad frame, which makes NetThread close the connection.
     */
    private int handleResponse(byte[] recvBuffer, int recvLength) {
        PacketHeader head = new PacketHeader();
        int hasPacket = 0;
        // Fewer bytes than a header: 0 keeps the bytes buffered until more arrive. needReset is
        // still set, so a waiting request stops its timeout.
        if (recvLength < 16) {
            this.needReset = true;
            DebugLog.logError("trade", "size < MC_FrameHead_LEN");
            return 0;
        } else {
            // parseHeader fills head; a negative result is a corrupt header and 0 is treated like
            // an incomplete one.
            int ret = PacketCodec.parseHeader(recvBuffer, recvLength, head);
            if (ret < 0) {
                DebugLog.logError("trade", "CheckData Error!!! ret = " + ret);
                this.needReset = true;
                return ret;
            } else if (ret == 0) {
                this.needReset = true;
                return 0;
            } else if (this.sessionId != 0 && this.sessionId != head.timestamp) {
                DebugLog.logError("trade", "SessionID Error!!!");
                this.needReset = true;
                return -10;
            } else {
                this.sessionId = head.timestamp;
                if (head.code > 1 && head.count > 0) {
                    DebugLog.logInfo("trade", "Multi-Package!");
                }
                
                // The header's sequence field carries the body length.
                int dataLen = head.sequence;
                // The body must lie inside the bytes received so far and fit the 9100-byte work
                // buffers. For example with recvLength 116 a body length of 100 passes and 101
                // returns -14.
                if (dataLen < 0 || dataLen > recvLength - 16 || dataLen > 9100) {
                    DebugLog.logError("trade", "DataLen Error!!! len = " + dataLen);
                    this.needReset = true;
                    return -14;
                }
                int datalength;
                // Status 1 means an encrypted body, 0 a plain one; any other value returns -11.
                if (head.status == 1) {
                    byte[] key = Crypto.specialKey;
                    // Crypto.specialKey is used only when port is 144 and rate is 20 or 21, the
                    // same pair the send side frames without cipherKey. For example 146/1 uses
                    // cipherKey and 144/21 uses specialKey.
                    if (head.port != 144 || head.rate != 20 && head.rate != 21) {
                        key = this.cipherKey;
                    }
                    
                    // Decrypts in place over the body; the return value is the plaintext length,
                    // negative on failure.
                    datalength = Crypto.transform(recvBuffer, 16, dataLen, recvBuffer, 16, (long)dataLen, key);
                    if (datalength < 0) {
                        DebugLog.logError("trade", "Decrypt Error! " + datalength);
                        this.needReset = true;
                        return datalength;
                    }
                } else {
                    if (head.status != 0) {
                        DebugLog.logError("trade", "head.crypt not support...");
                        this.needReset = true;
                        return -11;
                    }
                    
                    datalength = dataLen;
                }
                
                // Output area for the body after decryption and decompression; handlers parse it
                // from index 0.
                byte[] data = new byte[9100];
                int offset;
                // Level 1 means a compressed body and 0 a plain one; any other level returns -13.
                if ((int)head.level == 1) {
                    // The copy gets 100 spare bytes past the body, and the decoder may write at
                    // most 9000 bytes into data.
                    byte[] uzBuf = new byte[dataLen + 100];
                    System.arraycopy(recvBuffer, 16, uzBuf, 0, dataLen);
                    // offset becomes the decompressed length and is what the handlers receive as
                    // the data length.
                    offset = this.decompressor.decompress(uzBuf, dataLen, data, 9000);
                    if (offset <= 0) {
                        DebugLog.logError("trade", "ExpandBuf Error!!!");
                        this.needReset = true;
                        return -12;
                    }
                } else {
                    if ((int)head.level != 0) {
                        DebugLog.logError("trade", "head.zip not support...");
                        this.needReset = true;
                        return -13;
                    }
                    
                    System.arraycopy(recvBuffer, 16, data, 0, dataLen);
                    // For an uncompressed body the handlers get the plaintext length from the
                    // decryption step rather than the raw body length.
                    offset = datalength;
                }
                
                // head.ErrorFlag == 1：服务器返回错误信息
                if ((int)head.reserved == 1) {
                    // An error frame ends the wait for a reply and delivers its text as result
                    // with responseCode 102.
                    this.needReset = true;
                    this.responseCode = 102;
                    DebugLog.logError(TAG, "head.ErrorFlag == 1 -- M: " + head.port + " C: " + head.rate);
                    String error = QuoteFormatUtils.bytesToString(data, 0, dataLen);
                    this.result = error;
                    this.subType = head.rate;
                    this.mainType = head.port;
                    DebugLog.logError(TAG, "错误信息：" + error);
                    this.hasResult = true;
                    // This one error text returns -1, which NetThread treats as a parse error and
                    // closes the connection; any other error text consumes the frame normally.
                    if (error.equals("发送数据失败")) {
                        hasPacket = -1;
                    } else {
                        hasPacket = dataLen + 16;
                    }
                } else {
                    // result starts as an empty string, so a handler that sets nothing leaves ""
                    // rather than the previous frame's result.
                    this.result = "";
                    this.responseCode = 100;
                    this.subType = head.rate;
                    this.mainType = head.port;
                    // A reply whose rate matches the outstanding request's subtype marks that
                    // request answered.
                    if ((int)this.subType == this.currentSubType) {
                        this.needReset = true;
                    }
                    DebugLog.logInfo(TAG, head.port + ";" + head.rate);
                    
                    // Priority frames route port 16 replies: rate 115 tagged with either of the
                    // two known request codes goes to handleCollection, rate 2 to
                    // handleAccountBase, everything else to handleLargePacket.
                    if (head.priority == 1) {
                        // Unused
                        DebugLog.logError("head.Unused");
                        if (head.port == 16 && head.rate == 115
                            && (head.version == CombinationFragment.queryCode
                                || head.version == GroupDepositActivity.marketRequestCode)) {
                            this.handleCollection(data, offset, head);
                        } else if (head.port == 16 && head.rate == 2) {
                            this.handleAccountBase(data, offset, head);
                        } else {
                            this.handleLargePacket(data, offset, head);
                        }
                    } else {
                        // Ports and rates not listed here consume the frame without producing a
                        // result. Port 0 explicitly delivers nothing.
                        switch (head.port) {
                            case 0:
                                this.hasResult = false;
                                break;
                            case 146:
                                switch (head.rate) {
                                    case 0:
                                        // Handshake reply; after this the session uses the key
                                        // derived from the server's data.
                                        this.handleLoginReply(data, offset);
                                        this.hasResult = true;
                                        break;
                                    case 1:
                                        this.handleAccountInfo(data, offset);
                                        this.hasResult = true;
                                        break;
                                    case 2:
                                        this.handleReply146_2(data, offset);
                                        this.hasResult = true;
                                        break;
                                    case 17:
                                        this.saveTradeConfig(data, offset, head);
                                        this.hasResult = true;
                                        break;
                                    // These table replies may arrive split over several frames;
                                    // handleMultiPacket sets hasResult only when the last part
                                    // arrives.
                                    case 21:
                                    case 22:
                                    case 25:
                                    case 214:
                                    case 215:
                                    case 216:
                                    case 217:
                                    case 218:
                                    case 221:
                                    case 222:
                                    case 224:
                                    case 225:
                                    case 226:
                                    case 228:
                                    case 231:
                                    case 232:
                                    case 236:
                                    case 237:
                                    case 238:
                                    case 239:
                                    case 240:
                                    case 245:
                                    case 252:
                                    case 253:
                                        this.handleMultiPacket(data, offset, head);
                                        break;
                                    case 40:
                                        this.handleReply146_40(data, offset);
                                        this.hasResult = true;
                                        break;
                                    case 41:
                                        this.handleReply146_41(data, offset);
                                        this.hasResult = true;
                                        break;
                                    case 43:
                                        this.handleReply146_43(data, offset);
                                        this.hasResult = true;
                                        break;
                                    case 44:
                                        this.handleReply146_44(data, offset);
                                        this.hasResult = true;
                                        break;
                                    case 213:
                                        // handleOrderResult sets hasResult itself.
                                        this.handleOrderResult(data, offset);
                                        break;
                                    case 212:
                                        // Header version 21 or 22 marks a reply that carries a
                                        // single code, passed on as the market; any other version
                                        // is handled as a table.
                                        if (head.version != 21 && head.version != 22) {
                                            this.handleMultiPacket(data, offset, head);
                                        } else {
                                            this.handleOrderDetail(data, offset, (byte)head.version, head);
                                        }
                                        break;
                                    case 254:
                                        this.handleReply146_254(data, offset);
                                        this.hasResult = true;
                                        break;
                                }
                                break;
                            case 150:
                                switch (head.rate) {
                                    case 121:
                                        this.handleReply150_121(data, offset);
                                        this.hasResult = true;
                                        break;
                                    case 122:
                                        this.handleReply150_122(data, offset);
                                        this.hasResult = true;
                                        break;
                                }
                                break;
                        }
                    }
                    
                    // Tells NetThread how many bytes to drop from the front of its receive buffer.
                    hasPacket = dataLen + 16;
                }
                
                return hasPacket;
            }
        }
    }
    
    /**
     * Logs every row as the values of all its fields, read by field id in field order.
     */
    private void printMdbf(RecordTable resp) {
        if (resp != null) {
            DebugLog.logInfo("trade", "print_MDBF");
            
            int i;
            for (i = 0; i < resp.getRowCount(); ++i) {
                resp.moveToRow(i);
                StringBuilder result = new StringBuilder();
                
                // 遍历fields
                for (int j = 0; j < resp.getFieldCount(); ++j) {
                    result.append(resp.getString(resp.fields[j].id)).append(", ");
                }
                DebugLog.logDebug("trade", result.toString());
            }
        }
    }
    
    private int sendData(byte[] sendBuffer, int sendLength, int sendSize) {
        // Returns 0 when there is no connected channel; otherwise the new total queued length, or
        // -1 when the 9100-byte send queue would overflow. Bytes leave only on NetThread's next
        // loop pass.
        return this.netThread != null && this.netThread.isChannelConnected() ? this.netThread
            .addSendData(sendBuffer, sendLength, sendSize) : 0;
    }
    
    public void startHeartbeat() {
        // First send after ten seconds, then every ten seconds until disconnect cancels the timer.
        this.heartbeatTimer = new Timer();
        this.heartbeatTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                TradeSocketClient.this.sendHeartbeat();
            }
        }, 10000L, 10000L);
    }
    
    /**
     * 发送心跳--mainType:146，subType:217。
     */
    private int sendHeartbeat() {
        // Nothing is sent until the app reports a trade login, so the timer may fire harmlessly
        // before login.
        int ret = 0;
        if (this.app.isTradeLogin) {
            try {
                RecordTable request = new RecordTable();
                // The body carries the fund account in field 1 and the trade password in field 2.
                request.addStringField(1, this.app.qqAccountInfo.basicInfo.fundAccount);
                request.addStringField(2, this.app.qqAccountInfo.basicInfo.tradePassword);
                
                byte[] sendBuffer = new byte[2048];
                // Row 0 is written after 16 bytes left free for the header, with the rest of the
                // 2048-byte buffer as its limit.
                int frameLen = request.writeTo(0, 1, sendBuffer, 16, sendBuffer.length - 16);
                int datalength;
                // A negative write result is passed on unencrypted; otherwise the body is
                // encrypted in place with cipherKey.
                datalength = frameLen >= 0 ? Crypto.transform(sendBuffer, 16, frameLen, sendBuffer, 16,
                    (long) (sendBuffer.length - 16), this.cipherKey) : frameLen;
                // Frames 146/217 with request code 217; the result is the total packet length
                // including the header.
                int packetLen = PacketCodec
                    .encodePacketPlain(146, 217, 1, this.sessionId, 217, sendBuffer, 0, datalength + 16, 1);
                DebugLog.logInfo(TAG, "SendHeartRequest-->MainType: 146 ChildType:217");
                DebugLog.logDebug(TAG, "SendTradeHeartRequest: 正在发送心跳");
                // Queued directly rather than through sendRequest, so a heartbeat does not change
                // currentSubType or needReset and does not restart the timeout or idle timers. Its
                // reply arrives as 146/217 and is delivered like any other table reply.
                ret = this.netThread.addSendData(sendBuffer, 0, packetLen);
            } catch (Exception e) {
                DebugLog.logError(TAG, e.toString());
                ret = 0;
            }
        }
        
        return ret;
    }
    
    private int startIdleTimer() {
        // Each request restarts the countdown, so 202 reports three hours (10,800,000 ms) without
        // a request other than subtypes 0 and 1.
        if (this.idleTimer != null) {
            this.idleTimer.cancel();
        }
        
        this.idleTimer = new Timer();
        this.idleTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                // The task cancels itself, so it fires at most once per restart.
                this.cancel();
                if (TradeSocketClient.this.handler != null) {
                    Message msg = TradeSocketClient.this.handler.obtainMessage(202, 0, 0, 0);
                    TradeSocketClient.this.handler.sendMessage(msg);
                }
                
            }
        }, 10800000L, 10800000L);
        return 0;
    }
    
    private int startRequestTimeout() {
        // Replaces any earlier timeout, so only the newest request is watched.
        if (this.requestTimer != null) {
            this.requestTimer.cancel();
        }
        
        this.requestTimer = new Timer();
        // After 30 seconds the task checks whether a reply or frame error has set needReset since
        // the request was sent.
        this.requestTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                this.cancel();
                // If nothing arrived, the handler gets 106 with the pending subtype and the
                // session is torn down. disconnect runs only when a handler is set, while the
                // event is posted either way.
                if (!TradeSocketClient.this.needReset) {
                    if (TradeSocketClient.this.handler != null) {
                        DebugLog.logError(TradeSocketClient.TAG, "请求超时");
                        Message msg = TradeSocketClient.this.handler.obtainMessage(106,
                            TradeSocketClient.this.currentSubType, 0, "连接服务器失败");
                        TradeSocketClient.this.handler.sendMessage(msg);
                        TradeSocketClient.this.disconnect();
                    }
                    
                    EventBus.getDefault().post(
                        new TradeEvent(1, 106, TradeSocketClient.this.mainType,
                            TradeSocketClient.this.currentSubType, ""));
                }
                
            }
        }, 30000L, 30000L);
        return 0;
    }
    
    /**
     * Frames and queues one request. On a connected channel it records the request for the
     * timeout, serializes row 0, encrypts the body unless the type is 144/20 or 144/21, and frames
     * it with sessionId; otherwise it disconnects and returns -1. Returns whatever sendData
     * reports.
     */
    private int sendRequest(int mainType, int subType, RecordTable request) {
        int ret = 0;
        if (this.netThread != null && this.netThread.isChannelConnected()) {
            // 重置定时连接超时
            if (subType != 0 && subType != 1) {
                this.startIdleTimer();
            }
            
            // The pending subtype is recorded and needReset cleared before the bytes are queued,
            // so the matching reply, which can only come after NetThread writes them, always finds
            // the new state.
            this.currentSubType = subType;
            this.needReset = false;
            this.startRequestTimeout();
            byte[] buffer = new byte[2048];
            // Only the first row of the table is written; sendPacket writes all rows.
            int length = request.writeTo(0, 1, buffer, 16, buffer.length - 16);
            this.requestCode = subType;
            
            // maintype == 144 && (subtype == 20 || subtype == 21)
            int packet_length = length;
            // These two types skip the cipherKey transform and are framed through
            // PacketCodec.encode, matching the receive side's use of Crypto.specialKey for them.
            if (mainType == 144 && (subType == 20 || subType == 21)) {
                DebugLog.logDebug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                
                if (length >= 0) {
                    packet_length = PacketCodec.encode(mainType, subType, 0, this.sessionId, this.requestCode, buffer,
                        0, length + 16, 1);
                }
            } else {
                if (length >= 0) {
                    // Encrypts in place; the resulting length is used for the framed packet.
                    length = Crypto.transform(buffer, 16, length, buffer, 16, (long) (buffer.length - 16), this.cipherKey);
                }
                
                DebugLog.logDebug(TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                this.requestCodes.put(subType, this.requestCode);
                packet_length = PacketCodec.encodePacketPlain(mainType, subType, 0, this.sessionId, this.requestCode, buffer,
                    0, length + 16, 1);
            }
            ret = sendData(buffer, 0, packet_length);
        } else {
            DebugLog.logInfo(TAG, "AddRequest连接断开--->reCount" + this.reconnectCount);
            this.disconnect();
            ret = -1;
        }
        return ret;
    }
    
    /**
     * Same steps as sendRequest, except that param goes into the header where sendRequest passes
     * 0.
     */
    private int sendRequestWithParam(int mainType, int subType, RecordTable body, int param) {
        int ret = 0;
        if (this.netThread != null && this.netThread.isChannelConnected()) {
            // 重置定时连接超时
            if (subType != 0 && subType != 1) {
                this.startIdleTimer();
            }
            
            this.currentSubType = subType;
            this.needReset = false;
            this.startRequestTimeout();
            byte[] buffer = new byte[2048];
            int length = body.writeTo(0, 1, buffer, 16, buffer.length - 16);
            this.requestCode = subType;
            
            // maintype == 144 && (subtype == 20 || subtype == 21)
            int packet_length = length;
            if (mainType == 144 && (subType == 20 || subType == 21)) {
                DebugLog.logDebug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                
                if (length >= 0) {
                    packet_length = PacketCodec.encode(mainType, subType, param, this.sessionId, this.requestCode,
                        buffer, 0, length + 16, 1);
                }
            } else {
                if (length >= 0) {
                    length = Crypto.transform(buffer, 16, length, buffer, 16, (long) (buffer.length - 16), this.cipherKey);
                }
                
                DebugLog.logDebug(TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                this.requestCodes.put(subType, this.requestCode);
                packet_length = PacketCodec.encodePacketPlain(mainType, subType, param, this.sessionId, this.requestCode,
                    buffer, 0, length + 16, 1);
            }
            ret = sendData(buffer, 0, packet_length);
        } else {
            DebugLog.logInfo(TAG, "AddRequest连接断开--->reCount" + this.reconnectCount);
            this.disconnect();
            ret = -1;
        }
        return ret;
    }
    
    /**
     * 发送带附加参数的请求数据包
     *
     * @param mainType 请求的类型
     * @return sendSize
     */
    public int sendPacketWithParam(int mainType, int subType, RecordTable recordTable, int param) {
        // Writes every row of the table and frames encrypted packets with encodePacketAlt instead
        // of encodePacketPlain; param goes into the header as in sendRequestWithParam.
        int ret = 0;
        if (this.netThread != null && this.netThread.isChannelConnected()) {
            if (this.netThread != null && this.netThread.isChannelConnected()) {
                // 重置定时连接超时
                if (subType != 0 && subType != 1) {
                    this.startIdleTimer();
                }
                
                this.currentSubType = subType;
                this.needReset = false;
                this.startRequestTimeout();
                byte[] buffer = new byte[2048];
                // All rows are serialized, unlike sendRequest which writes only row 0.
                int length = recordTable.writeTo(0, recordTable.getRowCount(), buffer, 16, buffer.length - 16);
                this.requestCode = subType;
                
                // maintype == 144 && (subtype == 20 || subtype == 21)
                int packet_length = length;
                if (mainType == 144 && (subType == 20 || subType == 21)) {
                    DebugLog.logDebug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                    
                    if (length >= 0) {
                        packet_length = PacketCodec.encode(mainType, subType, param, this.sessionId,
                            this.requestCode, buffer, 0, length + 16, 1);
                    }
                } else {
                    if (length >= 0) {
                        length = Crypto.transform(buffer, 16, length, buffer, 16, (long) (buffer.length - 16), this.cipherKey);
                    }
                    
                    DebugLog.logDebug(TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                    this.requestCodes.put(subType, this.requestCode);
                    // encodePacketAlt is the framing used for the port 16 requests sent through
                    // this method and sendPacket.
                    packet_length = PacketCodec.encodePacketAlt(mainType, subType, param, this.sessionId, this.requestCode,
                        buffer, 0, length + 16, 1);
                }
                ret = sendData(buffer, 0, packet_length);
            } else {
                DebugLog.logInfo(TAG, "连接断开");
                if (this.handler != null) {
                    Message msg = this.handler.obtainMessage(204, this.currentSubType, 0, "");
                    this.handler.sendMessage(msg);
                }
                ret = -1;
            }
        } else {
            DebugLog.logInfo(TAG, "连接断开");
            this.disconnect();
            ret = -1;
        }
        return ret;
    }
    
    /**
     * 发送请求的数据包
     *
     * @param mainType    请求的类型
     * @return sendSize
     */
    public int sendPacket(int mainType, int subType, RecordTable recordTable) {
        // Same as sendPacketWithParam with a header param of 0; the port 16 requests in this class
        // go through here.
        int ret = 0;
        
        if (this.netThread != null && this.netThread.isChannelConnected()) {
            if (this.netThread != null && this.netThread.isChannelConnected()) {
                // 重置定时连接超时
                if (subType != 0 && subType != 1) {
                    this.startIdleTimer();
                }
                
                this.currentSubType = subType;
                this.needReset = false;
                this.startRequestTimeout();
                byte[] buffer = new byte[2048];
                int length = recordTable.writeTo(0, recordTable.getRowCount(), buffer, 16, buffer.length - 16);
                this.requestCode = subType;
                
                // maintype == 144 && (subtype == 20 || subtype == 21)
                int packet_length = length;
                if (mainType == 144 && (subType == 20 || subType == 21)) {
                    DebugLog.logDebug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                    if (length >= 0) {
                        packet_length = PacketCodec.encode(mainType, subType, 0, this.sessionId, this.requestCode,
                            buffer, 0, length + 16, 1);
                    }
                } else {
                    if (length >= 0) {
                        length = Crypto.transform(buffer, 16, length, buffer, 16, (long) (buffer.length - 16), this.cipherKey);
                    }
                    
                    DebugLog.logDebug(TAG, "AddRequest--->mRequestCode = " + this.requestCode);
                    this.requestCodes.put(subType, this.requestCode);
                    packet_length = PacketCodec.encodePacketAlt(mainType, subType, 0, this.sessionId, this.requestCode,
                        buffer, 0, length + 16, 1);
                }
                ret = sendData(buffer, 0, packet_length);
            } else {
                DebugLog.logInfo(TAG, "连接断开");
                if (this.handler != null) {
                    Message msg = this.handler.obtainMessage(204, this.currentSubType, 0, "");
                    this.handler.sendMessage(msg);
                }
                ret = -1;
            }
        } else {
            DebugLog.logInfo(TAG, "连接断开");
            this.disconnect();
            ret = -1;
        }
        return ret;
    }
    
    /**
     * Starts the handshake as 146/0: field 20 carries the client version and field 21 a block of
     * 1024 random bytes with a zero terminator. Always returns 0.
     */
    public int sendVersion(String clientVersion) {
        DebugLog.logInfo(TAG, "开始期权交易连接[146,0]");
        byte[] randomKey = new byte[1025];
        Crypto.fillRandom(randomKey, 1024);
        randomKey[1024] = 0;
        RecordTable request = new RecordTable();
        request.addStringField(20, clientVersion);
        request.putBytes(21, randomKey);
        // The version packet itself is encrypted with the fixed login key, because sendRequest
        // encrypts at queue time.
        System.arraycopy(Crypto.loginKey, 0, this.cipherKey, 0, 16);
        this.cipherKey[16] = 0;
        this.sendRequest(146, 0, request);
        // The key is replaced right after queuing, so the 146/0 reply and everything after it is
        // decrypted with a key derived from the random block.
        Crypto.deriveKey(randomKey, 1024, this.cipherKey, 16);
        this.cipherKey[16] = 0;
        return 0;
    }
    
    /**
     * Handles the 146/0 reply: derives the session key again from the string in field 21 of the
     * first row. A missing field makes the exception reach NetThread, which closes the connection.
     */
    private void handleLoginReply(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        String tempKey = response.getString(21);
        Crypto.deriveKey(tempKey.getBytes(), tempKey.length(), this.cipherKey, 16);
        this.cipherKey[16] = 0;
    }
    
    public int sendLogin(LoginRequest bean) {
        // Subtype 1 leaves the idle timer alone; the 146/1 reply goes to handleAccountInfo.
        return this.sendRequest(146, 1, RequestFactory.buildLoginPacket(bean));
    }
    
    /**
     * The reply holds two tables back to back: the first fills the account details of
     * app.qqAccountInfo, and the second, starting where the first parse stopped, fills its
     * shareholder list.
     */
    private void handleAccountInfo(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        // parse returns the offset just past the first table, which is where the second table
        // begins.
        int index = response.parse(responseData, 0, responseLength);
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.app.qqAccountInfo.parseDetail(response);
        this.printMdbf(response);
        RecordTable extResponse = new RecordTable();
        extResponse.parse(responseData, index, responseLength - index);
        this.app.qqAccountInfo.parseShareholders(extResponse);
        this.printMdbf(response);
    }
    
    public int sendModifyPwd(QuickOrder request) {
        // The 146/25 reply goes through handleMultiPacket and arrives as a table.
        return this.sendRequest(146, 25, RequestFactory.buildQueryRequest(request));
    }
    
    public int queryContractOrder(ContractOrder request) {
        // The 146/212 reply is a SimpleCode when the header version is 21 or 22, otherwise a
        // table.
        return this.sendRequest(146, 212, RequestFactory.buildPositionRequest(request));
    }
    
    public int queryOpenable(ContractOrder request, int actionType) {
        // actionType travels in the header's param slot rather than in the body.
        return this.sendRequestWithParam(146, 212, RequestFactory.buildPositionRequest(request), actionType);
    }
    
    public int sendOrder(OrderInfo request) {
        // The 146/213 reply's field 29 becomes the delivered result.
        DebugLog.logInfo(TAG, "下单bean--->" + request.toString());
        return this.sendRequest(146, 213, RequestFactory.buildTradeRequest(request));
    }
    
    public void request(int mainType, int subType, ContractDetail request) {
        // The caller chooses both types; only the first row of the built table is sent.
        this.sendRequest(mainType, subType, RequestFactory.buildTaggedHeartbeat(request));
    }
    
    public void request(int mainType, int subType, ContractOrder request,
                                    int actionType) {
        // actionType is placed in the header's param slot.
        this.sendRequestWithParam(mainType, subType, RequestFactory.buildPositionTaggedRequest(request), actionType);
    }
    
    public int sendEntrust(OrderInfo request) {
        // Uses the same 146/213 type as sendOrder with a different body, so its reply is read by
        // handleOrderResult as well.
        return this.sendRequest(146, 213, RequestFactory.buildTradeLogRequest(request));
    }
    
    /**
     * Returns field 29 of the first row as a String and marks the result ready itself, since the
     * dispatch case for 213 does not.
     */
    private void handleOrderResult(byte[] responseData, int responseLength) {
        DebugLog.logError("146_213", "action");
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response.getString(29);
        DebugLog.logError("146_213:" + this.result);
        this.hasResult = true;
    }
    
    /**
     * Returns a SimpleCode whose code text is field 27 of the first row and whose market code is
     * the header version (21 or 22) passed in as mainType.
     */
    private void handleOrderDetail(byte[] responseData, int responseLength, byte mainType,
                                   PacketHeader head) {
        DebugLog.logError("146_212", "action");
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        SimpleCode bean = new SimpleCode();
        bean.codeText = response.getString(27);
        bean.marketCode = mainType;
        this.result = bean;
        this.hasResult = true;
    }
    
    public void requestAccount(TradeRequestBase request) {
        // Uses subtype 217, the same as the heartbeat, so replies to both arrive as 146/217
        // tables.
        this.sendRequest(146, 217, RequestFactory.buildBaseRequest(request));
    }
    
    public void queryBankFund(TradeRequestBase request) {
        // The 146/254 reply is returned as a table by handleReply146_254.
        this.sendRequest(146, 254, RequestFactory.buildSimpleRequest(request));
    }
    
    public void requestPositions(StatusRequest request) {
        // Both 146/218 requests get a table reply through handleMultiPacket.
        this.sendRequest(146, 218, RequestFactory.buildAckRequest(request));
    }
    
    public void queryStockHoldings(AccountSummary request) {
        this.sendRequest(146, 218, RequestFactory.buildHoldingRequest(request));
    }
    
    public void requestQuery(StatusRequest request, int reqeustCode) {
        // The caller supplies the subtype; the reply is only delivered if that rate is handled in
        // handleResponse.
        this.sendRequest(146, reqeustCode, RequestFactory.buildAckRequest(request));
    }
    
    public void requestCancel(DetailRequest request, int reqeustCode) {
        this.sendRequest(146, reqeustCode, RequestFactory.buildOrderRequest(request));
    }
    
    public void sendDetailRequest(DetailRequest request, int mainType, int subCode) {
        this.sendRequest(mainType, subCode, RequestFactory.buildOrderTaggedRequest(request));
    }
    
    /**
     * Subtype 34 sends 150/121 with fixed extra fields; any other value sends 146/253 with only
     * the client name in field 20.
     */
    public void requestSmsCode(String clientName, int subType) {
        RecordTable body = new RecordTable();
        body.addStringField(20, clientName);
        if (subType == 34) {
            body.addStringField(25, "def");
            body.addStringField(22, "5");
            body.addStringField(21, "xxx[%s]xx");
            body.addStringField(26, "QLSJ");
            this.sendRequest(150, 121, body);
        } else {
            this.sendRequest(146, 253, body);
        }
    }
    
    /**
     * Sent as 150/122; the reply comes back as a table from handleReply150_122.
     */
    public void verifySmsCode(String opt, String smsCode) {
        RecordTable body = new RecordTable();
        DebugLog.logInfo("phone:" + opt);
        body.addStringField(25, "def");
        body.addStringField(20, opt);
        body.addStringField(21, smsCode);
        body.addStringField(24, "60");
        this.sendRequest(150, 122, body);
    }
    
    /**
     * Sent on port 16 subtype 113 with all rows through sendPacket. Field 190 is added only when
     * the client name is not blank.
     */
    public void submitGroupDeposit(GroupDepositBean bean) {
        RecordTable body = new RecordTable();
        body.addStringField(148, bean.fundAccount);
        body.addStringField(2, bean.password);
        if (!StringUtils.isBlank((CharSequence) bean.clientName)) {
            body.addStringField(190, bean.clientName);
        }
        body.addIntField(22, bean.market);
        body.addStringField(1767, bean.comboCode);
        body.addStringField(1768, bean.comboId);
        body.addIntField(219, bean.type);
        body.addStringField(1769, bean.legCode1);
        body.addIntField(1770, bean.legDirect1);
        body.addStringField(1771, bean.legCode2);
        body.addIntField(1700, bean.legDirect2);
        body.addStringField(360, bean.orderCount);
        this.sendPacket(16, 113, body);
    }
    
    /**
     * Sent on port 16 subtype 114; field 1767 is included only when a combo code is set.
     */
    public void queryStrategyPositions(GroupDepositBean bean) {
        RecordTable body = new RecordTable();
        body.addStringField(148, bean.fundAccount);
        body.addStringField(2, bean.password);
        body.addIntField(22, bean.market);
        if (!StringUtils.isBlank((CharSequence) bean.comboCode)) {
            body.addStringField(1767, bean.comboCode);
        }
        this.sendPacket(16, 114, body);
    }
    
    /**
     * Builds one CombinationType per row, but only when the table's version equals its row count;
     * otherwise hasResult stays false and nothing is delivered.
     */
    private void handleCollection(byte[] response, int packetLen, PacketHeader head) {
        RecordTable record = new RecordTable();
        record.parse(response, 0, packetLen);
        record.moveToFirst();
        int packetCount = record.getVersion();
        int index = record.getRowCount();
        // For example a version of 3 with 3 rows is read; a version of 5 with 3 rows is dropped.
        if (packetCount == index) {
            StockBlockInfo blockInfo = new StockBlockInfo();
            List<CombinationType> combinations = new ArrayList<>();
            blockInfo.blockType = head.version;
            
            for (int i = 0; i < index; ++i) {
                try {
                    record.moveToRow(i);
                    CombinationType combination = new CombinationType();
                    combination.field22 = record.getInt(22);
                    combination.field24 = record.getString(24);
                    combination.field1767 = record.getString(1767);
                    combination.field397 = record.getString(397);
                    combination.field1737 = record.getString(1737);
                    combination.field1738 = record.getString(1738);
                    combination.field1739 = record.getString(1739);
                    combination.field1740 = record.getString(1740);
                    combination.field1741 = record.getString(1741);
                    combination.field1742 = record.getString(1742);
                    combination.field1743 = record.getInt(1743);
                    combination.field1770 = record.getString(1770);
                    combination.field1731 = record.getString(1731);
                    combination.field1727 = record.getString(1727);
                    combination.field1728 = record.getString(1728);
                    combination.field1744 = record.getInt(1744);
                    combination.field1730 = record.getInt(1730);
                    combination.field1700 = record.getString(1700);
                    combination.field1736 = record.getString(1736);
                    combination.field1732 = record.getString(1732);
                    combination.field1733 = record.getString(1733);
                    combination.field1745 = record.getInt(1745);
                    combination.field1735 = record.getInt(1735);
                    combination.field1746 = record.getString(1746);
                    combinations.add(combination);
                } catch (Exception e) {
                    e.printStackTrace();
                    break;
                }
            }
            
            blockInfo.blocks = combinations;
            // The delivered result is the list itself.
            this.result = combinations;
            this.hasResult = true;
        }
    }
    
    /**
     * Returns a RangePair whose start is the header version and whose end is field 187 of the
     * first row, under the same version-equals-row-count check as handleCollection.
     */
    private void handleAccountBase(byte[] response, int packetLen, PacketHeader head) {
        RecordTable record = new RecordTable();
        record.parse(response, 0, packetLen);
        record.moveToFirst();
        int packetCount = record.getVersion();
        int index = record.getRowCount();
        if (packetCount == index) {
            RangePair info = new RangePair();
            info.start = head.version;
            info.end = record.getInt(187);
            this.result = info;
            this.hasResult = true;
        }
    }
    
    /**
     * Parses the first frame and merges later ones until the table's version equals its merged row
     * count, then delivers the table and starts fresh.
     */
    private void handleLargePacket(byte[] response, int packetLen, PacketHeader head) {
        if (this.partialResponse == null) {
            this.partialResponse = new RecordTable();
            this.partialResponse.parse(response, 0, packetLen);
        } else {
            this.partialResponse.mergeFromBytes(response, 0, packetLen);
        }
        
        this.partialResponse.moveToFirst();
        int versionCode = this.partialResponse.getVersion();
        int rowCount = this.partialResponse.getRowCount();
        // For example a version of 30: a first frame of 20 rows waits, and a second frame of 10
        // rows makes 30 rows and delivers the table.
        if (versionCode == rowCount) {
            this.result = this.partialResponse;
            this.hasResult = true;
            this.partialResponse = null;
        }
    }
    
    
    /**
     * Header code is the total number of parts and count the zero-based part index. With code 3,
     * part 0 creates the table, part 1 merges and part 2 merges and delivers it.
     */
    private void handleMultiPacket(byte[] responseData, int responseOffset, PacketHeader head) {
        if (head.code > 1) {
            // Parts must arrive in order starting at 0; a later part with no table started throws,
            // and NetThread then closes the connection.
            if (head.count == 0) {
                this.pendingPacket = new RecordTable();
                this.pendingPacket.parse(responseData, 0, responseOffset);
            } else {
                this.pendingPacket.mergeFromBytes(responseData, 0, responseOffset);
            }
            
            if (head.count == head.code - 1) {
                this.result = this.pendingPacket;
                this.hasResult = true;
                this.pendingPacket = null;
            }
        } else {
            // A single-part reply is parsed and delivered at once.
            this.pendingPacket = new RecordTable();
            this.pendingPacket.parse(responseData, 0, responseOffset);
            this.result = this.pendingPacket;
            this.hasResult = true;
            this.pendingPacket = null;
        }
        
        if (this.subType == 212) {
            // Until the last part arrives result is still the empty string from handleResponse, so
            // this log never reads a null.
            DebugLog.logError(TAG, "reponse_order_query: object = " + this.result.toString());
        }
        
    }
    
    public void request(String loginName, int market, String bankId, String bankPwd) {
        // Sent as 146/252, one of the table replies handled by handleMultiPacket.
        this.sendRequest(146, 252, RequestFactory.buildAccountRequest(loginName, market, bankId, bankPwd));
    }
    
    /**
     * Sends port 16 subtype 1 through sendPacket; the market number is sent as a string in field
     * 190.
     */
    public void queryStockInfo(StockFields Fragment) {
        RecordTable body = new RecordTable();
        body.addStringField(148, Fragment.fundAccount);
        body.addStringField(2, Fragment.password);
        body.addStringField(190, String.valueOf(Fragment.market));
        body.addStringField(736, Fragment.holderAccount);
        body.addStringField(737, Fragment.optionCode);
        body.addStringField(22, Fragment.optionName);
        body.addStringField(1758, Fragment.costPrice);
        this.sendPacket(16, 1, body);
    }
    
    public void requestHistoryQuery(CancelRequest bean) {
        // The 146/225 reply arrives as a table through handleMultiPacket; the same holds for the
        // 245, 228, 215, 236, 216, 226, 237, 238, 240, 21, 22, 231 and 232 requests below.
        this.sendRequest(146, 225, RequestFactory.buildSessionExtRequest(bean));
    }
    
    public void query(TradeRequestBase bean) {
        this.sendRequest(146, 245, RequestFactory.buildBaseRequest(bean));
    }
    
    public void send(MessageRequest bean) {
        this.sendRequest(146, 228, RequestFactory.buildPingRequest(bean));
    }
    
    public void send(AccountQuery bean) {
        this.sendRequest(146, 215, RequestFactory.buildTransferRequest(bean));
    }
    
    public void requestLockQuery(ConfirmRequest bean) {
        this.sendRequest(146, 236, RequestFactory.buildSimpleAckRequest(bean));
    }
    
    public void send(MarketQuery bean) {
        this.sendRequest(146, 216, RequestFactory.buildSeatRequest(bean));
    }
    
    public void queryCombinedPositions(TradeRequestBase bean) {
        this.sendRequest(146, 226, RequestFactory.buildBaseRequest(bean));
    }
    
    public void queryCancellable(TradeRequestBase bean) {
        this.sendRequest(146, 237, RequestFactory.buildBaseRequest(bean));
    }
    
    public void queryAssigned(TradeRequestBase bean) {
        this.sendRequest(146, 238, RequestFactory.buildBaseRequest(bean));
    }
    
    public void queryHistory(CancelRequest bean) {
        this.sendRequest(146, 240, RequestFactory.buildSessionRequest(bean));
    }
    
    /**
     * These overloads differ only by bean type and call the private three-argument sendRequest.
     */
    public void sendRequest(QueryRequest bean) {
        this.sendRequest(146, 21, RequestFactory.buildRecordRequest(bean));
    }
    
    public void sendRequest(ReportRequest bean) {
        this.sendRequest(146, 22, RequestFactory.buildQuoteRequest(bean));
    }
    
    public void sendRequest(SecurityAccountInfo bean) {
        this.sendRequest(146, 231, RequestFactory.buildFullOrderRequest(bean));
    }
    
    public void sendRequest232(StatusInfo bean) {
        this.sendRequest(146, 232, RequestFactory.buildSimpleOrderRequest(bean));
    }
    
    /**
     * Returns the whole table positioned at its first row; handleResponse sets hasResult for this
     * case, as it does for the 40, 41, 43, 44, 254, 121 and 122 handlers below.
     */
    private void handleReply146_2(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response;
        DebugLog.logInfo(TAG, "146_2:" + this.result);
    }
    
    public void queryBankList(BankDataInfo bean) {
        // The 146/40 reply is returned as a table by handleReply146_40.
        this.sendRequest(146, 40, RequestFactory.buildBankRequest(bean));
    }
    
    private void handleReply146_40(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response;
        DebugLog.logError(TAG, "146_40:" + this.result);
    }
    
    public void queryBankBalance(BankDataInfo bean) {
        // Sent as 146/43; handleReply146_43 returns the reply table.
        this.sendRequest(146, 43, RequestFactory.buildBankDetailRequest(bean));
    }
    
    private void handleReply146_43(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response;
        DebugLog.logError(TAG, "146_40:" + this.result);
    }
    
    public void transferFunds(BankDataInfo bean) {
        // Sent as 146/41; handleReply146_41 returns the reply table.
        this.sendRequest(146, 41, RequestFactory.buildBankTransferRequest(bean));
    }
    
    private void handleReply146_41(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response;
        DebugLog.logError(TAG, "146_40:" + this.result);
    }
    
    public void queryTransferRecords(BankDataInfo bean) {
        // Sent as 146/44; handleReply146_44 returns the reply table.
        this.sendRequest(146, 44, RequestFactory.buildBankQueryRequest(bean));
    }
    
    private void handleReply146_44(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response;
        DebugLog.logError(TAG, "146_44:" + this.result);
    }
    
    public void sendQuery(int mainType, int subType, TradeRequestBase request) {
        // The caller picks both types; only row 0 of the built table is sent.
        this.sendRequest(mainType, subType, RequestFactory.buildInitRequest(request));
    }
    
    public void sendRequest254(StatusRequest request) {
        // Sends port 16 subtype 8 with the fund account and trade password, all rows, through
        // sendPacket.
        RecordTable body = new RecordTable();
        body.addStringField(148, request.fundAccount);
        body.addStringField(2, request.tradePassword);
        this.sendPacket(16, 8, body);
    }
    
    private void handleReply146_254(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response;
        DebugLog.logError(TAG, "146_254:" + this.result);
    }
    
    private void handleReply150_122(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response;
        DebugLog.logInfo(TAG, "150_122:" + this.result);
    }
    
    private void handleReply150_121(byte[] responseData, int responseLength) {
        RecordTable response = new RecordTable();
        response.parse(responseData, 0, responseLength);
        response.moveToFirst();
        this.result = response;
        DebugLog.logInfo(TAG, "150_121:" + this.result);
    }
    
    /**
     * 保存服务器下发的交易配置文件 trade_server.ini，多包时先拼接再保存。
     *
     * @param response 消息数据
     * @param packetLen 消息长度
     * @param head 包头
     */
    private void saveTradeConfig(byte[] response, int packetLen, PacketHeader head) {
        // For a multi-part reply, part 0 starts a new buffer and each part is appended. The file
        // is written when the last index arrives (count + 1 == code): a single-part reply straight
        // from the data, a multi-part one from the buffer. Parts arriving while no buffer exists
        // are not kept.
        DebugLog.logError("//获取交易配置信息文件:", "starthead.PackageNum==" + head.code + "head.PackageNo==" + head.count);
        if (head.code > 1) {
            if (head.count == 0) {
                this.configBuffer = new ByteArrayOutputStream();
            }
            if (this.configBuffer != null) {
                this.configBuffer.write(response, 0, packetLen);
            }
        }
        if (head.count + 1 == head.code) {
            if (head.code == 1) {
                this.app.saveConfigFile("trade_server.ini", Arrays.copyOf(response, packetLen));
            } else if (this.configBuffer != null) {
                this.app.saveConfigFile("trade_server.ini", this.configBuffer.toByteArray());
            }
        }
    }
    
    /**
     * Builds a fresh NetThread and starts its loop, which waits for a channel, then connects to
     * the sorted addresses and starts the handshake.
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {
        }
        
        @Override
        public void run() {
            // A running earlier thread is stopped and its queued bytes dropped, so nothing from
            // the old session is sent on the new channel.
            if (TradeSocketClient.this.netThread != null && TradeSocketClient.this.netThread.running) {
                TradeSocketClient.this.netThread.closeChannel();
                TradeSocketClient.this.netThread.running = false;
                TradeSocketClient.this.netThread.resetSendBuffer();
            }
            TradeSocketClient.this.netThread = new NetThread();
            TradeSocketClient.this.netThread.running = true;
            // The new loop polls every 50 ms until a channel is assigned below.
            TradeSocketClient.this.netThread.start();
            
            if (!TradeSocketClient.this.isConnected()) {
                ServerConnector connector = new ServerConnector();
                connector.setParams(TradeSocketClient.this.hostList, TradeSocketClient.this.hostCount);
                ConnectResult result = new ConnectResult();
                // 连接ip
                boolean success = connector.connect(result, CONNECT_TIMEOUT);
                TradeSocketClient.this.app.mConnectAddress.qqAddress = result.address;
                connector.close();
                if (success && result.channel != null) {
                    synchronized (this) {
                        TradeSocketClient.this.netThread.channel = result.channel;
                    }
                } else {
                    DebugLog.logError(TAG, "Connect Failed!");
                    // On failure disconnect stops the new NetThread through closeChannel, and
                    // listeners get 204 through both the handler and EventBus.
                    TradeSocketClient.this.disconnect();
                    if (TradeSocketClient.this.handler != null) {
                        Message failMsg = TradeSocketClient.this.handler.obtainMessage(204, 0, 0, 0);
                        TradeSocketClient.this.handler.sendMessage(failMsg);
                    }
                    
                    EventBus.getDefault().post(
                        new TradeEvent(1, 204, TradeSocketClient.this.mainType,
                            TradeSocketClient.this.subType, ""));
                    
                    return;
                }
            } else {
                DebugLog.logInfo("trade", "run--->IsConnected() = " + TradeSocketClient.this.isConnected());
            }
            
            DebugLog.logInfo(TAG, "初始SocketChannel成功");
            
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                DebugLog.logError(e.toString());
            }
            
            // The handshake is sent through the client instance held by the app, which sets
            // cipherKey before any other request.
            TradeSocketClient.this.app.mTradeqqNet.sendVersion("20090514.01");
        }
    }
    
    /**
     * Owns the channel: callers append framed packets to sendBuffer through addSendData, and run()
     * writes them, reads replies into recvBuffer and passes whole frames to handleResponse until
     * running is cleared.
     */
    public class NetThread extends Thread {
        private SocketChannel channel;
        private boolean running = true;
        /**
         * Send queue; addSendData refuses anything that would push it past 9100 bytes.
         */
        private final byte[] sendBuffer = new byte[9100];
        private int sendLength = 0;
        /**
         * Holds received bytes that have not yet formed a complete frame, with room for two full
         * reads.
         */
        private final byte[] recvBuffer = new byte[18200];
        /**
         * Number of bytes in recvBuffer still waiting to be parsed.
         */
        private int recvLength = 0;
        private Message pendingMessage;
        
        public NetThread() {
        }
        
        public synchronized boolean isChannelConnected() {
            return this.channel != null && this.channel.isConnected();
        }
        
        /** Closes the channel and tells the handler and the event bus that the connection is lost (204). */
        private void closeAndNotify() {
            this.closeChannel();
            if (TradeSocketClient.this.handler != null) {
                Message failMsg = TradeSocketClient.this.handler.obtainMessage(204, 0, 0, 0);
                TradeSocketClient.this.handler.sendMessage(failMsg);
            }
            EventBus.getDefault().post(
                new TradeEvent(1, 204, TradeSocketClient.this.mainType,
                    TradeSocketClient.this.subType, ""));
        }

        /**
         * Stops the loop, resets the session id and request code, empties both buffers, closes the
         * channel, then waits 300 ms and marks the app as logged out. The first close after the
         * counter restarts triggers reLogin, and the counter wraps at 3.
         */
        public synchronized void closeChannel() {
            DebugLog.logInfo(TAG, "NetSendThread--->closeNetThread");
            DebugLog.logInfo(TAG, "NetSendThread--->recount:" + reconnectCount);
            this.running = false; // 线程停止
            TradeSocketClient.this.sessionId = 0;
            TradeSocketClient.this.requestCode = 0;
            
            if (this.channel != null) {
                this.running = false;
                this.sendLength = 0;
                this.recvLength = 0;
                ((Buffer) TradeSocketClient.this.ioBuffer).clear();
                
                try {
                    this.channel.close();
                } catch (IOException e1) {
                    DebugLog.logError(e1.toString());
                }
                
                this.channel = null;
            }
            
            try {
                Thread.sleep(300L);
                QlMobileApp.getInstance().isTradeLogin = false;
                
                ++TradeSocketClient.this.reconnectCount;
                if (TradeSocketClient.this.reconnectCount == 1) {
                    ReLoginForQq.getInstance().reLogin();
                }
                
                if (TradeSocketClient.this.reconnectCount == 3) {
                    TradeSocketClient.this.reconnectCount = 0;
                }
            } catch (InterruptedException e) {
                e.printStackTrace();
            }
        }
        
        public void resetSendBuffer() {
            // Drops anything queued but not yet written.
            this.sendLength = 0;
        }
        
        /**
         * Appends one packet to the send queue. Returns the new total, or -1 without queuing when
         * it would not fit: with 9000 bytes queued, a 200-byte packet gives 9200 and is refused.
         */
        public int addSendData(byte[] packetData, int packetOffset, int packetLen) {
            int ret = this.sendLength + packetLen;
            if (ret > this.sendBuffer.length) {
                DebugLog.logError("trade", "addSendData->buffer is not enough!");
                ret = -1;
            } else {
                synchronized (this) {
                    System.arraycopy(packetData, packetOffset, this.sendBuffer, this.sendLength, packetLen);
                    this.sendLength += packetLen;
                }
                ret = this.sendLength;
            }
            
            return ret;
        }
        
        /**
         * Each pass writes the whole send queue, reads once and parses as many complete frames as
         * the receive buffer holds; it sleeps 50 ms when nothing was sent and nothing read.
         */
        @Override
        public void run() {
            while (this.running) {
                boolean needSleep = false;
                if (this.channel != null) {
                    // 发送数据，从发送队列中取出数据并发送。
                    if (this.sendLength > 0) {
                        synchronized (this) {
                            ((Buffer) TradeSocketClient.this.ioBuffer).clear();
                            // The whole queue fits because addSendData caps it at the ioBuffer
                            // size of 9100 bytes.
                            TradeSocketClient.this.ioBuffer.put(this.sendBuffer, 0, this.sendLength);
                            ((Buffer) TradeSocketClient.this.ioBuffer).flip();
                            // Copy, write and reset under one lock, so data queued meanwhile waits for the next pass.
                            try {
                                this.channel.write(TradeSocketClient.this.ioBuffer);
                            } catch (Exception e1) {
                                DebugLog.logError(e1.toString());
                                DebugLog.logError(TAG, "send data IOException...");
                                // A write failure closes the channel, tells listeners with 204 and
                                // ends the loop.
                                this.closeAndNotify();
                                break;
                            }
                            
                            this.sendLength = 0;
                        }
                    } else {
                        needSleep = true;
                    }
                    
                    try {
                        int recvSize;
                        // 接收到服务器发来的数据以后，用handleResponse方法进行解析处理，同时sendMessage给handler。
                        synchronized (this) {
                            ((Buffer) TradeSocketClient.this.ioBuffer).clear();
                            
                            try {
                                // The read fills ioBuffer, which is flipped afterwards so its
                                // bytes can be copied out.
                                recvSize = this.channel.read(TradeSocketClient.this.ioBuffer);
                            } catch (Exception e) {
                                DebugLog.logError(e.toString());
                                this.closeChannel();
                                if (TradeSocketClient.this.handler != null) {
                                    Message failMsg = TradeSocketClient.this.handler.obtainMessage(204, 0, 0, 0);
                                    TradeSocketClient.this.handler.sendMessage(failMsg);
                                }
                                break;
                            }
                            
                            ((Buffer) TradeSocketClient.this.ioBuffer).flip();
                        }
                        
                        // A negative count means the server closed the stream; listeners get 204
                        // and the loop ends.
                        if (recvSize < 0) {
                            DebugLog.logError(TAG, "readsize:" + recvSize);
                            this.closeAndNotify();
                            break;
                        }
                        
                        if (recvSize > 0) {
                            needSleep = false;
                            // Data that would overflow the 18200-byte receive buffer closes the
                            // channel, sends 204 to the handler without an EventBus event, and
                            // ends the thread.
                            if (this.recvLength + recvSize > this.recvBuffer.length) {
                                this.closeChannel();
                                if (TradeSocketClient.this.handler != null) {
                                    Message failMsg = TradeSocketClient.this.handler.obtainMessage(204,
                                        0, 0, 0);
                                    TradeSocketClient.this.handler.sendMessage(failMsg);
                                }
                                
                                return;
                            }
                            
                            TradeSocketClient.this.ioBuffer.get(this.recvBuffer, this.recvLength, recvSize);
                            this.recvLength += recvSize;
                            
                            boolean parseError = false;
                            do {
                                // Stops parsing once a handler path has closed the channel.
                                if (!this.running) {
                                    break;
                                }
                                
                                // Cleared per frame so a frame that produces no result is not
                                // delivered with the previous frame's flag.
                                TradeSocketClient.this.hasResult = false;
                                int hasPacket = TradeSocketClient.this.handleResponse(this.recvBuffer,
                                    this.recvLength);
                                // Any negative code closes the connection below.
                                if (hasPacket < 0) {
                                    DebugLog.logError(TAG, "解析数据错误");
                                    parseError = true;
                                    break;
                                }
                                
                                if (hasPacket > 0) {
                                    if (TradeSocketClient.this.hasResult
                                        && TradeSocketClient.this.handler != null) {
                                        // Message code is responseCode (100 or 102), arg1 the rate
                                        // and arg2 the port of the frame, and obj the result.
                                        this.pendingMessage = TradeSocketClient.this.handler
                                            .obtainMessage(TradeSocketClient.this.responseCode,
                                                TradeSocketClient.this.subType,
                                                TradeSocketClient.this.mainType,
                                                TradeSocketClient.this.result);
                                        TradeSocketClient.this.handler.sendMessage(this.pendingMessage);
                                    }
                                    
                                    if (TradeSocketClient.this.hasResult) {
                                        EventBus.getDefault()
                                            .post(new TradeEvent(1,
                                                TradeSocketClient.this.responseCode,
                                                TradeSocketClient.this.mainType,
                                                TradeSocketClient.this.subType,
                                                TradeSocketClient.this.result));
                                    }
                                    
                                    // Moves the unparsed tail to the front and parses again. For
                                    // example 300 buffered bytes and a 120-byte frame leave 180
                                    // bytes at index 0.
                                    int leftLen = this.recvLength - hasPacket;
                                    if (leftLen > 0) {
                                        System.arraycopy(this.recvBuffer, hasPacket, this.recvBuffer, 0,
                                            leftLen);
                                        this.recvLength = leftLen;
                                        continue;
                                    }
                                    
                                    // The frame used up exactly the buffered bytes.
                                    this.recvLength = 0;
                                }
                                
                                // Reached when handleResponse returned 0 or the buffer was
                                // emptied; the loop then goes back to reading.
                                break;
                            } while (true);
                            
                            // A bad frame ends the session and is reported with 204 through the
                            // handler and EventBus.
                            if (parseError) {
                                DebugLog.logError(TAG, "网络连接断开--->[" + TradeSocketClient.this.mainType
                                    + "," + TradeSocketClient.this.subType + "]");
                                this.closeChannel();
                                if (TradeSocketClient.this.handler != null) {
                                    Message failMsg = TradeSocketClient.this.handler.obtainMessage(204,
                                        0, 0, 0);
                                    TradeSocketClient.this.handler.sendMessage(failMsg);
                                }
                                
                                EventBus.getDefault().post(
                                    new TradeEvent(1, 204, TradeSocketClient.this.mainType,
                                        TradeSocketClient.this.subType, ""));
                                break;
                            }
                        }
                    } catch (Exception e) {
                        // Any exception from parsing or from a handler also ends the session with
                        // 204.
                        DebugLog.logError(e.toString());
                        DebugLog.logError(TAG, "recieve: " + e.getMessage());
                        this.closeAndNotify();
                        break;
                    }
                    
                    if (needSleep) {
                        try {
                            Thread.sleep(50L);
                        } catch (InterruptedException e) {
                        }
                    }
                } else {
                    // No channel yet: ConnectThread assigns it after connecting, or closeChannel
                    // stops the loop.
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }
}
