/*
 * Lists the quotes in app.mTMenu.quotes by name so one can be picked as the default T-quote
 * instrument. A tap stores its stockCode in preferences under "TXbj_title_zqdm". It also returns
 * the code as an extra with that key under result code 103, then finishes. The back text finishes
 * with no result set.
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
import com.sellalia.bean.StockQuoteItem;

public class TxbjTitleManageActivity extends BaseActivity implements View.OnClickListener{

    private TextView titleText;
    private TextView backText;
    private ListView titleListView;

    /**
     * The only registered click source is the back text, so every click simply closes the screen.
     */
    @Override
    public void onClick(View v) {
        finish();
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_txbj_title_manage);
    }

    @Override
    protected void initViews() {
        titleText = (TextView) findViewById(ViewIdResources.tv_title);
        backText  = (TextView) findViewById(ViewIdResources.tv_back);
        titleListView = (ListView) findViewById(ViewIdResources.lv_titleManage);
    }

    @Override
    protected void initData() {
        titleText.setText("T型报价默认标的");
        // The adapter shows the same list that the click listener indexes, so row positions match
        // quote positions.
        MultiItemAdapter<StockQuoteItem> adapter = new MultiItemAdapter<StockQuoteItem>(this, LayoutResources.ql_item_listview_txbj_titlemanage, app.mTMenu.quotes) {
            @Override
            protected void convert(AdapterViewHolder vh, StockQuoteItem item) {
                vh.setText2(ViewIdResources.tv_name, item.stockName);
            }
        };
        titleListView.setAdapter(adapter);
    }

    @Override
    protected void initListeners() {
        backText.setOnClickListener(this);
        titleListView.setOnItemClickListener(itemClickListener);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The tapped position indexes app.mTMenu.quotes directly, relying on the adapter
            // showing that same list.
            String zqdm = app.mTMenu.quotes.get(position).stockCode;
            app.spUtils.putString("TXbj_title_zqdm", zqdm);

            Intent intent = new Intent();
            intent.putExtra("TXbj_title_zqdm", zqdm);
            // Callers must check for result code 103 to read the chosen code from the extra.
            setResult(103, intent);
            finish();
        }
    };

}
