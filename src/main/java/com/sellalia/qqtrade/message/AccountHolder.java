/*
 * A mutable public holder for a single PositionInfo, set and read directly.
 */
package com.sellalia.qqtrade.message;

import com.sellalia.bean.PositionInfo;

public class AccountHolder {
    public PositionInfo position;
}
