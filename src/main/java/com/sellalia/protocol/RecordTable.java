/*
 * Holds a table of fixed-width rows whose columns are described by FieldEntry records; their bytes
 * sit back to back in a GrowableBuffer, with row r starting at r * dataSize. Tables are filled by
 * parse from a binary block (an 8-byte header, 7-byte field definitions, then raw rows), by
 * addField and its typed wrappers, or by copying and merging other tables. writeTo writes them
 * back out in the same layout. fieldIndex maps a field id to its position plus one, so the getters
 * and mergeFrom can find columns by id. Reads use a row cursor: moveToRow sets rowOffset, and the
 * getters decode the field at that row.
 */
package com.sellalia.protocol;

import com.sellalia.utils.ByteUtils;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.QuoteFormatUtils;

public final class RecordTable
{
    /**
     * Number of active entries at the front of fields; the remaining entries are preallocated and
     * unused.
     */
    int fieldCount;
    public int rowCount;
    int currentRow;
    /**
     * Byte offset of currentRow in data, or -1 after moveToRow got an out-of-range row, in which
     * case the getters return 0 or empty text.
     */
    int rowOffset;
    int headerCount;
    int tableId;
    /**
     * Bytes per row, the sum of all field lengths.
     */
    int dataSize;
    /**
     * Set only by parse, from the short at header offset 2, and returned by getVersion; clear
     * leaves it unchanged.
     */
    private int headerFlags;
    FieldEntry[] fields;
    /**
     * Indexed by field id and holds position plus one, so 0 means the id is absent; clear zeroes
     * it.
     */
    int[] fieldIndex;
    GrowableBuffer data;
    
    public RecordTable() {
        this.headerFlags = 0;
        this.fields = new FieldEntry[65535];
        for (int i = 0; i < 65535; ++i) {
            this.fields[i] = new FieldEntry();
        }
        this.fieldIndex = new int[65535];
        this.data = new GrowableBuffer();
        this.clear();
    }
    
    /**
     * Example: a field with id 42 stored at position 3 has fieldIndex[42] = 4, so this returns
     * fields[3]. An id never added returns null, and an id outside 0..65534 throws.
     */
    FieldEntry fieldAt(final int id) {
        final int idx = this.fieldIndex[id];
        return (idx == 0) ? null : this.fields[idx - 1];
    }
    
    /**
     * Grows data by one row width without writing any bytes. Bytes past size are always zero,
     * because new arrays start zeroed and reset zeroes the used part, so the new row reads as
     * zeros. Returns the new last row index and leaves the cursor there.
     */
    public int addEmptyRow() {
        this.data.advance(this.dataSize);
        ++this.rowCount;
        return this.seekLast();
    }
    
    /**
     * Raw copy of rows whose bytes must already match this table's layout; the cursor ends on the
     * last row.
     */
    int appendBytes(final byte[] src, final int srcOffset, final int rows) {
        this.data.append(src, srcOffset, this.dataSize * rows);
        this.rowCount += rows;
        return this.seekLast();
    }
    
    public int appendTable(final RecordTable other) {
        // Reads other's buffer from the start for its full row count.
        return this.appendBytes(other.data.getBytes2(), 0, other.getRowCount());
    }
    
    /**
     * Compares id, type, offset, length and usedLength position by position, so the same columns
     * in a different order count as a different layout.
     */
    boolean sameLayout(final RecordTable other) {
        if (this.getFieldCount() == other.getFieldCount()) {
            for (int i = 0; i < this.getFieldCount(); ++i) {
                if (!this.fields[i].sameAs(other.fields[i])) {
                    return false;
                }
            }
            return true;
        }
        return false;
    }
    
    public int mergeFrom(final RecordTable other) {
        if (this.sameLayout(other)) {
            return this.appendTable(other);
        }
        // When the layouts differ, each source row becomes a zero row here. Each source column
        // whose id also exists here is copied in, cut to the shorter of the two lengths. Columns
        // missing here are dropped, and columns that exist only here stay zero.
        for (int row = 0; row < other.getRowCount(); ++row) {
            this.addEmptyRow();
            other.moveToRow(row);
            final byte[] src = other.data.getBytes2();
            for (int col = 0; col < other.getFieldCount(); ++col) {
                final FieldEntry entry = other.fields[col];
                final FieldEntry target = this.fieldAt(entry.id);
                if (target != null) {
                    System.arraycopy(src, other.rowOffset + entry.offset, this.data.getBytes2(), this.rowOffset + target.offset, Math.min(entry.length, target.length));
                }
            }
        }
        return this.seekLast();
    }
    
