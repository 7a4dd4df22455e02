/*
 * Futures quote screen that hosts a tab strip, a name list and a horizontally scrolling detail
 * list, and forwards user actions to FuturesPresenter. The presenter calls back through the
 * FuturesView methods to fill the tabs and headers. Quote replies reach onHandleMessage, which
 * feeds both list adapters and ends the loading and pull-up states. initData relies on the
 * presenter created in initViews.
 */
package com.sellalia.futures;

import android.os.Bundle;
import android.os.Message;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.Gravity;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import com.sellalia.AppResources.ColorResources;
import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.activity.BaseActivity;
import com.sellalia.bean.PositionList;
import com.sellalia.bean.StockInfo;
import com.sellalia.stockmarket.QuoteDetailAdapter;
import com.sellalia.stockmarket.QuoteListAdapter;
import com.sellalia.stockmarket.SortColumn;
import com.sellalia.stockmarket.StockMarketActivity;
import com.sellalia.stockmarket.TitleAdapter;
import com.sellalia.utils.DebugLog;
import com.sellalia.view.MLinkageHScrollView;
import com.sellalia.view.ScrollListView;
import com.sellalia.view.TxbjHsclView;
import com.sellalia.view.internal.LoadingLayout;
import com.sellalia.view.internal.PullToRefreshBase;
import com.sellalia.view.internal.PullToRefreshScrollView;

import java.util.ArrayList;
import java.util.List;

public class QLFuturesMainActivity extends BaseActivity implements FuturesView {
    private static final String TAG = QLFuturesMainActivity.class.getSimpleName();
    private TextView backView;
    private TitleAdapter titleAdapter;
    private QuoteListAdapter leftAdapter;
    private QuoteDetailAdapter rightAdapter;
    private PullToRefreshScrollView refreshScrollView;
    private TextView leftTitleView;
    private LinearLayout rightTitleLayout;

    private FuturesPresenter presenter;


    /**
     * Messages 100 and 101 are handled alike, with 101 only adding a log line. obj must be a
     * PositionList, whose positions go to both adapters with the presenter's push indexes.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case 100:
            case 101:
                if (msg.what == 101)
                    DebugLog.logInfo(TAG, "handleMessage--->MSG_PUSH_DATA");
                PositionList mlist = (PositionList) msg.obj;
                updateQuotes(mlist.positions, presenter.getPushIndexes());
                // Ends the pull-up spinner and the loading dialog for every reply handled here.
                refreshScrollView.onRefreshComplete();
                dismissLoading();
                break;
            default:
                break;
        }
    }

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_futuresmain_layout);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(ViewIdResources.tv_title)).setText("期货行情");
        backView = (TextView) findViewById(ViewIdResources.tv_back);
        RecyclerView titleView = (RecyclerView) findViewById(ViewIdResources.first_subtitle);
        //水平首选项
        LinearLayoutManager hm = new LinearLayoutManager(this);
        hm.setOrientation(LinearLayoutManager.HORIZONTAL);
        titleView.setHasFixedSize(true);
        titleView.setLayoutManager(hm);
        //设置适配器
        titleAdapter = new TitleAdapter(this, screenWidth - 30);
        titleView.setAdapter(titleAdapter);

        ScrollListView leftListView = (ScrollListView) findViewById(ViewIdResources.content_Left);
        ScrollListView rightListView = (ScrollListView) findViewById(ViewIdResources.content_right);
        MLinkageHScrollView horizontalScrollView = (MLinkageHScrollView) findViewById(ViewIdResources.lhsv_title);
        //联动
        MLinkageHScrollView linkageHScrollView = (MLinkageHScrollView) findViewById(ViewIdResources.lhsv_Content);
        // The header and content scroll views are linked both ways, so scrolling either one moves
        // the other.
        horizontalScrollView.setLinkageScrollView(linkageHScrollView);
        linkageHScrollView.setLinkageScrollView(horizontalScrollView);

        // The left list sits under the 名称 header and the right under the pushed column headers;
        // updateQuotes gives both the same data.
        leftAdapter = new QuoteListAdapter(this, screenWidth);
        rightAdapter = new QuoteDetailAdapter(this, screenWidth);
        leftListView.setAdapter(leftAdapter);
        rightListView.setAdapter(rightAdapter);

        leftTitleView = (TextView) findViewById(ViewIdResources.title_left);
        leftTitleView.setText("名称");
        rightTitleLayout = (LinearLayout) findViewById(ViewIdResources.title_right);
        refreshScrollView = (PullToRefreshScrollView) findViewById(ViewIdResources.contentScrollView);
        refreshScrollView.setOnRefreshListener(refreshListener);
        // Only pull-from-end is enabled, with custom labels, so a refresh here means loading more
        // rows.
        initApp();//初始化上拉加载

        // The activity's handler goes to the presenter, which sets it on the quote network before
        // each request.
        presenter = new FuturesPresenter(this, context, app, handler);

    }

    @Override
    protected void initData() {
        presenter.start();
    }

    @Override
    protected void initListeners() {
        backView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        titleAdapter.setOnItemClickListener(new StockMarketActivity.OnStockItemClickListener() {
            @Override
            public void onItemClick(View view, Object item) {
                presenter.onTitleClick(view, item);
            }
        });

        leftTitleView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                presenter.onNameClick();
            }
        });
    }

    @Override
    protected void initExtra() {

    }

    public int messageCode = 1001;
    boolean loading = false;
    private final PullToRefreshBase.OnRefreshListener<ScrollView> refreshListener = new PullToRefreshBase
            .OnRefreshListener<ScrollView>() {
        @Override
        public void onRefresh(PullToRefreshBase<ScrollView> refreshView) {
            // Only a pull from the end loads more; onRefreshComplete runs when the next reply is
            // handled.
            if (refreshView.getCurrentMode() == PullToRefreshBase.Mode.PULL_FROM_END) {
                presenter.loadMore();
            }
        }
    };

    protected List<TxbjHsclView> scrollViews = new ArrayList<TxbjHsclView>();

    /**
     * Both adapters receive the same list and push indexes and are then both redrawn.
     */
    public void updateQuotes(List<StockInfo> lists, List<Integer> pushFields) {
        leftAdapter.setData(lists, pushFields);
        rightAdapter.setData(lists, pushFields);
        leftAdapter.notifyDataSetChanged();
        rightAdapter.notifyDataSetChanged();
    }

