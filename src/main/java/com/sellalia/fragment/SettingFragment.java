/*
 * Shows a system settings list built from the trade config's 设置 section and opens a screen when an
 * item is tapped. Each config entry adds a section title row followed by item rows. initView
 * decides whether a back button appears, initData sets the title, loadItems builds the flat row
 * list, and setupAdapter binds it using two row layouts. Taps are routed by matching text in the
 * tapped item's name.
 */
package com.sellalia.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.AboutUsActivity;
import com.sellalia.activity.ConnectServerActivity;
import com.sellalia.activity.HybjFiledManageActivity;
import com.sellalia.activity.QLDisclaimerActivity;
import com.sellalia.activity.SelectServerActivity;
import com.sellalia.activity.SkinChangActivity;
import com.sellalia.activity.TxbjFiledManageActivity;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.adapter.MultiItemSupport;
import com.sellalia.gf.qlgfordre.EntrustSetActivity;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;

public class SettingFragment extends BaseFragment {

    private TextView titleView;
    private ListView listView;
    private IniFileReader tradeConfig2 = null;
    private ArrayList<SettingItem> items;

    public static SettingFragment newInstance(Bundle args) {
        SettingFragment fragment = new SettingFragment();
        fragment.setArguments(args);
        return fragment;
    }

    public SettingFragment() {
    }

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(AppResources.LayoutResources.ql_fragment_setting, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        titleView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_title);
        TextView backView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_back);
        // Needs arguments, which newInstance sets. The back button shows when isshowback is true
        // or when app.getIsOpenSdk() returns true, and in both cases a tap finishes the hosting
        // activity; otherwise the button is hidden.
        boolean isShowBack = getArguments().getBoolean("isshowback", false);
        if (!isShowBack) {
            if (!app.getIsOpenSdk()) {
                backView.setVisibility(View.GONE);
            } else {
                backView.setVisibility(View.VISIBLE);
                backView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getActivity().finish();
                    }
                });
            }
        } else {
            backView.setVisibility(View.VISIBLE);
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        }
        listView = (ListView) rootView.findViewById(AppResources.ViewIdResources.lv_setting);
    }

    @Override
    public void initData() {
        titleView.setText("系统设置");
        loadItems();
        setupAdapter();
    }

    @Override
    public void handleMessage2(Message msg) {

    }

    private void loadItems() {
        // The config reader is fetched once and reused on later calls.
        if (tradeConfig2 == null) {
            tradeConfig2 = app.getTradeCfg();
        }
        items = new ArrayList<>();
        final int columnCount = tradeConfig2.getInt("设置", "cn", 0);
        // Each cN value is comma-separated: field 1 becomes a title row and field 2 is split on |
        // into item rows. For example, "通用,关于我们|免责声明" yields the title 通用 followed by items 关于我们
        // and 免责声明. An empty field 2 still yields one blank item, because splitting an empty
        // string returns one empty element.
        for (int i = 0; i < columnCount; i++) {
            String field = "c" + (i + 1);
            String colValue = tradeConfig2.getValue("设置", field, "");
            String queryMode = QuoteFormatUtils.extractField(colValue, 1, ',');
            items.add(new SettingItem(true, queryMode, ""));
            String queryName = QuoteFormatUtils.extractField(colValue, 2, ',');
            String[] subQuerys = queryName.split("\\|");
            if (subQuerys.length > 0) {
                for (String subQuery : subQuerys) {
                    items.add(new SettingItem(false, "", subQuery));
                }
            }
        }
    }

    private void setupAdapter() {
        // Title rows and item rows use different layouts, and convert checks the chosen layout id
        // to decide which text view to fill.
        MultiItemSupport<SettingItem> support = new MultiItemSupport<SettingItem>() {
            @Override
            public int getLayoutId(int position, SettingItem item) {
                return item.isTitle ? AppResources.LayoutResources.ql_item_setting_title :
                        AppResources.LayoutResources.ql_item_setting;
            }

            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemType(int position, SettingItem item) {
                return item.isTitle ? 1 : 2;
            }
        };

        MultiItemAdapter<SettingItem> adapter = new MultiItemAdapter<SettingItem>(context, items, support) {
            @Override
            protected void convert(AdapterViewHolder holder, SettingItem item) {
                if (holder.layoutId == AppResources.LayoutResources.ql_item_setting_title) {
                    holder.setText2(AppResources.ViewIdResources.tv_label, item.label);
                } else if (holder.layoutId == AppResources.LayoutResources.ql_item_setting) {
                    holder.setText2(AppResources.ViewIdResources.tv_name, item.name);
                }
            }
        };
        listView.setAdapter(adapter);
        listView.setOnItemClickListener(itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes items directly, since no header views are added to the list. Title
            // rows have an empty name, so they match no branch and do nothing. Branches are tried
            // in order, and the first text found in the name decides which screen opens.
            SettingItem item = items.get(position);
            String itemName = item.name;
            if (itemName.contains("T型报价字段管理")) {
                startActivity(new Intent(getActivity(), TxbjFiledManageActivity.class));
            } else if (itemName.contains("合约报价字段管理")) {
                startActivity(new Intent(getActivity(), HybjFiledManageActivity.class));
            } else if (itemName.contains("关于我们")) {
                startActivity(new Intent(getActivity(), AboutUsActivity.class));
            } else if (itemName.contains("免责声明")) {
                startActivity(new Intent(getActivity(), QLDisclaimerActivity.class));
            } else if (itemName.contains("当前连接服务器")) {
                startActivity(new Intent(getActivity(), ConnectServerActivity.class));
            } else if (itemName.contains("服务器默认选择")) {
                startActivity(new Intent(getActivity(), SelectServerActivity.class));
            }
            else if(itemName.contains("风格切换")){
                startActivity(new Intent(getActivity(), SkinChangActivity.class));
            }
            else if(itemName.contains("委托设置列表")){
                startActivity(new Intent(getActivity(),EntrustSetActivity.class));
            }
        }
    };

    /**
     * A title row uses only label and an item row uses only name; the other field is empty.
     */
    private class SettingItem {
        public final boolean isTitle;
        public final String label;
        public final String name;

        public SettingItem(boolean isTitle, String label, String name) {
            this.isTitle = isTitle;
            this.label = label;
            this.name = name;
        }
    }

}