    public void clear() {
        this.fieldCount = 0;
        this.dataSize = 0;
        this.currentRow = 0;
        this.rowOffset = 0;
        this.headerCount = 0;
        this.tableId = 0;
        this.rowCount = 0;
        QuoteFormatUtils.clearInts(this.fieldIndex, 0, this.fieldIndex.length);
        this.data.reset();
    }
    
    /**
     * Returns the number of bytes consumed, or -1 on short or invalid input, clearing the table on
     * failure. Example: 2 columns of lengths 4 and 6 with 3 rows consume 8 + 14 + 30 = 52 bytes.
     */
    public int parse(final byte[] buffer, final int offset, final int availableBytes) {
        this.clear();
        if (availableBytes < 8) {
            return -1;
        }
        final int rowsInBlock = ByteUtils.readShort(buffer, offset + 6);
        final int colCount = ByteUtils.readShort(buffer, offset + 0);
        // A block with no columns leaves an empty table and consumes only the header.
        if (colCount <= 0) {
            return 8;
        }
        this.headerFlags = this.headerCount = ByteUtils.readShort(buffer, offset + 2);
        this.tableId = ByteUtils.readShort(buffer, offset + 4);
        final int bytesAfterHeader = availableBytes - 8;
        // Field definitions follow the 8-byte header, 7 bytes each
        final int fieldDefLen = colCount * 7;
        if (bytesAfterHeader < fieldDefLen) {
            return -1;
        }
        int cursor = offset + 8;
        if (this.readFieldDefs(buffer, cursor, colCount) < 0) {
            this.clear();
            return -1;
        }
        int consumed = 8 + fieldDefLen;
        cursor += fieldDefLen;
        // The long cast keeps the row-bytes product from overflowing int in this comparison.
        if (rowsInBlock < 0 || bytesAfterHeader - fieldDefLen < (long)this.dataSize * rowsInBlock) {
            this.clear();
            return -1;
        }
        final int rowBytes = this.dataSize * rowsInBlock;
        if (bytesAfterHeader - fieldDefLen < rowBytes) {
            this.clear();
            return -1;
        }
        this.appendBytes(buffer, cursor, rowsInBlock);
        consumed += rowBytes;
        return consumed;
    }
    
    /**
     * Returns whatever parse returned; on success the incoming rows are merged by field id.
     */
    public int mergeFromBytes(final byte[] buffer, final int offset, final int len) {
        final RecordTable incoming = new RecordTable();
        final int parsedBytes = incoming.parse(buffer, offset, len);
        if (parsedBytes <= 0) {
            return parsedBytes;
        }
        // An empty receiver takes the incoming layout and rows as they are.
        if (this.rowCount == 0) {
            this.copyRange(incoming, 0, -1);
            return parsedBytes;
        }
        if (this.sameLayout(incoming)) {
            this.mergeFrom(incoming);
            return parsedBytes;
        }
        // Builds the union layout: existing columns keep their order, ids found only in incoming
        // are appended, and a shared id takes the larger length. For example, existing {1: len 4}
        // with incoming {1: len 8, 2: len 2} gives {1: len 8, 2: len 2}.
        final ColumnSpec[] newColumns = new ColumnSpec[65535];
        for (int i = 0; i < 65535; ++i) {
            newColumns[i] = new ColumnSpec();
        }
        FieldEntry oldField = this.fields[0];
        ColumnSpec newField = newColumns[0];
        int newCount = 0;
        int i = 0;
        while (i < this.getFieldCount()) {
            final FieldEntry existingField = this.fields[i];
            final ColumnSpec spec = newColumns[i];
            spec.id = existingField.id;
            spec.type = existingField.type;
            spec.length = existingField.length;
            ++i;
            ++newCount;
        }
        final FieldEntry incomingField = incoming.fields[0];
        boolean structureChanged = false;
        for (int j = 0; j < incoming.getFieldCount(); ++j) {
            oldField = incoming.fields[j];
            newField = newColumns[0];
            int column;
            for (column = 0; column < newCount; ++column) {
                newField = newColumns[column];
                if (newField.id == oldField.id) {
                    break;
                }
            }
            if (column == newCount) {
                if (newCount < 65535) {
                    newField = newColumns[newCount];
                    newField.id = oldField.id;
                    newField.type = oldField.type;
                    newField.length = oldField.length;
                    ++newCount;
                    structureChanged = true;
                }
            }
            else if (oldField.length > newField.length) {
                newField.length = oldField.length;
                structureChanged = true;
            }
        }
        // Existing rows are moved into a table with the union layout before the incoming rows are
        // added, so no existing column is narrowed or lost.
        if (structureChanged) {
            final RecordTable rebuilt = new RecordTable();
            rebuilt.initFromColumns(newColumns, newCount);
            rebuilt.mergeFrom(this);
            this.copyAllFrom(rebuilt);
        }
        // Even when the structure is unchanged, this goes through mergeFrom, which copies field by
        // field unless the layouts match exactly.
        this.mergeFrom(incoming);
        return parsedBytes;
    }
    
