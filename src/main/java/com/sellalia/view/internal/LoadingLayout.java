/*
 * Builds a header or footer in code: an icon that is hidden until a drawable is set, next to a
 * column with a main label and an optional second line. The three label setters only store text.
 * PullToRefreshBase calls pullToRefresh, releaseToRefresh and refreshing to show the stored text
 * that fits the current state of the pull, so a text set later appears only at the next state
 * change.
 */
package com.sellalia.view.internal;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

/**
 * Header or footer of a PullToRefreshBase: an optional icon and a label that reads the pull,
 * release or refreshing text for the state of the pull, with an optional second line.
 */
public class LoadingLayout extends LinearLayout implements ILoadingLayout {

    /**
     * Hidden until setLoadingDrawable is given a drawable.
     */
    private final ImageView iconView;
    private final TextView labelView;
    private final TextView subLabelView;

    /**
     * These start as "", so a state change before its setter shows an empty label.
     */
    private CharSequence pullLabel = "";
    private CharSequence refreshingLabel = "";
    private CharSequence releaseLabel = "";

    public LoadingLayout(Context context) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER);

        iconView = new ImageView(context);
        iconView.setVisibility(View.GONE);
        addView(iconView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // The label and the second line are stacked in an inner vertical layout, which sits beside
        // the icon.
        LinearLayout texts = new LinearLayout(context);
        texts.setOrientation(VERTICAL);
        texts.setGravity(Gravity.CENTER_HORIZONTAL);
        labelView = new TextView(context);
        labelView.setGravity(Gravity.CENTER);
        subLabelView = new TextView(context);
        subLabelView.setGravity(Gravity.CENTER);
        subLabelView.setVisibility(View.GONE);
        texts.addView(labelView);
        texts.addView(subLabelView);
        addView(texts, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void setLastUpdatedLabel(CharSequence label) {
        subLabelView.setText(label);
        // Null or empty text hides the second line, so it takes no space.
        subLabelView.setVisibility(TextUtils.isEmpty(label) ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setLoadingDrawable(Drawable drawable) {
        iconView.setImageDrawable(drawable);
        // A null drawable hides the icon, so the label moves to the centre.
        iconView.setVisibility(drawable == null ? View.GONE : View.VISIBLE);
    }

    @Override
    public void setPullLabel(CharSequence pullLabel) {
        // This only stores the text; labelView changes at the next call to pullToRefresh.
        this.pullLabel = pullLabel;
    }

    @Override
    public void setRefreshingLabel(CharSequence refreshingLabel) {
        this.refreshingLabel = refreshingLabel;
    }

    @Override
    public void setReleaseLabel(CharSequence releaseLabel) {
        this.releaseLabel = releaseLabel;
    }

    /** Label text currently shown. */
    public CharSequence getLabel() {
        return labelView.getText();
    }

    /**
     * Package-private state switches, called by PullToRefreshBase as the pull crosses the refresh
     * height, on release and after a refresh.
     */
    void pullToRefresh() {
        labelView.setText(pullLabel);
    }

    void releaseToRefresh() {
        labelView.setText(releaseLabel);
    }

    void refreshing() {
        labelView.setText(refreshingLabel);
    }
}
