/*
 * Stand-in for the LitePal library, which no registry here serves: only what the app calls.
 * ClusterQuery holds the conditions given to DataSupport.where(...) until find(Class) runs them.
 */
package org.litepal.crud;

import java.util.List;

public class ClusterQuery {

    private final String[] conditions;

    ClusterQuery(String[] conditions) {
        this.conditions = conditions;
    }

    /** Rows of the class matching the conditions, in insertion order. */
    public <T> List<T> find(Class<T> modelClass) {
        String selection = conditions != null && conditions.length > 0 ? conditions[0] : null;
        // Always ordered by id here, whereas LitePal's ClusterQuery adds an order only when
        // order() is called.
        return DataSupport.query(modelClass, selection, DataSupport.whereArgs(conditions));
    }
}