    /**
     * Returns bytes written. The header holds four shorts: field count, total rows, startRow and
     * rows sent. The 7-byte field definitions and raw rows follow.
     */
    public int writeTo(final int startRow, final int maxRows, final byte[] out, final int outOffset, final int outLimit) {
        // An empty table, a non-positive maxRows or a zero-width row writes eight zero bytes.
        if (this.rowCount == 0 || maxRows <= 0 || this.dataSize <= 0) {
            ByteUtils.writeLong(out, outOffset, 0L);
            return 8;
        }
        final int headerBytes = this.fieldCount * 7;
        // Example: outLimit 1000, 2 fields (14 definition bytes) and dataSize 10 allow (1000 - 8 -
        // 14) / 10 = 97 rows. The count is then capped by maxRows and by the rows left after
        // startRow.
        final int availableRows = (outLimit - 8 - headerBytes) / this.dataSize;
        final int rowsToWrite = Math.min(Math.min(maxRows, availableRows), this.rowCount - startRow);
        // When no row fits, the 8-byte header has a zero field count but still reports total rows
        // and startRow.
        if (rowsToWrite <= 0) {
            ByteUtils.writeShort(out, outOffset, (short)0);
            ByteUtils.writeShort(out, outOffset + 2, (short)this.rowCount);
            ByteUtils.writeShort(out, outOffset + 4, (short)startRow);
            ByteUtils.writeShort(out, outOffset + 6, (short)0);
            return 8;
        }
        final int totalBytes = 8 + headerBytes + rowsToWrite * this.dataSize;
        ByteUtils.writeShort(out, outOffset, (short)this.fieldCount);
        ByteUtils.writeShort(out, outOffset + 2, (short)this.rowCount);
        ByteUtils.writeShort(out, outOffset + 4, (short)startRow);
        ByteUtils.writeShort(out, outOffset + 6, (short)rowsToWrite);
        int cursor = outOffset + 8;
        for (int i = 0; i < this.fieldCount; ++i) {
            final FieldEntry field = this.fields[i];
            ByteUtils.writeInt(out, cursor, field.id);
            cursor += 4;
            ByteUtils.writeShort(out, cursor, field.length);
            cursor += 2;
            ByteUtils.writeByte(out, cursor, field.type);
            ++cursor;
        }
        System.arraycopy(this.data.getBytes2(), this.dataSize * startRow, out, cursor, rowsToWrite * this.dataSize);
        return totalBytes;
    }
    
