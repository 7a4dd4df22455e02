/*
 * Holds four text labels, each defaulting to an empty string.
 */
package com.sellalia.profit;

public class ChartLabels {
    public String topText = "";
    public String bottomText = "";
    public String leftText = "";
    public String rightText = "";
}
