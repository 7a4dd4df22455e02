/*
 * Lets the user pick an options strategy and shows the live quote of the tracked underlying above
 * the list. initData reads the strategy labels from the trade ini file into PolicyRow rows.
 * initApp binds those rows to a two-type list in which each button carries a label index. onResume
 * requests the quote of the T-menu item at pointerId, which is chosen through
 * QLPolicyTitleActivity, and replies arriving as message 100 or 101 repaint the header in
 * showQuote. A strategy button opens the trade screen, or the GP login first for indexes 0 and 1
 * when that login is missing.
 */
package com.sellalia.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.adapter.AdapterViewHolder;
import com.sellalia.adapter.MultiItemAdapter;
import com.sellalia.adapter.MultiItemSupport;
import com.sellalia.bean.CellValue;
import com.sellalia.bean.StockInfo;
import com.sellalia.bean.StockQuoteItem;
import com.sellalia.protocol.QuoteRequests;
import com.sellalia.utils.DebugLog;
import com.sellalia.utils.DensityUtils;
import com.sellalia.utils.IniFileReader;
import com.sellalia.utils.QuoteFormatUtils;

import java.util.ArrayList;
import java.util.List;

/*
 * 期权策略选择页面
 */
public class QLPolicySelectActivity extends BaseActivity {

    private static final String LOG_TAG = QLPolicySelectActivity.class.getSimpleName();

    private LinearLayout ll_entry;
    private TextView tv_name, tv_nowPrice, tv_zd, tv_fd;
    private ListView lv_policy;

    /**
     * Index into app.mTMenu.quotes of the tracked underlying; 0 until QLPolicyTitleActivity
     * returns a choice.
     */
    private int pointerId = 0;

    /**
     * Rows in list order: a title, two content rows, a title, then four content rows.
     */
    private final ArrayList<PolicyRow> listData = new ArrayList<>();

