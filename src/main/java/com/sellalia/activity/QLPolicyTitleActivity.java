/*
 * Lists the T-menu quotes by code and name so the user can choose the options underlying. A tapped
 * row goes back to the caller as its list index in the "position" extra, with RESULT_OK. Back
 * finishes without setting a result. The index refers to app.mTMenu.quotes, the same list
 * QLPolicySelectActivity reads it from.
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

/*
 * 选择期权跟踪标的物页面
 */
public class QLPolicyTitleActivity extends BaseActivity implements View.OnClickListener{

    private static final String LOG_TAG = QLPolicyTitleActivity.class.getName();

    private TextView tv_title,tv_back;
    private ListView listView;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_policy_title);
    }

    @Override
    protected void initViews() {
        tv_title = (TextView) findViewById(ViewIdResources.tv_title);
        tv_back = (TextView) findViewById(ViewIdResources.tv_back);
        listView = (ListView) findViewById(ViewIdResources.listview);
    }

    @Override
    protected void initData() {
        tv_title.setText("选择期权标的");
        // The adapter is built directly over app.mTMenu.quotes, so row i is quote i.
        MultiItemAdapter<StockQuoteItem> mAdapter = new MultiItemAdapter<StockQuoteItem>(QLPolicyTitleActivity.this,LayoutResources.ql_listview_qqbd,app.mTMenu.quotes) {
            @Override
            protected void convert(AdapterViewHolder holder, StockQuoteItem item) {
                holder.setText2(ViewIdResources.tv_listtitle,item.stockCode);
                holder.setText2(ViewIdResources.tv_listXz,item.stockName);
            }
        };
        listView.setAdapter(mAdapter);
    }

    @Override
    protected void initListeners() {
        tv_back.setOnClickListener(this);
        listView.setOnItemClickListener(onItemClickListener);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    @Override
    public void onClick(View view) {
        finish();
    }

    private final AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> adapterView, View view, int i, long l) {
            // i is the tapped row's position. setResult must come before finish for the caller to
            // receive it.
            Intent intent = new Intent();
            intent.putExtra("position",i);
            setResult(RESULT_OK,intent);
            finish();
        }
    };
}
