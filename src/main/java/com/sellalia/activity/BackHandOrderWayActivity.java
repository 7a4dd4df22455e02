/*
 * Shows a fixed list of three choices and returns the one tapped: it is stored in app.spUtils
 * under bh_name and also put in the result intent with result code 102 before the activity
 * finishes.
 */
package com.sellalia.activity;

import static com.sellalia.AppResources.LayoutResources.ql_activity_default_price;
import static com.sellalia.AppResources.LayoutResources.ql_item_listview_txbj_titlemanage;
import static com.sellalia.AppResources.ViewIdResources.listview;
import static com.sellalia.AppResources.ViewIdResources.tv_back;
import static com.sellalia.AppResources.ViewIdResources.tv_name;
import static com.sellalia.AppResources.ViewIdResources.tv_title;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;

import java.util.ArrayList;
import java.util.List;

public class BackHandOrderWayActivity extends BaseActivity implements View.OnClickListener {

    private TextView titleView, backView;
    private ListView listView;
    private final List<String> items = new ArrayList<>();

    @Override
    public void onClick(View v) {
        // Only the back view uses this listener; finishing without setResult leaves the caller
        // with RESULT_CANCELED and no data.
        finish();
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(ql_activity_default_price);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(tv_title);
        backView = (TextView) findViewById(tv_back);
        listView = (ListView) findViewById(listview);
    }

    @Override
    protected void initData() {
        // The title is cleared, and the order of the adds defines the positions that
        // itemClickListener reads.
        this.titleView.setText("");
        this.items.add("对手价");
        this.items.add("挂单价");
        this.items.add("现价");

        // Each row shows the string itself in tv_name.
        MultiItemAdapter<String> adapter = new MultiItemAdapter<String>(this, ql_item_listview_txbj_titlemanage, this.items) {
            @Override
            protected void convert(AdapterViewHolder viewHolder, String item) {
                viewHolder.setText2(tv_name, item);
            }
        };
        this.listView.setAdapter(adapter);
    }

    @Override
    protected void initExtra() {/* do nothing */}

    @Override
    protected void onHandleMessage(Message msg) {/* do nothing */}

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        // This is set before initData fills items, which works because items is read only when a
        // row is tapped.
        this.listView.setOnItemClickListener(this.itemClickListener);
    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // position indexes items directly because the adapter was built from the same list.
            app.spUtils.putString("bh_name", items.get(position));
            Intent intent = new Intent();
            intent.putExtra("bh_name", items.get(position));
            setResult(102, intent);
            finish();
        }
    };
}
