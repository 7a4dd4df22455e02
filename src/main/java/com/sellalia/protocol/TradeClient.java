/*
 * Runs a framed, encrypted request and reply session with a trading server over a SocketChannel.
 * Callers set a Handler, order hosts with sortHosts and call connect; ConnectThread starts an
 * IoThread, opens a channel and starts the key handshake. Each public request method builds a
 * RecordTable, which sendRequest encrypts, frames and queues for IoThread. IoThread writes queued
 * bytes, gathers reads and calls parsePacket for each complete frame; parsePacket checks the
 * session id, decrypts, decompresses and dispatches by port and rate to a handler that stores its
 * output in result, which the loop posts to the Handler. Timers send heartbeats, flag request
 * timeouts and request periodic refreshes, and disconnect cancels them all.
 */
package com.sellalia.protocol;

import android.annotation.SuppressLint;
import android.os.Handler;
import android.os.Message;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.AuthBase;
import com.sellalia.bean.BankDataInfo;
import com.sellalia.bean.LoginRequest;
import com.sellalia.bean.OrderInfo;
import com.sellalia.bean.QuickOrder;
import com.sellalia.bean.TransferInfo;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;

import java.io.ByteArrayOutputStream;
import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.Arrays;
import java.util.HashMap;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

// ============================================================================
// 交易客户端
// ============================================================================
public class TradeClient {

    private static final String TAG = TradeClient.class.getSimpleName();
    /**
     * Caps both host arrays; sortHosts drops any address past this count.
     */
    private static final int MAX_HOSTS = 10;

    // --- 外部依赖 ---
    private final QlMobileApp app;
    /**
     * Receives every result, error, timeout, refresh and disconnect message; the connect-failure
     * path, the not-connected path of sendRequest and the read-failure path use it without a null
     * check, so it must be set before connect or any request.
     */
    private Handler handler;

    // --- 网络 ---
    private IoThread sendThread;
    private final boolean reserved = false;
    private boolean connecting = false;
    private boolean sending = false;
    /**
     * priorityHosts is the working array sortHosts fills; hosts is the copy ConnectThread hands to
     * ServerConnector together with hostCount.
     */
    private final String[] priorityHosts = new String[MAX_HOSTS];
    private int priorityHostCount = 0;
    private final String[] hosts = new String[MAX_HOSTS];
    private int hostCount = 0;

    // --- 定时器 ---
    private Timer heartbeatTimer;
    /**
     * Each start method replaces its timer rather than reusing it, because a cancelled
     * java.util.Timer cannot schedule again.
     */
    private Timer refreshTimer;
    private Timer requestTimeoutTimer;
    private Timer timeoutTimer;

    // --- 协议状态 ---
    private int sessionId;
    /**
     * sessionId is taken from the first frame's timestamp and every later frame must match it;
     * requestCode is set to the type on each send. closeNetThread zeroes both, so a new connection
     * adopts a new session id.
     */
    private int requestCode;
    /**
     * lastRequestType and requestClosed pair a request with its reply: sendRequest sets the type
     * and clears the flag, parsePacket sets the flag on a matching reply or any bad frame, and the
     * timeout task posts only while the flag is still clear.
     */
    private int lastRequestType = 0;
    private boolean requestClosed = false;

    // --- 类型常量 ---
    private static final int TYPE_HEARTBEAT = 0;
    /**
     * Request types travel in the header's rate byte and choose the reply handler in parsePacket's
     * switch.
     */
    private static final int TYPE_HOLDINGS = 0x0a;
    private static final int TYPE_QUERY = 0x19;
    private static final int TYPE_ENTRUST = 0x1a;
    private static final int TYPE_BATCH = 0x1c;
    private static final int TYPE_HISTORY = 0x02;
    private static final int TYPE_LOGIN = 0x01;
    /**
     * TYPE_RANDKEY has the same value as TYPE_HEARTBEAT, so sendRequest also leaves the refresh
     * countdown alone for the handshake.
     */
    private static final int TYPE_RANDKEY = 0x00;
    private static final int TYPE_CANCEL = 0x1b;
    private static final int TYPE_SMS_CODE = 0x79;
    private static final int TYPE_SMS_AUTH = 0x7a;
    private static final int TYPE_CONFIG = 0x11;

    /**
     * Handler what codes: MSG_DATA and MSG_ERROR carry parsed frames, the other three come from
     * timers and connection loss.
     */
    private static final int MSG_DATA = 100;
    private static final int MSG_ERROR = 102;
    private static final int MSG_TIMEOUT = 107;
    private static final int MSG_REFRESH = 202;
    private static final int MSG_DISCONNECT = 205;

    /**
     * Output of the last parsed frame: a RecordTable, a string or error text. IoThread posts it
     * when hasResult is set.
     */
    private Object result;

    /**
     * msgWhat, hasResult and subType travel with result from parsePacket to IoThread.run.
     * hasResult is cleared before each frame and set only by the error branch or by a handler that
     * completes a reply, so other frames are consumed without a message.
     */
    private int msgWhat;
    private boolean hasResult;
    private int subType;

    // 多包解析状态
    private RecordTable multiPacket;

