/*
 * A horizontal scroll view that copies each scroll change onto other instances: views in one list
 * move to the same X, and views in the other list move to mirrorOffset minus X. setSyncScrollViews
 * must be called before any scroll, since both lists are read on every change.
 */
package com.sellalia.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.List;

public class TxbjHsclView extends HorizontalScrollView {

    private List<TxbjHsclView> sameDirectionViews;//需要同步滚动的同方向视图
    private List<TxbjHsclView> mirrorViews;//需要同步滚动的对向视图

    private int mirrorOffset = 0;//镜像滚动的差值
    private boolean isMaster;//同步的时候，是否是主导View

    public TxbjHsclView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        // A master copies X to sameDirectionViews and mirrors it onto mirrorViews; a non-master
        // swaps those roles. E.g. with mirrorOffset 500 and X 120, mirrored views go to 380.
        if (isMaster) {
            for (TxbjHsclView hsv : sameDirectionViews) {
                if (TxbjHsclView.this != hsv) {
                    hsv.scrollTo(l, t);
                } else {
                    // Superclass handling runs only when this view is itself in the list being
                    // copied to.
                    super.onScrollChanged(l, t, oldl, oldt);
                }
            }
            for (TxbjHsclView hsv : mirrorViews) {
                hsv.scrollTo(mirrorOffset - l, t);
            }
        } else {
            for (TxbjHsclView hsv : mirrorViews) {
                if (TxbjHsclView.this != hsv) {
                    hsv.scrollTo(l, t);
                } else {
                    super.onScrollChanged(l, t, oldl, oldt);
                }
            }
            for (TxbjHsclView hsv : sameDirectionViews) {
                hsv.scrollTo(mirrorOffset - l, t);
            }
        }
    }

    /**
     * 设置需要同步滚动的视图
     */
    public void setSyncScrollViews(List<TxbjHsclView> sameDirectionViews, List<TxbjHsclView> mirrorViews, int mirrorOffset, boolean isMaster) {
        this.sameDirectionViews = sameDirectionViews;
        this.mirrorViews = mirrorViews;
        this.mirrorOffset = mirrorOffset;
        this.isMaster = isMaster;
    }
}
