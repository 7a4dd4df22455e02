/*
 * Holds a final, initially empty list of TickRecord entries.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

public class EntryList {
    public final List<TickRecord> entries = new ArrayList<>();
}
