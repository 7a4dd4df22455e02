/*
 * Touch listener that drives a DragSortListView. handlePosition, which the list also calls to
 * decide whether to intercept a touch, finds the row whose handle view lies under a point. A down
 * event over a handle calls startDrag. After that, move, up and cancel events are passed to
 * dragTo, stopDrag and cancelDrag for as long as the list reports a drag in progress.
 */
package com.sellalia.view.dslv;

import android.graphics.Rect;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;

/**
 * Touch listener of a DragSortListView: a drag starts when a row is touched on its handle view
 * (setDragHandleId), follows the finger and ends with the drop when the finger is lifted.
 */
public class DragSortController implements View.OnTouchListener {

    /** Drag start modes: on touch down on the handle. */
    public static final int ON_DOWN = 0;

    private final DragSortListView listView;
    private int dragHandleId;
    /**
     * ON_DOWN is the only mode defined here. With any other value a down event never starts a
     * drag.
     */
    private int dragInitMode = ON_DOWN;
    private boolean removeEnabled;
    private final Rect hitRect = new Rect();

    public DragSortController(DragSortListView listView) {
        this.listView = listView;
    }

    public void setDragHandleId(int id) {
        dragHandleId = id;
    }

    public void setDragInitMode(int mode) {
        dragInitMode = mode;
    }

    /** Kept for the list's settings; rows are only reordered, none is removed by a drag. */
    public void setRemoveEnabled(boolean enabled) {
        removeEnabled = enabled;
    }

    /**
     * Position of the row whose handle is at (x, y) in the list, or -1.
     */
    int handlePosition(int x, int y) {
        // The position comes from the list before the handle is checked, so the point must be on a
        // row and also on that row's handle.
        int position = listView.pointToPosition(x, y);
        if (position == AdapterView.INVALID_POSITION) {
            return -1;
        }
        // Child indexes count only visible rows, hence the subtraction of the first visible
        // position.
        View row = listView.getChildAt(position - listView.getFirstVisiblePosition());
        if (row == null) {
            return -1;
        }
        // A handle id of 0 makes the whole row the handle. A row without a view of that id cannot
        // be dragged.
        View handle = dragHandleId == 0 ? row : row.findViewById(dragHandleId);
        if (handle == null || handle.getVisibility() != View.VISIBLE) {
            return -1;
        }
        // handle bounds in list coordinates
        handle.getHitRect(hitRect);
        View parent = (View) handle.getParent();
        while (parent != null && parent != listView) {
            hitRect.offset(parent.getLeft(), parent.getTop());
            // Stops if the chain leaves the view tree before reaching the list.
            if (!(parent.getParent() instanceof View)) {
                break;
            }
            parent = (View) parent.getParent();
        }
        return hitRect.contains(x, y) ? position : -1;
    }

    @Override
    public boolean onTouch(View v, MotionEvent event) {
        if (!listView.isDragEnabled()) {
            return false;
        }
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                if (dragInitMode == ON_DOWN) {
                    int position = handlePosition(x, y);
                    if (position >= 0) {
                        // The down event is consumed only when a drag really starts; otherwise the
                        // list handles it as usual.
                        return listView.startDrag(position, y);
                    }
                }
                return false;
            case MotionEvent.ACTION_MOVE:
                // Move, up and cancel events are consumed only during a drag, so normal scrolling
                // and clicks are unaffected.
                if (listView.isDragging()) {
                    listView.dragTo(y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_UP:
                if (listView.isDragging()) {
                    listView.stopDrag(y);
                    return true;
                }
                return false;
            case MotionEvent.ACTION_CANCEL:
                if (listView.isDragging()) {
                    listView.cancelDrag();
                    return true;
                }
                return false;
        }
        return false;
    }
}
