/*
 * Calls lazyLoad each time the user-visible hint is set to true; a false hint reaches an empty
 * hook.
 */
package com.sellalia.fragment;

import android.support.v4.app.Fragment;

/**
 * 懒加载
 */
public abstract class LazyFragment extends Fragment {

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);

        if (getUserVisibleHint()) {
            onVisible();
        } else {
            onInvisible();
        }
    }

    private void onVisible() {
        lazyLoad();
    }

    private void onInvisible() {}

    protected abstract void lazyLoad();
}