    // Each definition: id (4 bytes), length (2 bytes), type (1 byte)
    int readFieldDefs(final byte[] buffer, final int offset, final int fieldCount) {
        // Offsets are assigned one after another in definition order, so dataSize ends as the row
        // width. An id outside 0..65534 or a negative length clears everything and returns -1.
        this.clear();
        this.fieldCount = Math.min(fieldCount, 65535);
        FieldEntry field = this.fields[0];
        int cursor = offset;
        for (int i = 0; i < this.fieldCount; ++i) {
            field = this.fields[i];
            field.id = ByteUtils.readInt(buffer, cursor);
            cursor += 4;
            if (field.id < 0 || field.id >= this.fieldIndex.length) {
                this.clear();
                return -1;
            }
            this.fieldIndex[field.id] = i + 1;
            field.length = ByteUtils.readShort(buffer, cursor);
            cursor += 2;
            if (field.length < 0) {
                this.clear();
                return -1;
            }
            field.type = ByteUtils.readByte(buffer, cursor);
            ++cursor;
            field.offset = (short)this.dataSize;
            this.dataSize += field.length;
            field.usedLength = 0;
        }
        return this.fieldCount;
    }
    
    /**
     * Lays out columns like readFieldDefs but from in-memory specs and without range checks;
     * mergeFromBytes uses it to build the union table.
     */
    int initFromColumns(final ColumnSpec[] columns, final int columnCount) {
        this.clear();
        this.fieldCount = Math.min(columnCount, 65535);
        FieldEntry field = this.fields[0];
        ColumnSpec column = columns[0];
        for (int i = 0; i < this.fieldCount; ++i) {
            column = columns[i];
            field = this.fields[i];
            field.id = column.id;
            this.fieldIndex[field.id] = i + 1;
            field.type = column.type;
            field.offset = (short)this.dataSize;
            field.length = column.length;
            this.dataSize += field.length;
            field.usedLength = 0;
        }
        return this.fieldCount;
    }
    
    public int getFieldCount() {
        return this.fieldCount;
    }
    
    /**
     * Returns the row, or -1 after invalidating the cursor.
     */
    public int moveToRow(final int row) {
        if (row < 0 || row >= this.rowCount) {
            this.currentRow = -1;
            this.rowOffset = -1;
            return -1;
        }
        this.rowOffset = (this.currentRow = row) * this.dataSize;
        return this.currentRow;
    }
    
    public int moveToFirst() {
        return this.moveToRow(0);
    }
    
    public int seekLast() {
        return this.moveToRow(this.rowCount - 1);
    }
    
    public int getRowCount() {
        return this.rowCount;
    }
    
    public int getVersion() {
        return this.headerFlags;
    }
    
    /**
     * Narrows getLong, so an 8-byte value keeps only its low 32 bits.
     */
    public int getInt(final int fieldId) {
        return (int)this.getLong(fieldId);
    }
    
    /**
     * Decodes the current row's field by type. Type 1 is a binary integer of 1, 2, 4 or 8 bytes.
     * Type 3 is UTF-16 text, and type 0 is single-byte text ending at a zero byte or the field
     * end. Text is parsed as a decimal int, so non-numeric text throws NumberFormatException.
     * Other types, absent ids and an invalid cursor give 0.
     */
    public long getLong(final int fieldid) {
        final FieldEntry field = this.fieldAt(fieldid);
        if (field == null || this.rowOffset == -1) {
            return 0L;
        }
        long value = 0L;
        final int fieldOffset = this.rowOffset + field.offset;
        final byte[] rowBuffer = this.data.getBytes2();
        switch (field.type) {
            case 1: {
                value = readNumber(rowBuffer, fieldOffset, field.length);
                break;
            }
            case 3: {
                final StringBuffer text = readUtf16(rowBuffer, fieldOffset, field.length);
                if (text.length() > 0) {
                    value = Integer.valueOf(text.toString()).longValue();
                    break;
                }
                break;
            }
            case 0: {
                final int termIndex = QuoteFormatUtils.cStringLengthWithin(rowBuffer, fieldOffset, field.length);
                final String text2 = new String(rowBuffer, fieldOffset, termIndex);
                if (text2.length() > 0) {
                    value = Integer.valueOf(text2).longValue();
                    break;
                }
                break;
            }
        }
        return value;
    }
    
