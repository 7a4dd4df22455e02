/*
 * Holds one option combination (two legs, quantities and margin figures as text) and orders
 * combinations by total released margin, largest first.
 */
package com.sellalia.bean;

public class CombinationItem implements Comparable<CombinationItem> {
    public String businessName;
    public int businessType;
    public String combinedMargin;
    public PositionInfo firstLeg;
    public boolean hasCombinedMargin;
    public boolean hasReleasedMargin;
    public String maxQuantity;
    public String name;
    public String quantity;
    public String releasedMargin;
    public PositionInfo secondLeg;
    public String totalReleasedMargin;
    public String typeCode;
    public String typeName;

    /**
     * 按可释放保证金总额从大到小排序，空值按 0 计
     */
    @Override
    public int compareTo(CombinationItem other) {
        // The arguments are swapped to sort descending: totals 500 and 1200 put the 1200 item
        // first.
        return Double.compare(toDouble(other.totalReleasedMargin), toDouble(totalReleasedMargin));
    }

    /**
     * Parses the trimmed text; null, blank or unparseable text counts as 0, so such items sort
     * after positive totals.
     */
    private static double toDouble(String text) {
        try {
            return text == null || text.trim().isEmpty() ? 0 : Double.parseDouble(text.trim());
        } catch (NumberFormatException e) {
            return 0;
        }
    }
}
