/*
 * Base adapter for list screens that bind a copied item list through a holder, with an optional
 * spinner row at the end. View type 0 is kept for that loading row; single-layout adapters use
 * type 1 for items, and adapters with a MultiItemSupport use the types it reports. getView asks
 * the subclass to createHolder for the position, tags the holder with the item and calls convert
 * to fill it, while the loading row is a progress bar built here. The mutators change the copied
 * list and redraw.
 */
package com.sellalia.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * 优化Adapter
 */
public abstract class QuickAdapter<T, H extends AdapterViewHolder> extends BaseAdapter {

    protected static final String TAG = QuickAdapter.class.getSimpleName();

    final Context context;
    final List<T> items;
    int layoutResId;
    MultiItemSupport<T> typeSupport;
    /**
     * 多种类型视图适配器构造方法
     *
     * @param items         数据List
     */
     QuickAdapter(Context context, ArrayList<T> items, MultiItemSupport<T> multiItemType) {
        this.typeSupport = multiItemType;
        // The list is copied, so later changes to the caller's list do not reach the adapter; null
        // gives an empty list.
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        this.context = context;
    }

    /**
     * 简单适配器构造方法 Simple constructor wrapping a data
     *
     * @param context       Context
     * @param layoutResId   布局ID
     * @param items         数据List
     */
     QuickAdapter(Context context, int layoutResId, List<T> items) {
        this.items = items == null ? new ArrayList<T>() : new ArrayList<>(items);
        this.context = context;
        this.layoutResId = layoutResId;
    }

    QuickAdapter(Context context, int layoutResId) {
        this(context, layoutResId, null);
    }

    @Override
    public int getCount() {
        // When showLoading is true, one extra row follows the items for the spinner.
        return items.size() + (showLoading ? 1 : 0);
    }

    @Override
    public T getItem(int position) {
        if (position >= items.size()) {
            // Positions past the items belong to the loading row, which has no item.
            return null;
        }
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public int getViewTypeCount() {
        // One type more than the support reports, for the loading row; without support there are
        // two, 0 for loading and 1 for items. Since getView treats type 0 as loading, a
        // MultiItemSupport has to report item types from 1 up to its count.
        return typeSupport != null ? typeSupport.getViewTypeCount() + 1 : 2;
    }

    @Override
    public int getItemViewType(int position) {
        if (showLoading) {
            if (typeSupport != null)
                return position >= items.size() ? 0
                        : typeSupport.getItemType(position, items.get(position));
            else
                return position >= items.size() ? 0 : 1;
        } else {
            if (typeSupport != null)
                return typeSupport.getItemType(position, items.get(position));
            else
                return position >= items.size() ? 0 : 1;
        }

    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View result;
        if (getItemViewType(position) == 0) {
            // Only loading rows have type 0, so a recycled convertView here is already a spinner
            // and is returned as is.
            result = getLoadingView(convertView, parent);
        } else {
            H holder = createHolder(position, convertView, parent);
            T item = getItem(position);
            // The tag is set before convert, so convert can read the item back from the holder.
            holder.setTag(item);
            convert(holder, item);
            result = holder.getConvertView();
        }
        return result;
    }

    protected abstract void convert(H helper, T item);

    protected abstract H createHolder(int position, View convertView, ViewGroup parent);

    private View getLoadingView(View convertView, ViewGroup parent) {
        if (convertView == null) {
            FrameLayout fl = new FrameLayout(context);
            fl.setForegroundGravity(Gravity.CENTER);
            ProgressBar bar = new ProgressBar(context);
            fl.addView(bar);
            convertView = fl;

        }
        return convertView;
    }

    /**
     * Allow selection on selectable only.
     */
    @Override
    public boolean isEnabled(int position) {
        // The loading row is disabled, so it cannot be clicked or selected.
        return position < items.size();
    }

    private boolean showLoading = false;

    public void addAll(List<T> list) {
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void setItem(int position,T item) {
        items.set(position,item);
        notifyDataSetChanged();
    }
    /**
     * 替换ListView中所有数据
     */
    public void replaceAll(List<T> list) {
        // Clearing and refilling the same list keeps one redraw for the whole swap.
        items.clear();
        items.addAll(list);
        notifyDataSetChanged();
    }

    public void clear() {
        items.clear();
        notifyDataSetChanged();
    }
}
