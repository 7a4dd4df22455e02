/*
 * Shows the user's stock positions as three pages of account summaries, passed in by the starting
 * intent, plus a list of holdings fetched from the trading connection. initExtra reads the three
 * summaries, and initData hands each one to its own fragment in a ViewPager with a row of dot
 * indicators, then calls initApp to send a position query over app.mTradegpNet. The reply arrives
 * in onHandleMessage, is parsed into app.lstStock, then copied into positionList and bound by
 * showPositions. Rows expand on tap through selectedPosition and each PositionInfo.selected flag.
 * Their buttons hand the row to SubMainActivity through a JSON entry in preferences.
 */
package com.sellalia.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.google.gson.Gson;
import com.sellalia.AppResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.app.IndexedValue;
import com.sellalia.bean.AccountSummary;
import com.sellalia.bean.OrderStatusInfo;
import com.sellalia.bean.PositionInfo;
import com.sellalia.bean.TransferInfo;
import com.sellalia.fragment.StockHkFragment;
import com.sellalia.fragment.StockRmbFragment;
import com.sellalia.fragment.StockUsFragment;
import com.sellalia.protocol.RecordTable;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.PrefsUtils;

import java.util.ArrayList;
import java.util.List;

public class StockOpenActivity extends BaseActivity {

