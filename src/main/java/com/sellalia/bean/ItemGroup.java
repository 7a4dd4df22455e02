/*
 * Groups KLinePoint items under a group id, type and count.
 */
package com.sellalia.bean;

import java.util.ArrayList;
import java.util.List;

public class ItemGroup {
    public int groupId;
    public int groupType;
    public int count;
    public List<KLinePoint> items = new ArrayList<>();
}
