/*
 * Decodes binary quote-server reply packets into the app's bean objects: trend points, tick
 * records, fixed-width detail snapshots, stock records, code lists and menu entries. Most parsers
 * read a header at fixed offsets, then a count of field ids followed by the ids themselves, and
 * then decode each record as one value per listed id, in list order. Record values go to
 * parseRecordField, parseTickField or parseTrendField, and each returns the number of bytes it
 * consumed so the caller can advance its offset. Tick and trend parsing keep running totals in
 * static counters. Those counters are reset only at the start of parseTickList and parseTrend, so
 * each packet must be fully parsed before the next one begins.
 */
package com.sellalia.protocol;

import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.ItemGroup;
import com.sellalia.bean.KLinePoint;
import com.sellalia.bean.PositionGroup;
import com.sellalia.bean.PositionSummary;
import com.sellalia.bean.QuoteSnapshot;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.bean.TickRecord;
import com.sellalia.utils.ByteUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

class PacketParser {
    /**
     * Simple class name, used as the log tag for every DebugLog call here.
     */
    private static final String tag;
    /**
     * Running sum of tick field 20 deltas within one tick packet. It is a short, so the total is
     * held in 16 bits.
     */
    private static short sequence;
    /**
     * Running sum of the 8-byte deltas in tick field 22 and trend field 28. Both parsers share it,
     * and each resets it to zero before its own packet.
     */
    private static long cumulativeTime;

    /**
     * Every member is static, so instances carry no state.
     */
    PacketParser() {
    }

    static {
        tag = PacketParser.class.getSimpleName();
        sequence = 0;
        cumulativeTime = 0;
    }

    /**
     * Builds an ItemGroup of KLinePoint records. Header: count as a short at 11, groupId at 13,
     * groupType at 17, field-id count at 21. Each record is decoded field by field through
     * parseTrendField, and preClose is filled from the previous point.
     */
    public static ItemGroup parseTrend(byte[] bs, int bytes) {
        // Trend field 28 adds to cumulativeTime, so it must start at zero for every packet, or
        // totals from the previous packet would carry over.
        cumulativeTime = 0;
        ItemGroup item = new ItemGroup();
        List<KLinePoint> list = new ArrayList<>();
        byte zhouqi = bs[9];
        byte flag = bs[10];
        short count = ByteUtils.readShort(bs, 11);
        item.groupId = ByteUtils.readInt(bs, 13);
        item.groupType = ByteUtils.readInt(bs, 17);
        // fieldCount is a signed byte here. The offset below is 22 + fieldCount, so with 3 ids at
        // bytes 22..24 the records begin at byte 25.
        byte fieldCount = bs[21];
        // records start right after the list of field ids
        int offset = (fieldCount + 1) * 1 + 21;
        // If the header lists more ids than the buffer holds, the group is returned with an empty
        // list instead of reading past bytes.
        if (offset > bytes) {
            item.items = list;
            return item;
        }
        // The loop runs count times whatever bytes remain. Once the buffer is short,
        // parseTrendField returns 0 without reading, so the later points keep their default
        // values.
        for (int i = 0; i < count; i++) {
            KLinePoint line = new KLinePoint();
            for (int j = 0; j < fieldCount; j++) {
                // Field ids are read from bs[22 + j], so values are decoded in exactly the order
                // the ids are listed. Each call adds the bytes it consumed, and an id the switch
                // does not know adds nothing.
                offset += parseTrendField(bs, offset, bytes, bs[j + 22], line);
            }
            // The previous point's close becomes this point's preClose, and the first point uses
            // its own close. Closes 100, 102, 101 give preClose 100, 100, 102. This is only
            // meaningful when field 5 is among the listed ids.
            if (i >= 1) {
                line.preClose = list.get(i - 1).close;
            } else {
                line.preClose = line.close;
            }
            list.add(line);
        }
        item.items = list;
        return item;
    }

    /**
     * Decodes a tick packet into TickRecord items. Header: count as a short at 11, field-id count
     * at 13, ids from 14, records after the ids, each value decoded by parseTickField.
     */
    public static List<TickRecord> parseTickList(byte[] bs, int bytes) {
        // Both running totals restart here because tick fields 20 and 22 accumulate deltas across
        // the records of a single packet.
        sequence = 0;
        cumulativeTime = 0;
        List<TickRecord> list = new ArrayList<>();
        short count = ByteUtils.readShort(bs, 11);
        // Masking with 0xff reads the id count as 0..255, so a byte such as 0x90 means 144 ids,
        // not a negative count.
        int fieldCount = bs[13] & 0x00ff;
        // Records begin at 14 + fieldCount; with 4 ids at bytes 14..17 the first value is at byte
        // 18.
        int offset = (fieldCount + 1) * 1 + 13;
        if (offset > bytes) {
            return list;
        }
        for (int i = 0; i < count; i++) {
            TickRecord item = new TickRecord();
            for (int j = 0; j < fieldCount; j++) {
                offset += parseTickField(bs, offset, bytes, bs[j + 14], item);
            }
            list.add(item);
        }
        return list;
    }

