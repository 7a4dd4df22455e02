/*
 * Specialises QuickAdapter to build AdapterViewHolder rows. When a MultiItemSupport was supplied,
 * each row's layout is chosen per item; otherwise the single layoutResId is used.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

public abstract class MultiItemAdapter<T>  extends QuickAdapter<T, AdapterViewHolder> {

    public MultiItemAdapter(Context context, int layoutResId) {
        super(context, layoutResId);
    }

    public MultiItemAdapter(Context context, int layoutResId, List<T> data) {
        super(context, layoutResId, data);
    }

    public MultiItemAdapter(Context context, ArrayList<T> data, MultiItemSupport<T> multiItemSupport) {
        super(context, data, multiItemSupport);
    }

    @Override
    protected AdapterViewHolder createHolder(int position, View convertView, ViewGroup parent) {
        AdapterViewHolder viewHolder;
        // typeSupport, items, context and layoutResId are inherited from QuickAdapter; with a
        // support object, the layout id depends on both the position and the item at that
        // position.
        if (typeSupport != null) {
            viewHolder = AdapterViewHolder.get(context, convertView, parent, typeSupport.getLayoutId(position, items.get(position)), position);
        } else {
            viewHolder = AdapterViewHolder.get(context, convertView, parent, layoutResId, position);
        }
        return viewHolder;
    }
}
