/*
 * Holds one two-sided row: a name with price and value cells for the left side, the same for the
 * right, all set once through the constructor.
 */
package com.sellalia.bean;

public class DishRow {
    public String leftName;
    public CellValue leftPrice;
    public CellValue leftValue;
    public String rightName;
    public CellValue rightPrice;
    public CellValue rightValue;

    public DishRow(String leftName, CellValue leftPrice, CellValue leftValue, String rightName, CellValue rightPrice, CellValue rightValue) {
        this.leftName = leftName;
        this.leftPrice = leftPrice;
        this.leftValue = leftValue;
        this.rightName = rightName;
        this.rightPrice = rightPrice;
        this.rightValue = rightValue;
    }
}
