/*
 * Read-only wrapper around one CodeText, fixed at construction.
 */
package com.sellalia.bean;

public class InfoHolder {
    private final CodeText info;

    public InfoHolder(CodeText info) {
        this.info = info;
    }

    public CodeText getInfo() {
        return info;
    }
}
