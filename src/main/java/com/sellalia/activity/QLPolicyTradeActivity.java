/*
 * Trading screen for one option strategy: the strategy index from the intent selects which of nine
 * payoff views is shown, and the T-quote fragment reports the contracts the user picks.
 * Single-contract picks go through showContract and pairs through showContractPair, each
 * forwarding to the visible payoff view; that view reports its labels back through resultListener,
 * which fills the gain, loss and breakeven texts. initViews must run before initListeners and
 * initData, since those use the fragment and views it assigns.
 */
package com.sellalia.activity;

import android.os.Bundle;
import android.os.Message;
import android.view.View;
import android.widget.TextView;

import com.sellalia.AppResources.LayoutResources;
import com.sellalia.AppResources.ViewIdResources;
import com.sellalia.bean.StockInfo;
import com.sellalia.fragment.QLMTxbjFragment;
import com.sellalia.policy.PolicyBdmcView;
import com.sellalia.policy.PolicyBhmrView;
import com.sellalia.policy.PolicyNzdView;
import com.sellalia.policy.PolicyOneLegView;
import com.sellalia.policy.PolicyTpView;
import com.sellalia.policy.PolicyView;
import com.sellalia.policy.PolicyWdView;
import com.sellalia.policy.PolicyWdzzView;
import com.sellalia.policy.PolicyWzView;
import com.sellalia.policy.PolicyWzzzView;
import com.sellalia.profit.ChartLabels;
import com.sellalia.utils.QuoteFormatUtils;

/**
 * 期权策略交易页面。由 QLPolicySelectActivity (或股票登录后 LoginForGPActivity) 打开，
 * extra "visible_index" 为策略序号、"sub_index" 为标的；T型报价 QLMTxbjFragment 自己读取这两个值。
 * 在T型报价上选中的合约(0~5 一个，6~13 一对)交给该策略的盈亏图计算到期盈亏、盈亏平衡点。
 * <p>
 * 序号与盈亏图: 0 保护性买入(PolicyBhmrView)，1 备兑卖出(PolicyBdmcView)，2~5 单腿(PolicyOneLegView)，
 * 6、7 PolicyTpView，8 PolicyWzView，9 PolicyWdView，10 PolicyWzzzView，11 PolicyWdzzView，12、13 PolicyNzdView。
 */
public class QLPolicyTradeActivity extends BaseActivity {

    public QLMTxbjFragment txbjFragment = null;

    /**
     * Stays -1 when the extra is absent; then no payoff view is chosen and all of them are hidden.
     */
    private int visibleIndex = -1;

    private PolicyBdmcView bdmcView;
    private PolicyBhmrView bhmrView;
    private PolicyOneLegView oneLegView;
    private PolicyTpView tpView;
    private PolicyNzdView nzdView;
    private PolicyWzView wzView;
    private PolicyWdView wdView;
    private PolicyWzzzView wzzzView;
    private PolicyWdzzView wdzzView;

    private TextView stockNameText, stockName2Text;
    private TextView bigGainsText, bigLossText, ykph1Text, ykph2Text;

    @Override
    protected void initLayout(Bundle savedInstanceState) {
        setContentView(LayoutResources.ql_activity_policy_trade);
    }

    @Override
    protected void initExtra() {
        visibleIndex = getIntent().getIntExtra("visible_index", -1);
    }

    @Override
    protected void initViews() {
        // Index 0 reads key filed1 of section policy, so the keys are one-based.
        TextView titleText = (TextView) findViewById(ViewIdResources.tv_title);
        // 标题取策略选择页按钮上的名称 ([policy] filedN 的第一项)
        String policy = app.getTradMIniFile().getValue("policy", "filed" + (visibleIndex + 1), "");
        titleText.setText(QuoteFormatUtils.extractField(policy, 1, ','));

        bdmcView = (PolicyBdmcView) findViewById(ViewIdResources.bdmcView);
        bhmrView = (PolicyBhmrView) findViewById(ViewIdResources.bhmrView);
        oneLegView = (PolicyOneLegView) findViewById(ViewIdResources.oneLegView);
        tpView = (PolicyTpView) findViewById(ViewIdResources.tpView);
        nzdView = (PolicyNzdView) findViewById(ViewIdResources.nzdView);
        wzView = (PolicyWzView) findViewById(ViewIdResources.wzView);
        wdView = (PolicyWdView) findViewById(ViewIdResources.wdView);
        wzzzView = (PolicyWzzzView) findViewById(ViewIdResources.wzzzView);
        wdzzView = (PolicyWdzzView) findViewById(ViewIdResources.wdzzView);

        stockNameText = (TextView) findViewById(ViewIdResources.tv_stockName);
        stockName2Text = (TextView) findViewById(ViewIdResources.tv_stockName2);
        bigGainsText = (TextView) findViewById(ViewIdResources.tv_bigGains);
        bigLossText = (TextView) findViewById(ViewIdResources.tv_bigLoss);
        ykph1Text = (TextView) findViewById(ViewIdResources.tv_ykph1);
        ykph2Text = (TextView) findViewById(ViewIdResources.tv_ykph2);

        // CustomListView 在填充时读取 txbjFragment，所以先赋值再提交
        txbjFragment = new QLMTxbjFragment();
        // replace clears anything already in ll_Txbj; the fragment object exists at once, so
        // listeners can be set on it before the commit takes effect.
        getSupportFragmentManager().beginTransaction().replace(ViewIdResources.ll_Txbj, txbjFragment).commit();
    }

