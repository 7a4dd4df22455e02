/*
 * Runs a client for a framed binary protocol over a SocketChannel. Callers queue request bytes
 * with sendData, which starts a SocketWorker thread when none is running. The worker connects only
 * once bytes are waiting, writes the queued buffer, reads replies into a receive buffer, and calls
 * decodePacket once per complete frame. decodePacket checks the 16-byte header and session id,
 * optionally decrypts and decompresses the body, then dispatches on the main/child type pair to a
 * handler. A handler either finishes a result at once or gathers a multi-package reply until its
 * last package, leaving it in pendingResult with dataReady set, which the worker then posts to the
 * Handler and EventBus.
 */
package com.sellalia.protocol;

import android.annotation.TargetApi;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.ItemGroup;
import com.sellalia.bean.PositionGroup;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.PositionSummary;
import com.sellalia.bean.QuoteRequest;
import com.sellalia.bean.EntryList;
import com.sellalia.bean.QuoteSnapshot;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockPriceBlock;
import com.sellalia.bean.TickRecord;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.TradeRecord;
import com.sellalia.event.TradeEvent;
import com.sellalia.utils.DebugLog;

import java.io.IOException;
import java.nio.Buffer;
import java.nio.ByteBuffer;
import java.nio.channels.SocketChannel;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.apache.http.util.EncodingUtils;
import org.greenrobot.eventbus.EventBus;

public class ProtocolClient {
    private static final String TAG = ProtocolClient.class.getSimpleName();
    private final QlMobileApp app;
    private final LzwDecoder decompressor;
    private String[] params;
    private int paramCount = 0;
    private Handler handler;
    private SocketWorker socketWorker;
    /**
     * Set to 0 together with sessionId when the worker's channel is closed.
     */
    public int sessionFlag;
    /**
     * 0 until the first frame of a connection arrives; decodePacket then adopts the header's
     * timestamp field as the id and sends it in heartbeats.
     */
    public int sessionId;
    public int state;
    /**
     * Set by a handler when a reply is complete and cleared by the worker before each frame; only
     * when it is true does the worker post pendingResult.
     */
    private boolean dataReady;
    private Object pendingResult;
    /**
     * 101 when the current frame's header mode is 2, otherwise 100; used as Message.what and
     * passed into TradeEvent.
     */
    private int responseVersion = 100;
    /**
     * mainType and childType hold the header port and rate of the last frame decoded; the worker
     * sends them with each posted result.
     */
    private int mainType;
    private int childType;
    /**
     * Collects the bytes of every package of a 145-53 reply until the last one is read.
     */
    private final TextRecordBuffer bitReader = new TextRecordBuffer();
    /**
     * Gathers the snapshots of a multi-package 145-14 reply between its first and last package.
     */
    private final List<QuoteSnapshot> menuItems = new ArrayList<>();
    private List<StockInfo> stockList = new ArrayList<>();
    /**
     * Partial result of a 144-6/144-7 reply; it is nulled once delivered so the next reply starts
     * a new table.
     */
    private RecordTable multiPacketData;
    private RecordTable mdbfData;
    /**
     * Open 145-27 replies, keyed by market, code and quantity from their first package, each with
     * a summary that collects positions.
     */
    private HashMap<TradeRecord, PositionSummary> pendingBlocks = new HashMap<>();

    public ProtocolClient(QlMobileApp app) {
        this.app = app;
        this.decompressor = new LzwDecoder();
    }

    /**
     * Copies only the first count entries; a count larger than the array makes System.arraycopy
     * throw. The copy is handed to each ServerConnector the worker creates.
     */
    public void setParams(String[] params, int count) {
        this.paramCount = count;
        this.params = new String[this.paramCount];
        System.arraycopy(params, 0, this.params, 0, this.paramCount);
    }

    /**
     * closeChannel sets running to false, so the worker loop ends; dropping the reference makes
     * the next sendData start a fresh worker.
     */
    public void disconnect() {
        if (this.socketWorker != null) {
            this.socketWorker.closeChannel();
            this.socketWorker = null;
        }
    }

    private boolean isConnected() {
        return this.socketWorker != null && this.socketWorker.isChannelOpen();
    }

    public void setHandler(Handler handler) {
        this.handler = handler;
        if (this.handler == null) {
            DebugLog.logInfo(TAG, "handler is null!");
        }
    }

    public Handler getHandler() {
        return this.handler;
    }

    /**
     * 重新认证: sends [144,6] with the broker code from the ini, as the first certify does.
     */
    public int certify() {
        QuoteRequest qr = new QuoteRequest();
        qr.sortType = this.app.getMIniFile().getInt("login", "qsdm", 0);
        return PacketSender.sendAccount(this, qr);
    }

