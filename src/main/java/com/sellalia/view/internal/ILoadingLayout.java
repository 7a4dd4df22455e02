package com.sellalia.view.internal;

import android.graphics.drawable.Drawable;

/**
 * Texts and icon of a pull-to-refresh header or footer.
 */
public interface ILoadingLayout {

    /** Second line under the label, e.g. when the list was last updated. */
    void setLastUpdatedLabel(CharSequence label);

    /** Icon beside the label; null shows none. */
    void setLoadingDrawable(Drawable drawable);

    /** Shown while pulling, before the pull is far enough to refresh. */
    void setPullLabel(CharSequence pullLabel);

    /** Shown while refreshing. */
    void setRefreshingLabel(CharSequence refreshingLabel);

    /** Shown when the pull is far enough that letting go refreshes. */
    void setReleaseLabel(CharSequence releaseLabel);
}