    /**
     * Parses fixed 26-byte detail records that start at byte 11, after a short record count at 9.
     * There are no field ids, so the layout is positional.
     */
    public static List<QuoteSnapshot> parseDetailList(byte[] bs, int bytes) {
        List<QuoteSnapshot> list = new ArrayList<>();
        short count = ByteUtils.readShort(bs, 9);
        int offset = 11;
        DebugLog.logInfo(tag, "明细个数：" + count);
        // Both the declared count and the remaining length bound the loop. With bytes = 63,
        // records start at 11 and 37; a third would need 89 bytes, so only two are returned even
        // if count says five.
        for (int i = 0; i < count && bytes - offset >= 26; i++) {
            QuoteSnapshot snapshot = new QuoteSnapshot();
            int offsetAuxilary = offset;
            // Record layout: time int +0, price int +4, nature byte +8, volume long +9, holdChange
            // int +17, innerOuterFlag byte +21, fourthInt int +22, which ends at +26.
            snapshot.time = ByteUtils.readInt(bs, offsetAuxilary);
            snapshot.price = ByteUtils.readInt(bs, offsetAuxilary + 4);
            snapshot.nature = bs[offsetAuxilary + 8];
            snapshot.volume = ByteUtils.readLong(bs, offsetAuxilary + 9);
            snapshot.holdChange = ByteUtils.readInt(bs, offsetAuxilary + 17);
            snapshot.innerOuterFlag = bs[offsetAuxilary + 21];
            snapshot.fourthInt = ByteUtils.readInt(bs, offsetAuxilary + 22);
            offset = offsetAuxilary + 26;
            list.add(snapshot);
        }
        return list;
    }

    /**
     * Parses a paged reply of stock records into a PositionGroup. The page header gives the total,
     * the start index and the number of records in this packet; field ids follow from byte 33 and
     * each record is decoded with parseRecordField.
     */
    public static PositionGroup parseSummaryPacket(byte[] data, int length) {
        PositionGroup group = new PositionGroup();
        byte[] shaBytes = new byte[20];
        // The 20 bytes after the first byte are copied out and turned into a String only for the
        // log line; nothing else uses them.
        ByteUtils.copyBytes(shaBytes, 0, data, 1, 20);
        String shaHex = new String(shaBytes);
        DebugLog.logInfo(tag, "SHA:" + shaHex);
        // Paging header as three shorts at 21, 23 and 25. Bytes 27..31 are not read.
        short totalRecords = ByteUtils.readShort(data, 21);
        short rangeStart = ByteUtils.readShort(data, 23);
        short rangeCount = ByteUtils.readShort(data, 25);
        DebugLog.logInfo(tag, "总记录数:" + (int) totalRecords + "起始位置" + (int) rangeStart + "本包数量" + (int) rangeCount);
        group.totalCount = totalRecords;
        group.pageIndex = rangeStart;
        group.pageSize = rangeCount;
        // Field-id count at byte 32, read unsigned; the ids occupy bytes 33 .. 32 + fieldCount.
        int fieldCount = data[32] & 0x00ff;
        DebugLog.logInfo(tag, "应答字段个数：" + fieldCount);
        // With 5 ids, the ids fill 33..37 and the first record value is at byte 38.
        int offset = 33 + fieldCount;
        List<StockInfo> records = new ArrayList<>();
        // When the ids would run past length, totalCount, pageIndex and pageSize are still set,
        // and positions is an empty list.
        if (offset > length) {
            group.positions = records;
            return group;
        }
        // rangeCount, the number of records in this packet, drives the loop, not totalRecords.
        for (int stockIndex = 0; stockIndex < rangeCount; stockIndex++) {
            StockInfo stock = new StockInfo();
            for (int fi = 0; fi < fieldCount; fi++) {
                offset += parseRecordField(data, offset, length, data[fi + 33], stock);
            }
            DebugLog.logInfo(tag, stock.toString());
            records.add(stock);
        }
        group.positions = records;
        return group;
    }