    // 加密密钥状态
    private final byte[] sessionKey;

    // 配置文件分包缓存
    private ByteArrayOutputStream configStream;

    // 解压
    private final LzwDecoder decompressor;

    /**
     * Written by sendRequest keyed by request type, so a repeated type replaces the earlier entry.
     */
    private final Map<Integer, Integer> pendingRequests;

    /**
     * Only allocates state; nothing connects until connect is called.
     */
    @SuppressLint("UseSparseArrays")
    public TradeClient(QlMobileApp app) {
        this.app = app;
        this.pendingRequests = new HashMap<Integer, Integer>();
        // 16 key bytes plus a trailing zero that every key update writes again.
        this.sessionKey = new byte[17];
        this.decompressor = new LzwDecoder();
    }

    // ====================================================================
    // 服务器地址排序
    // ====================================================================
    public void sortHosts(String[] addresses, int count) {
        priorityHostCount = 0;
        char c;
        for (int i = 0; i < count; i++) {
            String addr = addresses[i];
            if (addr == null || addr.length() < 1)
                continue;
            c = addr.charAt(0);
            if (c < 0x30 || c > 0x39)
                continue;
            if (priorityHostCount < priorityHosts.length) {
                priorityHosts[priorityHostCount] = addr;
                priorityHostCount++;
            }
        }
        for (int i = 0; i < count; i++) {
            String addr = addresses[i];
            if (addr == null || addr.length() < 1)
                continue;
            c = addr.charAt(0);
            if (c >= 0x30 && c <= 0x39)
                continue;
            if (priorityHostCount < priorityHosts.length) {
                priorityHosts[priorityHostCount] = addr;
                priorityHostCount++;
            }
        }
        // Only the sorted entries are copied; slots past hostCount keep whatever an earlier call
        // left there.
        System.arraycopy(priorityHosts, 0, hosts, 0, priorityHostCount);
        hostCount = priorityHostCount;
    }

    // ====================================================================
    // 连接管理
    // ====================================================================
    public void connect() {
        // Connecting runs off the caller's thread; a failure is reported only through the Handler
        // as MSG_DISCONNECT.
        new ConnectThread().start();
    }

    public void setHandler(Handler h) {
        handler = h;
    }

    /**
     * Stops and drops the IoThread, so isConnected turns false and later requests report a
     * disconnect, then cancels all four timers so no further heartbeat, refresh or timeout is
     * scheduled.
     */
    public synchronized void disconnect() {
        DebugLog.logInfo("trade", "closeConnect!");
        if (sendThread != null) {
            sendThread.closeNetThread();
            sendThread = null;
        }
        if (heartbeatTimer != null)
            heartbeatTimer.cancel();
        if (refreshTimer != null)
            refreshTimer.cancel();
        if (requestTimeoutTimer != null)
            requestTimeoutTimer.cancel();
        if (timeoutTimer != null)
            timeoutTimer.cancel();
    }

    /**
     * sendRequest applies the same test before building a frame.
     */
    public boolean isConnected() {
        return sendThread != null && sendThread.isConnected();
    }

