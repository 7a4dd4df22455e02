/*
 * Builds quote request packets and sends them through the client. Each method fills a fresh
 * 9000-byte buffer through a PacketEncoder builder and passes client.sessionId with
 * client.sessionFlag++, so the packet carries the current flag and the client's flag moves up by
 * one. It then sends the returned length from offset 0. Most methods first store a command number
 * in client.state and pass that state to the builder. requestCmd26, requestCmd10 and
 * requestCurrentCmd reuse whatever state an earlier call left, and requestCmd32Type passes its
 * command without touching state. Field lists are byte arrays of field codes, often a fixed prefix
 * followed by the caller's codes.
 */
package com.sellalia.protocol;

import com.sellalia.bean.DeliveryInfo;
import com.sellalia.bean.MarketSession;
import com.sellalia.bean.OptionContract;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PacketHeader;
import com.sellalia.bean.ContractFilter;
import com.sellalia.bean.ProtocolSettings;
import com.sellalia.bean.SecurityLimit;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.VersionInfo;
import com.sellalia.utils.DebugLog;

import java.util.List;

/**
 * 行情请求集合类
 * 
 * 构建 [145,x] 请求包并发送
 */
public class QuoteRequests {
    private static final String logTag = QuoteRequests.class.getSimpleName();

    /**
     * 发送 [145,32] 请求
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     */
    public static void requestCmd32(ProtocolClient client, MarketSession settings) {
        DebugLog.logInfo(logTag, "[145,32]");
        byte[] temp = new byte[9000];
        // The same ten field codes are passed twice, once for each field list of the stock order
        // packet.
        byte[] fieldlen = {1, 2, 3, 4, 5, 6, 0x10, 0x11, 29, 28};
        
        // The state is set before encoding because the builder receives client.state as the
        // command number. It stays 32 afterwards, and requests that do not set state will reuse
        // it.
        client.state = 32;
        // sendData transmits exactly the length this builder returns, starting at offset 0 of
        // temp.
        int dataLen = PacketEncoder.buildStockOrderPacket(client.sessionId, client.sessionFlag++, client.state, settings, fieldlen.length,
                fieldlen, fieldlen.length, fieldlen, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,33] 请求
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     */
    public static void requestCmd33(ProtocolClient client, SecurityLimit settings) {
        DebugLog.logInfo(logTag, "[145,33]");
        byte[] temp = new byte[9000];
        byte[] fieldlen = {1, 2, 3, 4, 5, 9, (byte) 0x14, (byte) 0x16};
        
        client.state = 33;
        // Unlike the [145,32] builder, this one takes a single field list of eight codes.
        int dataLen = PacketEncoder.buildTickerPacket(client.sessionId, client.sessionFlag++, client.state, settings, fieldlen.length,
                fieldlen, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,14] 请求
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     */
    public static void requestCmd14(ProtocolClient client, DeliveryInfo settings) {
        DebugLog.logInfo(logTag, "[145,14]");
        byte[] temp = new byte[9000];
        // The field codes are sent in this listed order, which is not ascending.
        byte[] field = {6, 2, 4, 9, 7, 8, 3};
        
        client.state = 14;
        int dataLen = PacketEncoder.buildSessionPacket(client.sessionId, client.sessionFlag++, client.state, settings, field.length,
                field, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,14] 请求（指定命令类型）
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     * @param command 命令类型
     */
    public static void requestCmd14Type(ProtocolClient client, DeliveryInfo settings, int command) {
        DebugLog.logInfo(logTag, "[145,14]");
        byte[] temp = new byte[9000];
        byte[] field = {6, 2, 4, 9, 7, 8, 3};
        
        // Builds the same packet as requestCmd14, but the caller's command replaces 14, both as
        // the stored state and as the command number in the packet.
        client.state = command;
        int dataLen = PacketEncoder.buildSessionPacket(client.sessionId, client.sessionFlag++, client.state, settings, field.length,
                field, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,36] 请求，字段列表为空时不发送
     * 
     * @param client 客户端实例
     * @param stocksin 股票信息列表
     * @param fields 字段类型列表
     */
    public static void requestCmd36(ProtocolClient client, List<StockInfo> stocksin, List<Integer> fields) {
        DebugLog.logInfo(logTag, "[145,36]");
        byte[] temp = new byte[9000];
        
        // This check runs before any state change. A null or empty list therefore sends nothing
        // and leaves client.state and sessionFlag as they were.
        if (fields == null || fields.size() == 0) {
            return;
        }
        byte[] field = new byte[fields.size()];
        int fieldIdx = 0;
        for (Integer fieldType : fields) {
            // Each Integer is narrowed to its low 8 bits, so 300 becomes 44 and 0xBC is kept as
            // the byte bit pattern -68.
            field[fieldIdx++] = (byte) fieldType.intValue();
        }
        
        client.state = 36;
        // stocksin must be non-null because its size is read here. The stock count and the field
        // count go to the builder as separate arguments.
        int dataLen = PacketEncoder.buildPushFieldListPacket(client.sessionId, client.sessionFlag++, client.state, stocksin,
                stocksin.size(), field.length, field, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,12] 请求
     * 
     * @param client 客户端实例
     * @param stockin 请求列表
     * @param fields 附加字段类型列表
     */
    public static void requestCmd12(ProtocolClient client, List<OrderStatusInfo> stockin, List<Integer> fields) {
        DebugLog.logInfo(logTag, "[145,12]");
        byte[] temp = new byte[9000];
        // This fixed prefix has eight codes and the caller's codes follow it, so three extra codes
        // give an eleven-byte array.
        byte[] tt = {1, 9, 10, 11, 19, 22, 32, (byte) 0xBC};
        // fields must be non-null, because its size decides the array length.
        byte[] field = new byte[tt.length + fields.size()];
        System.arraycopy(tt, 0, field, 0, tt.length);
        int k = tt.length;
        for (Integer fieldType : fields) {
            field[k++] = (byte) fieldType.intValue();
        }
        
        client.state = 12;
        // The merged array is passed as both field lists of the packet.
        int dataLen = PacketEncoder.buildPriceFieldListPacket(client.sessionId, client.sessionFlag++, client.state, stockin, stockin.size(), field.length,
                field, field.length, field, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,29] 请求，字段列表为 null 时不发送
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     * @param numlist 字段类型列表
     */
    public static void requestCmd29(ProtocolClient client, PacketHeader settings, List<Integer> numlist) {
        DebugLog.logInfo(logTag, "[145,29]");
        // A null list returns before state or sessionFlag change. An empty list still sends a
        // packet with zero field codes.
        if (numlist == null) {
            return;
        }
        byte[] temp = new byte[9000];
        // There is no fixed prefix here, so only the caller's codes are sent.
        byte[] fieldlen = new byte[numlist.size()];
        int k = 0;
        for (Integer num : numlist) {
            fieldlen[k++] = (byte) num.intValue();
        }
        
        client.state = 29;
        int dataLen = PacketEncoder.buildLoginPacket(client.sessionId, client.sessionFlag++, client.state, settings, fieldlen.length,
                fieldlen, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,28] 请求
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     * @param numlist 附加字段类型列表
     */
    public static void requestCmd28(ProtocolClient client, ContractFilter settings, List<Integer> numlist) {
        DebugLog.logInfo(logTag, "[145,28]");
        byte[] temp = new byte[9000];
        // This prefix matches the requestCmd12 prefix except that the first code is 0xA3 instead
        // of 1.
        byte[] tt = {(byte) 0xA3, 9, 10, 11, 19, 22, 32, (byte) 0xBC};
        // numlist must be non-null, because its size decides the array length.
        byte[] field = new byte[tt.length + numlist.size()];
        System.arraycopy(tt, 0, field, 0, tt.length);
        int k = tt.length;
        for (Integer num : numlist) {
            field[k++] = (byte) num.intValue();
        }
        
        client.state = 28;
        int dataLen = PacketEncoder.buildStockQuotePacket(client.sessionId, client.sessionFlag++, client.state, settings, field.length,
                field, field.length, field, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 请求排名数据 [145,17]
     * 
     * @param client 客户端实例
     * @param settings 排名配置
     * @param numlist 附加字段类型列表
     */
    public static void requestCmd17(ProtocolClient client, ProtocolSettings settings, List<Integer> numlist) {
        DebugLog.logInfo(logTag, "[145,17] 请求排名数据");
        byte[] temp = new byte[9000];
        // Nine fixed codes: the requestCmd12 prefix with 0xA3 added at the end.
        byte[] tt = {1, 9, 10, 11, 19, 22, 32, (byte) 0xBC, (byte) 0xA3};
        byte[] field = new byte[tt.length + numlist.size()];
        System.arraycopy(tt, 0, field, 0, tt.length);
        int k = tt.length;
        for (Integer num : numlist) {
            field[k++] = (byte) num.intValue();
        }
        
        client.state = 17;
        // The merged array fills both field list slots of the subscribe packet.
        int dataLen = PacketEncoder.buildQuoteSubscribePacket(client.sessionId, client.sessionFlag++, client.state, settings, field.length,
                field, field.length, field, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 请求排名数据（自定义字段）
     * 
     * @param client 客户端实例
     * @param settings 排名配置
     * @param command 命令类型
     * @param field 字段数组1
     * @param field2 字段数组2
     */
    public static void requestRankCustom(ProtocolClient client, ProtocolSettings settings, int command, byte[] field, byte[] field2) {
        byte[] temp = new byte[9000];
        DebugLog.logInfo(logTag, "[145,17]--->market" + (int) settings.protocolId + ", stocktype = "
                + (int) settings.majorVersion + ", sorttype = " + (int) settings.minorVersion
                + ", start = " + (int) settings.flags + ", num = " + (int) settings.sessionId);
        
        // The caller chooses the command number, so the same ranking packet can be sent under any
        // state.
        client.state = command;
        // The argument order is swapped relative to the parameters: field2 fills the first list
        // slot and field the second, each with its own length.
        int dataLen = PacketEncoder.buildQuoteSubscribePacket(client.sessionId, client.sessionFlag++, client.state, settings, field2.length,
                field2, field.length, field, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 按代码发送请求（命令 19）
     * 
     * @param client 客户端实例
     * @param code 代码
     * @return 0
     */
    public static int requestCmd19(ProtocolClient client, String code) {
        DebugLog.logInfo(logTag, "[145,11]--->code" + code);
        byte[] temp = new byte[9000];
        
        // State 19 is stored and used as the command number for the code-based packet, and the
        // method returns 0 in every case.
        client.state = 19;
        client.sendData(temp, 0, PacketEncoder.buildSubscribePacket(client.sessionId, client.sessionFlag++, client.state, code, temp, 0));
        return 0;
    }

    /**
     * 按代码发送 [145,11] 请求
     * 
     * @param client 客户端实例
     * @param code 代码
     * @return 0
     */
    public static int requestCmd11(ProtocolClient client, String code) {
        DebugLog.logInfo(logTag, "[145,11]--->code" + code);
        byte[] temp = new byte[9000];
        
        // Same shape as requestCmd19, but it stores state 11 and uses the unsubscribe builder.
        client.state = 11;
        client.sendData(temp, 0, PacketEncoder.buildUnsubscribePacket(client.sessionId, client.sessionFlag++, client.state, code, temp, 0));
        return 0;
    }

    /**
     * 发送板块请求 [145,24]
     * 
     * @param client 客户端实例
     * @param boardid 板块ID
     * @param stocktype 证券类型
     * @param flag 标志
     * @param startpos 开始位置
     * @param num 数量
     * @param keyvalue 字段列表
     * @return 0
     */
    public static int requestCmd24(ProtocolClient client, String boardid, int stocktype, int flag,
            int startpos, int num, byte[] keyvalue) {
        byte[] temp = new byte[9000];

        // Like the other requests, this packet carries the current sessionFlag and the next
        // request gets the value plus one.
        client.state = 24;
        DebugLog.logInfo(logTag, "[145,24]--->boardID" + boardid + ", stocktype = "
                + stocktype + ", flag_ts = " + flag + ", startpos = " + startpos + ", num = " + num);
        
        // keyvalue must be non-null because its length is read. boardid, stocktype, flag, startpos
        // and num are passed to the builder unchanged.
        client.sendData(temp, 0, PacketEncoder.buildPriceAlertPacket(client.sessionId, client.sessionFlag++, client.state, boardid, stocktype, flag,
                startpos, num, "", keyvalue.length, keyvalue, temp, 0));
        return 0;
    }

    /**
     * 发送 [145,27] 请求
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     * @param fields 附加字段类型列表
     * @param needcallback 为 false 时不带字段列表
     */
    public static void requestCmd27(ProtocolClient client, StockQuoteItem settings, List<Integer> fields, boolean needcallback) {
        DebugLog.logInfo(logTag, "[145,27]");
        byte[] temp = new byte[9000];
        // Ten fixed codes: the requestCmd28 prefix with 31 inserted after 19 and 0xAA added at the
        // end.
        byte[] tt = {(byte) 0xA3, 9, 10, 11, 19, 31, 22, 32, (byte) 0xBC, (byte) 0xAA};
        // The array is built even when needcallback is false, so fields must still be non-null.
        byte[] field = new byte[tt.length + fields.size()];
        System.arraycopy(tt, 0, field, 0, tt.length);
        int k = tt.length;
        for (Integer fieldType : fields) {
            field[k++] = (byte) fieldType.intValue();
        }
        
        client.state = 27;
        // When needcallback is false, both lists go out with length 0 and null. When it is true,
        // the merged array fills both lists.
        int dataLen = PacketEncoder.buildPushMessagePacket(client.sessionId, client.sessionFlag++, client.state, settings,
                (needcallback ? field.length : 0), (!needcallback ? null : field),
                (needcallback ? field.length : 0), (!needcallback ? null : field), temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,26] 请求
     * 
     * @param client 客户端实例
     * @param num 数量
     * @param fields 整数参数
     */
    public static void requestCmd26(ProtocolClient client, int num, int fields) {
        DebugLog.logInfo(logTag, "[145,26]");
        byte[] temp = new byte[9000];
        
        // No state is set here, so the packet uses whatever client.state the last request left;
        // after requestCmd27 that is 27. sessionFlag still advances by one.
        client.sendData(temp, 0, PacketEncoder.buildFixedPacket(client.sessionId, client.sessionFlag++, client.state, num, fields, temp, 0));
    }

    /**
     * 发送 [145,10] 请求
     * 
     * @param client 客户端实例
     * @param operator 指令
     * @param controlinfo 请求内容
     */
    public static void requestCmd10(ProtocolClient client, int operator, String controlinfo) {
        DebugLog.logInfo(logTag, "[145,10]");
        byte[] temp = new byte[9000];
        // This code list is the same literal as in requestCmd10Type, and it is passed as both
        // lists of the timed packet.
        byte field[] = {1, 2, 3, 4, 5, 7, 0x3E, 75, 83, 84,
                9, 10, 32, 14, 15, 16, 8, 27, 29,
                18, 17, 23, 19, (byte) 0xBE, (byte) 0xBD,
                74, 70, 71, (byte) 0xA3,
                60, 61, 72, 73, (byte) 0xB7, (byte) 0xB1, (byte) 0xA0,
                6, (byte) 0xAB, (byte) 0xAC, (byte) 0xAD, (byte) 0xAE, (byte) 0xAF, (byte) 0xB0,
                (byte) 0xB2, (byte) 0xB3, (byte) 0xB4, (byte) 0xB5, (byte) 0xB6,
                11, 85, 83, 84, 80, 40, 25, 24, 22, 16, (byte) 0xAA
        };
        
        // client.state is not updated, so this packet's command number is whatever an earlier
        // request stored.
        client.sendData(temp, 0, PacketEncoder.buildTimedPacket(client.sessionId, client.sessionFlag++, client.state, operator,
                controlinfo, field.length, field, field.length, field, temp, 0));
    }

    /**
     * 发送 [145,10] 请求（指定命令类型）
     * 
     * @param client 客户端实例
     * @param operator 指令
     * @param controlinfo 请求内容
     * @param pageIndex 写入 client.state 的命令类型
     */
    public static void requestCmd10Type(ProtocolClient client, int operator, String controlinfo, int pageIndex) {
        DebugLog.logInfo(logTag, "[145,10]");
        byte[] temp = new byte[9000];
        
        // The caller's page index becomes the state before encoding, so it is the command number
        // of this packet and of any later calls that reuse state.
        client.state = pageIndex;
        byte field[] = {1, 2, 3, 4, 5, 7, 0x3E, 75, 83, 84,
                9, 10, 32, 14, 15, 16, 8, 27, 29,
                18, 17, 23, 19, (byte) 0xBE, (byte) 0xBD,
                74, 70, 71, (byte) 0xA3,
                60, 61, 72, 73, (byte) 0xB7, (byte) 0xB1, (byte) 0xA0,
                6, (byte) 0xAB, (byte) 0xAC, (byte) 0xAD, (byte) 0xAE, (byte) 0xAF, (byte) 0xB0,
                (byte) 0xB2, (byte) 0xB3, (byte) 0xB4, (byte) 0xB5, (byte) 0xB6,
                11, 85, 83, 84, 80, 40, 25, 24, 22, 16, (byte) 0xAA
        };
        
        client.sendData(temp, 0, PacketEncoder.buildTimedPacket(client.sessionId, client.sessionFlag++, client.state, operator,
                controlinfo, field.length, field, field.length, field, temp, 0));
    }

    /**
     * 以当前命令类型发送请求
     * 
     * @param client 客户端实例
     * @param info 请求内容
     */
    public static void requestCurrentCmd(ProtocolClient client, VersionInfo info) {
        byte[] temp = new byte[9000];
        // Sends with the current client.state as the command number. This builder takes the buffer
        // without an offset argument.
        client.sendData(temp, 0, PacketEncoder.buildClientInfoPacket(client.sessionId, client.sessionFlag++, client.state, info, temp));
    }

    /**
     * 发送 [145,32] 请求（指定命令类型，不修改 client.state）
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     * @param command 命令类型
     */
    public static void requestCmd32Type(ProtocolClient client, MarketSession settings, int command) {
        DebugLog.logInfo(logTag, "[145,32]");
        byte[] temp = new byte[9000];
        byte[] fieldlen = {1, 2, 3, 4, 5, 6, 0x10, 0x11, 29, 28};
        
        // The command goes straight to the builder while client.state keeps its previous value, so
        // later calls that reuse state are not affected.
        int dataLen = PacketEncoder.buildStockOrderPacket(client.sessionId, client.sessionFlag++, command, settings, fieldlen.length,
                fieldlen, fieldlen.length, fieldlen, temp, 0);
        client.sendData(temp, 0, dataLen);
    }

    /**
     * 发送 [145,16] 请求
     * 
     * @param client 客户端实例
     * @param settings 请求配置
     */
    public static void requestCmd16(ProtocolClient client, OptionContract settings) {
        DebugLog.logInfo(logTag, "[145,16]");
        byte[] temp = new byte[9000];
        byte[] field = {1, 2, 3, 4, 5, 6, 7, 8, 9, 10};
        
        client.state = 16;
        // A single ten-code field list, codes 1 through 10 in order, goes into the order packet.
        int dataLen = PacketEncoder.buildOrderPacket(client.sessionId, client.sessionFlag++, client.state, settings, field.length,
                field, temp, 0);
        client.sendData(temp, 0, dataLen);
    }
}
