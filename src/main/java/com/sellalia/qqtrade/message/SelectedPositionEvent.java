/*
 * An immutable event that pairs a list index with a PositionInfo. PositionListLoader always posts
 * it with index 0.
 */
package com.sellalia.qqtrade.message;

import com.sellalia.bean.PositionInfo;

public class SelectedPositionEvent {
    public final int index;
    public final PositionInfo position;

    public SelectedPositionEvent(int position, PositionInfo value) {
        index = position;
        this.position = value;
    }
}