    // ====================================================================
    // 数据包解析 (核心)
    // ====================================================================
    private int parsePacket(byte[] recvBuffer, int recvLen) {
        // A frame is a 16-byte header followed by head.sequence body bytes. Returns the bytes the
        // frame used, 0 when fewer than 16 bytes are buffered or the header parser returns 0, or a
        // negative code for a bad frame; IoThread.run drops the used bytes and calls again.
        int result = 0;
        // Without a full header nothing can be parsed; returning 0 ends the parse loop until more
        // data arrives.
        if (recvLen < 0x10) {
            requestClosed = true;
            DebugLog.logError("trade", "size < MC_FrameHead_LEN");
            return result;
        }
        PacketHeader head = new PacketHeader();
        int srcOff = PacketCodec.parseHeader(recvBuffer, recvLen, head);
        if (srcOff < 0) {
            DebugLog.logError("trade", "CheckData Error!!! ret = " + srcOff);
            requestClosed = true;
            return srcOff;
        }
        if (srcOff == 0) {
            requestClosed = true;
            return result;
        }
        // The first frame after a reset fixes the session id; a frame with any other id returns
        // -10, which makes the run loop disconnect.
        if (sessionId == 0) {
            sessionId = head.timestamp;
        } else if (sessionId != head.timestamp) {
            DebugLog.logError("trade", "SessionID Error!!!");
            requestClosed = true;
            return -10;
        }
        if (head.code > 1 && head.count > 0) {
            DebugLog.logInfo("trade", "Multi-Package!");
        }
        // The body must fit in the bytes after the header, e.g. recvLen 40 allows at most 24.
        int bodyLen = head.sequence;
        if (bodyLen < 0 || bodyLen > recvLen - 16) {
            DebugLog.logError("trade", "head.sequence out of range: " + bodyLen);
            requestClosed = true;
            return -14;
        }
        // status 1 decrypts the body in place, using Crypto.specialKey for port 0x90 with rate
        // 0x14 or 0x15, the same pairs sendRequest frames without transforming, and sessionKey
        // otherwise; status 0 leaves it plain. result then holds the body length the handlers
        // receive.
        if (head.status == 1) {
            byte[] decKey = sessionKey;
            if (head.port == 0x90 && (head.rate == 0x14 || head.rate == 0x15)) {
                decKey = Crypto.specialKey;
            }
            result = Crypto.transform(recvBuffer, 16, bodyLen,
                    recvBuffer, 16, bodyLen, decKey);
            if (result < 0) {
                DebugLog.logError("trade", "Decrypt Error! " + result);
                requestClosed = true;
                return result;
            }
        } else if (head.status == 0) {
            result = bodyLen;
        } else {
            DebugLog.logError("trade", "head.crypt not support...");
            requestClosed = true;
            return -11;
        }
        // level 1 expands the body through the LZW decoder into bodyBuf and result becomes the
        // expanded length; level 0 copies it unchanged after a size check.
        byte[] bodyBuf = new byte[0x1fa4];
        if (head.level == 1) {
            byte[] compData = new byte[bodyLen + 100];
            System.arraycopy(recvBuffer, 16, compData, 0, bodyLen);
            result = decompressor.decompress(compData, bodyLen, bodyBuf, 0x1f40);
            if (result <= 0) {
                DebugLog.logError("trade", "ExpandBuf Error!!!");
                requestClosed = true;
                return -12;
            }
        } else if (head.level == 0) {
            if (bodyLen > bodyBuf.length) {
                DebugLog.logError("trade", "body too large: " + bodyLen);
                requestClosed = true;
                return -14;
            }
            System.arraycopy(recvBuffer, 16, bodyBuf, 0, bodyLen);
        } else {
            DebugLog.logError("trade", "head.zip not support...");
            requestClosed = true;
            return -13;
        }
        // reserved set to 1 marks a server error: the body is text, posted as MSG_ERROR with the
        // frame's rate as arg1. The frame still counts as consumed, except when the text equals
        // one fixed message; then -1 makes the run loop disconnect without posting the error.
        if (head.reserved == 1) {
            DebugLog.logError(TAG, "head.ErrorFlag == 1 -- M: " + (int) head.port + " C: " + (int) head.rate);
            requestClosed = true;
            msgWhat = MSG_ERROR;
            String errMsg = QuoteFormatUtils.bytesToString(bodyBuf, 0, bodyLen);
            this.result = errMsg;
            subType = head.rate;
            DebugLog.logError(TAG, "错误信息：" + errMsg);
            hasResult = true;
            if (errMsg.equals("发送数据失败")) {
                return -1;
            }
            srcOff = bodyLen + 16;
        } else {
            this.result = "";
            msgWhat = MSG_DATA;
            subType = head.rate;
            // A reply of the awaited type stops the pending request timeout from posting.
            if (subType == lastRequestType) {
                requestClosed = true;
            }
            DebugLog.logInfo(TAG, (int) head.port + ";" + (int) head.rate);
            int p = head.port;
            // Port 0 frames are consumed without posting anything.
            if (p == 0) {
                hasResult = false;
            } else if (p == 0x92) {
                // Rates without a case here leave hasResult false and are consumed silently;
                // multi-part rates set hasResult themselves only once the last part arrives.
                switch (head.rate) {
                    case TYPE_RANDKEY: // 0x00
                        handleRandKey(bodyBuf, result);
                        hasResult = true;
                        break;
                    case TYPE_LOGIN: // 0x01
                        onLoginReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case TYPE_HISTORY: // 0x02
                        onHistoryReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case 3:
                    case 4:
                    case 5:
                    case 6:
                    case 7:
                    case TYPE_QUERY: // 0x19
                    case 0xd9:
                    case 0xfd:
                        parseMultiPart(bodyBuf, result, head);
                        break;
                    case TYPE_HOLDINGS: // 0x0a
                        onStockQueryReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case TYPE_CONFIG: // 0x11
                        saveTradeConfig(bodyBuf, result, head);
                        hasResult = true;
                        break;
                    case TYPE_ENTRUST: // 0x1a
                        onEntrustReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case TYPE_CANCEL: // 0x1b
                        onCancelReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case TYPE_BATCH: // 0x1c
                        onBatchReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case 0x28:
                        onConditionReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case 0x29:
                        onConditionDeleteReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case 0x2b:
                        onConditionQueryReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case 0x2c:
                        onConditionModifyReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    default:
                        break;
                }
            } else if (p == 0x96) {
                // Port 0x96 carries only the two SMS replies; other rates on it are consumed
                // silently.
                switch (head.rate) {
                    case TYPE_SMS_CODE: // 0x79
                        onSmsCodeReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    case TYPE_SMS_AUTH: // 0x7a
                        onSmsAuthReply(bodyBuf, result);
                        hasResult = true;
                        break;
                    default:
                        break;
                }
            }
            // E.g. a frame with 20 body bytes returns 36, the header plus body.
            srcOff = bodyLen + 16;
        }
        return srcOff;
    }