    private ListView stockListView;
    private ViewPager viewPager;
    private ViewGroup dotContainer;
    /**
     * One indicator per pager page, in the same order as the fragments list; onPageSelected
     * recolors them by page index.
     */
    private ImageView[] dotViews;
    /**
     * Summaries from the launching intent; a field stays null if its extra is absent or the read
     * fails, and it is then passed as-is to its fragment.
     */
    private AccountSummary rmbStock, usStock, hkStock;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(AppResources.LayoutResources.ql_activity_stock_open);
    }

    @Override
    protected void initViews() {
        findViewById(AppResources.ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        ((TextView) findViewById(AppResources.ViewIdResources.tv_title)).setText("股票持仓");

        stockListView = (ListView) findViewById(AppResources.ViewIdResources.lv_stock_grid);
        viewPager = (ViewPager) findViewById(AppResources.ViewIdResources.myPager);
        dotContainer = (ViewGroup) findViewById(AppResources.ViewIdResources.viewGroup);

    }

    /**
     * Relies on initExtra having stored the three summaries, since they are handed to the
     * fragments here; the position query is started before the pager is built.
     */
    @Override
    protected void initData() {
        initApp();

        // Order matters: page 0 holds the StockRmbFragment, page 1 the StockUsFragment and page 2
        // the StockHkFragment, and the dot at the same index lights for that page.
        List<Fragment> fragments = new ArrayList<>();
        StockRmbFragment fRmb = StockRmbFragment.newInstance(rmbStock);
        StockUsFragment fUs = StockUsFragment.newInstance(usStock);
        StockHkFragment fHk = StockHkFragment.newInstance(hkStock);
        fragments.add(fRmb);
        fragments.add(fUs);
        fragments.add(fHk);

        //小圆点，主要用于显示当前位置，共有几项
        dotViews = new ImageView[3];
        // Builds one 15 by 15 pixel dot per page, leaving a 15 pixel gap on the right of each;
        // LayoutParams values are pixels, not density-independent units.
        for (int i = 0; i < dotViews.length; i++) {
            // 小圆点图片的参数
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(15, 15);
            // 从左向右排列小圆点：左、上、右、下
            params.setMargins(0, 0, 15, 0);
            ImageView imageView = new ImageView(this);
            imageView.setLayoutParams(params);
            //保存小圆点图片
            dotViews[i] = imageView;
            //默认选中第0个小圆点
            if (i == 0) {
                dotViews[i].setBackgroundResource(AppResources.DrawableIconResources.label_circle_select);
            } else {
                dotViews[i].setBackgroundResource(AppResources.DrawableIconResources.label_circle_normal);
            }
            //把小圆点ImageView设置成LinearLayout类型的容器的子元素,用于显示
            dotContainer.addView(dotViews[i]);
        }

        //添加ViewPager适配器
        viewPager.setAdapter(new StockPagerAdapter(fragments, getSupportFragmentManager()));

        //监听当前ViewPager滑动到的位置
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int i) {
                // Marks page i's dot selected and every other dot normal; for example, swiping to
                // page 2 gives dots 0 and 1 the normal drawable and dot 2 the selected one.
                for (int k = 0; k < dotViews.length; k++) {
                    dotViews[i].setBackgroundResource(AppResources.DrawableIconResources.label_circle_select);
                    if (i != k) {
                        dotViews[k].setBackgroundResource(AppResources.DrawableIconResources.label_circle_normal);
                    }
                }
            }

            // Scroll progress and scroll state are ignored; only the settled page changes the
            // dots.
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });
    }

    @Override
    protected void initListeners() {
    }

    /**
     * Reads the three summaries the caller attached; an exception while reading or casting is
     * printed and skips the remaining reads, leaving those fields null.
     */
    @Override
    protected void initExtra() {
        try {
            Intent intent = getIntent();
            rmbStock = (AccountSummary) intent
                    .getSerializableExtra("TradeStock_Stock");
            usStock = (AccountSummary) intent
                    .getSerializableExtra("TradeStock_Stock_US");
            hkStock = (AccountSummary) intent
                    .getSerializableExtra("TradeStock_Stock_HK");
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Re-queries positions each time the screen resumes while logged in, and clears the expanded
     * row first so selectedPosition does not refer to a row of the old list.
     */
    @Override
    protected void onResume() {
        super.onResume();
        if (app.isGpLogin) {
            selectedPosition = -1;
            initApp();
        }
    }

    /**
     * Dispatches replies from the trade connection: -100 and 102 show an error dialog (102 only
     * when the payload is a String), and 100 dismisses the loading indicator and then looks at
     * arg1; only arg1 10 with a RecordTable payload is parsed.
     */
    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logError("StockOpenActivity", "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            case -100:
                showErrorDialog((String) msg.obj);
                break;
            case 100: {
                dismissLoading();
                switch (msg.arg1) {
                    case 10:// 查询持仓
                        if (msg.obj instanceof RecordTable) {
                            RecordTable data = (RecordTable) msg.obj;
                            int totalCount = data.getRowCount();
                            List<AccountSummary> lstStock = new ArrayList<AccountSummary>();
                            // Each table row becomes one AccountSummary, read from fixed column
                            // indexes; a row count of zero yields an empty list.
                            for (int i = 0; i < totalCount; i++) {
                                AccountSummary summary = new AccountSummary();

                                // Selects the row that the following getString and getInt calls
                                // read from, so it must come before them.
                                data.moveToRow(i);

                                summary.account = data.getString(1);
                                summary.name = data.getString(9);
                                summary.use = data.getInt(37);
                                summary.fdyk1 = data.getString(24);
                                summary.direction = data.getString(23);
                                summary.stockType = data.getInt(7);
                                summary.stockCode = data.getString(8);
                                summary.name1 = data.getString(25);
                                summary.type = data.getString(26);
                                summary.type1 = data.getString(39);
                                summary.fdyk = data.getString(34);

                                summary.use1 = data.getInt(22);

                                lstStock.add(summary);
                            }

                            // The shared list is replaced even when empty, and the view is
                            // rebuilt from it every time, so an empty reply clears the rows.
                            app.lstStock = lstStock;

                            showPositions(app.lstStock);
                        }
                        break;
                    }
            }
            break;
            case 102:
                if (msg.obj instanceof String) {
                    showErrorDialog((String) msg.obj);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Sends the position query; the result is not returned but comes back later to
     * onHandleMessage, where a 100 reply dismisses the loading indicator shown here.
     */
    private void initApp() {
        DebugLog.logError("StockOpenActivity", "[146,10] 查询股票持仓");
        showLoading("请求数据,请稍后...");
        // Points the connection's replies at this activity's handler before sending, so the
        // response is delivered to this screen.
        app.mTradegpNet.setHandler(handler);

        TransferInfo transferInfo = new TransferInfo();
        // Requires an active login, because token and sessionId are read from
        // gpAccountInfo.basicInfo.
        transferInfo.token = app.gpAccountInfo.basicInfo.fundAccount;
        transferInfo.sessionId = app.gpAccountInfo.basicInfo.tradePassword;
        transferInfo.requestType = 0;
        transferInfo.retryCount = 0;
        transferInfo.requestId = 50; //查询股票持仓
        app.mTradegpNet.queryPositions(transferInfo);
    }

    /**
     * Rebuilds positionList from the given summaries as new PositionInfo objects, so earlier
     * selection flags are not carried over, then installs a fresh adapter on the list.
     */
    private void showPositions(List<AccountSummary> optionStockList) {
        // positionList is the list that the row click listeners index into, so it is cleared and
        // refilled in place rather than replaced.
        positionList.clear();

        for (int index = 0; index < optionStockList.size(); index++) {
            PositionInfo info = new PositionInfo();
            info.name1 = optionStockList.get(index).name1;
            info.name = optionStockList.get(index).name;
            info.type = optionStockList.get(index).type;
            info.type1 = optionStockList.get(index).type1;
            info.use = optionStockList.get(index).use;
            info.use1 = optionStockList.get(index).use1;
            info.fdyk1 = optionStockList.get(index).fdyk1;
            info.fdyk = optionStockList.get(index).fdyk;
            info.stockCode = optionStockList.get(index).stockCode;
            info.stockType = optionStockList.get(index).stockType;

            positionList.add(info);
        }

        positionAdapter = new MultiItemAdapter<PositionInfo>(this, AppResources.LayoutResources.ql_item_listview_stock_position_content, positionList) {
            @Override
            public void convert(AdapterViewHolder helper, final PositionInfo item) {
                // Rows whose type contains a minus sign use the blue text color and others red;
                // for example "-12.5" is blue and "3.2" is red.
                int color = item.type.contains("-") ? ContextCompat.getColor(StockOpenActivity.this, AppResources.ColorResources.text_blue) : ContextCompat.getColor(StockOpenActivity.this, AppResources.ColorResources.red);

                helper.setText2(AppResources.ViewIdResources.tv_name, item.name);
                helper.setText2(AppResources.ViewIdResources.tv_name1, item.name1);
                helper.setText2(AppResources.ViewIdResources.tv_use, item.use + "");
                helper.setText2(AppResources.ViewIdResources.tv_use1, item.use1 + "");
                helper.setText2(AppResources.ViewIdResources.tv_fdyk, item.fdyk);
                helper.setText2(AppResources.ViewIdResources.tv_fdyk1, item.fdyk1);
                helper.setText2(AppResources.ViewIdResources.tv_type, item.type);
                helper.setText2(AppResources.ViewIdResources.tv_type1, item.type1);

                // A selected row shows white text on the bg_red background; otherwise it uses the
                // blue or red color on a transparent background.
                int textColor = item.selected ? Color.WHITE : color;
                setItemTextColor(helper, textColor);

                helper.findView(AppResources.ViewIdResources.ll_group).setBackgroundColor(item.selected ? ContextCompat.getColor(StockOpenActivity.this.context,
                        AppResources.ColorResources.bg_red) : Color.TRANSPARENT);

                // For the expanded row the detail area toggles: if hidden, it is shown with white
                // text on bg_red; if already visible, it is hidden with a transparent background
                // and bg_red text.
                if (selectedPosition == helper.getPosition()) {
                    if (helper.findView(AppResources.ViewIdResources.ll_show_stock).getVisibility() == View.GONE) {
                        helper.findView(AppResources.ViewIdResources.ll_show_stock).setVisibility(View.VISIBLE);
                        helper.findView(AppResources.ViewIdResources.ll_group).setBackgroundColor(ContextCompat.getColor(StockOpenActivity.this,
                                AppResources.ColorResources.bg_red)); //展开背景
                        setItemTextColor(helper, Color.WHITE);
                    } else {
                        helper.findView(AppResources.ViewIdResources.ll_show_stock).setVisibility(View.GONE);
                        helper.findView(AppResources.ViewIdResources.ll_group).setBackgroundColor(Color.TRANSPARENT);
                        setItemTextColor(helper, ContextCompat.getColor(StockOpenActivity.this, AppResources.ColorResources.bg_red));
                    }
                } else {
                    // Every other row has its detail area hidden; inside this branch the
                    // comparison is always false, so this sets GONE.
                    helper.findView(AppResources.ViewIdResources.ll_show_stock).setVisibility(selectedPosition == helper.getPosition() ? View.VISIBLE : View.GONE);
                }

                // Listeners are created on every bind so each captures the position and item of
                // this bind.
                helper.findView(AppResources.ViewIdResources.ll_group).setOnClickListener(new ExpandClickListener(helper.getPosition()));
                helper.findView(AppResources.ViewIdResources.tv_stock_p_mr).setOnClickListener(new BuyClickListener(item));
                helper.findView(AppResources.ViewIdResources.tv_stock_p_mc).setOnClickListener(new SellClickListener(item));
                helper.findView(AppResources.ViewIdResources.tv_stock_p_hq).setOnClickListener(new PositionDetailClickListener(item));
            }
        };
        stockListView.setAdapter(positionAdapter);
    }

    /**
     * Applies one color to the eight text fields of a row; used both for the normal bind and for
     * the expand toggle.
     */
    private void setItemTextColor(AdapterViewHolder helper, int textColor) {
        helper.setTextColor2(AppResources.ViewIdResources.tv_name, textColor);
        helper.setTextColor2(AppResources.ViewIdResources.tv_name1, textColor);
        helper.setTextColor2(AppResources.ViewIdResources.tv_use, textColor);
        helper.setTextColor2(AppResources.ViewIdResources.tv_use1, textColor);
        helper.setTextColor2(AppResources.ViewIdResources.tv_fdyk, textColor);
        helper.setTextColor2(AppResources.ViewIdResources.tv_fdyk1, textColor);
        helper.setTextColor2(AppResources.ViewIdResources.tv_type, textColor);
        helper.setTextColor2(AppResources.ViewIdResources.tv_type1, textColor);
    }

    /**
     * Marks the tapped row selected, clears the flag on the previously selected row, then rebinds
     * the list. Tapping the row that is already selected sets its flag true and then false again,
     * leaving selectedPosition unchanged, so that row's bind flips its detail area.
     */
    private class ExpandClickListener implements View.OnClickListener {
        private final int index;

        public ExpandClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View v) {
            positionList.get(index).selected = true;
            if (selectedPosition != -1) {
                positionList.get(selectedPosition).selected = false;
            }
            selectedPosition = index;
            positionAdapter.replaceAll(positionList);
        }
    }

    /**
     * Opens SubMainActivity at sub_index 4 with app.isPurchase set true, passing the row as an
     * OrderStatusInfo serialized to JSON under the "hyinfo" preference.
     */
    private class BuyClickListener implements View.OnClickListener {
        private final PositionInfo position;

        public BuyClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderStatusInfo info = new OrderStatusInfo();
            info.orderNo = position.name;
            // stockType is narrowed to a byte, so only its low 8 bits survive; for example 300
            // becomes 44.
            info.orderDirection = (byte) position.stockType;
            info.stockCode = position.stockCode;
            info.statusText = position.statusText;

            String jsonString = new Gson().toJson(info);
            PrefsUtils.getInstance(context).putString("hyinfo", jsonString);

            app.isPurchase = true;
            app.isMarket = true;

            Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            startActivity(intent);
        }
    }

    /**
     * Same hand-off as BuyClickListener to sub_index 4, differing only in setting app.isPurchase
     * false.
     */
    private class SellClickListener implements View.OnClickListener {
        private final PositionInfo position;

        public SellClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderStatusInfo info = new OrderStatusInfo();
            info.orderNo = position.name;
            info.orderDirection = (byte) position.stockType;
            info.stockCode = position.stockCode;
            info.statusText = position.statusText;

            String jsonString = new Gson().toJson(info);
            PrefsUtils.getInstance(context).putString("hyinfo", jsonString);

            app.isPurchase = false;
            app.isMarket = true;

            Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
            intent.putExtra("sub_index", 4);
            startActivity(intent);
        }
    }

    /**
     * Passes the row through the same "hyinfo" preference but opens sub_index 2, and leaves
     * app.isPurchase and app.isMarket as they were.
     */
    private class PositionDetailClickListener implements View.OnClickListener {
        private final PositionInfo position;

        public PositionDetailClickListener(PositionInfo position) {
            this.position = position;
        }

        @Override
        public void onClick(View v) {
            OrderStatusInfo info = new OrderStatusInfo();
            info.orderNo = position.name;
            info.orderDirection = (byte) position.stockType;
            info.stockCode = position.stockCode;
            info.statusText = position.statusText;

            String jsonString = new Gson().toJson(info);
            PrefsUtils.getInstance(context).putString("hyinfo", jsonString);

            Intent intent = new Intent(StockOpenActivity.this, SubMainActivity.class);
            intent.putExtra("sub_index", 2);
            startActivity(intent);
        }
    }

    /**
     * On event index 3 carrying "DisconnectGPSucceed", re-queries positions only while logged in
     * and with isRequesting set, clearing the expanded row first.
     */
    @Override
    public void onEvent(IndexedValue event) {
        super.onEvent(event);
        if (event.getIndex() == 3
                && event.getValue() instanceof String
                && TextUtils.equals("DisconnectGPSucceed", (String) event.getValue())) {
            if (app.isGpLogin && isRequesting) {
                selectedPosition = -1;
                initApp();
            }
        }
    }

    /**
     * Created anew by each showPositions call; ExpandClickListener calls replaceAll on whichever
     * adapter is current.
     */
    private MultiItemAdapter<PositionInfo> positionAdapter;
    private final List<PositionInfo> positionList = new ArrayList<>();
    /**
     * Index of the expanded row in positionList, or -1 for none; it is set back to -1 before each
     * re-query from onResume or onEvent.
     */
    private int selectedPosition = -1;

    /**
     * 内部adapter类，填充ViewPager
     */
    class StockPagerAdapter extends FragmentPagerAdapter {

        /**
         * Fixed list supplied by initData; getItem returns these instances rather than creating
         * new ones, and the page count is its size, three here.
         */
        List<Fragment> fragments;

        public StockPagerAdapter(List<Fragment> fragments, FragmentManager fm) {
            super(fm);
            this.fragments = fragments;
        }

        @Override
        public Fragment getItem(int position) {
            return fragments.get(position);
        }

        @Override
        public int getCount() {
            return fragments.size();
        }
    }
}