    /**
     * Parses a record list whose total (a short at 15) is only logged; the item count at 19 drives
     * parsing. The field-id count is at 32 and the ids at 33, as in parseSummaryPacket.
     */
    public static List<StockInfo> parseRecordList(byte[] recBuf, int retLen) {
        List<StockInfo> list = new ArrayList<>();
        short total = ByteUtils.readShort(recBuf, 15);
        DebugLog.logInfo(tag, "totalSize:" + (int) total);
        short itemCount = ByteUtils.readShort(recBuf, 19);
        DebugLog.logInfo(tag, "本包数量:" + (int) itemCount);
        int fieldCount = recBuf[32] & 0x00ff;
        DebugLog.logInfo(tag, "应答字段个数：" + fieldCount);
        // Equals 33 + fieldCount, the first byte after the id list.
        int offset = (fieldCount + 1) * 1 + 32;
        if (offset > retLen) {
            return list;
        }
        for (int i = 0; i < itemCount; i++) {
            StockInfo info = new StockInfo();
            for (int j = 0; j < fieldCount; j++) {
                offset += parseRecordField(recBuf, offset, retLen, recBuf[j + 33], info);
            }
            list.add(info);
        }
        return list;
    }

    /**
     * Parses a reply that is tied to one security: market byte at 0, code in the 8 bytes from 1,
     * quantity int at 10, total short at 14 (logged only), item count short at 18, then field ids
     * from 32 as in parseRecordList.
     */
    public static PositionSummary parseMarketStock(byte[] recBuf, int retLen) {
        PositionSummary summary = new PositionSummary();
        summary.marketCode = recBuf[0];
        // lengthWithin bounds the code length to at most 8 bytes from offset 1, so shorter codes
        // are not padded with the bytes that follow.
        int nameLen = QuoteFormatUtils.lengthWithin(recBuf, 1, 8);
        summary.stockCode = new String(recBuf, 1, nameLen);
        DebugLog.logInfo(tag, "market:" + summary.marketCode + "  zqdm:" + summary.stockCode);
        summary.quantity = ByteUtils.readInt(recBuf, 10);
        short total = ByteUtils.readShort(recBuf, 14);
        DebugLog.logInfo(tag, "totalSize:" + (int) total);
        short itemCount = ByteUtils.readShort(recBuf, 18);
        DebugLog.logInfo(tag, "本包数量:" + (int) itemCount);
        int fieldCount = recBuf[32] & 0x00ff;
        DebugLog.logInfo(tag, "应答字段个数：" + fieldCount);
        int offset = (fieldCount + 1) * 1 + 32;
        // positions is emptied before any early return, so the caller always gets only this
        // packet's records, and the header fields set above are kept even when no records fit.
        summary.positions.clear();
        if (offset > retLen) {
            return summary;
        }
        for (int i = 0; i < itemCount; i++) {
            StockInfo info = new StockInfo();
            for (int j = 0; j < fieldCount; j++) {
                offset += parseRecordField(recBuf, offset, retLen, recBuf[j + 33], info);
            }
            summary.positions.add(info);
        }
        return summary;
    }

    /**
     * Parses a stock list whose count is a short at 0 and whose field-id count is at 2, with ids
     * from byte 3. Each record is logged after it is decoded.
     */
    public static List<StockInfo> parseStockListPrimary(byte[] bs, int bytes) {
        List<StockInfo> records = new ArrayList<>();
        short count = ByteUtils.readShort(bs, 0);
        DebugLog.logInfo(tag, "股票数：" + count);
        int nFieldCount = bs[2] & 0x00ff;
        DebugLog.logInfo(tag, "应答字段个数：" + nFieldCount);
        // First record value is at 3 + nFieldCount; with 2 ids at bytes 3 and 4, values start at
        // byte 5.
        int offset = (nFieldCount + 1) * 1 + 2;
        if (offset > bytes) {
            return records;
        }
        for (int i = 0; i < count; i++) {
            StockInfo info = new StockInfo();
            for (int j = 0; j < nFieldCount; j++) {
                offset += parseRecordField(bs, offset, bytes, bs[j + 3], info);
            }
            DebugLog.logInfo(tag, info.toString());
            records.add(info);
        }
        return records;
    }