    /**
     * Debug output only: one log line per row, each field's string value followed by a comma.
     */
    private void printMessage(RecordTable reply) {
        if (reply != null) {
            DebugLog.logInfo("trade", "print_MDBF");
            for (int row = 0; row < reply.getRowCount(); row++) {
                reply.moveToRow(row);
                StringBuilder print = new StringBuilder();
                for (int i = 0; i < reply.getFieldCount(); i++) {
                    print.append(reply.getString(reply.fields[i].id)).append(", ");
                }
                DebugLog.logDebug("trade", print.toString());
            }
        }
    }

    // ====================================================================
    // 线程方法
    // ====================================================================
    private int queueSendData(byte[] data, int offset, int length) {
        // Returns 0 and queues nothing when no IoThread exists.
        return sendThread != null ? sendThread.addSendData(data, offset, length) : 0;
    }

    /**
     * Runs one connection attempt: replaces the IoThread, opens a channel through ServerConnector
     * over hosts and hostCount, and starts the handshake.
     */
    private class ConnectThread extends Thread {
        public ConnectThread() {
        }

        @Override
        public void run() {
            // A running IoThread is closed first. A new one is then started, and it sleeps
            // 50 ms per pass until a channel is assigned below.
            if (sendThread != null && sendThread.running) {
                sendThread.closeNetThread();
                sendThread.running = false;
                sendThread.resetSendLength();
            }
            sendThread = new IoThread();
            sendThread.running = true;
            sendThread.start();
            // A fresh IoThread has no channel yet, so this branch normally runs; the connector's
            // address is stored on the app before the result is checked.
            if (!isConnected()) {
                ServerConnector connector = new ServerConnector();
                connector.setParams(hosts, hostCount);
                ConnectResult connectResult = new ConnectResult();
                boolean ret = connector.connect(connectResult, 20000);
                app.mConnectAddress.gpAddress = connectResult.address;
                connector.close();
                // On failure the new IoThread is closed through disconnect and the Handler gets
                // MSG_DISCONNECT.
                if (!ret || connectResult.channel == null) {
                    DebugLog.logError(TAG, "Connect Failed!");
                    disconnect();
                    Message msg = handler.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                    handler.sendMessage(msg);
                    return;
                }
                // Assigning the channel is what lets the already running IoThread start writing
                // and reading.
                synchronized (this) {
                    sendThread.channel = connectResult.channel;
                }
            } else {
                DebugLog.logInfo("trade", "run--->IsConnected() = " + isConnected());
            }
            DebugLog.logInfo(TAG, "初始SocketChannel成功");
            try {
                Thread.sleep(0L);
            } catch (InterruptedException e) {
                DebugLog.logError(e.toString());
            }
            // The handshake is sent only after the channel is set, since sendRequest needs a
            // connected IoThread.
            app.mTradegpNet.sendVersion("20090514.01");
        }
    }

    // ====================================================================
    // 心跳
    // ====================================================================
    private void startHeartbeat() {
        // Restarted by every request, so the first heartbeat comes 30 s after the latest request
        // and then every 30 s until the next request or disconnect.
        if (heartbeatTimer != null)
            heartbeatTimer.cancel();
        heartbeatTimer = new Timer();
        heartbeatTimer.schedule(new TimerTask() {
            public void run() {
                sendHeartbeat();
            }
        }, 30000L, 30000L);
    }

    /**
     * A heartbeat is a bare 16-byte header with type 0 and the current session id; it bypasses
     * sendRequest, so it resets no timer and leaves lastRequestType alone.
     */
    private int sendHeartbeat() {
        byte[] buf = new byte[8000];
        int len = PacketCodec.encode((byte) TYPE_HEARTBEAT, (byte) TYPE_HEARTBEAT, (byte) 0x00,
                sessionId, 0, buf, 0, 0x10, (byte) 0x00);
        return sendThread.addSendData(buf, 0, len);
    }

    /**
     * Each request other than heartbeat and login restarts a 3-hour countdown; the task cancels
     * itself on its first run, so MSG_REFRESH is posted once per countdown.
     */
    private int startRefreshTimer() {
        if (refreshTimer != null)
            refreshTimer.cancel();
        refreshTimer = new Timer();
        refreshTimer.schedule(new TimerTask() {
            public void run() {
                cancel();
                if (handler != null) {
                    Message msg = handler.obtainMessage(MSG_REFRESH, 0, 0, 0);
                    handler.sendMessage(msg);
                }
            }
        }, 10800000L, 10800000L);
        return 0;
    }

    /**
     * The task cancels itself, so it checks once, 30 s after the latest request; MSG_TIMEOUT
     * carries lastRequestType as arg1 and is skipped if a reply or a bad frame has set
     * requestClosed.
     */
    private int startRequestTimeout() {
        if (requestTimeoutTimer != null)
            requestTimeoutTimer.cancel();
        requestTimeoutTimer = new Timer();
        requestTimeoutTimer.schedule(new TimerTask() {
            public void run() {
                cancel();
                if (!requestClosed && handler != null) {
                    DebugLog.logError(TAG, "请求超时");
                    Message msg = handler.obtainMessage(MSG_TIMEOUT, lastRequestType, 0, "请求超时！");
                    handler.sendMessage(msg);
                }
            }
        }, 30000L, 30000L);
        return 0;
    }

