/*
 * Abstract base for position lists that holds column ids, position rows and linked scroll views;
 * subclasses must supply onScrolled and the BaseFragment hooks.
 */
package com.sellalia.fragment;

import com.sellalia.bean.PositionInfo;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class BasePrositionFragment extends BaseFragment implements LinkageHScrollView.ScrollListener {
    protected List<Integer> columnIds = new ArrayList<>();
    private final List<PositionInfo> rows = new ArrayList<>();
    private final List<LinkageHScrollView> scrollViews = new ArrayList<>();

}
