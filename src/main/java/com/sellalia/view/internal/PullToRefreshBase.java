/*
 * A vertical LinearLayout holding a header, the refreshable view and a footer. The header and
 * footer start with a height of 0, and the refreshable view gets all the weight.
 * onInterceptTouchEvent takes over a vertical drag once it passes the touch slop and the pulled
 * end is allowed and ready. onTouchEvent then resizes the open layout through pullTo, and release
 * either starts a refresh or closes it. From then until onRefreshComplete, the refreshing flag
 * makes both touch methods ignore all touches.
 */
package com.sellalia.view.internal;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * A view (the refreshable view, made by the subclass) with a header above it and a footer below
 * it. When the view is scrolled to its start (or end) and pulled further, the header (or footer)
 * opens as far as the finger pulls; let go past the header's full height, it stays open showing
 * the refreshing label and the refresh listener is called, until onRefreshComplete. Which ends
 * can be pulled is set with setMode; getCurrentMode tells the listener which end was pulled.
 * Children declared inside it in a layout go into the refreshable view.
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    /**
     * Which ends may be pulled. The current mode field reuses the two single-end values to record
     * which end is open.
     */
    public enum Mode {
        DISABLED, PULL_FROM_START, PULL_FROM_END, BOTH;

        boolean permitsPullFromStart() {
            return this == PULL_FROM_START || this == BOTH;
        }

        boolean permitsPullFromEnd() {
            return this == PULL_FROM_END || this == BOTH;
        }
    }

    public interface OnRefreshListener<V extends View> {
        void onRefresh(PullToRefreshBase<V> refreshView);
    }

    /**
     * The finger distance is divided by this, so moving the finger 200 px opens the layout 100 px.
     */
    private static final float FRICTION = 2.0f;
    /**
     * At density 3 the refresh height is 180 px, which takes a finger movement of 360 px.
     */
    private static final int REFRESH_HEIGHT_DP = 60;

    private final T refreshableView;
    private final LoadingLayout headerLayout;
    private final LoadingLayout footerLayout;
    /**
     * Set only at the end of the constructor. Children added later, for example from a layout
     * file, go into the refreshable view when it is a ViewGroup; otherwise they are added here.
     */
    private final boolean initialized;

    private Mode mode = Mode.PULL_FROM_START;
    private Mode currentMode = Mode.PULL_FROM_START;
    private OnRefreshListener<T> refreshListener;

    private final int touchSlop;
    private final int refreshHeight;
    /**
     * Written on every down event, so each gesture measures from its own start. It is not reset
     * when the touch slop is passed, so the slop distance counts toward the pull.
     */
    private float initialY;
    private boolean beingDragged;
    private boolean refreshing;

    public PullToRefreshBase(Context context) {
        this(context, null);
    }

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        refreshHeight = (int) (REFRESH_HEIGHT_DP * context.getResources().getDisplayMetrics().density);

        headerLayout = new LoadingLayout(context);
        footerLayout = new LoadingLayout(context);
        // Called from this constructor, so a subclass's version runs before the subclass's own
        // field initializers and must not rely on them.
        refreshableView = createRefreshableView(context, attrs);
        // super.addView skips the redirect below. Because the refreshable view has weight 1, it
        // shrinks by as much as the header or footer grows.
        super.addView(headerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        super.addView(refreshableView, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1f));
        super.addView(footerLayout, -1, new LayoutParams(LayoutParams.MATCH_PARENT, 0));
        initialized = true;
    }

    /** The scrolling view this one wraps. */
    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    /** True when the refreshable view shows its very start, so a further pull opens the header. */
    protected abstract boolean isReadyForPullStart();

    /** True when the refreshable view shows its very end, so a further pull opens the footer. */
    protected abstract boolean isReadyForPullEnd();

    public final T getRefreshableView() {
        return refreshableView;
    }

    @Override
    public void addView(View child, int index, ViewGroup.LayoutParams params) {
        // The redirect applies only once construction is done, so the three children added above
        // stay direct children of this layout.
        if (initialized && refreshableView instanceof ViewGroup) {
            ((ViewGroup) refreshableView).addView(child, index, params);
        } else {
            super.addView(child, index, params);
        }
    }

    public void setOnRefreshListener(OnRefreshListener<T> listener) {
        refreshListener = listener;
    }

    public void setMode(Mode mode) {
        this.mode = mode;
    }

    public Mode getMode() {
        return mode;
    }

    /** The end pulled last: PULL_FROM_START for the header, PULL_FROM_END for the footer. */
    public Mode getCurrentMode() {
        return currentMode;
    }

    public boolean isRefreshing() {
        return refreshing;
    }

    /**
     * The header (includeStart) or the footer (includeEnd), to set their texts.
     */
    public LoadingLayout getLoadingLayoutProxy(boolean includeStart, boolean includeEnd) {
        // Returns exactly one layout: (false, true) gives the footer, and any other pair gives the
        // header.
        return includeStart || !includeEnd ? headerLayout : footerLayout;
    }

    /** Closes the header or footer after a refresh. */
    public void onRefreshComplete() {
        // Both labels are reset because either end may be pulled next. The layout closes at once,
        // with no animation.
        refreshing = false;
        setOpenHeight(0);
        headerLayout.pullToRefresh();
        footerLayout.pullToRefresh();
    }

    private LoadingLayout currentLayout() {
        return currentMode == Mode.PULL_FROM_END ? footerLayout : headerLayout;
    }

    private void setOpenHeight(int height) {
        // The other end is always closed first, so at most one layout is ever open.
        LoadingLayout other = currentMode == Mode.PULL_FROM_END ? headerLayout : footerLayout;
        setLayoutHeight(other, 0);
        setLayoutHeight(currentLayout(), height);
    }

    private static void setLayoutHeight(View view, int height) {
        ViewGroup.LayoutParams params = view.getLayoutParams();
        // When the height has not changed, setLayoutParams is skipped, which avoids a layout pass
        // for repeated move events at the same distance.
        if (params != null && params.height != height) {
            params.height = height;
            view.setLayoutParams(params);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent event) {
        // While refreshing, or when disabled, nothing is intercepted, so the refreshable view gets
        // every touch.
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // The down event is only recorded and not intercepted, so the child still receives
                // it.
                initialY = event.getY();
                beingDragged = false;
                break;
            case MotionEvent.ACTION_MOVE:
                float dy = event.getY() - initialY;
                // A finger moving down (positive dy) pulls the header, and moving up pulls the
                // footer. With a slop of 16, dy = 20 starts a pull from the start only if the mode
                // allows it and the view is at its start.
                if (dy > touchSlop && mode.permitsPullFromStart() && isReadyForPullStart()) {
                    currentMode = Mode.PULL_FROM_START;
                    beingDragged = true;
                } else if (dy < -touchSlop && mode.permitsPullFromEnd() && isReadyForPullEnd()) {
                    currentMode = Mode.PULL_FROM_END;
                    beingDragged = true;
                }
                if (beingDragged) {
                    // The label is reset to the pull text as soon as the pull begins.
                    currentLayout().pullToRefresh();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                beingDragged = false;
                break;
        }
        // Once this is true, the parent sends the rest of the gesture to onTouchEvent.
        return beingDragged;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (mode == Mode.DISABLED || refreshing) {
            return false;
        }
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                // A down event arrives here only when no child took it. Returning true keeps the
                // following move events coming to this view.
                initialY = event.getY();
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!beingDragged) {
                    // Uses the same detection, so a gesture that began on an empty area can still
                    // start a pull.
                    return onInterceptTouchEvent(event);
                }
                pullTo(event.getY());
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (beingDragged) {
                    beingDragged = false;
                    // The flag is cleared before release, so a later gesture starts undecided.
                    release(event.getY());
                    return true;
                }
                return false;
        }
        return false;
    }

    /** Pull distance (after friction) for the finger at y, in the direction being pulled. */
    private int pullDistance(float y) {
        float dy = y - initialY;
        // Flipped for the footer: a finger moving from 800 to 500 gives dy = -300, which becomes
        // 300 and then 150 after friction. Pushing back past the start gives 0.
        float distance = currentMode == Mode.PULL_FROM_END ? -dy : dy;
        return Math.max(0, Math.round(distance / FRICTION));
    }

    private void pullTo(float y) {
        int distance = pullDistance(y);
        setOpenHeight(distance);
        // The label switches to the release text exactly when the open height reaches the refresh
        // height.
        if (distance >= refreshHeight) {
            currentLayout().releaseToRefresh();
        } else {
            currentLayout().pullToRefresh();
        }
    }

    private void release(float y) {
        // A pull far enough is held at exactly the refresh height, however far it went. The flag
        // is set before the listener is called, so touches stay blocked until onRefreshComplete.
        // The listener can read getCurrentMode to tell which end was pulled.
        if (pullDistance(y) >= refreshHeight) {
            refreshing = true;
            setOpenHeight(refreshHeight);
            currentLayout().refreshing();
            if (refreshListener != null) {
                refreshListener.onRefresh(this);
            }
        } else {
            // A pull that is too short closes at once, and no refresh starts.
            setOpenHeight(0);
        }
    }
}