    // ====================================================================
    // 请求发送
    // ====================================================================
    private int sendRequest(int server, int type, RecordTable reply) {
        // Builds one frame in a 2048-byte buffer: the body is written after a 16-byte header slot,
        // the header is encoded in front, and the frame is queued on IoThread. Returns IoThread's
        // pending byte total, a negative writer or queue code, or -1 after posting MSG_DISCONNECT
        // when not connected.
        if (sendThread != null && sendThread.isConnected()) {
            // Heartbeat and login requests leave the refresh countdown running.
            if (type != TYPE_HEARTBEAT && type != TYPE_LOGIN) {
                startRefreshTimer();
            }
            startHeartbeat();
            lastRequestType = type;
            requestClosed = false;
            startRequestTimeout();
            byte[] sendbuf = new byte[0x800];
            int totalSize = reply.writeTo(0, 1, sendbuf, 0x10, sendbuf.length - 0x10);
            requestCode = type;
            int len;
            // Port 0x90 with rate 0x14 or 0x15 is framed without transforming the body;
            // parsePacket decrypts these replies with Crypto.specialKey.
            if (server == 0x90 && (type == 0x14 || type == 0x15)) {
                DebugLog.logDebug(TAG, "maintype==144 && (subtype==20 || subtype==21)");
                if (totalSize >= 0) {
                    len = PacketCodec.encode(server, type,
                            0, sessionId,
                            requestCode, sendbuf, 0, totalSize + 16, 1);
                } else {
                    len = totalSize;
                }
            } else {
                // Other bodies are transformed in place with sessionKey, and the returned length,
                // not totalSize, sizes the frame.
                if (totalSize >= 0) {
                    len = Crypto.transform(sendbuf, 16, totalSize,
                            sendbuf, 0x10, sendbuf.length - 0x10, sessionKey);
                } else {
                    len = totalSize;
                }
                DebugLog.logDebug(TAG, "AddRequest--->mRequestCode = " + requestCode);
                pendingRequests.put(type, requestCode);
                len = PacketCodec.encodePacketPlain(server, type, 0, sessionId, requestCode, sendbuf, 0, len + 0x10,
                        1);
            }
            len = queueSendData(sendbuf, 0, len);
            return len;
        }
        // The Handler gets the type of the last request sent as arg1.
        DebugLog.logInfo(TAG, "连接断开");
        Message msg = handler.obtainMessage(MSG_DISCONNECT, lastRequestType, 0, "");
        handler.sendMessage(msg);
        return (-1);
    }

    // ====================================================================
    // 协议请求与应答
    // ====================================================================

    // 协议146_0: 握手
    public int sendVersion(String accountName) {
        // Handshake step one: accountName goes in field 20 and 1024 random bytes plus a zero
        // terminator in field 21.
        DebugLog.logInfo(TAG, "开始股票交易连接[146,0]");
        byte[] randomKey = new byte[0x401];
        Crypto.fillRandom(randomKey, 0x400);
        randomKey[0x400] = 0;
        RecordTable reply = new RecordTable();
        reply.addStringField(20, accountName);
        reply.putBytes(21, randomKey);
        // sendRequest encrypts before it returns, so this request is transformed under
        // Crypto.loginKey; sessionKey is re-derived from the random bytes only afterwards, and the
        // two steps must stay in this order.
        System.arraycopy(Crypto.loginKey, 0, sessionKey, 0, 16);
        sessionKey[16] = 0;
        sendRequest(0x92, TYPE_RANDKEY, reply);
        // sessionKey now depends on the local random bytes; handleRandKey derives it again from
        // the server's reply.
        Crypto.deriveKey(randomKey, 0x400, sessionKey, 16);
        sessionKey[16] = 0;
        return 0;
    }

    // 处理RANDKEY响应
    private void handleRandKey(byte[] body, int bodyLen) {
        // Handshake step two: the server's field 21 string feeds Crypto.deriveKey, replacing
        // sessionKey for every later frame, including any frames still waiting in the same receive
        // buffer.
        RecordTable respField = new RecordTable();
        respField.parse(body, 0, bodyLen);
        respField.moveToFirst();
        String randStr = respField.getString(21);
        DebugLog.logInfo("randstr length:" + randStr.length());
        Crypto.deriveKey(randStr.getBytes(), randStr.length(), sessionKey, 16);
        sessionKey[16] = 0;
    }

    // 协议146_1: 登录
    public int requestLogin(LoginRequest req) {
        // Answered through onLoginReply; login does not restart the refresh countdown.
        return sendRequest(0x92, 1, RequestFactory.buildLoginPacket(req));
    }

    /**
     * The login body holds two tables back to back: parse returns the end offset of the first, the
     * account details, and the second, the shareholder list, is parsed from that offset.
     */
    private void onLoginReply(byte[] body, int bodyLen) {
        DebugLog.logInfo("登陆应答", "action");
        RecordTable reply = new RecordTable();
        int offset = reply.parse(body, 0, bodyLen);
        reply.parse(body, 0, bodyLen);
        reply.moveToFirst();
        app.gpAccountInfo.parseDetail(reply);
        printMessage(reply);
        RecordTable resp1 = new RecordTable();
        resp1.parse(body, offset, bodyLen - offset);
        app.gpAccountInfo.parseShareholders(resp1);
        printMessage(reply);
    }

