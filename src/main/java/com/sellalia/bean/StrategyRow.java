/*
 * Plain holder for one strategy combination row with two legs (code, direction and text each),
 * settlement figures, and a map from field id to raw field text.
 */
package com.sellalia.bean;

import java.util.HashMap;

public class StrategyRow {
    public String comboCode;
    public String comboId;
    public HashMap<Integer, String> fieldValues = new HashMap<>();
    public String holderCode;
    public int index;
    public String leg1Code;
    public int leg1Direction;
    public String leg1Text;
    public String leg2Code;
    public int leg2Direction;
    public String leg2Text;
    public int legCount;
    public int market;
    public String orderCount;
    public String settlementAmount;
    public String settlementPrice;
    public String title;
}
