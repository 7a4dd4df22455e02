/*
 * Builds a query menu from the trade configuration and opens the chosen query screen.
 * initScreenSize reads the entries of the "tra_股票查询菜单" section into two parallel lists, labels and
 * componentNames. initApp shows the labels in the list, and a tap starts the activity named by
 * componentNames at the same index. initData must call initScreenSize before initApp, because
 * initApp reads labels.
 */
package com.sellalia.activity;

import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;

/**
 * 股票查询页
 */
public class StockQueryActivity extends BaseActivity {

    private ListView listView;
    /**
     * labels and componentNames are filled together, so index i of each describes the same menu
     * entry.
     */
    private ArrayList<String> labels;
    private ArrayList<String> componentNames;
    private IniFileReader tradeConfig;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_options_query);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(AppResources.ViewIdResources.tv_title)).setText("查询");
        listView = (ListView) findViewById(AppResources.ViewIdResources.listview);
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
    }

    @Override
    protected void initData() {
        initScreenSize();
        initApp();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {
    }

    private void initApp() {
        // With no configured entries, no adapter is set and the list stays empty.
        if(labels.size()>=1){
            ArrayList<LabelItem> names = new ArrayList<LabelItem>();
            for (String name:labels) {
                names.add(new LabelItem(false,name));
            }
            MultiItemAdapter<LabelItem> adapter = new MultiItemAdapter<LabelItem>(this, AppResources.LayoutResources.ql_item_opquery_content_black, names) {
                @Override
                protected void convert(AdapterViewHolder helper, final LabelItem item) {
                    helper.setText2(AppResources.ViewIdResources.tv_label, item.label);
                }
            };
            listView.setAdapter(adapter);
        }
    }

    /**
     * Reads the entry count from key "cn", defaulting to 0, then keys c1 to cN; for a count of 2
     * it reads c1 and c2. From each comma-separated line, field 1 is taken as the label and field
     * 3 as the class name.
     */
    private void initScreenSize() {
        // The configuration is fetched once and kept for later calls.
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }
        this.labels = new ArrayList<>();
        this.componentNames = new ArrayList<>();
        int count = this.tradeConfig.getInt("tra_股票查询菜单", "cn", 0);
        for (int i = 0; i < count; i++) {
            String key = "c" + (i + 1);
            String line = this.tradeConfig
                    .getValue("tra_股票查询菜单", key, "");
            String label = QuoteFormatUtils.extractField(line, 1, ',');
            String componentName = QuoteFormatUtils.extractField(line, 3, ',');
            this.labels.add(label);
            this.componentNames.add(componentName);
        }
    }

    /**
     * listview的点击事件监听器
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view,
                                int position, long id) {
            // If componentNames holds a class name that does not exist in the package,
            // startActivity fails with ActivityNotFoundException.
            Intent intent = new Intent();
            // The target class is resolved by name inside com.sellalia.activity.
            intent.setComponent(new ComponentName(StockQueryActivity.this,
                    "com.sellalia.activity."
                            + componentNames.get(position)));
            // The extra combines the prefix "tra_股票" with the tapped label, so the label X gives
            // "tra_股票X".
            intent.putExtra("query_type", "tra_股票" + labels.get(position));
            startActivity(intent);
        }
    };
    /**
     * Row model for the menu; convert reads only label.
     */
    private class LabelItem {
        public final String label;
        final boolean checked;
        public LabelItem(boolean checked, String label) {
            this.checked = checked;
            this.label = label;
        }
    }
}
