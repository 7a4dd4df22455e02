/*
 * Lets the user pick the default order price from a two-entry list. It reports the choice in three
 * ways before closing: it writes it to preferences, returns it as the activity result and posts it
 * on the EventBus. The list and its adapter are built in initData from priceOptions, and the click
 * listener indexes that same list, so positions always line up. EntrustSetActivity reads result
 * code 101 and the 'dp_name' extra set here.
 */
package com.sellalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IndexedValue;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class DefalutPriceActivity extends BaseActivity implements View.OnClickListener{
    private TextView titleView;
    private TextView backView;
    private ListView listView;

    private final List<String> priceOptions = new ArrayList<>();
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // Stores the chosen name under 'dp_name' and sets 'dp_change' to true alongside it.
            app.spUtils.putString("dp_name", priceOptions.get(position));
            app.spUtils.putBoolean("dp_change", true);
            Intent intent = new Intent();
            intent.putExtra("dp_name",priceOptions.get(position));
            // Result code 101 with a 'dp_name' extra is what the caller checks. Leaving through
            // the back view sets no result, so the caller gets Activity.RESULT_CANCELED and keeps
            // its current label.
            setResult(101, intent);
            // The event carries index 2 and the chosen name, and reaches any EventBus subscriber
            // registered for IndexedValue.
            IndexedValue event = new IndexedValue();
            event.setIndex(2);
            event.setValue(priceOptions.get(position));
            EventBus.getDefault().post(event);
            finish();
        }
    };

    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_default_price);
    }

    @Override
    protected void initViews() {
        titleView = (TextView) findViewById(ViewIdResources.tv_title);
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        listView = (ListView) findViewById(ViewIdResources.listview);
    }

    @Override
    protected void initData() {
        titleView.setText("委托默认价格");
        priceOptions.add("对手价");
        priceOptions.add("挂单价");

        MultiItemAdapter<String> adapter = new MultiItemAdapter<String>(
                this,
                LayoutResources.ql_item_listview_txbj_titlemanage,
                priceOptions) {
            @Override
            protected void convert(AdapterViewHolder holder, String item) {
                // Each row shows just the option text, bound to the tv_name view of the row
                // layout.
                holder.setText2(ViewIdResources.tv_name, item);
            }
        };
        listView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(this);
        listView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }
}