    /**
     * Returns the bytes consumed (body length plus 16) after a whole frame, 0 when the buffer
     * holds no full frame yet, or a negative code: -10 session mismatch, -11 unknown crypt mode,
     * -12 decompress failure, -13 unknown compression, -14 error flag, -15 bad body length, or any
     * negative from parseHeader or Crypto. The worker drops the connection on any negative value.
     */
    private int decodePacket(byte[] buf, int size) {
        // frame header is 16 bytes
        if (size < 16) {
            DebugLog.logError(TAG, "size < MC_FrameHead_LEN!");
            return 0;
        }
        PacketHeader head = new PacketHeader();
        int ret = PacketCodec.parseHeader(buf, size, head);
        if (ret <= 0) {
            if (ret < 0) {
                DebugLog.logError(TAG, "CheckData Error!!! " + ret);
            }
            return ret;
        }
        // Each connection adopts the id from its first frame, since closeChannel resets sessionId
        // to 0; a later frame carrying another value fails with -10.
        if (this.sessionId == 0) {
            this.sessionId = head.timestamp;
        } else if (this.sessionId != head.timestamp) {
            DebugLog.logError(TAG, "SessionID Error!!! ----" + this.sessionId + " ===== " + head.timestamp);
            return -10;
        }
        int bodyLength = head.sequence;
        if (bodyLength < 0) {
            DebugLog.logError(TAG, "Body length Error!!! " + bodyLength);
            return -15;
        }
        // For example, a header giving a body of 500 with only 300 bytes after it (size 316)
        // returns 0, and the worker keeps the bytes and reads again.
        if (bodyLength > size - 16) {
            // incomplete frame, wait for more data
            return 0;
        }
        this.childType = head.rate;
        this.mainType = head.port;
        DebugLog.logDebug(TAG,"MainType: "+head.port+" ChildType: "+head.rate+"  ErrorFlag:"+head.reserved+"  ErrorCode"+head.length);
        // The types are already stored, but a frame whose reserved field (logged as the error
        // flag) is 1 gets no further parsing and ends the connection.
        if (head.reserved == 1) {
            return -14;
        }
        // Status 1 decrypts the body in place with Crypto.key and takes the returned length as
        // size; status 0 keeps the body as sent.
        if (head.status == 1) {
            ret = Crypto.transform(buf, 16, bodyLength, buf, 16, bodyLength, Crypto.key);
            if (ret < 0) {
                DebugLog.logError(TAG, "Decrypt Error!!! " + ret);
                return ret;
            }
            size = ret;
        } else if (head.status != 0) {
            DebugLog.logError(TAG, "head.crypt not support...");
            return -11;
        } else {
            size = bodyLength;
        }
        // Each frame gets a fresh 9100-byte body buffer; decompression may fill at most 9000 bytes
        // of it, and uncompressed bodies longer than 9100 are rejected with -15.
        byte[] decompressBuffer = new byte[9100];
        int maxSize = decompressBuffer.length;
        if (head.level == 1) {
            // 解压
            byte[] buffer = new byte[bodyLength + 100];
            System.arraycopy(buf, 16, buffer, 0, bodyLength);
            ret = this.decompressor.decompress(buffer, bodyLength, decompressBuffer, maxSize - 100);
            if (ret <= 0) {
                DebugLog.logError(TAG, "ExpandBuf Error!!!");
                return -12;
            }
            size = ret;
        } else if (head.level != 0) {
            DebugLog.logError(TAG, "head.zip not support...");
            return -13;
        } else {
            if (bodyLength > maxSize) {
                DebugLog.logError(TAG, "Body length Error!!! " + bodyLength);
                return -15;
            }
            System.arraycopy(buf, 16, decompressBuffer, 0, bodyLength);
        }
        // Set per frame, so the version posted with a result is that of the frame that completed
        // it.
        if (head.mode == 2) {
            this.responseVersion = 101;
        } else {
            this.responseVersion = 100;
        }
        // Type pairs without a case still count as consumed, but nothing is posted for them
        // because dataReady stays false.
        switch (head.port) {
            case 144:
                switch (head.rate) {
                    case 6://144-6.0
                    case 7://144-7.0
                        handleMdbfPart(decompressBuffer, size, head);
                        break;
                }
                break;
            case 145:
                switch (head.rate) {
                    case 10://145-10.0
                        handleStockDetail(decompressBuffer, size, head);
                        break;
                    case 11://145-11.0
                        handleRankList(decompressBuffer, size, head);
                        break;
                    case 12://145-12.0
                        handleSelfSelect(decompressBuffer, size, head);
                        break;
                    case 14://145-14.0
                        handleMenuItems(decompressBuffer, size, head);
                        break;
                    case 17://145-17.0
                        handleSelfSelectPage(decompressBuffer, size, head);
                        break;
                    case 26://145-26.0
                        handleMenu(decompressBuffer, size);
                        break;
                    case 27://145-27.0
                        handleTimeBlocks(decompressBuffer, size, head);
                        break;
                    case 28://145-28.0
                        handleStockInfos(decompressBuffer, size, head);
                        break;
                    case 29://145-29.0
                        handlePackageInfo(decompressBuffer, size, head);
                        break;
                    case 32://145-32.0
                        handleKLine(decompressBuffer, size, head);
                        break;
                    case 33://145-33.0
                        handleTrendInfos(decompressBuffer, size, head);
                        break;
                    case 36://145-36.0
                        handleQuoteList(decompressBuffer, size, head);
                        break;
                    case 53://145-53.0
                        handleUploadSelf(decompressBuffer, size, head);
                        break;
                    case 110://145-110.0
                        handleMdbf(decompressBuffer, size, head);
                        break;
                    case 111://145-111.0
                        handleMessage(decompressBuffer, size, head);
                        break;
                    case 112://145-112
                        handleBinary(decompressBuffer, size, head);
                        break;
                }
                break;

        }

        // The worker shifts its receive buffer by this count; for a 300-byte body that is 316.
        return bodyLength + 16;
    }

