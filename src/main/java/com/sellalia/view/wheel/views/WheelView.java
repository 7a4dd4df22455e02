/*
 * Draws the adapter's item views directly on its own canvas instead of holding them as children:
 * itemView builds each row view on demand, measures it to the cached row height and paints it at a
 * translated offset. The row height is measured lazily from the current item's view, and
 * setViewAdapter and the adapter's change notifications clear it. Touch moves add to
 * scrollingOffset; scrollBy turns whole rows into setCurrentItem calls, and onDraw shifts every
 * row by the remaining offset.
 */
package com.sellalia.view.wheel.views;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

import com.sellalia.view.wheel.adapters.WheelAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * Vertical picker: shows visibleItems rows of the adapter with the current item in the middle.
 * Dragging moves the items; every row crossed changes the current item (changing listeners are
 * told old and new index), and on release the wheel settles on the row in the middle (scrolling
 * listeners are told when a drag starts and ends). A cyclic wheel wraps around at both ends.
 */
public class WheelView extends View {

    /**
     * Row height in px, used when the current item gives no view or measures 0 high.
     */
    private static final int DEFAULT_ITEM_HEIGHT = 40;

    private WheelAdapter adapter;
    private int currentItem;
    /**
     * Number of rows onMeasure sizes the wheel for; onDraw draws visibleItems / 2 + 1 rows on each
     * side of the current one.
     */
    private int visibleItems = 5;
    private boolean cyclic;

    private final List<OnWheelChangedListener> changingListeners = new ArrayList<>();
    private final List<OnWheelScrollListener> scrollingListeners = new ArrayList<>();

    /** Parent the item views are inflated against and laid out in. */
    private final FrameLayout itemsParent;
    private final Paint linePaint = new Paint();

    /**
     * 0 means not yet measured; getItemHeight fills it on first use.
     */
    private int itemHeight;
    /** Drag distance not yet turned into an item change, in px (positive = dragged down). */
    private float scrollingOffset;
    private float lastTouchY;
    /**
     * True from the first move with a nonzero dy until up or cancel, so each drag gives exactly
     * one started call and one finished call.
     */
    private boolean scrolling;

    private final DataSetObserver dataObserver = new DataSetObserver() {
        @Override
        public void onChanged() {
            // Clearing the cached height makes the next measure take it again from the changed
            // adapter's views.
            itemHeight = 0;
            requestLayout();
            invalidate();
        }
    };

    public WheelView(Context context) {
        this(context, null);
    }

