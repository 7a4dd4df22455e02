/*
 * Encodes each client request into a caller-supplied byte array, one static builder per request
 * kind. Every builder except buildClientInfoPacket first checks the space left after offset and
 * returns -1 if it is too small. Each builder leaves the 16 bytes from offset untouched, lays out
 * its fixed fields from offset + 16, and then appends one-byte-length-prefixed data and push
 * blocks. It ends by passing the buffer, offset and total length (those 16 bytes included) to
 * PacketCodec.encode with 145 and a per-kind number, and returns that call's result. String codes
 * go through nullToEmpty and the platform default charset, and most are cut to an 8-byte slot.
 */
package com.sellalia.protocol;

import android.text.TextUtils;

import com.sellalia.bean.ContractFilter;
import com.sellalia.bean.PacketHeader;
import com.sellalia.bean.DeliveryInfo;
import com.sellalia.bean.OptionContract;
import com.sellalia.bean.ProtocolSettings;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.SecurityLimit;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.VersionInfo;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.MarketSession;
import com.sellalia.utils.ByteUtils;
import com.sellalia.utils.DebugLog;

import java.util.Iterator;
import java.util.List;

/**
 * 协议包编码工具类
 */
class PacketEncoder {

    /** 空字符串转换 */
    private static String nullToEmpty(String s) {
        // TextUtils.isEmpty is true for both null and "", so either one maps to "" and the
        // getBytes calls below never see null.
        return (TextUtils.isEmpty(s)) ? "" : s;
    }

