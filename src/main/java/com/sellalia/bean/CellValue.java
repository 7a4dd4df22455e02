/*
 * One displayed table value with its text, change and selection flags, and ordering hints.
 */
package com.sellalia.bean;

public class CellValue {
    public int value;
    /**
     * Stays at this placeholder until the two-argument constructor or a caller sets real text.
     */
    public String displayText = "- - - -";
    public boolean dirty; // 数据变化时标记
    public boolean selected = false;// 是否选中
    /**
     * colorIndex, level and index start at -1 rather than 0.
     */
    public int colorIndex = -1;// 颜色索引
    public int level = -1;//等级
    public int sortOrder = 0;// 排序顺序
    public int index = -1;// 索引

    public CellValue() {
    }

    public CellValue(String displayText, int value) {
        this.displayText = displayText;
        this.value = value;
    }
}
