/*
 * A ViewPager whose swipe paging can be switched off. While canScroll is false, which is the
 * default, it neither handles nor intercepts touches, so swipes cannot change the page and child
 * views receive the touches.
 */
package com.sellalia.view;

import android.content.Context;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;

/**
 * 自定义ViewPager
 */
public class CustomViewPager extends ViewPager {

    // 是否能够滚动
    private boolean canScroll = false;
    private boolean canSlide = false;


    // 回调接口
    private OnLoginListener loginListener;

    private float downX = 0;
    private float downY = 0;

    private boolean dragging = false;

    public CustomViewPager(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CustomViewPager(Context context) {
        super(context);
    }

    /**
     * 回调接口
     */
    public interface OnLoginListener {
    }

    /**
     * 设置回调
     *
     * @param listener
     */
    public void setOnLoginListener(OnLoginListener listener) {
        this.loginListener = listener;
    }

    /**
     * 设置是否可以滑动
     *
     * @param canScroll
     */
    public void setCanScroll(boolean canScroll) {
        this.canScroll = canScroll;
    }

    public void setCan(boolean canSlide) {
        this.canSlide = canSlide;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        // Returning false declines the touch, so the pager does not page.
        return canScroll ? super.onTouchEvent(ev) : false;
    }

    /**
     * 拦截触摸事件
     */
    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // Never intercepting while disabled lets child views handle horizontal drags themselves.
        return canScroll ? super.onInterceptTouchEvent(ev) : false;
    }
}
