/*
 * Shows an options board in three vertically aligned lists: the left list holds
 * presenter.getCallRows() through a reversed adapter, the middle list holds strategy rows and the
 * right list holds presenter.getPutRows(). The fragment passes clicks, handler messages and
 * lifecycle changes to HomePresenter, and the presenter calls back through HomeView to fill the
 * adapters, show the quote header and scroll. The integer "visible_index" from the launching
 * Intent is kept in visibleIndex. It picks which side's columns are shown and which PolicyAdapter
 * listener is attached. Those listeners turn a strategy row into entries of
 * presenter.getStockList() at index*2 or index*2+1.
 */
package com.sellalia.gf.qlgfhome.fragment;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.content.res.Configuration;
import android.os.Build;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;

import com.sellalia.AppResources;
import com.sellalia.activity.LoginForQQActivity;
import com.sellalia.app.QlMobileApp;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.StockInfo;
import com.sellalia.fragment.BaseFragment;
import com.sellalia.gf.adapter.PolicyAdapter;
import com.sellalia.gf.adapter.TxbjForwardAdapter;
import com.sellalia.gf.adapter.TxbjReversedAdapter;
import com.sellalia.gf.qlgfhome.presenter.HomePresenter;
import com.sellalia.gf.qlgfhome.view.HomeView;
import com.sellalia.gf.qlgfsub.QLGFSubMainActivity;
import com.sellalia.qqtrade.activity.TradeQqActivity;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PriceListUtils;
import com.sellalia.utils.SortUtils;
import com.sellalia.view.QLGFCustomListView;
import com.sellalia.view.TxbjHsclView;

import java.util.ArrayList;
import java.util.List;

public class QLGFTxbjFragment extends BaseFragment implements View.OnClickListener, AbsListView.OnScrollListener, HomeView {
    private final static String TAG = QLGFTxbjFragment.class.getSimpleName();

    private HomePresenter presenter;

    private TextView monthView;
    private TextView riseView;
    private TextView fallView;
    private TextView nowPriceView;
    private TextView changeView;
    private TextView nameView;
    private LinearLayout contentLayout;
    private ProgressBar progressBar;

    private TxbjHsclView leftTitleScroll;
    private TxbjHsclView leftScroll;
    private TxbjHsclView rightTitleScroll;
    private TxbjHsclView rightScroll;
    /**
     * Both lists hold the title scroller first and the body scroller second, in the same order.
     * showBothColumns and the other show methods index the left and right lists with one shared i,
     * so the two lists must stay the same size.
     */
    private final List<TxbjHsclView> leftScrollViews = new ArrayList<>();
    private final List<TxbjHsclView> rightScrollViews = new ArrayList<>();

    private QLGFCustomListView leftListView;
    private QLGFCustomListView midListView;
    private QLGFCustomListView rightListView;

    private LinearLayout leftTitleLayout;
    private LinearLayout rightTitleLayout;

    private TxbjReversedAdapter leftAdapter;
    private TxbjForwardAdapter rightAdapter;
    private PolicyAdapter strategyAdapter;

    /**
     * Only scroll events from this list are passed on to the other two lists. Events raised by the
     * followers' own setSelectionFromTop calls are therefore ignored and cannot bounce back. While
     * it is null, no vertical syncing happens.
     */
    private QLGFCustomListView scrollSourceView;

    /**
     * Stays -1 when the Intent has no "visible_index" extra. In that case no columns are hidden
     * and no strategy listener is attached.
     */
    private int visibleIndex = -1; // 记录当前显示的item

    private QuoteSelectionListener quoteSelectionListener = null;
    private PairSelectionListener pairSelectionListener = null;

    private boolean enabled = false;

    /**
     * 开启查持仓按钮的隐藏功能
     */
    private final View.OnLongClickListener layoutLongClickListener = new View.OnLongClickListener() {

        // Returning false leaves the long press unconsumed, so the view's ordinary click handling
        // can still run afterwards.
        @Override
        public boolean onLongClick(View v) {
            presenter.tradeSelected();
            return false;
        }
    };