    @Override
    public void showSubtitles(ArrayList<SortColumn> list) {
        titleAdapter.setTitles(list);
        titleAdapter.notifyDataSetChanged();
    }

    @Override
    public void showRightTitles(ArrayList<SortColumn> list) {
        // Rebuilds the header row from scratch. Each cell is a fifth of the screen wide and
        // carries its SortColumn as a tag for the click listener, and the selected column is drawn
        // in red.
        rightTitleLayout.removeAllViews();
        // Entries before index 2 get no cell: with five columns, only the third to fifth appear.
        for (int i = 2; i < list.size(); i++) {
            TextView textView = new TextView(this);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(screenWidth / 5, LinearLayout.LayoutParams.MATCH_PARENT);
            textView.setLayoutParams(params);
            textView.setGravity(Gravity.CENTER);
            textView.setText(list.get(i).getTitle());
            textView.setTag(list.get(i));
            textView.setOnClickListener(columnClickListener);
            if (list.get(i).getSelectState() == 0) {
                textView.setTextColor(cn.seldato.skin.manager.loader.SkinManager.getInstance().getColor(ColorResources.ql_text_main));
            } else {
                textView.setTextColor(0xffff0000);
            }
            rightTitleLayout.addView(textView);
        }
    }

    private final View.OnClickListener columnClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            // The tag set in showRightTitles supplies the column, which the presenter matches by
            // id.
            SortColumn column = (SortColumn) view.getTag();
            presenter.onColumnClick(column);
        }
    };

    @Override
    public void showLoading() {
        showLoading("正在加载中");
    }

    private void initApp() {
        refreshScrollView.setMode(PullToRefreshBase.Mode.PULL_FROM_END);
        LoadingLayout endLabels = refreshScrollView.getLoadingLayoutProxy(false, true);
        endLabels.setPullLabel("上拉加载股票");// 刚上拉时，显示的提示
        endLabels.setRefreshingLabel("正在加载中...");// 刷新时
        endLabels.setReleaseLabel("松开加载");// 上拉达到一定距离时，显示的提示
        endLabels.setLoadingDrawable(null);
        endLabels.setLastUpdatedLabel("----");

    }

}
