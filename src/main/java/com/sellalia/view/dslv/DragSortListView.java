/*
 * A ListView that lets rows be dragged to a new place without changing its adapter. Touches on a
 * handle are intercepted on the down event so that the controller gets them. startDrag takes a
 * picture of the row and fades the row itself. dragTo moves the picture and scrolls near the
 * edges. stopDrag works out the target position, ends the drag and reports from and to to the drop
 * listener. cancelDrag resets every piece of drag state, and dispatchDraw paints the picture on
 * top of the rows.
 */
package com.sellalia.view.dslv;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ListView;

/**
 * ListView whose rows are reordered by dragging. The DragSortController set as float view
 * manager (and as touch listener) starts a drag when a row's handle view is touched; while the
 * finger moves a picture of the row follows it, and on release the drop listener is told the
 * row's position and the position of the row it was dropped on. The listener moves the item in
 * its data; the list itself changes nothing.
 */
public class DragSortListView extends ListView {

    /**
     * Asked in onInterceptTouchEvent whether a down event is on a handle. Nothing is intercepted
     * while it is null.
     */
    private DragSortController floatViewManager;
    private boolean dragEnabled = true;
    private DropListener dropListener;

    /** Position of the row being dragged, or -1. */
    private int dragFrom = -1;
    /**
     * Stays null for a row of zero size. The drag still runs, but no picture is drawn.
     */
    private Bitmap floatBitmap;
    private View draggedRow;
    /** Finger y minus the top of the dragged row when the drag started. */
    private int touchOffset;
    private int floatTop;
    private final Paint floatPaint = new Paint();

    public DragSortListView(Context context) {
        super(context);
    }

    public DragSortListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public DragSortListView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    public void setFloatViewManager(DragSortController manager) {
        floatViewManager = manager;
    }

    public void setDragEnabled(boolean enabled) {
        dragEnabled = enabled;
    }

    public boolean isDragEnabled() {
        return dragEnabled;
    }

    public void setDropListener(DropListener listener) {
        dropListener = listener;
    }

    public boolean isDragging() {
        return dragFrom >= 0;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // A touch on a handle goes to this list (and so to its touch listener, the controller)
        // instead of to the row.
        if (dragEnabled && floatViewManager != null && ev.getAction() == MotionEvent.ACTION_DOWN
                && floatViewManager.handlePosition((int) ev.getX(), (int) ev.getY()) >= 0) {
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    /**
     * Starts dragging the row at the position; y is the finger's y in this list.
     */
    boolean startDrag(int position, int y) {
        // A second start during a drag is refused, so the first drag's state is not overwritten.
        if (!dragEnabled || dragFrom >= 0) {
            return false;
        }
        View row = getChildAt(position - getFirstVisiblePosition());
        if (row == null) {
            return false;
        }
        dragFrom = position;
        draggedRow = row;
        // The finger's distance from the row top is kept. With a finger at 250 and a row top at
        // 220 the offset is 30, and a later finger at 400 puts the picture's top at 370.
        touchOffset = y - row.getTop();
        floatTop = row.getTop();
        if (row.getWidth() > 0 && row.getHeight() > 0) {
            floatBitmap = Bitmap.createBitmap(row.getWidth(), row.getHeight(), Bitmap.Config.ARGB_8888);
            row.draw(new Canvas(floatBitmap));
        }
        // The picture is drawn at alpha 200 of 255, and the original row stays at 0.3 until
        // cancelDrag restores it.
        floatPaint.setAlpha(200);
        row.setAlpha(0.3f);
        invalidate();
        return true;
    }

    void dragTo(int y) {
        if (dragFrom < 0) {
            return;
        }
        floatTop = y - touchOffset;
        // Near the top or bottom edge the list scrolls so rows out of sight can be reached.
        int edge = getHeight() / 8;
        if (y < edge) {
            smoothScrollBy(-edge / 2, 0);
        } else if (y > getHeight() - edge) {
            smoothScrollBy(edge / 2, 0);
        }
        invalidate();
    }

    /**
     * Ends the drag at the finger's y and reports it to the drop listener.
     */
    void stopDrag(int y) {
        if (dragFrom < 0) {
            return;
        }
        int from = dragFrom;
        // The horizontal centre is used so that only the finger's height decides the target row.
        int to = pointToPosition(getWidth() / 2, y);
        if (to == INVALID_POSITION) {
            View first = getChildAt(0);
            // A finger above the first child maps to the first visible position, and any other
            // miss, such as below the last row, maps to the last position.
            to = (first != null && y < first.getTop()) ? getFirstVisiblePosition() : getCount() - 1;
        }
        // Clamps into range. With an empty adapter, getCount() - 1 is -1, so the result becomes 0.
        to = Math.max(0, Math.min(to, getCount() - 1));
        // The drag is ended before the listener is told, so the listener sees the row restored and
        // no drag in progress when it changes the data.
        cancelDrag();
        if (dropListener != null) {
            dropListener.drop(from, to);
        }
    }

    void cancelDrag() {
        if (draggedRow != null) {
            draggedRow.setAlpha(1f);
        }
        draggedRow = null;
        dragFrom = -1;
        if (floatBitmap != null) {
            // The picture is recycled here, and this is the only place it is released.
            floatBitmap.recycle();
            floatBitmap = null;
        }
        invalidate();
    }

    @Override
    protected void dispatchDraw(Canvas canvas) {
        super.dispatchDraw(canvas);
        if (dragFrom >= 0 && floatBitmap != null) {
            // Drawn after the children so it stays on top. x is fixed at 0, so the picture moves
            // only up and down.
            canvas.drawBitmap(floatBitmap, 0, floatTop, floatPaint);
        }
    }

    /**
     * Told where a dragged row was dropped: its position before the move and the position it
     * takes.
     */
    public interface DropListener {
        void drop(int from, int to);
    }
}