    /**
     * Synchronized so two callers cannot both start a worker. Returns the total queued length, or
     * -1 when the bytes would not fit in the worker's 9100-byte send buffer.
     */
    public synchronized int sendData(byte[] data, int offset, int size) {
        if (this.socketWorker == null || !this.socketWorker.running) {
            this.socketWorker = new SocketWorker();
            this.socketWorker.running = true;
            this.socketWorker.start();
        }
        return this.socketWorker.queueData(data, offset, size);
    }

    /**
     * Queues a header-only 16-byte frame with zero types and the current session id. Passing
     * internal=true refreshes lastSendTime but not lastActiveTime, so heartbeats keep the link
     * alive yet do not delay the 15-minute idle cutoff.
     */
    private int sendHeartbeat() {
        int ret = 0;
        if (this.socketWorker != null) {
            byte[] sendBuf = new byte[9000];
            int sz = PacketCodec.encode((byte) 0, (byte) 0, (byte) 0,
                    this.sessionId, 0, sendBuf, 0,
                    16, (byte) 0);
            ret = this.socketWorker.appendData(sendBuf, 0, sz, true);
        }
        return ret;
    }

    /**
     * Posts what=-100 with the code as arg1. Empty messages are dropped, and so is any message
     * containing the timeout text when the code is 0; since run always passes 0, the worker's
     * timeout message is never posted.
     */
    private void notifyError(int errorCode, String errorMessage) {
        if (this.handler != null) {
            DebugLog.logDebug(TAG,"handler 通知 各页面 进行错误处理");
            if ((errorCode == 0 && errorMessage.contains("请求数据超时")) || TextUtils.isEmpty(errorMessage)) {
                return;
            }
            Message msg = this.handler.obtainMessage(-100, errorCode, 0, errorMessage);
            this.handler.sendMessage(msg);
        }
    }


    /**
     * Consecutive items with the same stock code form one group. The group's last item receives
     * the expiry dates of all its items in codes and is added to the menu. For example, A(d1),
     * A(d2), B(d3) gives the second A item with codes [d1, d2] and B with [d3].
     */
    private void handleMenu(byte[] data, int length) {
        app.mTMenu.quotes.clear();
        List<StockQuoteItem> items = PacketParser.parseMenuItems(data, length);
        // One StockInfo is added per run of a code, so a code that shows up again after another
        // code is listed twice.
        List<StockInfo> stocks = new ArrayList<>();
        String prevStockCode = "";
        List<Integer> dates = new ArrayList<Integer>();
        int i = 0;
        for (StockQuoteItem item : items) {
            if (!TextUtils.equals(prevStockCode, item.stockCode)) {
                StockInfo stock = new StockInfo();
                stock.market = item.marketCode;
                stock.code = item.stockCode;
                stocks.add(stock);
                // A new code closes the group before it; the first item has no group to close.
                if (i != 0) {
                    StockQuoteItem groupLast = items.get(i - 1);
                    groupLast.codes.clear();
                    groupLast.codes.addAll(dates);
                    app.mTMenu.quotes.add(groupLast);
                }
                dates.clear();
                dates.add(item.expiryDate);
            } else {
                dates.add(item.expiryDate);
            }
            // The final item closes the last group, because no following code change would do it.
            // With no items the loop does not run and the menu stays empty.
            if (i == items.size() - 1) {
                StockQuoteItem lastItem = items.get(i);
                lastItem.codes.clear();
                lastItem.codes.addAll(dates);
                app.mTMenu.quotes.add(lastItem);
            }
            prevStockCode = item.stockCode;
            i++;
        }
        if (QlMobileApp.getInstance().getIsDebug()) {
            for (StockQuoteItem item : app.mTMenu.quotes) {
                StringBuilder dateStr = new StringBuilder();
                dateStr.append("股票代码:");
                dateStr.append(item.stockCode);
                dateStr.append("日期：");
                for (Integer Item : item.codes) {
                    dateStr.append(Item);
                    dateStr.append("/");
                }
                DebugLog.logDebug(TAG, dateStr.toString());
            }
        }
        this.dataReady = true;
        // The quote connection is given the same Handler before the 145-36 request is sent for the
        // stocks just collected, so its replies reach the same receiver.
        this.app.mHqNet.setHandler(this.handler);
        List<Integer> fieldIds = new ArrayList<Integer>();
        fieldIds.add(10);
        fieldIds.add(9);
        fieldIds.add(30);
        fieldIds.add(1);
        fieldIds.add(19);
        QuoteRequests.requestCmd36(app.mHqNet, stocks, fieldIds);
    }