    // 协议146_10: 持仓查询
    public int queryPositions(TransferInfo req) {
        // Answered through onStockQueryReply.
        return sendRequest(0x92, TYPE_HOLDINGS, RequestFactory.buildStockHoldingRequest(req));
    }

    private void onStockQueryReply(byte[] body, int bodyLen) {
        DebugLog.logInfo("查询股票持仓应答", "action");
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        // Posted as the whole table, positioned at its first row.
        this.result = respond;
    }

    // 协议146_2
    public void queryAccount(AuthBase req, int subtype) {
        // Answered through onHistoryReply, which posts the table at its first row.
        sendRequest(0x92, TYPE_HISTORY, RequestFactory.buildCodedRequest(req, subtype));
    }

    private void onHistoryReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        int rows = respond.getRowCount();
        for (int row = 0; row < rows; row++) {
            respond.moveToRow(row);
        }
        respond.moveToFirst();
        this.result = respond;
        DebugLog.logError(TAG, "146_2:" + result);
    }

    // 协议146_26
    public void placeOrder(OrderInfo req, int subtype, String stockCode) {
        // Answered through onEntrustReply.
        sendRequest(0x92, TYPE_ENTRUST, RequestFactory.buildTradeRequestWithCode(req, subtype, stockCode));
    }

    private void onEntrustReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        // The message object is an Integer read from field 23 of the first row, not the table.
        this.result = respond.getInt(23);
        DebugLog.logError(TAG, "146_26:" + result);
    }

    // 协议146_27
    public void sendCancel(OrderInfo req, int subtype, String stockCode) {
        // Answered through onCancelReply, which posts the table at its first row.
        sendRequest(0x92, TYPE_CANCEL, RequestFactory.buildTradeRequestAlt(req, subtype, stockCode));
    }

    private void onCancelReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        this.result = respond;
        DebugLog.logError(TAG, "146_27:" + result);
    }

    // 协议146_X: 子类型由调用方指定
    public void queryByType(AccountSummary req, int subtype) {
        // The reply is posted only if subtype has a case under port 0x92 in parsePacket; 3 to 7
        // and 0x19 arrive through parseMultiPart.
        sendRequest(0x92, subtype, RequestFactory.buildHoldingRequest(req));
    }

    public void sendQuery(int server, int type, AccountSummary req) {
        // server and type go straight into the header; a reply is posted only for a port and rate
        // that parsePacket handles.
        sendRequest(server, type, RequestFactory.buildHoldingRequestConditional(req));
    }

    /**
     * head.code is the part count and head.count the zero-based part index. With 3 parts, index 0
     * starts a table, 1 and 2 merge into it, and only index 2 publishes it and sets hasResult; a
     * single-part reply publishes at once. multiPacket is cleared after publishing so the next
     * reply starts fresh.
     */
    private void parseMultiPart(byte[] body, int bodyLen, PacketHeader head) {
        if (head.code > 1) {
            if (head.count == 0) {
                multiPacket = new RecordTable();
                multiPacket.parse(body, 0, bodyLen);
            } else {
                multiPacket.mergeFromBytes(body, 0, bodyLen);
            }
            if (head.count == head.code - 1) {
                this.result = multiPacket;
                hasResult = true;
                multiPacket = null;
            }
        } else {
            multiPacket = new RecordTable();
            multiPacket.parse(body, 0, bodyLen);
            this.result = multiPacket;
            hasResult = true;
            multiPacket = null;
        }
    }

    // 协议146_28
    public int sendOrder(OrderInfo req) {
        // Answered through onBatchReply, which posts the table at its first row.
        return sendRequest(0x92, TYPE_BATCH, RequestFactory.buildContractRequest(req));
    }

    private void onBatchReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        this.result = respond;
    }

    // 协议150_121 / 146_253: 短信验证码
    public void requestSmsCode(String phone, int type) {
        // Type 0x22 goes to port 0x96 with fixed template fields and is answered through
        // onSmsCodeReply; any other type goes to port 0x92 rate 0xfd, whose reply is assembled by
        // parseMultiPart.
        RecordTable reply = new RecordTable();
        reply.addStringField(20, phone);
        if (type == 0x22) {
            reply.addStringField(25, "def");
            reply.addStringField(22, "5");
            reply.addStringField(21, "xxx[%s]xx");
            reply.addStringField(26, "QLSJ");
            sendRequest(0x96, TYPE_SMS_CODE, reply);
        } else {
            sendRequest(0x92, 0xfd, reply);
        }
    }

    // 协议150_122: 验证码校验
    public void verifySmsCode(String phone, String smscode) {
        // Answered through onSmsAuthReply under port 0x96.
        RecordTable reply = new RecordTable();
        DebugLog.logInfo("phone:" + phone);
        reply.addStringField(25, "def");
        reply.addStringField(20, phone);
        reply.addStringField(21, smscode);
        reply.addStringField(24, "60");
        sendRequest(0x96, TYPE_SMS_AUTH, reply);
    }

    // 协议146_25
    public int requestModifyPwd(QuickOrder req) {
        // 0x19 is TYPE_QUERY, so the reply is assembled by parseMultiPart rather than a dedicated
        // handler.
        return sendRequest(0x92, 0x19, RequestFactory.buildQueryRequest(req));
    }

    // 协议146_40
    public void queryBankList(BankDataInfo req) {
        // Rate 0x28 is answered through onConditionReply.
        sendRequest(0x92, 0x28, RequestFactory.buildBankRequest(req));
    }

    private void onConditionReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        this.result = respond;
        DebugLog.logError(TAG, "146_40:" + result);
    }

    // 协议146_43
    public void queryBankBalance(BankDataInfo req) {
        // Rate 0x2b is answered through onConditionQueryReply.
        sendRequest(0x92, 0x2b, RequestFactory.buildBankDetailRequest(req));
    }

    private void onConditionQueryReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        this.result = respond;
        DebugLog.logError(TAG, "146_40:" + result);
    }

    // 协议146_41
    public void transferFunds(BankDataInfo req) {
        // Rate 0x29 is answered through onConditionDeleteReply.
        sendRequest(0x92, 0x29, RequestFactory.buildBankTransferRequest(req));
    }

    private void onConditionDeleteReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        this.result = respond;
        DebugLog.logError(TAG, "146_40:" + result);
    }

    // 协议146_44
    public void queryTransferRecords(BankDataInfo req) {
        // Rate 0x2c is answered through onConditionModifyReply.
        sendRequest(0x92, 0x2c, RequestFactory.buildBankQueryRequest(req));
    }

    private void onConditionModifyReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        this.result = respond;
        DebugLog.logError(TAG, "146_44:" + result);
    }

    private void onSmsAuthReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        this.result = respond;
        DebugLog.logInfo(TAG, "150_122:" + result);
    }

    /**
     * Posted for port 0x96 rate 0x79 as the table on its first row.
     */
    private void onSmsCodeReply(byte[] body, int bodyLen) {
        RecordTable respond = new RecordTable();
        respond.parse(body, 0, bodyLen);
        respond.moveToFirst();
        this.result = respond;
        DebugLog.logInfo(TAG, "150_121:" + result);
    }

    /**
     * Writes the config file when its last part arrives. Multi-part bodies are appended to
     * configStream, which index 0 creates; e.g. with code 2, index 0 creates and writes, index 1
     * writes and then saves. A single part is saved straight from the body, trimmed to bodyLen.
     */
    private void saveTradeConfig(byte[] body, int bodyLen, PacketHeader head) {
        DebugLog.logError("//获取交易配置信息文件:", "starthead.PackageNum==" + (int) head.code + "head.PackageNo==" + (int) head.count);
        if (head.code > 1) {
            if (head.count == 0) {
                configStream = new ByteArrayOutputStream();
            }
            if (configStream != null) {
                configStream.write(body, 0, bodyLen);
            }
        }
        if (head.count + 1 == head.code) {
            if (head.code == 1) {
                app.saveConfigFile("trade_server.ini", Arrays.copyOf(body, bodyLen));
            } else {
                if (configStream != null) {
                    app.saveConfigFile("trade_server.ini", configStream.toByteArray());
                }
            }
        }
    }

    // ====================================================================
    // 发送/接收线程
    // ====================================================================
    public class IoThread extends Thread {

        /**
         * running is cleared by closeNetThread to end the loop; channel stays null until
         * ConnectThread sets it, and the loop idles until then.
         */
        private boolean running = true;
        private SocketChannel channel;
        /**
         * sendBuffer collects frames queued from any thread until the loop writes them; its 8100
         * bytes match nioBuffer, so a full queue fits in one copy.
         */
        private final byte[] sendBuffer = new byte[0x1fa4];
        private int sendLength = 0;
        /**
         * recvBuffer keeps unparsed bytes across reads and is twice nioBuffer's size, so a partial
         * frame can wait for the rest.
         */
        private final byte[] recvBuffer = new byte[0x3f48];
        private int recvLength = 0;
        private long lastSendTime = System.currentTimeMillis();
        private long lastRecvTime = System.currentTimeMillis();
        private long idleSince = -1L;
        private final SocketChannel[] channels = new SocketChannel[10];

        private Message message;

        public IoThread() {
        }

        public synchronized boolean isConnected() {
            return channel != null && channel.isConnected();
        }

        /**
         * Also zeroes the client's sessionId and requestCode so the next connection adopts a new
         * session id. Pending send and receive bytes are dropped and the channel closed; once
         * channel is null, a further call only clears running and the ids.
         */
        public synchronized void closeNetThread() {
            DebugLog.logInfo(TAG, "NetSendThread--->closeNetThread");
            running = false;
            sessionId = 0;
            requestCode = 0;
            if (channel != null) {
                lastSendTime = System.currentTimeMillis();
                lastRecvTime = System.currentTimeMillis();
                idleSince = -1L;
                running = false;
                sendLength = 0;
                recvLength = 0;
                ((Buffer) nioBuffer).clear();
                try {
                    channel.close();
                } catch (IOException e) {
                    DebugLog.logError(e.toString());
                }
                channel = null;
            }
        }

        /**
         * Drops queued frames without touching the channel.
         */
        public void resetSendLength() {
            this.sendLength = 0;
        }

        /**
         * Returns -1 and queues nothing if the bytes would overflow sendBuffer, otherwise the
         * total bytes now pending. E.g. 7000 pending plus a 2048-byte frame exceeds 8100 and is
         * refused.
         */
        public int addSendData(byte[] data, int srcOffset, int len) {
            int ret = 0;
            if (this.sendLength + len > this.sendBuffer.length) {
                DebugLog.logError("trade", "addSendData->buffer is not enough!");
                ret = -1;
                return ret;
            }
            synchronized (this) {
                System.arraycopy(data, srcOffset, this.sendBuffer, this.sendLength, len);
                this.sendLength += len;
            }
            ret = this.sendLength;
            return ret;
        }

        @Override
        public void run() {
            // Each pass writes all queued bytes, then reads once and parses every complete frame
            // in recvBuffer. It sleeps 50 ms when nothing was sent and nothing read, or while no
            // channel is set. Write, read and parse failures close the connection, post
            // MSG_DISCONNECT and end the thread.
            int readsize;
            while (running) {
                boolean sleep = false;
                if (channel != null) {
                    // 发送数据
                    if (sendLength > 0) {
                        synchronized (this) {
                            ((Buffer) nioBuffer).clear();
                            nioBuffer.put(sendBuffer, 0, sendLength);
                            ((Buffer) nioBuffer).flip();
                            // Copy, write and reset under one lock, so data queued meanwhile waits for the next pass.
                            try {
                                channel.write(nioBuffer);
                            } catch (Exception e) {
                                DebugLog.logError(e.toString());
                                DebugLog.logError(TAG, "send data IOException...");
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                            sendLength = 0;
                            sleep = false;
                        }
                    } else {
                        sleep = true;
                    }
                    // 接收数据
                    try {
                        readsize = 0;
                        synchronized (this) {
                            ((Buffer) nioBuffer).clear();
                            try {
                                readsize = channel.read(nioBuffer);
                            } catch (Exception e) {
                                DebugLog.logError(e.toString());
                                closeNetThread();
                                Message msg = handler.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                                handler.sendMessage(msg);
                                return;
                            }
                            ((Buffer) nioBuffer).flip();
                        }
                        // End of stream closes the connection and ends the thread.
                        if (readsize < 0) {
                            DebugLog.logError(TAG, "readsize:" + readsize);
                            closeNetThread();
                            if (handler != null) {
                                Message msg = handler.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                                handler.sendMessage(msg);
                            }
                            return;
                        }
                        // Data arrived: it is appended after any partial frame already held, and
                        // input that would overflow recvBuffer drops the connection.
                        if (readsize > 0) {
                            idleSince = -1L;
                            sleep = false;
                            if ((recvLength + readsize) > recvBuffer.length) {
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                            nioBuffer.get(recvBuffer, recvLength, readsize);
                            recvLength += readsize;
                            boolean hasError = false;
                            // Each positive return is posted if it produced a result, then the
                            // used bytes are shifted out. E.g. 50 buffered bytes and a 36-byte
                            // frame leave 14 bytes moved to the front for the next call; a 0
                            // return leaves them for the next read.
                            while (running) {
                                hasResult = false;
                                int ret = parsePacket(recvBuffer, recvLength);
                                if (ret < 0) {
                                    hasError = true;
                                    DebugLog.logError(TAG, "解析数据错误");
                                    break;
                                }
                                if (ret <= 0)
                                    break;
                                if (hasResult && handler != null) {
                                    message = handler.obtainMessage(msgWhat, subType, 0, result);
                                    handler.sendMessage(message);
                                }
                                if (hasResult) DebugLog.logDebug(TAG, "run: empty body");
                                int remaining = recvLength - ret;
                                if (remaining > 0) {
                                    System.arraycopy(recvBuffer, ret, recvBuffer, 0, remaining);
                                    recvLength = remaining;
                                } else {
                                    recvLength = 0;
                                    break;
                                }
                            }
                            // A negative parse result means the stream can no longer be framed, so
                            // the connection is dropped.
                            if (hasError) {
                                DebugLog.logError(TAG, "网络连接断开");
                                closeNetThread();
                                if (handler != null) {
                                    Message msg = handler.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                                    handler.sendMessage(msg);
                                }
                                return;
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logError(e.toString());
                        DebugLog.logError(TAG, "recieve: " + e.getMessage());
                        closeNetThread();
                        if (handler != null) {
                            Message msg = handler.obtainMessage(MSG_DISCONNECT, 0, 0, 0);
                            handler.sendMessage(msg);
                        }
                    }
                } else {
                    sleep = true;
                }
                if (sleep) {
                    try {
                        Thread.sleep(50L);
                    } catch (InterruptedException e) {
                    }
                }
            }
        }
    }

    /**
     * Direct buffer shared by sending and receiving; the run loop and closeNetThread touch it only
     * while holding the IoThread lock.
     */
    private final ByteBuffer nioBuffer = ByteBuffer.allocateDirect(8100);
}