    /**
     * Uses the same layout as parseStockListPrimary: count short at 0, id count at 2, ids from
     * byte 3, records after them.
     */
    public static List<StockInfo> parseStockListSecondary(byte[] bs, int bytes) {
        List<StockInfo> records = new ArrayList<>();
        short count = ByteUtils.readShort(bs, 0);
        DebugLog.logInfo(tag, "股票数：" + count);
        int numItems = bs[2] & 0x00ff;
        DebugLog.logInfo(tag, "应答字段个数：" + numItems);
        // Offset is 3 + numItems, the byte right after the id list.
        int offset = (numItems + 1) * 1 + 2;
        if (offset > bytes) {
            return records;
        }
        for (int seq = 0; seq < count; seq++) {
            StockInfo stockInfo = new StockInfo();
            for (int ns = 0; ns < numItems; ns++) {
                offset += parseRecordField(bs, offset, bytes, bs[ns + 3], stockInfo);
            }
            DebugLog.logInfo(tag, stockInfo.toString());
            records.add(stockInfo);
        }
        return records;
    }

    /**
     * Parses a stock list with a 7-byte lead-in: count short at 7, field-id count at 9, ids from
     * 10.
     */
    public static List<StockInfo> parseStockListCompact(byte[] bs, int bytes) {
        List<StockInfo> records = new ArrayList<>();
        short count = ByteUtils.readShort(bs, 7);
        DebugLog.logInfo(tag, "股票数：" + count);
        int fieldCount = bs[9] & 0x00ff;
        DebugLog.logInfo(tag, "应答字段个数：" + fieldCount);
        // Records start at 10 + fieldCount, so 4 ids at 10..13 put the first value at byte 14.
        int offset = (fieldCount + 1) * 1 + 9;
        if (offset > bytes) {
            return records;
        }
        for (int i = 0; i < count; i++) {
            StockInfo info = new StockInfo();
            for (int j = 0; j < fieldCount; j++) {
                offset += parseRecordField(bs, offset, bytes, bs[j + 10], info);
            }
            DebugLog.logInfo(tag, info.toString());
            records.add(info);
        }
        return records;
    }

    /**
     * Parses code search results without field ids: per entry, a market byte, an 8-byte code, a
     * flag byte, and a name whose width depends on QlMobileApp.queryCodeType.
     */
    public static List<StockInfo> parseCodeList(byte[] bs, int bytes) {
        List<StockInfo> records = new ArrayList<>();
        // The entry count is a signed byte, so only values 0..127 produce entries; higher values
        // give a negative count and an empty list.
        byte count = bs[0];
        // Entries start at byte 2; byte 1 is not read.
        int offset = (byte) 2;
        for (int i = 0; i < count; i++) {
            // The 10 bytes checked here cover the fixed part: market, code and flag.
            if (bytes - offset < 10) {
                break;
            }
            StockInfo sv = new StockInfo();
            sv.market = bs[offset];
            offset += (byte) 1;
            // Code length is found within the 8-byte slot, which is then skipped whole.
            int nameLen = QuoteFormatUtils.lengthWithin(bs, offset, 8);
            sv.code = new String(bs, offset, nameLen);
            offset += (byte) 8;
            sv.tag11Flags = bs[offset];
            offset += (byte) 1;
            int dmLen = 0;
            // Name width is 32 for type 1, 40 for type 2, and 16 otherwise, matching the name
            // widths of record fields 30, 32 and 12.
            if (QlMobileApp.queryCodeType == 1) {
                dmLen = 32;
            } else if (QlMobileApp.queryCodeType == 2) {
                dmLen = 40;
            } else {
                dmLen = 16;
            }

            // An entry whose name does not fit ends the loop and is dropped. With type 1 each
            // entry takes 42 bytes, so 86 bytes yield two entries (offsets 2 and 44).
            if (bytes - offset < dmLen) {
                break;
            }
            // Unlike the record-field names, this name is trimmed before it is stored.
            sv.name = QuoteFormatUtils.bytesToString(bs, offset, dmLen).trim();
            offset += dmLen;
            records.add(sv);
        }
        return records;
    }

    /**
     * Parses one bare record: field-id count at byte 0, ids from byte 1, then one value per id,
     * decoded by parseRecordField.
     */
    public static StockInfo parseSingleRecord(byte[] recBuf, int recSize) {
        int fieldCount = recBuf[0] & 0x00ff;
        // Values start at 1 + fieldCount. If that passes recSize, an empty StockInfo is returned
        // rather than null.
        int offset = (fieldCount + 1) * 1 + 0;
        if (offset > recSize) {
            return new StockInfo();
        }
        StockInfo info = new StockInfo();
        for (int j = 0; j < fieldCount; j++) {
            offset += parseRecordField(recBuf, offset, recSize, recBuf[j + 1], info);
        }
        return info;
    }