    public WheelView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Never attached to the window; it only gives inflated items a parent for their layout
        // params.
        itemsParent = new FrameLayout(context);
        linePaint.setColor(Color.LTGRAY);
        linePaint.setStrokeWidth(2);
    }

    public void setViewAdapter(WheelAdapter viewAdapter) {
        if (adapter != null) {
            // Detaching from the old adapter keeps its later changes from laying out this wheel
            // again.
            adapter.unregisterDataSetObserver(dataObserver);
        }
        adapter = viewAdapter;
        if (adapter != null) {
            adapter.registerDataSetObserver(dataObserver);
        }
        itemHeight = 0;
        requestLayout();
        invalidate();
    }

    public WheelAdapter getViewAdapter() {
        return adapter;
    }

    public void setVisibleItems(int count) {
        visibleItems = count;
        requestLayout();
    }

    public void setCyclic(boolean cyclic) {
        this.cyclic = cyclic;
        invalidate();
    }

    public void addChangingListener(OnWheelChangedListener listener) {
        changingListeners.add(listener);
    }

    public void addScrollingListener(OnWheelScrollListener listener) {
        scrollingListeners.add(listener);
    }

    public int getCurrentItem() {
        return currentItem;
    }

    /**
     * Moves to the item (wrapped on a cyclic wheel, otherwise kept within the items) and tells
     * the changing listeners when it differs from the current one.
     */
    public void setCurrentItem(int index) {
        int count = itemsCount();
        if (count == 0) {
            return;
        }
        if (index < 0 || index >= count) {
            if (cyclic) {
                // Wrapping: with 12 items, -1 becomes 11 and 13 becomes 1; adding count before the
                // second modulo keeps a negative remainder in range.
                index = ((index % count) + count) % count;
            } else {
                // Clamping: with 12 items, -3 becomes 0 and 15 becomes 11.
                index = Math.max(0, Math.min(index, count - 1));
            }
        }
        if (index != currentItem) {
            int old = currentItem;
            currentItem = index;
            for (OnWheelChangedListener listener : changingListeners) {
                listener.onWheelChanged(this, old, currentItem);
            }
        }
        invalidate();
    }

    private int itemsCount() {
        return adapter == null ? 0 : adapter.getItemsCount();
    }

    /**
     * Builds a new view for the row on every call, wrapping the index on a cyclic wheel and
     * returning null outside the items otherwise, then measures it: exact width when width is
     * positive, exact height once itemHeight is known, and unspecified otherwise.
     */
    private View itemView(int index, int width) {
        int count = itemsCount();
        if (count == 0) {
            return null;
        }
        if (index < 0 || index >= count) {
            if (!cyclic) {
                return null;
            }
            index = ((index % count) + count) % count;
        }
        View view = adapter.getItemView(index, null, itemsParent);
        if (view == null) {
            return null;
        }
        int widthSpec = width > 0 ? MeasureSpec.makeMeasureSpec(width, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        int heightSpec = itemHeight > 0 ? MeasureSpec.makeMeasureSpec(itemHeight, MeasureSpec.EXACTLY)
                : MeasureSpec.makeMeasureSpec(0, MeasureSpec.UNSPECIFIED);
        view.measure(widthSpec, heightSpec);
        // Laid out at the origin, so drawing it after a canvas translate puts it in the row's
        // place.
        view.layout(0, 0, view.getMeasuredWidth(), view.getMeasuredHeight());
        return view;
    }

    private int getItemHeight() {
        if (itemHeight == 0) {
            // Width 0 lets the item measure at its own width, and itemHeight is still 0 here, so
            // its height is its natural one.
            View view = itemView(currentItem, 0);
            itemHeight = view != null && view.getMeasuredHeight() > 0 ? view.getMeasuredHeight()
                    : DEFAULT_ITEM_HEIGHT;
        }
        return itemHeight;
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        // Example: rows of 40 px, 5 visible items and no padding ask for 200 px, which an AT_MOST
        // limit of 150 cuts down to 150.
        int height = getItemHeight() * visibleItems + getPaddingTop() + getPaddingBottom();
        if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.EXACTLY) {
            height = MeasureSpec.getSize(heightMeasureSpec);
        } else if (MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.AT_MOST) {
            height = Math.min(height, MeasureSpec.getSize(heightMeasureSpec));
        }
        int width = MeasureSpec.getSize(widthMeasureSpec);
        if (MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED) {
            // With no width limit the wheel takes the current item's natural width, or 0 when
            // there is no item.
            View view = itemView(currentItem, 0);
            width = view != null ? view.getMeasuredWidth() : 0;
        }
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (itemsCount() == 0) {
            return;
        }
        int rowHeight = getItemHeight();
        int width = getWidth() - getPaddingLeft() - getPaddingRight();
        // Example: a view 200 px high with 40 px rows puts the current row at 80, the row above at
        // 40 and the row below at 120, each shifted by scrollingOffset.
        float centreTop = (getHeight() - rowHeight) / 2f;
        // One row beyond the visible ones on each side fills the gap a drag opens; with 5 visible
        // items, i runs from -3 to 3.
        int half = visibleItems / 2 + 1;
        for (int i = -half; i <= half; i++) {
            View view = itemView(currentItem + i, width);
            if (view == null) {
                continue;
            }
            canvas.save();
            canvas.translate(getPaddingLeft(), centreTop + i * rowHeight + scrollingOffset);
            view.draw(canvas);
            canvas.restore();
        }
        // the band of the current item
        canvas.drawLine(0, centreTop, getWidth(), centreTop, linePaint);
        canvas.drawLine(0, centreTop + rowHeight, getWidth(), centreTop + rowHeight, linePaint);
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (!isEnabled() || itemsCount() == 0) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                lastTouchY = event.getY();
                if (getParent() != null) {
                    // Stops parents such as a ScrollView from taking over the vertical drag.
                    getParent().requestDisallowInterceptTouchEvent(true);
                }
                // Consuming the down event is what makes the moves and the up of the gesture
                // arrive here.
                return true;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - lastTouchY;
                // dy is measured from the previous event, not from the down, so each move adds
                // only its own distance.
                lastTouchY = event.getY();
                if (!scrolling && dy != 0) {
                    scrolling = true;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingStarted(this);
                    }
                }
                scrollBy(dy);
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The part of a row not yet crossed is dropped, so the rows snap back with the
                // current item in the band.
                scrollingOffset = 0;
                invalidate();
                if (scrolling) {
                    scrolling = false;
                    for (OnWheelScrollListener listener : scrollingListeners) {
                        listener.onScrollingFinished(this);
                    }
                }
                return true;
        }
        return super.onTouchEvent(event);
    }

    /**
     * Adds a drag of dy px: each half row crossed moves the current item by one (dragging down
     * shows earlier items). A non-cyclic wheel stops at its first and last item.
     */
    void scrollBy(float dy) {
        int rowHeight = getItemHeight();
        int count = itemsCount();
        scrollingOffset += dy;
        int target = currentItem;
        // Example: with 40 px rows, offset 0 and dy 50 give an offset of 50, above 20, so the
        // target moves back one item and the offset becomes 10.
        while (scrollingOffset > rowHeight / 2f) {
            if (!cyclic && target <= 0) {
                // At the first item of a non-cyclic wheel the offset stops at half a row, so the
                // drag cannot pull the wheel further down.
                scrollingOffset = Math.min(scrollingOffset, rowHeight / 2f);
                break;
            }
            target--;
            scrollingOffset -= rowHeight;
        }
        while (scrollingOffset < -rowHeight / 2f) {
            if (!cyclic && target >= count - 1) {
                scrollingOffset = Math.max(scrollingOffset, -rowHeight / 2f);
                break;
            }
            target++;
            scrollingOffset += rowHeight;
        }
        if (target != currentItem) {
            // On a cyclic wheel, setCurrentItem wraps a target such as -1 to the last item.
            setCurrentItem(target);
        }
        invalidate();
    }
}
