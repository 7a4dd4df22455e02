/*
 * Immutable row pairing a title and unit with a CellValue. The CellValue is held by reference, so
 * updates to it are shared with any other holder.
 */
package com.sellalia.bean;

public class TableRow {
    public final String title;
    public final CellValue value;
    public final String unit;

    public TableRow(String title, CellValue value, String unit) {
        this.title = title;
        this.value = value;
        this.unit = unit;
    }
}