    private void handleStockDetail(byte[] data, int length, PacketHeader head) {
        StockInfo stockInfo = PacketParser.parseSingleRecord(data, length);
        // Single-frame reply; the header version field is copied into requestType so the receiver
        // can match it.
        stockInfo.requestType = head.version;
        this.pendingResult = stockInfo;
        this.dataReady = true;
    }

    private void handleBinary(byte[] data, int size, PacketHeader head) {
        RecordTable binaryData = new RecordTable();
        binaryData.parse(data, 0, size);
        this.pendingResult = binaryData;
        this.dataReady = true;
    }

    private void handlePackageInfo(byte[] data, int length, PacketHeader head) {
        PositionGroup packageInfo = PacketParser.parseSummaryPacket(data, length);
        DebugLog.logInfo(TAG,"多包 PackageNo："+head.count+ "PackageNum:"+head.code);
        // In multi-package replies count is the zero-based package index and code the package
        // total, so count == code - 1 marks the last one. Here every package is parsed, but only
        // the last one's parse is delivered.
        if (head.count == head.code - 1) {
            this.pendingResult = packageInfo;
            this.dataReady = true;
        }
    }

    private void handleMenuItems(byte[] data, int size, PacketHeader head) {
        // Package 0 drops anything left from an earlier reply before appending.
        if (head.count == 0) {
            this.menuItems.clear();
        }
        List<QuoteSnapshot> dchqsMgListMulti = PacketParser.parseDetailList(data, size);
        this.menuItems.addAll(dchqsMgListMulti);
        DebugLog.logInfo(TAG,"多包 PackageNo："+head.count+ "PackageNum:"+head.code);
        if (head.count == head.code - 1) {
            StockPriceBlock stockPriceBlock = new StockPriceBlock();
            // The block gets its own copy of the list, so clearing menuItems afterwards leaves the
            // delivered block intact.
            stockPriceBlock.snapshots.addAll(this.menuItems);
            stockPriceBlock.blockType = head.version;
            this.pendingResult = stockPriceBlock;
            this.dataReady = true;
            this.menuItems.clear();
        }
    }

    private void handleTimeBlocks(byte[] data, int length, PacketHeader head) {
        PositionSummary marketPanelInfo = PacketParser.parseMarketStock(data, length);

        // Only package 0 opens an accumulator; a later package whose market, code and quantity
        // match no open entry is parsed and dropped.
        if (head.count == 0) {
            TradeRecord key = new TradeRecord();
            key.orderNo = marketPanelInfo.stockCode;
            key.recordType = marketPanelInfo.marketCode;
            key.count = marketPanelInfo.quantity;

            PositionSummary value = new PositionSummary();
            this.pendingBlocks.put(key, value);
        }

        for (Map.Entry<TradeRecord, PositionSummary> entry : this.pendingBlocks.entrySet()) {
            TradeRecord key = entry.getKey();
            PositionSummary value = entry.getValue();
            // Matching compares the three fields directly, so replies for different stocks can
            // arrive interleaved without mixing.
            if (marketPanelInfo.marketCode == key.recordType && TextUtils.equals(key.orderNo, marketPanelInfo.stockCode) && marketPanelInfo.quantity == key.count) {
                value.positions.addAll(marketPanelInfo.positions);
                if (head.count == head.code - 1) {
                    PositionSummary stockInfo = new PositionSummary();
                    stockInfo.marketCode = marketPanelInfo.marketCode;
                    stockInfo.stockCode = marketPanelInfo.stockCode;
                    stockInfo.quantity = marketPanelInfo.quantity;
                    stockInfo.positions.addAll(value.positions);
                    this.pendingResult = stockInfo;
                    this.dataReady = true;
                    // Removing from the map inside the entrySet loop is followed by break, which
                    // ends the iteration before it can hit a ConcurrentModificationException.
                    this.pendingBlocks.remove(key);
                    break;
                }
            }
        }

    }