    /**
     * Parses menu entries: total and in-packet counts as shorts at 2 and 4 (both only logged, the
     * second also drives the loop). Fixed 13-byte entries begin at byte 16.
     */
    public static List<StockQuoteItem> parseMenuItems(byte[] recBuf, int recSize) {
        List<StockQuoteItem> items = new ArrayList<>();
        short totalItems = ByteUtils.readShort(recBuf, 2);
        DebugLog.logInfo(tag, "总的菜单条数:" + (int) totalItems);
        short itemCount = ByteUtils.readShort(recBuf, 4);
        DebugLog.logInfo(tag, "本包菜单条数:" + (int) itemCount);
        int offset = 16;
        for (int i = 0; i < itemCount; i++) {
            // Each entry needs 13 bytes: market byte, 8-byte code slot, and a 4-byte expiry date.
            // A truncated tail ends the list.
            if (recSize - offset < 13) {
                break;
            }
            StockQuoteItem item = new StockQuoteItem();
            item.marketCode = recBuf[offset];
            offset++;
            int nameLen = QuoteFormatUtils.lengthWithin(recBuf, offset, 8);
            item.stockCode = new String(recBuf, offset, nameLen);
            offset += 8;
            item.expiryDate = ByteUtils.readInt(recBuf, offset);
            items.add(item);
            offset += 4;
            if (offset > recSize) {
                break;
            }
        }
        return items;
    }

