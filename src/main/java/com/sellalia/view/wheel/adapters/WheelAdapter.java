/*
 * Base of the wheel adapters: a subclass supplies the count and the text for each index, and
 * getItemView builds or reuses a view, fills its TextView and sizes the text by whether the index
 * is the current one. Observers registered here, such as a WheelView, are told through one
 * DataSetObservable whenever notifyDataChanged or setCurrentIndex runs.
 */
package com.sellalia.view.wheel.adapters;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

/**
 * Items of a WheelView. Each item is the given layout with its text (getItemText) put into the
 * TextView with the item text id (or the layout itself when that id is 0). The current index is
 * drawn with the selected text size, the others with the normal size.
 */
public abstract class WheelAdapter {

    protected final Context context;
    private final LayoutInflater inflater;
    private final int itemResource;
    private int itemTextResource;
    private int currentIndex;
    private final int selectedTextSize;
    private final int textSize;
    private final DataSetObservable observable = new DataSetObservable();

    protected WheelAdapter(Context context, int itemResource, int itemTextResource, int currentIndex,
                           int selectedTextSize, int textSize) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.itemResource = itemResource;
        this.itemTextResource = itemTextResource;
        this.currentIndex = currentIndex;
        this.selectedTextSize = selectedTextSize;
        this.textSize = textSize;
    }

    public abstract int getItemsCount();

    protected abstract CharSequence getItemText(int index);

    public View getItemView(int index, View convertView, ViewGroup parent) {
        // An out-of-range index gives null rather than a view; WheelView skips any row for which
        // it gets null.
        if (index < 0 || index >= getItemsCount()) {
            return null;
        }
        // A passed convertView is reused as it is, so it must come from the same item layout.
        View view = convertView != null ? convertView : inflater.inflate(itemResource, parent, false);
        // With id 0 the inflated root itself must be a TextView, or the cast fails.
        TextView textView = itemTextResource == 0 ? (TextView) view : (TextView) view.findViewById(itemTextResource);
        // When the id is not found in the layout, the view is returned without any text.
        if (textView != null) {
            textView.setText(getItemText(index));
            // Sizes are in scaled pixels, so they follow the user's font scale.
            textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, index == currentIndex ? selectedTextSize : textSize);
        }
        return view;
    }

    public void setItemTextResource(int itemTextResource) {
        this.itemTextResource = itemTextResource;
    }

    /** Index drawn with the selected text size. */
    public void setCurrentIndex(int currentIndex) {
        this.currentIndex = currentIndex;
        // Notifying makes each observing wheel lay out and redraw, so the new size takes effect.
        notifyDataChanged();
    }

    public void notifyDataChanged() {
        observable.notifyChanged();
    }

    public void registerDataSetObserver(DataSetObserver observer) {
        observable.registerObserver(observer);
    }

    public void unregisterDataSetObserver(DataSetObserver observer) {
        observable.unregisterObserver(observer);
    }
}
