/*
 * Describes per-item row types and layout ids for adapters that show mixed rows.
 */
package com.sellalia.adapter;

public interface MultiItemSupport<T> {
    int getViewTypeCount();

    int getItemType(int position, T item);

    int getLayoutId(int position, T item);
}