    /**
     * Replies 145-28, 36, 11, 12 and 17 all gather into the shared app.mStockInfos and clear it on
     * completion, so two of them arriving interleaved would mix their lists.
     */
    private void handleStockInfos(byte[] data, int size, PacketHeader head) {
        if (head.count == 0) {
            this.app.mStockInfos.clear();
        }
        List<StockInfo> list = PacketParser.parseRecordList(data, size);

        this.app.mStockInfos.addAll(list);
        DebugLog.logInfo(TAG,"多包 PackageNo："+head.count+ "PackageNum:"+head.code);
        if (head.count == head.code - 1) {
            PositionList stockInfos = new PositionList();
            stockInfos.positions.addAll(this.app.mStockInfos);
            this.pendingResult = stockInfos;
            this.dataReady = true;
            DebugLog.logInfo(TAG,"合约报表num："+stockInfos.positions.size());
            this.app.mStockInfos.clear();
        }
    }

    private void handleQuoteList(byte[] data, int size, PacketHeader head) {
        if (head.count == 0) {
            this.app.mStockInfos.clear();
        }
        List<StockInfo> list = PacketParser.parseStockListPrimary(data, size);
        this.app.mStockInfos.addAll(list);
        DebugLog.logInfo(TAG,"多包 PackageNo："+head.count+ "PackageNum:"+head.code);
        if (head.count == head.code - 1) {
            List<StockInfo> stockInfos = new ArrayList<StockInfo>();
            stockInfos.addAll(this.app.mStockInfos);
            // Unlike the other list replies, this one is delivered as a plain List rather than a
            // PositionList.
            this.pendingResult = stockInfos;
            this.dataReady = true;
            DebugLog.logInfo(TAG,"[145,36]--->num："+stockInfos.size());
            this.app.mStockInfos.clear();
        }
    }

    /**
     * Does not clear at package 0; it depends on the previous completed reply having emptied
     * mStockInfos.
     */
    private void handleRankList(byte[] data, int size, PacketHeader head) {
        List<StockInfo> list = PacketParser.parseCodeList(data, size);

        this.app.mStockInfos.addAll(list);
        DebugLog.logInfo(TAG,"多包 PackageNo："+head.count+ "PackageNum:"+head.code);
        if (head.count == head.code - 1) {
            PositionList stockInfos = new PositionList();
            stockInfos.positions.addAll(this.app.mStockInfos);
            this.pendingResult = stockInfos;
            this.dataReady = true;
            DebugLog.logInfo(TAG,"[145,11]num："+stockInfos.positions.size());
            this.app.mStockInfos.clear();
        }
    }

    private void handleSelfSelect(byte[] data, int length, PacketHeader head) {
        if (head.count == 0) {
            this.app.mStockInfos.clear();
        }
        List<StockInfo> list = PacketParser.parseStockListSecondary(data, length);
        this.app.mStockInfos.addAll(list);
        DebugLog.logInfo(TAG,"多包 PackageNo："+head.count+ "PackageNum:"+head.code);
        if (head.count == head.code - 1) {
            PositionList stockInfos = new PositionList();
            stockInfos.positions.addAll(this.app.mStockInfos);
            this.pendingResult = stockInfos;
            this.dataReady = true;
            DebugLog.logInfo(TAG, "自选num：" + stockInfos.positions.size());
            this.app.mStockInfos.clear();
        }

    }

    /**
     * Like 145-11, this appends without clearing at package 0.
     */
    private void handleSelfSelectPage(byte[] data, int length, PacketHeader head) {
        List<StockInfo> list = PacketParser.parseStockListCompact(data, length);
        this.app.mStockInfos.addAll(list);
        DebugLog.logInfo(TAG,"多包 PackageNo："+head.count+ "PackageNum:"+head.code);
        if (head.count == head.code - 1) {
            PositionList stockInfos = new PositionList();
            stockInfos.positions.addAll(this.app.mStockInfos);
            this.pendingResult = stockInfos;
            this.dataReady = true;
            DebugLog.logInfo(TAG, "自选num：" + stockInfos.positions.size());
            this.app.mStockInfos.clear();
        }
    }

    /**
     * Packages gather in app.mTrendInfos, which is cleared only after the last package.
     */
    private void handleTrendInfos(byte[] data, int length, PacketHeader head) {
        List<TickRecord> list = PacketParser.parseTickList(data, length);
        this.app.mTrendInfos.addAll(list);
        if (head.count == head.code - 1) {
            EntryList trendInfos = new EntryList();
            trendInfos.entries.addAll(this.app.mTrendInfos);
            this.pendingResult = trendInfos;
            this.dataReady = true;
            this.app.mTrendInfos.clear();
        }

    }

