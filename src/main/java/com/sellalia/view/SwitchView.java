/*
 * A custom-drawn on/off switch. The opened state changes only through setOpened, which also
 * redraws. Touch handling turns a finger lift into toggle, which either flips the state itself or
 * only asks the listener. The listener then decides and calls setOpened. onMeasure gives a 52 by
 * 32 dp default size, and onDraw sizes the track and knob from the padded area.
 */
package com.sellalia.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

/**
 * On/off switch drawn as a rounded track with a round knob. A tap asks the listener to switch on
 * (when off) or off (when on); the listener sets the new state with setOpened. Without a listener
 * a tap toggles the state directly.
 */
public class SwitchView extends View {

    private static final int COLOR_ON = Color.parseColor("#4CD864");
    private static final int COLOR_OFF = Color.parseColor("#E3E3E3");

    /**
     * Only setOpened writes this. A tap never writes it directly while a listener is set.
     */
    private boolean opened;
    private OnStateChangedListener listener;
    private final Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final RectF track = new RectF();

    public SwitchView(Context context) {
        this(context, null);
    }

    public SwitchView(Context context, AttributeSet attrs) {
        super(context, attrs);
        setClickable(true);
    }

    public boolean isOpened() {
        return opened;
    }

    /**
     * Does not notify the listener, so a listener can call it from onSwitchOn or onSwitchOff
     * without looping.
     */
    public void setOpened(boolean opened) {
        this.opened = opened;
        invalidate();
    }

    public void setOnStateChangedListener(OnStateChangedListener listener) {
        this.listener = listener;
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        // A disabled switch returns false, so the touch goes on to other handlers.
        if (!isEnabled()) {
            return false;
        }
        // Only the lift acts, and any lift counts, even after the finger has moved off the view.
        // Returning true for the down event is what lets the move and up events arrive.
        if (event.getAction() == MotionEvent.ACTION_UP) {
            toggle();
        }
        return true;
    }

    private void toggle() {
        if (listener == null) {
            setOpened(!opened);
        } else if (opened) {
            listener.onSwitchOff(this);
        } else {
            listener.onSwitchOn(this);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        float density = getResources().getDisplayMetrics().density;
        // resolveSize keeps the default unless the spec is exact or smaller. At density 2 the
        // default is 104 by 64 px.
        int width = resolveSize((int) (52 * density), widthMeasureSpec);
        int height = resolveSize((int) (32 * density), heightMeasureSpec);
        setMeasuredDimension(width, height);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        float w = getWidth() - getPaddingLeft() - getPaddingRight();
        float h = getHeight() - getPaddingTop() - getPaddingBottom();
        // The track is as tall as the smaller side allows and is centred vertically. For a 104 by
        // 64 area r is 32, so the track fills it, and the knob centre is 32 when off and 72 when
        // on.
        float r = Math.min(h, w) / 2;
        float left = getPaddingLeft();
        float top = getPaddingTop() + (h - 2 * r) / 2;
        track.set(left, top, left + w, top + 2 * r);
        paint.setStyle(Paint.Style.FILL);
        paint.setColor(opened ? COLOR_ON : COLOR_OFF);
        canvas.drawRoundRect(track, r, r, paint);
        paint.setColor(Color.WHITE);
        float cx = opened ? track.right - r : track.left + r;
        // A radius of r - 2 leaves a 2 px ring of track colour around the knob.
        canvas.drawCircle(cx, track.centerY(), r - 2, paint);
    }

    public interface OnStateChangedListener {
        void onSwitchOn(View view);

        void onSwitchOff(View view);
    }
}
