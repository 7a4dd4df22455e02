/*
 * Base for order query lists. It inflates a fixed layout, binds a MultiItemAdapter over the public
 * rows list, and keeps every registered LinkageHScrollView at the same horizontal offset. Each row
 * shows the item's name, or its contract name when the name is empty, plus an optional detail
 * area; subclass-specific fields are filled in bindItem. This class does nothing with handler
 * messages.
 */
package com.sellalia.fragment;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.bean.QueryItem;
import com.sellalia.view.LinkageHScrollView;

import java.util.ArrayList;
import java.util.List;

public abstract class BaseOrderQueryFragment extends BaseFragment implements LinkageHScrollView.ScrollListener{
    public List<Integer> columnIds = new ArrayList<>();
    public RadioGroup radioGroup;
    public TextView nameView;
    public LinearLayout groupLayout;
    public ListView listView;
    public MultiItemAdapter<QueryItem> adapter;
    public RelativeLayout bufferLayout;
    public List<QueryItem> rows = new ArrayList<>();
    public final List<LinkageHScrollView> scrollViews = new ArrayList<>();

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(LayoutResources.ql_fragment_base_orderquery, container, false);
    }

    @Override
    public void initView() {
        // The skin's divider color backs both the name header and the column group.
        int color = cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_divider);
        radioGroup = rootView.findViewById(ViewIdResources.rg_main);
        nameView = rootView.findViewById(ViewIdResources.tv_name);
        nameView.setBackgroundColor(color);
        groupLayout = rootView.findViewById(ViewIdResources.ll_group);
        groupLayout.setBackgroundColor(color);
        // The header scroller is the first registered view; row scrollers can join later through
        // addScrollView.
        addScrollView((LinkageHScrollView) rootView.findViewById(ViewIdResources.lhsv));
        listView = rootView.findViewById(ViewIdResources.lv_query);
        bufferLayout = rootView.findViewById(ViewIdResources.rl_buffer);
    }

    @Override
    protected void initData() {
        // Each row sets its name, text color and detail visibility here, then leaves the remaining
        // fields to bindItem.
        adapter = new MultiItemAdapter<QueryItem>(getActivity(), LayoutResources.ql_item_listview_base_orderquery, rows) {
            @Override
            public void convert(AdapterViewHolder helper, QueryItem item) {
                // When name is null or empty, contractName is shown instead.
                helper.setText2(ViewIdResources.tv_name, TextUtils.isEmpty(item.name) ? item.contractName : item.name);
                helper.setTextColor2(ViewIdResources.tv_name, cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
                helper.findView(ViewIdResources.rl_show).setVisibility(item.showDetail ? View.VISIBLE : View.GONE);
                bindItem(helper, item);
            }
        };
        listView.setAdapter(adapter);
    }

    protected abstract void bindItem(AdapterViewHolder helper, QueryItem item);

    /**
     * The listener is set on every call, but the list holds each view only once, so registering a
     * recycled row scroller again does not duplicate it.
     */
    public void addScrollView(LinkageHScrollView scrollView) {
        scrollView.setOnScrollViewListener(this);
        if (!scrollViews.contains(scrollView)) {
            scrollViews.add(scrollView);
        }
    }

    @Override
    public void onScrolled(LinkageHScrollView view, int x, int y, int oldX, int oldY) {
        for (LinkageHScrollView scrollView1 : scrollViews) {
            if (view != scrollView1) {
                scrollView1.smoothScrollTo(x, y);
            }
        }
    }

    @Override
    public void handleMessage2(Message msg) {

    }


}