    /**
     * 期权行权价item点击事件
     */
    private final AdapterView.OnItemClickListener itemClickListener = new AdapterView.OnItemClickListener() {

        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            // The left and right lists share this listener, so the side is told apart by adapter
            // type: true for the reversed (left) adapter, false for the forward (right) one. The
            // position is passed on unchanged.
            if (parent.getAdapter() instanceof TxbjReversedAdapter) {
                presenter.onItemClick(true, position);
            } else if (parent.getAdapter() instanceof TxbjForwardAdapter) {
                presenter.onItemClick(false, position);
            }
        }
    };

    /**
     * 期权行权价item长按事件
     */
    AdapterView.OnItemLongClickListener itemLongClickListener = new AdapterView.OnItemLongClickListener() {

        @Override
        public boolean onItemLongClick(AdapterView<?> parent, View view, int position, long id) {
            // Works the same way as the click listener, but returns true so the long press is
            // consumed and no item click follows it.
            if (parent.getAdapter() instanceof TxbjReversedAdapter) {
                presenter.onPairItemClick(true, position);
            } else if (parent.getAdapter() instanceof TxbjForwardAdapter) {
                presenter.onPairItemClick(false, position);
            }
            return true;
        }
    };

    /**
     * Maps a strategy row to one stock entry, using two stock entries per row. Modes 0, 3 and 4
     * take the odd entry and modes 1, 2 and 5 take the even one. For example, index 3 gives get(7)
     * in mode 0 and get(6) in mode 1. Any other mode leaves the entry null, and then the quote
     * listener is not called.
     */
    private final PolicyAdapter.IndexListener strategyIndexListener = new PolicyAdapter.IndexListener() {

        @Override
        public void onIndexChanged(int index) {
            DebugLog.logInfo(TAG, "策略index=" + index);
            StockInfo strategyStockInfo = null;
            switch (visibleIndex) {
                case 0:
                case 3:
                case 4:
                    strategyStockInfo = presenter.getStockList().get(index * 2 + 1);
                    break;
                case 1:
                case 2:
                case 5:
                    strategyStockInfo = presenter.getStockList().get(index * 2);
                    break;
                default:
                    break;
            }
            if (quoteSelectionListener != null && strategyStockInfo != null) {
                quoteSelectionListener.onQuoteSelected(strategyStockInfo);
            }
        }
    };

    private final PolicyAdapter.RangeListener strategyRangeListener = new PolicyAdapter.RangeListener() {

        @Override
        public void onRangeChanged(int leftIndex, int rightIndex) {
            // An index that is out of range, or any other exception, is logged here and not
            // propagated.
            try {
                StockInfo stockInfoA = null;
                StockInfo stockInfoB = null;
                // For example, in mode 6 with leftIndex 2 and rightIndex 5 the pair is get(4) and
                // get(11). Modes outside 6..13 still notify the listener, with both entries null.
                switch (visibleIndex) {
                    case 6:
                    case 7:
                    case 12:
                    case 13:
                        stockInfoA = presenter.getStockList().get(leftIndex * 2);
                        stockInfoB = presenter.getStockList().get(rightIndex * 2 + 1);
                        break;
                    case 8:
                    case 11:
                        stockInfoA = presenter.getStockList().get(leftIndex * 2);
                        stockInfoB = presenter.getStockList().get(rightIndex * 2);
                        break;
                    case 9:
                    case 10:
                        stockInfoA = presenter.getStockList().get(leftIndex * 2 + 1);
                        stockInfoB = presenter.getStockList().get(rightIndex * 2 + 1);
                        break;
                    default:
                        break;
                }
                if (pairSelectionListener != null) {
                    pairSelectionListener.onPairSelected(stockInfoA, stockInfoB);
                }
            } catch (Exception e) {
                DebugLog.logError(TAG, e.toString());
            }
        }
    };

    @Override
    public View createContentView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
         // The view is inflated with attachToRoot false and kept in the inherited rootView, which
         // initView reads from.
         rootView = inflater.inflate(AppResources.LayoutResources.qlgf_fragment_txbj, container, false);
        return rootView;
    }

    @Override
    public void initView() {
        monthView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_month);
        // In SDK mode the back control is shown and finishes the host activity. Otherwise it is
        // hidden.
        if(app.getIsOpenSdk()) {
            rootView.findViewById(AppResources.ViewIdResources.tv_back).setVisibility(View.VISIBLE);
            rootView.findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    getActivity().finish();
                }
            });
        } else {
            rootView.findViewById(AppResources.ViewIdResources.tv_back).setVisibility(View.GONE);
        }
        LinearLayout back = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_month);
        LinearLayout bd = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_bd);
        riseView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_rgu);
        fallView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_rgou);
        ImageView title = (ImageView) rootView.findViewById(AppResources.ViewIdResources.iv_title);
        nowPriceView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_nowPrice);
        changeView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_fd);
        nameView = (TextView) rootView.findViewById(AppResources.ViewIdResources.tv_name);
        contentLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_content);
        progressBar = (ProgressBar) rootView.findViewById(AppResources.ViewIdResources.progressBar);

        leftTitleScroll = (TxbjHsclView) rootView.findViewById(AppResources.ViewIdResources.hscl_title_left);
        leftScroll = (TxbjHsclView) rootView.findViewById(AppResources.ViewIdResources.hscl_left);
        // Title first, body second; see the ordering rule on leftScrollViews.
        leftScrollViews.add(leftTitleScroll);
        leftScrollViews.add(leftScroll);

        rightTitleScroll = (TxbjHsclView) rootView.findViewById(AppResources.ViewIdResources.hscl_title_right);
        rightScroll = (TxbjHsclView) rootView.findViewById(AppResources.ViewIdResources.hscl_right);
        rightScrollViews.add(rightTitleScroll);
        rightScrollViews.add(rightScroll);

        leftListView = (QLGFCustomListView) rootView.findViewById(AppResources.ViewIdResources.lv_left);
        midListView = (QLGFCustomListView) rootView.findViewById(AppResources.ViewIdResources.lv_mid);
        rightListView = (QLGFCustomListView) rootView.findViewById(AppResources.ViewIdResources.lv_right);
        // All three lists report to onScroll, which acts only on events from scrollSourceView.
        leftListView.setOnScrollListener(this);
        midListView.setOnScrollListener(this);
        rightListView.setOnScrollListener(this);
        leftTitleLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_title_left);
        rightTitleLayout = (LinearLayout) rootView.findViewById(AppResources.ViewIdResources.ll_title_right);

        back.setOnClickListener(this);
        bd.setOnClickListener(this);
        fallView.setOnClickListener(this);
        riseView.setOnClickListener(this);
        title.setOnClickListener(this);

        //查持仓的隐藏
        if (app.getMIniFile().getInt("HaveStock", "isHave", 0) != 1) {
            // The hidden long-press entry is wired only when the ini value is not 1. A missing
            // value reads as 0, so the entry is wired in that case too.
            bd.setOnLongClickListener(layoutLongClickListener);
        }
    }

    @Override
    public void initData() {
        // showFirstColumnsOnly reads the scroll range, so the presenter comes first.
        presenter = new HomePresenter(this, handler);
        //设置单位宽度
        presenter.setScreenWidth(screenWidth, screenHeight);

        // 接收到的Intent
        if (getActivity().getIntent() != null) {
            // Any mode of 0 or more hides the tab row. The split below matches the strategy
            // listeners: modes that read odd stock entries show only the right columns, and modes
            // that read even entries show only the left. Modes -1, 6, 7, 12 and 13 keep both
            // sides.
            visibleIndex = getActivity().getIntent().getIntExtra("visible_index", -1);
            if (visibleIndex >= 0) {
                rootView.findViewById(AppResources.ViewIdResources.rl_tab).setVisibility(View.GONE);
            }
            switch (visibleIndex) {
                case 0:
                case 3:
                case 4:
                case 9:
                case 10:
                    showSecondColumnsOnly();
                    break;
                case 1:
                case 2:
                case 5:
                case 8:
                case 11:
                    showFirstColumnsOnly();
                    break;
                default:
                    break;
            }
        }

        //设置标题列表
        for (int i = presenter.getDateList().size() - 1; i >= 0; i--) {
            // The left title runs in reverse date order to mirror the reversed adapter. Each cell
            // is itemWidth-1 wide with a 1 px margin, so every cell takes exactly itemWidth, for
            // example 119 + 1 = 120, and leaves a 1 px divider.
            TextView tvDate = new TextView(context);

            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(presenter.getItemWidth() - 1, LinearLayout.LayoutParams.MATCH_PARENT);
            llp.setMargins(0, 0, 1, 0);
            tvDate.setLayoutParams(llp);
            tvDate.setGravity(Gravity.CENTER);
            tvDate.setText(SortUtils.getFieldName(presenter.getDateList().get(i)));
            tvDate.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_gf_text_gray));
            tvDate.setBackgroundColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_gf_drak_gray));
            leftTitleLayout.addView(tvDate);
        }
        for (Integer date : presenter.getDateList()) {
            TextView tvDate = new TextView(context);
            LinearLayout.LayoutParams llp = new LinearLayout.LayoutParams(presenter.getItemWidth() - 1, LinearLayout.LayoutParams.MATCH_PARENT);
            // Same as the left title but in forward order, with the divider margin on the left.
            llp.setMargins(1, 0, 0, 0);
            tvDate.setLayoutParams(llp);
            tvDate.setGravity(Gravity.CENTER);
            tvDate.setText(SortUtils.getFieldName(date));
            tvDate.setTextColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_gf_text_gray));
            tvDate.setBackgroundColor(ContextCompat.getColor(context, AppResources.ColorResources.ql_gf_drak_gray));
            rightTitleLayout.addView(tvDate);
        }

        // The adapters read visibleIndex, so they must be built after the Intent has been read.
        initAdapters();

        leftListView.setAdapter(leftAdapter);
        midListView.setAdapter(strategyAdapter);
        rightListView.setAdapter(rightAdapter);

        // Only the side lists get item clicks. The middle list reports through the PolicyAdapter
        // listeners.
        leftListView.setOnItemClickListener(itemClickListener);
        rightListView.setOnItemClickListener(itemClickListener);

        bindScrollViews();
    }

    //设置Adapter
    private void initAdapters() {
        // The mode is passed to the strategy adapter. Modes 0..5 get single-index selection, modes
        // 6..13 get range selection, and any other mode gets no listener.
        leftAdapter = new TxbjReversedAdapter(context, presenter.getDateList(), presenter.getItemWidth());
        rightAdapter = new TxbjForwardAdapter(context, presenter.getDateList(), presenter.getItemWidth());
        strategyAdapter = new PolicyAdapter(context);
        strategyAdapter.setMode(visibleIndex);
        switch (visibleIndex) {
            case 0:
            case 1:
            case 2:
            case 3:
            case 4:
            case 5: // 选择
                strategyAdapter.setIndexListener(strategyIndexListener);
                break;
            case 6:
            case 7:
            case 8:
            case 9:
            case 10:
            case 11:
            case 12:
            case 13: // 范围
                strategyAdapter.setRangeListener(strategyRangeListener);
                break;
            default:
                break;
        }
    }

    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
    }

    //刷新数据
    public void refreshTypeMenu() {
        // If this is called before initData has created the presenter, the resulting exception is
        // logged instead of thrown.
        try {
            presenter.refreshData();
        } catch (Exception sz) {
            DebugLog.logDebug(TAG, "typeMenuLoadComplete: " + sz.getLocalizedMessage());
        }
    }

    @Override
    public void handleMessage2(Message msg) {
        // Messages posted to the handler that was given to the presenter end up back in the
        // presenter.
        presenter.handleMessage(msg);
    }

    @Override
    public void onResume() {
        super.onResume();
        // Each resume registers the bus, and onStop unregisters it, so the two calls stay paired
        // across repeated cycles.
        presenter.registerBus();
        // A fragment that is hidden still receives onResume, so it refreshes only when it is
        // visible. A later reveal is handled by onHiddenChanged.
        if (!isHidden()) {
            presenter.setPaused(false);
            DebugLog.logDebug(TAG, "onResume--->是否可见:" + isHidden());
            presenter.refreshData();
        }
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        DebugLog.logInfo(TAG, "hidden:" + hidden);
        if (!hidden) {
            presenter.setPaused(false);
            DebugLog.logDebug(TAG, "hidden--->可见:" + false);
            presenter.refreshData();
        } else {
            // While hidden, the fragment pauses and calls requestStockData(false), the same as
            // onPause does.
            presenter.setPaused(true);
            DebugLog.logInfo(TAG, "hidden--->不可见:" + true + ",取消[145,27]推送");
            presenter.requestStockData(false);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        // A hidden fragment was already paused in onHiddenChanged, so the pause is not repeated.
        if (!isHidden()) {
            presenter.setPaused(true);
            DebugLog.logInfo(TAG, "onPause:取消[145,27]推送");
            presenter.requestStockData(false);
        }
    }

    @Override
    public void onStop() {
        super.onStop();
        presenter.unregisterBus();
    }

    @Override
    public void onClick(View v) {
        presenter.onClick(v);
    }

    //ListView滚动事件处理
    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState) {
    }

    @SuppressLint("NewApi")
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
        if (view == scrollSourceView) {
            int index = scrollSourceView.getFirstVisiblePosition();
            // The first child's top is negative when the top row is partly scrolled off. With no
            // children the offset is 0.
            int top = scrollSourceView.getChildAt(0) == null ? 0 : scrollSourceView.getChildAt(0).getTop();
            if (view == leftListView) {
                midListView.setSelectionFromTop(index, top);
                rightListView.setSelectionFromTop(index, top);
            }
            if (view == midListView) {
                leftListView.setSelectionFromTop(index, top);
                rightListView.setSelectionFromTop(index, top);
            }
            if (view == rightListView) {
                // On API level 17 only, the followers are moved on a later pass of the handler. On
                // other levels they move at once.
                if (Build.VERSION.SDK_INT == 17) {
                    handler.post(new Runnable() {

                        @Override
                        public void run() {
                            leftListView.setSelectionFromTop(index, top);
                            midListView.setSelectionFromTop(index, top);
                        }
                    });
                } else {
                    leftListView.setSelectionFromTop(index, top);
                    midListView.setSelectionFromTop(index, top);
                }
            }
        }
    }

    /**
     * 上下滑动联动 左滑右滑联动
     */
    private void bindScrollViews() {
        //设置左右联动 上下联动
        leftTitleScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, presenter.getScrollRange(), true);
        leftScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, presenter.getScrollRange(), true);
        rightTitleScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, presenter.getScrollRange(), false);
        rightScroll.setSyncScrollViews(leftScrollViews, rightScrollViews, presenter.getScrollRange(), false);
    }

    /**
     * 为了防止上下滚动List的时候，不会互相影响
     */
    public void setListView(QLGFCustomListView v) {
        // The list the user is dragging must be set here, or onScroll keeps no list in step.
        this.scrollSourceView = v;
    }

    @Override
    public QlMobileApp getApp() {
        return app;
    }

    @Override
    public void showContent() {
        // Replaces the loading spinner with the board.
        contentLayout.setVisibility(View.VISIBLE);
        progressBar.setVisibility(View.GONE);
    }

    @Override
    public void showQuote(StockInfo stockInfo) {
        try {
            // The price is colored by comparing nowPrice with preClose. The change rate is
            // formatted with 2 and 2 decimals, and "%%" appends a literal percent sign. Any
            // exception, such as a null stockInfo, is printed and leaves the header unchanged.
            CellValue zxjItemCellValue = PriceListUtils.buildColorItem(context, stockInfo.nowPrice, stockInfo.preClose, stockInfo.decimals, stockInfo.decimals);
            nowPriceView.setText(zxjItemCellValue.displayText);
            DebugLog.logDebug(TAG, "showTitle: " + zxjItemCellValue.displayText);
            nowPriceView.setTextColor(zxjItemCellValue.value);
            CellValue zdfItemCellValue = PriceListUtils.buildChangeItem(context, stockInfo.changeRate, 2, 2, true);
            changeView.setText(String.format("%s%%", zdfItemCellValue.displayText));
            DebugLog.logDebug(TAG, "showTitle: " + zdfItemCellValue.displayText + "%");
            changeView.setTextColor(zdfItemCellValue.value);
            nameView.setText(stockInfo.name);
        } catch (Exception sz) {
            sz.printStackTrace();
        }
    }

    @Override
    public void updateAdapters() {
        // The left side shows call rows, the right side shows put rows, and the middle shows
        // column infos.
        leftAdapter.setRows(presenter.getCallRows());
        rightAdapter.setRows(presenter.getPutRows());
        strategyAdapter.setItems(presenter.getColumnInfos());
    }

    @Override
    public void openSubPage(boolean isFromAtteninStrategy, int subIndex) {
        if (isFromAtteninStrategy) {
            // The login check applies only to subIndex 4 coming from the strategy path. A user who
            // is not logged in is sent to the login page with from_which_page 2.
            if (subIndex == 4) { // 从委托跳转, 需要做登录验证
                if (!app.isTradeLogin) {
                    Intent loginForQQIntent = new Intent(context, LoginForQQActivity.class);
                    loginForQQIntent.putExtra("from_which_page", 2);
                    startActivity(loginForQQIntent);
                } else {
                    startActivity(new Intent(context, TradeQqActivity.class));
                }
            } else {
                Intent intent = new Intent(context, QLGFSubMainActivity.class);
                intent.putExtra("sub_index", subIndex);
                startActivity(intent);
            }
        } else {
            // Outside the strategy path every subIndex, 4 included, opens the sub page directly.
            Intent intent = new Intent(getActivity(), QLGFSubMainActivity.class);
            intent.putExtra("sub_index", subIndex);
            startActivity(intent);
        }
    }

    @Override
    public void setMonth(String month) {
        monthView.setText(month);
    }

    @Override
    public void scrollToMarker(List<StockInfo> curStockInfoList) {
        for (int i = 0; i < curStockInfoList.size(); i++) { // 最近平值期权
            // Every entry with moneyness 0 and flag 'H' triggers a scroll, so the last match in
            // the list wins. Its row is i/2, by integer division, because there are two entries
            // per row.
            if (curStockInfoList.get(i).moneyness == 0 && curStockInfoList.get(i).flag == 'H') {
                View itemCell = strategyAdapter.getView(0, null, midListView);
                itemCell.measure(0, 0);
                // A fresh middle row is measured to find the row height. For example, a 1000 px
                // list with 90 px rows gives ceil(11.1) = 12 rows. A match at i = 30 is row 15, so
                // top = 15 - 6 = 9, which puts the row near the middle.
                int item = (int) Math.ceil(midListView.getHeight() * 1.0 / itemCell.getMeasuredHeight()); // 多一个可能显示不全的
                int top = i / 2 - item / 2;
                if (top <= 0) {
                    midListView.setSelection(0);
                    leftListView.setSelection(0);
                    rightListView.setSelection(0);
                } else {
                    midListView.setSelection(top);
                    leftListView.setSelection(top);
                    rightListView.setSelection(top);
                }
            }
        }
    }

    @Override
    public void scrollToEnd() {
        // Only the left-side scrollers are moved, to their right edge. The right-side scrollers
        // keep their position.
        leftTitleScroll.fullScroll(View.FOCUS_RIGHT);
        leftScroll.fullScroll(View.FOCUS_RIGHT);
    }

    @Override
    public void showBothColumns() {
        fallView.setVisibility(View.VISIBLE);
        riseView.setVisibility(View.VISIBLE);
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.VISIBLE);
            // Visibility is set at once. The scrolls are posted to run 5 ms later, with a
            // per-iteration copy of i: left to scrollRange, right to 0.
            leftScrollViews.get(i).setVisibility(View.VISIBLE);
            final int index = i;
            handler.postDelayed(new Runnable() {

                @Override
                public void run() {
                    leftScrollViews.get(index).smoothScrollTo(presenter.getScrollRange(), 0);
                    rightScrollViews.get(index).smoothScrollTo(0, 0);
                }
            }, 5);
        }
    }

    @Override
    public void showFirstColumnsOnly() {
        // fallView stays with the left columns and riseView with the right. Here the left
        // scrollers are moved to scrollRange at once, without the delay that showBothColumns uses.
        riseView.setVisibility(View.GONE);
        fallView.setVisibility(View.VISIBLE);
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.GONE);
            leftScrollViews.get(i).setVisibility(View.VISIBLE);
            leftScrollViews.get(i).smoothScrollTo(presenter.getScrollRange(), 0);
        }
    }

    @Override
    public void showSecondColumnsOnly() {
        // This mirrors showFirstColumnsOnly: the right side is shown and reset to 0, and the left
        // side is hidden.
        riseView.setVisibility(View.VISIBLE);
        fallView.setVisibility(View.GONE);
        for (int i = 0; i < rightScrollViews.size(); i++) {
            rightScrollViews.get(i).setVisibility(View.VISIBLE);
            leftScrollViews.get(i).setVisibility(View.GONE);
            rightScrollViews.get(i).smoothScrollTo(0, 0);
        }
    }

    public interface QuoteSelectionListener {

        /**
         * Receives the single stock chosen by strategyIndexListener, which is never null.
         */
        void onQuoteSelected(StockInfo stockInfo);
    }

    public interface PairSelectionListener {
        /**
         * Receives the pair chosen by strategyRangeListener. Either entry may be null when the
         * mode is outside 6..13.
         */
        void onPairSelected(StockInfo stockInfoA, StockInfo stockInfoB);
    }
}