    private void handleKLine(byte[] data, int size, PacketHeader head) {
        ItemGroup kLineBaseGroup = PacketParser.parseTrend(data, size);
        // Group id and type are overwritten by each package, so the delivered group carries the
        // values of the last one.
        this.app.mKLineInfo.addAll(kLineBaseGroup.items);
        this.app.kLineData.groupId = kLineBaseGroup.groupId;
        this.app.kLineData.groupType = kLineBaseGroup.groupType;
        if (head.count == head.code - 1) {
            ItemGroup newKLineGroup = new ItemGroup();
            // The header version field is stored as the group's count.
            newKLineGroup.count = head.version;
            newKLineGroup.items.addAll(this.app.mKLineInfo);
            newKLineGroup.groupType = this.app.kLineData.groupType;
            newKLineGroup.groupId = this.app.kLineData.groupId;
            this.pendingResult = newKLineGroup;
            this.dataReady = true;
            this.app.mKLineInfo.clear();
        }

    }

    /**
     * Stores the text under the "MESSAGE" key and delivers the payload of size bytes as a
     * RecordTable.
     */
    @TargetApi(9)
    private void handleMessage(byte[] data, int size, PacketHeader head) {
        String message = EncodingUtils.getString(data, 0, size, "UTF-8");
        this.app.spUtils.putString("MESSAGE", message);
        RecordTable messageResponse = new RecordTable();
        messageResponse.parse(data, 0, size);
        this.pendingResult = messageResponse;
        this.dataReady = true;
    }

    /**
     * All packages are appended into one reader; package 0 clears it first, so a reply cut short
     * is discarded when the next one starts.
     */
    private void handleUploadSelf(byte[] buf, int size, PacketHeader head) {
        if (head.count == 0) {
            this.bitReader.clear();
            this.bitReader.appendBytes(buf, size);
        } else {
            this.bitReader.appendBytes(buf, size);
        }

        // The fields are read only after the last package has arrived, with the reader's indexed
        // accessors; only the update flag is delivered, boxed as an Integer.
        if (head.count + 1 == head.code) {
            int nIsCover = this.bitReader.readInt(1);
            String user = this.bitReader.readString(2);
            int nUpdateFlag = this.bitReader.readInt(5);
            int nDate = this.bitReader.readDatePart(3);
            int nTime = this.bitReader.readSuffixInt(3);
            String codelist = this.bitReader.readString(4);
            DebugLog.logInfo(TAG,"上传自选股[145,53]返回--->actionType = " + nIsCover + ", user = " + user
            + ", date = " + nDate + " " + nTime + ", nUpdateFlag = " + nUpdateFlag
            + ", codelist = " + codelist);
            this.pendingResult = nUpdateFlag;
            this.dataReady = true;
        }
    }

    /**
     * 144-6 and 144-7 share one table: package 0 parses, later packages merge, and the last one
     * delivers it. A reply with a total of 1 or less is parsed and delivered at once.
     */
    private void handleMdbfPart(byte[] data, int length, PacketHeader head) {
        try {
            if (this.multiPacketData == null) {
                this.multiPacketData = new RecordTable();
            }
            if (head.code > 1) {
                if (head.count == 0) {
                    this.multiPacketData.parse(data, 0, length);
                } else {
                    this.multiPacketData.mergeFromBytes(data, 0, length);
                }
                if (head.count == head.code - 1) {
                    this.pendingResult = this.multiPacketData;
                    this.dataReady = true;
                    this.multiPacketData = null;
                }
            } else {
                this.multiPacketData.parse(data, 0, length);
                this.pendingResult = this.multiPacketData;
                this.dataReady = true;
                this.multiPacketData = null;
            }
        } catch (Exception e) {
            DebugLog.logError(TAG,"reponse_MDBF--->" + e.toString());
        }

    }

    /**
     * The packages of a 145-110 reply collect in mdbfData, apart from the 144 replies, and are
     * delivered once, with the last package.
     */
    private void handleMdbf(byte[] data, int size, PacketHeader head) {
        // A null table also starts a new one, so a package arriving after a delivery still has a
        // target.
        if (head.count == 0 || this.mdbfData == null) {
            this.mdbfData = new RecordTable();
        }
        this.mdbfData.mergeFromBytes(data, 0, size);
        // Using >= means a package index at or beyond the last one also completes the reply.
        if (head.count >= head.code - 1) {
            this.pendingResult = this.mdbfData;
            this.dataReady = true;
            this.mdbfData = null;
        }
    }

    /**
     * Owns the channel and both buffers. appendData, closeChannel and the write and read steps of
     * run synchronize on the worker, so callers can queue bytes while the loop runs.
     */
    public class SocketWorker extends Thread {
        private SocketChannel channel;
        private boolean running = true;
        /**
         * Outgoing bytes wait here until the next pass of run writes them all; appendData rejects
         * any append that would exceed 9100 bytes.
         */
        private final byte[] sendBuffer = new byte[9100];
        private int sendLength = 0;
        /**
         * Incoming bytes collect here until decodePacket consumes whole frames; a read that would
         * pass 18100 bytes ends the connection.
         */
        private final byte[] recvBuffer = new byte[18100];
        private int recvLength = 0;
        /**
         * Direct buffer the size of sendBuffer, reused both for writing and for reading, so one
         * read returns at most 9100 bytes.
         */
        private final ByteBuffer recvByteBuffer;
        private long lastSendTime;
        private long lastActiveTime;
        /**
         * -1 while no request is waiting for an answer; otherwise the time of the first send since
         * bytes were last received.
         */
        private long requestStartTime;
        private Message message;

