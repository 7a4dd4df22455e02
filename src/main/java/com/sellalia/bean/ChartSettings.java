/*
 * Holds chart preferences: two index defaults, eight moving-average period lists and a start and
 * end value.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

/**
 * 个性化设置实体类
 */

public class ChartSettings {
    public int selectedIndex = 1;
    public int defaultPeriodIndex = 4;
    /**
     * Each list is built by its own double-brace anonymous subclass, so all eight start as
     * separate "5", "10", "20" lists and editing one leaves the others alone. Periods are strings,
     * so callers must parse them before any arithmetic.
     */
    public List<String> ma1Periods = new ArrayList<String>() {{
        add("5");
        add("10");
        add("20");
    }};
    public List<String> ma2Periods = new ArrayList<String>() {{
        add("5");
        add("10");
        add("20");
    }};
    public List<String> ma3Periods = new ArrayList<String>() {{
        add("5");
        add("10");
        add("20");
    }};
    public List<String> ma4Periods = new ArrayList<String>() {{
        add("5");
        add("10");
        add("20");
    }};
    public List<String> ma5Periods = new ArrayList<String>() {{
        add("5");
        add("10");
        add("20");
    }};
    public List<String> ma6Periods = new ArrayList<String>() {{
        add("5");
        add("10");
        add("20");
    }};
    public List<String> ma7Periods = new ArrayList<String>() {{
        add("5");
        add("10");
        add("20");
    }};
    public List<String> ma8Periods = new ArrayList<String>() {{
        add("5");
        add("10");
        add("20");
    }};

    /**
     * Both bounds are kept as strings, starting at "0" and "2".
     */
    public String startValue = "0";
    public String endValue = "2";
}