    /**
     * Quote item last picked in initScreenSize and sent as "sub_index"; null until the T-menu has
     * quotes.
     */
    private StockQuoteItem stockQuoteItem = null;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_policy_select);
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(ViewIdResources.tv_title)).setText("策略选择");
        //菜单
        ll_entry = (LinearLayout) findViewById(ViewIdResources.ll_entry);
        //跟踪标的物
        tv_name = (TextView) findViewById(ViewIdResources.tv_name);
        tv_nowPrice = (TextView) findViewById(ViewIdResources.tv_nowPrice);
        tv_zd = (TextView) findViewById(ViewIdResources.tv_zd);
        tv_fd = (TextView) findViewById(ViewIdResources.tv_fd);
        //返回
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                finish();
            }
        });
        //策略列表
        lv_policy = (ListView) findViewById(ViewIdResources.lv_policy);
    }

    @Override
    protected void initData() {
        IniFileReader mIniFile = app.getTradMIniFile();
        int num = mIniFile.getInt("policy", "num", 0);
        List<String> fileds = new ArrayList<>();
        // Keys run filed1..filedN of section "policy". Only field 1 of each is kept, so list index
        // k holds the label of key filed(k+1).
        for (int i = 0; i < num; i++) {
            String key = "filed" + (i + 1);
            String w_list = mIniFile.getValue("policy", key, "");
            String w_listItem = QuoteFormatUtils.extractField(w_list, 1, ',');
            fileds.add(w_listItem);
        }
        // Labels 2 to 13 are placed, so the "policy" section needs at least 14 entries; with
        // fewer, get throws IndexOutOfBoundsException and initData fails. Labels 0 and 1 appear in
        // no row.
        listData.add(new PolicyRow(true, "投机策略", "", ""));
        listData.add(new PolicyRow(false, "", fileds.get(2), fileds.get(3)));
        listData.add(new PolicyRow(false, "", fileds.get(4), fileds.get(5)));
        listData.add(new PolicyRow(true, "套利策略", "", ""));
        listData.add(new PolicyRow(false, "", fileds.get(6), fileds.get(7)));
        listData.add(new PolicyRow(false, "", fileds.get(8), fileds.get(9)));
        listData.add(new PolicyRow(false, "", fileds.get(10), fileds.get(11)));
        listData.add(new PolicyRow(false, "", fileds.get(12), fileds.get(13)));

        initApp();
    }

    @Override
    protected void initListeners() {
        //菜单
        ll_entry.setOnClickListener(entryClickListener);
    }

    @Override
    protected void initExtra() {

    }

    @Override
    protected void onResume() {
        super.onResume();
        // This runs on every resume, after onActivityResult has updated pointerId, so coming back
        // from the underlying picker requests the newly chosen quote.
        initScreenSize();
    }

    @Override
    protected void onHandleMessage(Message msg) {
        DebugLog.logInfo(LOG_TAG, "what:" + msg.what + " arg1:" + msg.arg1);
        switch (msg.what) {
            // Messages 100 and 101 are handled the same way. Only replies with arg1 10 that carry
            // a StockInfo repaint the header; other arg1 values are ignored.
            case 100://行情点击
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        showQuote(stockInfo);
                    }
                }
                break;
            case 101://行情刷新
                if (msg.arg1 == 10) {
                    if (msg.obj instanceof StockInfo) {
                        StockInfo stockInfo = (StockInfo) msg.obj;
                        showQuote(stockInfo);
                    }
                }
                break;
        }
    }

    /**
     * 初始化策略列表
     */
    private void initApp() {
        //策略ListView
        MultiItemSupport multiItemSupport = new MultiItemSupport<PolicyRow>() {
            @Override
            public int getViewTypeCount() {
                return 2;
            }

            @Override
            public int getItemType(int position, PolicyRow item) {
                // Title rows get type 1 and the title layout; content rows get type 2 and the
                // two-button layout, matching the two view types declared above.
                return item.isTitle ? 1 : 2;
            }

            @Override
            public int getLayoutId(int position, PolicyRow item) {
                return item.isTitle ? LayoutResources.ql_item_listview_policy_title : LayoutResources.ql_item_listview_policy_content;
            }
        };
        MultiItemAdapter<PolicyRow> mAdapter = new MultiItemAdapter<PolicyRow>(this, listData, multiItemSupport) {
            @Override
            protected void convert(AdapterViewHolder holder, PolicyRow item) {
                // The layout id stored in the holder tells which kind of row is being bound.
                int layouId = holder.layoutId;
                if (layouId == LayoutResources.ql_item_listview_policy_title) {
                    holder.setText2(ViewIdResources.tv_title, item.title);
                } else if (layouId == LayoutResources.ql_item_listview_policy_content) {
                    final Button btn_red = (Button) holder.findView(ViewIdResources.btn_red);
                    btn_red.setText(item.leftText);
                    final int position = holder.getPosition();
                    LinearLayout ll_content = (LinearLayout) holder.findView(ViewIdResources.ll_content);
                    int px10 = (int) DensityUtils.dp2px(context, 10.0F);
                    // Positions 2 and 7 are the last rows of their groups, so only they also get
                    // 10 dp of bottom padding.
                    if (position == 2 || position == 7) {
                        ll_content.setPadding(px10, px10, px10, px10);
                    } else {
                        ll_content.setPadding(px10, px10, px10, 0);
                    }
                    final Button btn_green = (Button) holder.findView(ViewIdResources.btn_green);
                    btn_green.setText(item.rightText);
                    int leftBtId;
                    int rightBtId;
                    // Each button's index equals the list index of the label it shows. Row 1 shows
                    // labels 2 and 3, so its buttons carry 2 and 3; row 4 starts the arbitrage
                    // group at 6. This mapping must change together with the rows built in
                    // initData.
                    if (position == 1) {
                        leftBtId = 2;
                        rightBtId = 3;
                    } else if (position == 2) {
                        leftBtId = 4;
                        rightBtId = 5;
                    } else if (position == 4) {
                        leftBtId = 6;
                        rightBtId = 7;
                    } else if (position == 5) {
                        leftBtId = 8;
                        rightBtId = 9;
                    } else if (position == 6) {
                        leftBtId = 10;
                        rightBtId = 11;
                    } else if (position == 7) {
                        leftBtId = 12;
                        rightBtId = 13;
                    } else {
                        leftBtId = 0;
                        rightBtId = 1;
                    }
                    // A new listener is set on every bind, because a recycled row can be showing a
                    // different position.
                    btn_red.setOnClickListener(new PolicyButtonClickListener(leftBtId));
                    btn_green.setOnClickListener(new PolicyButtonClickListener(rightBtId));
                }
            }
        };
        lv_policy.setAdapter(mAdapter);
    }

    /**
     * Opens the GP login or the strategy trade screen, passing the label index as "visible_index"
     * and the current quote item as "sub_index".
     */
    private class PolicyButtonClickListener implements View.OnClickListener {
        private int index = 0;

        public PolicyButtonClickListener(int index) {
            this.index = index;
        }

        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.putExtra("visible_index", index);
            intent.putExtra("sub_index", stockQuoteItem);
            // For indexes 0 and 1, a GP login under a fund account different from the QQ one is
            // dropped: the flag is cleared and the GP trade connection disconnected, which sends
            // the user to the GP login below.
            if (index == 0 || index == 1) {
                if (!TextUtils.isEmpty(app.gpAccountInfo.basicInfo.fundAccount) && !TextUtils.equals(app.qqAccountInfo.basicInfo.fundAccount, app.gpAccountInfo.basicInfo.fundAccount)) {
                    app.isGpLogin = false;
                    app.mTradegpNet.disconnect();
                }
            }
            // The login screen receives the same extras plus from_which_page 18.
            if ((index == 0 || index == 1) && !app.isGpLogin) {
                intent.setClass(QLPolicySelectActivity.this, LoginForGPActivity.class);
                intent.putExtra("from_which_page", 18);
                startActivity(intent);
            } else {
                intent.setClass(QLPolicySelectActivity.this, QLPolicyTradeActivity.class);
                startActivity(intent);
            }

        }
    }

    /**
     * A title row uses only title; a content row uses only leftText and rightText, for its two
     * buttons.
     */
    private class PolicyRow {
        private final boolean isTitle;
        private final String title, leftText, rightText;

        public PolicyRow(boolean isTitle, String title, String leftText, String rightText) {
            this.isTitle = isTitle;
            this.title = title;
            this.leftText = leftText;
            this.rightText = rightText;
        }
    }


    /**
     * Nothing happens until the T-menu has quotes. Pointing mHqNet at this activity's handler
     * routes the reply to onHandleMessage. An out-of-range pointerId or any other failure is
     * caught and logged.
     */
    private void initScreenSize() {
        if (app != null && app.mTMenu.quotes.size() != 0) {
            try {
                stockQuoteItem = app.mTMenu.quotes.get(pointerId);
                tv_name.setText(stockQuoteItem.stockName);
                byte market = stockQuoteItem.marketCode;
                String code = stockQuoteItem.stockCode;
                app.mHqNet.setHandler(handler);
                QuoteRequests.requestCmd10(app.mHqNet, market, code);
            } catch (Exception e) {
                DebugLog.logError(LOG_TAG, e.toString());
            }
        }

    }

    /**
     * The price colour comes from comparing nowPrice with preClose. Change and change rate use
     * signed formatting, with the rate at 2 decimals and a literal percent sign added through
     * "%%". Each CellValue's value is used as the text colour.
     */
    private void showQuote(StockInfo hqPackage) {
        CellValue newPriceItem = QuoteFormatUtils.buildPriceChangeItem(context, hqPackage.nowPrice,
                hqPackage.preClose, hqPackage.decimals, hqPackage.decimals);
        tv_nowPrice.setText(newPriceItem.displayText);
        tv_nowPrice.setTextColor(newPriceItem.value);
        CellValue valValueItem = QuoteFormatUtils.buildSignedValueItem(context,
                hqPackage.change, hqPackage.decimals, hqPackage.decimals, true);
        tv_zd.setText(valValueItem.displayText);
        tv_zd.setTextColor(valValueItem.value);
        CellValue valFdItem = QuoteFormatUtils.buildSignedValueItem(context,
                hqPackage.changeRate, 2, 2, true);
        tv_fd.setText(String.format("%s%%", valFdItem.displayText));
        tv_fd.setTextColor(valFdItem.value);
    }


    /**
     * Request code 100 opens the underlying picker; onActivityResult does not check the code.
     */
    private final View.OnClickListener entryClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent(QLPolicySelectActivity.this, QLPolicyTitleActivity.class);
            startActivityForResult(intent, 100);
        }
    };


    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any OK result that carries data sets pointerId, which falls back to 0 when "position" is
        // absent.
        if (resultCode == RESULT_OK && data != null) {
            pointerId = data.getIntExtra("position", 0);
        }
    }
}