        SocketWorker() {
            this.lastSendTime = System.currentTimeMillis();
            this.lastActiveTime = System.currentTimeMillis();
            this.requestStartTime = -1L;
            this.recvByteBuffer = ByteBuffer.allocateDirect(this.sendBuffer.length);
        }

        private synchronized boolean isChannelOpen() {
            return this.channel != null && this.channel.isConnected();
        }

        /**
         * Queued, unsent bytes and partial received frames are discarded. The session id is reset
         * so the next connection adopts the server's new id.
         */
        private synchronized void closeChannel() {
            this.running = false;
            ProtocolClient.this.sessionId = 0;
            ProtocolClient.this.sessionFlag = 0;
            if (this.channel != null) {
                this.lastSendTime = System.currentTimeMillis();
                this.lastActiveTime = System.currentTimeMillis();
                this.requestStartTime = -1L;
                this.running = false;
                this.sendLength = 0;
                this.recvLength = 0;
                ((Buffer) this.recvByteBuffer).clear();
                try {
                    this.channel.close();
                } catch (IOException e) {
                    DebugLog.logError(e.toString());
                }
                this.channel = null;
            }
        }

        /**
         * Returns -1 and copies nothing when the data would not fit; for example, 9000 queued
         * bytes plus 200 more is refused. Otherwise it returns the new queued length.
         */
        public int appendData(byte[] data, int offset, int length, boolean internal) {
            synchronized (this) {
                if (this.sendLength + length > this.sendBuffer.length) {
                    return -1;
                }
                System.arraycopy(data, offset, this.sendBuffer, this.sendLength, length);
                this.sendLength += length;
                this.lastSendTime = System.currentTimeMillis();
                if (!internal) {
                    this.lastActiveTime = this.lastSendTime;
                }
                return this.sendLength;
            }
        }

        public int queueData(byte[] data, int offset, int length) {
            return appendData(data, offset, length, false);
        }

