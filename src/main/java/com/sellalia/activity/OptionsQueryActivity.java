/*
 * Builds the option query menu from the opt_期权查询菜单 config section and opens the configured screen
 * for the tapped entry. initData calls initApp, which fills the parallel names and classNames
 * lists, and then initScreenSize, which shows names. initApp must run first because initScreenSize
 * reads names. A tap starts the activity named at the same position and passes a query_type built
 * from that entry's label.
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

public class OptionsQueryActivity extends BaseActivity {

    private IniFileReader tradeConfig;
    private ArrayList<String> names;
    private ArrayList<String> classNames;

    private ListView listView;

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
        initApp();
        initScreenSize();
    }

    @Override
    protected void initListeners() {
        listView.setOnItemClickListener(onItemClickListener);
    }

    /**
     * Reads cn entries. Field 1 of each is the label and field 3 is a simple class name in
     * com.sellalia.activity. names and classNames are parallel, so list position i maps to both. A
     * missing cn gives an empty menu.
     */
    private void initApp() {
        if (tradeConfig == null) {
            tradeConfig = app.getTradeCfg();
        }

        names = new ArrayList<>();
        classNames = new ArrayList<>();
        int columnNum = tradeConfig.getInt("opt_期权查询菜单", "cn", 0);
        for (int i = 0; i < columnNum; i++) {
            String key = "c" + (i + 1);
            String strColumn = tradeConfig.getValue("opt_期权查询菜单", key, "");
            String name = QuoteFormatUtils.extractField(strColumn, 1, ',');
            String className = QuoteFormatUtils.extractField(strColumn, 3, ',');
            names.add(name);
            classNames.add(className);
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    protected void initExtra() {

    }

    /**
     * 显示查询列表
     */
    private void initScreenSize() {
        // With no entries no adapter is set, so the list stays empty and nothing can be tapped.
        if (names.size() < 1) {
            return;
        }

        ArrayList<QueryItem> mQueryItems = new ArrayList<>();
        for (String name : names) {
            // checked is always false here, and only label is drawn.
            mQueryItems.add(new QueryItem(false, name));
        }

        MultiItemAdapter<QueryItem> adapter = new MultiItemAdapter<QueryItem>(this, AppResources.LayoutResources.ql_item_opquery_content_black, mQueryItems) {
            @Override
            protected void convert(AdapterViewHolder holder, QueryItem entity) {
                holder.setText2(AppResources.ViewIdResources.tv_label, entity.label);
            }
        };
        listView.setAdapter(adapter);
    }

    /**
     * Created with the activity, so it already exists when initListeners attaches it. position
     * indexes classNames and names directly because the adapter holds one item per name, in the
     * same order.
     */
    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            Intent intent = new Intent();
            // The config's class name is appended to the package, so it must name an activity in
            // com.sellalia.activity.
            ComponentName componentName = new ComponentName(OptionsQueryActivity.this,
                    "com.sellalia.activity." + classNames.get(position));
            intent.setComponent(componentName);
            // The label gets a prefix, so label X gives query_type "optnew_期权X".
            // OptionsQueryManageActivity reads this extra and shows a date range when it contains
            // 历史.
            intent.putExtra("query_type", "optnew_期权" + names.get(position));
            startActivity(intent);
        }
    };

    private class QueryItem {
        public final boolean checked;
        public final String label;

        public QueryItem(boolean checked, String label) {
            this.checked = checked;
            this.label = label;
        }
    }
}