    @Override
    protected void initListeners() {
        findViewById(ViewIdResources.tv_back).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        // Both listeners are installed whatever the strategy; the switches in showContract and
        // showContractPair ignore indexes they do not serve.
        txbjFragment.setOnContractSelectedListener(new QLMTxbjFragment.OnContractSelectedListener() {
            @Override
            public void onContractSelected(StockInfo stock) {
                showContract(stock);
            }
        });
        txbjFragment.setOnContractPairSelectedListener(new QLMTxbjFragment.OnContractPairSelectedListener() {
            @Override
            public void onContractPairSelected(StockInfo bear, StockInfo bull) {
                showContractPair(bear, bull);
            }
        });
    }

    @Override
    protected void initData() {
        // Shows only the view for this index, e.g. 9 shows wdView, and hides the other eight; an
        // index outside 0 to 13 hides them all and registers no result listener.
        PolicyView shown = getPolicyView();
        PolicyView[] views = {bdmcView, bhmrView, oneLegView, tpView, nzdView, wzView, wdView, wzzzView, wdzzView};
        for (PolicyView view : views) {
            view.setVisibility(view == shown ? View.VISIBLE : View.GONE);
        }
        if (shown != null) {
            shown.setOnResultListener(resultListener);
        }
        // The second name and second breakeven appear only for the two-contract strategies,
        // indexes 6 and up.
        stockName2Text.setVisibility(visibleIndex >= 6 ? View.VISIBLE : View.GONE);
        ykph2Text.setVisibility(visibleIndex >= 6 ? View.VISIBLE : View.GONE);
    }

    @Override
    protected void onHandleMessage(Message msg) {

    }

    /**
     * 当前策略的盈亏图
     */
    private PolicyView getPolicyView() {
        // Indexes share a view where one payoff class covers several variants: 2 to 5, 6 and 7,
        // and 12 and 13.
        switch (visibleIndex) {
            case 0:
                return bhmrView;
            case 1:
                return bdmcView;
            case 2:
            case 3:
            case 4:
            case 5:
                return oneLegView;
            case 6:
            case 7:
                return tpView;
            case 8:
                return wzView;
            case 9:
                return wdView;
            case 10:
                return wzzzView;
            case 11:
                return wdzzView;
            case 12:
            case 13:
                return nzdView;
            default:
                return null;
        }
    }

    /**
     * 单合约策略(0~5)选中合约
     */
    private void showContract(StockInfo stock) {
        stockNameText.setText(stock.name);
        switch (visibleIndex) {
            case 0:
                bhmrView.setStock(stock);
                break;
            case 1:
                bdmcView.setStock(stock);
                break;
            case 2:
            case 3:
            case 4:
            case 5:
                // oneLegView also gets the index, since one view serves all four single-leg
                // strategies 2 to 5.
                oneLegView.setStock(stock, visibleIndex);
                break;
            default:
                break;
        }
    }

    /**
     * 两合约策略(6~13)选中合约对：第一个是左侧图标选的腿，第二个是右侧图标选的腿
     */
    private void showContractPair(StockInfo first, StockInfo second) {
        // A pair with an unpicked leg is ignored, so the labels and chart change only once both
        // legs are chosen.
        if (first == null || second == null) {
            return;
        }
        stockNameText.setText(first.name);
        stockName2Text.setText(second.name);
        switch (visibleIndex) {
            case 6:
            case 7:
                // tpView and nzdView take the index to tell 6 from 7 and 12 from 13.
                tpView.setStock(first, second, visibleIndex);
                break;
            case 8:
                wzView.setStock(first, second);
                break;
            case 9:
                wdView.setStock(first, second);
                break;
            case 10:
                wzzzView.setStock(first, second);
                break;
            case 11:
                wdzzView.setStock(first, second);
                break;
            case 12:
            case 13:
                nzdView.setStock(first, second, visibleIndex);
                break;
            default:
                break;
        }
    }

    /**
     * 显示最大盈利、最大亏损和盈亏平衡点
     */
    private final PolicyView.ResultListener resultListener = new PolicyView.ResultListener() {
        @Override
        public void onResult(ChartLabels data) {
            // Top and bottom labels are the maximum gain and loss; left and right are the two
            // breakeven points, the second shown only for pairs.
            bigGainsText.setText(data.topText);
            bigLossText.setText(data.bottomText);
            ykph1Text.setText(data.leftText);
            ykph2Text.setText(data.rightText);
        }
    };
}
