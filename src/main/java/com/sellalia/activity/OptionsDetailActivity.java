/*
 * Shows a read-only list of label/value pairs passed in by the caller as two parallel string lists
 * in the intent. initExtra pairs the lists by position into items, and initData binds them to a
 * two-text row layout. items must already be filled when initData runs, because the adapter is
 * given the list only there.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * description: 期权详情
 */

public class OptionsDetailActivity extends BaseActivity {
    private final List<DetailItem> items = new ArrayList<>();
    private ListView listView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_options_detail);
    }

    @Override
    protected void initViews() {
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        ((TextView) findViewById(AppResources.ViewIdResources.tv_title)).setText("详情");
        listView = (ListView) findViewById(AppResources.ViewIdResources.listview);
    }

    @Override
    protected void initData() {
        MultiItemAdapter<DetailItem> adapter = new MultiItemAdapter<DetailItem>(this, AppResources.LayoutResources.ql_item_listview_optionsdetail) {
            @Override
            protected void convert(AdapterViewHolder holder, DetailItem entity) {
                holder.setText2(AppResources.ViewIdResources.tv_key, entity.key);
                holder.setText2(AppResources.ViewIdResources.tv_value, entity.value);
            }
        };
        listView.setAdapter(adapter);
        adapter.replaceAll(items);
    }

    @Override
    protected void initListeners() {

    }

    @Override
    protected void initExtra() {
        // Any exception while reading is caught, such as a missing label list or a value list
        // shorter than the label list. Pairs built before it stay, so three labels with two values
        // show two rows.
        try {
            if (getIntent() != null) {
                ArrayList<String> key = getIntent().getStringArrayListExtra("options_detail_label");
                ArrayList<String> value = getIntent().getStringArrayListExtra("options_detail_value");
                int i = 0;
                for (String k : key) {
                    String v = value.get(i);
                    // Null or empty values are shown as blank text. Labels are used as given.
                    if (TextUtils.isEmpty(v)) {
                        v = "";
                    }
                    items.add(new DetailItem(k, v));
                    i++;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private class DetailItem {
        public final String key;
        public final String value;

        public DetailItem(String key, String value) {
            this.key = key;
            this.value = value;
        }
    }
}