    /**
     * Uses the same type dispatch as getLong but returns text, with binary numbers shown in
     * decimal. Unknown types, missing fields and an invalid cursor give empty text.
     */
    public String getString(final int fieldId) {
        final FieldEntry field = this.fieldAt(fieldId);
        if (field == null || this.rowOffset == -1) {
            return "";
        }
        final int fieldOffset = this.rowOffset + field.offset;
        final byte[] rowBuffer = this.data.getBytes2();
        if (rowBuffer == null) {
            return "";
        }
        switch (field.type) {
            case 1: {
                return Long.toString(readNumber(rowBuffer, fieldOffset, field.length));
            }
            case 3: {
                return readUtf16(rowBuffer, fieldOffset, field.length).toString();
            }
            case 0: {
                final int termIndex = QuoteFormatUtils.cStringLengthWithin(rowBuffer, fieldOffset, field.length);
                // Type 0 values are logged before being returned.
                DebugLog.logInfo("String--->" + new String(rowBuffer, fieldOffset, termIndex));
                return new String(rowBuffer, fieldOffset, termIndex);
            }
            default: {
                return "";
            }
        }
    }
    
    /**
     * Appends a column at the end of the layout and grows the buffer by valueLen; the first field
     * added also creates row 0. Returns false once 65535 fields exist. The cursor ends on row 0,
     * where the typed wrappers then write their value.
     */
    public boolean addField(final int id, final byte type, final int valueLen) {
        if (this.fieldCount >= 65535) {
            return false;
        }
        this.fieldIndex[id] = this.fieldCount + 1;
        final FieldEntry field = this.fields[this.fieldCount];
        field.id = id;
        field.type = type;
        field.offset = (short)this.dataSize;
        field.length = (short)valueLen;
        field.usedLength = field.length;
        this.dataSize += valueLen;
        ++this.fieldCount;
        if (this.rowCount == 0) {
            this.addEmptyRow();
        }
        else {
            this.data.advance(valueLen);
            this.moveToRow(0);
        }
        return true;
    }
    
    /**
     * Writes the int with ByteUtils.writeInt into a new 4-byte type 1 field at the cursor row.
     */
    public void addIntField(final int id, final int intValue) {
        if (!this.addField(id, (byte)1, 4)) {
            return;
        }
        ByteUtils.writeInt(this.data.getBytes2(), this.rowOffset + this.fields[this.fieldCount - 1].offset, intValue);
    }
    
    /**
     * Stores the string's bytes in the platform default charset as a type 0 field sized exactly to
     * them, so no terminator is stored. A null value becomes a zero-length field.
     */
    public void addStringField(final int id, final String strValue) {
        String val = strValue;
        if (val == null) {
            val = new String();
        }
        final byte[] bytes = val.getBytes();
        final int size = bytes.length;
        if (!this.addField(id, (byte)0, size)) {
            return;
        }
        ByteUtils.copyBytes(this.data.getBytes2(), this.rowOffset + this.fields[this.fieldCount - 1].offset, bytes, 0, size);
    }
    
    /**
     * Like addStringField but takes raw bytes; a null array throws.
     */
    public void putBytes(final int id, final byte[] bytes) {
        if (!this.addField(id, (byte)0, bytes.length)) {
            return;
        }
        ByteUtils.copyBytes(this.data.getBytes2(), this.rowOffset + this.fields[this.fieldCount - 1].offset, bytes, 0, bytes.length);
    }
    
    public int copyAllFrom(final RecordTable source) {
        return this.copyRange(source, 0, -1);
    }
    
    /**
     * Replaces this table with source's layout plus up to maxRows rows from startRow, where -1
     * means all remaining rows. Example: 10 source rows, startRow 4 and maxRows 20 copy min(20, 6)
     * = 6 rows. Returns the new row count.
     */
    public int copyRange(final RecordTable source, int startRow, int maxRows) {
        this.clear();
        this.dataSize = source.dataSize;
        this.headerCount = source.headerCount;
        this.tableId = source.tableId;
        this.fieldCount = source.fieldCount;
        // System.arraycopy copies FieldEntry references, so both tables share the same entry
        // objects.
        System.arraycopy(source.fields, 0, this.fields, 0, source.fieldCount);
        System.arraycopy(source.fieldIndex, 0, this.fieldIndex, 0, source.fieldIndex.length);
        if (startRow < 0) {
            startRow = 0;
        }
        // A start past the end still leaves the copied layout, with no rows.
        if (startRow >= source.rowCount) {
            return this.rowCount;
        }
        if (maxRows == -1) {
            maxRows = source.rowCount - startRow;
        }
        maxRows = Math.min(maxRows, source.rowCount - startRow);
        if (maxRows > 0) {
            // This also moves source's cursor.
            source.moveToRow(startRow);
            if (source.rowOffset != -1) {
                this.appendBytes(source.data.getBytes2(), source.rowOffset, maxRows);
            }
        }
        return this.getRowCount();
    }
    
