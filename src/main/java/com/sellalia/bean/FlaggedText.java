/*
 * Holds an enabled flag with its text; both are fixed at construction.
 */
package com.sellalia.bean;

public class FlaggedText {
    public final boolean enabled;
    public final String text;

    public FlaggedText(boolean enabled, String text, boolean extraFlag) {
        this.enabled = enabled;
        this.text = text;
    }
}
