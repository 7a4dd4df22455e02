/*
 * Immutable row pairing a label and suffix with a CellValue. The CellValue is held by reference,
 * so changes made to it through another holder show here too.
 */
package com.sellalia.bean;

public class TableCell {
    public final String label;
    public final CellValue cell;
    public final String suffix;

    public TableCell(String label, CellValue cell, String suffix) {
        this.label = label;
        this.cell = cell;
        this.suffix = suffix;
    }
}