    /**
     * The width selects the ByteUtils reader; any other width gives 0.
     */
    static long readNumber(final byte[] bytes, final int offset, final int length) {
        if (length == 1) {
            return ByteUtils.readByte(bytes, offset);
        }
        if (length == 2) {
            return ByteUtils.readShort(bytes, offset);
        }
        if (length == 4) {
            return ByteUtils.readInt(bytes, offset);
        }
        if (length == 8) {
            return ByteUtils.readLong(bytes, offset);
        }
        return 0L;
    }
    
    /**
     * Reads up to length / 2 chars, two bytes each, and stops at the first NUL char.
     */
    public static StringBuffer readUtf16(final byte[] bytes, int offset, final int length) {
        final int charCount = length / 2;
        final StringBuffer buffer = new StringBuffer(charCount);
        for (int i = 0; i < charCount; ++i) {
            final char ch = ByteUtils.readChar(bytes, offset);
            if (ch == '\0') {
                break;
            }
            offset += 2;
            buffer.append(ch);
        }
        return buffer;
    }
    
    /**
     * Byte store where size counts used bytes and capacity is the array length; bytes stays null
     * until the first growth.
     */
    class GrowableBuffer
    {
        byte[] bytes;
        int size;
        int capacity;
        
        public GrowableBuffer() {
            this.bytes = null;
            this.size = 0;
            this.capacity = 0;
        }
        
        public byte[] getBytes2() {
            return this.bytes;
        }
        
        /**
         * Zeroes the used bytes but keeps the array, so later growth exposes only zeros.
         */
        public void reset() {
            if (this.size > 0) {
                QuoteFormatUtils.clearBytes(this.bytes, 0, this.size);
                this.size = 0;
            }
        }
        
        // Grows in 1 KB steps
        public int ensureCapacity(final int need) {
            // Rounds up to a multiple of 1024: a need of 1500 gives (1500 + 1023) >> 10 = 2, so
            // 2048 bytes. The used prefix is copied into the new array.
            if (need > this.capacity) {
                final int size = (need + 1023 >> 10) << 10;
                final byte[] buffer = new byte[size];
                if (buffer != null) {
                    if (this.size > 0) {
                        System.arraycopy(this.bytes, 0, buffer, 0, this.size);
                    }
                    this.bytes = buffer;
                    this.capacity = size;
                }
            }
            return this.capacity;
        }
        
        /**
         * Extends size without writing, so the added bytes are the existing zeros.
         */
        public boolean advance(final int length) {
            final int need = this.size + length;
            if (this.ensureCapacity(need) >= need) {
                this.size = need;
                return true;
            }
            return false;
        }
        
        /**
         * A zero or negative length appends nothing and returns false.
         */
        public boolean append(final byte[] src, final int offset, final int length) {
            if (length > 0) {
                final int need = this.size + length;
                if (this.ensureCapacity(need) >= need) {
                    System.arraycopy(src, offset, this.bytes, this.size, length);
                    this.size = need;
                    return true;
                }
            }
            return false;
        }
    }
    
    /**
     * Column description: offset is the column's start within a row, length its width in bytes,
     * and type selects how the getters decode it.
     */
    class FieldEntry
    {
        public int id;
        public byte type;
        public short offset;
        public short length;
        public short usedLength;
        
        public boolean sameAs(final FieldEntry other) {
            return this.id == other.id && this.type == other.type && this.offset == other.offset && this.length == other.length && this.usedLength == other.usedLength;
        }
    }
    
    /**
     * Column layout used only to build the union table in mergeFromBytes.
     */
    class ColumnSpec
    {
        public int id;
        public short length;
        public byte type;
    }
}
