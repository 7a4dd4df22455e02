/*
 * Immutable pairing of an integer id with a name.
 */
package com.sellalia.bean;

public class IdNamePair {
    public final int id;
    public final String name;

    public IdNamePair(int id, String name) {
        this.id = id;
        this.name = name;
    }
}
