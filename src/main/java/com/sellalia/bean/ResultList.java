/*
 * Holds a list of untyped result items, empty to start.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

public class ResultList {
    public List<Object> items = new ArrayList<>();
}