        @Override
        public void run() {
            String errorMessage = "";
            while (this.running) {
                boolean idle = true;
                // Connects only when something is queued and no open channel exists, so a new
                // worker stays idle until the first request or heartbeat.
                if (this.sendLength > 0 && !ProtocolClient.this.isConnected()) {
                    ServerConnector serverConnector = new ServerConnector();
                    serverConnector.setParams(ProtocolClient.this.params, ProtocolClient.this.paramCount);
                    ConnectResult connectResult = new ConnectResult();
                    boolean bRet = serverConnector.connect(connectResult, 20000);
                    DebugLog.logInfo("是否成功获取SocketChannel:" + bRet + ",Label:" + connectResult.label);
                    serverConnector.close();
                    try {
                        // The channel is taken only when app and its connect-address holder are
                        // non-null; the connected address is recorded there whether or not the
                        // connect succeeded.
                        if (ProtocolClient.this.app != null && ProtocolClient.this.app.mConnectAddress != null) {
                            ProtocolClient.this.app.mConnectAddress.hqAddress = connectResult.address;
                            if (bRet && connectResult.channel != null) {
                                DebugLog.logDebug("成功获取SocketChannel:true,Label:" + connectResult.label + ProtocolClient.this.params[connectResult.label]);
                                this.channel = connectResult.channel;
                            } else {
                                errorMessage = "当前网络异常,请检查网络状态!";
                                // A failed connect closes the current worker, which sets running
                                // to false, so the loop ends and the network error is reported.
                                ProtocolClient.this.disconnect();
                            }
                        }
                    } catch (Exception e) {
                        DebugLog.logDebug(TAG, "run: " + e.getLocalizedMessage());
                    }
                }

                if (this.channel != null) {
                    if (this.sendLength > 0) {
                        this.lastSendTime = System.currentTimeMillis();
                        // The timeout clock starts at the first send after a reply and keeps
                        // running across later sends until bytes arrive.
                        if (this.requestStartTime == -1L) {
                            this.requestStartTime = this.lastSendTime;
                        }
                        synchronized (this) {
                            // Copy, write and reset under one lock, so data queued meanwhile waits for the next pass.
                            ((Buffer) this.recvByteBuffer).clear();
                            // A heartbeat queued here is written and sets requestStartTime too, so
                            // a heartbeat with no reply also leads to the 20-second timeout.
                            this.recvByteBuffer.put(this.sendBuffer, 0, this.sendLength);
                            ((Buffer) this.recvByteBuffer).flip();
                            try {
                                this.channel.write(this.recvByteBuffer);
                            } catch (IOException e) {
                                DebugLog.logError(e.toString());
                                errorMessage = "网络发送数据失败！";
                                break;
                            }
                            // Reset only after a successful write; a write failure leaves the
                            // loop, and closeChannel then clears the buffer.
                            this.sendLength = 0;
                        }
                        idle = false;
                    }

                    int nRet = 0;
                    synchronized (this) {
                        ((Buffer) this.recvByteBuffer).clear();
                        try {
                            nRet = this.channel.read(this.recvByteBuffer);
                        } catch (Exception e) {
                            DebugLog.logError(e.toString());
                            DebugLog.logError(TAG,"接收数据异常");
                            break;
                        }
                        ((Buffer) this.recvByteBuffer).flip();
                    }
                    // A negative read count means the peer closed the stream.
                    if (nRet < 0) {
                        DebugLog.logError(TAG,"连接断开");
                        break;
                    }
                    if (nRet > 0) {
                        // Any received bytes count as an answer and stop the request timer.
                        this.requestStartTime = -1L;
                        DebugLog.logInfo(TAG,"readsize:" + nRet);
                        if (this.recvLength + nRet > this.recvBuffer.length) {
                            DebugLog.logError(TAG,"数据有误...");
                            errorMessage = "数据有误";
                            break;
                        }
                        this.recvByteBuffer.get(this.recvBuffer, this.recvLength, nRet);
                        this.recvLength += nRet;
                        boolean decodeFailed = false;
                        boolean done = false;
                        // One read may hold several frames, so decoding repeats until the buffer
                        // is empty, a frame is incomplete or an error occurs.
                        while (!done && this.running) {
                            // Cleared before each frame so a frame that finishes no result is not
                            // posted again with the previous pendingResult.
                            ProtocolClient.this.dataReady = false;
                            int ret = ProtocolClient.this.decodePacket(this.recvBuffer, this.recvLength);
                            DebugLog.logInfo(TAG,"decode size:" + this.recvLength + "  ret:" + ret);
                            if (ret < 0) {
                                DebugLog.logError(TAG,"解析数据错误");
                                decodeFailed = true;
                                done = true;
                            } else if (ret > 0) {
                                if (ProtocolClient.this.dataReady && ProtocolClient.this.handler != null) {
                                    // what is the response version, arg1 the child type, arg2 the
                                    // main type, and obj the result.
                                    this.message = ProtocolClient.this.handler.obtainMessage(ProtocolClient.this.responseVersion, ProtocolClient.this.childType, ProtocolClient.this.mainType, ProtocolClient.this.pendingResult);
                                    ProtocolClient.this.handler.sendMessage(this.message);
                                }
                                if (ProtocolClient.this.dataReady) {
                                    // The EventBus post does not depend on a Handler being set.
                                    EventBus.getDefault().post(new TradeEvent(0,
                                            ProtocolClient.this.responseVersion,
                                            ProtocolClient.this.mainType,
                                            ProtocolClient.this.childType,
                                            ProtocolClient.this.pendingResult));
                                }

                                // For example, 500 buffered bytes with a 316-byte frame leave 184,
                                // which move to the front for the next decode.
                                this.recvLength -= ret;
                                if (this.recvLength > 0) {
                                    System.arraycopy(this.recvBuffer, ret, this.recvBuffer, 0, this.recvLength);
                                } else {
                                    this.recvLength = 0;
                                    done = true;
                                }
                            } else {
                                // incomplete frame, wait for more data
                                done = true;
                            }
                        }

                        if (decodeFailed) {
                            break;
                        }
                        idle = false;
                    }
                }
                long timeMs = System.currentTimeMillis();
                // A heartbeat is due after 30 seconds without any send. The idle check uses
                // lastActiveTime, which only caller sends refresh, and ends the worker after 15
                // minutes.
                if ((timeMs - this.lastSendTime) >= (30000)) {
                    sendHeartbeat();
                } else if ((timeMs - this.lastActiveTime) >= (900000)) {
                    ProtocolClient.this.disconnect();
                    break;
                }

                if (this.requestStartTime > 0) {
                    if ((timeMs - this.requestStartTime) >= 20000) {
                        DebugLog.logError(TAG,"请求数据超时");
                        errorMessage = "请求数据超时!";
                        break;
                    }
                }
                // Sleeps 50 ms only in passes that neither wrote nor received, so busy traffic is
                // not slowed.
                if (idle) {
                    try {
                        Thread.sleep(50);
                    } catch (InterruptedException e) {
                    }
                }
            }

            // Every exit path closes the channel, then notifies with code 0, so empty messages and
            // timeout messages stay silent.
            closeChannel();
            DebugLog.logInfo(TAG, "开始处理错误信息--->0" + errorMessage);
            ProtocolClient.this.notifyError(0, errorMessage);
        }
    }

    /**
     * The next decoded frame overwrites the value set here.
     */
    public void setMainType(int mainType) {
        this.mainType = mainType;
    }

    public void setChildType(int childType) {
        this.childType = childType;
    }


}