    public static int buildStockOrderPacket(int session, int sequence, int channel, MarketSession info, int dataLength, byte[] data, int pushLength, byte[] pushData, byte[] buffer, int offset) {
        if (buffer.length - offset < dataLength + 28) {
            return -1;
        } else {
            // Layout after the market byte: an 8-byte name slot at 17–24, status and trading flag
            // at 25–26, two ints at 27 and 31, and a short at 35, so the data length byte lands at
            // 37.
            buffer[offset + 16] = info.marketCode;
            byte[] code = nullToEmpty(info.marketName).getBytes();
            // Only the first 8 encoded bytes are copied, so a 10-byte name keeps its first 8
            // bytes. A shorter name leaves the rest of the slot with whatever the buffer already
            // held.
            ByteUtils.copyBytes(buffer, offset + 17, code, 0, Math.min(code.length, 8));
            buffer[offset + 25] = info.status;
            buffer[offset + 26] = info.tradingFlag;
            ByteUtils.writeInt(buffer, offset + 27, info.openTime);
            ByteUtils.writeInt(buffer, offset + 31, info.closeDate);
            ByteUtils.writeShort(buffer, offset + 35, info.sessionLength);
            // Only the low 8 bits of dataLength are stored, so 300 would be written as 44. The
            // same holds for every one-byte length and count below.
            buffer[offset + 37] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, offset + 38, data, 0, dataLength);
            buffer[offset + 38 + dataLength] = (byte)pushLength;
            ByteUtils.copyBytes(buffer, offset + 39 + dataLength, pushData, 0, pushLength);
            // Example: dataLength 5 and pushLength 3 put data at 38–42, the push length at 43 and
            // push bytes at 44–46, giving a total of 39 + 5 + 3 = 47.
            return PacketCodec.encode(145, 32, channel, session, sequence, buffer, offset, 39 + dataLength + pushLength, 0);
        }
    }

    public static int buildLoginPacket(int session, int sequence, int channel, PacketHeader header, int dataLength, byte[] data, byte[] buffer, int offset) {
        if (buffer.length - offset < 49 + 1 * dataLength) {
            return -1;
        } else {
            buffer[offset + 16] = 0;
            // A fixed run of 20 ASCII '0' characters fills the slot at 17–36. The string is
            // exactly 20 bytes long, so the copy of 20 bytes stays inside it.
            byte[] placeholder = nullToEmpty("0000000000000000000000000000000000000000").getBytes();
            ByteUtils.copyBytes(buffer, offset + 17, placeholder, 0, 20);
            ByteUtils.writeShort(buffer, offset + 37, header.commandId);
            ByteUtils.writeShort(buffer, offset + 39, header.flags);
            // Bytes 41–47 are skipped and keep their earlier contents. The data length sits at 48,
            // so the packet length is 49 + dataLength.
            buffer[offset + 48] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, offset + 49, data, 0, dataLength);
            return PacketCodec.encode(145, 29, channel, session, sequence, buffer, offset, 49 + dataLength, 0);
        }
    }

    public static int buildSessionPacket(int session, int sequence, int channel, DeliveryInfo info, int dataLength, byte[] data, byte[] buffer, int offset) {
        if (buffer.length - offset < 28 + 1 * dataLength) {
            return -1;
        } else {
            buffer[offset + 16] = info.marketCode;
            byte[] code = new byte[0];

            // If getBytes throws, code stays the empty array set above, so nothing is copied and
            // the 8-byte slot keeps its old bytes.
            try {
                code = nullToEmpty(info.codeName).getBytes();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ByteUtils.copyBytes(buffer, offset + 17, code, 0, Math.min(code.length, 8));
            // shortValue keeps the low 16 bits of deliveryDays, which fills the 2-byte field at
            // 25–26 just before the length byte at 27.
            ByteUtils.writeShort(buffer, offset + 25, info.deliveryDays.shortValue());
            buffer[offset + 27] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, offset + 28, data, 0, dataLength);
            return PacketCodec.encode(145, 14, channel, session, sequence, buffer, offset, 28 + dataLength, 0);
        }
    }

    public static int buildPriceAlertPacket(int session, int sequence, int channel, String code, int market, int alertType, int startIndex, int count, String remark, int dataLength, byte[] data, byte[] buffer, int offset) {
        if (buffer.length - offset < 69 + dataLength) {
            return -1;
        } else {
            byte[] codeBytes = nullToEmpty(code).getBytes();
            // Unlike most other builders, the code slot starts at offset + 16, and the market byte
            // follows it at 24.
            ByteUtils.copyBytes(buffer, offset + 16, codeBytes, 0, Math.min(codeBytes.length, 8));
            buffer[offset + 24] = (byte)market;
            ByteUtils.writeShort(buffer, offset + 25, (short)startIndex);
            ByteUtils.writeShort(buffer, offset + 27, (short)count);
            buffer[offset + 29] = (byte)alertType;
            // Bytes 30–68 are never written here, so the data length byte sits at 69 and the data
            // starts at 70.
            buffer[offset + 69] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, offset + 70, data, 0, dataLength);
            return PacketCodec.encode(145, 24, channel, session, sequence, buffer, offset, 70 + dataLength, 0);
        }
    }

    public static int buildFixedPacket(int session, int sequence, int channel, int queryType, int queryFlag, byte[] buffer, int offset) {
        if (buffer.length - offset < 32) {
            return -1;
        } else {
            buffer[offset + 16] = (byte)queryType;
            buffer[offset + 17] = (byte)queryFlag;
            // The length is a fixed 32 even though only bytes 16 and 17 are set. Bytes 18–31 go
            // out with whatever the buffer held.
            return PacketCodec.encode(145, 26, channel, session, sequence, buffer, offset, 32, 0);
        }
    }

    /**
     * The version string and the date-time written below are fixed for every call. Only the code
     * list (extraInfo) comes from info.
     */
    public static int buildClientInfoPacket(int session, int sequence, int channel, VersionInfo info, byte[] buffer) {
        // This builder writes at index 0 rather than at an offset. The record body is drained into
        // the buffer from index 16, with capacity buffer.length - 16.
        TextRecordBuffer record = new TextRecordBuffer();
        // Entries are written with first arguments 1 to 9 in rising order, with 5 not used. Only
        // entry 4 (info.extraInfo) depends on the caller.
        record.writeInt(1, 2);
        record.writeString(2, "");
        record.writeDateTime(3, 20150720, 131400);
        record.writeString(4, info.extraInfo);
        record.writeString(6, "V1.29 B001(20150720)");
        record.writeInt(7, 0);
        record.writeInt(8, 0);
        record.writeString(9, String.valueOf(""));
        int length = record.drainTo(buffer, 16, buffer.length - 16);
        // A negative length from drainTo skips encoding and is returned as is. Otherwise the
        // encoded length covers the 16 leading bytes plus the drained body.
        if (length >= 0) {
            int nextSequence = sequence + 1;
            length = PacketCodec.encode(145, 53, channel, session, sequence, buffer, 0, 16 + length, 0);
        }

        return length;
    }

    public static int buildTimedPacket(int session, int sequence, int channel, int market, String code, int dataLength, byte[] data, int pushLength, byte[] pushData, byte[] buffer, int offset) {
        if (buffer.length - offset < 26 + dataLength + 1 + pushLength) {
            return -1;
        } else {
            buffer[offset + 16] = (byte)market;
            byte[] codeBytes = new byte[0];

            try {
                codeBytes = nullToEmpty(code).getBytes();
            } catch (Exception e) {
                e.printStackTrace();
            }

            ByteUtils.copyBytes(buffer, offset + 17, codeBytes, 0, Math.min(codeBytes.length, 8));
            // With no fixed fields after the 8-byte code slot, the data length byte sits at 25 and
            // the push length byte at 26 + dataLength.
            buffer[offset + 25] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, offset + 26, data, 0, dataLength);
            buffer[offset + 26 + dataLength] = (byte)pushLength;
            ByteUtils.copyBytes(buffer, offset + 27 + dataLength, pushData, 0, pushLength);
            // Example: dataLength 4 and pushLength 2 give data at 26–29, the push length at 30,
            // push bytes at 31–32 and a total of 27 + 4 + 2 = 33.
            return PacketCodec.encode(145, 10, channel, session, sequence, buffer, offset, 27 + dataLength + pushLength, 0);
        }
    }

    public static int buildSubscribePacket(int session, int sequence, int channel, String code, byte[] buffer, int offset) {
        if (buffer.length - offset < 24) {
            return -1;
        } else {
            byte[] codeBytes = nullToEmpty(code).getBytes();

            // Here the whole encoded code is copied with no 8-byte cap. The request-type byte that
            // follows is written at 24.
            ByteUtils.copyBytes(buffer, offset + 16, codeBytes, 0, codeBytes.length);

            // Type 1 is followed by a count byte and then one byte per field id. This builder and
            // buildUnsubscribePacket both encode with 11 and differ in this byte and the id list.
            ByteUtils.writeByte(buffer, offset + 24, (byte)1);
            byte[] fields = new byte[]{1, 2, 3, 4, 5, 6, 7, 9, 10, 16};
            buffer[offset + 25] = (byte)fields.length;

            // position 为相对 offset 的写入位置，结束时即包长度
            int position = 26;
            int count = fields.length;

            for(int index = 0; index < count; ++index) {
                buffer[offset + position] = fields[index];
                ++position;
            }

            // With 10 field ids at 26–35, position ends at 36, which becomes the packet length.
            return PacketCodec.encode(145, 11, channel, session, sequence, buffer, offset, position, 0);
        }
    }

    public static int buildUnsubscribePacket(int session, int sequence, int channel, String code, byte[] buffer, int offset) {
        if (buffer.length - offset < 24) {
            return -1;
        } else {
            byte[] codeBytes = nullToEmpty(code).getBytes();

            ByteUtils.copyBytes(buffer, offset + 16, codeBytes, 0, codeBytes.length);

            // Type 2 carries just two field ids, 18 and 19, so position ends at 28.
            ByteUtils.writeByte(buffer, offset + 24, (byte)2);
            byte[] fields = new byte[]{18, 19};
            buffer[offset + 25] = (byte)fields.length;

            int position = 26;
            int count = fields.length;

            for(int index = 0; index < count; ++index) {
                buffer[offset + position] = fields[index];
                ++position;
            }

            return PacketCodec.encode(145, 11, channel, session, sequence, buffer, offset, position, 0);
        }
    }

    public static int buildStockQuotePacket(int session, int sequence, int channel, ContractFilter filter, int dataLength, byte[] data, int pushLength, byte[] pushData, byte[] buffer, int offset) {
        if (buffer.length - offset < dataLength * 1 + 49 + 1 + pushLength * 1) {
            return -1;
        } else {
            // Filter fields fill 16–34: the market byte, an 8-byte code, six single-byte flags at
            // 25–30, and shorts at 31 and 33. Bytes 35–47 are not written.
            buffer[offset + 16] = filter.marketCode;
            byte[] code = nullToEmpty(filter.contractCode).getBytes();
            ByteUtils.copyBytes(buffer, offset + 17, code, 0, Math.min(code.length, 8));
            buffer[offset + 25] = filter.filterFlag;
            buffer[offset + 26] = filter.direction;
            buffer[offset + 27] = filter.virtualLevel;
            buffer[offset + 28] = filter.expiryDate;
            buffer[offset + 29] = filter.activityLevel;
            buffer[offset + 30] = filter.sortType;
            ByteUtils.writeShort(buffer, offset + 31, filter.startPosition);
            ByteUtils.writeShort(buffer, offset + 33, filter.requestCount);
            buffer[offset + 48] = (byte) dataLength;
            ByteUtils.copyBytes(buffer, offset + 49, data, 0, dataLength);
            // The push length byte follows the data directly, at 49 + dataLength, so the total is
            // 50 + dataLength + pushLength.
            buffer[offset + 49 + dataLength] = (byte) pushLength;
            ByteUtils.copyBytes(buffer, offset + 50 + dataLength, pushData, 0, pushLength);
            return PacketCodec.encode(145, 28, channel, session, sequence, buffer, offset, 50 + dataLength + pushLength, 0);
        }
    }

    public static int buildPriceFieldListPacket(int session, int sequence, int channel, List<OrderStatusInfo> items, int count, int dataLength, byte[] data, int pushLength, byte[] pushData, byte[] buffer, int offset) {
        if (buffer.length - offset < 18 + count * 9 + 1 + dataLength * 1) {
            return -1;
        } else {
            // count is written as given, but the loop below walks the whole list. The list size,
            // not count, decides how many 9-byte entries are written; count only sizes the
            // capacity check.
            buffer[offset + 16] = (byte)count;
            // position is an absolute index here, not one relative to offset. Byte 17 is skipped
            // and the entries start at 18.
            int position = offset + 18;
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                OrderStatusInfo item = (OrderStatusInfo)iterator.next();
                // Each entry is 9 bytes: a direction byte followed by an 8-byte code slot.
                buffer[position] = item.orderDirection;
                byte[] code = nullToEmpty(item.stockCode).getBytes();
                ByteUtils.copyBytes(buffer, position + 1, code, 0, Math.min(code.length, 8));
                position += 9;
            }

            buffer[position] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, position + 1, data, 0, dataLength);
            buffer[position + 1 + dataLength] = (byte)pushLength;
            ByteUtils.copyBytes(buffer, position + 2 + dataLength, pushData, 0, pushLength);
            // The length is taken relative to offset. Example: offset 0, two items, dataLength 4
            // and pushLength 2 give position 36, data at 37–40, push length 41, push 42–43 and a
            // length of 2 + 36 + 4 - 0 + 2 = 44.
            return PacketCodec.encode(145, 12, channel, session, sequence, buffer, offset, 2 + position + dataLength - offset + pushLength, 0);
        }
    }

    public static int buildOrderPacket(int session, int sequence, int channel, OptionContract contract, int dataLength, byte[] data, byte[] buffer, int offset) {
        if (buffer.length - offset < 49 + 1 * dataLength) {
            return -1;
        } else {
            buffer[offset + 16] = contract.marketCode;
            byte[] code = nullToEmpty(contract.contractCode).getBytes();
            ByteUtils.copyBytes(buffer, offset + 17, code, 0, Math.min(code.length, 8));
            buffer[offset + 25] = contract.contractType;
            // position and expiryDate are 4-byte ints at 26 and 30, followed by a short at 34 and
            // a flag at 36. Bytes 37–47 are not written before the length byte at 48.
            ByteUtils.writeInt(buffer, offset + 26, contract.position);
            ByteUtils.writeInt(buffer, offset + 30, contract.expiryDate);
            ByteUtils.writeShort(buffer, offset + 34, contract.maxQuantity);
            buffer[offset + 36] = contract.statusFlag;
            buffer[offset + 48] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, offset + 49, data, 0, dataLength);
            return PacketCodec.encode(145, 16, channel, session, sequence, buffer, offset, 49 + dataLength, 0);
        }
    }

    public static int buildQuoteSubscribePacket(int session, int sequence, int channel, ProtocolSettings settings, int dataLength, byte[] data, int pushLength, byte[] pushData, byte[] buffer, int offset) {
        if (buffer.length - offset < dataLength * 1 + 24 + 1 + pushLength * 1) {
            return -1;
        } else {
            // Three single bytes and two shorts fill 16–22, so the data length byte sits at 23 and
            // the push block follows the data.
            buffer[offset + 16] = settings.protocolId;
            buffer[offset + 17] = settings.majorVersion;
            buffer[offset + 18] = settings.minorVersion;
            ByteUtils.writeShort(buffer, offset + 19, settings.flags);
            ByteUtils.writeShort(buffer, offset + 21, settings.sessionId);
            buffer[offset + 23] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, offset + 24, data, 0, dataLength);
            buffer[offset + 24 + dataLength] = (byte)pushLength;
            ByteUtils.copyBytes(buffer, offset + 25 + dataLength, pushData, 0, pushLength);
            return PacketCodec.encode(145, 17, channel, session, sequence, buffer, offset, 25 + dataLength + pushLength, 0);
        }
    }

    /** 构建推送消息包，各段为 null 时跳过 */
    public static int buildPushMessagePacket(int session, int sequence, int channel, StockQuoteItem item, int dataLength, byte[] data, int pushLength, byte[] pushData, byte[] buffer, int offset) {
        if (buffer.length - offset < dataLength * 1 + 49 + 1 + pushLength * 1) {
            return -1;
        } else {
            // position is relative to offset and starts right after the 16 leading bytes. It
            // becomes the packet length, so each missing section shortens the packet.
            int position = 16;
            if (item != null) {
                DebugLog.logInfo(item.toString());
                buffer[offset + 16] = item.marketCode;
                byte[] code = nullToEmpty(item.stockCode).getBytes();
                ByteUtils.copyBytes(buffer, offset + 17, code, 0, Math.min(code.length, 8));
                // Byte 25 is forced to 0 rather than taken from item. Bytes 34–47 are left
                // untouched before the jump to 48.
                buffer[offset + 25] = 0;
                ByteUtils.writeInt(buffer, offset + 26, item.expiryDate);
                ByteUtils.writeShort(buffer, offset + 30, item.startPosition);
                ByteUtils.writeShort(buffer, offset + 32, item.requestCount);
                position = 48;
            }

            // A null data array omits its length byte too. With an item present, dataLength 4 and
            // no push data, the length byte goes at 48, the data at 49–52, and the packet length
            // is 53.
            if (data != null) {
                buffer[offset + position++] = (byte)dataLength;
                ByteUtils.copyBytes(buffer, offset + position, data, 0, dataLength);
                position += dataLength;
            }

            if (pushData != null) {
                DebugLog.logInfo("[145,27]  有推送字段");
                // When item and data are both null, the push length byte lands at offset + 16
                // directly.
                buffer[offset + position++] = (byte)pushLength;
                ByteUtils.copyBytes(buffer, offset + position, pushData, 0, pushLength);
                position += pushLength;
            }

            return PacketCodec.encode(145, 27, channel, session, sequence, buffer, offset, position, 0);
        }
    }

    public static int buildPushFieldListPacket(int session, int sequence, int channel, List<StockInfo> items, int count, int dataLength, byte[] data, byte[] buffer, int offset) {
        if (buffer.length - offset < 18 + count * 9 + 1 + dataLength * 1) {
            return -1;
        } else {
            buffer[offset + 16] = (byte)count;
            // Same entry layout as buildPriceFieldListPacket: each StockInfo takes 9 bytes (a
            // market byte plus an 8-byte code), starting at absolute index offset + 18.
            int position = offset + 18;
            Iterator iterator = items.iterator();

            while(iterator.hasNext()) {
                StockInfo item = (StockInfo)iterator.next();
                buffer[position] = item.market;
                byte[] code = nullToEmpty(item.code).getBytes();
                ByteUtils.copyBytes(buffer, position + 1, code, 0, Math.min(code.length, 8));
                position += 9;
            }

            buffer[position] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, position + 1, data, 0, dataLength);
            // With no push block, the length is the data length byte plus the data. For example,
            // offset 0, one item and dataLength 3 give position 27 and a length of 1 + 27 + 3 =
            // 31.
            return PacketCodec.encode(145, 36, channel, session, sequence, buffer, offset, 1 + position + dataLength - offset, 0);
        }
    }

    public static int buildTickerPacket(int session, int sequence, int channel, SecurityLimit limit, int dataLength, byte[] data, byte[] buffer, int offset) {
        if (buffer.length - offset < 28 + 1 * dataLength) {
            return -1;
        } else {
            buffer[offset + 16] = limit.marketCode;
            // An empty or null security code skips the copy, so bytes 17–24 keep their previous
            // contents instead of being filled.
            if (!TextUtils.isEmpty(limit.securityCode)) {
                byte[] code = nullToEmpty(limit.securityCode).getBytes();
                ByteUtils.copyBytes(buffer, offset + 17, code, 0, Math.min(code.length, 8));
            }

            // limitValue is reduced to its low 16 bits for the 2-byte field at 25–26. The data
            // length byte follows at 27, so the total is 28 + dataLength.
            ByteUtils.writeShort(buffer, offset + 25, limit.limitValue.shortValue());
            buffer[offset + 27] = (byte)dataLength;
            ByteUtils.copyBytes(buffer, offset + 28, data, 0, dataLength);
            return PacketCodec.encode(145, 33, channel, session, sequence, buffer, offset, 28 + dataLength, 0);
        }
    }
}