    // Reads one tagged field into info and returns the number of bytes consumed.
    private static int parseRecordField(byte[] recBuf, int offset, int retLen, byte fieldType, StockInfo info) {
        // Stays 0 for an unknown id or when fewer bytes remain than the field needs, so the
        // caller's offset does not move in either case.
        int consumed = 0;
        // Negative labels are tag bytes above 0x7F written as signed Java bytes; for example
        // (byte) -96 is 0xA0.
        switch (fieldType) {
            // 21 bytes: long at +0, int at +8, long at +12, byte at +20.
            case (byte) -96:
                if (retLen - offset >= 21) {
                    info.tagA0Long = ByteUtils.readLong(recBuf, offset);
                    info.tagA0Int = ByteUtils.readInt(recBuf, offset + 8);
                    info.tagA0Long2 = ByteUtils.readLong(recBuf, (offset + 8) + 4);
                    info.tagA0Byte = recBuf[((offset + 8) + 4) + 8];
                    consumed = 21;
                    break;
                }
                break;
            case (byte) -95:
                if (retLen - offset >= 16) {
                    info.tagA1Long = ByteUtils.readLong(recBuf, offset);
                    info.tagA1Long2 = ByteUtils.readLong(recBuf, offset + 8);
                    consumed = 16;
                    break;
                }
                break;
            case (byte) -93:
                if (retLen - offset >= 4) {
                    info.strikePrice = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            // 12 bytes are consumed, but only the int at +4 is read and reinterpreted as float
            // bits; bytes +0..+3 and +8..+11 are skipped.
            case (byte) -86:
                if (retLen - offset >= 12) {
                    info.underlyingPrice = Float.intBitsToFloat(ByteUtils.readInt(recBuf, offset + 4));
                    consumed = 12;
                    break;
                }
                break;
            case (byte) -85:
                if (retLen - offset >= 4) {
                    info.tagAbInt = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -84:
                if (retLen - offset >= 4) {
                    info.tagAcInt = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -83:
                if (retLen - offset >= 4) {
                    info.tagAdInt = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -82:
                if (retLen - offset >= 4) {
                    info.tagAeInt = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -81:
                if (retLen - offset >= 4) {
                    info.tagAfInt = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -80:
                if (retLen - offset >= 4) {
                    info.tagB0Int = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -79:
                if (retLen - offset >= 4) {
                    info.impliedVolatility = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -78:
                if (retLen - offset >= 4) {
                    info.intrinsicValue = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -77:
                if (retLen - offset >= 4) {
                    info.tagB3Int = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -76:
                if (retLen - offset >= 4) {
                    info.leverage = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -75:
                if (retLen - offset >= 4) {
                    info.tagB5Int = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -74:
                if (retLen - offset >= 4) {
                    info.premium = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -73:
                if (retLen - offset >= 4) {
                    info.moneyness = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -68:
                if (retLen - offset >= 4) {
                    info.tagBcInt = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) -67:
                if (retLen - offset >= 4) {
                    info.tagBdInt = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            // A 16-byte text slot; lengthWithin sets the string length inside it, while the full
            // 16 bytes are always consumed.
            case (byte) -66:
                if (retLen - offset >= 16) {
                    int len = QuoteFormatUtils.lengthWithin(recBuf, offset, 16);
                    info.tagBeText = new String(recBuf, offset, len);
                    consumed = 16;
                    break;
                }
                break;
            case (byte) 1:
                if (retLen - offset >= 4) {
                    info.preClose = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 2:
                if (retLen - offset >= 4) {
                    info.open = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 3:
                if (retLen - offset >= 4) {
                    info.high = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 4:
                if (retLen - offset >= 4) {
                    info.low = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 5:
                if (retLen - offset >= 4) {
                    info.nowPrice = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 6:
                if (retLen - offset >= 8) {
                    info.volume = ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 7:
                if (retLen - offset >= 8) {
                    info.amount = ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;

            case (byte) 8:
                if (retLen - offset >= 8) {
                    info.tag8Long = ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 9:
                if (retLen - offset >= 1) {
                    info.market = recBuf[offset];
                    consumed = 1;
                    break;
                }
                break;
            // The code sits in an 8-byte slot; all 8 bytes are consumed whatever the code's
            // length.
            case (byte) 10:
                if (retLen - offset >= 8) {
                    int len2 = QuoteFormatUtils.lengthWithin(recBuf, offset, 8);
                    info.code = new String(recBuf, offset, len2);
                    consumed = 8;
                    break;
                }
                break;

            // The top bit is copied out separately. For a flag byte 0x85 (-123), the shift
            // sign-extends to -1 and & 1 gives 1.
            case (byte) 11:
                if (retLen - offset >= 1) {
                    info.tag11Flags = recBuf[offset];
                    info.tag11HighBit = (byte) (info.tag11Flags >> 7 & 1);
                    consumed = 1;
                    break;
                }
                break;
            // Fields 12, 30 and 32 all write name, with widths 16, 32 and 40. If several are
            // listed, the one decoded last wins.
            case (byte) 12:
                if (retLen - offset >= 16) {
                    info.name = QuoteFormatUtils.bytesToString(recBuf, offset, 16);
                    consumed = 16;
                    break;
                }
                break;
            case (byte) 13:
                if (retLen - offset >= 1) {
                    info.tag13Byte = recBuf[offset];
                    consumed = 1;
                    break;
                }
                break;
            case (byte) 14:
                if (retLen - offset >= 4) {
                    info.bid1 = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 15:
                if (retLen - offset >= 4) {
                    info.ask1 = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 16:
                if (retLen - offset >= 4) {
                    info.remark = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 17:
                if (retLen - offset >= 4) {
                    info.change = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 18:
                if (retLen - offset >= 4) {
                    info.limitUp = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 19:
                // 3 bytes: a decimals byte followed by a short at +1.
                if (retLen - offset >= 3) {
                    info.decimals = recBuf[offset];
                    info.contractUnit = ByteUtils.readShort(recBuf, offset + 1);
                    consumed = 3;
                    break;
                }
                break;
            // 8 bytes are consumed, but only the first three are read: two single-byte chars and a
            // flag byte. The changes to offset are local, and the caller advances by the returned
            // 8.
            case (byte) 22:
                if (retLen - offset >= 8) {
                    int offsetAux = offset + 1;
                    info.tag22Char1 = (char) recBuf[offset];
                    offset = offsetAux + 1;
                    info.tag22Char2 = (char) recBuf[offsetAux];
                    offsetAux = offset + 1;
                    // Bits 0..3 of the flag byte become four 0/1 fields; for 0x05, hasLimitPrice =
                    // 1, isEtf = 0, tag22Bit2 = 1 and inGoldList = 0.
                    byte tmp = recBuf[offset];
                    byte bit0 = (byte) (tmp >> 0 & 1);
                    byte bit1 = (byte) (tmp >> 1 & 1);
                    byte bit2 = (byte) (tmp >> 2 & 1);
                    byte bit3 = (byte) (tmp >> 3 & 1);
                    info.hasLimitPrice = bit0;
                    info.isEtf = bit1;
                    info.tag22Bit2 = bit2;
                    info.inGoldList = bit3;
                    offset = offsetAux;
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 23:
                if (retLen - offset >= 4) {
                    info.changeRate = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 24:
                if (retLen - offset >= 4) {
                    info.limitDown = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 25:
                if (retLen - offset >= 4) {
                    info.riseSpeed = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 26:
                if (retLen - offset >= 4) {
                    info.tag26Int = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 27:
                if (retLen - offset >= 1) {
                    info.tag27Byte = recBuf[offset];
                    consumed = 1;
                    break;
                }
                break;
            case (byte) 29:
                if (retLen - offset >= 8) {
                    info.tag29Int1 = ByteUtils.readInt(recBuf, offset);
                    info.tag29Int2 = ByteUtils.readInt(recBuf, offset + 4);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 30:
                // Same name slot as field 12, at 32 bytes wide.
                if (retLen - offset >= 32) {
                    info.name = QuoteFormatUtils.bytesToString(recBuf, offset, 32);
                    consumed = 32;
                    break;
                }
                break;
            case (byte) 31:
                if (retLen - offset >= 1) {
                    info.optionType = recBuf[offset];
                    consumed = 1;
                    break;
                }
                break;
            case (byte) 32:
                if (retLen - offset >= 40) {
                    info.name = QuoteFormatUtils.bytesToString(recBuf, offset, 40);
                    consumed = 40;
                    break;
                }
                break;
            case (byte) 40:
                if (retLen - offset >= 4) {
                    info.volumeRatio = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 42:
                // Masking with 0xFFFF turns the signed short into 0..65535, so bytes FF FF give
                // 65535, not -1. Fields 43 and 44 work the same way.
                if (retLen - offset >= 2) {
                    info.openBidCount = ByteUtils.readShort(recBuf, offset) & 0xFFFF;
                    consumed = 2;
                    break;
                }
                break;
            case (byte) 43:
                if (retLen - offset >= 2) {
                    info.openBidVolume = ByteUtils.readShort(recBuf, offset) & 0xFFFF;
                    consumed = 2;
                    break;
                }
                break;
            case (byte) 44:
                if (retLen - offset >= 2) {
                    info.openAskCount = ByteUtils.readShort(recBuf, offset) & 0xFFFF;
                    consumed = 2;
                    break;
                }
                break;
            case (byte) 46:
                if (retLen - offset >= 4) {
                    info.openAskVolume = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            // The 8-byte value is narrowed by the (int) cast, which keeps only its low 32 bits.
            // Fields 61, 80 and 85 do the same.
            case (byte) 60:
                if (retLen - offset >= 8) {
                    info.openInterest = (int) ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;

            case (byte) 61:
                if (retLen - offset >= 8) {
                    info.preOpenInterest = (int) ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 62:
                if (retLen - offset >= 8) {
                    info.tag62Long = ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 70:
                if (retLen - offset >= 4) {
                    info.buyVolume = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 71:
                if (retLen - offset >= 4) {
                    info.sellVolume = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 72:
                if (retLen - offset >= 4) {
                    info.bidOrders = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            case (byte) 73:
                if (retLen - offset >= 4) {
                    info.askOrders = ByteUtils.readInt(recBuf, offset);
                    consumed = 4;
                    break;
                }
                break;
            // Five bid levels, then five ask levels. Each level is an int volume plus a long
            // price, so 10 × 12 = 120 bytes. The level arrays must hold at least five entries
            // each.
            case (byte) 74:
                if (retLen - offset >= 120) {
                    for (int i = 0; i < 5; i++) {
                        info.bidVolumes[i] = ByteUtils.readInt(recBuf, offset);
                        offset += 4;
                        // Prices are read as longs and kept as their low 32 bits.
                        info.bidPrices[i] = (int) ByteUtils.readLong(recBuf, offset);
                        offset += 8;
                    }
                    for (int j = 0; j < 5; j++) {
                        info.askVolumes[j] = ByteUtils.readInt(recBuf, offset);
                        offset += 4;
                        info.askPrices[j] = (int) ByteUtils.readLong(recBuf, offset);
                        offset += 8;
                    }
                    consumed = 120;
                    break;
                }
                break;
            case (byte) 75:
                if (retLen - offset >= 8) {
                    info.afterHoursPrice = ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 80:
                if (retLen - offset >= 8) {
                    info.preSettle = (int) ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 83:
                if (retLen - offset >= 8) {
                    info.weekChange = ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 84:
                if (retLen - offset >= 8) {
                    info.monthChange = ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
            case (byte) 85:
                if (retLen - offset >= 8) {
                    info.changePercent = (int) ByteUtils.readLong(recBuf, offset);
                    consumed = 8;
                    break;
                }
                break;
        }
        return consumed;
    }

    /**
     * Gives the minimum byte count for each tick field id, matching what parseTickField consumes.
     * Unknown ids give 0, so the bounds check passes and the switch's default returns 0.
     */
    private static int tickFieldSize(byte fieldType) {
        switch (fieldType) {
            case (byte) 3:
            case (byte) 4:
            case (byte) 22:
            case (byte) 23:
            case (byte) 24:
                return 8;
            case (byte) 20:
            case (byte) 21:
                return 2;
            case (byte) 1:
            case (byte) 2:
            case (byte) 5:
            case (byte) 6:
            case (byte) 7:
            case (byte) 8:
            case (byte) 9:
            case (byte) 10:
            case (byte) 14:
            case (byte) 15:
            case (byte) 16:
            case (byte) 17:
            case (byte) 18:
            case (byte) 19:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Gives the minimum byte count for each trend field id, matching parseTrendField's
     * consumption. Unknown ids map to 0.
     */
    private static int trendFieldSize(byte fieldType) {
        switch (fieldType) {
            case (byte) 6:
            case (byte) 16:
            case (byte) 17:
            case (byte) 28:
                return 8;
            case (byte) 1:
            case (byte) 2:
            case (byte) 3:
            case (byte) 4:
            case (byte) 5:
            case (byte) 29:
                return 4;
            default:
                return 0;
        }
    }

    /**
     * Decodes one tick field into tickNode and returns its width. It returns 0 without reading
     * when too few bytes remain.
     */
    private static int parseTickField(byte[] recBuf, int offset, int retLen, byte fieldType, TickRecord tickNode) {
        if (retLen - offset < tickFieldSize(fieldType)) {
            return 0;
        }
        // The initial 4 is never returned; every branch, including default, sets consumed.
        int consumed = 4;
        switch (fieldType) {
            case (byte) 1:
                tickNode.price = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 2:
                tickNode.avgPrice = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 3:
                tickNode.volume = ByteUtils.readLong(recBuf, offset);
                consumed = 8;
                break;
            case (byte) 4:
                tickNode.amount = ByteUtils.readLong(recBuf, offset);
                consumed = 8;
                break;
            case (byte) 5:
                tickNode.tag5Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 6:
                tickNode.tag6Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 7:
                tickNode.tag7Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 8:
                tickNode.tag8Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 9:
                tickNode.tag9Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 10:
                tickNode.tag10Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 14:
                tickNode.tag14Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 15:
                tickNode.tag15Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 16:
                tickNode.tag16Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 17:
                tickNode.tag17Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 18:
                tickNode.tag18Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 19:
                tickNode.tag19Int = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 20:
                // time is sent as a delta and accumulated across the packet
                tickNode.minuteDelta = ByteUtils.readShort(recBuf, offset);
                // The compound assignment narrows the sum to a short, so the running value wraps
                // past 32767. Deltas 570, 1, 1 give 570, 571, 572, each passed to
                // formatHourMinute.
                sequence += tickNode.minuteDelta;
                tickNode.time = QuoteFormatUtils.formatHourMinute(sequence);
                consumed = 2;
                break;
            case (byte) 21:
                tickNode.tag21Short = ByteUtils.readShort(recBuf, offset);
                consumed = 2;
                break;
            case (byte) 22:
                // Adds each record's 8-byte delta to the shared total. Deltas 1000, 20, -5 produce
                // openInterest values 1000, 1020, 1015.
                cumulativeTime += ByteUtils.readLong(recBuf, offset);
                tickNode.openInterest = cumulativeTime;
                consumed = 8;
                break;
            case (byte) 23:
                tickNode.tag23Long = ByteUtils.readLong(recBuf, offset);
                consumed = 8;
                break;
            case (byte) 24:
                tickNode.tag24Long = ByteUtils.readLong(recBuf, offset);
                consumed = 8;
                break;
            default:
                consumed = 0;
                break;
        }
        return consumed;
    }

    /**
     * Decodes one trend field into outNode and returns its width. It returns 0 without reading
     * when too few bytes remain or the id is unknown.
     */
    private static int parseTrendField(byte[] recBuf, int offset, int retLen, byte fieldType, KLinePoint outNode) {
        if (retLen - offset < trendFieldSize(fieldType)) {
            return 0;
        }
        int consumed = 4;
        switch (fieldType) {
            case (byte) 1:
                outNode.date = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 2:
                outNode.open = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 3:
                outNode.high = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 4:
                outNode.low = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 5:
                outNode.close = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            case (byte) 6:
                outNode.volume = ByteUtils.readLong(recBuf, offset);
                consumed = 8;
                break;
            case (byte) 16:
                outNode.amount = ByteUtils.readLong(recBuf, offset);
                consumed = 8;
                break;
            case (byte) 17:
                outNode.openInterest = ByteUtils.readLong(recBuf, offset);
                consumed = 8;
                break;
            case (byte) 28:
                // Like tick field 22, this stores a running total: deltas 50, 30 give tag28Total
                // 50, then 80, since parseTrend reset cumulativeTime.
                cumulativeTime += ByteUtils.readLong(recBuf, offset);
                outNode.tag28Total = cumulativeTime;
                consumed = 8;
                break;
            case (byte) 29:
                outNode.settlePrice = ByteUtils.readInt(recBuf, offset);
                consumed = 4;
                break;
            default:
                consumed = 0;
                break;
        }
        return consumed;
    }
}
